/*
 * Decides whether a request's client address may log in, using address/prefix rules taken from
 * SistemaHospedeiro. verificaFiltro checks the system-wide rules first and then the group rules.
 * On the first refusal it adds a message to the login and returns false. Both checks rely on
 * autorizaIP, which builds a netmask with parseMask and compares octets parsed by parseIP. Group
 * checking records each refusal by flagging the user's own Grupo objects.
 */
package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.mensagem.Mensagem;
import gov.pr.celepar.sentinela.client.pojo.Grupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FiltroIP implements FiltroSeguranca {
	private static Log logger = LogFactory.getLog(FiltroIP.class);

	public boolean verificaFiltro(HttpServletRequest request, SentinelaLogin login) {
		
		String ip = request.getRemoteAddr(); //ip que bate no servidor j2ee
		
		Collection<RestricaoIPSistema> restricoesIPSistema = SistemaHospedeiro.getInstance().getRestricoesIPSistema();
		Collection<RestricaoIPGrupoSistema> restricoesIPGrupo = SistemaHospedeiro.getInstance().getRestricoesIPGrupo();
		
		// System rules run first, so when they refuse, the group rules are never evaluated and no
		// group is flagged.
		if(!autorizaRestricaoIPSistema(restricoesIPSistema, ip)) {
			login.addMessage(Mensagem.getMessage("MSG_ERRO_RESTRICAO_IP_SISTEMA"), request);
			logger.debug(Mensagem.getMessage("MSG_ERRO_RESTRICAO_IP_SISTEMA"));
			return false;
		}
		
		if(!autorizaRestricaoIPGrupo(restricoesIPGrupo, ip, login)) {
			login.addMessage(Mensagem.getMessage("MSG_ERRO_RESTRICAO_IP_GRUPO"), request);
			logger.debug(Mensagem.getMessage("MSG_ERRO_RESTRICAO_IP_GRUPO"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * When group rules exist, each user group that is named by a rule whose network excludes ip is
	 * flagged as blocked. Access is granted if any group stays unflagged. A group that no rule
	 * names stays unflagged and is enough on its own to admit the user, while a user with no
	 * groups is refused. Flags are only ever set to true here, never cleared.
	 */
	private boolean autorizaRestricaoIPGrupo(Collection<RestricaoIPGrupoSistema> restricoesIPGrupo, String ip, SentinelaLogin login) {
		if(restricoesIPGrupo == null || restricoesIPGrupo.isEmpty())
			return true;
		else {
			Collection gruposUser = login.getUsuario().getGrupos();
			for(Iterator iterator= gruposUser.iterator(); iterator.hasNext();){
				Grupo grupoUsuario = (Grupo)iterator.next();
				for(RestricaoIPGrupoSistema restricao : restricoesIPGrupo){
					for(Grupo grupoRestricao : restricao.getGrupos() ){
						if (grupoRestricao.getCodGrupo() == grupoUsuario.getCodGrupo()){
							logger.debug("Restrição de grupo encontrado ...");
							if(!autorizaIP(ip, restricao.getEnderecoIP())){
								grupoUsuario.setBloqueadoIP(true);
								logger.debug("Restrição aplicável");
							}else{
								logger.debug("Restrição de IP não aplicável");
							}
						}
					}
				}
			}
			for(Iterator iterator= gruposUser.iterator(); iterator.hasNext();){
				Grupo grupoUsuario = (Grupo)iterator.next();
				if (grupoUsuario.isBloqueadoIP() == false){
					return true;
				}
			}
			logger.debug("Todos os grupos do usuário bloqueados pelo endereço IP");
			return false;
		}
	}
	
	/**
	 * A null or empty list means no system restriction. Otherwise a single rule whose network
	 * contains ip is enough to pass.
	 */
	private boolean autorizaRestricaoIPSistema(Collection<RestricaoIPSistema> restricoesIPSistema, String ip) {
		if(restricoesIPSistema == null || restricoesIPSistema.isEmpty())
			return true;
		else {
			for(RestricaoIPSistema restricao : restricoesIPSistema)
				if(autorizaIP(ip, restricao.getEnderecoIP()))
					return true;

			return false;
		}
	}
	
	public static void main(String[] args){
		String masksub = "10.14.0.0/16";
		String iplocal = "10.15.21.56";
		
		logger.debug("Validando ...");
		logger.debug("IP = " + iplocal);
		logger.debug("Regra = " + masksub);
		FiltroIP ip = new FiltroIP();
		logger.debug("Resultado = " + ip.autorizaIP(iplocal, masksub));
	}
	
	public boolean autorizaIP(String remoteip, String masksub) {
		boolean valid = true; 
		// desmembra mascara/sub
		String mask = null;
		String sub = null;
		int index = masksub.indexOf("/");
		// Without a '/' after at least one character, sub stays null and Integer.parseInt below
		// throws NumberFormatException.
		if (index > 0) {
			mask = masksub.substring(0, index);
			sub = masksub.substring(index+1);
		}
		
		int[] ip = parseIP(mask);
		int[] remoto = parseIP(remoteip);
		int[] mascara = parseMask(Integer.parseInt(sub));
		
		for (int i=0; i<4; i++){
			int and = remoto[i] & (mascara[i]);
			if (and != ip[i]){
				valid = false;
				break;
			}
		}
		
		return valid;
	}

	/**
	 * Returns null for null input; otherwise it returns one int per dot-separated piece, so the
	 * array length follows the input rather than being fixed at four.
	 */
	private int[] parseIP(String enderecoIP) {
		if (enderecoIP != null) {
			StringTokenizer tokenizer = new StringTokenizer(enderecoIP, ".");
			String[] partes = new String[tokenizer.countTokens()];
			int i = 0;
			while(tokenizer.hasMoreTokens()) {
				partes[i] = tokenizer.nextToken();
				i++;
			}
			int[] transformado = new int[partes.length];
			for (i = 0; i < transformado.length; i++) {
				transformado[i] = Integer.parseInt(partes[i]);
			}
			return transformado;
		} else
			return null;
	}
	
	/**
	 * Each full byte of the prefix gives 255, and the remainder fills the next octet from its high
	 * bit. For example, 20 gives 255, 255, 128+64+32+16=240, 0. A prefix of 0 leaves all zeros,
	 * and values past 32 stop after four octets.
	 */
	private int[] parseMask(int mask_value) {
		int[] mascara = new int[4];
		
		int atual = 0;
		while (mask_value > 0 && atual < 4) {
			if (mask_value > 8){
				mask_value -= 8;
				mascara[atual++] = 255;
			}else if (mask_value != 0){
				int exp_2 = 7;
				int total = 0;
				while (mask_value > 0){
					total += Math.pow(2,exp_2);
					mask_value--;
					exp_2--;
				}
				mascara[atual++] = total;
			}else{
				mascara[atual++] = 0;
			}
		}
		
		return mascara;
	}
}
