/*
 * Checks the filter's work through the example application over HTTP: login, lockout, page access,
 * password changes, logoff, ping and the seal image. The database is recreated only once per
 * class, so tests that need a user in a special state create their own with novoUsuario under a
 * unique login. State is checked both in the HTML returned and directly in the database.
 */
package gov.pr.celepar.sentinela.exemplo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;

import java.io.File;
import java.net.HttpCookie;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Os trabalhos do filtro pela aplicação de exemplo, por HTTP.
 */
public class ExemploIT extends AplicacaoExemplo {

	/** Um usuário do grupo Usuários, só deste teste. */
	private static void novoUsuario(String login, String senha, int tentativas) throws Exception {
		// Stores the password as the database digest of login followed by password, which is the
		// value the login compares. Presets the attempt counter and links the new user to group 2.
		BancoTeste.executar("insert into usuario (loginusuario, nomeusuario, senhausuario, datatrocasenha, tentativasacessos) values ('" + login
				+ "', 'Teste " + login + "', md5('" + login + senha + "'), now(), " + tentativas + ");"
				+ " insert into usuarioGrupo select 2, codusuario from usuario where loginusuario = '" + login + "'");
	}

	@Test
	public void entrarComSenhaCerta() throws Exception {
		String pagina = navegador.entrar("admin", "segredo1");
		assertTrue(pagina, pagina.contains("<div id=\"informacao\">Administrador</div>"));
		assertTrue(pagina.contains("Aviso aos administradores."));
		// Fails with an exception if the login cookie is missing. The next login page pre-fills
		// the login from the cookie's value.
		HttpCookie cookie = navegador.cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("SENTINELA_COOKIE_LOGIN")).findFirst().get();
		assertEquals("admin", cookie.getValue());
		assertTrue(navegador.get("login.jsp").contains("value=\"admin\""));
		// A successful login leaves a log_login row with sucesso true.
		assertEquals("true", BancoTeste.consultar("select sucesso::text from log_login where codusuario = 1"));
	}

	@Test
	public void senhaErradaContaATentativa() throws Exception {
		assertTrue(navegador.entrar("maria", "errada").contains("Usuário ou senha inválidos."));
		// A failed login raises the user's counter from 0 to 1.
		assertEquals("1", BancoTeste.consultar("select tentativasacessos from usuario where loginusuario = 'maria'"));
	}

	@Test
	public void entradaRecusadaNaSessaoLogadaDeixaASessaoFora() throws Exception {
		navegador.entrar("admin", "segredo1");
		// A failed login inside a logged-in session also ends that session, and the page still
		// answers with status 200.
		assertTrue(navegador.entrar("admin", "errada").contains("Usuário ou senha inválidos."));
		assertTrue(navegador.get("principal.jsp").contains("name=\"formLogin\""));
		assertEquals(200, navegador.status);
		navegador.entrar("admin", "segredo1");
		// A login refused for lack of groups also drops the admin session opened just before.
		navegador.entrar("semgrupo", "segredo5");
		assertTrue(navegador.get("principal.jsp").contains("name=\"formLogin\""));
	}

	@Test
	public void chaveBloqueada() throws Exception {
		assertTrue(navegador.entrar("bloqueado", "segredo3").contains("Usuário bloqueado em todos os sistemas."));
		novoUsuario("tentativas", "segredo6", 4);
		// With the counter already at 4, even the right password blocks the key, and the block is
		// written to the database.
		assertTrue(navegador.entrar("tentativas", "segredo6").contains("Sua chave foi bloqueada por exceder o limite de tentativas de acesso."));
		assertEquals("true", BancoTeste.consultar("select bloqueado::text from usuario where loginusuario = 'tentativas'"));
		assertTrue(navegador.entrar("semgrupo", "segredo5").contains("Todos os seus grupos estão bloqueados neste sistema."));
	}

	@Test
	public void acessoAsPaginas() throws Exception {
		assertTrue(navegador.get("publica.jsp").contains("<h1>Página pública</h1>"));
		assertTrue(navegador.get("usuarios.jsp").contains("name=\"formLogin\""));
		navegador.entrar("maria", "segredo2");
		assertTrue(navegador.get("relatorios.jsp").contains("<h1>Relatórios</h1>"));
		assertTrue(navegador.get("usuarios.jsp").contains("<p id=\"mensagem\">Você não tem acesso a esta função.</p>"));
		// A granted function shows its page. A function the user lacks and a blocked function each
		// show their own message in place of the page.
		assertTrue(navegador.get("manutencao.jsp").contains("<p id=\"mensagem\">Esta função está bloqueada.</p>"));
	}

	@Test
	public void trocaDeSenhaLogado() throws Exception {
		novoUsuario("troca", "segredo7", 0);
		// A fresh user's logged-in page already carries the password change form.
		assertTrue(navegador.entrar("troca", "segredo7").contains(">Confirme a nova senha:</td>"));
		// The array holds name/value pairs. Indexes 5 and 7 hold the new password and its
		// confirmation, and the steps below change them.
		String[] campos = { "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD", "SENHA_ATUAL", "segredo7", "NEW_SENHA", "vk7q9w", "NEW_SENHA_CONF", "" };
		// Checks run in order: empty fields, then a mismatched confirmation, then the password
		// rules; the last candidate, with non-ASCII letters, passes.
		assertTrue(navegador.post("principal.jsp", campos).contains("Preencha todos os campos para trocar a senha."));
		campos[7] = "outra9";
		assertTrue(navegador.post("principal.jsp", campos).contains("A nova senha e a sua confirmação são diferentes."));
		campos[5] = campos[7] = "ab1";
		assertTrue(navegador.post("principal.jsp", campos).contains("O tamanho mínimo para a senha é de 5 caracteres!"));
		campos[5] = campos[7] = "vk7ção9";
		assertTrue(navegador.post("principal.jsp", campos).contains("Senha alterada com sucesso."));
		// A new browser logs in with the new password, which proves it was stored.
		assertTrue(new Navegador(18080).entrar("troca", "vk7ção9").contains("Teste troca"));
	}

	@Test
	public void senhaExpiradaTrocadaNoLogin() throws Exception {
		// A request without the password fields only shows the change form; "Preencha" appears
		// only once the fields are sent empty.
		String pagina = navegador.post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "expirado", "SENHA", "");
		assertTrue(pagina.contains("name=\"NEW_SENHA_CONF\""));
		assertFalse(pagina.contains("Preencha todos os campos"));
		assertTrue(navegador.post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "expirado", "SENHA_ATUAL", "",
				"NEW_SENHA", "", "NEW_SENHA_CONF", "").contains("Preencha todos os campos para trocar a senha."));
		pagina = navegador.entrar("expirado", "segredo4");
		assertTrue(pagina.contains("Sua senha expirou. Informe uma nova senha."));
		assertTrue(pagina.contains("name=\"NEW_SENHA_CONF\""));
		// The expired user's change form takes the login in CHAVE together with the current
		// password.
		pagina = navegador.post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "expirado", "SENHA_ATUAL", "segredo4",
				"NEW_SENHA", "pq8w3z", "NEW_SENHA_CONF", "pq8w3z");
		assertTrue(pagina.contains("Senha alterada com sucesso."));
		assertTrue(navegador.entrar("expirado", "pq8w3z").contains("Ester Expirada"));
	}

	@Test
	public void sairPingESelo() throws Exception {
		navegador.entrar("maria", "segredo2");
		assertTrue(navegador.get("principal.jsp?SENTINELA=SENTINELA_REQUEST_PING").contains("<resposta>OK</resposta>"));
		assertTrue(navegador.get("principal.jsp?SENTINELA=SENTINELA_REQUEST_LOGOFF").contains("name=\"formLogin\""));
		assertTrue(navegador.get("principal.jsp").contains("name=\"formLogin\""));
		// After logoff, ping answers ERRO.
		assertTrue(navegador.get("principal.jsp?SENTINELA=SENTINELA_REQUEST_PING").contains("<resposta>ERRO</resposta>"));
		byte[] selo = navegador.bytes("login.jsp?SENTINELA=SENTINELA_REQUEST_IMAGE&IMAGEM=selo_sentinela.png");
		// The image is served byte for byte from the library's classpath resource. An unknown name
		// gives 404.
		assertArrayEquals(Files.readAllBytes(new File("src/main/resources/gov/pr/celepar/sentinela/client/imagem/selo_sentinela.png").toPath()), selo);
		navegador.bytes("login.jsp?SENTINELA=SENTINELA_REQUEST_IMAGE&IMAGEM=nenhuma.png");
		assertEquals(404, navegador.status);
	}
}
