/*
 * Checked exception for Sentinela errors, with an optional cause; callers such as ClientFacade
 * show its message to the user.
 */
package gov.pr.celepar.sentinela.excecao;

/**
 * Exceção verificada lançada pelas classes do Sentinela.
 */
public class SentinelaException extends Exception {

	private static final long serialVersionUID = -2315706240312437452L;

	public SentinelaException(String mensagem) {
		super(mensagem);
	}

	public SentinelaException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}
}
