/*
 * Implements SegurancaDAO with plain JDBC over the Sentinela PostgreSQL schema. Every query runs
 * through listar, primeiro or atualizar. Each of these takes its own connection from
 * DAOFactoryClient, binds the arguments through preparar, maps each row with a Linha, and closes
 * the statement and then the connection in finally. The row mappers are shared constants, so
 * queries that select COLUNAS_USUARIO or COLUNAS_FUNCAO rely on USUARIO and FUNCAO reading those
 * column names. Some methods log a failure and return null or false, or simply log it, instead of
 * throwing, so callers must check the result. Writes that belong together, as in
 * updateUltimoAcesso, are issued as separate calls, each on its own connection.
 */
package gov.pr.celepar.sentinela.client.dao.postgre;

import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Grupo;
import gov.pr.celepar.sentinela.client.pojo.Icone;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.Operacao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.client.pojo.Sistema;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.client.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SegurancaDAO sobre o esquema PostgreSQL do Sentinela. Cada chamada abre a sua conexão por
 * DAOFactoryClient e a fecha no finally. Os mapas de funções usam como chave "/" + url sem
 * parâmetros, a forma em que os filtros comparam os caminhos.
 */
public final class PSQLSegurancaDAO implements SegurancaDAO {

	private static Log logger = LogFactory.getLog(PSQLSegurancaDAO.class);

	/**
	 * Valor das getUltimaAtualizacao* quando nada foi atualizado: anterior a qualquer recarga
	 * real e posterior ao tempo zero de um login novo, que assim carrega os seus dados uma vez.
	 */
	private static final long SEM_ATUALIZACAO = 1L;

	/**
	 * USUARIO reads exactly these names, so a column added to the mapper must be added here as
	 * well, under the alias u.
	 */
	private static final String COLUNAS_USUARIO = "u.codusuario, u.loginusuario, u.nomeusuario, u.emailusuario, u.senhausuario, "
			+ "u.cpfusuario, u.rgusuario, u.telefoneusuario, u.ativo, u.bloqueado, u.root, u.tentativasacessos, "
			+ "u.datatrocasenha, u.ultimoacessosentinela";

	/**
	 * FUNCAO reads these names under the alias f. funcoesPorUrl, getFuncaoByGrupos, getTodosFuncao
	 * and getBarraIcones all select this list.
	 */
	private static final String COLUNAS_FUNCAO = "f.codfuncao, f.codsistema, f.codfuncaopai, f.nomefuncao, f.descricao, f.url, "
			+ "f.urlservidor, f.ordemmenu, f.publica, f.generica, f.bloqueada, f.juncaomenus, f.logativo";

	/** Filtro de usuários ativos (true), inativos (false) ou todos (null). */
	private static final String FILTRO_ATIVOS = " and (cast(? as boolean) is null or u.ativo = ?)";

	/**
	 * Effectively package-private, because the class is final.
	 */
	protected PSQLSegurancaDAO() {
		super();
	}

	/** Lê uma linha do ResultSet. */
	private interface Linha<T> {
		/**
		 * Called once per row with the cursor already on that row. It must not move the cursor.
		 */
		T ler(ResultSet rs) throws SQLException;
	}

	/**
	 * The connection is taken before the try, so a failure to connect leaves nothing to close. The
	 * statement is closed before the connection is given back. The SQL is logged only when the
	 * query ran without error.
	 */
	private <T> List<T> listar(String sql, Linha<T> linha, Object... parametros) throws Exception {
		List<T> lista = new ArrayList<T>();
		PreparedStatement ps = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = dao.createConnection();
		try {
			ps = preparar(conn, sql, parametros);
			ResultSet rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			while (rs.next()) {
				lista.add(linha.ler(rs));
			}
			return lista;
		} finally {
			if (ps != null)
				ps.close();
			dao.closeConnection(conn);
		}
	}

	/**
	 * Reads every matching row and keeps the first. It gives null when there is none, and the
	 * order follows the query's ORDER BY, if it has one.
	 */
	private <T> T primeiro(String sql, Linha<T> linha, Object... parametros) throws Exception {
		List<T> lista = listar(sql, linha, parametros);
		return lista.isEmpty() ? null : lista.get(0);
	}

	/**
	 * Returns the count of affected rows. The callers in this class ignore it, so an update that
	 * matches no row passes silently.
	 */
	private int atualizar(String sql, Object... parametros) throws Exception {
		PreparedStatement ps = null;
		DAOFactoryClient dao = DAOFactoryClient.getDAOFactory();
		Connection conn = dao.createConnection();
		try {
			ps = preparar(conn, sql, parametros);
			int linhas = ps.executeUpdate();
			JDBCLogger.logSQL(ps);
			return linhas;
		} finally {
			if (ps != null)
				ps.close();
			dao.closeConnection(conn);
		}
	}

	/** Um long[] vira um array bigint, para "= any(?)". */
	private static PreparedStatement preparar(Connection conn, String sql, Object... parametros) throws SQLException {
		// Arguments are bound in order from index 1, so each call must pass them in the order of
		// the ? marks in its SQL.
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < parametros.length; i++) {
			Object p = parametros[i];
			if (p instanceof long[]) {
				long[] codigos = (long[]) p;
				Long[] array = new Long[codigos.length];
				for (int j = 0; j < codigos.length; j++) {
					array[j] = codigos[j];
				}
				// For example, {3, 7} becomes the bigint array {3,7}. An empty long[] becomes an
				// empty array, and "= any(?)" then matches no row.
				ps.setArray(i + 1, conn.createArrayOf("bigint", array));
			} else if (p instanceof Boolean || p == null) {
				// Every null is bound with type BOOLEAN, the type the cast(? as boolean) in
				// FILTRO_ATIVOS expects.
				ps.setObject(i + 1, p, java.sql.Types.BOOLEAN);
			} else {
				ps.setObject(i + 1, p);
			}
		}
		return ps;
	}

	private static final Linha<String> TEXTO = new Linha<String>() {
		public String ler(ResultSet rs) throws SQLException {
			return rs.getString(1);
		}
	};

	/**
	 * getLong gives 0 for an SQL NULL.
	 */
	private static final Linha<Long> CODIGO = new Linha<Long>() {
		public Long ler(ResultSet rs) throws SQLException {
			return rs.getLong(1);
		}
	};

	/**
	 * Reads by column name, so the query must select every name in COLUNAS_USUARIO.
	 */
	private static final Linha<Usuario> USUARIO = new Linha<Usuario>() {
		public Usuario ler(ResultSet rs) throws SQLException {
			Usuario u = new Usuario();
			u.setCodUsuario(rs.getLong("codusuario"));
			u.setLogin(rs.getString("loginusuario"));
			u.setNome(rs.getString("nomeusuario"));
			u.setEmail(rs.getString("emailusuario"));
			u.setSenha(rs.getString("senhausuario"));
			u.setCpf(rs.getString("cpfusuario"));
			u.setRg(rs.getString("rgusuario"));
			u.setTelefone(rs.getString("telefoneusuario"));
			u.setAtivo(rs.getBoolean("ativo"));
			u.setBloqueado(rs.getBoolean("bloqueado"));
			u.setRoot(rs.getBoolean("root"));
			u.setTentativasAcessos(rs.getInt("tentativasacessos"));
			u.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
			u.setUltimoAcessoSentinela(rs.getTimestamp("ultimoacessosentinela"));
			return u;
		}
	};

	/**
	 * The parent is only a stub that carries its code. getArvoreClient replaces stubs with the
	 * full parent objects.
	 */
	private static final Linha<Funcao> FUNCAO = new Linha<Funcao>() {
		public Funcao ler(ResultSet rs) throws SQLException {
			Funcao f = new Funcao();
			f.setCodFuncao(rs.getLong("codfuncao"));
			f.setCodSistema(rs.getLong("codsistema"));
			long codPai = rs.getLong("codfuncaopai");
			// wasNull is needed because getLong returns 0 for NULL. Without it, a root function
			// would get a stub parent with code 0.
			if (!rs.wasNull()) {
				Funcao pai = new Funcao();
				pai.setCodFuncao(codPai);
				f.setFuncaoPai(pai);
			}
			f.setNome(rs.getString("nomefuncao"));
			f.setDescricao(rs.getString("descricao"));
			f.setUrl(rs.getString("url"));
			f.setUrlServidor(rs.getString("urlservidor"));
			f.setOrdemMenu(rs.getInt("ordemmenu"));
			f.setPublica(rs.getBoolean("publica"));
			f.setGenerica(rs.getBoolean("generica"));
			f.setBloqueada(rs.getBoolean("bloqueada"));
			f.setJuncaoMenus(rs.getBoolean("juncaomenus"));
			f.setLogAtivo(rs.getBoolean("logativo"));
			return f;
		}
	};

	/**
	 * The column bloqueado goes into bloqueadoSistema. Queries using this mapper must select
	 * codgrupo, nomegrupo and bloqueado.
	 */
	private static final Linha<Grupo> GRUPO = new Linha<Grupo>() {
		public Grupo ler(ResultSet rs) throws SQLException {
			Grupo g = new Grupo();
			g.setCodGrupo(rs.getLong("codgrupo"));
			g.setNome(rs.getString("nomegrupo"));
			g.setBloqueadoSistema(rs.getBoolean("bloqueado"));
			return g;
		}
	};

	/**
	 * Used with "select *", so it needs the sistema columns it names.
	 */
	private static final Linha<Sistema> SISTEMA = new Linha<Sistema>() {
		public Sistema ler(ResultSet rs) throws SQLException {
			Sistema s = new Sistema();
			s.setCodSistema(rs.getLong("codsistema"));
			s.setNome(rs.getString("nomesistema"));
			s.setDescricao(rs.getString("descricao"));
			s.setSigla(rs.getString("sigla"));
			s.setTimoneiro(rs.getBoolean("timoneiro"));
			return s;
		}
	};

	/** Funções com URL, pela chave "/" + url sem parâmetros. */
	private Map<String, Funcao> funcoesPorUrl(long codSistema, String flag) throws Exception {
		// flag is a boolean column name pasted into the SQL. The callers here pass only the fixed
		// names generica, publica and auxiliar. With no ORDER BY, when two URLs give the same key,
		// which function is kept is not fixed.
		Map<String, Funcao> mapa = new HashMap<String, Funcao>();
		for (Funcao f : listar("select " + COLUNAS_FUNCAO + " from funcao f where f.codsistema=? and f." + flag
				+ " and coalesce(trim(f.url), '') <> ''", FUNCAO, codSistema)) {
			mapa.put(SistemaHospedeiro.chave(f.getUrl()), f);
		}
		return mapa;
	}

	private static String horaAtual() {
		// The JVM's local clock as text, such as "14:05", bound for the restriction check in
		// getGruposUsuario.
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	private static long instante(Timestamp t) {
		// A missing row or a NULL column both become SEM_ATUALIZACAO.
		return (t == null) ? SEM_ATUALIZACAO : t.getTime();
	}

	/**
	 * Insere o usuário autenticado, sem grupos (os acessos vêm de vincularUsuarioGrupo). Devolve
	 * false, sem lançar, quando não consegue (por exemplo, login já cadastrado).
	 */
	public boolean vincularUsuario(UsuarioAutenticado usuarioAutenticado) throws Exception {
		try {
			// Only login, name and email are written. Every other column takes its table default.
			atualizar("insert into usuario (loginusuario, nomeusuario, emailusuario) values (?,?,?)", usuarioAutenticado.getLogin(),
					usuarioAutenticado.getNome(), usuarioAutenticado.getEmail());
			logger.info("Usuário " + usuarioAutenticado.getLogin() + " vinculado ao Sentinela.");
			return true;
		} catch (Exception e) {
			logger.error("Erro ao vincular o usuário " + usuarioAutenticado.getLogin(), e);
			return false;
		}
	}

	/**
	 * URL das funções autorizadas aos grupos -> tipos das operações autorizadas, como "IAE".
	 * Null em caso de erro.
	 */
	public Map<String, String> getFuncoesOperacoesAutorizadasByGrupo(long codSistema, long[] idGrupos) {
		try {
			Map<String, String> autorizadas = new HashMap<String, String>();
			// The left joins keep a granted function that has no operations, with tipo NULL, so
			// its key maps to "". Rows ("cad/x.jsp?a=1","I"), ("cad/x.jsp","A") and
			// ("cad/x.jsp","I") give "/cad/x.jsp" mapped to "IA". The letter order follows row
			// order, and no ORDER BY fixes it.
			for (String[] linha : listar("select f.url, o.tipo from grupofuncao gf join funcao f on f.codfuncao=gf.codfuncao"
					+ " left join grupofuncaooperacao gfo on gfo.codgrupo=gf.codgrupo and gfo.codfuncao=gf.codfuncao"
					+ " left join operacao o on o.codoperacao=gfo.codoperacao"
					+ " where f.codsistema=? and gf.codgrupo = any(?) and coalesce(trim(f.url), '') <> ''",
					new Linha<String[]>() {
						public String[] ler(ResultSet rs) throws SQLException {
							return new String[] { rs.getString("url"), rs.getString("tipo") };
						}
					}, codSistema, idGrupos)) {
				String chave = SistemaHospedeiro.chave(linha[0]);
				String operacoes = autorizadas.containsKey(chave) ? autorizadas.get(chave) : "";
				// The indexOf test keeps a type from repeating when several groups grant the same
				// operation.
				if (linha[1] != null && operacoes.indexOf(linha[1]) < 0) {
					operacoes += linha[1];
				}
				autorizadas.put(chave, operacoes);
			}
			return autorizadas;
		} catch (Exception e) {
			logger.error("Erro ao carregar as funções autorizadas aos grupos", e);
			return null;
		}
	}

	/** Null em caso de erro. */
	public List<Long> getIdFuncoesAutorizadasByGrupo(long codSistema, long[] idGrupos) {
		try {
			// distinct keeps a function granted by several groups from appearing more than once.
			return listar("select distinct gf.codfuncao from grupofuncao gf join funcao f on f.codfuncao=gf.codfuncao"
					+ " where f.codsistema=? and gf.codgrupo = any(?)", CODIGO, codSistema, idGrupos);
		} catch (Exception e) {
			logger.error("Erro ao carregar os códigos das funções autorizadas aos grupos", e);
			return null;
		}
	}

	public Map<String, Funcao> getFuncoesGenericas(long codSistema) throws Exception {
		return funcoesPorUrl(codSistema, "generica");
	}

	public Sistema getSistema(String nomeSistema) throws Exception {
		// If several rows share the name, the first one returned is used. None gives null.
		return primeiro("select * from sistema where nomesistema=?", SISTEMA, nomeSistema);
	}

	public Set<String> getExcecoes(long codSistema) throws Exception {
		Set<String> excecoes = new HashSet<String>();
		for (String url : listar("select url from excecao where codsistema=?", TEXTO, codSistema)) {
			// Stored in key form so that isExcecao matches paths normalized the same way.
			excecoes.add(SistemaHospedeiro.chave(url));
		}
		return excecoes;
	}

	public Map<String, Funcao> getFuncoesPublicas(long codSistema) throws Exception {
		return funcoesPorUrl(codSistema, "publica");
	}

	public Map<String, Funcao> getFuncoesAuxiliares(long codSistema) throws Exception {
		return funcoesPorUrl(codSistema, "auxiliar");
	}

	/**
	 * Grupos do usuário no sistema; bloqueadoHorario quando uma restrição de horário ativa do
	 * grupo não cobre a hora atual.
	 */
	public Collection<Grupo> getGruposUsuario(long codSistema, long codUsuario) throws Exception {
		// The hour is bound first because its ? comes first in the SQL, in the subselect of the
		// select list. A group is blocked by hour when any of its active restrictions leaves out
		// the current time: at 19:30, a 08:00–18:00 restriction blocks it. A group with no active
		// restriction is not blocked.
		return listar("select g.codgrupo, g.nomegrupo, g.bloqueado, exists (select 1 from restricaohorariogrupo r"
				+ " where r.codgrupo=g.codgrupo and r.ativa and ? not between r.horainicio and r.horafim) as bloqueadohorario"
				+ " from gruposistema g join usuarioGrupo ug on ug.codgrupo=g.codgrupo"
				+ " where g.codsistema=? and ug.codusuario=? order by g.nomegrupo", new Linha<Grupo>() {
					public Grupo ler(ResultSet rs) throws SQLException {
						Grupo g = GRUPO.ler(rs);
						g.setBloqueadoHorario(rs.getBoolean("bloqueadohorario"));
						return g;
					}
				}, horaAtual(), codSistema, codUsuario);
	}

	/**
	 * Todas as funções do sistema, cada pai antes dos filhos e os irmãos na ordem do menu.
	 */
	public Collection<Funcao> getArvoreClient(long codSistema) throws Exception {
		// Functions whose parent is absent, or not in this system, are attached to key 0 and
		// become roots. Since filhos keeps insertion order and getTodosFuncao sorts by ordemmenu
		// and nomefuncao, siblings keep menu order. Rows C (root), B (child of A), A (root) give
		// {0:[C,A], A:[B]} and the output C, A, B. A function whose parent chain never reaches key
		// 0 is left out.
		Collection<Funcao> funcoes = getTodosFuncao(codSistema);
		Map<Long, List<Funcao>> filhos = new LinkedHashMap<Long, List<Funcao>>();
		Map<Long, Funcao> porCodigo = new HashMap<Long, Funcao>();
		for (Funcao f : funcoes) {
			porCodigo.put(f.getCodFuncao(), f);
		}
		for (Funcao f : funcoes) {
			long pai = 0;
			if (f.getFuncaoPai() != null && porCodigo.containsKey(f.getFuncaoPai().getCodFuncao())) {
				pai = f.getFuncaoPai().getCodFuncao();
				f.setFuncaoPai(porCodigo.get(pai));
			} else {
				f.setFuncaoPai(null);
			}
			if (!filhos.containsKey(pai)) {
				filhos.put(pai, new ArrayList<Funcao>());
			}
			filhos.get(pai).add(f);
		}
		List<Funcao> arvore = new ArrayList<Funcao>();
		incluirFilhos(0, filhos, arvore);
		return arvore;
	}

	/**
	 * Depth-first, each function just before its descendants. The recursion depth equals the depth
	 * of the tree.
	 */
	private static void incluirFilhos(long pai, Map<Long, List<Funcao>> filhos, List<Funcao> arvore) {
		if (filhos.containsKey(pai)) {
			for (Funcao f : filhos.get(pai)) {
				arvore.add(f);
				incluirFilhos(f.getCodFuncao(), filhos, arvore);
			}
		}
	}

	/**
	 * A função do caminho ("/" + url sem parâmetros), se autorizada a algum dos grupos.
	 */
	public Funcao getFuncaoByGrupos(long codSistema, String path, long[] idGrupos) throws Exception {
		// The exists subquery returns a function once even when several of the groups grant it. An
		// empty idGrupos matches nothing, so the result is null.
		return primeiro("select " + COLUNAS_FUNCAO + " from funcao f where f.codsistema=? and '/' || split_part(f.url, '?', 1) = ?"
				+ " and exists (select 1 from grupofuncao gf where gf.codfuncao=f.codfuncao and gf.codgrupo = any(?))",
				FUNCAO, codSistema, path, idGrupos);
	}

	public void updateUltimoAcesso(long codSistema, long codUsuario) throws Exception {
		// Both writes use this same instant.
		Timestamp agora = new Timestamp(System.currentTimeMillis());
		// The upsert inserts the pair on first access and afterwards only moves ultimoacesso.
		// PostgreSQL's ON CONFLICT needs a unique index on (codusuario, codsistema).
		atualizar("insert into usuariosistema (codusuario, codsistema, ultimoacesso) values (?,?,?)"
				+ " on conflict (codusuario, codsistema) do update set ultimoacesso = excluded.ultimoacesso", codUsuario, codSistema, agora);
		atualizar("update usuario set ultimoacessosentinela=? where codusuario=?", agora, codUsuario);
	}

	public Date getUltimoAcessoSistema(long codSistema, long codUsuario) throws Exception {
		// Null when the user has no row for this system.
		return primeiro("select ultimoacesso from usuariosistema where codsistema=? and codusuario=?", TIMESTAMP, codSistema, codUsuario);
	}

	public Date getUltimoAcessoSentinela(long codUsuario) throws Exception {
		return primeiro("select ultimoacessosentinela from usuario where codusuario=?", TIMESTAMP, codUsuario);
	}

	private static final Linha<Timestamp> TIMESTAMP = new Linha<Timestamp>() {
		public Timestamp ler(ResultSet rs) throws SQLException {
			return rs.getTimestamp(1);
		}
	};

	public Usuario getUsuarioById(long codUsuario) throws Exception {
		return primeiro("select " + COLUNAS_USUARIO + " from usuario u where u.codusuario=?", USUARIO, codUsuario);
	}

	/**
	 * A login or CPF matching several rows gives the first one returned. None gives null.
	 */
	public Usuario getUsuarioByLogin(String login) throws Exception {
		return primeiro("select " + COLUNAS_USUARIO + " from usuario u where u.loginusuario=?", USUARIO, login);
	}

	public Usuario getUsuarioByCPF(String cpf) throws Exception {
		return primeiro("select " + COLUNAS_USUARIO + " from usuario u where u.cpfusuario=?", USUARIO, cpf);
	}

	/**
	 * Bloqueio no sistema, acesso a informações privilegiadas e último acesso do usuário no
	 * sistema; sem registro em usuariosistema, nada bloqueado nem privilegiado.
	 */
	public Usuario loadDefinicoesUsuarioSistema(final Usuario usuario, long codSistema) throws Exception {
		// The mapper writes bloqueadoSistema and ultimoAcessoSistema into usuario as a side
		// effect, and only when a row exists. With no row it never runs, and those fields keep
		// whatever they held before.
		Boolean privilegiado = primeiro("select bloqueado, informacoesprivilegiadas, ultimoacesso from usuariosistema where codusuario=? and codsistema=?",
				new Linha<Boolean>() {
					public Boolean ler(ResultSet rs) throws SQLException {
						usuario.setBloqueadoSistema(rs.getBoolean("bloqueado"));
						usuario.setUltimoAcessoSistema(rs.getTimestamp("ultimoacesso"));
						return rs.getBoolean("informacoesprivilegiadas");
					}
				}, usuario.getCodUsuario(), codSistema);
		// Boolean.TRUE.equals turns the null from a missing row into false.
		usuario.setInformacoesPrivilegiadas(Boolean.TRUE.equals(privilegiado));
		return usuario;
	}

	public Collection<Usuario> getTodosUsuarios(Boolean todos) throws Exception {
		return listar("select " + COLUNAS_USUARIO + " from usuario u where true" + FILTRO_ATIVOS + " order by u.nomeusuario", USUARIO, todos, todos);
	}

	public Collection<Grupo> getTodosGrupos(long codSistema) throws Exception {
		return listar("select codgrupo, nomegrupo, bloqueado from gruposistema where codsistema=? order by nomegrupo", GRUPO, codSistema);
	}

	public Collection<Funcao> getTodosFuncao(long codSistema) throws Exception {
		return listar("select " + COLUNAS_FUNCAO + " from funcao f where f.codsistema=? order by f.ordemmenu, f.nomefuncao", FUNCAO, codSistema);
	}

	public Collection<Operacao> getTodosOperacao(long codSistema) throws Exception {
		return listar("select tipo, nomeoperacao from operacao where codsistema=? order by tipo", new Linha<Operacao>() {
			public Operacao ler(ResultSet rs) throws SQLException {
				Operacao o = new Operacao();
				// Only the first character of tipo is kept, so tipo must not be empty.
				o.setTipo(rs.getString("tipo").charAt(0));
				o.setNome(rs.getString("nomeoperacao"));
				return o;
			}
		}, codSistema);
	}

	public void bloquearUsuario(long codUsuario) throws Exception {
		// Sets the block unconditionally. Nothing in this class clears it.
		atualizar("update usuario set bloqueado=true where codusuario=?", codUsuario);
	}

	/** Código SENTINELA_PARAM_* -> valor. */
	public Map<String, Object> getParametrosGeraisSentinela() throws Exception {
		Map<String, Object> parametros = new HashMap<String, Object>();
		// Called with no arguments, so the query has no ? marks. When a code appears twice, the
		// later row wins, and each value is stored as a String.
		for (String[] p : listar("select codparametro, valor from parametrogeral", new Linha<String[]>() {
			public String[] ler(ResultSet rs) throws SQLException {
				return new String[] { rs.getString(1), rs.getString(2) };
			}
		})) {
			parametros.put(p[0], p[1]);
		}
		return parametros;
	}

	public void atualizaContadorTentativas(String login) throws Exception {
		// The increment happens inside the single UPDATE, so two concurrent failures both count.
		// An unknown login changes no row and raises no error.
		atualizar("update usuario set tentativasacessos = tentativasacessos + 1 where loginusuario=?", login);
	}

	public void atualizaDadosTrocaSenha(String login) throws Exception {
		atualizar("update usuario set datatrocasenha=? where loginusuario=?", new Timestamp(System.currentTimeMillis()), login);
	}

	public void zerarContadorTentativas(Usuario usuario) throws Exception {
		// The database is updated first and then the object in memory. If the update throws, the
		// object keeps its old count.
		atualizar("update usuario set tentativasacessos=0 where codusuario=?", usuario.getCodUsuario());
		usuario.setTentativasAcessos(0);
	}

	/** todos: só ativos (true), só inativos (false) ou todos (null), como nos demais. */
	public Collection<Usuario> getUsuariosByGrupo(long codigo, Boolean todos) throws Exception {
		return listar("select " + COLUNAS_USUARIO + " from usuario u join usuarioGrupo ug on ug.codusuario=u.codusuario where ug.codgrupo=?"
				+ FILTRO_ATIVOS + " order by u.nomeusuario", USUARIO, codigo, todos, todos);
	}

	private static final String USUARIOS_SISTEMA = "select " + COLUNAS_USUARIO + " from usuario u where exists (select 1 from usuarioGrupo ug"
			+ " join gruposistema g on g.codgrupo=ug.codgrupo where ug.codusuario=u.codusuario and g.codsistema=?)" + FILTRO_ATIVOS;

	public Collection<Usuario> getUsuariosBySistema(long codSistema, Boolean todos) throws Exception {
		return listar(USUARIOS_SISTEMA + " order by u.nomeusuario", USUARIO, codSistema, todos, todos);
	}

	/** Null em caso de erro. */
	public Collection<Sistema> getSistemasByUsuario(long codUsuario) {
		// Null on failure, unlike the empty list of a user with no systems.
		try {
			return listar("select * from sistema s where exists (select 1 from usuarioGrupo ug join gruposistema g on g.codgrupo=ug.codgrupo"
					+ " where ug.codusuario=? and g.codsistema=s.codsistema) order by s.nomesistema", SISTEMA, codUsuario);
		} catch (Exception e) {
			logger.error("Erro ao carregar os sistemas do usuário " + codUsuario, e);
			return null;
		}
	}

	public Collection<Usuario> getUsuariosBySistemaByNome(long codSistema, String nome, Boolean todos) throws Exception {
		// A case-insensitive prefix match: "jo" matches names starting with "Jo" or "jo". A % or _
		// inside nome also acts as a wildcard.
		return listar(USUARIOS_SISTEMA + " and u.nomeusuario ilike ? || '%' order by u.nomeusuario", USUARIO, codSistema, todos, todos, nome);
	}

	/** Os códigos são de usuários, como SentinelaComunicacao.getUsuariosSistemaByCodigo os passa. */
	public Collection<Usuario> getUsuariosBySistemaByCodigo(long codSistema, long[] codGrupos, Boolean todos) throws Exception {
		// An empty array selects no users.
		return listar(USUARIOS_SISTEMA + " and u.codusuario = any(?) order by u.nomeusuario", USUARIO, codSistema, todos, todos, codGrupos);
	}

	public Collection<RestricaoHorarioSistema> getRestricoesHorarioSistemaAtivas(long codSistema) throws Exception {
		// The columns are read by position, so the order of the select list must match the
		// setters. Times are read as strings, as in the two methods that follow.
		return listar("select codrestricao, codsistema, horainicio, horafim from restricaohorariosistema where codsistema=? and ativa",
				new Linha<RestricaoHorarioSistema>() {
					public RestricaoHorarioSistema ler(ResultSet rs) throws SQLException {
						RestricaoHorarioSistema r = new RestricaoHorarioSistema();
						r.setCodRestricao(rs.getLong(1));
						r.setCodSistema(rs.getLong(2));
						r.setHoraInicio(rs.getString(3));
						r.setHoraFim(rs.getString(4));
						return r;
					}
				}, codSistema);
	}

	public Collection<RestricaoHorarioFuncao> getRestricoesHorarioFuncaoAtivas(long codFuncao) throws Exception {
		return listar("select codrestricao, codfuncao, horainicio, horafim from restricaohorariofuncao where codfuncao=? and ativa",
				new Linha<RestricaoHorarioFuncao>() {
					public RestricaoHorarioFuncao ler(ResultSet rs) throws SQLException {
						RestricaoHorarioFuncao r = new RestricaoHorarioFuncao();
						r.setCodRestricao(rs.getLong(1));
						r.setCodFuncao(rs.getLong(2));
						r.setHoraInicio(rs.getString(3));
						r.setHoraFim(rs.getString(4));
						return r;
					}
				}, codFuncao);
	}

	public Collection<RestricaoHorarioGrupo> getRestricoesHorarioGrupoAtivas(long codGrupo) throws Exception {
		return listar("select codrestricao, codgrupo, horainicio, horafim from restricaohorariogrupo where codgrupo=? and ativa",
				new Linha<RestricaoHorarioGrupo>() {
					public RestricaoHorarioGrupo ler(ResultSet rs) throws SQLException {
						RestricaoHorarioGrupo r = new RestricaoHorarioGrupo();
						r.setCodRestricao(rs.getLong(1));
						r.setCodGrupo(rs.getLong(2));
						r.setHoraInicio(rs.getString(3));
						r.setHoraFim(rs.getString(4));
						return r;
					}
				}, codGrupo);
	}

	/** As restrições de IP ativas sem grupos. */
	public Collection<RestricaoIPSistema> getRestricoesIPSistemaAtivas(long codSistema) throws Exception {
		// The query only takes active rows, so ativa is set to true without reading it.
		return listar("select r.codrestricao, r.enderecoip from restricaoip r where r.codsistema=? and r.ativa"
				+ " and not exists (select 1 from restricaoipgrupo rg where rg.codrestricao=r.codrestricao)", new Linha<RestricaoIPSistema>() {
					public RestricaoIPSistema ler(ResultSet rs) throws SQLException {
						RestricaoIPSistema r = new RestricaoIPSistema();
						r.setCodRestricao(rs.getLong(1));
						r.setEnderecoIP(rs.getString(2));
						r.setAtiva(true);
						return r;
					}
				}, codSistema);
	}

	/** As restrições de IP ativas com grupos, cada uma com os seus grupos. */
	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupoAtivas(long codSistema) throws Exception {
		// Keyed by codrestricao in insertion order, so the result keeps the ORDER BY of the query.
		final Map<Long, RestricaoIPGrupoSistema> restricoes = new LinkedHashMap<Long, RestricaoIPGrupoSistema>();
		listar("select r.codrestricao, r.enderecoip, g.codgrupo, g.nomegrupo, g.bloqueado from restricaoip r"
				+ " join restricaoipgrupo rg on rg.codrestricao=r.codrestricao join gruposistema g on g.codgrupo=rg.codgrupo"
				+ " where r.codsistema=? and r.ativa order by r.codrestricao", new Linha<Object>() {
					// One row per restriction and group pair: the first row of a restriction
					// creates it, and each row adds its group. Rows (5,g1), (5,g2), (9,g3) give
					// restriction 5 with [g1,g2] and restriction 9 with [g3]. The list listar
					// builds is discarded, and the map holds the result. The inner joins leave out
					// restrictions with no group.
					public Object ler(ResultSet rs) throws SQLException {
						RestricaoIPGrupoSistema r = restricoes.get(rs.getLong("codrestricao"));
						if (r == null) {
							r = new RestricaoIPGrupoSistema();
							r.setCodRestricao(rs.getLong("codrestricao"));
							r.setEnderecoIP(rs.getString("enderecoip"));
							r.setAtiva(true);
							restricoes.put(r.getCodRestricao(), r);
						}
						r.getGrupos().add(GRUPO.ler(rs));
						return r;
					}
				}, codSistema);
		return restricoes.values();
	}

	public boolean isAuditoriaAtivada(long codSistema) throws Exception {
		// A missing system and a NULL auditoria column both give false.
		return Boolean.TRUE.equals(primeiro("select auditoria from sistema where codsistema=?", new Linha<Boolean>() {
			public Boolean ler(ResultSet rs) throws SQLException {
				return rs.getBoolean(1);
			}
		}, codSistema));
	}

	public void addLogLogin(long codInstituicao, long codUsuario, boolean sucesso) {
		try {
			// codInstituicao is written into the codsistema column. A failure is only logged, and
			// the caller goes on.
			atualizar("insert into log_login (codsistema, codusuario, datahora, sucesso) values (?,?,?,?)", codInstituicao, codUsuario,
					new Timestamp(System.currentTimeMillis()), sucesso);
		} catch (Exception e) {
			logger.error("Erro ao gravar o log de login", e);
		}
	}

	public void addLogAuditoria(long codInstituicao, long codUsuario, boolean sucesso, String acao) {
		try {
			// The same columns as log_login plus acao. Failures are likewise only logged.
			atualizar("insert into log_auditoria (codsistema, codusuario, datahora, sucesso, acao) values (?,?,?,?,?)", codInstituicao,
					codUsuario, new Timestamp(System.currentTimeMillis()), sucesso, acao);
		} catch (Exception e) {
			logger.error("Erro ao gravar o log de auditoria", e);
		}
	}

	public Collection<IconeFuncao> getBarraIcones(long codSistema) throws Exception {
		// Each row holds the function columns plus imagem, so FUNCAO can read the same row by
		// name. The order follows i.ordem.
		return listar("select " + COLUNAS_FUNCAO + ", i.imagem from iconefuncao i join funcao f on f.codfuncao=i.codfuncao"
				+ " where f.codsistema=? order by i.ordem", new Linha<IconeFuncao>() {
					public IconeFuncao ler(ResultSet rs) throws SQLException {
						IconeFuncao iconeFuncao = new IconeFuncao();
						iconeFuncao.setFuncao(FUNCAO.ler(rs));
						Icone icone = new Icone();
						icone.setImagem(rs.getString("imagem"));
						iconeFuncao.setIcone(icone);
						return iconeFuncao;
					}
				}, codSistema);
	}

	/**
	 * Null both when no row matches and when the query fails. Callers cannot tell these two cases
	 * apart.
	 */
	private String texto(String sql, Object... parametros) {
		try {
			return primeiro(sql, TEXTO, parametros);
		} catch (Exception e) {
			logger.error("Erro na consulta: " + sql, e);
			return null;
		}
	}

	public String getNomeUsuarioByCodigo(long codUsuario) {
		return texto("select nomeusuario from usuario where codusuario=?", codUsuario);
	}

	public String getEmailUsuarioByCodigo(long codUsuario) {
		return texto("select emailusuario from usuario where codusuario=?", codUsuario);
	}

	public String getNomeGrupoByCodigo(long codGrupo) {
		return texto("select nomegrupo from gruposistema where codgrupo=?", codGrupo);
	}

	public String getNomeFuncaoByCodigo(long codSistema, long codFuncao) {
		return texto("select nomefuncao from funcao where codsistema=? and codfuncao=?", codSistema, codFuncao);
	}

	/** Os grupos do usuário em todos os sistemas. */
	public Collection<Grupo> getGruposUsuarioByCodigo(Long codUsuario) throws Exception {
		// No codsistema filter here, unlike getGruposUsuario.
		return listar("select g.codgrupo, g.nomegrupo, g.bloqueado from gruposistema g join usuarioGrupo ug on ug.codgrupo=g.codgrupo"
				+ " where ug.codusuario=? order by g.nomegrupo", GRUPO, codUsuario);
	}

	public long getUltimaAtualizacaoSessao(long codUsuario) throws Exception {
		// A missing user or a NULL ultimaatualizacao gives SEM_ATUALIZACAO, as the other two
		// getUltimaAtualizacao* methods do.
		return instante(primeiro("select ultimaatualizacao from usuario where codusuario=?", TIMESTAMP, codUsuario));
	}

	public long getUltimaAtualizacaoContexto(long codSistema) throws Exception {
		return instante(primeiro("select ultimaatualizacao from sistema where codsistema=?", TIMESTAMP, codSistema));
	}

	public long getUltimaAtualizacaoSessaoContexto(long codUsuario, long codSistema) throws Exception {
		return instante(primeiro("select ultimaatualizacao from usuariosistema where codusuario=? and codsistema=?", TIMESTAMP, codUsuario,
				codSistema));
	}
}
