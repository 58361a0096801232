/*
 * Stand-in for the maker's framework class (not served by any registry): a Struts 1
 * DispatchAction with the members this project calls - the inherited actionForward and
 * validaForm.
 */
package gov.pr.celepar.framework.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public abstract class BaseDispatchAction extends DispatchAction {

	/** The forward a method returns when it picks none of its own: the mapping's "sucesso". */
	protected ActionForward actionForward;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		actionForward = mapping.findForward("sucesso");
		return super.execute(mapping, form, request, response);
	}

	/** Runs the form's validation; errors are saved in the request and give false. */
	protected boolean validaForm(ActionMapping mapping, ActionForm form, HttpServletRequest request) {
		ActionErrors errors = form.validate(mapping, request);
		if (errors != null && !errors.isEmpty()) {
			saveErrors(request, errors);
			return false;
		}
		return true;
	}
}
