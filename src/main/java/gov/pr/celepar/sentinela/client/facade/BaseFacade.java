package gov.pr.celepar.sentinela.client.facade;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.filtro.FiltroSeguranca;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Grupo;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.client.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe base para as demais Facade.
 * 
 * Contém todas as funções genéricas utilizadas nas subclasses.
 */
abstract class BaseFacade
{
	private static Log logger = LogFactory.getLog(BaseFacade.class);

	/**
	 * Procedimentos finais para o processo de Login.
	 * 
	 * @param request
	 * @param response
	 * @param login
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	protected static boolean autorizaLogin(HttpServletRequest request,	HttpServletResponse response, SentinelaLogin login) throws ServletException, IOException 
	{
		boolean bLoginPermitido = true;

		// The first filter that rejects the login stops evaluation; later filters are not
		// consulted.
		for (FiltroSeguranca filtro : SentinelaConfig.getInstance().getLoginFilters())
		{
			if (!filtro.verificaFiltro(request, login))
			{
				bLoginPermitido = false;
				break;
			}
		}

		if (bLoginPermitido)
		{
			logger.debug("FILTRO de login PERMITIU");
			// Reload Informacoes
			reloadInformacoes(request);

			// Operacoes finais do Login.
			finalizarProcedimentoLogin(login);

			logger.info("Redirecionando para tela pos-login");
			
			// Add registro de Log
			addLogLogin(login, true);
			return true;
		}
		else
		{
			logger.debug("FILTRO de login NÃO PERMITIU");
			
			// Add registro de Log
			addLogLogin(login, false);
			// On rejection the attempt is logged first, then the login is reset and the session
			// invalidated.
			login.reset();
			request.getSession().invalidate();
			login = null;

			return false;

		}
	}

	/**
	 * Função que Atualiza as informações do login (usuário que requeriu acesso ao sistema). 
	 *     Obs: Atualiza também Grupos aos quais o usuário pertence, Operações que o usuário
	 *     está autorizado a realizar, o MenuBar, etc.
	 * 
	 * @param request o objeto HttpServletRequest
	 */
	public static void reloadInformacoes(HttpServletRequest request)
	{
		SegurancaDAO segurancaDAO = null;

		HttpSession session = request.getSession();
		SentinelaLogin login = (SentinelaLogin) session.getAttribute("SENTINELA_LOGIN");

		DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
		segurancaDAO = daoFactory.getBusinessSeguranca();

		long periodoContextoAdmin = 0;
		long periodoSessaoContextoAdmin = 0;
		try
		{
			// Registro de quando o cache de Contexto foi atualizado a última vez!
			periodoContextoAdmin = System.currentTimeMillis() - segurancaDAO.getUltimaAtualizacaoContexto(SistemaHospedeiro.getInstance().getSistema().getCodSistema());

			// Registro de quando o cache de Sessão-Contexto foi atualizado a última vez!
			periodoSessaoContextoAdmin = System.currentTimeMillis() - segurancaDAO.getUltimaAtualizacaoSessaoContexto(login.getUsuario().getCodUsuario(), SistemaHospedeiro.getInstance().getSistema().getCodSistema());
		}
		catch (Exception e)
		{
			logger.error("Erro ao carregar timestamp das últimas atualizações que refletem no cache de Contexto e/ou de Sessão...", e);
			// Any failure reading the timestamps skips both the context and the session refresh
			// for this request, leaving both caches as they were.
			return;
		}

		// Verifica se deverá Recarregar as Informações do Sistema
		long periodoContexto = System.currentTimeMillis() - SistemaHospedeiro.getInstance().getTimeLastReload();
		long timeRefreshContexto = SentinelaConfig.getInstance().getTimeRefreshContext();
		if (periodoContexto > timeRefreshContexto)
		{
			try
			{
				// Reload when the time since the last reload exceeds the time since an
				// administrative change, meaning the change came after the cache was filled.
				// Example: last reload 600 s ago, change 120 s ago, so 600 > 120 and the cache
				// reloads. Otherwise only the check time is reset, so the next check waits another
				// full refresh period.
				if ((periodoContexto > periodoContextoAdmin) || (periodoContexto > periodoSessaoContextoAdmin))
				{
					logger.debug("RELOAD/CONTEXTO: Tempo decorrido desde a última ATUALIZAÇÃO do cache de Contexto = " + (periodoContexto / 1000) + " segundos");
					// Inicializa os dados.
					SistemaHospedeiro.getInstance().reloadInformacoesSistema();
				}
				else
				{
					logger.debug("RELOAD/CONTEXTO: Tempo decorrido desde a última VERIFICAÇÃO do cache de Contexto = " + (periodoContexto / 1000) + " segundos");
					SistemaHospedeiro.getInstance().setTimeLastReload(System.currentTimeMillis());
				}
			}
			catch (SentinelaException e)
			{
				logger.error("RELOAD/CONTEXTO: Erro ao verificar e/ou carregar informações do cache de contexto...", e);
				return;
			}
		}
		else
		{
			logger.debug("RELOAD/CONTEXTO: Informações do sistema em cache");
		}

		// Verifica se deverá Recarregar as Informações do Usuário da Sessão Atual
		long periodoSessaoAdmin = 0;

		try
		{
			// Registro de quando a sessão do usuário foi atualizada a última vez!
			periodoSessaoAdmin = System.currentTimeMillis() - segurancaDAO.getUltimaAtualizacaoSessao(login.getUsuario().getCodUsuario());

			// Registro de quando a sessão-contexto do usuário foi atualizada a última vez!
			periodoSessaoContextoAdmin = System.currentTimeMillis() - segurancaDAO.getUltimaAtualizacaoSessaoContexto(login.getUsuario().getCodUsuario(), SistemaHospedeiro.getInstance().getSistema().getCodSistema());
		}
		catch (Exception e)
		{
			logger.error("Erro ao carregar timestamp das últimas atualizações que refletem no cache de Contexto e/ou de Sessão...", e);
			return;
		}

		long periodoSessao = System.currentTimeMillis() - login.getTimeLastReload();
		long timeRefreshSessao = SentinelaConfig.getInstance().getTimeRefreshSession();
		if (periodoSessao > timeRefreshSessao)
		{
			// Same rule as the context check: rebuild the user's data only if a session or
			// session-context change happened after the last rebuild.
			if ((periodoSessao > periodoSessaoAdmin) || (periodoSessao > periodoSessaoContextoAdmin))
			{ // Verifica se deverá atualizar os dados do Usuário
				logger.debug("RELOAD/SESSÃO: Tempo decorrido desde a última ATUALIZAÇÃO do cache de Sessão = " + (periodoSessao / 1000) + " segundos");
				reloadInformacoesUsuario(request, login);
			}
			else
				// Apenas Verifica
			{
				logger.debug("RELOAD/SESSÃO: Tempo decorrido desde a última VERIFICAÇÃO do cache de Sessão = " + (periodoSessao / 1000) + " segundos");
				login.setTimeLastReload(System.currentTimeMillis());
			}
		}
		else
		{
			logger.debug("RELOAD/SESSÃO: Menu em cache");
		}

	}

	/**
	 * Recarrega as informações (do banco de dados) referente ao Usuário.
	 * 
	 * @param request
	 * @param login
	 */
	private static void reloadInformacoesUsuario(HttpServletRequest request, SentinelaLogin login)
	{
		// Informações de Grupos dos quais o usuário faz parte.
		reloadGruposUsuario(request, login);

		// Operações autorizadas ao Usuário.
		reloadFuncoesOperacoesAutorizadas(request, login);

		// Funções do MenuBar.
		reloadMenu(request, login);

		// Funções da Barra Icones.
		reloadBarraIcones(request, login);

		login.setTimeLastReload(System.currentTimeMillis());
	}

	private static void reloadGruposUsuario(HttpServletRequest request, SentinelaLogin login)
	{
		SegurancaDAO segurancaDAO = null;
		Usuario user = login.getUsuario();

		try
		{
			DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
			segurancaDAO = daoFactory.getBusinessSeguranca();
			user.setGrupos(segurancaDAO.getGruposUsuario(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), user.getCodUsuario()));
		}
		catch (Exception e)
		{
			logger.error("Erro ...", e);
		}

	}

	private static void reloadFuncoesOperacoesAutorizadas(HttpServletRequest request, SentinelaLogin login)
	{
		HashMap<String, String> autorizadas = new HashMap<String, String>();
		List<Long> idAutorizadas = new ArrayList<Long>();
		Usuario user = login.getUsuario();
		SegurancaDAO segurancaDAO = null;

		try
		{
			DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();

			segurancaDAO = daoFactory.getBusinessSeguranca();
			Iterator iterator;
			Collection grupos = login.getUsuario().getGrupos();
			iterator = grupos.iterator();
			Grupo grupo;
			// Blocked groups are collected first and removed afterwards, because removing them
			// while iterating the same collection would break the iterator.
			Collection<Grupo> bloqueados = new ArrayList<Grupo>();
			while (iterator.hasNext())
			{
				grupo = (Grupo) iterator.next();
				if (grupo.isBloqueadoSistema() || grupo.isBloqueadoHorario() || grupo.isBloqueadoIP())
				{
					bloqueados.add(grupo);
				}
			}
			// This removes the blocked groups from the user's own group collection, not from a
			// copy.
			grupos.removeAll(bloqueados);
			long vetCodGrupos[] = new long[grupos.size()];
			int i = 0;
			iterator = grupos.iterator();
			while (iterator.hasNext())
			{
				grupo = (Grupo) iterator.next();
				vetCodGrupos[i] = grupo.getCodGrupo();
				i++;
			}
			Map<String, String> autorizadasGrupo = segurancaDAO.getFuncoesOperacoesAutorizadasByGrupo(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), vetCodGrupos);
			if (autorizadasGrupo != null)
			{
				autorizadas.putAll(autorizadasGrupo);
			}

			// Ids das funções autorizadas aos grupos não bloqueados do usuário
			idAutorizadas = segurancaDAO.getIdFuncoesAutorizadasByGrupo(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), vetCodGrupos);
		}
		catch (Exception e)
		{
			logger.error("Erro ...", e);
		}
		// These are assigned even after a failure, so an error leaves the user with whatever was
		// loaded, possibly nothing.
		user.setFuncoesOperacoesAutorizadas(autorizadas);
		user.setIdFuncoesAutorizadas(idAutorizadas);
	}

	private static void reloadMenu(HttpServletRequest request, SentinelaLogin login)
	{
		Usuario user = login.getUsuario();

		logger.debug("Atualizando cache de menu");

		// Populando Atributo do Menu Completo do Sistema em Sessão
		FiltroFuncao ff = new FiltroFuncao();
		ArvoreFuncoesMenu arvore = new ArvoreFuncoesMenu();

		logger.debug("Size menu: " + SistemaHospedeiro.getInstance().getArvoreFuncoesSistema().size());
		List<Funcao> funcoesUsuario = new ArrayList<Funcao>();
		for (Funcao f : SistemaHospedeiro.getInstance().getArvoreFuncoesSistema())
		{
			String nomePrograma;
			boolean bPodeAcessar = false;
			nomePrograma = f.getUrl();
			// Entries without a URL bypass the access check and are always kept here; the pruning
			// loop below drops them if no child survives.
			if ((nomePrograma != null) && (nomePrograma.length() > 0))
			{
				// The path gets a leading "/" and loses any query string. Example: "app/x.jsp?a=1"
				// becomes "/app/x.jsp". After the "/" is added, any '?' sits at index 1 or later,
				// so the check always strips it.
				nomePrograma = "/" + nomePrograma;
				if (nomePrograma.indexOf('?') > 0)
				{
					nomePrograma = nomePrograma.substring(0, nomePrograma.indexOf('?'));
				}
				if (f.isPublica() || ff.userPodeAcessarIdFuncao4userGrupo(f.getCodFuncao(), login))
				{
					bPodeAcessar = true;
				}
				if (!bPodeAcessar)
				{
					logger.debug("Acesso negado a funcao : " + nomePrograma);
					continue;
				}
			}
			funcoesUsuario.add(f);
		}
		logger.debug("Size menu processado : " + funcoesUsuario.size());
		// Remove repetidamente as funções sem URL que não possuem filhos
		boolean bAcabou = false;
		// Removing a childless entry that has no URL can leave its parent with no children, so the
		// scan restarts until a full pass removes nothing. Example: menu folder A (no URL) whose
		// only child B was denied. B is already gone, so A is removed on the first pass.
		while (!bAcabou)
		{
			bAcabou = true;
			for (int yy = 0; yy < funcoesUsuario.size(); yy++)
			{
				boolean bTemfilho = false;
				Funcao fy = funcoesUsuario.get(yy);
				for (int xx = 0; xx < funcoesUsuario.size(); xx++)
				{
					Funcao fx = funcoesUsuario.get(xx);
					Funcao pa = fx.getFuncaoPai();
					if (pa != null)
					{
						if (fy.getCodFuncao() == pa.getCodFuncao())
						{
							bTemfilho = true;
							break;
						}
					}
				}
				if (!bTemfilho)
				{
					if ((fy.getUrl() == null) || (fy.getUrl().length() < 1))
					{
						funcoesUsuario.remove(yy);
						bAcabou = false;
						// The break restarts the pass because removing from the list shifts the
						// later indices.
						break;
					}
				}
			}
		}
		for (int yy = 0; yy < funcoesUsuario.size(); yy++)
		{
			arvore.incluir(funcoesUsuario.get(yy));
		}
		user.setFuncoesMenu(arvore);
		login.setUsuario(user);

		HttpSession session = request.getSession();
		session.setAttribute("SENTINELA_LOGIN", login);
	}

	private static void reloadBarraIcones(HttpServletRequest request, SentinelaLogin login)
	{
		Usuario user = login.getUsuario();

		try
		{
			Collection iconesSistema = SistemaHospedeiro.getInstance().getBarraIconesSistema();
			logger.debug("Atualizando cache de barra de icones");
			// When the system has no icons, the user's previous icon list is left untouched.
			if ((iconesSistema != null) && (!iconesSistema.isEmpty()))
			{
				logger.debug("Size barra icones: " + iconesSistema.size());
				ArrayList<IconeFuncao> iconesUsuario = new ArrayList<IconeFuncao>();

				Iterator i = iconesSistema.iterator();
				FiltroFuncao filtroFuncao = new FiltroFuncao();
				while (i.hasNext())
				{
					IconeFuncao iconeFuncao = (IconeFuncao) i.next();
					String pathFuncao = iconeFuncao.getFuncao().getUrl();
					// A blank URL is passed on unchanged and still goes through the checks below.
					if ((pathFuncao != null) && (!pathFuncao.trim().equals("")))
					{
						pathFuncao = "/" + pathFuncao;
						if (pathFuncao.indexOf('?') > 0)
						{
							pathFuncao = pathFuncao.substring(0, pathFuncao.indexOf('?'));
						}
					}

					// Access is tried in order: public, then generic, then by the user's groups.
					// The first match grants the icon.
					if (isPublica(pathFuncao))
					{
						iconesUsuario.add(iconeFuncao);
						logger.debug("Acesso autorizado ao icone " + iconeFuncao.getFuncao().getNome() + " ... acesso publico");
						continue;
					}

					if (filtroFuncao.userPodeAcessarFuncaoGenerica(pathFuncao))
					{
						iconesUsuario.add(iconeFuncao);
						logger.debug("Acesso autorizado ao icone " + iconeFuncao.getFuncao().getNome() + " ... acesso genérico");
						continue;
					}

					if (filtroFuncao.userPodeAcessarFuncao4userGrupo(pathFuncao, login))
					{
						iconesUsuario.add(iconeFuncao);
						logger.debug("Acesso autorizado ao icone " + iconeFuncao.getFuncao().getNome());
						continue;
					}

					logger.debug("Acesso negado ao icone " + iconeFuncao.getFuncao().getNome());
				}
				logger.debug("Size barra icones processada : " + iconesUsuario.size());
				user.setIcones(iconesUsuario);
				login.setUsuario(user);

				HttpSession session = request.getSession();
				session.setAttribute("SENTINELA_LOGIN", login);
			}
		}
		catch (Exception e)
		{
			logger.error("Erro ao recarregar barra icones...", e);
		}
	}

	/**
	 * Verifica se o nome do Arquivo .jsp/.jsf passado corresponde a uma função pública.
	 *  
	 * @param url o nome do Arquivo .jsp/.jsf
	 * @return verdadeiro se a função for pública; falso caso contrário ou se o contexto não estiver inicializado
	 */
	public static boolean isPublica(String url)
	{
		// With no context, every URL is treated as non-public.
		if(SistemaHospedeiro.getInstance() == null){
			logger.info("Contexto não inicializado. Recusando operações");
			return false;
		}
		Map<String, Funcao> funcoesPublicas = SistemaHospedeiro.getInstance().getFuncoesPublicas();
		// The key is the path as built by the callers, with a leading "/" and no query string.
		return (funcoesPublicas.get(url) != null);
	}

	/**
	 * Retorna uma função a partir do nome do Arquivo .jsp/.jsf passado.
	 *  
	 * @param url o nome do Arquivo .jsp/.jsf
	 * @return a instancia da funcao / null
	 */
	public static Funcao getFuncaoPublica(String url)
	{
		Map<String, Funcao> funcoesPublicas = SistemaHospedeiro.getInstance().getFuncoesPublicas();
		return funcoesPublicas.get(url);
	}

	/**
	 * Adiciona um Log de Acesso.
	 * 
	 * @param login
	 * @param completado
	 */
	public static void addLogAcesso(SentinelaLogin login, boolean completado)
	{
		if (SistemaHospedeiro.getInstance().isAuditoriaAtivada())
		{
			long codUsuario = -1;
			long codSistema = -1;
			String urlFuncao = null;

			if ((login.getUsuario() != null))
			{
				codUsuario = login.getUsuario().getCodUsuario();
			}
			if ((SistemaHospedeiro.getInstance().getSistema().getCodSistema() > 0))
			{
				codSistema = SistemaHospedeiro.getInstance().getSistema().getCodSistema();
			}
			if (login.getLastFuncao() != null)
			{
				if (login.getLastFuncao().isLogAtivo())
				{
					urlFuncao = login.getLastFuncao().getUrl();
				}
			}

			// An access entry is written only when the user and system codes are positive and the
			// last function has logging enabled.
			if ((codUsuario > 0) && (codSistema > 0) && (urlFuncao != null))
			{
				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				SegurancaDAO businessSeguranca = daoFactory.getBusinessSeguranca();
				businessSeguranca.addLogAuditoria(codSistema, codUsuario, completado, urlFuncao);
			}
		}
	}

	/**
	 * Adiciona um Log de Login (independente de AUTENTICAÇÃO).
	 * 
	 * @param login
	 */
	public static void addLogLogin(SentinelaLogin login, boolean completado)
	{
		Usuario u = login.getUsuario();
		// With no user, the login entry is still written, with user code -1.
		long codUsuario = -1;
		if ((u != null))
		{
			codUsuario = u.getCodUsuario();
		}
		DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
		SegurancaDAO businessSeguranca = daoFactory.getBusinessSeguranca();
		businessSeguranca.addLogLogin(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), codUsuario, completado);
	}

	/**
	 * Verifica se existe o usuário informado nas tabelas do Sentinela,
	 * Se não existir mostra mensagem indicando o problema, se existir, verifica se possui permissão
	 * para acessar o sistema e as demais permissões de forma a permitir que o login seja realizado.
	 * 
	 * @param request o objeto HttpServletRequest
	 * @param login o objeto de login
	 * @return Retorna verdadeiro, caso contrário, falso
	 */
	public static boolean efetuaLogin(HttpServletRequest request, SentinelaLogin login)
	{
		SegurancaDAO segurancaB = null;
		boolean bUsuarioPodeLogar = false;
		try
		{
			DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
			segurancaB = daoFactory.getBusinessSeguranca();
		}
		catch (Exception e)
		{
			logger.error("", e);
		}
		login.setUsuario(null);
		// Verificando usuário:
		try
		{
			// Pega informações gerais do usuario
			Usuario user;
			user = segurancaB.getUsuarioByLogin(login.getLogin());

			// This path sets the user without checking a password.
			if (login.isCicerone())
			{
				login.setUsuario(user);
			}
			else
			{
				HttpSession session = request.getSession();
				
				UsuarioAutenticado autenticado = AutenticacaoFacade.autenticarUsuario(login.getLogin(), login.getSenha(), (String) session.getAttribute("SENTINELA_SECURITY_CODE"));
				if (autenticado != null)
				{
					logger.info("Usuário autenticado ...");
					if (user != null)
					{
						login.setUsuario(user);
					}
					else
					{
						// Authenticated but unknown to Sentinela: the user is linked and the login
						// still fails with a message, so the next attempt finds the user.
						if (segurancaB.vincularUsuario(autenticado))
						{
							login.addMessage(Mensagem.getMessage("MSG_VINCULACAO_USUARIO"), request);
							return false;
						}
						
						logger.error("Impossivel realizar vinculação de usuario.....");
					}
				}
				else
				{
					logger.info("Usuário não autenticado !!!");
				}
			}
			// For a normal login, a missing user means failed authentication and counts as an
			// attempt. For the password-free path it means the login does not exist.
			if (login.getUsuario() == null)
			{
				if (!login.isCicerone())
				{
					login.addMessage(Mensagem.getMessage("MSG_ERRO_AUTENTICACAO"), request);
					segurancaB.atualizaContadorTentativas(login.getLogin());
					return false;
				}
				
				// Usuario inexistente
				login.addMessage(Mensagem.getMessage("MSG_ERRO_USUARIO_INEXISTENTE"), request);
				return false;
			}

			if (SistemaHospedeiro.getInstance().getSistema().getCodSistema() > 0)
			{
				// Obtendo informacoes gerais do Sistema associadas ao usuário
				login.setUsuario(segurancaB.loadDefinicoesUsuarioSistema(user, SistemaHospedeiro.getInstance().getSistema().getCodSistema()));

				Collection<Grupo> c = segurancaB.getGruposUsuario(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), login.getUsuario().getCodUsuario());

				if (c == null || c.size() < 1)
				{
					logger.debug("Não existe grupo cadastrado para este sistema!");
					c = new ArrayList<Grupo>();
				}
				logger.debug("Quantidade de Grupos encontrados: " + c.size());
				login.getUsuario().setGrupos(c);
				// Stays true unless at least one group is not blocked for the system, so an empty
				// group list also counts as blocked.
				boolean bGrupoBloqueado = true;
				Iterator i = c.iterator();
				while (i.hasNext())
				{
					Grupo g = (Grupo) i.next();
					if (!g.isBloqueadoSistema())
					{
						bGrupoBloqueado = false;
					}
				}

				// bUsuarioPodeLogar is never set to true above, so both messages are added
				// whenever every group is blocked or the user has none.
				if (!bUsuarioPodeLogar && bGrupoBloqueado)
				{
					if (bGrupoBloqueado)
					{
						login.addMessage(Mensagem.getMessage("MSG_GRUPOS_BLOQUEADOS"), request);
					}
					if (!bUsuarioPodeLogar)
					{
						login.addMessage(Mensagem.getMessage("MSG_USUARIO_SEM_ACESSO_SISTEMA"), request);
					}
					logger.debug(Mensagem.getMessage("MSG_GRUPOS_BLOQUEADOS"));
					return false;
				}

				if (login.getUsuario().isBloqueadoSistema())
				{
					login.addMessage(Mensagem.getMessage("MSG_USUARIO_BLOQUEADO_SISTEMA"), request);
					logger.debug("Este Usuário está Bloqueado");
					return false;
				}

			}
		}
		catch (Exception e)
		{
			logger.error("", e);
			// Clearing the user makes the check below report a nonexistent user for any exception.
			login.setUsuario(null);
		}
		if (login.getUsuario() == null)
		{
			login.addMessage(Mensagem.getMessage("MSG_ERRO_USUARIO_INEXISTENTE"), request);
			login.setLogado(false);
			return false;
		}
		login.setLogado(true);
		return true;
	}

	/**
	 * Atualiza os dados do último acesso do Usuário ao sistema em que fez Login.
	 * 
	 */
	private static void finalizarProcedimentoLogin(SentinelaLogin login)
	{
		SegurancaDAO segurancaB = null;
		try
		{
			DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
			segurancaB = daoFactory.getBusinessSeguranca();
			//Atualizo último Acesso.
			login.getUsuario().setUltimoAcessoSistema(segurancaB.getUltimoAcessoSistema(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), login.getUsuario().getCodUsuario()));
			login.getUsuario().setUltimoAcessoSentinela(segurancaB.getUltimoAcessoSentinela(login.getUsuario().getCodUsuario()));
			segurancaB.updateUltimoAcesso(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), login.getUsuario().getCodUsuario());
			logger.debug("Ultimo acesso: " + login.getUsuario().getUltimoAcessoSistema());
			// Zera contador de tentativas login
			segurancaB.zerarContadorTentativas(login.getUsuario());
		}
		catch (Exception e)
		{
			// Failures here are logged only and do not undo the login, which has already been
			// allowed.
			logger.info("", e);
		}
	}

}
