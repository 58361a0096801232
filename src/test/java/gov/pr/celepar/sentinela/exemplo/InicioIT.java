/*
 * Starts the example with a copy of its configuration whose system name is absent from the
 * database, so system loading fails and the login page must show that. It also collects the
 * messages that SentinelaListener logs and checks the context, session and attribute events. It
 * starts its own Tomcat instead of extending AplicacaoExemplo because it needs a different
 * configuration file.
 */
package gov.pr.celepar.sentinela.exemplo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O início do exemplo com um sistema que não existe no banco, e o SentinelaListener do web.xml.
 */
public class InicioIT {

	/**
	 * The name must match the listener's logger. Holding it in a static field keeps
	 * java.util.logging from discarding the logger, along with its level and handler.
	 */
	private static final Logger LISTENER = Logger.getLogger("gov.pr.celepar.sentinela.geral.SentinelaListener");
	/**
	 * Tomcat threads add messages while the test thread reads them.
	 */
	private static final List<String> registros = new CopyOnWriteArrayList<String>();
	private static Tomcat tomcat;

	@BeforeClass
	public static void iniciar() throws Exception {
		// FINE lets the listener's detailed messages through. The handler keeps the default level,
		// so it records everything that reaches it.
		LISTENER.setLevel(Level.FINE);
		LISTENER.addHandler(new Handler() {
			public void publish(LogRecord registro) {
				registros.add(registro.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		BancoTeste.recriar("sentinela_teste");
		File configuracao = File.createTempFile("sentinela", ".xml");
		// Only text between ">" and "<" equal to exemplo is replaced, which renames the system
		// while leaving other occurrences untouched.
		Files.writeString(configuracao.toPath(), Files.readString(new File("exemplo/webapp/WEB-INF/classes/sentinela.xml").toPath())
				.replace(">exemplo<", ">inexistente<"));
		tomcat = ServidorExemplo.iniciar(18080, "sentinela_teste", configuracao);
	}

	@AfterClass
	public static void parar() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void sistemaQueNaoCarregaMostraOErroNoLogin() throws Exception {
		String pagina = new Navegador(18080).get("principal.jsp");
		assertTrue(pagina, pagina.contains("Não foi possível inicializar o sistema. Contate o administrador."));
		// When initialization fails, the login page omits the seal image.
		assertFalse(pagina.contains("selo_sentinela"));
		String esqueci = new Navegador(18080).post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD");
		// The lost-password answer still renders, with its text in place of a phone number.
		assertTrue(esqueci, esqueci.contains("telefone: (verifique telefone)."));
	}

	@Test
	public void listenerRegistraContextoESessao() throws Exception {
		// A single request creates a session and stores SENTINELA_LOGIN in it, which produces the
		// session messages checked below.
		new Navegador(18080).get("login.jsp");
		assertTrue(registros.toString(), registros.contains("Contexto inicializado..."));
		assertTrue(registros.stream().anyMatch(r -> r.startsWith("Sessão Criada - ")));
		assertTrue(registros.stream().anyMatch(r -> r.startsWith("Attributo Adicionado a Sessão - ") && r.endsWith(" - SENTINELA_LOGIN")));
	}
}
