/*
 * Reads from PostgreSQL the text messages that are currently active, either for one system code or
 * for a set of group codes. Each method gets a connection from DAOFactoryClient's factory and runs
 * one join query. The query keeps messages whose active flag is true and whose date window covers
 * the current time. Each row becomes a MensagemSistema, and the statement and connection are
 * released in a finally block. Both methods are synchronized, so calls on the same instance run
 * one at a time.
 */
package gov.pr.celepar.sentinela.client.dao.postgre;

import gov.pr.celepar.sentinela.client.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.MensagemSistema;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLMensagemSistemaDAO implements MensagemSistemaDAO {

	private static Log logger = LogFactory.getLog( PSQLMensagemSistemaDAO.class );

	protected PSQLMensagemSistemaDAO() {
	
	}
	
	/**
	 * @param iCodSistema
	 * @return
	 * Obtem lista de mensagens registradas para um sistema
	 */
	public synchronized Collection<MensagemSistema> getMensagensSistema(long iCodSistema) throws Exception {				
		Collection<MensagemSistema> c = new ArrayList<MensagemSistema>();
		PreparedStatement sql = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = null;
		try {
			conn = dao.createConnection();
			// A null datafim means the message has no end date, so it stays visible until ativo is
			// turned off.
			String strQ = "select m.idmensagem,m.mensagem" 
				+ " from mensagem m," 
				+ "mensagemsistema ms where ms.idmensagem=m.idmensagem"
				+ " and m.ativo=? and m.datainicio <= ? and (m.datafim is null or m.datafim >= ?)" + 
				" and ms.codsistema=?"; 

			sql = conn.prepareStatement(strQ);
			sql.setBoolean(1, true );
			// Parameters 2 and 3 both take the time of the call, so the window is checked against
			// that moment.
			sql.setTimestamp(2, new Timestamp(new Date().getTime()));
			sql.setTimestamp(3, new Timestamp(new Date().getTime()));
			sql.setLong(4, iCodSistema);

			ResultSet rs = sql.executeQuery();
			// The statement is logged only after it has run, so a query that throws is recorded
			// only through the error log in the catch.
			JDBCLogger.logSQL(sql);
			
			while(rs.next()) {
				MensagemSistema msg = new MensagemSistema();
				msg.setCodMensagem(rs.getInt("idmensagem"));
				msg.setMensagem(rs.getString("mensagem"));
				c.add(msg);
			}
			
			// When no row matches, the result is an empty list, never null.
			return c;
		} catch(Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			// This runs on success and on failure alike, so the connection goes back to the
			// factory even when the query or the row mapping throws; the catch has already logged
			// the exception and rethrown it.
			if(sql!=null)
				sql.close();
			
			dao.closeConnection(conn);
		}
	}
	
	/**
	 * @param iCodSistema
	 * @param grupos
	 * @return
	 * @throws Exception
	 * Obtem lista de mensagens registradas para um conjunto de grupos
	 */
	public synchronized Collection<MensagemSistema> getMensagensGrupos(long iCodSistema, long[] grupos) throws Exception {
		Collection<MensagemSistema> c = new ArrayList<MensagemSistema>();
		PreparedStatement sql = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = null;
		String strGrupos = "";
		// With no groups there is no message to read, and an empty IN list is not valid SQL.
		if (grupos.length == 0)
			return c;
		// The ids are joined with commas and no trailing comma, so {3, 7, 9} becomes "3,7,9",
		// which is placed in the IN list of the query text.
		for(int i=0;i<grupos.length;i++) {
			strGrupos += grupos[i];
			if(i < grupos.length-1)
				strGrupos += ",";
		}
		try {
			conn = dao.createConnection();
			
			sql = conn.prepareStatement("select  m.idmensagem,m.mensagem" 
				+ " from mensagem m,mensagemgrupo mg where mg.idmensagem=m.idmensagem"
				+ " and m.ativo=? and m.datainicio <= ? " +
						"and (m.datafim is null or m.datafim >= ?)" +
						" and mg.codgrupo in (" + strGrupos + ") ");
			
			// This query has only three placeholders, because the group codes are already written
			// into the SQL text.
			sql.setBoolean(1, true );
			sql.setTimestamp(2, new Timestamp(new Date().getTime()));
			sql.setTimestamp(3, new Timestamp(new Date().getTime()));
			
			ResultSet rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			while(rs.next()) {
				MensagemSistema msg = new MensagemSistema();
				msg.setCodMensagem(rs.getInt("idmensagem"));
				msg.setMensagem(rs.getString("mensagem"));
				c.add(msg);
			}
			
			return c;
		} catch(Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			if(sql!=null)
				sql.close();
			
			dao.closeConnection(conn);
		}		
	}
}
