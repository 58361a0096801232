/*
 * Declares the operations for linking or unlinking a user and a group inside a system, and for
 * checking a named method's permission across groups.
 */
package gov.pr.celepar.sentinela.client.dao;

public interface AdministracaoDAO {
	
	public void vincularUsuarioGrupo (Long codSistema, Long codGrupo,Long codUsuario,Long codAutor) throws Exception;
	
	public void desvincularUsuarioGrupo (Long codSistema, Long codGrupo,Long codUsuario,Long codAutor) throws Exception;
	
	public Boolean verificarPermissaoMetodo (Long codSistema, long[]idGrupos, String nomeMetodo) throws Exception;
}
