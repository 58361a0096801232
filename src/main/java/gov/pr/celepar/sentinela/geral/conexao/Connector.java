/*
 * Looks up JDBC DataSources in JNDI and opens connections from them, through one shared instance
 * that is created lazily. The constructor reads the initial context's factory class once to choose
 * a lookup prefix, and getConnection puts that prefix in front of each data source name. Callers
 * get the instance from getInstance and then call getConnection, and a failure in either step
 * reaches them as SentinelaException.
 */
package gov.pr.celepar.sentinela.geral.conexao;

import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Connector {
	
	/**
	 * Stays null until a getInstance call succeeds; a constructor that throws leaves it null, so
	 * the next call tries again.
	 */
	private static Connector _SINGLETON = null;
	
	private String j2eeCompEnv = "java:/";
	
	private Context context = null;
	
	private Connector() throws Exception {
		try {
			this.context = new InitialContext();
			Hashtable hst = this.context.getEnvironment();
			Object factoryName = hst.get("java.naming.factory.initial");
			// Any factory other than org.jnp.interfaces.NamingContextFactory switches the prefix,
			// so a name jdbc/x is looked up as java:/comp/env/jdbc/x; with that factory the lookup
			// is java:/jdbc/x.
			if (!factoryName.equals("org.jnp.interfaces.NamingContextFactory")) {
				this.j2eeCompEnv = "java:/comp/env/";
			}
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	public static Connector getInstance() throws SentinelaException {
		if (_SINGLETON == null) {
			try {
				_SINGLETON = new Connector();
			}catch (Exception e) {
				throw new SentinelaException("Não foi possível obter a instancia de Connector ...", e);
			}			
		}
		return _SINGLETON;
	}
	
	
	public Connection getConnection(String dataSourceName) throws SentinelaException {		
		DataSource dataSource;
		
		String refactoryDSName = this.j2eeCompEnv + dataSourceName;
		try {
			dataSource = (DataSource) this.context.lookup(refactoryDSName);
		}
		catch (NamingException e) {
			throw new SentinelaException("Problema de lookup do JNDI! Objeto não encontrado: " + refactoryDSName, e);
		}

		if (dataSource == null) {
			throw new SentinelaException("Não foi possível obter a fonte de dados! DSN: " + dataSourceName);
		}
		
		Connection conn = null;
		try {
			if (dataSource != null) {
				try {
					// If this first attempt throws, the catch below tries once more, and an
					// SQLException from that retry is wrapped by the outer catch.
					conn = dataSource.getConnection();
				}
				catch (Exception e) {
					if (conn == null) {
						conn = dataSource.getConnection();
					}
				}
			}
		}catch (SQLException se) {
			throw new SentinelaException("Não foi possível obter conexão com o banco de dados! DSN: " + dataSourceName, se);
		}
		
		if(conn == null){
			throw new SentinelaException("Não foi possível obter conexão com o banco de dados! DSN: " + dataSourceName);
		}
		return conn;
	}
	
}
