package gov.pr.celepar.sentinela.client.pojo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Restrição de IP que vale para os grupos a ela associados.
 */
public class RestricaoIPGrupoSistema extends RestricaoIP {

	private static final long serialVersionUID = 3170983261658263035L;

	private Collection<Grupo> grupos = new ArrayList<Grupo>();

	public Collection<Grupo> getGrupos() {
		return grupos;
	}
	public void setGrupos(Collection<Grupo> grupos) {
		this.grupos = grupos;
	}
}
