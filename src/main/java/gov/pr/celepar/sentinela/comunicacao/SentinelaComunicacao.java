/*
 * Exposes the logged-in user of a host web application to that application: identity, groups,
 * menu, functions, operations, other users, systems and messages. The data comes from the
 * SentinelaLogin stored in the HTTP session and from the security and message DAOs. Each instance
 * is built for one request. The constructor reads the login and user from the session and computes
 * the application's base URL, and later methods put that URL in front of relative function URLs.
 * Queries that need a user return null while none is loaded, and the listings of other users' data
 * also require isInformacoesPrivilegiadas. Results are packed as SentinelaParam objects (code,
 * name, string array), and the array layout differs per method; most methods log their elapsed
 * time to the "Interfaces" logger.
 */
package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SentinelaXml;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.facade.ClientFacade;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Grupo;
import gov.pr.celepar.sentinela.client.pojo.MensagemSistema;
import gov.pr.celepar.sentinela.client.pojo.Operacao;
import gov.pr.celepar.sentinela.client.pojo.Sistema;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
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
 * Keeps only per-request references (request, login, user, base URL), so an instance reflects the
 * session as it was when it was built.
 */
public class SentinelaComunicacao extends SentinelaDados implements SentinelaInterface
{
	//Classe deve ser executada dentro de uma aplicacao web

	private SentinelaLogin login;
	/**
	 * Stays null when the session has no login, when the login is not marked as logged in, or when
	 * the login carries no user. Most methods test this field to decide whether to return their
	 * empty answer.
	 */
	private Usuario user;
	private String fullUrl;
	/**
	 * Kept so that desconectar can reach the same session later.
	 */
	private HttpServletRequest request;

	/**
	 * General logger for login state and for errors caught from the DAOs.
	 */
	private static Log logger = LogFactory.getLog(SentinelaComunicacao.class);
	/**
	 * Timing logger: methods log a description and the milliseconds elapsed since their own start
	 * time, at debug level.
	 */
	private static Log loggerTempo = LogFactory.getLog("Interfaces");

	/**
	 * @param HttpServletRequest request
	 */
	public SentinelaComunicacao(HttpServletRequest request)
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		
		// getSession creates a session when none exists, so the session is never null here and the
		// attribute lookup below is always safe to call.
		HttpSession session = request.getSession();
		this.request = request;

		// Uses the same SENTINELA_LOGIN key that desconectar removes. A login that exists but has
		// isLogado false is still kept in the field, so getOperacoes and getPathFuncaoAtual can
		// answer from it even though user stays null.
		this.login = (SentinelaLogin)session.getAttribute("SENTINELA_LOGIN");
		if (this.login == null || !this.login.isLogado()) {
			logger.info("Usuário não logado no sistema...");
		}
		else {
			// From here on a non-null user is what unlocks every user-dependent query of this
			// instance.
			this.user = login.getUsuario();

			if (this.user == null) { 
				logger.info("Informações do usuário não encontrada na sessão, algumas informações não estarão disponíveis...");
			}
		}	

		this.fullUrl = request.getScheme() + "://" + request.getServerName();
		if (request.getServerPort() != 80) this.fullUrl += ":" + request.getServerPort();
		this.fullUrl += request.getContextPath();    	

		loggerTempo.debug("Ação:/t" + "recuperar a instancia do SentinelaComunicacao" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
	}

	/**
	 * Builds a new instance on each call, so the login read from the session is current at the
	 * moment of the call rather than cached across requests.
	 */
	public static SentinelaInterface getInstance(HttpServletRequest request)
	{
		return (new SentinelaComunicacao(request));
	}

	/**
	 * @return String - Nome do usuario logado
	 */
	public String getNome()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		// The user getters below all return null, or -1 for codes, when no user is loaded, instead
		// of throwing.
		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o nome do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getNome();
	}

	/**
	 * @return String - login do usuario logado
	 */
	public String getLogin()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o login do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getLogin();
	}

	/**
	 * @return String - Email do usuario logado
	 */
	public String getEmail()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o email do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getEmail();
	}

	/**
	 * @return long - codigo do usuario logado
	 */
	public long getCodUsuario()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		// -1 is the "no user" code, since a long cannot be null.
		if (this.user == null) return -1;

		loggerTempo.debug("Ação:/t" + "recuperar o codigo do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return (this.user.getCodUsuario());		
	}

	/**
	 * @return String - CPF do usuario logado
	 */
	public String getCpf()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o CPF do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getCpf();
	}

	/**
	 * @return String - RG do usuario logado
	 */
	public String getRg()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o RG do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getRg();
	}

	/**
	 * @return String - Telefone do usuario logado
	 */
	public String getTelefone()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o telefone do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getTelefone();
	}

	/**
	 * @return Date - Ultimo acesso do usuario
	 */
	public Date getUltimoAcesso()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (this.user == null) return null;

		loggerTempo.debug("Ação:/t" + "recuperar o ultimo acesso do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return this.user.getUltimoAcessoSistema();
	}

	public boolean isRoot()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		boolean retorno;

		// A missing user is treated as not root.
		if (this.user == null) return false;

		retorno = this.user.isRoot();
		
		loggerTempo.debug("Ação:/t" + "retornar se o usuario e root" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return retorno;
	}

	/**
	 * @return long - Codigo do sistema
	 */
	public long getCodSistema()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		// The returned code belongs to the host system and does not depend on the user, yet -1 is
		// returned while no user is loaded. Callers that run after their own user check, such as
		// the message queries, therefore always get the real code.
		if (user == null) return -1;

		loggerTempo.debug("Ação:/t" + "recuperar o codigo do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return (SistemaHospedeiro.getInstance().getSistema().getCodSistema());
	}

	/**
	 * @return long[] - Vetor contendo os codigos dos grupos do usuario ou NULL se o usuario nao estiver logado
	 */
	public long[] getIdGrupos()
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		if (user == null) return (null);
		else {
			// Groups come from the user object in the session, not from the database.
			Collection c = user.getGrupos();
			Iterator i = c.iterator();
			// The array is sized from the collection and filled in iterator order. A user with no
			// groups gives an empty array, not null.
			long res[] = new long[c.size()];
			Grupo g;
			int e = 0;
			while(i.hasNext())
			{
				g = (Grupo)i.next();
				res[e++]=g.getCodGrupo();
			}
			loggerTempo.debug("Ação:/t" + "recuperar o Id dos grupos" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
			return (res);
		}
	}

	/**
	 * @return SentinelaParam - Objeto customizado contendo dados do ultimo acesso a uma funcao
	 */
	public SentinelaParam getFuncaoAtual()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return null;

		// The function the user last opened. It is null before any function has been visited, and
		// then this method returns null too.
		Funcao f = login.getLastFuncao();
		if (f==null) return null;
		String pr[] = new String[4];    	    	

		pr[0] = f.getUrl();
		pr[1] = fullUrl + "/" + f.getUrl();
		pr[2] = f.getDescricao();
		pr[3] = login.getPathLastFuncao();

		SentinelaParam param = new SentinelaParam(f.getCodFuncao(), f.getNome(), pr);

		loggerTempo.debug("Ação:/t" + "recuperar a funcao atual" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return param;
	}

	/**
	 * @return SentinelaParam[] - Vetor de objetos customizados contendo os grupos aos quais o usuario pertence ou NULL se o usuario nao estiver logado
	 */
	public SentinelaParam[] getGrupos()
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else {
			Collection c = user.getGrupos();
			Iterator i = c.iterator();
			SentinelaParam[] res = new SentinelaParam[c.size()];
			Grupo g;
			int e = 0;
			while(i.hasNext())
			{
				g = (Grupo)i.next();
				// Status text for each group. When a group is blocked, the reasons are appended
				// administrative first, then time of day. With both flags set they are joined with
				// no separator: "Grupo bloqueado por: 'Bloqueio Administrativo''Bloqueio por
				// Restrição de horário'".
				String strBloqueio = "Acesso permitido!";
				if (g.isBloqueadoSistema() || g.isBloqueadoHorario()) {
					String str = "Grupo bloqueado por: ";
					if (g.isBloqueadoSistema())
						str += "'Bloqueio Administrativo'"; 
					if (g.isBloqueadoHorario()) 
						str += "'Bloqueio por Restrição de horário'";
					strBloqueio = str;
				}

				String par[] = new String[1];
				par[0] = strBloqueio;
				// paramAux holds exactly one string, the status text built above.
				SentinelaParam pr = new SentinelaParam(g.getCodGrupo(), g.getNome(), par);

				res[e++]=pr;
			}

			loggerTempo.debug("Ação:/t" + "recuperar os grupos do usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (res);
		}
	}

	/**
	 * Same group listing and status text as getGrupos, but for any user of the host system, loaded
	 * through the DAO and gated by the privilege flag.
	 */
	public SentinelaParam[] getGruposByUsuario(long codUsuario){
		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			// Privilege gate shared by every method that lists other users' data; without the flag
			// the result is null, just as when nobody is logged in.
			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();
				int e = 0;
				Collection c = null;
				// getCodSistema is reached only after the user check above, so it passes the real
				// host system code rather than -1.
				c = segurancaDao.getGruposUsuario(getCodSistema(), codUsuario);
				Iterator i = c.iterator();
				sp = new SentinelaParam[c.size()];
				while(i.hasNext())
				{
					Grupo g = (Grupo)i.next();
					String strBloqueio = "Acesso permitido!";
					if (g.isBloqueadoSistema() || g.isBloqueadoHorario()) {
						String str = "Grupo bloqueado por: ";
						if (g.isBloqueadoSistema())
							str += "'Bloqueio Administrativo'"; 
						if (g.isBloqueadoHorario()) 
							str += "'Bloqueio por Restrição de horário'";
						strBloqueio = str;
					}

					String par[] = new String[1];
					par[0] = strBloqueio;
					SentinelaParam pr = new SentinelaParam(g.getCodGrupo(), g.getNome(), par);

					sp[e++]=pr;
				}

			} catch (Exception e){
				// The error is logged and sp is returned as it stands. It is null when the failure
				// happens before the array is allocated; otherwise it is an array whose slots
				// after the failing element stay null.
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os grupos de um usuario" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
			return (sp);

		}

	}

	public SentinelaParam[] getGeralUsuarios(){
		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();
				int aux = 0;
				Collection us = null;
				// Passes the same Boolean true flag that getUsuariosByGrupo and getUsuariosSistema
				// pass to their DAO calls.
				us = segurancaDao.getTodosUsuarios(new Boolean(true));

				// A null collection from the DAO leaves sp null. An empty collection gives an
				// empty array.
				if(us!=null){
					Iterator i = us.iterator();

					sp = new SentinelaParam[us.size()];
					while(i.hasNext())
					{
						//Obtem usuario da lista
						Usuario u = (Usuario)i.next();
						// User layout: [0] login, [1] CPF, [2] email, [3] RG, [4] telefone.
						// getUsuarioById, getUsuariosByGrupo and the getUsuariosSistema variants
						// use the same layout.
						String[] str = new String[5];

						//Seta as informacoes
						str[0]=u.getLogin();
						str[1]=u.getCpf();
						str[2]=u.getEmail();
						str[3]=u.getRg();
						str[4]=u.getTelefone();

						SentinelaParam p = new SentinelaParam(u.getCodUsuario(), u.getNome(), str);
						sp[aux++]=p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os todos os usuarios" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
			return (sp);
		}


	}

	/**
	 * Returns null in four cases: no user, no privilege, user not found, or a DAO failure.
	 */
	public SentinelaParam  getUsuarioById(long id){
		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam p = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();

				Usuario u = segurancaDao.getUsuarioById(id);

				if(u!=null){
					String[] str = new String[5];

					//Seta as informacoes
					str[0]=u.getLogin();
					str[1]=u.getCpf();
					str[2]=u.getEmail();
					str[3]=u.getRg();
					str[4]=u.getTelefone();

					p = new SentinelaParam(u.getCodUsuario(), u.getNome(), str);
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar usuario por Id" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (p);
		}
	}

	public SentinelaParam[] getGeralGrupos(){
		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();
				int aux = 0;
				Collection us = null;
				// The host system code is read directly from SistemaHospedeiro here, not through
				// getCodSistema.
				us = segurancaDao.getTodosGrupos(SistemaHospedeiro.getInstance().getSistema().getCodSistema());

				if(us!=null){
					Iterator i = us.iterator();

					sp = new SentinelaParam[us.size()];
					while(i.hasNext())
					{
						//Obtem grupo da lista
						Grupo g = (Grupo)i.next();
						// Groups in this listing carry only code and name. paramAux is null, so
						// callers must not index it.
						SentinelaParam p = new SentinelaParam(g.getCodGrupo(), g.getNome(), null);
						sp[aux++]=p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}

			loggerTempo.debug("Ação:/t" + "recuperar os grupos do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (sp);
		}
	}

	/**
	 * There is no privilege check here: any logged-in user receives the generic functions of the
	 * host system.
	 */
	public SentinelaParam[] getFuncoesGenericas(){

		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();
				int aux = 0;
				Map genericas = null;
				genericas = segurancaDao.getFuncoesGenericas(SistemaHospedeiro.getInstance().getSistema().getCodSistema());

				if(genericas!=null){
					// Iterates over the map values, so the order follows the Map implementation
					// the DAO returns.
					Iterator i = genericas.values().iterator();

					sp = new SentinelaParam[genericas.size()];
					while(i.hasNext())
					{
						//Obtem funcao da lista
						Funcao f = (Funcao)i.next();
						// Layout: [0] URL exactly as stored, without the fullUrl prefix that
						// getGeralFuncoes adds, and [1] description.
						String[] pr = new String[2];
						pr[0] = f.getUrl();
						pr[1] = f.getDescricao(); 

						SentinelaParam p = new SentinelaParam(f.getCodFuncao(), f.getNome(), pr);
						sp[aux++]=p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}

			loggerTempo.debug("Ação:/t" + "recuperar as funcoes genericas" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (sp);
		}

	}


	public SentinelaParam[] getGeralFuncoes(){

		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();
				int aux = 0;
				Collection us = null;
				us = segurancaDao.getTodosFuncao(SistemaHospedeiro.getInstance().getSistema().getCodSistema());

				if(us!=null){
					Iterator i = us.iterator();

					sp = new SentinelaParam[us.size()];
					while(i.hasNext())
					{
						//Obtem funcao da lista
						Funcao f = (Funcao)i.next();
						String[] pr = new String[2];
						// Only non-empty URLs get the prefix. The test uses length rather than
						// trim, so a URL made of spaces is still prefixed, while getMenuPublico
						// and doWrapper trim before testing. Example: "rel/a.do" becomes fullUrl +
						// "/rel/a.do", and "" stays "".
						if (f.getUrl() != null && f.getUrl().length() > 0)
							pr[0] = fullUrl + "/" + f.getUrl();
						else
							pr[0] = f.getUrl();

						pr[1] = f.getDescricao();

						SentinelaParam p = new SentinelaParam(f.getCodFuncao(), f.getNome(), pr);
						sp[aux++]=p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar as funcoes do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
			return (sp);
		}
	}    


	public SentinelaParam[] getGeralOperacoes(){

		long tempoStartProcessamento = System.currentTimeMillis();


		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();
				int aux = 0;
				Collection us = null;
				us = segurancaDao.getTodosOperacao(SistemaHospedeiro.getInstance().getSistema().getCodSistema());

				if(us!=null){
					Iterator i = us.iterator();

					sp = new SentinelaParam[us.size()];
					while(i.hasNext())
					{
						//Obtem operacao da lista
						Operacao oper = (Operacao)i.next();

						String[] par = new String[1];
						// The type is turned into text by string concatenation. Operations carry
						// no code in this listing, so the code is fixed at 0L below.
						par[0] = ""+oper.getTipo();

						SentinelaParam p = new SentinelaParam(0L, oper.getNome(), par);
						sp[aux++]=p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar as operacoes do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
			
			return (sp);
		}


	}    


	/**
	 * @return SentinelaParam[] - Vetor de objetos customizados contendo o menu do usuario ou NULL se o usuario nao estiver logado
	 */
	public SentinelaParam[] getMenu()
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		

		if (user == null) return (null);
		else
		{
			// The user's menu tree flattens itself into a list of SentinelaParam through its own
			// doWrapper.
			ArvoreFuncoesMenu tree = user.getFuncoesMenu();
			List wrappers = tree.doWrapper();
			SentinelaParam[] sp = new SentinelaParam[wrappers.size()];
			Iterator i = wrappers.iterator();
			int y = 0;
			while(i.hasNext())
			{
				SentinelaParam pr = (SentinelaParam)i.next();

				// The prefix is written into the wrapper's own array, not into a copy. The objects
				// that come back therefore hold absolute URLs, while entries whose first element
				// is empty keep it empty.
				String str[] = pr.getParamAux();

				if (str!=null && str.length > 0 && str[0].length()>0){
					str[0] = fullUrl + "/" + str[0];
				}

				// Keeps the order produced by the tree.
				sp[y++] = pr;
			}

			loggerTempo.debug("Ação:/t" + "recuperar o menu do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (sp);
		}
	}

	/**
	 * @return SentinelaParam[] - Vetor de objetos customizados contendo o menu do publico do sistema
	 */
	@SuppressWarnings("unchecked")
	public SentinelaParam[] getMenuPublico()
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		SentinelaParam[] sp = null;

		try{

			// Public functions need no logged-in user, so there is no user check. A failure is
			// logged without its stack trace, and sp is returned as it stands.
			Map funcoes = SistemaHospedeiro.getInstance().getFuncoesPublicas();

			// A null or empty map gives null rather than an empty array.
			if(funcoes!=null && !funcoes.isEmpty()){
				Iterator i = funcoes.values().iterator();
				sp = new SentinelaParam[funcoes.size()];

				int y = 0;
				while(i.hasNext())
				{
					Funcao func = (Funcao)i.next();
					long codFuncao = func.getCodFuncao();
					String nome = func.getNome();
					// As in doWrapper, "/" is placed between fullUrl and a non-blank URL. A null
					// URL is left unprefixed, and Java string concatenation appends it as the
					// text "null".
					String url = "";
					if(func.getUrl()!=null && !func.getUrl().trim().equals("")){
						url = fullUrl + "/";
					}
					url += func.getUrl();
					//Monta o param
					String[] param = new String[1];
					param[0] = url;

					SentinelaParam pr = new SentinelaParam(codFuncao, nome, param);
					sp[y++]=pr;
				}
			}
		}
		catch (Exception e){
			logger.error("Erro ao tentar recuperar as funções públicas do sistema ");
		}

		loggerTempo.debug("Ação:/t" + "recuperar o menu publico" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return (sp);
	}


	/**
	 * Appends one wrapper for func to list, with param[0] holding the URL and param[1] holding the
	 * parent function code as text, or "" for a root function. As in getMenuPublico, a "/" is
	 * placed between fullUrl and a non-blank URL. Example: parent code 12 gives param[1] = "12".
	 */
	public void  doWrapper(Funcao func, List<SentinelaParam> list ){

		long tempoStartProcessamento = System.currentTimeMillis();
		
		long codFuncao = func.getCodFuncao();
		// The parent code is written as decimal text, or "" when the function has no parent.
		String pai = func.getFuncaoPai() == null ? "" :  Long.toString(func.getFuncaoPai().getCodFuncao());	

		String nome = func.getNome();
		String url = "";
		if(func.getUrl()!=null && !func.getUrl().trim().equals("")){
			url = fullUrl + "/";
		}
		url += func.getUrl();		
		//Monta o param
		String[] param = new String[2];
		param[0] = url;
		param[1] = pai;

		SentinelaParam pr = new SentinelaParam(codFuncao, nome, param);
		list.add(pr);

		loggerTempo.debug("Ação:/t" + "no metodo 'doWrapper'" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

	}


	/**
	 * @param char valor - Operacao a ser testada se o usuario possui acesso
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 */
	public void autorizaOperacao(char valor, HttpServletRequest request, HttpServletResponse response) throws SentinelaException
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		
		// The operations are single characters in one string, and access is a plain character
		// search. Example: operations "ICA" allow valor 'C' and deny 'E'. A null or blank string
		// denies every operation.
		String str = getOperacoes();
		//Nega acesso se nao houver operacoes ou se a operacao nao estiver entre elas
		if (str == null || str.trim().equals("") || (str.indexOf(valor) < 0))
		{
			// The error page path is read from the Sentinela XML settings under "paginaErro". The
			// message placed in SENTINELA_MENSAGEM is there for that page to show.
			String pageErro = SentinelaXml.getInstance().recupera("paginaErro");
			request.setAttribute("SENTINELA_MENSAGEM", Mensagem.getMessage("MSG_SEM_ACESSO_OPERACAO"));	    			
			try {
				// The forward writes the error page into the response before control comes back
				// here.
				request.getRequestDispatcher(pageErro).forward(request, response);
			} catch (ServletException e) {
				
				throw new SentinelaException("Erro ao redirecionar para tela de erro", e);	    			
			} catch (IOException e) {
				throw new SentinelaException("Erro ao redirecionar para tela de erro", e);	    			
			}
			// Thrown after a successful forward as well, so a denial always ends in an exception
			// and the caller must not write any more to the response. When access is allowed the
			// method simply returns.
			throw new SentinelaException("Você não tem acesso a esta operação");	    			
		}
		
		loggerTempo.debug("Ação:/t" + "autorizar a operacao" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
	}

	/**
	 * Desconecta o usuario logado
	 */
	public void desconectar()
	{    	   	
		long tempoStartProcessamento = System.currentTimeMillis();
		
		HttpSession session = request.getSession();
		// Removes the same key the constructor reads, so instances built on later requests find no
		// login.
		session.removeAttribute("SENTINELA_LOGIN");

		logger.info("Desconectando usuário logado...");

		// Only the session attribute and the login object are affected. This instance keeps its
		// user reference, so its getters still answer until a new instance is built.
		if (login != null) login.reset();
		
		loggerTempo.debug("Ação:/t" + "desconectar" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

	}

	/**
	 * @return String - operacoes do usuario na funcao atual ou vazio se nao houver login ou funcao atual
	 */
	public String getOperacoes()
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		
		// Tests only the login, not isLogado or user, so a stored login that is not logged in
		// still yields its last function's operations.
		if (this.login == null) return "";

		Funcao f = login.getLastFuncao();
		if (f==null) logger.debug("LastFuncao is null");
		// Returns "" when no function has been visited. autorizaOperacao treats an empty result
		// the same as null and denies access.
		String res = (f != null) ? f.getOperacoesGrupo() : ""; 			    		

		loggerTempo.debug("Ação:/t" + "recuperar as operacoes" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return res;
	}

	public SentinelaParam[] getUsuariosGrupoSistema(long codGrupo){

		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();

				segurancaDao = daoFactory.getBusinessSeguranca();

				//Recuperar os grupos do sistema
				Collection gruposSistema = segurancaDao.getTodosGrupos(SistemaHospedeiro.getInstance().getSistema().getCodSistema());
				// Membership test against every group of the host system. Example: with host
				// groups 3 and 7, codGrupo 7 lists its members, while codGrupo 9 returns null.
				boolean possuiAcesso = false;

				if(gruposSistema!=null){
					Iterator i = gruposSistema.iterator();

					while(i.hasNext()){

						//Obtem grupo da lista
						Grupo g = (Grupo)i.next();
						if (g.getCodGrupo() == codGrupo)
						{
							possuiAcesso = true;
							break;
						}
					}   		    		
				}

				if (possuiAcesso)
				{
					loggerTempo.debug("Ação:/t" + "recuperar os usuarios de um grupo do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
					
					// Reuses the DAO obtained above. Exceptions thrown by the helper are caught
					// just below and lead to the null return.
					return getUsuariosByGrupo(segurancaDao, codGrupo);
				}
			} catch (Exception e){
				logger.error("",e);
			}

			loggerTempo.debug("Ação:/t" + "recuperar os usuarios de um grupo do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (null);
		}
	}

	public SentinelaParam[] getUsuariosGrupoUsuario(long codGrupo){

		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();

				segurancaDao = daoFactory.getBusinessSeguranca();

				// Same flow as getUsuariosGrupoSistema, but membership is tested against the
				// logged-in user's own groups from the session instead of the system's groups.
				Collection gruposSistema = user.getGrupos();
				boolean possuiAcesso = false;

				if(gruposSistema!=null){
					Iterator i = gruposSistema.iterator();

					while(i.hasNext()){

						//Obtem grupo da lista
						Grupo g = (Grupo)i.next();
						if (g.getCodGrupo() == codGrupo)
						{
							possuiAcesso = true;
							break;
						}
					}   		    		
				}

				if (possuiAcesso)
				{
					loggerTempo.debug("Ação:/t" + "recuperar os usuarios de um usuario do mesmo grupo" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
					
					return getUsuariosByGrupo(segurancaDao, codGrupo);
				}
			} catch (Exception e){
				logger.error("",e);
			}

			loggerTempo.debug("Ação:/t" + "recuperar os usuarios de um usuario do mesmo grupo" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return (null);
		}

	}

	/**
	 * Shared by the two group-member listings. It does no user or privilege check of its own and
	 * lets DAO exceptions reach the caller, which logs them. A null collection from the DAO gives
	 * null.
	 */
	private SentinelaParam[] getUsuariosByGrupo(SegurancaDAO bs, long codGrupo) throws Exception
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		

		SentinelaParam[] sp = null;
		Collection usuariosGrupo = bs.getUsuariosByGrupo(codGrupo, new Boolean(true));

		if (usuariosGrupo != null)
		{
			Iterator i = usuariosGrupo.iterator();
			sp = new SentinelaParam[usuariosGrupo.size()];
			int aux = 0;
			while(i.hasNext()){

				//Obtem usuario da lista
				Usuario u = (Usuario)i.next();
				String[] str = new String[5];

				//Seta as informacoes
				str[0] = u.getLogin();
				str[1] = u.getCpf();
				str[2] = u.getEmail();
				str[3] = u.getRg();
				str[4] = u.getTelefone();

				SentinelaParam p = new SentinelaParam(u.getCodUsuario(), u.getNome(), str);
				sp[aux++] = p;
			}
		}
		
		loggerTempo.debug("Ação:/t" + "recuperar os usuarios de um grupo" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
		
		return sp;
	}

	public SentinelaParam[] getUsuariosSistema()
	{
		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();

				Collection usuariosSistema = segurancaDao.getUsuariosBySistema(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), new Boolean(true));

				if (usuariosSistema != null)
				{
					Iterator i = usuariosSistema.iterator();
					sp = new SentinelaParam[usuariosSistema.size()];
					int aux = 0;
					while(i.hasNext()){

						//Obtem usuario da lista
						Usuario u = (Usuario)i.next();
						String[] str = new String[5];

						//Seta as informacoes
						str[0] = u.getLogin();
						str[1] = u.getCpf();
						str[2] = u.getEmail();
						str[3] = u.getRg();
						str[4] = u.getTelefone();

						SentinelaParam p = new SentinelaParam(u.getCodUsuario(), u.getNome(), str);
						sp[aux++] = p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os usuarios com acesso ao sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
			
			return sp;
		}
	}

	public SentinelaParam[] getUsuariosSistemaByNome(String name, Boolean ativos)
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();

				// The name filter and the ativos flag are passed to the DAO unchanged.
				Collection usuariosSistema = segurancaDao.getUsuariosBySistemaByNome(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), name, ativos);

				if (usuariosSistema != null)
				{
					Iterator i = usuariosSistema.iterator();
					sp = new SentinelaParam[usuariosSistema.size()];
					int aux = 0;
					while(i.hasNext()){

						//Obtem usuario da lista
						Usuario u = (Usuario)i.next();
						String[] str = new String[5];

						//Seta as informacoes
						str[0] = u.getLogin();
						str[1] = u.getCpf();
						str[2] = u.getEmail();
						str[3] = u.getRg();
						str[4] = u.getTelefone();

						SentinelaParam p = new SentinelaParam(u.getCodUsuario(), u.getNome(), str);
						sp[aux++] = p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os usuarios com acesso ao sistema pelo nome" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return sp;
		}
	}


	public SentinelaParam[] getUsuariosSistemaByNome(String name){
		// Convenience overload that passes true as the ativos flag.
		return getUsuariosSistemaByNome(name, Boolean.valueOf(true));
	}


	public SentinelaParam[] getSistemas()
	{
		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else{

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();

				// Systems that the logged-in user can reach, with no privilege check. Layout: [0]
				// description, [1] sigla.
				Collection sistemas = segurancaDao.getSistemasByUsuario(user.getCodUsuario());

				if (sistemas != null)
				{
					Iterator i = sistemas.iterator();
					sp = new SentinelaParam[sistemas.size()];
					int aux = 0;
					while(i.hasNext()){

						//Obtem sistema da lista
						Sistema sis = (Sistema)i.next();
						String[] str = new String[2];

						//Seta as informacoes
						str[0] = sis.getDescricao();
						str[1] = sis.getSigla();

						SentinelaParam p = new SentinelaParam(sis.getCodSistema(), sis.getNome(), str);
						sp[aux++] = p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os sistemas" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return sp;
		}
	}

	/**
	 * The privilege and user checks are repeated here. The public overload below always passes
	 * true as ativos.
	 */
	private SentinelaParam[] getUsuariosSistemaByCodigo(long[] codUsuario, boolean ativos){

		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else{

			if (!user.isInformacoesPrivilegiadas()) return (null);

			SentinelaParam[] sp = null;

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();

				Collection usuariosSistema = segurancaDao.getUsuariosBySistemaByCodigo(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), codUsuario, ativos);

				if (usuariosSistema != null)
				{
					Iterator i = usuariosSistema.iterator();
					sp = new SentinelaParam[usuariosSistema.size()];
					int aux = 0;
					while(i.hasNext()){

						//Obtem usuario da lista
						Usuario u = (Usuario)i.next();
						String[] str = new String[5];

						//Seta as informacoes
						str[0] = u.getLogin();
						str[1] = u.getCpf();
						str[2] = u.getEmail();
						str[3] = u.getRg();
						str[4] = u.getTelefone();

						SentinelaParam p = new SentinelaParam(u.getCodUsuario(), u.getNome(), str);
						sp[aux++] = p;
					}
				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os usuarios por codigo" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return sp;
		}

	}

	public SentinelaParam[] getUsuariosSistemaByCodigo(long[] codUsuario){

		return getUsuariosSistemaByCodigo(codUsuario, true);

	}

	public SentinelaParam[] getHospedeirosTimoneiro(){

		long tempoStartProcessamento = System.currentTimeMillis();
		
		if (user == null) return (null);
		else{

			SentinelaParam[] sp = null;
			// Works in two passes: first the systems with isTimoneiro set are collected, then they
			// are converted. null, not an empty array, is returned when no system qualifies or the
			// DAO fails.
			ArrayList<Sistema> list = new ArrayList<Sistema>();

			SegurancaDAO segurancaDao = null;
			try {

				DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
				segurancaDao = daoFactory.getBusinessSeguranca();

				Collection sistemas = segurancaDao.getSistemasByUsuario(user.getCodUsuario());

				if(sistemas!=null){
					Iterator i = sistemas.iterator();

					while(i.hasNext()){

						Sistema sis = (Sistema) i.next();

						if(sis.isTimoneiro()){
							list.add(sis);
						}
					}

					if(list.size() > 0 ){

						sp = new SentinelaParam[list.size()];
						int aux = 0;

						for (Sistema sis : list) {

							String[] str = new String[2];

							//Seta as informacoes
							str[0] = sis.getDescricao();
							str[1] = sis.getSigla();

							SentinelaParam p = new SentinelaParam(sis.getCodSistema(), sis.getNome(), str);
							sp[aux++] = p;
						}
						loggerTempo.debug("Ação:/t" + "recuperar os sistemas hospedeiros do timoneiro" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
						
						return sp;
					}

				}
			} catch (Exception e){
				logger.error("",e);
			}
			
			loggerTempo.debug("Ação:/t" + "recuperar os sistemas hospedeiros do timoneiro" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

			return null;
		}
	}

	public String getPathFuncaoAtual() {

		long tempoStartProcessamento = System.currentTimeMillis();

		String path = null;
		// There is no user check, so a path is available whenever a login object exists in the
		// session.
		if (login != null)
			path = this.login.getPathLastFuncao();
		
		loggerTempo.debug("Ação:/t" + "recuperar o caminho da funcao atual" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return path;
	}

	public Collection<MensagemSistema> getMensagensSistema() {

		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);

		DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
		MensagemSistemaDAO msgB = daoFactory.getBusinessMensagemSistema();
		// This empty list is what comes back when the DAO throws. A null returned by the DAO
		// itself is passed on as null.
		Collection<MensagemSistema> mensagens = new ArrayList<MensagemSistema>();

		try {                     
			mensagens = msgB.getMensagensSistema(this.getCodSistema());
		} catch (Exception e) {
			logger.error("",e);
		}
		
		loggerTempo.debug("Ação:/t" + "recuperar as mensagens do sistema" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return mensagens;
	}

	public Collection<MensagemSistema> getMensagensGrupos() {

		long tempoStartProcessamento = System.currentTimeMillis();

		if (user == null) return (null);

		DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
		MensagemSistemaDAO msgB = daoFactory.getBusinessMensagemSistema();
		Collection<MensagemSistema> mensagens = new ArrayList<MensagemSistema>();

		try {                     
			// getIdGrupos is non-null here because the user was checked above, so every group of
			// the user is sent to the DAO.
			mensagens = msgB.getMensagensGrupos(this.getCodSistema(), this.getIdGrupos());
		} catch (Exception e) {
			logger.error("",e);
		}

		loggerTempo.debug("Ação:/t" + "recuperar as mensagens dos grupos" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return mensagens;
	}

	public Collection<MensagemSistema> getMensagens() {

		long tempoStartProcessamento = System.currentTimeMillis();

		// System-wide messages come first, then group messages, and null parts are skipped. With
		// no user both parts are null and the result is an empty list, not null.
		Collection<MensagemSistema> mensagensSistema = this.getMensagensSistema();   	
		Collection<MensagemSistema> mensagensGrupos = this.getMensagensGrupos();

		Collection<MensagemSistema> mensagens = new ArrayList<MensagemSistema>();		
		if (mensagensSistema != null) mensagens.addAll(mensagensSistema);
		if (mensagensGrupos != null) mensagens.addAll(mensagensGrupos);

		loggerTempo.debug("Ação:/t" + "todas as mensagens" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");

		return mensagens;
	}

	public String getNomeFuncao(long codigo) {
		
		long tempoStartProcessamento = System.currentTimeMillis();

		if (user != null) {
			// Returns the DAO answer directly, with no catch, so DAO exceptions reach the caller.
			// The timing line below runs only when no user is loaded.
			return DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getNomeFuncaoByCodigo(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), codigo);
		}

		loggerTempo.debug("Ação:/t" + "recuperar o nome da funcao por codigo" + "/t" + "Tempo:" + "/t" + (System.currentTimeMillis() - tempoStartProcessamento) + "/t" + "milisegundos");
		
		return null;
	}
}
