/*
 * Abstract serializable base for an IP restriction record, holding its code, an address string and
 * an active flag. It declares no abstract methods, yet it can only exist as a subclass instance.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public abstract class RestricaoIP implements Serializable {


	private static final long serialVersionUID = 6411861611297023617L;
	
	private long codRestricao;
	private String enderecoIP;
	private boolean ativa;
	
	public long getCodRestricao() {
		return codRestricao;
	}
	
	public void setCodRestricao(long codRestricao) {
		this.codRestricao = codRestricao;
	}
	
	public String getEnderecoIP() {
		return enderecoIP;
	}
	
	public void setEnderecoIP(String enderecoIP) {
		this.enderecoIP = enderecoIP;
	}

	/**
	 * This boolean accessor uses the get prefix rather than is; callers and bean tools reach ativa
	 * through this name.
	 */
	public boolean getAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
	}


	
}
