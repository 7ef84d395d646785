/*
 * Runs snippets against the live test page. The binding is loaded from the test config and given
 * the current driver, so bare calls such as navigate and findWidget go to that driver. The last
 * snippet stores the greeting that the server sent back.
 */
package org.zkoss.zktc.core.groovy;

import static org.junit.Assert.assertEquals;

import groovy.lang.Binding;

import org.junit.Test;
import org.zkoss.zktc.core.Variables;
import org.zkoss.zktc.core.junit.TestCaseBase;

public class SnippetsOnPageTest extends TestCaseBase {

    @Test
    public void snippetsDriveThePage() throws ExecutionException {
        // the test config binds page to the test page's address
        Binding binding = BindingLoader.load(config);
        binding.setVariable(Variables.DRIVER, getDriver());
        SnippetRunner runner = new SnippetRunner(SnippetRunnerTest.snippets("navigate(page)",
                "tb = findWidget('$tb')", "tb.keys('Groovy')", "findWidget('@button').click(2, 5000)",
                "greeting = findWidget('$greeting').value"), binding);
        runner.run();
        assertEquals("Hello Groovy", binding.getVariable("greeting"));
    }
}
