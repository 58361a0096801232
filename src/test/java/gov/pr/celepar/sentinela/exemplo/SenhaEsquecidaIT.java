/*
 * Tests the lost-password flow through the example webapp, using the navegador inherited from
 * AplicacaoExemplo. A GreenMail SMTP server on port 25 captures the new password, which must then
 * log in. Wrong data, or no SMTP server running, must leave the stored password unchanged.
 */
package gov.pr.celepar.sentinela.exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.mail.SentinelaMail;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Senha esquecida pelo filtro: a nova senha vai por e-mail pelo servidor SMTP de
 * sentinelaParametros (127.0.0.1, porta 25), aqui o GreenMail.
 */
public class SenhaEsquecidaIT extends AplicacaoExemplo {

	private static final String SENHA_MARIA = "select senhausuario from usuario where loginusuario = 'maria'";

	private String pedir(String chave, String cpf) throws Exception {
		return navegador.post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD", "CHAVE", chave, "CPF", cpf);
	}

	@Test
	public void novaSenhaPorEmailEntra() throws Exception {
		// Posting only the action, with no CHAVE, returns the form holding the CPF field.
		assertTrue(navegador.post("login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD").contains("name=\"CPF\""));
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The finally block stops GreenMail so later tests find no SMTP server.
		try {
			assertTrue(pedir("maria", "22222222222").contains("Uma nova senha foi enviada para o seu e-mail."));
			MimeMessage[] mensagens = smtp.getReceivedMessages();
			assertEquals(1, mensagens.length);
			assertEquals("maria@exemplo.local", mensagens[0].getAllRecipients()[0].toString());
			assertEquals("Nova senha", mensagens[0].getSubject());
			String corpo = GreenMailUtil.getBody(mensagens[0]).trim();
			// The body must be exactly the phrase plus 8 lowercase letters or digits; the password
			// is the text after ": ".
			assertTrue(corpo, corpo.matches("Sua nova senha: [a-z0-9]{8}"));
			String senha = corpo.substring(corpo.indexOf(": ") + 2);
			assertTrue(new Navegador(18080).entrar("maria", senha).contains("<div id=\"informacao\">Maria Souza</div>"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void senhaEntraNoTextoComoE() {
		// %1 is replaced literally, so $1 and the backslash stay as typed, and %10 is left as is.
		assertEquals("Senha a$1\\b, ramal %10", new SentinelaMail().substituirFrase(1, "Senha %1, ramal %10", "a$1\\b"));
	}

	@Test
	public void dadosErradosOuSmtpForaNaoMudamASenha() throws Exception {
		String antes = BancoTeste.consultar(SENHA_MARIA);
		assertTrue(pedir("maria", "99999999999").contains("Dados incorretos. Verifique o usuário e o CPF informados."));
		assertTrue(pedir("ninguem", "22222222222").contains("Dados incorretos. Verifique o usuário e o CPF informados."));
		// With no SMTP server listening, the send fails after the user and CPF are accepted.
		assertTrue(pedir("maria", "22222222222").contains("Erro ao tentar enviar nova senha por email para usuário"));
		assertEquals(antes, BancoTeste.consultar(SENHA_MARIA));
	}
}
