/*
 * JSP tag that, for a logged-in user, writes the system's messages and then the messages for the
 * user's groups, each preceded by an hr rule and with duplicates dropped. doEndTag checks the
 * session login. getMensagens then gets the system code and group ids from SentinelaComunicacao
 * for this request and fetches both lists through the client DAO. printMensagens runs twice with
 * one shared set of message codes. A lookup error is logged, and whatever was appended before it
 * is still written.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.client.dao.factory.DAOFactoryClient;
import gov.pr.celepar.sentinela.client.pojo.MensagemSistema;
import gov.pr.celepar.sentinela.client.pojo.Usuario;
import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Mensagem extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(Mensagem.class);

	public Mensagem(){
		super();
	}

	public int doStartTag() throws JspException{
		return super.doStartTag();
	}

	public int doEndTag() throws JspException{
		StringBuffer out = new StringBuffer();
		Usuario usuario = getLogin();
		if(usuario == null){ 
			return super.doEndTag();
		}
		this.getMensagens(out);
		try{
			pageContext.getOut().write(out.toString());
		}catch(Exception ex){
			throw new JspException(ex);
		}
		return super.doEndTag();
	}

	private Usuario getLogin(){
		HttpSession session = pageContext.getSession();
		SentinelaLogin login = (SentinelaLogin)session.getAttribute("SENTINELA_LOGIN");
		if(login == null){ return null; }
		Usuario u = login.getUsuario();

		return u;
	}

	private void getMensagens(StringBuffer out){
		// The system code and group ids come from the request's communication object, not from the
		// session user read in doEndTag.
		SentinelaInterface com = SentinelaComunicacao.getInstance((HttpServletRequest)this.pageContext.getRequest());
		long codSistema = com.getCodSistema();
		long[] grupos = com.getIdGrupos();
		DAOFactoryClient daoFactory = DAOFactoryClient.getDAOFactory();
		MensagemSistemaDAO msgB = daoFactory.getBusinessMensagemSistema();

		try{
			// The set is shared by both calls, so a code already printed from the system list is
			// skipped in the group list.
			HashSet<Long> hash = new HashSet<Long>();
			this.printMensagens(msgB.getMensagensSistema(codSistema),out,hash);
			this.printMensagens(msgB.getMensagensGrupos(codSistema,grupos),out,hash);
		}catch(Exception e){
			// Only logged at info level, so a failing DAO leaves the page with partial or no
			// messages and no error.
			logger.info("erro ao pegar mensagens: " + e.toString());
		}
	}


	private void printMensagens(Collection<MensagemSistema> mensagens, StringBuffer out,HashSet<Long> hash){
		// A null or empty list writes nothing and leaves the set unchanged.
		if(mensagens == null || mensagens.size() == 0){ return; }
		Iterator i = mensagens.iterator();

		while(i.hasNext()){
			MensagemSistema msg = (MensagemSistema)i.next();
			// Example: codes 1 and 2 from the system and 2 and 3 from the groups print 1, 2 and 3,
			// with 2 only once.
			if(!hash.contains(new Long(msg.getCodMensagem()))){
				out.append("<hr />\n");
				out.append(msg.getMensagem());
				out.append("\n");
				hash.add(new Long(msg.getCodMensagem()));
			}
		}
	}
}
