/*
 * Serves user-facing texts from a properties file that is read once, on the first lookup, into one
 * shared static Properties. getMessage(key) loads the file if needed and returns the raw text or
 * an empty string. getMessage(key, args) builds on it by filling MessageFormat placeholders. The
 * public constants are the keys callers pass in.
 */
package gov.pr.celepar.sentinela.client.mensagem;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Mensagem {

	
	
	
	/**
	 * Null until the first lookup. The constructor sets it before reading, so after that it stays
	 * non-null even if loading failed, and the file is read at most once.
	 */
	private static Properties messageResources = null;
	/**
	 * A relative name, so getResourceAsStream looks for it in this class's package on the
	 * classpath.
	 */
	private static String file = "Messages.properties";
	private static Log logger = LogFactory.getLog(Mensagem.class);

	public static final String MSG_USER_NAO_ATIVO ="MSG_USER_NAO_ATIVO"; 
	public static final String MSG_IMPOSSIVEL_RECUPERAR_INFO_USUARIO ="MSG_IMPOSSIVEL_RECUPERAR_INFO_USUARIO";
	public static final String MSG_SENHA_NOVA_FORA_PADRAO ="MSG_SENHA_NOVA_FORA_PADRAO";
	public static final String MSG_ERRO_RESTRICAO_HORARIO_SISTEMA ="MSG_ERRO_RESTRICAO_HORARIO_SISTEMA";
	public static final String MSG_ERRO_RESTRICAO_HORARIO_FUNCAO ="MSG_ERRO_RESTRICAO_HORARIO_FUNCAO";
	public static final String MSG_ERRO_RESTRICAO_HORARIO_GRUPO ="MSG_ERRO_RESTRICAO_HORARIO_GRUPO";
	public static final String MSG_ERRO_RESTRICAO_IP_SISTEMA ="MSG_ERRO_RESTRICAO_IP_SISTEMA";
	public static final String MSG_ERRO_RESTRICAO_IP_FUNCAO ="MSG_ERRO_RESTRICAO_IP_FUNCAO";
	public static final String MSG_ERRO_RESTRICAO_IP_GRUPO ="MSG_ERRO_RESTRICAO_IP_GRUPO";
	
	public static final String MSG_INATIVIDADE_CHAVE_EXPIROU = "MSG_INATIVIDADE_CHAVE_EXPIROU";
	public static final String MSG_VALIDADE_SENHA_EXPIROU = "MSG_VALIDADE_SENHA_EXPIROU";
	public static final String MSG_CHAVE_BLOQUEADA ="MSG_CHAVE_BLOQUEADA";
	/**
	 * This constant's name starts with an underscore, but its value, which is the key looked up,
	 * does not.
	 */
	public static final String _MSG_INFORMACOES_INVALIDAS ="MSG_INFORMACOES_INVALIDAS";
	public static final String MSG_SEM_ACESSO_OPERACAO ="MSG_SEM_ACESSO_OPERACAO";
	public static final String MSG_RECURSO_COMPARTILHADO_INDISPONIVEL = "MSG_RECURSO_COMPARTILHADO_INDISPONIVEL";
	public static final String MSG_SUCESSO_TROCA_SENHA = "MSG_SUCESSO_TROCA_SENHA";
	public static final String MSG_SENHA_ENVIADA_EMAIL = "MSG_SENHA_ENVIADA_EMAIL";
	public static final String MSG_DADOS_INCORRETOS_LOST_PASSWORD = "MSG_DADOS_INCORRETOS_LOST_PASSWORD";
	public static final String MSG_ERRO_INIT_SISTEMA_HOSPEDEIRO ="MSG_ERRO_INIT_SISTEMA_HOSPEDEIRO";
	public static final String MSG_VALORES_VAZIOS_TROCA_SENHA ="MSG_VALORES_VAZIOS_TROCA_SENHA";
	public static final String MSG_SENHAS_NOVAS_DIFERENTES = "MSG_SENHAS_NOVAS_DIFERENTES";
	public static final String MSG_IMPOSSIVEL_TROCA_SENHA = "MSG_IMPOSSIVEL_TROCA_SENHA";
	
	public static final String MSG_ERRO_USUARIO_INEXISTENTE ="MSG_ERRO_USUARIO_INEXISTENTE";
	public static final String MSG_ERRO_AUTENTICACAO ="MSG_ERRO_AUTENTICACAO"; 
	public static final String MSG_SESSAO_EXPIRADA = "MSG_SESSAO_EXPIRADA";
	
	public static final String MSG_GRUPOS_BLOQUEADOS ="MSG_GRUPOS_BLOQUEADOS"; 
	
	public static final String MSG_USUARIO_SEM_ACESSO_SISTEMA ="MSG_USUARIO_SEM_ACESSO_SISTEMA"; 
	public static final String MSG_USUARIO_BLOQUEADO_SISTEMA ="MSG_USUARIO_BLOQUEADO_SISTEMA"; 
	public static final String MSG_USUARIO_BLOQUEADO_TODOS_SISTEMAS ="MSG_USUARIO_BLOQUEADO_TODOS_SISTEMAS";
	public static final String MSG_GRUPO_SEM_ACESSO_FUNCAO ="MSG_GRUPO_SEM_ACESSO_FUNCAO";
	public static final String MSG_USUARIO_SEM_ACESSO_FUNCAO ="MSG_USUARIO_SEM_ACESSO_FUNCAO";
	public static final String MSG_FUNCAO_BLOQUEADA ="MSG_FUNCAO_BLOQUEADA";
	public static final String MSG_MAXIMO_USUARIOS_FUNCAO_ATINGIDO ="MSG_MAXIMO_USUARIOS_FUNCAO_ATINGIDO";
	
	public static final String MSG_VINCULACAO_USUARIO ="MSG_VINCULACAO_USUARIO";
	
	
	/**
	 * Replaces the shared Properties before reading into it. A read failure is therefore thrown to
	 * the caller, which logs it, while the field is left set.
	 */
	private Mensagem() throws Exception{
		Mensagem.messageResources = new Properties();
		try (InputStream in = Mensagem.class.getResourceAsStream(file)) {
			messageResources.load(in);
		}
	}
	
	/**
	 * A missing key returns an empty string with no formatting. Otherwise each {n} is replaced by
	 * args[n], so the text "Chave {0} de {1}" with args {"a", "b"} gives "Chave a de b". Only the
	 * lookup is synchronized; formatting runs outside the lock on local objects. MessageFormat
	 * rules apply, so single quotes in stored texts act as escapes.
	 */
	public static String getMessage(String key, String[] args){
		String msg = getMessage(key);
		if (msg.equals(""))
			return msg;
		MessageFormat mf = new MessageFormat(msg);
		msg = mf.format(args);
		logger.debug("Mensagem recuperada " + key + " = " + msg);
		return ((msg != null) ? msg  : "");
	}
	/**
	 * Synchronized so that concurrent first calls do not both load the file. An unknown key, or a
	 * file that could not be read, yields an empty string rather than null.
	 */
	public static synchronized String getMessage(String key){
		String msg = null;
		if (messageResources == null){
			try {
				// The new object is discarded; filling messageResources is its only lasting
				// effect.
				new Mensagem();
			} catch (Exception e) {
				logger.error("Não foi possível ler o arquivo de mensagems da aplicação.", e);
			}
		}
		msg = messageResources.getProperty(key);
		logger.debug("Mensagem recuperada " + key + " = " + msg);
		return ((msg == null) ? ""  : msg);
	}
	
}
