/*
 * Extends the authentication contract with the LDAP settings: server hosts, their matching ports,
 * and the base directory searched for users.
 */
package gov.pr.celepar.sentinela.client.autenticacao;

import java.util.List;

public interface AutenticacaoLDAPInterface extends AutenticacaoInterface {
	
	void setListServerLDAP(List<String> servers);
	List<String> getListServerLDAP();
	void setListPortLDAP(List<Integer> ports);
	List<Integer> getListPortLDAP();
	void setDiretorioBaseLDAP(String base);
	String getDiretorioBaseLDAP();
}
