/*
 * Checks password authentication and the new-password rules against the recreated test database.
 * The facade takes a plain password, and the BD class takes a digest built in the browser from a
 * security code. Every rule failure in validarSenha is a SentinelaException whose exact message
 * the helper compares.
 */
package gov.pr.celepar.sentinela.client.autenticacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.facade.AutenticacaoFacade;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.util.Criptografia;

import org.junit.BeforeClass;
import org.junit.Test;

public class AutenticacaoTest {

	/**
	 * Runs once per class. BancoTeste.preparar recreates sentinela_teste and binds the DataSource
	 * in JNDI, where DAOFactoryClient finds it.
	 */
	@BeforeClass
	public static void preparar() throws Exception {
		BancoTeste.preparar();
	}

	@Test
	public void senhaSimplesPelaFacade() throws Exception {
		// A null third argument means no security code. A wrong password and an unknown login both
		// yield null rather than an exception.
		assertEquals("Maria Souza", AutenticacaoFacade.autenticarUsuario("maria", "segredo2", null).getNome());
		assertNull(AutenticacaoFacade.autenticarUsuario("maria", "errada", null));
		assertNull(AutenticacaoFacade.autenticarUsuario("ninguem", "segredo2", null));
	}

	@Test
	public void senhaComCodigoDeSeguranca() throws Exception {
		AutenticacaoSentinelaBD bd = new AutenticacaoSentinelaBD();
		String codigo = "4f1c";
		// The browser value is the digest of the code followed by the digest of login plus
		// password. The server can only match it by applying the same code to the stored
		// login-plus-password digest.
		String doNavegador = Criptografia.criptografar(codigo + Criptografia.criptografar("maria" + "segredo2"));
		assertNotNull(bd.autentica("maria", doNavegador, codigo));
		// The same construction with a wrong password yields null, so the code alone does not let
		// the user in.
		assertNull(bd.autentica("maria", Criptografia.criptografar(codigo + Criptografia.criptografar("mariaerrada")), codigo));
		// Pins criptografar to a fixed 32-hex-digit result, so a change of algorithm or output
		// format breaks here.
		assertEquals("5f933566e6a228758725650790720349", Criptografia.criptografar("password"));
	}

	/**
	 * Passes only if validarSenha throws with exactly this message. fail(nova) throws an
	 * AssertionError, which the catch does not take, and it names the candidate that wrongly
	 * passed.
	 */
	private static void recusada(Usuario u, String antiga, String nova, String mensagem) {
		try {
			AutenticacaoFacade.validarSenha(u, antiga, nova);
			fail(nova);
		} catch (SentinelaException e) {
			assertEquals(mensagem, e.getMessage());
		}
	}

	@Test
	public void regrasDaNovaSenha() throws Exception {
		// The user comes from the DAO because the personal-information rule compares the candidate
		// with this user's stored data.
		Usuario u = DAOFactoryClient.getDAOFactory().getBusinessSeguranca().getUsuarioByLogin("maria");
		recusada(u, "segredo2", null, "Senha não foi informada!");
		recusada(u, "segredo2", "ab1", "O tamanho mínimo para a senha é de 5 caracteres!");
		recusada(u, "segredo2", "Curitiba77", "Você utilizou um prefixo na senha não permitido!");
		// Rejected as too close to the old password even though it has a different length.
		recusada(u, "segredo2", "xgredy9", "Nova senha muito similar com a antiga!");
		recusada(u, "segredo2", "k2222zz", "Senha baseada em informações pessoais!");
		// The login appears here in another letter case and is still rejected, so this comparison
		// does not depend on case.
		recusada(u, "segredo2", "zzMARIx", "Senha baseada em informações pessoais!");
		// A candidate that clears every rule returns true instead of throwing.
		assertTrue(AutenticacaoFacade.validarSenha(u, "segredo2", "vk7q9w"));
	}
}
