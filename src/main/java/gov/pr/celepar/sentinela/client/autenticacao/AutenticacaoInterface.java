/*
 * Defines the authentication contract: log a user in with an optional security code, request a new
 * password by login and CPF, and change a password, each able to throw SentinelaException.
 */
package gov.pr.celepar.sentinela.client.autenticacao;

import gov.pr.celepar.sentinela.client.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

public interface AutenticacaoInterface {

	public UsuarioAutenticado autentica(String login, String password,
			String securityCode) throws SentinelaException;

	public String enviaNovaSenha(String login, String cpf)
			throws SentinelaException;
	
	public boolean trocarSenha(String login, String passwd, String newPasswd)
	throws SentinelaException;

}
