package org.zkoss.zktc.core.groovy;

/**
 * One piece of code for SnippetRunner, with the status and error of its last run.
 */
public class Snippet {
	public enum Status {
		FINE, ERROR
	}

	final String code;
	Status status;
	ExecutionException err;

	public Snippet(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Null until the snippet has run.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public ExecutionException getErr() {
		return err;
	}

	public void setErr(ExecutionException err) {
		this.err = err;
	}

	public void clearErr() {
		err = null;
	}
}
