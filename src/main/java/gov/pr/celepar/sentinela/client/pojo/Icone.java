package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Icone implements Serializable {

	private static final long serialVersionUID = 2290118702342817163L;

	private String imagem;

	/** Nome do arquivo de imagem, servido por SENTINELA_REQUEST_IMAGE. */
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
}
