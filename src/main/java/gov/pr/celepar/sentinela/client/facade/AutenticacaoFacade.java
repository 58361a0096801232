/*
 * Authenticates users and changes or resets their passwords, passing the work to the
 * authentication interface that SentinelaConfig supplies. Password changes also use the security
 * DAO from DAOFactoryClient. trocarSenha looks up the user and re-authenticates with the current
 * password. It then applies validarSenha's rules before the interface changes the password and the
 * DAO records the change. The rules rely on a minimum length, a list of forbidden prefixes and
 * case-insensitive substring matches against the old password and the user's personal data. All
 * members are static and keep no per-call state.
 */
package gov.pr.celepar.sentinela.client.facade;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoInterface;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.client.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.security.SecureRandom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Classe de facade de autenticacao...
 *
 */
public class AutenticacaoFacade {

			/** DEFINICAO DE LOG */
		    private static Log logger = LogFactory.getLog( AutenticacaoFacade.class );

		    /**
		     * Minimum password length used by validarSenha; a 4-character password is rejected.
		     */
		    private static final int tamanhoMinimo = 5;

			/** Metodo principal para autenticar **/
		    public static UsuarioAutenticado autenticarUsuario(String login, String password,String securityCode) throws SentinelaException {

		    	// A null result means the credentials were not accepted, and callers must check
		    	// for it; backend errors become a SentinelaException instead.
		    	UsuarioAutenticado user = null;
		    	logger.debug("Tentando autenticar usuario = " + login);
		    	AutenticacaoInterface autenticacao = SentinelaConfig.getInstance().getInterfaceAutenticacao();

		    	try{
		    		user = autenticacao.autentica(login, password, securityCode);
				} catch (Exception e) {
					logger.error(e);
					throw new SentinelaException("Erro na autenticação!",e);
				}

				if (user != null) {
					logger.debug("Usuario autenticado...");
					logger.debug("Atributos usuario recuperados.");
				} else {
					logger.debug("Usuario nao autenticado!!!");
				}

		    	return user;
		    }


		   /**
		     * Metodo para trocar a senha do usuario...
		     * @param chave - login/cpf
		     * @param senhaAtual - senha atual
		     * @param senhaNova - senha nova
		     * @throws SentinelaException
		     */
		    public static boolean trocarSenha(String chave, String senhaAtual, String senhaNova) throws SentinelaException {

		    	// Any null argument gives false at once, without looking up or authenticating the
		    	// user.
		    	if(chave == null || senhaAtual == null || senhaNova ==null)
		    		return false;

		    	AutenticacaoInterface autenticacao = SentinelaConfig.getInstance().getInterfaceAutenticacao();
		    	SegurancaDAO segurancaB = null;
		    	Usuario usuario = null;
		    	
		    	/** Obtem ref. para o objeto de persistencia do usuario */
				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaB = daoFactory.getBusinessSeguranca();
		    	
		    	try {
					// A null user and any lookup error both end in the catch, which throws the
					// same user-not-found message.
					usuario = segurancaB.getUsuarioByLogin(chave);
					if(usuario == null) {
						logger.debug("Usuário não pode ser recuperado!");
						throw new SentinelaException(Mensagem.getMessage("MSG_ERRO_USUARIO_INEXISTENTE"));
					}
				} catch (Exception e1) {
					throw new SentinelaException(Mensagem.getMessage("MSG_ERRO_USUARIO_INEXISTENTE"));
				}
		    	logger.debug("Informações recebidas, encaminhando para verificação!");
		    	// The current password is checked first, with no security code, so a wrong current
		    	// password fails before the new password's rules are applied.
		    	if (autenticacao.autentica(chave, senhaAtual, null) != null) {
		    		if(!validarSenha(usuario,senhaAtual,senhaNova))
		    			throw new SentinelaException(Mensagem.getMessage("MSG_SENHA_NOVA_FORA_PADRAO"));	    		
		    		logger.debug("Validação OK, providenciando a troca de senha");
		    		// If the interface refuses the change, control falls through to return false.
		    		if(autenticacao.trocarSenha(chave, senhaAtual, senhaNova)) {
		    			try {
							// The password has already changed at this point, so a failure here is
							// only logged and the method still returns true.
							segurancaB.atualizaDadosTrocaSenha(chave);
						} catch (Exception e) {
							logger.error("Erro ao atualizar a data da troca da senha", e);
						}
		    			return true;
		    		}
		    	} else {
		    		logger.info("Problemas na autenticação do usuario durante troca da senha, CANCELANDO!");
		    		throw new SentinelaException(Mensagem.getMessage("MSG_ERRO_AUTENTICACAO"));
		    	}
		    	
		    	return false;

		    }


		    public static void main(String args[])  {
		    	try {
		    		// At least a login and a password are needed; the security code is passed as
		    		// null.
		    		if(args!=null && args.length >= 2) {
		    			autenticarUsuario(args[0], args[1],null);

		    		}

				} catch (SentinelaException e) {
					e.printStackTrace();
				}
		    }
		    
			/** Metodo para enviar uma nova senha **/
		    public static String recuperarSenha(String chave, String cpf) throws SentinelaException {
		    	String mail = "";
		    	AutenticacaoInterface autenticacao = SentinelaConfig.getInstance().getInterfaceAutenticacao();
		    	logger.debug("Tentando recuperar a senha do usuario " + chave);
				try {
					// The interface's SentinelaException is logged and rethrown unchanged; on
					// success its returned string is handed back as is.
					mail = autenticacao.enviaNovaSenha(chave, cpf);
				} catch(SentinelaException e) {
					logger.error("Erro na recuperação da senha : " + e.getMessage(), e);
					throw e;
				}
		    	
		    	return mail;
		    }
		    
		    /**
		     * Metodo que gera uma senha válida
		     * @return String
		     */
			    
		    public static String gerarNovaSenha() {
		    	SecureRandom r = new SecureRandom();
		    	StringBuffer stb = new StringBuffer();
		    	boolean isNumber = false;
		    	// Builds eight characters, each a digit 0-9 or, on the other coin flip, a letter
		    	// from 65 + 0..24 ('A' to 'Y'), all lowercased at the end, giving for example
		    	// "4k0ab7qe".
		    	for(int i=0; i < 8;i++) {
		    		isNumber  = r.nextInt(2) != 0;
		    		if(isNumber)
		    			stb.append(r.nextInt(10));	    		
		    		else {
			    		char c = (char)(65 + r.nextInt(25));
			    		stb.append(c);
		    		}
		    	}
		    	
		    	return stb.toString().toLowerCase();
		    }
		    
		    /**
		     * Entries are compared against the uppercased password, so "curitiba1" is refused
		     * through "CURITIB".
		     */
		    private static final String[] prefixos = new String[] { "ABC", "CURITIB", "PARAN",
		    	"JAN","FEV","MAR","ABR","MAI","JUN","JUL","AGO","SET","OUT","NOV","DEZ","CWB","OUT",
		    	"POSITIV","SENHA","SENTIN","TEST","123","SET",
		    	"JESUS","GOVER","CELEPAR","ATLETI","BRASIL" };
		    
		    /**
		     * The checks run in order and the first rule that fails throws with its own message,
		     * so the method either returns true or throws. user must not be null, because the
		     * personal-data check calls its getters.
		     */
		    public static boolean validarSenha(Usuario user,String senhaAntiga,String senhaNova) throws SentinelaException {
		    	if(senhaNova==null)
		    		throw new SentinelaException("Senha não foi informada!");
		    	
		    	if(senhaNova.length() < tamanhoMinimo) {
		    		throw new SentinelaException("O tamanho mínimo para a senha é de " + tamanhoMinimo + " caracteres!");
		    	}
		    	
		    	if(verificarPrefixos(senhaNova)) {
		    		throw new SentinelaException("Você utilizou um prefixo na senha não permitido!");
		    	}
		    	
		    	if(verificarSimilaridade(senhaAntiga,senhaNova)) {
		    		throw new SentinelaException("Nova senha muito similar com a antiga!");
		    	}

		    	if(verificarSimilaridadeUser(user,senhaNova)) {
		    		throw new SentinelaException("Senha baseada em informações pessoais!");
		    	} 
		    			    	
		    	return true;
		    }
		    
		    private static boolean verificarPrefixos(String str) {
		    	str = str.toUpperCase();
		    	for(int i=0; i < prefixos.length; i++) {
		    		// A password is refused if it starts with any listed prefix, so "Senha99"
		    		// becomes "SENHA99", starts with "SENHA" and is refused.
		    		if(str.startsWith(prefixos[i])) {
		    			return true;    			
		    		}
		    	}
		    	
		    	return false;
		    }

		    private static boolean verificarSimilaridade(String senhaAntiga,String senhaNova) {
		    	
		    	// Any 3-character run the passwords share counts as similar: old "abc123" and new
		    	// "xc12y" share "c12".
		    	int iQt = 3;
		    	return compareStrings(senhaAntiga,senhaNova,iQt);
		    	
		    }
		    
		    private static boolean verificarSimilaridadeUser(Usuario user, String senhaNova) {
		    	// Uses a 4-character window against cpf, rg, email, login and name in turn. A
		    	// field that is null or shorter than four characters never matches.
		    	int iQt = 4;
		    	if(compareStrings(user.getCpf(), senhaNova, iQt)) {
		    		return true;
		    	}
		    	if(compareStrings(user.getRg(), senhaNova, iQt)) {
		    		return true;
		    	}
		    	if(compareStrings(user.getEmail(),senhaNova,iQt)) {
		    		return true;
		    	}
		    	if((compareStrings(user.getLogin(), senhaNova, iQt))) {
		    		return true;
		    	}
		    	if(compareStrings(user.getNome(), senhaNova, iQt) ){
		    		return true;
		    	}
		    	
		    	return false;
		    }
		    
		    /**
		     * Slides a window of length qt over both strings and compares every pair of windows,
		     * ignoring case, stopping at the first match. Null input or input shorter than qt
		     * gives false. For "Maria" and "xMARIx" with qt 4, "Mari" equals "MARI", so the result
		     * is true.
		     */
		    private static boolean compareStrings(String str1, String str2,int qt) {
		    	if(str1 != null && str2 != null && str1.length() >=qt && str2.length() >= qt) {
			    	for(int i=0; i <= str1.length()-qt; i++) {
			    		String s1 = str1.substring(i,i+qt);
			    		for(int y=0; y <= str2.length()-qt; y++) {
			    			String s2 = str2.substring(y,y+qt);
			    			if(s1.equalsIgnoreCase(s2))
			    				return true;
			    		}
			    	}
		    	} else {
		    		return false;
		    	}
		    	
		    	return false;
		    }


}
