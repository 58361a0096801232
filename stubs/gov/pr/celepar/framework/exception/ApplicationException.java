/*
 * Stand-in for the maker's framework exception (not served by any registry).
 */
package gov.pr.celepar.framework.exception;

public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;
}
