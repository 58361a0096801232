/*
 * Integration test that starts an in-memory LDAP directory with a plain LDAP listener and an LDAPS
 * listener on the loopback address. The LDAPS listener uses a freshly generated certificate that
 * the JVM trusts through the trust-store system properties. The test then starts the example
 * webapp in an embedded Tomcat that authenticates over that LDAPS port. Tests drive the webapp
 * through Navegador, or call AutenticacaoLDAP and AutenticacaoLDAPSSL directly after apontar
 * points them at a port. iniciar must run first, and entries and database rows added by one test
 * remain for the others. An access-log handler keeps a shared count of open directory connections.
 */
package gov.pr.celepar.sentinela.exemplo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoLDAP;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoLDAPInterface;
import gov.pr.celepar.sentinela.client.autenticacao.AutenticacaoLDAPSSL;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

/**
 * Autenticação LDAP num servidor LDAP em memória desta máquina: LDAP simples e LDAPS com um
 * certificado gerado, confiado por javax.net.ssl.trustStore. O exemplo usa AutenticacaoLDAPSSL
 * pelas configurações.
 */
public class LdapIT {

	/**
	 * Root DN from which every entry DN and the configured base directory are built.
	 */
	private static final String BASE = "dc=exemplo,dc=local";
	private static InMemoryDirectoryServer ldap;
	/** Conexões abertas no servidor LDAP, pelo seu log de acesso. */
	private static final AtomicInteger abertas = new AtomicInteger();
	private static Tomcat tomcat;

	/**
	 * Runs the running JVM's own keytool, so nothing depends on PATH; output goes to the test's
	 * console, and setup fails unless the exit code is 0.
	 */
	private static void keytool(String... argumentos) throws Exception {
		String[] comando = new String[argumentos.length + 1];
		comando[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(argumentos, 0, comando, 1, argumentos.length);
		assertEquals(0, new ProcessBuilder(comando).inheritIO().start().waitFor());
	}

	/**
	 * Adds an inetOrgPerson under ou=pessoas; cn and sn both take nome, and mail is derived from
	 * uid.
	 */
	private static void pessoa(String uid, String nome, String senha) throws Exception {
		ldap.add("dn: uid=" + uid + ",ou=pessoas," + BASE, "objectClass: top", "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + nome,
				"sn: " + nome, "mail: " + uid + "@ldap.local", "userPassword: " + senha);
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		// The test database is rebuilt before the webapp starts against it.
		BancoTeste.recriar("sentinela_teste");
		File pasta = new File("target/ldap");
		pasta.mkdirs();
		File chaves = new File(pasta, "servidor.p12"), certificado = new File(pasta, "servidor.crt"), confianca = new File(pasta, "confianca.p12");
		// Old files are removed because keytool refuses to add an alias that already exists in a
		// store.
		for (File f : Arrays.asList(chaves, certificado, confianca)) {
			f.delete();
		}
		// CN localhost plus an IP SAN lets hostname checks pass when clients connect by IP; two
		// days of validity covers a run.
		keytool("-genkeypair", "-alias", "ldap", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-keystore", chaves.getPath(), "-storepass", "segredo");
		keytool("-exportcert", "-alias", "ldap", "-keystore", chaves.getPath(), "-storepass", "segredo", "-file", certificado.getPath());
		keytool("-importcert", "-noprompt", "-alias", "ldap", "-file", certificado.getPath(), "-keystore", confianca.getPath(), "-storepass", "segredo");
		// Set before anything uses the default SSL context, which reads these properties when
		// first created.
		System.setProperty("javax.net.ssl.trustStore", confianca.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "segredo");

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// {SSHA}: SHA-1 over the password followed by an 8-byte salt, stored as digest then salt,
		// the layout senhaComSal checks.
		config.setPasswordEncoders(new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA}", Base64PasswordEncoderOutputFormatter.getInstance(),
				MessageDigest.getInstance("SHA-1"), 8, true, true));
		// Counts CONNECT and DISCONNECT access-log lines by substring; the counter is atomic
		// because the server publishes from its own threads.
		config.setAccessLogHandler(new Handler() {
			public void publish(LogRecord registro) {
				if (registro.getMessage().contains("] CONNECT ")) {
					abertas.incrementAndGet();
				} else if (registro.getMessage().contains("] DISCONNECT ")) {
					abertas.decrementAndGet();
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(chaves, "segredo".toCharArray(), "PKCS12", "ldap"), null);
		InetAddress local = InetAddress.getByName("127.0.0.1");
		// Port 0 lets each listener take a free port; tests read the real ones with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", local, 0, null),
				InMemoryListenerConfig.createLDAPSConfig("ldaps", local, 0, ssl.createSSLServerSocketFactory(), null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: exemplo");
		ldap.add("dn: ou=pessoas," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: pessoas");
		// organizacoesPorLdaps expects exactly pessoas and sistemas as the organizational units
		// under the base.
		ldap.add("dn: ou=sistemas," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: sistemas");
		pessoa("maria", "Maria Souza", "ldap-maria");
		pessoa("novo", "Novo Ldap", "ldap-novo");
		ldap.startListening();

		File configuracao = new File(pasta, "sentinela.xml");
		// The example's sentinela.xml is copied with the AutenticacaoSentinelaBD entry swapped for
		// AutenticacaoLDAPSSL, and the server, LDAPS port and base directory entries are inserted
		// right after it; nothing changes if that exact text is absent.
		Files.writeString(configuracao.toPath(), Files.readString(new File("exemplo/webapp/WEB-INF/classes/sentinela.xml").toPath()).replace(
				"AutenticacaoSentinelaBD</entry>", "AutenticacaoLDAPSSL</entry>\n\t<entry key=\"ldapServidores\">127.0.0.1</entry>\n"
						+ "\t<entry key=\"ldapPortas\">" + ldap.getListenPort("ldaps") + "</entry>\n\t<entry key=\"ldapDiretorioBase\">" + BASE + "</entry>"));
		// Tests reach this Tomcat through Navegador(18080).
		tomcat = ServidorExemplo.iniciar(18080, "sentinela_teste", configuracao);
	}

	@AfterClass
	public static void parar() throws Exception {
		// Tomcat stops before the directory; shutDown(true) also closes connections still open.
		tomcat.stop();
		tomcat.destroy();
		ldap.shutDown(true);
	}

	/**
	 * Points the object at a single server and port and returns it with its own type, so calls can
	 * chain.
	 */
	private static <T extends AutenticacaoLDAPInterface> T apontar(T autenticacao, int porta) {
		autenticacao.setListServerLDAP(Arrays.asList("127.0.0.1"));
		autenticacao.setListPortLDAP(Arrays.asList(porta));
		autenticacao.setDiretorioBaseLDAP(BASE);
		return autenticacao;
	}

	/** userPassword é {SSHA}: o SHA-1 da senha seguida do sal, e o sal. */
	private static void senhaComSal(String uid, String senha) throws Exception {
		String valor = ldap.getEntry("uid=" + uid + ",ou=pessoas," + BASE).getAttributeValue("userPassword");
		assertTrue(valor, valor.startsWith("{SSHA}"));
		// Drops the 6-character {SSHA} prefix; the decoded bytes are a 20-byte SHA-1 digest
		// followed by the salt, for example 28 bytes with an 8-byte salt.
		byte[] bytes = Base64.getDecoder().decode(valor.substring(6));
		assertTrue(bytes.length > 20);
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(senha.getBytes("UTF-8"));
		// Hashes the password bytes and then the salt bytes from offset 20 to the end; the result
		// must equal the first 20 bytes.
		sha.update(bytes, 20, bytes.length - 20);
		assertArrayEquals(sha.digest(), Arrays.copyOf(bytes, 20));
	}

	@Test
	public void entrarPeloFiltroComLdaps() throws Exception {
		Navegador navegador = new Navegador(18080);
		// Under LDAP the login page must carry no hex_md5 script; entrar posts the raw password
		// when the page has no security code.
		assertFalse(navegador.get("login.jsp").contains("hex_md5"));
		assertTrue(navegador.entrar("maria", "errada").contains("Usuário ou senha inválidos."));
		assertTrue(navegador.entrar("maria", "ldap-maria").contains("<div id=\"informacao\">Maria Souza</div>"));
	}

	@Test
	public void usuarioSoDoLdapEVinculado() throws Exception {
		Navegador navegador = new Navegador(18080);
		// A user present only in LDAP is first created in the database with the LDAP name and no
		// groups, and is asked to log in again.
		assertTrue(navegador.entrar("novo", "ldap-novo").contains("Seu usuário foi vinculado ao sistema. Entre novamente."));
		assertEquals("Novo Ldap", BancoTeste.consultar("select nomeusuario from usuario where loginusuario = 'novo'"));
		assertEquals("0", BancoTeste.consultar("select count(*) from usuarioGrupo ug join usuario u using (codusuario) where loginusuario = 'novo'"));
		// After datatrocasenha is set and a usuarioGrupo row is added, the same credentials reach
		// the main page.
		BancoTeste.executar("update usuario set datatrocasenha = now() where loginusuario = 'novo';"
				+ " insert into usuarioGrupo select 2, codusuario from usuario where loginusuario = 'novo'");
		assertTrue(navegador.entrar("novo", "ldap-novo").contains("<div id=\"informacao\">Novo Ldap</div>"));
	}

	@Test
	public void trocaDeSenhaPeloFiltroGravaSenhaComSalNoLdap() throws Exception {
		pessoa("troca", "Troca Ldap", "ldap-troca1");
		BancoTeste.executar("insert into usuario (loginusuario, nomeusuario, datatrocasenha) values ('troca', 'Troca Ldap', now());"
				+ " insert into usuarioGrupo select 2, codusuario from usuario where loginusuario = 'troca'");
		Navegador navegador = new Navegador(18080);
		// The change runs through the login page's change-password request, then the stored value
		// must be a salted hash of the new password.
		assertTrue(navegador.post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "troca", "SENHA_ATUAL", "ldap-troca1",
				"NEW_SENHA", "vk7q9w", "NEW_SENHA_CONF", "vk7q9w").contains("Senha alterada com sucesso."));
		senhaComSal("troca", "vk7q9w");
		assertTrue(navegador.entrar("troca", "vk7q9w").contains("<div id=\"informacao\">Troca Ldap</div>"));
		// A fresh session is used so the old password is checked without the current login.
		assertTrue(new Navegador(18080).entrar("troca", "ldap-troca1").contains("Usuário ou senha inválidos."));
	}

	@Test
	public void senhaEsquecidaNaoDisponivel() throws Exception {
		assertTrue(new Navegador(18080).post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD", "CHAVE", "maria", "CPF", "22222222222")
				.contains("Funcionalidade não disponível!"));
	}

	@Test
	public void ldapSimplesAutenticaETrocaSenha() throws Exception {
		pessoa("simples", "Simples Ldap", "ldap-simples1");
		// Uses the plain LDAP listener; autentica returns null on a wrong password and
		// loadAtributos returns null for an unknown uid.
		AutenticacaoLDAP autenticacao = apontar(new AutenticacaoLDAP(), ldap.getListenPort("ldap"));
		assertEquals("Simples Ldap", autenticacao.autentica("simples", "ldap-simples1", null).getNome());
		assertNull(autenticacao.autentica("simples", "errada", null));
		assertTrue(autenticacao.trocarSenha("simples", "ldap-simples1", "novaSimples2"));
		senhaComSal("simples", "novaSimples2");
		assertNotNull(autenticacao.autentica("simples", "novaSimples2", null));
		assertNull(autenticacao.autentica("simples", "ldap-simples1", null));
		assertEquals("Simples Ldap", autenticacao.loadAtributos("simples").getNome());
		assertNull(autenticacao.loadAtributos("ninguem"));
	}

	@Test
	public void organizacoesPorLdaps() throws Exception {
		// List equality is order-sensitive, so the units must come back in this order.
		assertEquals(Arrays.asList("pessoas", "sistemas"), apontar(new AutenticacaoLDAPSSL(), ldap.getListenPort("ldaps")).getOrganizacoes());
	}

	@Test
	public void ldapsFechaAsConexoes() throws Exception {
		// Lets disconnects from earlier tests reach the log before the baseline is read.
		Thread.sleep(500);
		int antes = abertas.get();
		AutenticacaoLDAPSSL autenticacao = apontar(new AutenticacaoLDAPSSL(), ldap.getListenPort("ldaps"));
		assertNotNull(autenticacao.autentica("maria", "ldap-maria", null));
		assertNull(autenticacao.autentica("maria", "errada", null));
		// Waits up to 50 × 100 ms = 5 s for the count to drop back to the baseline.
		for (int i = 0; i < 50 && abertas.get() > antes; i++) {
			Thread.sleep(100);
		}
		assertTrue(abertas.get() + " > " + antes, abertas.get() <= antes);
	}

	@Test
	public void servidorInalcancavel() throws Exception {
		int fechada;
		// Binding and then closing a socket yields a free port that nothing listens on; both
		// classes must return null there rather than throw.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			fechada = s.getLocalPort();
		}
		assertNull(apontar(new AutenticacaoLDAP(), fechada).autentica("maria", "ldap-maria", null));
		assertNull(apontar(new AutenticacaoLDAPSSL(), fechada).autentica("maria", "ldap-maria", null));
	}
}
