/*
 * Runs the three administrative operations over JDBC, each on its own connection from the client
 * factory with autocommit off. Linking and unlinking first read two counts, whether the user-group
 * link exists and whether the group belongs to the system, then change usuarioGrupo and append a
 * row to log_usuario_grupo in one transaction, recording the author, the current time and true for
 * a link or false for a removal. The permission check looks up the method by name and counts
 * grants per group. Each method commits on success, rolls back on failure and closes its
 * statements and connection in finally.
 */
package gov.pr.celepar.sentinela.client.dao.postgre;

import gov.pr.celepar.sentinela.client.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PSQLAdministracaoDAO implements AdministracaoDAO {
	
	private static Log logger = LogFactory.getLog(PSQLAdministracaoDAO.class);
	/**
	 * Protected in a final class, so only code in this package, such as the client factory, can
	 * create instances.
	 */
	protected PSQLAdministracaoDAO() {
		super();
	}

	/**
	 * Inserts the link only when none exists and the group belongs to the system; an existing link
	 * is just logged and the method returns normally, while a group outside the system raises
	 * SentinelaException.
	 */
	public void vincularUsuarioGrupo(Long codSistema, Long codGrupo,Long codUsuario,Long codAutor) throws SentinelaException, Exception{
		
		PreparedStatement ps = null;
		PreparedStatement ss = null;
		PreparedStatement ts = null;
		PreparedStatement gs = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = dao.createConnection();
		// With autocommit off the link insert and its log row become visible together at commit,
		// or neither survives the rollback.
		conn.setAutoCommit(false);
		String msgLog = new String();
		
		try {			
			ps = conn.prepareStatement("select count(*) as vinculados from usuarioGrupo where codgrupo=? and codusuario=?");
			gs = conn.prepareStatement("select count(*) as grupodosistema from gruposistema where codgrupo=? and codsistema=?");
			ss = conn.prepareStatement("insert into usuarioGrupo(codgrupo,codusuario) values(?,?)");
			ts = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor) values(?,?,?,?,?)");			
			ps.clearParameters();
			ps.setLong(1, codGrupo);
			ps.setLong(2, codUsuario);
			ResultSet rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			// count(*) always yields exactly one row, so next() is called without checking its
			// result.
			rs.next();
			
			gs.clearParameters();
			gs.setLong(1, codGrupo);
			gs.setLong(2, codSistema);
			ResultSet rsg = gs.executeQuery();
			JDBCLogger.logSQL(gs);
			rsg.next();
			// Example: vinculados 0 and grupodosistema 1 inserts; vinculados 1 or grupodosistema 0
			// goes to the else branch.
			if((rs.getInt("vinculados")==0) && rsg.getInt("grupodosistema")>0){
				ss.clearParameters();
				ss.setLong(1, codGrupo);
				ss.setLong(2, codUsuario);
				ss.executeUpdate();
				JDBCLogger.logSQL(ss);
				
				ts.clearParameters();
				ts.setLong(1, codUsuario);
				ts.setLong(2, codGrupo);
				// Timestamp comes from the application's clock at call time, not from the
				// database.
				ts.setTimestamp(3, new Timestamp(new Date().getTime()));
				// true marks a link in log_usuario_grupo; desvincularUsuarioGrupo writes false for
				// a removal.
				ts.setBoolean(4, true);
				ts.setLong(5, codAutor);
				ts.executeUpdate();
				JDBCLogger.logSQL(ts);
				
				logger.info("Vínculo inserido com sucesso!");
			}else{
				// The system check comes first, so vinculados 1 with grupodosistema 0 reports the
				// not-in-system error rather than the duplicate.
				if(rsg.getInt("grupodosistema")==0){
					msgLog= "Não é possível vincular o usuário "+codUsuario+" ao grupo " +codGrupo+" pois o grupo não pertence ao sistema logado "+codSistema+"!";
					logger.error(msgLog);
					throw new SentinelaException(msgLog);					
				}else if(rs.getInt("vinculados")>0){
					// A duplicate link only logs; execution goes on to the commit, which has
					// nothing to persist, and the caller sees success.
					msgLog= "Vínculo já existente! Usuário "+codUsuario+" - Grupo "+codGrupo+".";
					logger.error(msgLog);					
				}else{
					msgLog= "Erro desconhecido ao tentar vincular o usuário "+codUsuario+" ao grupo " +codGrupo+".";
					logger.error(msgLog);
					throw new SentinelaException(msgLog);
				}
			}
			// Reached only when no exception was thrown, committing both inserts at once.
			conn.commit();
		}catch (SentinelaException se) {
				// SentinelaException is caught before the general handler so business errors are
				// rethrown unchanged instead of being wrapped again.
				conn.rollback();
				logger.error(se);
				throw se;	
		}catch (Exception e) {
			// Any other failure, such as an SQL error, is rolled back and wrapped in
			// SentinelaException keeping the original cause.
			conn.rollback();
			msgLog= "Erro ao vincular usuário "+codUsuario+" a grupo "+ codGrupo + ".";
			logger.error(msgLog,e);
			throw new SentinelaException(msgLog,e);

		} finally {
			// Statements are closed before the connection goes back to the factory's
			// closeConnection.
			if (ps != null)
				ps.close();
			if (ss != null)
				ss.close();
			if (gs != null)
				gs.close();
			if (ts != null)
				ts.close();
			dao.closeConnection(conn);
		}
	}	
	/**
	 * Mirror of vincularUsuarioGrupo: deletes the link only when it exists and the group belongs
	 * to the system, then logs the removal; a missing link is only logged and the call returns
	 * normally.
	 */
	public void desvincularUsuarioGrupo(Long codSistema, Long codGrupo,Long codUsuario,Long codAutor) throws SentinelaException,Exception{
		
		PreparedStatement ps = null;
		PreparedStatement ss = null;
		PreparedStatement ts = null;
		PreparedStatement gs = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = dao.createConnection();
		conn.setAutoCommit(false);
		String msgLog = new String();
		
		try {
			ps = conn.prepareStatement("select count(*) as vinculados from usuarioGrupo where codgrupo=? and codusuario=?");
			gs = conn.prepareStatement("select count(*) as grupodosistema from gruposistema where codgrupo=? and codsistema=?");
			ss = conn.prepareStatement("delete from usuarioGrupo where codgrupo=? and codusuario=?");			
			ts = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor) values(?,?,?,?,?)");
			ps.clearParameters();
			ps.setLong(1, codGrupo);
			ps.setLong(2, codUsuario);
			ResultSet rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			rs.next();
			
			gs.clearParameters();
			gs.setLong(1, codGrupo);
			gs.setLong(2, codSistema);
			ResultSet rsg = gs.executeQuery();
			JDBCLogger.logSQL(gs);
			rsg.next();
			
			// Example: vinculados 1 and grupodosistema 1 deletes; vinculados 0 with the group in
			// the system only logs and commits nothing.
			if((rs.getInt("vinculados")>0) && rsg.getInt("grupodosistema")>0){
				ss.clearParameters();
				ss.setLong(1, codGrupo);
				ss.setLong(2, codUsuario);
				ss.executeUpdate();
				JDBCLogger.logSQL(ss);
				
				ts.clearParameters();
				ts.setLong(1, codUsuario);
				ts.setLong(2, codGrupo);
				ts.setTimestamp(3, new Timestamp(new Date().getTime()));
				ts.setBoolean(4, false);
				ts.setLong(5, codAutor);
				ts.executeUpdate();
				JDBCLogger.logSQL(ts);
				
				logger.info("Vínculo retirado com sucesso!");
			}else{
				// As when linking, the not-in-system error takes precedence, here over the
				// missing-link message.
				if(rsg.getInt("grupodosistema")==0){
					msgLog= "Não é possível desvincular o usuário "+codUsuario+" do grupo " +codGrupo+" pois o grupo não pertence ao sistema logado "+codSistema+"!";
					logger.error(msgLog);
					throw new SentinelaException(msgLog);					
				}else if(rs.getInt("vinculados")==0){
					msgLog= "Vínculo inexistente! Usuário "+codUsuario+" - Grupo "+codGrupo+".";
					logger.error(msgLog);
					
				}else{
					msgLog= "Erro desconhecido ao tentar desvincular o usuário "+codUsuario+" do grupo " +codGrupo+".";
					logger.error(msgLog);
					throw new SentinelaException(msgLog);
				}
			}
			conn.commit();
		}catch (SentinelaException se) {
			// Same order as when linking: business errors pass through unchanged, anything else is
			// wrapped with its cause.
			conn.rollback();
			logger.error(se);
			throw se;	
		}catch (Exception e) {
			conn.rollback();
			msgLog= "Erro ao desvincular usuário "+codUsuario+" a grupo "+ codGrupo + ".";
			logger.error(msgLog,e);
			throw new SentinelaException(msgLog,e);

		} finally {
			if (ps != null)
				ps.close();
			if (ss != null)
				ss.close();
			if (gs != null)
				gs.close();
			if (ts != null)
				ts.close();

			dao.closeConnection(conn);
		}
	}
	
	/**
	 * Returns TRUE when at least one group has a grant; an unknown method name or no granting
	 * group raises SentinelaException instead of returning false, so callers get TRUE or an
	 * exception.
	 */
	public Boolean verificarPermissaoMetodo(Long codSistema, long[] idGrupos, String nomeMetodo) throws Exception{
		
		PreparedStatement ps = null;
		PreparedStatement ss = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = dao.createConnection();
		conn.setAutoCommit(false);
		boolean permitido = false;
		String msgException = new String();
		
		try {			
			ps = conn.prepareStatement("select codmetodo from metodo where nomemetodo=?");
			ss = conn.prepareStatement("select count(*) as permitido from metodogruposistema where codsistema=? and codgrupo=? and codmetodo=?");
			ps.clearParameters();
			ps.setString(1, nomeMetodo);
			ResultSet rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			
			// Only the first row is read, so if several methods share the name only the first
			// codmetodo returned is checked.
			if (rs.next()) {
			   logger.debug("Método encontrado! Verificando permissões...");
			   
			   // Every group is queried even after one grants access, so each granting group is
			   // logged; an empty array leaves permitido false and leads to the exception below.
			   for (int i=0; i<idGrupos.length; i++) {
				   long codGrupo = idGrupos[i];
				   ss.clearParameters();
				   ss.setLong(1, codSistema);
				   ss.setLong(2, codGrupo);
				   // codmetodo is reread from the outer result set on each pass, which stays on
				   // its first row.
				   ss.setLong(3, rs.getLong("codmetodo"));
				   ResultSet rsp = ss.executeQuery();
				   JDBCLogger.logSQL(ss);
				   rsp.next();
				   if(rsp.getInt("permitido")>0){
						permitido = true;
						logger.info("O grupo '"+codGrupo+"' tem permissão para acessar o método '"+nomeMetodo+"'!!");
				   }			   
			   }
			   if (!permitido) {
					msgException ="Nenhum grupo possui permissão para acessar o método '"+nomeMetodo+"'!!";
					logger.error(msgException);						
					throw new SentinelaException(msgException );					   
			   }
			  }else{
					msgException ="O método "+nomeMetodo +" é inexistente!!";
					logger.error(msgException);						
					throw new SentinelaException(msgException );
			  }
			conn.commit();
			return new Boolean(permitido);
		}catch (SentinelaException se) {
			// Business errors are rethrown as they are after ending the read transaction.
			conn.rollback();
			logger.error(se);
			throw se;
			
		}catch (Exception e) {
			// A null idGrupos, for instance, fails on its length and ends here wrapped in
			// SentinelaException.
			conn.rollback();
			logger.error("",e);
			msgException ="Erro ao verificar permissão para executar o método "+nomeMetodo;
			throw new SentinelaException(msgException, e);
		} finally {
			if (ps != null)
				ps.close();
			if (ss != null)
				ss.close();

			dao.closeConnection(conn);
		}
	}
}
