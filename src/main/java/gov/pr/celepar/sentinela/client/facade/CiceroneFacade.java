/*
 * Static handlers answer the cicerone client's HTTP requests (login, menu, logoff, ping, url,
 * path, excecao, publica). Each one writes a small XML document to the response output stream: it
 * reads request parameters and session attributes, chooses a status word, has a matching private
 * builder format it, and prints it. Calls share state through the HTTP session. doLogin stores the
 * user under "USUARIO_LOGADO", which doMenu reads, and ping, url, path and logoff read the
 * SentinelaLogin under "SENTINELA_LOGIN". doUrl records the last function on that login, which a
 * later doPath reports, so doMenu returns items only after a successful doLogin in the same
 * session.
 */
package gov.pr.celepar.sentinela.client.facade;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * efetuaLogin and autorizaLogin are called unqualified and are not declared here, so they resolve
 * through BaseFacade.
 */
public class CiceroneFacade extends BaseFacade {
	private static Log logger = LogFactory.getLog(CiceroneFacade.class);
	
	/**
	 * Outcomes: user not found or lookup exception gives ERRO, efetuaLogin false gives INVALIDO,
	 * autorizaLogin false gives ERRO, and success gives OK plus the session attribute. If
	 * autorizaLogin throws, resp stays null and no body is written.
	 */
	public static void doLogin(HttpServletRequest request, HttpServletResponse response, SentinelaLogin login) {
		login.setLogin(request.getParameter("LOGIN"));
		SegurancaDAO bsDao = DAOFactoryClient.getDAOFactory().getBusinessSeguranca();
		Usuario us = null;
		try {
			us = bsDao.getUsuarioByLogin(login.getLogin());
		} catch (Exception e) {
			logger.error("Problema ao tentar buscar usuário. A conexão com o banco está ok?", e);
		}
		String resp = null;
		if (us != null) {
			// The cicerone flag is set before efetuaLogin and autorizaLogin run, so both see it on
			// the login object.
			login.setCicerone(true);
			if (efetuaLogin(request, login)) {
				try {
					if (autorizaLogin(request, response, login)) {
						resp = doLoginXML(true, "OK");
						// The user is put in the session only after authorization succeeds; doMenu
						// depends on this attribute to build a non-empty menu.
						request.getSession().setAttribute("USUARIO_LOGADO", login.getUsuario());
					} else {
						resp = doLoginXML(false, "ERRO");
					}
				} catch (Exception e) {
					logger.error("Problema ao tentar executar login.", e);
				}
			} else {
				resp = doLoginXML(false, "INVALIDO");
			}
		} else {
			resp = doLoginXML(false, "ERRO");
		}
		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doLoginXML(false, "ERRO");
			}
		}

	}

	public static void doMenu(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		ArvoreFuncoesMenu arvore = null;
		
		Long idUser = new Long(request.getParameter("USER_ID"));
		Usuario us = null;
		
		// USER_ID only decides whether the session is consulted; the menu comes from the session
		// user and is not matched against this id.
		if ( idUser != null ) {
			us = (Usuario)request.getSession().getAttribute("USUARIO_LOGADO");
			
			try {
				// Without a session user, arvore stays null and doMenuXML produces the error
				// variant instead of menu items.
				if (us != null) {					
					arvore = us.getFuncoesMenu();
					resp = doMenuXML(arvore);
			    } else {
			    	resp = doMenuXML(arvore);
			    }
			} catch (Exception e) {
				logger.error("Problema ao tentar criar menu.", e);
			}
		} else {
			resp = doMenuXML(arvore);
		}
		
		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doMenuXML(null);
			}
		}
	}

	/**
	 * Logoff replaces the session but keeps the same SentinelaLogin object, reset, so later
	 * requests in the new session still find a login under "SENTINELA_LOGIN".
	 */
	public static void doLogoff(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		
		HttpSession session = request.getSession();
		SentinelaLogin login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");
		// After invalidate, request.getSession() creates a fresh session, which is why the login
		// is stored again afterwards.
		session.invalidate();
		
		if (login != null) {
			login.reset();
		}
		
		session = request.getSession();
		session.setAttribute("SENTINELA_LOGIN", login);

		if (login != null) {
			resp = doLogoffXML(true, "OK");
		} else {
			resp = doLogoffXML(false, "ERRO");
		}

		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doLogoffXML(false, "ERRO");
			}
		}
	}

	/**
	 * OK requires both a login in the session and isLogado() true; a missing login and a
	 * logged-out one give the same ERRO reply.
	 */
	public static void doPing(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		HttpSession session = request.getSession();
		SentinelaLogin login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");

		if (login != null) {
			if (login.isLogado()) {
				resp = doPingXML(true, "OK");
			} else {
				resp = doPingXML(false, "ERRO");
			}
		} else {
			resp = doPingXML(false, "ERRO");
		}

		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doPingXML(false, "ERRO");
			}
		}
	}

	/**
	 * The generic check runs first and needs no login, and only when it fails is the per-user or
	 * per-group check tried; every branch records an access log with the outcome.
	 */
	public static void doUrl(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		HttpSession session = request.getSession();
		SentinelaLogin login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");
		String url = request.getParameter("URL");
		
		FiltroFuncao filtroSentinela = new FiltroFuncao();
		if (filtroSentinela.userPodeAcessarFuncaoGenerica(url)) { // verificar se o usuario pode acessar a url.
			resp = doUrlXML(true, "OK");
			ClientFacade.addLogAcesso(login, true);
		}else if (login != null){ // verificar se o usuario pode acessar a url (metodo do sentinela)
        	// procurar a url entre os acessos do usuario
			if (filtroSentinela.userPodeAcessarFuncao4userGrupo(url, login)) {// se o usuario tem acesso a url (usuario ou grupoFuncao).
        		resp = doUrlXML(true, "OK");
    			ClientFacade.addLogAcesso(login, true);
        	}else {
		        resp = doUrlXML(false, "ERRO");
    			ClientFacade.addLogAcesso(login, false);
		    }
        }
		else{
			resp = doUrlXML(false, "ERRO");
			ClientFacade.addLogAcesso(login, false);
		}
		// The function lookup runs whatever the authorization result was, so lastFuncao can point
		// at a function even when the reply was ERRO.
		Funcao funcao = SistemaHospedeiro.getInstance().getFuncao(url);
	    if (funcao != null && login != null && login.getUsuario() != null) {
	    	// Copies the operations authorized for this URL onto the function; a login without a
	    	// user (signed out) has none.
	    	funcao.setOperacoesGrupo(login.getUsuario().getFuncoesOperacoesAutorizadas().get(url)); 
	    	// A blocked function adds a user message and clears lastFuncao; funcao is also nulled
	    	// so the assignment below keeps it cleared.
	    	if (funcao.isBloqueada()) {
	    		login.addMessage(Mensagem.getMessage("MSG_FUNCAO_BLOQUEADA"), request);
				login.setLastFuncao(null);
				funcao = null;
			}	
	    }
	    
		// Example: a URL not registered in SistemaHospedeiro gives a null funcao, so lastFuncao
		// becomes null.
		if (login != null) {
			login.setLastFuncao(funcao);
		}

		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doUrlXML(false, "ERRO");
			}
		}
	}

	/**
	 * The path of the last function has each '>' replaced by '.' and is then URL-encoded, e.g.
	 * "Cadastro Geral>Usuario" becomes "Cadastro+Geral.Usuario".
	 */
	public static void doPath(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		HttpSession session = request.getSession();
		SentinelaLogin login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");

		// Without a login the reply is ERRO with an empty path.
		if (login == null) {
			resp = doPathXML(false, "", "ERRO");
		}else {
			try {
				// Arguments go in as (ok, path, status), so the status lands in resposta and the
				// encoded path in mensagem; if encoding throws, resp stays null and nothing is
				// written.
				resp = doPathXML(true, URLEncoder.encode(login.getPathLastFuncao().replace(">", "."), "UTF-8"), "OK");
			} catch (UnsupportedEncodingException e) {
				logger.error("Erro ao codificar o path.", e);
			}
		}

		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doPathXML(false, "", "ERRO");
			}
		}
	}

	public static void doExcecao(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		String url = request.getParameter("URL");
		
		// The check depends only on the URL parameter, not on any session state.
		if ( ClientFacade.isExcecao(url) ) {
			resp = doExcecaoXML(true, "OK");
		} else {
			resp = doExcecaoXML(false, "ERRO");
		}
		
		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doExcecaoXML(false, "ERRO");
			}
		}
	}

	public static void doPublica(HttpServletRequest request, HttpServletResponse response) {
		String resp = null;
		String url = request.getParameter("URL");
		
		// Uses the same ClientFacade.isExcecao check as doExcecao; only the operacao attribute and
		// the failure text differ.
		if ( ClientFacade.isExcecao(url) ) {
			resp = doPublicaXML(true, "OK");
		} else {
			resp = doPublicaXML(false, "ERRO");
		}
		
		if (resp != null) {
			try {
				response.getOutputStream().print(resp);
			} catch (IOException e) {
				logger.error("Problema ao escrever página.", e);
				resp = doPublicaXML(false, "ERRO");
			}
		}
	}
	
	
	/* Metodos XML Cicerone */
	
	/**
	 * Monta a resposta da requisição de login ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	
	private static String doLoginXML(boolean ok, String msg) {
		// Example for (false, "INVALIDO"): resposta INVALIDO followed by mensagem "Login
		// invalido.", all inside the login-tagged cicerone element.
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"login\">")
			.append("\n\t<resposta>")
			.append(msg)
			.append("</resposta>")
		;
		
		// The failure text is chosen from msg: exactly "INVALIDO" gives the invalid-login text,
		// and any other value gives the generic error text.
		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append(msg.equals("INVALIDO") ? "Login invalido." : "Erro ao executar login.")
				.append("</mensagem>")
			;
		}
		
		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}
	
	/**
	 * Monta a resposta da requisição de menu ao cicerone.
	 * 
	 * @param node
	 * @return
	 */
	
	private static String doMenuXML(ArvoreFuncoesMenu node) {
		
		StringBuffer retorno = null;
		
		// The level-0 root menu element opened here is closed together with cicerone, so every
		// first-level item nests inside it.
		retorno = new StringBuffer("<cicerone operacao=\"menu\">")
			.append("\n\t<menu nivel=\"0\" texto=\"Cicerone\">")
		;

		// A null tree puts resposta and mensagem inside the root menu, while a tree with null
		// children yields an empty root menu with no error.
		if (node == null) {
			retorno.append("\n\t<resposta>")
				.append("Erro")
				.append("</resposta>")
			;
			
			retorno.append("\n\t<mensagem>")
				.append("Erro na criacao do menu.")
				.append("</mensagem>")
			;
			
		}
		else if (node != null && node.getFilhos() != null) {
			// Obtém itens de primeiro nível e monta os menus em XML
			for (Iterator it = node.getFilhos().iterator(); it.hasNext();) {
				retorno.append(montaXMLItemMenu((ArvoreFuncoesMenu.ItemMenu) it.next()));
			}
		}
		
		retorno.append("\n</menu></cicerone>");
		
		return retorno.toString();
	}
	
	/**
	 * Monta o XML com os itens do menu e submenus
	 * 
	 * @param item
	 * @return
	 */
	private static String montaXMLItemMenu(ArvoreFuncoesMenu.ItemMenu item) {
		StringBuffer retorno = new StringBuffer();
		// An item whose URL contains SENTINELA_REQUEST_LOGOFF is dropped together with its whole
		// subtree, and an empty string is returned for it.
		if (!item.getUrl().contains("SENTINELA_REQUEST_LOGOFF")) {
			
			// Name and URL are URL-encoded in UTF-8, which turns quotes and angle brackets into
			// %-escapes so they cannot break the attribute values.
			try {
				
				// Monta o conteúdo do item atual do menu
				retorno.append("\n\t<menu nivel=\"").append(item.getCodFuncao()).append("\" nivelpai=\"").append(item.getCodFuncaoPai()).append("\" texto=\"")
						.append(URLEncoder.encode(item.getNome(), "UTF-8")).append("\" url=\"").append(URLEncoder.encode(item.getUrl(), "UTF-8")).append("\">");
					
			} catch (UnsupportedEncodingException e) {
				logger.error("Erro ao codificar a URL.",e);
			}
			
			// Valida se item possui filhos
			if (item.getFilhos() != null) {
				// Percorre a lista de itens filhos para montagem do XML
				for (Iterator i = item.getFilhos().iterator(); i.hasNext();) {
					// Recursion appends each child's full element before this item's closing tag,
					// so the XML nesting mirrors the tree depth.
					retorno.append(montaXMLItemMenu((ArvoreFuncoesMenu.ItemMenu) i.next()));
				}
			}
			
			retorno.append("</menu>");
		}
		
		return retorno.toString();
	}
	
	/**
	 * Monta a resposta da requisição de logoff ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	private static String doLogoffXML(boolean ok, String msg) {
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"logoff\">")
			.append("\n\t<resposta>")
			.append(msg)
			.append("</resposta>")
		;

		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append("Erro ao tentar dar logoff no sistema.")
				.append("</mensagem>")
			;
		}

		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}
	
	/**
	 * Monta a resposta da requisição de ping ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	private static String doPingXML(boolean ok, String msg) {
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"ping\">")
			.append("\n\t<resposta>")
			.append(msg)
			.append("</resposta>")
		;

		// A failed ping always carries the session-expired text, whatever msg holds.
		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append("Sessao espirou.")
				.append("</mensagem>")
			;
		}

		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}

	/**
	 * Monta a resposta da requisição de url ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	private static String doUrlXML(boolean ok, String msg) {
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"url\">")
			.append("\n\t<resposta>")
			.append(msg)
			.append("</resposta>")
		;

		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append("Url nao autorizada.")
				.append("</mensagem>")
			;
		}

		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}

	/**
	 * Monta a resposta da requisição de path ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	private static String doPathXML(boolean ok, String msg,String resp) {
		// The third parameter fills resposta; msg is used as mensagem only on success, and failure
		// replaces it with fixed text.
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"path\">")
			.append("\n\t<resposta>")
			.append(resp)
			.append("</resposta>")
		;

		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append("Path nao encontrada.")
				.append("</mensagem>")
			;
		} else {
			retorno.append("\n\t<mensagem>")
			.append(msg)
			.append("</mensagem>")
		;	
		}

		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}

	/**
	 * Monta a resposta da requisição de excecao ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	private static String doExcecaoXML(boolean ok, String msg) {
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"excecao\">")
			.append("\n\t<resposta>")
			.append(msg)
			.append("</resposta>")
		;

		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append("Excecao nao autorizada.")
				.append("</mensagem>")
			;
		}

		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}
	
	/**
	 * Monta a resposta da requisição de publica ao cicerone.
	 * 
	 * @param ok
	 * @param msg
	 * @return
	 */
	private static String doPublicaXML(boolean ok, String msg) {
		StringBuffer retorno = new StringBuffer("<cicerone operacao=\"publica\">")
			.append("\n\t<resposta>")
			.append(msg)
			.append("</resposta>")
		;

		// The caller only ever passes "OK" with true and "ERRO" with false, so resposta and the
		// presence of mensagem always agree.
		if (!ok) {
			retorno.append("\n\t<mensagem>")
				.append("Funcao Publica nao autorizada.")
				.append("</mensagem>")
			;
		}

		retorno.append("\n</cicerone>");
		
		return retorno.toString();
	}

}
