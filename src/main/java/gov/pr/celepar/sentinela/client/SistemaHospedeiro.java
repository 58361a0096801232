/*
 * Holds a snapshot of the host system's security data, read through SegurancaDAO: the system
 * record, its function tree, URL-keyed maps of functions, exception URLs, icon bar, IP
 * restrictions and the general parameters. carregar builds a fresh instance, loads it and only
 * then publishes it, so if loading fails the previously published instance, or null, stays in
 * place. reloadInformacoesSistema can be called again on the published instance to refresh it in
 * place. The getters are not synchronized and return the stored collections themselves. Numeric
 * and text parameters are read on demand from the parameter map.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.client.pojo.Sistema;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dados do sistema hospedeiro em cache de contexto. getInstance() é null até carregar().
 * As URLs das funções são chaves na forma "/" + url sem parâmetros.
 */
public class SistemaHospedeiro {

	private static Log logger = LogFactory.getLog(SistemaHospedeiro.class);

	/**
	 * Written only by carregar, after a successful load.
	 */
	private static SistemaHospedeiro instance;

	/**
	 * The name is kept so that each reload looks up the same system.
	 */
	private final String nomeSistema;
	private Sistema sistema;
	/**
	 * Set to the current time at the end of each successful reload. The setter lets callers move
	 * it.
	 */
	private long timeLastReload;
	private Collection<Funcao> arvoreFuncoesSistema;
	private Collection<IconeFuncao> barraIconesSistema;
	private Map<String, Funcao> funcoesPublicas;
	private Map<String, Funcao> funcoesGenericas;
	/**
	 * Key chave(url) to function, for functions with a non-blank URL only. When two functions give
	 * the same key, the later one in tree order replaces the earlier one.
	 */
	private Map<String, Funcao> funcoes;
	/**
	 * Looked up by exact match in isExcecao. The PostgreSQL DAO in this document stores the URLs
	 * already passed through chave.
	 */
	private Set<String> excecoes;
	private boolean auditoriaAtivada;
	private Collection<RestricaoIPSistema> restricoesIPSistema;
	private Collection<RestricaoIPGrupoSistema> restricoesIPGrupo;
	/**
	 * Parameter code to value, read through texto and inteiro.
	 */
	private Map<String, Object> parametros;

	private SistemaHospedeiro(String nomeSistema) {
		this.nomeSistema = nomeSistema;
	}

	public static SistemaHospedeiro getInstance() {
		return instance;
	}

	/**
	 * Carrega o sistema de nome dado; só depois de carregado getInstance() o devolve.
	 */
	public static synchronized SistemaHospedeiro carregar(String nomeSistema) throws SentinelaException {
		// The new object is filled before it is assigned to instance, so a failed reload never
		// publishes a half-loaded system.
		SistemaHospedeiro sistemaHospedeiro = new SistemaHospedeiro(nomeSistema);
		sistemaHospedeiro.reloadInformacoesSistema();
		instance = sistemaHospedeiro;
		return instance;
	}

	public synchronized void reloadInformacoesSistema() throws SentinelaException {
		// The DAO is fetched from the factory on every reload rather than kept in a field.
		SegurancaDAO segurancaDAO = DAOFactoryClient.getDAOFactory().getBusinessSeguranca();
		try {
			Sistema s = segurancaDAO.getSistema(nomeSistema);
			// An unknown name stops the reload before any field is touched.
			if (s == null) {
				throw new SentinelaException("Sistema '" + nomeSistema + "' não cadastrado no Sentinela.");
			}
			long codSistema = s.getCodSistema();
			Collection<Funcao> arvore = segurancaDAO.getArvoreClient(codSistema);
			Map<String, Funcao> todas = new HashMap<String, Funcao>();
			// Functions with a null or blank URL remain in the tree but cannot be found by
			// getFuncao.
			for (Funcao f : arvore) {
				if (f.getUrl() != null && f.getUrl().trim().length() > 0) {
					todas.put(chave(f.getUrl()), f);
				}
			}
			this.funcoesPublicas = segurancaDAO.getFuncoesPublicas(codSistema);
			this.funcoesGenericas = segurancaDAO.getFuncoesGenericas(codSistema);
			this.excecoes = segurancaDAO.getExcecoes(codSistema);
			this.barraIconesSistema = segurancaDAO.getBarraIcones(codSistema);
			this.auditoriaAtivada = segurancaDAO.isAuditoriaAtivada(codSistema);
			this.restricoesIPSistema = segurancaDAO.getRestricoesIPSistemaAtivas(codSistema);
			this.restricoesIPGrupo = segurancaDAO.getRestricoesIPGrupoAtivas(codSistema);
			this.parametros = segurancaDAO.getParametrosGeraisSentinela();
			// The tree, the URL map and the system are assigned only after every query has
			// returned.
			this.arvoreFuncoesSistema = arvore;
			this.funcoes = todas;
			this.sistema = s;
			this.timeLastReload = System.currentTimeMillis();
			logger.info("Sistema hospedeiro '" + nomeSistema + "' carregado: " + arvore.size() + " funções.");
		} catch (SentinelaException e) {
			throw e;
		} catch (Exception e) {
			throw new SentinelaException("Erro ao carregar as informações do sistema '" + nomeSistema + "'", e);
		}
	}

	/** "app/x.jsp?a=1" dá "/app/x.jsp". */
	public static String chave(String url) {
		// The key form shared by funcoes, excecoes and the URL maps built by the DAO in this
		// document.
		return "/" + SentinelaUtil.retiraParametrosURL(url);
	}

	public Funcao getFuncao(String url) {
		// The url must already be in key form, as chave returns it. A null url gives null.
		return (url == null) ? null : funcoes.get(url);
	}

	public boolean isExcecao(String url) {
		// Exact set lookup, so the caller must pass the URL in the same key form.
		return excecoes.contains(url);
	}

	public Sistema getSistema() {
		return sistema;
	}

	public long getTimeLastReload() {
		return timeLastReload;
	}

	public void setTimeLastReload(long timeLastReload) {
		this.timeLastReload = timeLastReload;
	}

	public Collection<Funcao> getArvoreFuncoesSistema() {
		return arvoreFuncoesSistema;
	}

	public Collection<IconeFuncao> getBarraIconesSistema() {
		return barraIconesSistema;
	}

	public Map<String, Funcao> getFuncoesPublicas() {
		return funcoesPublicas;
	}

	public Map<String, Funcao> getFuncoesGenericas() {
		return funcoesGenericas;
	}

	public boolean isAuditoriaAtivada() {
		return auditoriaAtivada;
	}

	public Collection<RestricaoIPSistema> getRestricoesIPSistema() {
		return restricoesIPSistema;
	}

	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupo() {
		return restricoesIPGrupo;
	}

	public int getTempoInatividadeChave() {
		// Like the other numeric parameters, this gives 0 when the parameter is absent or blank.
		return inteiro(SegurancaDAO.SENTINELA_PARAM_TEMPO_INATIVIDADE_CHAVE);
	}

	public int getTempoVigenciaSenha() {
		return inteiro(SegurancaDAO.SENTINELA_PARAM_TEMPO_EXPIRACAO_SENHA);
	}

	/** 0 desliga o limite. */
	public int getTentativasSenhaErrada() {
		return inteiro(SegurancaDAO.SENTINELA_PARAM_TENTATIVAS_INVALIDAS);
	}

	public String getTelefoneCentralAtendimento() {
		return texto(SegurancaDAO.SENTINELA_PARAM_TELEFONE_CENTRAL);
	}

	public String getUrlSeloSentinela() {
		return texto(SegurancaDAO.SENTINELA_PARAM_URL_SELO);
	}

	public String getMensagemSeloSentinela() {
		return texto(SegurancaDAO.SENTINELA_PARAM_MENSAGEM_SELO);
	}

	private String texto(String codigo) {
		Object valor = parametros.get(codigo);
		// Uses the stored value's toString. A missing code gives null.
		return (valor == null) ? null : valor.toString();
	}

	private int inteiro(String codigo) {
		String valor = texto(codigo);
		// " 15 " gives 15. Absent or blank gives 0, and a non-numeric value throws
		// NumberFormatException.
		return (valor == null || valor.trim().length() == 0) ? 0 : Integer.parseInt(valor.trim());
	}
}
