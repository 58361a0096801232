/*
 * Supplies the PostgreSQL-backed DAOs and the JDBC connections they use. getInstance returns one
 * lazily created factory; createConnection resolves a data source name from SentinelaConfig and
 * asks Connector for a connection, and closeConnection closes one, turning any error into
 * SentinelaException. The DAO getters build a new object on each call, and the administration DAO
 * comes back to this factory for every connection it opens.
 */
package gov.pr.celepar.sentinela.client.dao.postgre;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.client.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.geral.conexao.Connector;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLDAOFactoryClient extends DAOFactoryClient {
	
	private static Log logger = LogFactory.getLog(PSQLDAOFactoryClient.class);
				
	private static PSQLDAOFactoryClient instance;
	/**
	 * Created on the first call when the field is still null; later calls return the same object.
	 */
	public static DAOFactoryClient getInstance() {
		if (instance == null) {
			instance = new PSQLDAOFactoryClient();
		}
		return instance;
	}
	
	
	
	/**
	 * Null is accepted and ignored; any exception from close is logged and rethrown as
	 * SentinelaException.
	 */
	@Override
	public void closeConnection(Connection conn) throws SentinelaException {
		try {
			if (conn != null) {
				conn.close();
			}

		} catch (Exception e) {
			logger.error("Erro ao fechar conexão...", e);
			throw new SentinelaException("Erro ao fechar conexão...", e);
		}
	}

	
	@Override
	public Connection createConnection() throws SentinelaException {
		try {
			final SentinelaConfig sentinelaConfig = SentinelaConfig.getInstance();
			String sentinelaClientDS = sentinelaConfig.getSentinelaClientDS();
			// Default name used only when SentinelaConfig returns null for the client data source.
			String datasource = "jdbc/SentinelaClientDS";

			if (sentinelaClientDS != null) {
				datasource = sentinelaClientDS;
			}
			
			Connection conn = Connector.getInstance().getConnection(datasource);
			
			return conn;
		} catch (SentinelaException e) {
			throw e;
		}
	}
	
	/**
	 * Each getter returns a fresh DAO rather than a shared one.
	 */
	@Override
	public SegurancaDAO getBusinessSeguranca() {
		return new PSQLSegurancaDAO();
	}
	@Override
	public AdministracaoDAO getBusinessSegurancaAdm(){
		return new PSQLAdministracaoDAO();
	}
	@Override
	public MensagemSistemaDAO getBusinessMensagemSistema() {
		return new PSQLMensagemSistemaDAO();
	}
}
