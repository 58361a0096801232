/*
 * Serializable holder of an operation's single-character type and its name, with plain accessors
 * and no validation of either value.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Operacao implements Serializable {


	private static final long serialVersionUID = -1005081721264185605L;

	private char tipo;
	private String nome;
	
	
	public void setTipo(char tipo) {
		this.tipo = tipo;
	}
	
	public char getTipo() {
		return tipo;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public String getNome() {
		return nome;
	}
	
}
