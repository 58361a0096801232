/*
 * JSP tag that writes, when it ends, the path of the last function recorded in the SentinelaLogin
 * stored under the session attribute SENTINELA_LOGIN. It writes nothing when no login is stored.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.SentinelaLogin;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PathLastFunction extends BodyTagSupport {
	private static final long serialVersionUID = 1L;

	public PathLastFunction(){
		super();
	}
	
	public int doStartTag() throws JspException{
		return super.doStartTag();
	}

	public int doEndTag() throws JspException{
		StringBuffer out = new StringBuffer();
		HttpSession session = pageContext.getSession();
		SentinelaLogin login = (SentinelaLogin)session.getAttribute("SENTINELA_LOGIN");
		if(login == null){ 
			return super.doEndTag();
		}
		// StringBuffer.append writes a null path as the text null.
		out.append(login.getPathLastFuncao());
		
		try{
			pageContext.getOut().write(out.toString());
		}catch(Exception ex){
			throw new JspException(ex);
		}
		return super.doEndTag();
	}
}
