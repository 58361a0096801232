/*
 * Authenticates users and manages their passwords directly in the usuario table through JDBC.
 * Stored passwords take the form Criptografia.criptografar(login + password), and autentica checks
 * them through validarAutenticacao. trocarSenha runs autentica before overwriting the hash.
 * enviaNovaSenha checks the CPF, stores a generated password, reads the mail settings from
 * sentinelaParametros and emails the password, all in one transaction that commits only after the
 * mail is sent. Each method opens its own connection and closes it in a finally block.
 */
package gov.pr.celepar.sentinela.client.autenticacao;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.facade.AutenticacaoFacade;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.mail.SentinelaMail;
import gov.pr.celepar.sentinela.util.Criptografia;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe responsável pela autenticação simples do SENTINELA, através da 
 * busca dos dados diretamente na base de dados
 *
 */
public class AutenticacaoSentinelaBD implements AutenticacaoInterface {

	private static Log logger = LogFactory.getLog(AutenticacaoSentinelaBD.class);

	/**
	 * Autentica o usuário pelo login consultando a base de dados.
	 */
	public Usuario autentica(String login, String password, String securityCode)
			throws SentinelaException {
		PreparedStatement sql = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = null;

		try {

			conn = dao.createConnection();
			StringBuffer query = new StringBuffer();
			query.append("select nomeusuario, emailusuario, senhausuario from usuario where loginusuario=?");

			sql = conn.prepareStatement(query.toString());
			sql.setString(1, login);

			ResultSet rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			if (!rs.next()) {
				return null;
			}

			String senhaBD = rs.getString("senhausuario");

			if (senhaBD == null) {
				logger.debug("Usuário sem senha cadastrada!!");
				return null;
			}

			if (!validarAutenticacao(login, password, senhaBD, securityCode)) {
				logger.debug("Senha incorreta");
				return null;
			}

			Usuario autenticado = new Usuario();
			autenticado.setLogin(login);
			autenticado.setNome(rs.getString("nomeusuario"));
			autenticado.setEmail(rs.getString("emailusuario"));

			return autenticado;

		} catch (Exception e) {
			throw new SentinelaException(
					"Erro ao tentar autenticar usuário pelo login", e);

		} finally {
			try {
				if (sql != null)
					sql.close();

				dao.closeConnection(conn);
			} catch (Exception ex) {
				logger.error("Erro ao fechar conexão ...", ex);
			}
		}
	}

	/**
	 * With encryption enabled and a security code given, the expected value is
	 * criptografar(securityCode + stored hash), and the caller's senha must already equal it.
	 * Otherwise criptografar(user + senha) must equal the stored hash. Both comparisons ignore
	 * case.
	 */
	private static boolean validarAutenticacao(String user, String senha,
			String passEncript, String securityCode) {

		String codeSecurityReady = null;

		if (SentinelaConfig.getInstance().isEnableEncript()
				&& securityCode != null) {
			codeSecurityReady = Criptografia.criptografar(securityCode
					+ passEncript);
		} else {
			codeSecurityReady = Criptografia.criptografar(user + senha);
		}

		logger.debug("---Procedimento de autenticação---");
		logger.debug("User:" + user);

		if (SentinelaConfig.getInstance().isEnableEncript()
				&& codeSecurityReady.equalsIgnoreCase(senha)) {
			return true;
		}

		if (codeSecurityReady.equalsIgnoreCase(passEncript)) {
			return true;
		}

		return false;
	}

	public String enviaNovaSenha(String login, String cpf)
			throws SentinelaException {

		PreparedStatement sql = null;
		PreparedStatement sqlParam = null;
		Connection conn = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		try {

			Usuario u = dao.getBusinessSeguranca().getUsuarioByLogin(login);

			// A code below 1 is treated the same as a user that does not exist.
			if ((u == null) || (u.getCodUsuario() < 1)) {
				return null;
			}

			if (!(u.getCpf().equals(cpf))) {
				return null;
			}

			logger.info("CPF correto, email do usuário " + login
					+ " recuperado = " + u.getEmail());

			// Gera nova senha
			String senha = AutenticacaoFacade.gerarNovaSenha();

			conn = dao.createConnection();
			// Auto-commit is off, so the password update is rolled back if reading the parameters
			// or sending the mail fails.
			conn.setAutoCommit(false);

			sql = conn.prepareStatement("update Usuario set "
					+ "senhausuario=? where codusuario=? ");
			sql.setString(1, Criptografia.criptografar(login + senha));
			sql.setLong(2, u.getCodUsuario());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			sqlParam = conn
					.prepareStatement("select \tmailorigem,mailserver,mailassunto,mensagemtrocasenha from sentinelaParametros");
			ResultSet rs = sqlParam.executeQuery();
			JDBCLogger.logSQL(sqlParam);

			// Only the first row of sentinelaParametros is used.
			rs.next();
			String emailOrigem = rs.getString("mailorigem");
			String emailServer = rs.getString("mailserver");
			String emailSubject = rs.getString("mailassunto");
			String emailMensagem = rs.getString("mensagemtrocasenha");

			SentinelaMail mail = new SentinelaMail();

			String msg = mail.substituirFrase(1, emailMensagem, senha);

			mail.enviarMailSimples(emailServer, emailSubject, u.getEmail(),
					emailOrigem, msg);

			// Commits only after the mail has been sent, so the stored password changes only when
			// the user has been told the new one.
			conn.commit();
			return u.getEmail();
		} catch (Exception e) {
			logger.error("Erro ao tentar enviar nova senha por email para o usuário ",
					e);
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				logger.error("Erro ao desfazer a transação ", e1);

			}
			throw new SentinelaException(
					"Erro ao tentar enviar nova senha por email para usuário",
					e);

		} finally {
			try {
				if (sql != null) {
					sql.close();
				}
				if (sqlParam != null) {
					sqlParam.close();
				}
				dao.closeConnection(conn);
			} catch (Exception ex) {
				logger.error("Erro ao fechar conexão ...", ex);
			}
		}
	}

	/**
	 * Returns false, without throwing, when authentication fails or any error occurs; the error is
	 * logged.
	 */
	public boolean trocarSenha(String login, String password, String newPassword)
			throws SentinelaException {

		PreparedStatement sql = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = null;
		try {

			// Autentica usuario
			if (autentica(login, password, null) == null) {
				return false;
			}

			conn = dao.createConnection();

			sql = conn.prepareStatement("update Usuario set senhausuario=? where "
					+ "loginusuario=? ");
			// Uses the same login + password form that autentica checks against.
			sql.setString(1, Criptografia.criptografar(login + newPassword));
			sql.setString(2, login);
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			logger.debug("Troca de senha concluída com sucesso!");

			return true;
		} catch (Exception e) {
			logger.error("Erro ao tentar efetuar a troca da senha.", e);
		} finally {
			try {
				if (sql != null)
					sql.close();

				dao.closeConnection(conn);
			} catch (Exception ex) {
				logger.error("Erro ao fechar conexão ...", ex);
			}
		}

		return false;
	}
}
