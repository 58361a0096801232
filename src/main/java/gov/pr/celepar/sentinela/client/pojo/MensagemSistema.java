/*
 * Serializable pair of a numeric message code and its text, with plain getters and setters; a new
 * instance has code 0 and null text.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class MensagemSistema implements Serializable {


	private static final long serialVersionUID = 1614878766648760083L;

	private long codMensagem;
	private String mensagem;
	
	public long getCodMensagem() {
		return codMensagem;
	}
	
	public String getMensagem() {
		return mensagem;
	}
	
	public void setCodMensagem(long codMensagem) {
		this.codMensagem = codMensagem;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
}
