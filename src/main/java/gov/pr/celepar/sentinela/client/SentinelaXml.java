package gov.pr.celepar.sentinela.client;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lê o arquivo de configurações sentinela.xml (formato XML de java.util.Properties) da raiz do
 * classpath da aplicação hospedeira, normalmente WEB-INF/classes.
 */
public class SentinelaXml {

	private static Log logger = LogFactory.getLog(SentinelaXml.class);

	private static final String ARQUIVO = "/sentinela.xml";

	private static SentinelaXml instance;

	private Properties propriedades = new Properties();

	private SentinelaXml() {
		try {
			InputStream in = SentinelaXml.class.getResourceAsStream(ARQUIVO);
			if (in == null) {
				logger.error("Arquivo de configurações " + ARQUIVO + " não encontrado no classpath.");
				return;
			}
			try {
				propriedades.loadFromXML(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.error("Erro ao ler o arquivo de configurações " + ARQUIVO, e);
		}
	}

	public static synchronized SentinelaXml getInstance() {
		if (instance == null) {
			instance = new SentinelaXml();
		}
		return instance;
	}

	/**
	 * O valor da configuração, ou null quando ela não existe.
	 */
	public String recupera(String chave) {
		String valor = propriedades.getProperty(chave);
		return (valor == null) ? null : valor.trim();
	}
}
