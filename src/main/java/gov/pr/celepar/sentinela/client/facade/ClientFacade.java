package gov.pr.celepar.sentinela.client.facade;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SentinelaXml;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.imagem.SentinelaImagem;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Facade do cliente: os passos de BaseFacade que o filtro e os filtros de login usam.
 */
public class ClientFacade extends BaseFacade {

	private static Log logger = LogFactory.getLog(ClientFacade.class);

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Verifica se a URL ("/" + url sem parâmetros) é uma exceção do sistema, liberada sem login.
	 */
	public static boolean isExcecao(String url) {
		SistemaHospedeiro sistema = SistemaHospedeiro.getInstance();
		return sistema != null && url != null && sistema.isExcecao(url);
	}

	/**
	 * Bloqueia a chave do usuário do login em todos os sistemas.
	 */
	public static void bloquearChaveUsuario(SentinelaLogin login) {
		try {
			DAOFactoryClient.getDAOFactory().getBusinessSeguranca().bloquearUsuario(login.getUsuario().getCodUsuario());
			login.getUsuario().setBloqueado(true);
		} catch (Exception e) {
			logger.error("Erro ao bloquear a chave do usuário " + login.getLogin(), e);
		}
	}

	/**
	 * O SentinelaLogin da sessão (criado quando falta) e, com criptografia, o código de
	 * segurança aleatório da sessão.
	 */
	public static SentinelaLogin prepararSessao(HttpServletRequest request) {
		HttpSession session = request.getSession();
		SentinelaLogin login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");
		if (login == null) {
			login = new SentinelaLogin();
			session.setAttribute("SENTINELA_LOGIN", login);
		}
		if (SentinelaConfig.getInstance().isEnableEncript() && session.getAttribute("SENTINELA_SECURITY_CODE") == null) {
			session.setAttribute("SENTINELA_SECURITY_CODE", new BigInteger(128, random).toString(16));
		}
		return login;
	}

	/**
	 * Encaminha para a página da configuração dada ("paginaLogin" ou "paginaErro").
	 */
	public static void encaminhar(String pagina, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		prepararSessao(request);
		request.getRequestDispatcher(SentinelaXml.getInstance().recupera(pagina)).forward(request, response);
	}

	/**
	 * Trata SENTINELA=SENTINELA_REQUEST_*. Devolve true quando a resposta já foi dada; false
	 * quando a requisição segue para a página pedida.
	 */
	public static boolean doRequisicao(String comando, HttpServletRequest request, HttpServletResponse response, SentinelaLogin login)
			throws ServletException, IOException {
		if ("SENTINELA_REQUEST_LOGIN".equals(comando)) {
			login.reset();
			login.setLogin(request.getParameter("CHAVE"));
			login.setSenha(request.getParameter("SENHA"));
			if (efetuaLogin(request, login) && autorizaLogin(request, response, login)) {
				response.addCookie(new Cookie("SENTINELA_COOKIE_LOGIN", login.getLogin()));
				return false;
			}
		} else if ("SENTINELA_REQUEST_LOST_PASSWORD".equals(comando)) {
			// Sem CPF, a tag de login desenha a tela de senha esquecida.
			if (request.getParameter("CPF") != null) {
				try {
					if (AutenticacaoFacade.recuperarSenha(request.getParameter("CHAVE"), request.getParameter("CPF")) != null) {
						request.setAttribute("SENTINELA_STATUS", "SENTINELA_STATUS_LOST_PASSWORD_OK");
						login.addMessage(Mensagem.getMessage("MSG_SENHA_ENVIADA_EMAIL"), request);
					} else {
						login.addMessage(Mensagem.getMessage("MSG_DADOS_INCORRETOS_LOST_PASSWORD"), request);
					}
				} catch (SentinelaException e) {
					login.addMessage(e.getMessage(), request);
				}
			}
		} else if ("SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN".equals(comando) || "SENTINELA_REQUEST_CHANGE_PASSWORD".equals(comando)) {
			boolean logado = "SENTINELA_REQUEST_CHANGE_PASSWORD".equals(comando);
			// Sem SENHA_ATUAL, a tag de login desenha a tela de troca de senha.
			if (logado || request.getParameter("SENHA_ATUAL") != null) {
				trocarSenha(logado ? login.getLogin() : request.getParameter("CHAVE"), request, login);
			}
			if (logado) {
				return false;
			}
		} else if ("SENTINELA_REQUEST_LOGOFF".equals(comando)) {
			login.reset();
			request.getSession().invalidate();
		} else if ("SENTINELA_REQUEST_PING".equals(comando)) {
			CiceroneFacade.doPing(request, response);
			return true;
		} else if ("SENTINELA_REQUEST_IMAGE".equals(comando)) {
			String imagem = request.getParameter("IMAGEM");
			try {
				InputStream in = SentinelaImagem.getURL(imagem).openStream();
				try {
					response.setContentType(request.getServletContext().getMimeType(imagem));
					in.transferTo(response.getOutputStream());
				} finally {
					in.close();
				}
			} catch (SentinelaException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
			}
			return true;
		} else {
			return false;
		}
		encaminhar("paginaLogin", request, response);
		return true;
	}

	private static void trocarSenha(String chave, HttpServletRequest request, SentinelaLogin login) {
		String atual = request.getParameter("SENHA_ATUAL");
		String nova = request.getParameter("NEW_SENHA");
		String confirmacao = request.getParameter("NEW_SENHA_CONF");
		if (chave == null || chave.trim().length() == 0 || atual == null || atual.length() == 0 || nova == null || nova.length() == 0
				|| confirmacao == null || confirmacao.length() == 0) {
			login.addMessage(Mensagem.getMessage("MSG_VALORES_VAZIOS_TROCA_SENHA"), request);
		} else if (!nova.equals(confirmacao)) {
			login.addMessage(Mensagem.getMessage("MSG_SENHAS_NOVAS_DIFERENTES"), request);
		} else {
			try {
				if (AutenticacaoFacade.trocarSenha(chave, atual, nova)) {
					request.setAttribute("SENTINELA_STATUS", "SENTINELA_STATUS_CHANGE_PASSWORD_OK");
					login.addMessage(Mensagem.getMessage("MSG_SUCESSO_TROCA_SENHA"), request);
				} else {
					login.addMessage(Mensagem.getMessage("MSG_IMPOSSIVEL_TROCA_SENHA"), request);
				}
			} catch (SentinelaException e) {
				login.addMessage(e.getMessage(), request);
			}
		}
	}

	/**
	 * Deixa passar exceções, funções públicas, genéricas e autorizadas aos grupos do usuário,
	 * guardando a última função, as suas operações e o log de acesso. Sem login vai para a
	 * página de login; sem acesso, ou com a função bloqueada, para a página de erro.
	 */
	public static boolean autorizaAcesso(HttpServletRequest request, HttpServletResponse response, SentinelaLogin login)
			throws ServletException, IOException {
		String url = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		if (isExcecao(url)) {
			return true;
		}
		boolean publica = isPublica(url);
		if (!login.isLogado()) {
			if (!publica) {
				encaminhar("paginaLogin", request, response);
			}
			return publica;
		}
		reloadInformacoes(request);
		FiltroFuncao filtroFuncao = new FiltroFuncao();
		Funcao funcao = SistemaHospedeiro.getInstance().getFuncao(url);
		String mensagem = null;
		if (!publica && !filtroFuncao.userPodeAcessarFuncaoGenerica(url) && !filtroFuncao.userPodeAcessarFuncao4userGrupo(url, login)) {
			mensagem = "MSG_USUARIO_SEM_ACESSO_FUNCAO";
		} else if (funcao != null && funcao.isBloqueada()) {
			mensagem = "MSG_FUNCAO_BLOQUEADA";
		}
		if (mensagem != null) {
			addLogAcesso(login, false);
			login.addMessage(Mensagem.getMessage(mensagem), request);
			encaminhar("paginaErro", request, response);
			return false;
		}
		if (funcao != null) {
			Map<String, String> operacoes = login.getUsuario().getFuncoesOperacoesAutorizadas();
			funcao.setOperacoesGrupo(operacoes == null ? null : operacoes.get(url));
		}
		login.setLastFuncao(funcao);
		addLogAcesso(login, true);
		return true;
	}
}
