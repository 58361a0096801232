/*
 * Declares lookups of a system's messages, either for the whole system or for a given set of its
 * groups.
 */
package gov.pr.celepar.sentinela.client.dao;

import gov.pr.celepar.sentinela.client.pojo.MensagemSistema;

import java.util.Collection;

public interface MensagemSistemaDAO {
	
	public Collection<MensagemSistema> getMensagensSistema(long codSistema) throws Exception;
	
	public Collection<MensagemSistema> getMensagensGrupos(long codSistema, long[] idGrupos) throws Exception;
	
}
