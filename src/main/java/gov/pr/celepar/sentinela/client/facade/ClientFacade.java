package gov.pr.celepar.sentinela.client.facade;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Facade do cliente: os passos de BaseFacade que o filtro e os filtros de login usam.
 */
public class ClientFacade extends BaseFacade {

	private static Log logger = LogFactory.getLog(ClientFacade.class);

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
}
