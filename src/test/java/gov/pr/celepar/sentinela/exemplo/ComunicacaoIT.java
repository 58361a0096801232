/*
 * Drives the example application over HTTP through the Cicerone protocol and through pages that
 * print what the client API returns. The parent class starts Tomcat and recreates the database
 * once per class, so rows written by one test stay visible to the others. Each test gets a fresh
 * Navegador, whose cookies carry the session from call to call. The commands assume the sample
 * users, groups and functions.
 */
package gov.pr.celepar.sentinela.exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;

import org.junit.Test;

/**
 * Protocolo Cicerone, as chamadas da aplicação (SentinelaComunicacao, SentinelaDados,
 * SentinelaAdministracao) e as tags, sobre os dados do exemplo.
 */
public class ComunicacaoIT extends AplicacaoExemplo {

	/**
	 * Builds a Cicerone request on login.jsp. The command comes first, and its own parameters
	 * follow after "&" in the string.
	 */
	private String cicerone(String parametros) throws Exception {
		return navegador.get("login.jsp?CICERONE=" + parametros);
	}

	/**
	 * Returns the text between the resposta tags; 10 is the length of the opening tag. For
	 * "<resposta>OK</resposta>" this gives "OK".
	 */
	private static String resposta(String xml) {
		return xml.substring(xml.indexOf("<resposta>") + 10, xml.indexOf("</resposta>"));
	}

	@Test
	public void ciceroneLogin() throws Exception {
		// DO_LOGIN takes only a login. An unknown login gives ERRO, a login without usable groups
		// gives INVALIDO, and a valid one gives OK.
		assertEquals("ERRO", resposta(cicerone("DO_LOGIN&LOGIN=ninguem")));
		assertEquals("INVALIDO", resposta(cicerone("DO_LOGIN&LOGIN=semgrupo")));
		assertEquals("OK", resposta(cicerone("DO_LOGIN&LOGIN=admin")));
		String menu = cicerone("DO_MENU&USER_ID=1");
		// Menu text is percent-encoded as UTF-8, and nivelpai links a level-2 entry to its level-1
		// parent.
		assertTrue(menu, menu.contains("<menu nivel=\"2\" nivelpai=\"1\" texto=\"Usu%C3%A1rios\" url=\"usuarios.jsp\"></menu>"));
	}

	@Test
	public void ciceroneUrlPathPingELogoff() throws Exception {
		cicerone("DO_LOGIN&LOGIN=maria");
		// The user maria lacks the users function, so DO_URL refuses it but accepts relatorios.
		assertEquals("ERRO", resposta(cicerone("DO_URL&URL=/usuarios.jsp")));
		assertEquals("OK", resposta(cicerone("DO_URL&URL=/relatorios.jsp")));
		// DO_PATH returns the path of the last accepted URL, form-encoded: spaces become "+".
		assertTrue(cicerone("DO_PATH").contains("<mensagem>Cadastro+.+Relat%C3%B3rios</mensagem>"));
		assertEquals("OK", resposta(cicerone("DO_URL&URL=/manutencao.jsp")));
		// manutencao is accepted, yet its path is empty.
		assertTrue(cicerone("DO_PATH").contains("<mensagem></mensagem>"));
		assertEquals("OK", resposta(cicerone("DO_PING")));
		// After DO_LOGOFF, both ping and URL checks fail because the session no longer holds a
		// login.
		assertEquals("OK", resposta(cicerone("DO_LOGOFF")));
		assertEquals("ERRO", resposta(cicerone("DO_PING")));
		assertEquals("ERRO", resposta(cicerone("DO_URL&URL=/relatorios.jsp")));
	}

	@Test
	public void ciceroneExcecaoEPublica() throws Exception {
		// DO_EXCECAO and DO_PUBLICA accept only URLs declared as exception or public pages.
		// Protected pages get ERRO even without a login.
		assertEquals("OK", resposta(cicerone("DO_EXCECAO&URL=/erro.jsp")));
		assertEquals("ERRO", resposta(cicerone("DO_EXCECAO&URL=/usuarios.jsp")));
		assertEquals("OK", resposta(cicerone("DO_PUBLICA&URL=/login.jsp")));
		assertEquals("ERRO", resposta(cicerone("DO_PUBLICA&URL=/usuarios.jsp")));
	}

	@Test
	public void comunicacaoDoUsuarioPrivilegiado() throws Exception {
		navegador.entrar("admin", "segredo1");
		String dados = navegador.get("comunicacao.jsp");
		// comunicacao.jsp prints, on labelled lines, each value the client API returns for the
		// logged-in admin user.
		assertTrue(dados, dados.contains("usuario=1 admin Administrador admin@exemplo.local 11111111111 1111 root=false"));
		assertTrue(dados.contains("sistema=1 grupos=[1, 2]"));
		assertTrue(dados.contains("2 Usuários [http://127.0.0.1:18080/exemplo/usuarios.jsp, 1]"));
		assertTrue(dados.contains("menuPublico=5 Sobre [http://127.0.0.1:18080/exemplo/publica.jsp]; "));
		assertTrue(dados.contains("funcaoAtual=Comunicação path=Comunicação operacoes=C"));
		assertTrue(dados.contains("geralUsuarios=1 Administrador [admin, 11111111111, admin@exemplo.local, 1111, null]; 3 Bruno"));
		assertTrue(dados.contains("geralOperacoes=0 Alterar [A]; 0 Consultar [C]; 0 Excluir [E]; 0 Incluir [I]; "));
		assertTrue(dados.contains("usuarioById=Maria Souza"));
		assertTrue(dados.contains("usuariosSistemaByNome=1 Administrador [admin, 11111111111, admin@exemplo.local, 1111, null]; \n"));
		assertTrue(dados.contains("usuariosSistemaByCodigo=2 Maria Souza [maria, 22222222222, maria@exemplo.local, 2222, null]; \n"));
		assertTrue(dados.contains("sistemas=1 exemplo [Sistema de exemplo, EXE]; 2 outro [Outro sistema, OUT]; "));
		assertTrue(dados.contains("timoneiro=1 exemplo [Sistema de exemplo, EXE]; \n"));
		assertTrue(dados.contains("mensagens=2"));
		assertTrue(dados.contains("nomeFuncao=Usuários"));
	}

	@Test
	public void comunicacaoDoUsuarioSemPrivilegio() throws Exception {
		navegador.entrar("maria", "segredo2");
		String dados = navegador.get("comunicacao.jsp");
		assertTrue(dados, dados.contains("usuario=2 maria Maria Souza"));
		assertTrue(dados.contains("grupos=2 Usuários [Acesso permitido!]; "));
		// Calls that need privileged information print null for this user instead of failing the
		// page.
		assertTrue(dados.contains("geralUsuarios=null"));
		assertTrue(dados.contains("geralGrupos=null"));
		assertTrue(dados.contains("usuarioById=null"));
		assertTrue(dados.contains("usuariosSistema=null"));
		// The non-privileged user sees only the system it belongs to.
		assertTrue(dados.contains("sistemas=1 exemplo [Sistema de exemplo, EXE]; \n"));
	}

	@Test
	public void autorizaOperacaoEDesconectar() throws Exception {
		navegador.entrar("admin", "segredo1");
		// Operation C is allowed for this function. E is refused with the access message, and
		// desconectar ends the session, so the next page asks for a login.
		assertEquals("operacao autorizada", navegador.get("comunicacao.jsp?acao=operacao&tipo=C"));
		assertTrue(navegador.get("comunicacao.jsp?acao=operacao&tipo=E").contains("<p id=\"mensagem\">Você não tem acesso a esta operação.</p>"));
		assertEquals("desconectado", navegador.get("comunicacao.jsp?acao=desconectar"));
		assertTrue(navegador.get("principal.jsp").contains("name=\"formLogin\""));
	}

	@Test
	public void administracaoDeVinculos() throws Exception {
		navegador.entrar("admin", "segredo1");
		assertEquals("vincular ok", navegador.get("comunicacao.jsp?acao=vincular&usuario=5&grupo=2"));
		assertEquals("1", BancoTeste.consultar("select count(*) from usuarioGrupo where codusuario = 5 and codgrupo = 2"));
		assertEquals("desvincular ok", navegador.get("comunicacao.jsp?acao=desvincular&usuario=5&grupo=2"));
		// Linking and unlinking each leave a log row, true then false, with author 1.
		assertEquals("true,false", BancoTeste.consultar("select string_agg(acesso::text, ',' order by datahora) from log_usuario_grupo where codusuario = 5 and autor = 1"));

		Navegador maria = new Navegador(18080);
		maria.entrar("maria", "segredo2");
		// The user maria is refused before any write because her group has no
		// privileged-information access.
		assertEquals("vincular recusado: Grupo não possui acesso a informações privilegiadas!", maria.get("comunicacao.jsp?acao=vincular&usuario=5&grupo=2"));
		// Creates a gestor user in group 2 with privileged information for system 1. The stored
		// password is the digest of login plus password.
		BancoTeste.executar("insert into usuario (codusuario, loginusuario, senhausuario, datatrocasenha) values (9, 'gestor', md5('gestorsegredo9'), now());"
				+ " insert into usuarioGrupo values (2, 9); insert into usuariosistema (codusuario, codsistema, informacoesprivilegiadas) values (9, 1, true)");
		Navegador gestor = new Navegador(18080);
		gestor.entrar("gestor", "segredo9");
		// The gestor user passes the privilege check but still fails to link. A zero count for
		// user 5 shows that neither this attempt nor the earlier link and unlink left a row.
		assertEquals("vincular recusado: Erro ao vincular usuario 5 do grupo 2.", gestor.get("comunicacao.jsp?acao=vincular&usuario=5&grupo=2"));
		assertEquals("0", BancoTeste.consultar("select count(*) from usuarioGrupo where codusuario = 5"));
	}

	@Test
	public void dadosSemLogin() throws Exception {
		// dados.jsp calls the data API without any login and still gets names, emails and groups.
		String dados = navegador.get("dados.jsp");
		assertTrue(dados, dados.contains("nome=Maria Souza\nnomes=[Administrador, Maria Souza]\nemail=admin@exemplo.local\n"));
		assertTrue(dados.contains("emails={1=admin@exemplo.local, 2=maria@exemplo.local}\ngrupo=Administradores\ngrupos=[Administradores, Outro grupo]"));
	}

	@Test
	public void tagsDeMenuEDeInformacao() throws Exception {
		String pagina = navegador.entrar("admin", "segredo1");
		assertTrue(pagina, pagina.contains("oCMenu.makeMenu('_2','_1','Usuários','http://127.0.0.1:18080/exemplo/usuarios.jsp');"));
		assertTrue(pagina.contains("<a href='http://127.0.0.1:18080/exemplo/relatorios.jsp' title='Relatórios'>"));
		assertTrue(pagina.contains("<img src='?SENTINELA=SENTINELA_REQUEST_IMAGE&IMAGEM=selo_sentinela.png' border='0'>"));
		// Messages in effect are joined with an hr separator, and an expired message is left out.
		assertTrue(pagina.contains("Manutenção programada no sábado.\n<hr />\nAviso aos administradores."));
		assertFalse(pagina.contains("Aviso vencido."));
		pagina = new Navegador(18080).entrar("admin", "segredo1");
		// The first login recorded an access, so a second login shows the last login as
		// day/month/year and time.
		assertTrue(pagina.matches("(?s).*<div id=\"lastLogin\">\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d</div>.*"));
		assertTrue(navegador.get("publica.jsp").contains("<td><a href='http://127.0.0.1:18080/exemplo/publica.jsp'>Sobre</a></td>"));
		// The administrators' message is shown only to members of a group that has it.
		assertFalse(new Navegador(18080).entrar("maria", "segredo2").contains("Aviso aos administradores."));
	}

	@Test
	public void tagsDeOperacoesECaminho() throws Exception {
		navegador.entrar("admin", "segredo1");
		String pagina = navegador.get("usuarios.jsp");
		// On a page with a parent function, the path tag joins names with " > ". The operation
		// tags show the block for granted operations and the alternative for missing ones.
		assertTrue(pagina, pagina.contains("<div id=\"path\">Cadastro > Usuários</div>"));
		assertTrue(pagina.contains("<button>Incluir e alterar</button>"));
		assertFalse(pagina.contains("<button>Excluir</button>"));
		assertTrue(pagina.contains("<span>Sem exclusão</span>"));
	}
}
