/*
 * Contract for one login security check: true lets the request proceed, false refuses it.
 */
package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.SentinelaLogin;

import javax.servlet.http.HttpServletRequest;

public interface FiltroSeguranca {
	public boolean verificaFiltro(HttpServletRequest request, SentinelaLogin login);
}
