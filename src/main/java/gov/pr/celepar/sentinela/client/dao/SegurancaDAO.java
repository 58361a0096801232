/*
 * Declares the security data access a client needs: resolving a system by name, its public,
 * auxiliary and generic functions and exceptions, users and group membership, functions authorised
 * for a set of groups, time and IP restrictions, login and audit logging, failed-attempt counters
 * and last-access or last-update stamps. Apart from the user, login and CPF lookups and the global
 * listings, most methods are keyed by a system code plus a user code or an array of group codes,
 * so those codes must be known before the call.
 */
package gov.pr.celepar.sentinela.client.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Grupo;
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

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SegurancaDAO {

	/**
	 * Nine constants with distinct string values; as interface fields they are implicitly public,
	 * static and final, and every implementer sees them.
	 */
	public final static String SENTINELA_PARAM_TELEFONE_CENTRAL = 		"1";
	public final static String SENTINELA_PARAM_TEMPO_INATIVIDADE_CHAVE  ="2";
	public final static String SENTINELA_PARAM_TENTATIVAS_INVALIDAS = 	"3";
	public final static String SENTINELA_PARAM_ID_SISTEMA_SENTINELA = 	"4";
	public final static String SENTINELA_PARAM_AMBIENTE = 				"5";
	public final static String SENTINELA_PARAM_SENHA_PADRAO = 			"6";
	public final static String SENTINELA_PARAM_TEMPO_EXPIRACAO_SENHA = 	"7";
	public final static String SENTINELA_PARAM_URL_SELO = 				"8";
	public final static String SENTINELA_PARAM_MENSAGEM_SELO = 			"9";


	public boolean vincularUsuario(UsuarioAutenticado usuarioAutenticado)throws Exception;
	
	/**
	 * Declares no checked exception, like the id list, system list, name and e-mail lookups and
	 * the two log writers below, so callers of these need not catch Exception.
	 */
	public Map<String, String> getFuncoesOperacoesAutorizadasByGrupo(long codSistema,long[] idGrupos);

	public List<Long> getIdFuncoesAutorizadasByGrupo(long codSistema, long[] idGrupos);
	
	public Map<String, Funcao> getFuncoesGenericas(long codSistema)throws Exception;

	public Sistema getSistema(String nomeSistema) throws Exception ;
	
	public Set<String> getExcecoes(long codSistema) throws Exception;

	public Map<String, Funcao> getFuncoesPublicas(long codSistema) throws Exception;

	public Map<String, Funcao> getFuncoesAuxiliares(long codSistema) throws Exception; 


	public Collection<Grupo> getGruposUsuario(long codSistema, long codUsuario) throws Exception;

	public Collection<Funcao> getArvoreClient(long codSistema)throws Exception;
	
	/**
	 * Takes a path string and the caller's group codes and yields a single Funcao for that
	 * combination within the system, rather than a map.
	 */
	public Funcao getFuncaoByGrupos(long codSistema, String path, long[] idGrupos) throws Exception;

	public void updateUltimoAcesso(long codSistema, long codUsuario)throws Exception;
	
	public Date getUltimoAcessoSistema(long codSistema, long codUsuario) throws Exception;
	
	public Date getUltimoAcessoSentinela(long codUsuario)throws Exception;

	public Usuario getUsuarioById(long codUsuario)throws Exception;

	public Usuario getUsuarioByLogin(String login)throws Exception;

	/**
	 * Receives an existing Usuario with a system code and returns a Usuario, so callers should
	 * keep the returned reference.
	 */
	public Usuario loadDefinicoesUsuarioSistema(Usuario usuario, long codSistema) throws Exception;

	public Collection<Usuario> getTodosUsuarios(Boolean todos) throws Exception;

	public Collection<Grupo> getTodosGrupos(long codSistema) throws Exception;

	public Collection<Funcao> getTodosFuncao(long codSistema) throws Exception;

	public Collection<Operacao> getTodosOperacao(long codSistema) throws Exception;

	public void bloquearUsuario(long codUsuario)throws Exception;
	
	public Map<String, Object> getParametrosGeraisSentinela()throws Exception;

	/**
	 * Takes a login string, whereas the reset below takes a Usuario, so a caller holding only the
	 * login must load the user before resetting.
	 */
	public void atualizaContadorTentativas(String login)throws Exception;
	
	public void atualizaDadosTrocaSenha(String login)throws Exception;
	
	public void zerarContadorTentativas(Usuario usuario)throws Exception;

	public Collection<Usuario> getUsuariosByGrupo(long codigo, Boolean todos)throws Exception;

	public Collection<Usuario> getUsuariosBySistema(long codSistema, Boolean todos)throws Exception;

	public Collection<Sistema> getSistemasByUsuario(long codUsuario);

	public Collection<Usuario> getUsuariosBySistemaByNome(long codSistema, String nome, Boolean todos)throws Exception;

	public Collection<Usuario> getUsuariosBySistemaByCodigo(long codSistema, long[] codGrupos,Boolean todos)throws Exception;
	
	/**
	 * Each restriction lookup is keyed by what it restricts, a system, function or group code,
	 * although the IP-per-group lookup takes a system code.
	 */
	public Collection<RestricaoHorarioSistema> getRestricoesHorarioSistemaAtivas(long codSistema)throws Exception;
	
	public Collection<RestricaoHorarioFuncao> getRestricoesHorarioFuncaoAtivas(long codFuncao)throws Exception;
	
	public Collection<RestricaoHorarioGrupo> getRestricoesHorarioGrupoAtivas(long codGrupo)throws Exception;
	
	public Collection<RestricaoIPSistema> getRestricoesIPSistemaAtivas(long codSistema)throws Exception;
	
	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupoAtivas(long codSistema)throws Exception;
	
	public boolean isAuditoriaAtivada(long codSistema)throws Exception;
	
	/**
	 * Takes an institution code rather than a system code and returns nothing, so a failed write
	 * cannot reach the caller through a checked exception or a result.
	 */
	public void addLogLogin(long codInstituicao, long codUsuario, boolean sucesso);
	
	public void addLogAuditoria(long codInstituicao, long codUsuario, boolean sucesso, String acao);
	
	public Collection<IconeFuncao> getBarraIcones(long codSistema)throws Exception;
	
	public String getNomeUsuarioByCodigo(long codUsuario);
	
	public String getEmailUsuarioByCodigo(long codUsuario);
	
	public String getNomeGrupoByCodigo(long codGrupo);
	
	public String getNomeFuncaoByCodigo(long codSistema, long codFuncao);
	
	/**
	 * Takes a boxed Long and no system code, unlike getGruposUsuario, so any filtering by system
	 * cannot come from the caller.
	 */
	public Collection<Grupo> getGruposUsuarioByCodigo(Long codUsuario) throws Exception;
	
	public Usuario getUsuarioByCPF(String cpf) throws Exception;

	/**
	 * These three return a primitive long, so an implementation cannot signal a missing stamp with
	 * null.
	 */
	public long getUltimaAtualizacaoSessao(long codUsuario) throws Exception;

	public long getUltimaAtualizacaoContexto(long codSistema) throws Exception;

	public long getUltimaAtualizacaoSessaoContexto(long codUsuario, long codSistema) throws Exception;
		
}
