/*
 * Serializable record of a function within a system, linked to an optional parent through
 * funcaoPai so that instances can form a tree. Identity for equals and hashCode rests on the
 * numeric code alone, while the natural ordering used for sorting rests on the menu position
 * alone. The remaining fields are plain accessors without checks.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Funcao implements Serializable, Comparable<Funcao> {


	private static final long serialVersionUID = 1443788515530755151L;

	private long codFuncao;
	private long codSistema;
	/**
	 * Holds the parent object itself rather than its code, and is null until a parent is set.
	 */
	private Funcao funcaoPai;
	private boolean publica;
	private String urlServidor;
	private String nome;
	private String url;
	private String descricao;
	private int ordemMenu;
	private String operacoesGrupo;
	private boolean bloqueada;
	private boolean generica;
	
	private boolean juncaoMenus;
	private boolean logAtivo;
	
	public long getCodFuncao(){
		return codFuncao;
	}
	
	public void setCodFuncao(long codFuncao) {
		this.codFuncao = codFuncao;
	}

	public void setBloqueada(boolean bloqueada) {
		this.bloqueada = bloqueada;
	}
	
	public boolean isBloqueada() {
		return bloqueada;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getOrdemMenu() {
		return ordemMenu;
	}
	
	public void setOrdemMenu(int ordemMenu) {
		this.ordemMenu = ordemMenu;
	}
	
	public boolean isPublica() {
		return publica;
	}
	
	public void setPublica(boolean valor) {
		this.publica = valor;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlServidor() {
		return urlServidor;
	}
	
	public void setUrlServidor(String urlServidor) {
		this.urlServidor = urlServidor;
	}
	
	public Funcao getFuncaoPai() {
		return funcaoPai;
	}
	
	public void setFuncaoPai(Funcao funcaoPai) {
		this.funcaoPai = funcaoPai;
	}

	/**
	 * Equality and the hash code use only codFuncao; every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		Funcao f = (Funcao) obj;
		return this.getCodFuncao() == f.getCodFuncao();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit code into an int by XOR of its high and low halves, as Long.hashCode
		// does. For example, code 5 hashes to 5. This keeps the hash consistent with equals, which
		// also uses only the code.
		return (int) (this.getCodFuncao() ^ (this.getCodFuncao() >>> 32));
	}
	
	public boolean isGenerica() {
		return generica;
	}
	
	public void setGenerica(boolean generica) {
		this.generica = generica;
	}
	public String getOperacoesGrupo() {
		return operacoesGrupo;
	}
	public void setOperacoesGrupo(String operacoesGrupo) {
		this.operacoesGrupo = operacoesGrupo;
	}
	
	public long getCodSistema() {
		return codSistema;
	}
	public void setCodSistema(long codSistema) {
		this.codSistema = codSistema;
	}

	public boolean isJuncaoMenus() {
		return juncaoMenus;
	}

	public void setJuncaoMenus(boolean juncaoMenu) {
		this.juncaoMenus = juncaoMenu;
	}

	public boolean isLogAtivo() {
		return logAtivo;
	}

	public void setLogAtivo(boolean logAtivo) {
		this.logAtivo = logAtivo;
	}

	
	/**
	 * Compares only ordemMenu. Orders 1 and 3 give -1, orders 3 and 1 give 1, and two functions
	 * with the same order give 0 even when their codes differ.
	 */
	public int compareTo(Funcao o) {
		if (this.getOrdemMenu() < o.getOrdemMenu())
			return -1;
		else if (this.getOrdemMenu() > o.getOrdemMenu())
			return 1;
		else
			return 0;
	}

	

	
	 
}
