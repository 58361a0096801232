/*
 * Runs the PostgreSQL SegurancaDAO against the sample data, recreated before each test so inserts
 * and updates stay local. Assertions often flatten results into strings, which pins both content
 * and order. The first numeric argument is the system code, and the second is the user or the
 * group array.
 */
package gov.pr.celepar.sentinela.client.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Grupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.client.pojo.UsuarioLdap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class PSQLSegurancaDAOTest {

	private SegurancaDAO dao;

	@Before
	public void preparar() throws Exception {
		BancoTeste.preparar();
		dao = DAOFactoryClient.getDAOFactory().getBusinessSeguranca();
	}

	/**
	 * Turns each group into its name plus a marker per active block flag, so one string comparison
	 * checks names, flags and order together.
	 */
	private static List<String> nomes(Collection<Grupo> grupos) {
		List<String> nomes = new ArrayList<String>();
		for (Grupo g : grupos) {
			nomes.add(g.getNome() + (g.isBloqueadoSistema() ? " [sistema]" : "") + (g.isBloqueadoHorario() ? " [horario]" : ""));
		}
		return nomes;
	}

	@Test
	public void usuarioPorLogin() throws Exception {
		Usuario u = dao.getUsuarioByLogin("maria");
		assertEquals(2, u.getCodUsuario());
		assertEquals("Maria Souza", u.getNome());
		assertEquals("22222222222", u.getCpf());
		assertTrue(u.isAtivo());
		assertNull(dao.getUsuarioByLogin("ninguem"));
	}

	@Test
	public void gruposDoUsuarioNoSistemaComBloqueios() throws Exception {
		assertEquals("[Administradores, Usuários]", nomes(dao.getGruposUsuario(1, 1)).toString());
		// Adds user 1 to group 3 and gives group 1 a time window that starts and ends at midnight.
		// The DAO reports that window as a schedule block, and group 3 shows the system block it
		// has in the sample data.
		BancoTeste.executar("insert into usuarioGrupo values (3, 1);"
				+ " insert into restricaohorariogrupo (codgrupo, horainicio, horafim) values (1, '00:00', '00:00')");
		assertEquals("[Administradores [horario], Suspensos [sistema], Usuários]", nomes(dao.getGruposUsuario(1, 1)).toString());
		// Asking for system 2 returns only that system's group for the same user.
		assertEquals("[Outro grupo]", nomes(dao.getGruposUsuario(2, 1)).toString());
	}

	@Test
	public void funcoesEOperacoesAutorizadasPorGrupo() throws Exception {
		// Maps each function URL to the operation letters the given groups grant. The letters from
		// both groups are merged into one string.
		Map<String, String> autorizadas = dao.getFuncoesOperacoesAutorizadasByGrupo(1, new long[] { 1, 2 });
		assertEquals(4, autorizadas.size());
		assertEquals("IAC", autorizadas.get("/usuarios.jsp"));
		assertEquals("C", autorizadas.get("/relatorios.jsp"));
		// An empty string means the function is authorized with no operations, which differs from
		// a missing key.
		assertEquals("", autorizadas.get("/manutencao.jsp"));
		assertEquals("[3, 6]", dao.getIdFuncoesAutorizadasByGrupo(1, new long[] { 2 }).toString());
		// An empty group array returns an empty map, not an error.
		assertTrue(dao.getFuncoesOperacoesAutorizadasByGrupo(1, new long[0]).isEmpty());
	}

	@Test
	public void funcoesPublicasGenericasEArvoreDoMenu() throws Exception {
		assertEquals("[/publica.jsp]", dao.getFuncoesPublicas(1).keySet().toString());
		assertEquals(new HashSet<String>(Arrays.asList("/principal.jsp", "/comunicacao.jsp")), dao.getFuncoesGenericas(1).keySet());
		List<String> arvore = new ArrayList<String>();
		// Writes each function as its name with "<parent" when it has one. This shows that
		// children follow their parent in menu order.
		for (Funcao f : dao.getArvoreClient(1)) {
			arvore.add(f.getNome() + (f.getFuncaoPai() == null ? "" : "<" + f.getFuncaoPai().getNome()));
		}
		assertEquals("[Principal, Cadastro, Usuários<Cadastro, Relatórios<Cadastro, Sobre, Manutenção, Comunicação]", arvore.toString());
		// The generic functions are among the tree entries. The HashSet comparison relies on
		// Funcao equality.
		assertTrue(new HashSet<Funcao>(dao.getArvoreClient(1)).containsAll(dao.getFuncoesGenericas(1).values()));
	}

	@Test
	public void contadorDeTentativasEBloqueio() throws Exception {
		// Each call adds one to the counter, so two calls give 2. zerarContadorTentativas sets it
		// back to 0.
		dao.atualizaContadorTentativas("maria");
		dao.atualizaContadorTentativas("maria");
		Usuario maria = dao.getUsuarioByLogin("maria");
		assertEquals(2, maria.getTentativasAcessos());
		dao.zerarContadorTentativas(maria);
		assertEquals(0, dao.getUsuarioByLogin("maria").getTentativasAcessos());
		dao.bloquearUsuario(2);
		assertTrue(dao.getUsuarioByLogin("maria").isBloqueado());
	}

	@Test
	public void ultimoAcessoEUltimaAtualizacao() throws Exception {
		// User 2 has no recorded access to system 1, so the result is null instead of a default
		// value.
		assertNull(dao.getUltimoAcessoSistema(1, 2));
		assertEquals(1L, dao.getUltimaAtualizacaoSessaoContexto(2, 1));
		// After recording an access for user 5 in system 1, both the per-system last access and
		// the overall last access are filled.
		dao.updateUltimoAcesso(1, 5);
		assertNotNull(dao.getUltimoAcessoSistema(1, 5));
		assertNotNull(dao.getUltimoAcessoSentinela(5));
		BancoTeste.executar("update usuario set ultimaatualizacao = '2026-01-02 03:04:05' where codusuario = 2");
		// Once user 2 has a last-update timestamp, the value returned is above the 1 seen before.
		assertTrue(dao.getUltimaAtualizacaoSessao(2) > 1L);
	}

	@Test
	public void definicoesDoUsuarioNoSistema() throws Exception {
		assertTrue(dao.loadDefinicoesUsuarioSistema(dao.getUsuarioByLogin("admin"), 1).isInformacoesPrivilegiadas());
		// The privileged-information flag comes from the user's settings for that system. This
		// user has none there, so the flag is false.
		assertFalse(dao.loadDefinicoesUsuarioSistema(dao.getUsuarioByLogin("semgrupo"), 1).isInformacoesPrivilegiadas());
	}

	@Test
	public void vincularUsuarioAutenticadoSemGrupos() throws Exception {
		UsuarioLdap novo = new UsuarioLdap();
		novo.setLogin("novo");
		novo.setNome("Novo Usuário");
		novo.setEmail("novo@exemplo.local");
		// The first link of a directory user creates the user and returns true. The new user gets
		// no groups, and a second call for the same login returns false.
		assertTrue(dao.vincularUsuario(novo));
		long cod = dao.getUsuarioByLogin("novo").getCodUsuario();
		assertTrue(dao.getGruposUsuario(1, cod).isEmpty());
		assertFalse(dao.vincularUsuario(novo));
	}

	@Test
	public void restricoesDeIPDoSistemaEDosGrupos() throws Exception {
		assertEquals(1, dao.getRestricoesIPSistemaAtivas(1).size());
		// Adds restriction 2 for system 1 and attaches it to groups 1 and 2.
		BancoTeste.executar("insert into restricaoip (codrestricao, codsistema, enderecoip) values (2, 1, '10.0.0.0/8');"
				+ " insert into restricaoipgrupo values (2, 1), (2, 2)");
		Collection<RestricaoIPGrupoSistema> grupos = dao.getRestricoesIPGrupoAtivas(1);
		// Group restrictions come grouped by restriction, so one entry carries both groups. The
		// system-level count stays at 1 because the restriction attached to groups is not counted
		// there.
		assertEquals(1, grupos.size());
		assertEquals(2, grupos.iterator().next().getGrupos().size());
		assertEquals(1, dao.getRestricoesIPSistemaAtivas(1).size());
	}
}
