/*
 * Checks SnippetRunner, which runs a list of Snippets in order over one Binding. Variables set by
 * one snippet are seen by later ones, and each snippet gets a status as it runs. A throw marks
 * that snippet ERROR, stores its ExecutionException and stops the run at its index. stepOver can
 * then run a chosen snippet, and stop resets the index to zero.
 */
package org.zkoss.zktc.core.groovy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SnippetRunnerTest {

	static List<Snippet> snippets(String... codes) {
		List<Snippet> l = new ArrayList<Snippet>();
		for (String c : codes) {
			l.add(new Snippet(c));
		}
		return l;
	}

	/** The line of the script frame in the stack of what the snippet threw. */
	static int scriptLine(ExecutionException e) {
		for (StackTraceElement s : e.getCause().getStackTrace()) {
			if (s.getClassName().startsWith("Script")) {
				return s.getLineNumber();
			}
		}
		// -1 when no frame's class name begins with Script.
		return -1;
	}

	@Test
	public void runsAllSnippetsSharingImportsAndVariables() throws Exception {
		List<Snippet> l = snippets("import java.util.concurrent.atomic.AtomicInteger",
				"counter = new AtomicInteger(1)", "  ", "counter.incrementAndGet()",
				"assert counter.get() == 2 && new AtomicInteger(5).get() == 5");
		SnippetRunner runner = new SnippetRunner(l);
		runner.run();
		assertFalse(runner.hasNextStep());
		assertNull(runner.getSnippet());
		for (Snippet s : l) {
			assertEquals(s.getCode(), Snippet.Status.FINE, s.getStatus());
		}
	}

	@Test
	public void onlyTheImportLinesOfASnippetAreShared() throws Exception {
		// The import line is shared with the second snippet, but the body runs only once: runs
		// ends at 1, not 2.
		SnippetRunner runner = new SnippetRunner(snippets(
				"import java.util.concurrent.atomic.AtomicInteger\nruns = binding.hasVariable('runs') ? runs + 1 : 1",
				"assert new AtomicInteger(runs).get() == 1"));
		runner.run();
		assertEquals(1, runner.getBinding().getVariable("runs"));
	}

	@Test
	public void aFailingSnippetIsMarkedAndStopsTheRun() throws Exception {
		List<Snippet> l = snippets("x = 1", "", "throw new RuntimeException('boom')", "x = 2");
		SnippetRunner runner = new SnippetRunner(l);
		try {
			runner.run();
			fail();
		} catch (ExecutionException e) {
			assertEquals(2, runner.getIndex());
			assertSame(l.get(2), runner.getSnippet());
			assertEquals(Snippet.Status.ERROR, runner.getSnippet().getStatus());
			assertSame(e, runner.getSnippet().getErr());
			assertEquals(3, scriptLine(e));
		}
		assertEquals(1, runner.getBinding().getVariable("x"));

		// stepOver(3) runs the last snippet after the failure and returns true; x becomes 2 and no
		// step is left.
		assertEquals(true, runner.stepOver(3));
		assertEquals(2, runner.getBinding().getVariable("x"));
		assertFalse(runner.hasNextStep());
		runner.stop();
		assertEquals(0, runner.getIndex());
	}

	@Test
	public void steppingToASnippetReportsItsOwnLine() {
		SnippetRunner runner = new SnippetRunner(snippets("", "", "", "throw new RuntimeException('boom')"));
		try {
			runner.stepOver(3);
			fail();
		} catch (ExecutionException e) {
			assertEquals(4, scriptLine(e));
		}
	}
}
