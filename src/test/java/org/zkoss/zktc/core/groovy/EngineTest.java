/*
 * Runs Engine on scripts given as strings and readers. Results come back as plain values, project
 * classes such as Widgets and Snippet resolve without import lines, and every script is a
 * WidgetDriverScriptBase. Whatever a script throws, even a failed assert or a syntax error,
 * arrives as an ExecutionException whose cause is the original.
 */
package org.zkoss.zktc.core.groovy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import groovy.lang.Binding;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

public class EngineTest {

	Engine engine = new Engine(new Binding());

	@Test
	public void executesStringsAndReadersWithTheGlobalImports() throws Exception {
		assertEquals(3, engine.execute("1 + 2"));
		assertEquals("org.zkoss.zktc.core.widget.Widgets", engine.execute(new StringReader("Widgets.name")));
		assertEquals(Snippet.Status.ERROR, engine.execute("Snippet.Status.ERROR"));
		assertEquals(true, engine.execute("this instanceof WidgetDriverScriptBase"));
	}

	@Test
	public void failuresComeBackAsExecutionException() {
		assertCause("throw new IllegalStateException('boom')", IllegalStateException.class);
		assertCause("assert 1 == 2", AssertionError.class);
		// An unfinished script fails before it runs, so any Exception is accepted as the cause.
		assertCause("def x = ", Exception.class);
	}

	private void assertCause(String script, Class<?> cause) {
		try {
			engine.execute(script);
			fail("no ExecutionException for " + script);
		} catch (ExecutionException e) {
			assertTrue(e.getCause().toString(), cause.isInstance(e.getCause()));
		}
	}

	@Test
	public void bindingKeysBecomeVariables() throws Exception {
		Properties config = new Properties();
		config.setProperty("zktc.groovy.binding.user", "alice");
		// This key lies outside the zktc.groovy.binding. prefix, so BindingLoader must not turn it
		// into a variable.
		config.setProperty("zktc.browser", "chrome");
		Binding binding = BindingLoader.load(config);
		assertFalse(binding.hasVariable("browser"));
		assertEquals("hello alice", new Engine(binding).execute("'hello ' + user"));
	}
}
