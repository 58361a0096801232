package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface de comunicação com o Sentinela.
 */
public interface SentinelaInterface extends SentinelaDadosInterface {
	/**
	 * Retorna o código do usuário logado no sistema.
	 * 
	 * @return Retorna o código do usuário logado no sistema
	 */
	public long getCodUsuario();

	/**
	 * Retorna o Nome do usuário logado no sistema.
	 * 
	 * @return Retorna o Nome do usuário logado no sistema
	 */
	public String getNome();

	/**
	 * Retorna o Login do usuário logado no sistema.
	 * 
	 * @return Retorna o Login do usuário logado no sistema
	 */
	public String getLogin();

	/**
	 * Retorna o endereço de Email do usuário logado no sistema.
	 * 
	 * @return Retorna o endereço de Email do usuário logado no sistema
	 */
	public String getEmail();

	/**
	 * Retorna o CPF do usuário logado no sistema.
	 * 
	 * @return Retorna o CPF do usuário logado no sistema
	 */
	public String getCpf();

	/**
	 * Retorna o RG do usuário logado no sistema.
	 * 
	 * @return Retorna o RG do usuário logado no sistema
	 */
	public String getRg();

	/**
	 * Retorna o Telefone do usuário logado no sistema.
	 * 
	 * @return Retorna o Telefone do usuário logado no sistema
	 */
	public String getTelefone();

	/**
	 * Retorna a data/hora do último acesso do usuário logado no sistema.
	 * 
	 * @return Retorna a data/hora do último acesso do usuário logado no
	 *         sistema
	 */
	public Date getUltimoAcesso();

	/**
	 * Retorna se o usuário logado é o root
	 * 
	 * @return Retorna se o usuário logado é o root
	 */
	public boolean isRoot();

	/**
	 * Retorna array de <code>Link</code> referente ao menu do usuário logado.
	 * 
	 * @return Retorna array de <code>Link</code> referente ao menu do
	 *         usuário logado, associado ao usuário (código), ao grupo
	 *         (código) do grupo ou à função (código)
	 */
	public SentinelaParam[] getMenu();

	/**
	 * Retorna array de <code>Link</code> referente ao menu principal do
	 * sentinela.
	 * 
	 * @return Retorna array de <code>Link</code> referente ao menu
	 *         principal do sentinela
	 */
	public SentinelaParam[] getMenuPublico();

	/**
	 * Retorna um array de <code>Usuario</code> que contém os usuários do
	 * grupo de usuários.
	 * 
	 * @param codGrupo
	 *            Código do Grupo de usuário
	 * @return Retorna um array de <code>Usuario</code>
	 */
	public SentinelaParam[] getUsuariosGrupoUsuario(long codGrupo);

	/**
	 * Retorna um array de <code>Usuario</code> que contém os usuários de um
	 * determinado sistema, baseado em seus grupos
	 * 
	 * @param codSistema
	 *            Código do Sistema
	 * @return Retorna um array de <code>Usuario</code>
	 */
	public SentinelaParam[] getUsuariosGrupoSistema(long codSistema);

	/**
	 * Retorna um array de <code>Usuario</code> que contém os usuários do
	 * órgão do usuário logado.
	 * 
	 * @return Retorna um array de <code>Usuario</code>
	 */
	public SentinelaParam[] getUsuariosSistema();

	/**
	 * Retorna array de <code>Usuario</code> com os usuários onde o nome se
	 * inicia com o value recebido como parâmetro
	 * 
	 * @param value
	 *            Conteúdo para a query (início do nome)
	 * @return Retorna array de <code>Usuario</code>
	 */
	public SentinelaParam[] getUsuariosSistemaByNome(String value);

	/**
	 * Retorna array de <code>Usuario</code> com os usuários onde o nome se
	 * inicia com o value recebido como parâmetro
	 * 
	 * @param value
	 *            Conteúdo para a query (início do nome)
	 * @param flagAtivo
	 *            flag que define se os usuários serão ativos ou inativos
	 * @return Retorna array de <code>Usuario</code>
	 */
	public SentinelaParam[] getUsuariosSistemaByNome(String value, Boolean flagAtivo);

	/**
	 * Retorna array de <code>Usuario</code> com os códigos de usuários do
	 * array
	 * 
	 * @param array
	 *            com os códigos dos usuarios
	 * @return Retorna array de <code>Usuario</code>
	 */
	public SentinelaParam[] getUsuariosSistemaByCodigo(long[] array);

	/**
	 * Retorna um objeto <code>Funcao</code> que refere-se à função atual.
	 * 
	 * @return Retorna um objeto <code>Funcao</code> que refere-se à função
	 *         atual
	 */
	public SentinelaParam getFuncaoAtual();

	/**
	 * Retorna array de long com os códigos dos grupos associados do usuário
	 * logado no sistema de acordo com o sistema que está logado
	 * 
	 * @return Retorna array de long com os códigos dos grupos associados do
	 *         usuário logado no sistema de acordo com o sistema que está
	 *         logado
	 */
	public long[] getIdGrupos();

	/**
	 * Retorna um array de <code>Grupo</code> que o usuário possui de acordo
	 * com o sistema logado
	 * 
	 * @return Retorna um array de <code>Grupo</code>
	 */
	public SentinelaParam[] getGrupos();

	/**
	 * Retorna um array de <code>Grupo</code> que o usuário possui de acordo
	 * com o sistema logado
	 * 
	 * @param codUsuario
	 *            código do usuário para que seja retornado todos os grupos
	 *            que ele está associado
	 * @return Retorna um array de <code>Grupo</code>
	 */
	public SentinelaParam[] getGruposByUsuario(long codUsuario);

	/**
	 * Retorna todos os usuários que podem ser referenciados no composto do
	 * usuário logado (corporativo ou sistema)
	 * 
	 * @return Retorna todos os usuários que podem ser referenciados no
	 *         composto do usuário logado (corporativo ou sistema)
	 */
	public SentinelaParam[] getGeralUsuarios();

	/**
	 * Retorna todos os grupos corporativos de um determinado usuário
	 * 
	 * @return Retorna todos os grupos corporativos de um determinado usuário
	 */
	public SentinelaParam[] getGeralGrupos();

	/**
	 * Retorna todas as funções genéricas
	 * 
	 * @return Retorna todas as funções genéricas
	 */
	public SentinelaParam[] getFuncoesGenericas();

	/**
	 * Retorna um array de <code>Funcao</code> que o usuário possui de
	 * acordo com o sistema logado
	 * 
	 * @return Retorna um array de <code>Funcao</code>
	 */
	public SentinelaParam[] getGeralFuncoes();

	/**
	 * Retorna operações gerais.
	 * 
	 * @return Retorna um array de <code>Operacao</code>
	 */
	public SentinelaParam[] getGeralOperacoes();

	/**
	 * Método que recebe um char.
	 * 
	 * @param operacao
	 *            código da operação
	 * @param req
	 *            parâmetro que contém os valores da requisição corrente
	 * @param response
	 *            parâmetro que contém os valores de retorno da requisição
	 *            corrente
	 * @throws SentinelaException
	 *             exceção que captura qualquer erro no sistema
	 */
	public void autorizaOperacao(char operacao, HttpServletRequest req,
			HttpServletResponse response) throws SentinelaException;

	/**
	 * Desconecta o usuário do sistema efetuando logout
	 */
	public void desconectar();

	/**
	 * Retorna as operações possíveis para a função atual.
	 * 
	 * @return Retorna um string com as operações da função
	 */
	public String getOperacoes();

	/**
	 * Retorna o código do sistema logado.
	 * 
	 * @return Retorna o código do sistema logado
	 */
	public long getCodSistema();

	/**
	 * Returns the user with code codUser as a SentinelaParam, in the same form as the other user
	 * queries here.
	 */
	public SentinelaParam getUsuarioById(long codUser);

	/**
	 * Sistemas por usuário
	 * 
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getSistemas();

	/**
	 * Retorna os hospedeiros do sistema cadastrados no Timoneiro. Obtêm
	 * valores de id e nome do hospedeiro.
	 * 
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getHospedeirosTimoneiro();

	/**
	 * Pega o path completo de uma função, somente grupo
	 * 
	 * @return String
	 */
	public String getPathFuncaoAtual();

	/**
	 * Returns a raw Collection, so callers must cast each element themselves.
	 */
	public Collection getMensagensSistema();

	/**
	 * Retorna mensagens recebidas de grupos associados a funcao
	 * e de mensagens provenientes diretamente do usuarios.
	 * 
	 * @return Collection de Mensagem
	 */
	public Collection getMensagensGrupos();

	/**
	 * Also a raw Collection; callers cast each element, as with getMensagensSistema.
	 */
	public Collection getMensagens();

	/**
	 * Retorna o nome da funcao de acordo com seu codigo.
	 * 
	 * @param codFuncao
	 *            codigo da funcao
	 * @return nome da funcao
	 */
	public String getNomeFuncao(long codFuncao);
}
