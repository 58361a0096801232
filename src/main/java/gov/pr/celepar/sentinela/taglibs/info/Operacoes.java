/*
 * Conditional JSP tag that includes or skips its body by testing the operations string that
 * SentinelaComunicacao returns for the request. setTipo chooses the test and setValor supplies the
 * characters or substring to look for. doStartTag runs logicaComparacao and returns
 * EVAL_BODY_INCLUDE or SKIP_BODY, and release resets the test and the value.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Operacoes extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(Operacoes.class);
	private boolean bcontem = false;
	private boolean bSomente = false;
	private boolean bnaocontem = false;
	private String valor = "";

	public Operacoes(){
		super();
	}

	/**
	 * An unrecognised tipo leaves the flags as they were, and a null tipo throws
	 * NullPointerException.
	 */
	public void setTipo(String tipo){
		if(tipo.equals("contem")){
			this.bcontem = true;
			this.bSomente = false;
			this.bnaocontem = false;
		}else if(tipo.equals("contemSomente")){
			this.bcontem = true;
			this.bSomente = true;
			this.bnaocontem = false;
		}else if(tipo.equals("naocontem")){
			this.bcontem = false;
			this.bSomente = false;
			this.bnaocontem = true;
		}
	}

	public void setValor(String val){
		this.valor = val;
	}

	public void release(){
		logger.debug("release");
		this.bcontem = false;
		this.bSomente = false;
		this.bnaocontem = false;
		this.valor = "";
	}

	public int doEndTag() throws JspException{
		return super.doEndTag();
	}

	public int doStartTag() throws JspException{
		SentinelaInterface comunicacao = 
			SentinelaComunicacao.getInstance((HttpServletRequest)pageContext.getRequest());
		String operacoes = comunicacao.getOperacoes();
		if(operacoes == null){ return super.doEndTag(); }
		if(this.logicaComparacao(operacoes)) { return EVAL_BODY_INCLUDE; }
		return SKIP_BODY;
	}

	/**
	 * contemSomente needs valor as one substring, so AB matches XABY but not BXA. contem needs
	 * each character of valor somewhere, so AB matches BXA. naocontem needs none of them, so AB
	 * fails on XAZ. An empty valor passes all three, and with no tipo set the result is false.
	 */
	private boolean logicaComparacao(String operacoes){
		if(this.bcontem){
			if(this.bSomente){ 
				if(operacoes.indexOf(this.valor) > -1){
					return true;
				}
			}else{
				boolean bErros = false;
				for(int i = 0 ; i < this.valor.length() ; i++){
					if(operacoes.indexOf(this.valor.charAt(i)) <= -1){
						bErros = true;
					}
				}
				if(!bErros){ return true; }
			}
		}else if(this.bnaocontem){
			boolean bErros = false;
			for(int i = 0 ; i < this.valor.length() ; i++){
				if(operacoes.indexOf(this.valor.charAt(i)) > -1){
					bErros = true;
				}
			}
			if(!bErros){ return true; }
		}
		return false;
	}


}
