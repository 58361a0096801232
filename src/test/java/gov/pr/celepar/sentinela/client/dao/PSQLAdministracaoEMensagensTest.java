/*
 * Exercises the PostgreSQL administration DAO and the system-message DAO on the sample data. The
 * database is recreated before every test, so the links and log rows one test writes are gone in
 * the next.
 */
package gov.pr.celepar.sentinela.client.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.MensagemSistema;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

public class PSQLAdministracaoEMensagensTest {

	private AdministracaoDAO adm;

	@Before
	public void preparar() throws Exception {
		BancoTeste.preparar();
		// The factory returns DAOs that read the DataSource bound in JNDI by preparar, so that
		// binding must come first.
		adm = DAOFactoryClient.getDAOFactory().getBusinessSegurancaAdm();
	}

	@Test
	public void permissaoDeMetodoPelosGrupos() throws Exception {
		// Permission is granted when any listed group grants the method. The order of the array
		// does not matter.
		assertTrue(adm.verificarPermissaoMetodo(1L, new long[] { 2, 1 }, "vincularUsuarioGrupo"));
		try {
			// With no granting group, the call throws instead of returning false.
			adm.verificarPermissaoMetodo(1L, new long[] { 2 }, "vincularUsuarioGrupo");
			fail();
		} catch (SentinelaException e) {
			assertTrue(e.getMessage().contains("Nenhum grupo"));
		}
	}

	@Test
	public void vincularEDesvincularComLog() throws Exception {
		// Links user 2 to group 1 with author 1, which is what the queries below check.
		adm.vincularUsuarioGrupo(1L, 1L, 2L, 1L);
		assertEquals("1", BancoTeste.consultar("select count(*) from usuarioGrupo where codgrupo=1 and codusuario=2"));
		adm.desvincularUsuarioGrupo(1L, 1L, 2L, 1L);
		assertEquals("0", BancoTeste.consultar("select count(*) from usuarioGrupo where codgrupo=1 and codusuario=2"));
		// Each link and each unlink writes a log row: true for linking, false for unlinking, in
		// datahora order.
		assertEquals("true,false", BancoTeste.consultar("select string_agg(acesso::text, ',' order by datahora) from log_usuario_grupo where codusuario=2 and autor=1"));
		try {
			// Group 4 belongs to another system. The call must throw, and the count shows no link
			// row is left behind.
			adm.vincularUsuarioGrupo(1L, 4L, 2L, 1L);
			fail("grupo de outro sistema");
		} catch (SentinelaException e) {
			assertEquals("0", BancoTeste.consultar("select count(*) from usuarioGrupo where codgrupo=4 and codusuario=2"));
		}
	}

	@Test
	public void mensagensEmVigor() throws Exception {
		MensagemSistemaDAO dao = DAOFactoryClient.getDAOFactory().getBusinessMensagemSistema();
		Collection<MensagemSistema> sistema = dao.getMensagensSistema(1);
		assertEquals(1, sistema.size());
		assertEquals("Manutenção programada no sábado.", sistema.iterator().next().getMensagem());
		// Group messages come back only when a group that has them is in the array. An empty array
		// gives an empty collection, not an error.
		assertEquals(1, dao.getMensagensGrupos(1, new long[] { 1, 2 }).size());
		assertTrue(dao.getMensagensGrupos(1, new long[] { 2 }).isEmpty());
		assertTrue(dao.getMensagensGrupos(1, new long[0]).isEmpty());
	}
}
