/*
 * Shared string and number constants: data source names, session and request keys, status flags,
 * form parameter names, date patterns and small HTML display pieces. There are no methods. Every
 * field except QUANTIDADE_REGISTROS_GRID is a compile-time String constant that Java inlines into
 * the code that uses it.
 */
package gov.pr.celepar.sentinela;

public class Constants {
	
	public static final String SENTINELA_VERSAO = "1.4.4.1";

	/**
	 * Data source names in the jdbc/ form used for JNDI lookups; the client and admin sources are
	 * two separate names.
	 */
	public static final String DS_SENTINELA_CLIENT = "jdbc/SentinelaClientDS";
	public static final String DS_SENTINELA_ADMIN = "jdbc/SentinelaSSSAdminDS";
	
	public static final String SESSION_SENTINELA_LOGIN = "SENTINELA_LOGIN";
	public static final String SELO_SENTINELA_IMAGE = "selo_sentinela.png";
	
	public static final String SENTINELA_PARAMETER = "SENTINELA";
	
	public static final String SENTINELA_STATUS = "SENTINELA_STATUS";
	public static final String SENTINELA_STATUS_LOST_PASSWORD_OK = "SENTINELA_STATUS_LOST_PASSWORD_OK";
	public static final String SENTINELA_STATUS_CHANGE_PASSWORD_OK = "SENTINELA_STATUS_CHANGE_PASSWORD_OK";

	public static final String SENTINELA_REQUEST_LOGIN           = "SENTINELA_REQUEST_LOGIN";
	public static final String SENTINELA_REQUEST_LOGOFF          = "SENTINELA_REQUEST_LOGOFF";
	public static final String SENTINELA_REQUEST_PING            = "SENTINELA_REQUEST_PING";
	public static final String SENTINELA_REQUEST_IMAGE           = "SENTINELA_REQUEST_IMAGE";
	public static final String SENTINELA_REQUEST_CHANGE_PASSWORD = "SENTINELA_REQUEST_CHANGE_PASSWORD";
	public static final String SENTINELA_REQUEST_LOST_PASSWORD   = "SENTINELA_REQUEST_LOST_PASSWORD";
	public static final String SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN = "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN";
	public static final String STATUS_EXPIRED_PASSWORD = "STATUS_EXPIRED_PASSWORD";

	public static final String SENTINELA_COOKIE_LOGIN    = "SENTINELA_COOKIE_LOGIN";
	
	/**
	 * Unlike most keys here, these parameter values differ from their constant names. For example,
	 * the login parameter is read as CHAVE and the password as SENHA.
	 */
	public static final String SENTINELA_LOGIN_PARAMETER                = "CHAVE";
	public static final String SENTINELA_PASSWORD_PARAMETER             = "SENHA";
	public static final String SENTINELA_CPF_PARAMETER                  = "CPF";
	public static final String SENTINELA_PASSWORD_ATUAL_PARAMETER       = "SENHA_ATUAL";
	public static final String SENTINELA_NEW_PASSWORD_PARAMETER         = "NEW_SENHA";
	public static final String SENTINELA_NEW_PASSWORD_CONFIRM_PARAMETER = "NEW_SENHA_CONF";
	public static final String SENTINELA_IMAGE_PARAMETER                = "IMAGEM";
	/**
	 * SimpleDateFormat-style patterns with the day first, MM for the month and HH for the 24-hour
	 * clock.
	 */
	public static final String FORMATO_DATA                             = "dd/MM/yyyy";
	public static final String FORMATO_DATA_HORA                        = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Built from the string "30", so it holds 30. It is a boxed Integer, so compare it with equals
	 * or intValue rather than ==.
	 */
	public static final Integer QUANTIDADE_REGISTROS_GRID = new Integer("30");	
	
	/**
	 * Four non-breaking space entities, used as a fixed indent in HTML output.
	 */
	public static final String TAB_HTML = "&nbsp;&nbsp;&nbsp;&nbsp;";
	/**
	 * ArvoreFuncoesMenu.getPathFuncao joins names with its own " > " literal, not with this
	 * constant.
	 */
	public static final String PATH_SEPARATOR = " > ";

	public static final String SENTINELA_MENSAGEM  = "SENTINELA_MENSAGEM";

	public static final String SENTINELA_SECURITY_CODE = "SENTINELA_SECURITY_CODE";

}
