/*
 * Holds only public static final String fields: command names, request and session keys, user data
 * field keys and result codes for the CICERONE exchange. There are no methods. These are
 * compile-time constants, so Java inlines each value into the code that uses it. Any class using a
 * changed value must be recompiled to see it.
 */
package gov.pr.celepar.sentinela;

public class CiceroneConstants {
	
	/**
	 * CICERONE_COMMAND and CICERONE_URL differ by more than a suffix: one is the bare word, the
	 * other carries its own name as value.
	 */
	public static final String CICERONE_COMMAND     = "CICERONE";
	
	public static final String CICERONE_URL         = "CICERONE_URL";
	
	/**
	 * Each command value is the same text as its constant name, so a literal written elsewhere
	 * must match the name exactly.
	 */
	public static final String DO_LOGIN             = "DO_LOGIN";
	public static final String DO_MENU              = "DO_MENU";
    public static final String DO_URL               = "DO_URL";
	public static final String DO_PATH              = "DO_PATH";
	
	public static final String LOGIN_MF             = "LOGIN_MF";
	public static final String SENHA_MF             = "SENHA_MF";
	
	/**
	 * These key values also equal their constant names.
	 */
	public static final String LOGIN                = "LOGIN";
	public static final String PASS                 = "PASS";
	public static final String USER_ID              = "USER_ID";
	
	public static final String DO_LOGOFF            = "DO_LOGOFF";
	public static final String DO_PING              = "DO_PING";
	public static final String DO_EXCECAO           = "DO_EXCECAO";
	public static final String DO_PUBLICA           = "DO_PUBLICA";
	
	public static final String URL                  = "URL";
	
	/**
	 * Every result code below is either OK or ERRO, except LOGIN_INVALIDO. The value alone does
	 * not show which operation answered: a reply equal to PING_OK also equals LOGIN_OK, URL_OK and
	 * the rest.
	 */
	public static final String LOGIN_OK             = "OK";
	public static final String LOGIN_ERRO           = "ERRO";
	public static final String LOGIN_INVALIDO       = "INVALIDO";
	
	public static final String LOGOFF_OK            = "OK";
	public static final String LOGOFF_ERRO          = "ERRO";
	
	public static final String PING_OK              = "OK";
	public static final String PING_ERRO            = "ERRO";
	
	public static final String URL_OK               = "OK";
	public static final String URL_ERRO             = "ERRO";
	
	public static final String PATH_OK              = "OK";
	public static final String PATH_ERRO            = "ERRO";
	
	public static final String EXCECAO_OK           = "OK";
	public static final String EXCECAO_ERRO         = "ERRO";
	
	public static final String PUBLICA_OK           = "OK";
	public static final String PUBLICA_ERRO         = "ERRO";
	
	/**
	 * Keys for user data fields, each value spelled as its constant name; ULTIMO_ACESSO_SENTINELA
	 * is a separate key, not a prefix match of ULTIMO_ACESSO.
	 */
	public static final String CODIGO               = "CODIGO";
	public static final String CPF                  = "CPF";
	public static final String EMAIL                = "EMAIL";
	public static final String NOME                 = "NOME";
	public static final String RG                   = "RG";
	public static final String ULTIMO_ACESSO        = "ULTIMO_ACESSO";
	public static final String ULTIMO_ACESSO_SENTINELA = "ULTIMO_ACESSO_SENTINELA";
	
	public static final String USUARIO_LOGADO       = "USUARIO_LOGADO";
	public static final String MAIN_FRAME_LOGADO    = "MAIN_FRAME_LOGADO";
	
	/**
	 * Like the keys above, these values are the constant names themselves.
	 */
	public static final String CICERONE_REQUEST_MAINFRAME_KEY = "CICERONE_REQUEST_MAINFRAME_KEY";

}
