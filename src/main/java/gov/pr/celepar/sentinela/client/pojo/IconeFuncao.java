/*
 * Pairs a function with the icon shown for it; both are plain settable references and stay null
 * until set.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class IconeFuncao implements Serializable {

	private static final long serialVersionUID = -6779402918410672263L;

	private Funcao funcao;
	private Icone icone;

	public Funcao getFuncao() {
		return funcao;
	}
	public void setFuncao(Funcao funcao) {
		this.funcao = funcao;
	}
	public Icone getIcone() {
		return icone;
	}
	public void setIcone(Icone icone) {
		this.icone = icone;
	}
}
