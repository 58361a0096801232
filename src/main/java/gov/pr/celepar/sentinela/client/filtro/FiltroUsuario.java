/*
 * Refuses a login whose user is inactive, blocked for this system, or blocked for all systems,
 * checked in that order. The first failure adds its message to the login and returns false, and
 * passing all three returns true.
 */
package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FiltroUsuario implements FiltroSeguranca {
	private static Log logger = LogFactory.getLog(FiltroUsuario.class);

	public synchronized boolean verificaFiltro(HttpServletRequest request, SentinelaLogin login) {
		// The user must be non-null here, because unlike FiltroLogin this filter does not test for
		// a missing user.
		Usuario user = login.getUsuario();
		
		if (!user.isAtivo()){
			login.addMessage(Mensagem.getMessage("MSG_USER_NAO_ATIVO"), request);
			return false;
		}else{
			logger.debug("Usuário eh ativo!");
		}		
		if (user.isBloqueadoSistema()){
			login.addMessage(Mensagem.getMessage("MSG_USUARIO_BLOQUEADO_SISTEMA"), request);
			return false;
		}else{
			logger.debug("Usuário não bloqueado para o sistema !");
		}
			
		if (user.isBloqueado()){
			login.addMessage(Mensagem.getMessage("MSG_USUARIO_BLOQUEADO_TODOS_SISTEMAS"), request);
			return false;
		}else{
			logger.info("Usuário não bloqueado para todos os sistemas!");
		}			
		return true;
	}
}
