/*
 * Serializable value object for one registered system: its code, name, description, acronym and
 * the timoneiro flag, each behind a plain getter and setter with no validation.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Sistema implements Serializable {

	private static final long serialVersionUID = -4306927364851420911L;

	/**
	 * A primitive long, so an object that was never set reports 0 rather than null.
	 */
	private long codSistema;
	private String nome;
	private String descricao;
	private String sigla;
	/**
	 * False until set.
	 */
	private boolean timoneiro;

	public long getCodSistema() {
		return codSistema;
	}
	public void setCodSistema(long codSistema) {
		this.codSistema = codSistema;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getSigla() {
		return sigla;
	}
	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
	public boolean isTimoneiro() {
		return timoneiro;
	}
	public void setTimoneiro(boolean timoneiro) {
		this.timoneiro = timoneiro;
	}
}
