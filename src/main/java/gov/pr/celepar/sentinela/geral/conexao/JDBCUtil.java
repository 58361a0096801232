/*
 * Keeps one JDBC connection and one container UserTransaction per thread, with a nesting count and
 * a rollback flag, so that nested callers share a single transaction. currentTransaction opens a
 * transaction or joins the one already bound. Each commitTransaction or rollbackTransaction lowers
 * the count, and only the call that brings it to zero ends the real transaction and closes the
 * connection. A rollback at an inner level sets the flag, so the outermost commit rolls back
 * instead and throws. closeConnection does nothing while a transaction is bound.
 */
package gov.pr.celepar.sentinela.geral.conexao;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class JDBCUtil {

	private static final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();

	private static final ThreadLocal<UserTransaction> transaction = new ThreadLocal<UserTransaction>();

	/**
	 * Nesting depth of currentTransaction calls on this thread; it is null whenever no transaction
	 * is bound.
	 */
	private static final ThreadLocal<Integer> count = new ThreadLocal<Integer>();

	/**
	 * Set by an inner rollbackTransaction so that the outermost commitTransaction becomes a
	 * rollback.
	 */
	private static final ThreadLocal<Boolean> rollback = new ThreadLocal<Boolean>();

	public static Connection currentConnection(String dataSource) throws Exception {
		// Opens a fresh connection through Connector when the thread has none or its last one was
		// closed.
		if (connection.get() == null || connection.get().isClosed()) {
			connection.set(Connector.getInstance().getConnection(dataSource));
		}
		return connection.get();
	}

	public static boolean closeConnection() throws Exception {
		UserTransaction tx = transaction.get();
		// A bound transaction still needs the connection, so this returns false and leaves it
		// open; commit and rollback clear the transaction before they call this.
		if (tx != null) {
			return false;
		} else if (connection.get() != null)
			connection.get().close();
		connection.set(null);
		return true;
	}

	/**
	 * The first call begins the container's UserTransaction (java:comp/UserTransaction), binds it
	 * to the thread, sets the nesting count to 1 and clears the rollback flag. Each later call
	 * made while a transaction is bound adds one.
	 */
	public static void currentTransaction(String dataSource) throws Exception {
		try {
			currentConnection(dataSource);
		}
		catch (Exception e) {
			throw new Exception("Erro ao obter sessão do Hibernate: " + e.getMessage(), e);
		}
		UserTransaction tx = transaction.get();
		if (tx != null) {			
			count.set(new Integer(count.get().intValue() + 1));
		} else {
			tx = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
			tx.begin();
			transaction.set(tx);
			count.set(new Integer(1));
			rollback.set(new Boolean(false));
		}
	}

	public static void commitTransaction() throws Exception {
		UserTransaction tx = transaction.get();
		if (tx == null) {
			throw new Exception("Não existe transação associada a esta sessão!");
		}
		if (count.get() == null) {
			throw new Exception("Não existe transação associada a esta sessão!");
		}
		// Example: three currentTransaction calls give a count of 3; the first two commits bring
		// it to 2 and then 1 and return, and the third reaches 0 and ends the transaction.
		count.set(new Integer(count.get().intValue() - 1));
		if (count.get().intValue() != 0)
			return;
		if (rollback.get().booleanValue()) {
			tx.rollback();
			count.set(null);
			transaction.set(null);
			closeConnection();
			throw new Exception("Você esperava um \"COMMIT\", mas no lugar um \"ROLLBACK\" foi executado. Verifique a execução do seu código. Provavelmente alguma transação aninhada executou um \"ROLLBACK\"mas não foi lançada excessão para a classe que a chamou tratar e executar \"ROLLBACK\" também. Lembre-se:Hibernate não suporta transações aninhadas. A classe HibernateUtil somente provê uma maneira de sempreutilizar a mesma transação.");
		}
		tx.commit();
		count.set(null);
		transaction.set(null);
		closeConnection();
	}

	public static void rollbackTransaction() throws Exception {
		UserTransaction tx = transaction.get();
		if (tx == null) {
			// Reached after a commit found the flag set: that commit rolled back and cleared the
			// transaction but left the flag true, so this call reports it and resets the flag.
			if (Boolean.TRUE.equals(rollback.get())) {
				rollback.set(new Boolean(false));
				throw new Exception("\"ROLLBACK\" já executado por um commit.");
			}
			throw new Exception("Não existe transação associada a esta sessão!");
		}
		if (count.get() == null) {
			throw new Exception("Não existe transação associada a esta sessão!");
		}
		count.set(new Integer(count.get().intValue() - 1));
		if (count.get().intValue() != 0) {
			// An inner rollback only marks the flag, and the real rollback happens when the
			// outermost level ends.
			rollback.set(new Boolean(true));
			return;
		}
		tx.rollback();
		count.set(null);
		transaction.set(null);
		rollback.set(new Boolean(false));
		closeConnection();
	}
	
	
	/**
	 * Clears the thread's connection, transaction and count, but leaves the rollback flag
	 * unchanged.
	 */
	public static void shutdown() throws Exception {
		closeConnection();
		connection.set(null);
		transaction.set(null);
		count.set(null);
	}
}
