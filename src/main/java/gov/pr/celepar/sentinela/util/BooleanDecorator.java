/*
 * Grid decorator that renders a Boolean cell as "Sim" or "Não"; a null value yields null.
 */
package gov.pr.celepar.sentinela.util;

import gov.pr.celepar.framework.taglib.grid.decorator.Decorator;

public class BooleanDecorator implements Decorator {
	
	public BooleanDecorator(){}
	
	public String decorate(Object propriedade)
		throws Exception {
		// A non-Boolean argument throws ClassCastException.
		Boolean ts = (Boolean) propriedade;
		if (ts != null) {
            if (ts.booleanValue())
                return "Sim";
            else
    			return "Não";
        }
		return null;
	}
}
