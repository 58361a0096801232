/*
 * Reads the client settings through the shared SentinelaXml and fills in defaults when a key is
 * absent. Configured class names are turned into objects by reflection. The constructor builds the
 * login filter chain once, so the lazily created singleton hands every caller the same filter
 * instances and the same list. getInterfaceAutenticacao, in contrast, builds a new authentication
 * object on each call. Numeric and list values are parsed again on every call, so a malformed
 * value fails where it is read, not at startup.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoInterface;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoLDAPInterface;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoSentinelaBD;
import gov.pr.celepar.sentinela.client.filtro.FiltroSeguranca;

import java.util.ArrayList;
import java.util.List;

/**
 * Configurações do cliente, lidas de sentinela.xml por SentinelaXml.
 */
public class SentinelaConfig {

	/**
	 * Set once by getInstance; if the constructor throws, it stays null and the next call tries
	 * again.
	 */
	private static SentinelaConfig instance;

	private final SentinelaXml xml = SentinelaXml.getInstance();

	/**
	 * Filled only by the constructor, in the configured order, and returned as is by
	 * getLoginFilters, so any change a caller makes is seen by all later callers.
	 */
	private final List<FiltroSeguranca> loginFilters = new ArrayList<FiltroSeguranca>();

	private SentinelaConfig() {
		String pacote = FiltroSeguranca.class.getPackage().getName() + ".";
		// A name with no dot gets the package of FiltroSeguranca as a prefix: "FiltroIP" becomes
		// that package + ".FiltroIP", while "a.b.Filtro" is used as written. A class that does not
		// implement FiltroSeguranca fails the cast with ClassCastException.
		for (String nome : lista("filtrosLogin", "FiltroLogin,FiltroUsuario,FiltroIP")) {
			loginFilters.add((FiltroSeguranca) instanciar(nome.indexOf('.') < 0 ? pacote + nome : nome));
		}
	}

	public static synchronized SentinelaConfig getInstance() {
		if (instance == null) {
			instance = new SentinelaConfig();
		}
		return instance;
	}

	public boolean isEnableEncript() {
		// parseBoolean gives false for null and for anything other than "true" (any case), so a
		// missing key turns encryption off.
		return Boolean.parseBoolean(xml.recupera("criptografia"));
	}

	/**
	 * A classe de autenticação da configuração "autenticacao" (AutenticacaoSentinelaBD quando
	 * ausente); uma autenticação LDAP recebe os servidores, as portas e o diretório base.
	 */
	public AutenticacaoInterface getInterfaceAutenticacao() {
		String classe = xml.recupera("autenticacao");
		AutenticacaoInterface autenticacao = (AutenticacaoInterface) instanciar(classe == null ? AutenticacaoSentinelaBD.class.getName() : classe);
		if (autenticacao instanceof AutenticacaoLDAPInterface) {
			AutenticacaoLDAPInterface ldap = (AutenticacaoLDAPInterface) autenticacao;
			ldap.setListServerLDAP(lista("ldapServidores", "localhost"));
			List<Integer> portas = new ArrayList<Integer>();
			// Each port is parsed after trimming: "389, 636" gives [389, 636]. A non-numeric entry
			// throws NumberFormatException.
			for (String porta : lista("ldapPortas", "389")) {
				portas.add(Integer.valueOf(porta));
			}
			ldap.setListPortLDAP(portas);
			// Null when the key is absent, because no default is given.
			ldap.setDiretorioBaseLDAP(xml.recupera("ldapDiretorioBase"));
		}
		return autenticacao;
	}

	public List<FiltroSeguranca> getLoginFilters() {
		return loginFilters;
	}

	/** Em milissegundos. */
	public long getTimeRefreshContext() {
		return numero("tempoRefreshContexto", 60000);
	}

	/** Em milissegundos. */
	public long getTimeRefreshSession() {
		return numero("tempoRefreshSessao", 60000);
	}

	public String getSentinelaClientDS() {
		return xml.recupera("dataSource");
	}

	private long numero(String chave, long padrao) {
		String valor = xml.recupera(chave);
		// recupera trims the value, but a key set to an empty value still reaches parseLong and
		// throws NumberFormatException.
		return (valor == null) ? padrao : Long.parseLong(valor);
	}

	private List<String> lista(String chave, String padrao) {
		String valor = xml.recupera(chave);
		List<String> itens = new ArrayList<String>();
		// Empty items are dropped: " a, ,b" gives ["a", "b"]. The default is used only when the
		// key is absent, so a key set to blank gives an empty list.
		for (String item : (valor == null ? padrao : valor).split(",")) {
			if (item.trim().length() > 0) {
				itens.add(item.trim());
			}
		}
		return itens;
	}

	private static Object instanciar(String classe) {
		try {
			// The class needs an accessible no-argument constructor. Every failure, such as a
			// class that is not found or a constructor that throws, comes out as
			// IllegalStateException naming the class.
			return Class.forName(classe).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Classe configurada inválida: " + classe, e);
		}
	}
}
