package gov.pr.celepar.sentinela.client.pojo;

/**
 * Restrição de IP que vale para todo o sistema.
 */
public class RestricaoIPSistema extends RestricaoIP {

	private static final long serialVersionUID = -1874318066720542129L;

}
