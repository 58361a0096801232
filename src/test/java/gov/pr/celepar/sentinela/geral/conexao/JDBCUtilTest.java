/*
 * Tests JDBCUtil's transaction handling under the Narayana JTA manager. Setup binds a
 * UserTransaction and a DataSource whose connections enlist in the current JTA transaction. Each
 * test inserts rows named jta… through JDBCUtil and counts them over BancoTeste's separate
 * connection, which shows only committed rows. Nested currentTransaction calls share one
 * connection, and only the outermost commit persists the work.
 */
package gov.pr.celepar.sentinela.geral.conexao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pr.celepar.sentinela.BancoTeste;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.xa.PGXADataSource;

import com.arjuna.ats.jdbc.TransactionalDriver;

/**
 * JDBCUtil sobre o gerenciador de transações JTA Narayana: a UserTransaction em
 * java:comp/UserTransaction e conexões que se alistam nela (TransactionalDriver).
 */
public class JDBCUtilTest {

	private static final String DS = "jdbc/Transacional";

	@BeforeClass
	public static void ligar() throws Exception {
		// The object store is set under target, in both property spellings, before Narayana is
		// first used.
		System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/ObjectStore");
		System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/ObjectStore");
		BancoTeste.preparar();
		PGXADataSource xa = new PGXADataSource();
		xa.setUrl(BancoTeste.url("sentinela_teste"));
		xa.setUser(BancoTeste.USUARIO);
		final Properties propriedades = new Properties();
		propriedades.put(TransactionalDriver.XADataSource, xa);
		// Every method called on this proxy returns a new TransactionalDriver connection over the
		// XA source, which enlists it in the running JTA transaction.
		DataSource ds = (DataSource) Proxy.newProxyInstance(JDBCUtilTest.class.getClassLoader(), new Class[] { DataSource.class },
				(o, metodo, argumentos) -> new TransactionalDriver().connect("jdbc:arjuna:", propriedades));
		InitialContext ic = new InitialContext();
		ic.bind("java:/comp/env/" + DS, ds);
		// The java:comp subcontext must exist before UserTransaction is bound under it.
		ic.createSubcontext("java:comp");
		ic.bind("java:comp/UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());
	}

	@Before
	public void limpar() throws Exception {
		// Resets JDBCUtil and deletes earlier jta rows, so each count starts at 0.
		JDBCUtil.shutdown();
		BancoTeste.executar("delete from metodo where nomemetodo like 'jta%'");
	}

	private static void inserir(String nome) throws Exception {
		JDBCUtil.currentConnection(DS).createStatement().executeUpdate("insert into metodo (nomemetodo) values ('" + nome + "')");
	}

	private static String contar() throws Exception {
		return BancoTeste.consultar("select count(*) from metodo where nomemetodo like 'jta%'");
	}

	@Test
	public void transacoesAninhadasConfirmam() throws Exception {
		JDBCUtil.currentTransaction(DS);
		Connection conexao = JDBCUtil.currentConnection(DS);
		inserir("jta externo");
		JDBCUtil.currentTransaction(DS);
		assertSame(conexao, JDBCUtil.currentConnection(DS));
		inserir("jta interno");
		JDBCUtil.commitTransaction();
		// While the outer transaction is open, closeConnection returns false and the inner commit
		// has persisted nothing, so the count is still 0.
		assertFalse(JDBCUtil.closeConnection());
		assertEquals("0", contar());
		JDBCUtil.commitTransaction();
		assertEquals("2", contar());
	}

	@Test
	public void rollbackAninhadoFazOCommitExternoDesfazer() throws Exception {
		JDBCUtil.currentTransaction(DS);
		inserir("jta externo");
		JDBCUtil.currentTransaction(DS);
		inserir("jta interno");
		// The inner rollback makes the outer commit fail with the expected-COMMIT message; nothing
		// is saved, and a further commit finds no transaction.
		JDBCUtil.rollbackTransaction();
		try {
			JDBCUtil.commitTransaction();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Você esperava um \"COMMIT\""));
		}
		assertEquals("0", contar());
		try {
			JDBCUtil.commitTransaction();
			fail();
		} catch (Exception e) {
			assertEquals("Não existe transação associada a esta sessão!", e.getMessage());
		}
	}

	@Test
	public void conexaoSemTransacao() throws Exception {
		Connection conexao = JDBCUtil.currentConnection(DS);
		assertSame(conexao, JDBCUtil.currentConnection(DS));
		// Without a transaction the same connection is reused, and closeConnection returns true.
		assertTrue(JDBCUtil.closeConnection());
	}
}
