/*
 * Abstract factory handing out the client's three DAOs; the static accessor returns the PostgreSQL
 * singleton, whose overrides also supply the connections.
 */
package gov.pr.celepar.sentinela.client.dao.factory;

import gov.pr.celepar.sentinela.client.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.client.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.postgre.PSQLDAOFactoryClient;
import gov.pr.celepar.sentinela.geral.conexao.DAOFactoryGeral;

public abstract class DAOFactoryClient extends DAOFactoryGeral {

	/**
	 * Hard-wired to one implementation, so every caller gets the same factory instance and no
	 * setting chooses another.
	 */
	public static DAOFactoryClient getDAOFactory() {
		DAOFactoryClient f = null;
		f = PSQLDAOFactoryClient.getInstance();
		return f;
	}
	
	
	public abstract SegurancaDAO getBusinessSeguranca();

	public abstract AdministracaoDAO getBusinessSegurancaAdm();
	
	public abstract MensagemSistemaDAO getBusinessMensagemSistema();
}
