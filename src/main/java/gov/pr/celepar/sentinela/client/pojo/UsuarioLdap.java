/*
 * Carries the login, name and email of a user authenticated through LDAP, exposed through the
 * UsuarioAutenticado interface and serializable.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Usuário autenticado pelo LDAP.
 */
public class UsuarioLdap implements Serializable, UsuarioAutenticado {

	private static final long serialVersionUID = 5081245717014412296L;

	private String login;
	private String nome;
	private String email;

	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
