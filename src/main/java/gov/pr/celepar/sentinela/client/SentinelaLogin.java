package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Estado do login guardado na sessão sob o atributo SENTINELA_LOGIN.
 */
public class SentinelaLogin implements Serializable {

	private static final long serialVersionUID = -3360390618520187214L;

	private Usuario usuario;
	private String login;
	private String senha;
	private Funcao lastFuncao;
	private long timeLastReload;
	private boolean cicerone;
	private boolean logado;

	/**
	 * Volta ao estado de um login novo, sem usuário.
	 */
	public void reset() {
		this.usuario = null;
		this.login = null;
		this.senha = null;
		this.lastFuncao = null;
		this.timeLastReload = 0;
		this.cicerone = false;
		this.logado = false;
	}

	/**
	 * Põe a mensagem no atributo SENTINELA_MENSAGEM do request, que as tags de login mostram;
	 * uma segunda mensagem é somada à primeira.
	 */
	public void addMessage(String mensagem, HttpServletRequest request) {
		String atual = (String) request.getAttribute("SENTINELA_MENSAGEM");
		request.setAttribute("SENTINELA_MENSAGEM", (atual == null || atual.length() == 0) ? mensagem : atual + "<br>" + mensagem);
	}

	/**
	 * Caminho da última função na árvore de menu do usuário, como "Cadastro > Usuários".
	 */
	public String getPathLastFuncao() {
		if (lastFuncao == null || usuario == null || usuario.getFuncoesMenu() == null) {
			return "";
		}
		return usuario.getFuncoesMenu().getPathFuncao(lastFuncao.getCodFuncao());
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public Funcao getLastFuncao() {
		return lastFuncao;
	}

	public void setLastFuncao(Funcao lastFuncao) {
		this.lastFuncao = lastFuncao;
	}

	public long getTimeLastReload() {
		return timeLastReload;
	}

	public void setTimeLastReload(long timeLastReload) {
		this.timeLastReload = timeLastReload;
	}

	public boolean isCicerone() {
		return cicerone;
	}

	public void setCicerone(boolean cicerone) {
		this.cicerone = cicerone;
	}

	public boolean isLogado() {
		return logado;
	}

	public void setLogado(boolean logado) {
		this.logado = logado;
	}
}
