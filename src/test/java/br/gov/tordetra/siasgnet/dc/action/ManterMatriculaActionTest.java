/*
 * Runs ManterMatriculaAction through Struts dispatch. The mapping's parameter is "metodo", and the
 * request answers that parameter with "testarNumero", so execute reaches that method. The request
 * is a dynamic proxy whose attributes live in the atributos map, which lets each test read back
 * what the action stored under Globals.ERROR_KEY. An empty number must lead to the
 * alterarMatricula forward with errors stored, and a valid number to the forward whose path is
 * /matricula.jsp with no errors.
 */
package br.gov.tordetra.siasgnet.dc.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.junit.Test;

/**
 * testarNumero pelo despacho do Struts: o parâmetro "metodo" do mapeamento escolhe o método.
 */
public class ManterMatriculaActionTest {

	/** Um formulário com número: inválido quando vazio. */
	public static class MatriculaForm extends ActionForm {
		private static final long serialVersionUID = 1L;
		String numero;

		public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
			ActionErrors erros = new ActionErrors();
			// A null or empty number adds one error under "numero"; "123" gives an empty
			// ActionErrors, which the second test relies on.
			if (numero == null || numero.isEmpty()) {
				erros.add("numero", new ActionMessage("erro.numero"));
			}
			return erros;
		}
	}

	private final Map<String, Object> atributos = new HashMap<String, Object>();

	private ActionForward despachar(String numero) throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath("/matricula");
		mapping.setParameter("metodo");
		mapping.addForwardConfig(new ActionForward("alterarMatricula", "/alterarMatricula.jsp", false));
		mapping.addForwardConfig(new ActionForward("sucesso", "/matricula.jsp", false));
		MatriculaForm form = new MatriculaForm();
		form.numero = numero;
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(o, metodo, argumentos) -> {
					switch (metodo.getName()) {
					case "getParameter":
						// Only the "metodo" parameter has a value, "testarNumero"; every other
						// parameter reads as null.
						return "metodo".equals(argumentos[0]) ? "testarNumero" : null;
					case "getAttribute":
						return atributos.get(argumentos[0]);
					case "setAttribute":
						return atributos.put((String) argumentos[0], argumentos[1]);
					case "removeAttribute":
						return atributos.remove(argumentos[0]);
					default:
						return null;
					}
				});
		// The response is null, so the dispatched method must not write to it.
		return new ManterMatriculaAction().execute(mapping, form, request, null);
	}

	@Test
	public void formularioInvalidoVoltaParaAlterarMatricula() throws Exception {
		assertEquals("alterarMatricula", despachar("").getName());
		assertNotNull(atributos.get(Globals.ERROR_KEY));
	}

	@Test
	public void formularioValidoDevolveOForwardHerdado() throws Exception {
		assertEquals("/matricula.jsp", despachar("123").getPath());
		assertNull(atributos.get(Globals.ERROR_KEY));
	}
}
