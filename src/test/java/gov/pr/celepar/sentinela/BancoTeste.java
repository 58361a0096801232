package gov.pr.celepar.sentinela;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Banco PostgreSQL de teste, feito do esquema da biblioteca e dos dados do exemplo, e o
 * DataSource dele no JNDI (naming do Tomcat) onde o Connector o procura.
 */
public class BancoTeste {

	public static final String HOST = System.getProperty("sentinela.db.host", "127.0.0.1");
	public static final String PORTA = System.getProperty("sentinela.db.port", "5432");
	public static final String USUARIO = System.getProperty("sentinela.db.user", "postgres");

	private static boolean jndi;

	public static String url(String banco) {
		return "jdbc:postgresql://" + HOST + ":" + PORTA + "/" + banco;
	}

	/** Recria o banco com o esquema e os dados do exemplo. */
	public static void recriar(String banco) throws Exception {
		try (Connection c = DriverManager.getConnection(url("postgres"), USUARIO, "")) {
			c.createStatement().execute("drop database if exists " + banco + " with (force)");
			c.createStatement().execute("create database " + banco);
		}
		try (Connection c = DriverManager.getConnection(url(banco), USUARIO, "")) {
			c.createStatement().execute(new String(BancoTeste.class.getResourceAsStream("/sentinela/schema.sql").readAllBytes(), StandardCharsets.UTF_8));
			c.createStatement().execute(new String(Files.readAllBytes(Paths.get("exemplo/dados.sql")), StandardCharsets.UTF_8));
		}
	}

	/** Recria o banco sentinela_teste e o liga a java:/comp/env/jdbc/SentinelaClientDS. */
	public static void preparar() throws Exception {
		recriar("sentinela_teste");
		if (!jndi) {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
			System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
			PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setUrl(url("sentinela_teste"));
			ds.setUser(USUARIO);
			InitialContext ic = new InitialContext();
			ic.createSubcontext("java:");
			ic.createSubcontext("java:/comp");
			ic.createSubcontext("java:/comp/env");
			ic.createSubcontext("java:/comp/env/jdbc");
			ic.bind("java:/comp/env/jdbc/SentinelaClientDS", ds);
			jndi = true;
		}
	}

	public static void executar(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url("sentinela_teste"), USUARIO, ""); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	/** A primeira coluna da primeira linha. */
	public static String consultar(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url("sentinela_teste"), USUARIO, ""); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
