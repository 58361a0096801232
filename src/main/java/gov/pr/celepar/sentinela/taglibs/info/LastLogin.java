/*
 * JSP tag that writes the logged-in user's last system access when the tag ends. It reads the
 * SentinelaLogin from the session attribute SENTINELA_LOGIN and writes nothing when no user is
 * found. A null access date is written as an empty string.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LastLogin extends BodyTagSupport {

	private static Log logger = LogFactory.getLog(LastLogin.class);
	private static final long serialVersionUID = 1L;

	public LastLogin(){
		super();
	}

	public int doStartTag() throws JspException{
		return super.doStartTag();
	}

	public int doEndTag() throws JspException{
		StringBuffer out = new StringBuffer();
		// Shares the session lookup of the other info tags, so a missing login ends the tag
		// quietly instead of failing.
		Usuario usuario = getLogin();
		if(usuario == null){ 
			return super.doEndTag();
		}
		out.append(this.formataData(usuario.getUltimoAcessoSistema()));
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

	private String formataData(Date d){
		if(d == null) { return ""; }
		try{
			// A formatter is created on each call, and the pattern gives a two-digit day and
			// month, a four-digit year and a 24-hour clock in the JVM's default time zone.
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date dt = new Date(d.getTime());
			return sf.format(dt);
		}catch(Exception e){
			// A formatting error is only logged, and the method falls through to return an empty
			// string.
			logger.error("",e);
		}
		return "";
	}
}
