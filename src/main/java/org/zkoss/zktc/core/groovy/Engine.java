/*
 * Runs Groovy scripts in one shell whose binding persists between calls, so variables set by one
 * script are visible to the next. Each script gets fixed package imports prepended and compiles
 * against a script base class from this package. Failures, including assertion errors, come back
 * as ExecutionException.
 */
package org.zkoss.zktc.core.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.io.Reader;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.zkoss.zktc.core.util.Files;

public class Engine {
	GroovyShell shell;
	CompilerConfiguration compiler;
	Binding binding;

	static final String globalImport;
	static {
		// No newline separates these imports from the script, so line numbers reported for the
		// script stay unchanged.
		StringBuilder sb = new StringBuilder();
		sb.append("import org.zkoss.zktc.core.groovy.*;");
		sb.append("import org.zkoss.zktc.core.widget.*;");
		globalImport = sb.toString();
	}

	public Engine(Binding binding) {
		init(binding);
	}

	private void init(Binding binding) {
		this.binding = binding;
		compiler = new CompilerConfiguration();
		compiler.setScriptBaseClass(Engine.class.getPackage().getName() + ".WidgetDriverScriptBase");
		shell = new GroovyShell(binding, compiler);
	}

	private ClassLoader getCurrentLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl == null ? getClass().getClassLoader() : cl;
	}

	public Object execute(Reader reader) throws ExecutionException {
		try {
			return execute(Files.readAll(reader).toString());
		} catch (IOException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
	}

	public Object execute(String script) throws ExecutionException {
		if (script == null) {
			throw new IllegalArgumentException("script is null");
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(globalImport);
			sb.append(script);
			return shell.evaluate(sb.toString());
		} catch (AssertionError e) {
			throw new ExecutionException(e.getMessage(), e);
		} catch (Exception e) {
			throw new ExecutionException(e.getMessage(), e);
		}
	}

	public Binding getBinding() {
		return binding;
	}
}
