package gov.pr.celepar.sentinela.comunicacao;

import java.io.Serializable;

/**
 * Valor devolvido pelas chamadas de SentinelaInterface: um código, um nome e
 * os parâmetros auxiliares de cada chamada.
 */
public class SentinelaParam implements Serializable {

	private static final long serialVersionUID = 7121460254960143893L;

	private long codigo;
	private String nome;
	private String[] paramAux;

	public SentinelaParam(long codigo, String nome, String[] paramAux) {
		this.codigo = codigo;
		this.nome = nome;
		this.paramAux = paramAux;
	}

	public long getCodigo() {
		return codigo;
	}

	public String getNome() {
		return nome;
	}

	public String[] getParamAux() {
		return paramAux;
	}
}
