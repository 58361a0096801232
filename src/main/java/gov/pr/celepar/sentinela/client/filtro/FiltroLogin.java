/*
 * Applies account-state checks to a logged-in user in a fixed order: user info present, key not
 * expired by inactivity, password still valid, and failed-attempt count within the limit. The
 * first failing check adds its message to the login and returns false. The inactivity and attempt
 * checks also block the user's key through ClientFacade, and an expired password also tags the
 * request with a status attribute. Each limit comes from SistemaHospedeiro, and a limit of 0 turns
 * that check off.
 */
package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.facade.ClientFacade;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FiltroLogin implements FiltroSeguranca {
	private static Log logger = LogFactory.getLog(FiltroLogin.class);

	/**
	 * The null user is tested first because every later check dereferences login.getUsuario(). The
	 * method is synchronized on the filter instance.
	 */
	public synchronized boolean verificaFiltro(HttpServletRequest request, SentinelaLogin login) {
		if (login.getUsuario() == null){
			login.addMessage(Mensagem.getMessage("MSG_IMPOSSIVEL_RECUPERAR_INFO_USUARIO"), request);
			logger.debug("Informações do usuário não disponíveis");
			return false;
		}else if (verificarInatividadePorTempo(login) == false){
			login.addMessage(Mensagem.getMessage("MSG_INATIVIDADE_CHAVE_EXPIROU"), request);
			logger.debug("Chave usuário inativa por tempo de inatividade");
			return false;
		}else if (verificarVigenciaSenha(login) == false){
			login.addMessage(Mensagem.getMessage("MSG_VALIDADE_SENHA_EXPIROU"), request);
			// This is the only refusal in this filter that sets a request attribute.
			request.setAttribute("SENTINELA_STATUS", "STATUS_EXPIRED_PASSWORD");
			logger.debug("Senha do usuário expirada");
			return false;	
		}else if (verificarTentativasErradas(login) == false){
			login.addMessage(Mensagem.getMessage("MSG_CHAVE_BLOQUEADA"), request);
			logger.debug("Chave usuário bloqueada por atingir limite de tentativas de login");
			return false;
		}
		
		return true;
	}
	
	/**
	 *  Realiza a verificação se a chave do usuário foi ou não desativada por inatividade
	 */
	private boolean verificarInatividadePorTempo(SentinelaLogin login) {
		logger.info("Verificando inatividade da chave");
		int tempoInatSentinela = SistemaHospedeiro.getInstance().getTempoInatividadeChave();
		
		if (tempoInatSentinela == 0){
			logger.info("Inatividade desligada");
			return true;
		}
		
		// A missing last-access date passes, unlike a missing password-change date, which fails.
		Date dataUltimoAcesso = login.getUsuario().getUltimoAcessoSentinela();
		if (dataUltimoAcesso == null){
			logger.info("Primeira vez no sistema sentinela, sem informações sobre o último login.");
			return true;	
		}
		
		Calendar calUltimo = Calendar.getInstance();
		calUltimo.setTime(dataUltimoAcesso);
		// The key expires the configured number of days after the last access, at the same time of
		// day. A last access at 14:00 with 30 days gives a limit 30 days later at 14:00, and any
		// moment after that fails.
		calUltimo.add(Calendar.DAY_OF_YEAR, tempoInatSentinela);
		
		Calendar cal = Calendar.getInstance();
		
		// Debug
		if (logger.isDebugEnabled()){
			logger.debug("Teste com tempo de inatividade");
			logger.debug("Data último acesso c/ calc: " + calUltimo.get(Calendar.DATE) + "/" + (calUltimo.get(Calendar.MONTH) + 1) + "/" + calUltimo.get(Calendar.YEAR));
			logger.debug("TempoInatSentinela: " + tempoInatSentinela);
			logger.debug("Hoje: " + cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
		}
		if (cal.after(calUltimo)){
			logger.info("Usuário com tempo de inatividade expirado!");
			// The key is blocked through ClientFacade before returning, not merely this request
			// refused.
			ClientFacade.bloquearChaveUsuario(login);
			return false;
		}
		else{
			logger.info("Inatividade de chave sem problemas!");
			return true;
		}
	}
	
	
	/**
	 * Realiza a verificação se a senha do usuário é ou não válida
	 */
	private boolean verificarVigenciaSenha(SentinelaLogin login){
		logger.info("Verificando vigencia da senha");
		int tempoVigenciaSenha = SistemaHospedeiro.getInstance().getTempoVigenciaSenha();
		
		if (tempoVigenciaSenha == 0){
			logger.info("Vigência da senha desligada");
			return true;
		}
		
		Date dataTrocaSenha = login.getUsuario().getDataTrocaSenha();
		// A user who never changed the password is refused whenever password validity is turned
		// on.
		if (dataTrocaSenha == null){
			logger.info("Usuário nunca trocou senha!");
			return false;		
		}
		
		Calendar calUltimo = Calendar.getInstance();
		calUltimo.setTime(dataTrocaSenha);
		calUltimo.add(Calendar.DAY_OF_YEAR, tempoVigenciaSenha);
		
		Calendar cal = Calendar.getInstance();
		
		// Debug
		if (logger.isDebugEnabled()){
			logger.debug("Teste vigência de senha");
			logger.debug("Data expiração senha(c/ calc): " + calUltimo.get(Calendar.DATE) + "/" + (calUltimo.get(Calendar.MONTH) + 1) + "/" + calUltimo.get(Calendar.YEAR));
			logger.debug("tempoVigenciaSenha: " + tempoVigenciaSenha);
			logger.debug("Hoje: " + cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
		}
		// A check exactly at the deadline still passes; only a strictly later time fails.
		if (cal.after(calUltimo)){
			logger.info("Usuário com senha expirada!");
			return false;
		}
		else{
			logger.info("Vigência da senha sem problemas!");
			return true;
		}
	}
	
	private boolean verificarTentativasErradas(SentinelaLogin login){
		logger.info("Verificando tentativas inválidas");
		int tentativasInvalidas = SistemaHospedeiro.getInstance().getTentativasSenhaErrada();
		
		if (tentativasInvalidas == 0){
			logger.info("Tentativas inválidas desligada");
			return true;
		}
		
		logger.info("quantidade de acessos do user: " + login.getUsuario().getTentativasAcessos());
		// The comparison is strictly greater: with a limit of 3, a count of 3 passes and a count
		// of 4 blocks the key.
		if (login.getUsuario().getTentativasAcessos() > tentativasInvalidas){
			logger.error("Bloqueando usuário = " + login.getUsuario().getTentativasAcessos());
			ClientFacade.bloquearChaveUsuario(login);
			return false;
		}else{
			return true;
		}
	}
}
