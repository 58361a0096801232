/*
 * JSP tag that writes the logged-in user's name, HTML-escaped, when the tag ends. doEndTag calls
 * getLogin, which reads the SentinelaLogin stored in the session under SENTINELA_LOGIN. If no
 * login or user is found, nothing is written; otherwise the name passes through escapeHtml and is
 * written to the page output.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.SentinelaLogin;
import gov.pr.celepar.sentinela.client.pojo.Usuario;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class Informacao extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	public Informacao(){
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
		out.append(escapeHtml(usuario.getNome()));
		try{
			pageContext.getOut().write(out.toString());
		}catch(Exception ex){
			// Write failures are rethrown as JspException so the JSP engine handles them.
			throw new JspException(ex);
		}
		return super.doEndTag();
	}

	/**
	 * Escapes the five HTML-significant characters; for example, O'Neil & Co becomes O&#39;Neil
	 * &amp; Co. A null name is written as the text "null".
	 */
	private static String escapeHtml(String s){
		if(s == null){ return "null"; }
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0 ; i < s.length() ; i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the session holds no login; otherwise it returns the login's user, which
	 * can itself be null.
	 */
	private Usuario getLogin(){
		HttpSession session = pageContext.getSession();
		SentinelaLogin login = (SentinelaLogin)session.getAttribute("SENTINELA_LOGIN");
		if(login == null){ return null; }
		Usuario u = login.getUsuario();

		return u;
	}
}
