/*
 * Stand-in for the maker's grid-tag decorator interface (not served by any registry).
 */
package gov.pr.celepar.framework.taglib.grid.decorator;

public interface Decorator {

	String decorate(Object propriedade) throws Exception;
}
