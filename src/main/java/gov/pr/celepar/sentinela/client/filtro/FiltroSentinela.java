/*
 * Servlet filter that guards each request of the host application. It first prepares the session
 * login, then loads the host system if init could not, and sends the request to the login page
 * with an error when that load fails again. A CICERONE parameter routes the request to the
 * matching CiceroneFacade handler. Otherwise a SENTINELA command goes to
 * ClientFacade.doRequisicao, and only when that has not already answered does autorizaAcesso
 * decide whether the chain continues.
 */
package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SentinelaXml;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.facade.CiceroneFacade;
import gov.pr.celepar.sentinela.client.facade.ClientFacade;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * O filtro que a aplicação hospedeira registra no web.xml: carrega o sistema hospedeiro,
 * atende o protocolo Cicerone e as requisições SENTINELA_REQUEST_* e autoriza cada URL.
 */
public class FiltroSentinela implements Filter {

	private static Log logger = LogFactory.getLog(FiltroSentinela.class);

	public void init(FilterConfig config) {
		carregarSistema();
	}

	/**
	 * Loads the host system named by the "sistema" configuration entry. A failure is logged and
	 * returned as false rather than thrown, so both init and doFilter can call it and try again.
	 */
	private static boolean carregarSistema() {
		try {
			SistemaHospedeiro.carregar(SentinelaXml.getInstance().recupera("sistema"));
			return true;
		} catch (SentinelaException e) {
			logger.error("Erro ao carregar o sistema hospedeiro", e);
			return false;
		}
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		SentinelaLogin login = ClientFacade.prepararSessao(request);

		// The null check retries a load that failed in init; a second failure ends the request
		// here, before any Cicerone or authorization step.
		if (SistemaHospedeiro.getInstance() == null && !carregarSistema()) {
			login.addMessage(Mensagem.getMessage("MSG_ERRO_INIT_SISTEMA_HOSPEDEIRO"), request);
			ClientFacade.encaminhar("paginaLogin", request, response);
			return;
		}

		String cicerone = request.getParameter("CICERONE");
		// Any recognized CICERONE value ends the request in its handler without calling the chain;
		// an absent or unknown value falls through to the Sentinela command and authorization
		// path.
		if ("DO_LOGIN".equals(cicerone)) {
			CiceroneFacade.doLogin(request, response, login);
		} else if ("DO_MENU".equals(cicerone)) {
			CiceroneFacade.doMenu(request, response);
		} else if ("DO_LOGOFF".equals(cicerone)) {
			CiceroneFacade.doLogoff(request, response);
		} else if ("DO_PING".equals(cicerone)) {
			CiceroneFacade.doPing(request, response);
		} else if ("DO_URL".equals(cicerone)) {
			CiceroneFacade.doUrl(request, response);
		} else if ("DO_PATH".equals(cicerone)) {
			CiceroneFacade.doPath(request, response);
		} else if ("DO_EXCECAO".equals(cicerone)) {
			CiceroneFacade.doExcecao(request, response);
		} else if ("DO_PUBLICA".equals(cicerone)) {
			CiceroneFacade.doPublica(request, response);
		} else {
			String comando = request.getParameter("SENTINELA");
			if (comando != null && ClientFacade.doRequisicao(comando, request, response, login)) {
				return;
			}
			// Um login recusado invalida a sessão: a nova recebe o seu SentinelaLogin.
			if (ClientFacade.autorizaAcesso(request, response, ClientFacade.prepararSessao(request))) {
				chain.doFilter(request, response);
			}
		}
	}

	public void destroy() {
	}
}
