/*
 * Struts dispatch action with one method, which runs the inherited form validation. When
 * validation fails, the request goes back to the forward named alterarMatricula; otherwise the
 * forward already held in the inherited actionForward field is returned unchanged.
 */
package br.gov.tordetra.siasgnet.dc.action;

import gov.pr.celepar.framework.action.BaseDispatchAction;
import gov.pr.celepar.framework.exception.ApplicationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManterMatriculaAction extends BaseDispatchAction {
	
	/**
	 * Valida o formulário; se inválido, volta para "alterarMatricula".
	 */
	public ActionForward testarNumero(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
     throws ApplicationException, Exception {
		
		if(!validaForm(mapping, form, request)) {
        	return mapping.findForward("alterarMatricula");
		}
		
		// Reached only when validaForm accepts the form, so this method adds no processing of its
		// own beyond the validation gate.
		return actionForward;
	}
		
}
