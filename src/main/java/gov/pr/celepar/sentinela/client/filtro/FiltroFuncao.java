/*
 * Decides whether the current user may reach a function: a URL passes when the loaded host system
 * lists it among its generic functions, or when it is a key of the user's authorized-functions
 * map, and a numeric code passes when the user's authorized id set contains it.
 */
package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

/**
 * Acesso a funções: genéricas do sistema, ou autorizadas aos grupos do usuário
 * (carregadas por BaseFacade.reloadFuncoesOperacoesAutorizadas).
 */
public class FiltroFuncao {

	public boolean userPodeAcessarFuncaoGenerica(String url) {
		SistemaHospedeiro sistema = SistemaHospedeiro.getInstance();
		// A host system that is not loaded, or a null URL, gives false instead of throwing.
		return sistema != null && url != null && sistema.getFuncoesGenericas().containsKey(url);
	}

	public boolean userPodeAcessarFuncao4userGrupo(String url, SentinelaLogin login) {
		Usuario user = login.getUsuario();
		return user != null && url != null && user.getFuncoesOperacoesAutorizadas() != null
				&& user.getFuncoesOperacoesAutorizadas().containsKey(url);
	}

	public boolean userPodeAcessarIdFuncao4userGrupo(long codFuncao, SentinelaLogin login) {
		Usuario user = login.getUsuario();
		return user != null && user.getIdFuncoesAutorizadas() != null
				&& user.getIdFuncoesAutorizadas().contains(Long.valueOf(codFuncao));
	}
}
