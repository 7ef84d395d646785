package org.zkoss.zktc.core.groovy;

/**
 * A script or snippet failed; the cause is what the script threw.
 */
public class ExecutionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
