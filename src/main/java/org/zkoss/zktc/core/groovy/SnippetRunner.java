package org.zkoss.zktc.core.groovy;

import groovy.lang.Binding;

import java.util.List;

/**
 * Runs snippets one by one on one engine, so variables persist from snippet to snippet.
 */
public class SnippetRunner {
	int index;
	Engine engine;
	String imports;
	List<Snippet> snippets;

	public int getIndex() {
		return index;
	}

	public Snippet getSnippet() {
		return index < snippets.size() ? snippets.get(index) : null;
	}

	public SnippetRunner(List<Snippet> snippets, Binding binding) {
		index = 0;
		this.snippets = snippets;

		engine = new Engine(binding);

		// Each snippet compiles as a separate script, so the import lines of all snippets are
		// gathered once and prepended to every one.
		StringBuilder sb = new StringBuilder();
		for (Snippet s : snippets) {
			for (String line : s.getCode().split("\n")) {
				String code = line.trim();
				if (code.startsWith("import ")) {
					// A semicolon keeps the joined imports apart on one line, which adds no line
					// to the script.
					sb.append(code).append(code.endsWith(";") ? "" : ";");
				}
			}
		}
		imports = sb.toString();
	}

	public SnippetRunner(List<Snippet> snippets) {
		this(snippets, new Binding());
	}

	public void run() throws ExecutionException {
		while (stepOver()) {
			// continue run
		}
	}

	public boolean hasNextStep() {
		if (index < snippets.size()) {
			return true;
		}
		return false;
	}

	public boolean stepOver() throws ExecutionException {
		return stepOver(index);
	}

	/**
	 * Runs the snippet at the given position and moves the cursor to the one after it, whatever
	 * the cursor was before.
	 */
	public boolean stepOver(int index) throws ExecutionException {
		if (index >= snippets.size()) {
			return false;
		}

		Snippet s = snippets.get(index);
		execute(s, index);
		this.index = index + 1;
		return true;
	}

	private void execute(Snippet s, int index) throws ExecutionException {
		// trim space and remove line breaker
		String c = s.getCode().trim();
		if ("".equals(c)) {
			s.setStatus(Snippet.Status.FINE);
			s.clearErr();
			return;
		}
		StringBuilder code = new StringBuilder();
		code.append(imports);
		// Pads with one newline per snippet before this one. For index 2, code begins on script
		// line 3, so reported lines point at the snippet.
		for (int i = 0; i < index; i++) {
			code.append("\n");
		}
		code.append(c);

		// execute and collect execution exception
		try {
			engine.execute(code.toString());
		} catch (ExecutionException ex) {
			// The error is recorded before rethrowing, so run() stops here and the cursor stays on
			// the failed snippet.
			s.setStatus(Snippet.Status.ERROR);
			s.setErr(ex);
			throw ex;
		}
		s.setStatus(Snippet.Status.FINE);
		s.clearErr();
	}

	/**
	 * Only rewinds the cursor; variables in the binding are kept.
	 */
	public void stop() {
		index = 0;
	}

	public Engine getEngine() {
		return engine;
	}

	public Binding getBinding() {
		return engine.getBinding();
	}
}
