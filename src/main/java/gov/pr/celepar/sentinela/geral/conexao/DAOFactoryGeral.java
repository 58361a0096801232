/*
 * Abstract base for DAO factories, whose subclasses define how a JDBC connection is opened and
 * closed.
 */
package gov.pr.celepar.sentinela.geral.conexao;

import java.sql.Connection;

public abstract class DAOFactoryGeral {
	
	protected static final int POSTGRE = 1;

	public abstract Connection createConnection() throws Exception;

	public abstract void closeConnection(Connection conn) throws Exception;

}
