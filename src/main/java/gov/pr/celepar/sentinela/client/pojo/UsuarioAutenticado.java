/*
 * Narrow read-only view of a user that exposes only email, login and name; Usuario implements it.
 */
package gov.pr.celepar.sentinela.client.pojo;

public interface UsuarioAutenticado {

	public abstract String getEmail();

	public abstract String getLogin();

	public abstract String getNome();

}
