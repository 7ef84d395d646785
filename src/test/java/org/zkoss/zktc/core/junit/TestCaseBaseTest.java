/*
 * Checks how TestCaseBase handles config and the driver's lifetime, calling beforeClass and
 * afterClass itself with different config files. The first test covers URLs, properties with
 * defaults, the chrome driver system property and assertFalseOrNull. The second shows how
 * testcase.sharedDriver and testcase.closeBrowser decide whether afterClass quits the driver, and
 * that a missing named file falls back to the default config.
 */
package org.zkoss.zktc.core.junit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.openqa.selenium.WebDriverException;
import org.zkoss.zktc.core.DriverLoaderTest;
import org.zkoss.zktc.core.widget.WidgetDriver;

public class TestCaseBaseTest extends TestCaseBase {

    @Test
    public void readsTheTestCaseConfig() {
        assertEquals("http://localhost:8765/", getTestCaseUrl());
        assertEquals("http://localhost:8765/index.html", getTestCaseUrl("index.html"));
        assertEquals("chrome", getConfigProperty("zktc.browser"));
        assertEquals("none", getConfigProperty("testcase.none", "none"));
        assertEquals("stubs/chromium/chromedriver", System.getProperty("webdriver.chrome.driver"));

        // null and false both pass; only true fails, and it fails with the given message.
        assertFalseOrNull(null);
        assertFalseOrNull(false);
        try {
            assertFalseOrNull("was true", true);
            fail();
        } catch (AssertionFailedError e) {
            assertEquals("was true", e.getMessage());
        }
    }

    /** Writes the config file named by zktc.testcase.config.file, then loads it as the next test class would. */
    private static void nextClassWith(File f, String text) throws IOException {
        System.setProperty("zktc.testcase.config.file", DriverLoaderTest.write(f, text).getPath());
        beforeClass();
    }

    /**
     * A driver that has quit throws WebDriverException from getTitle, so reaching fail means the
     * browser is still open.
     */
    private static void assertQuit(WidgetDriver d) {
        try {
            d.getDelegate().getTitle();
            fail("not quit");
        } catch (WebDriverException expected) {
        }
    }

    @Test
    public void aNamedConfigFileDecidesHowDriversLive() throws IOException {
        File f = File.createTempFile("zktc", ".properties");
        try {
            // A key with the zktc.system.property. prefix becomes a system property named by the
            // rest of the key.
            nextClassWith(f, "testcase.baseUrl=http://localhost:8765/other/\ntestcase.sharedDriver=true\n"
                    + "zktc.system.property.zktc.test.property=set\n");
            assertEquals("http://localhost:8765/other/", getTestCaseUrl());
            assertEquals("set", System.getProperty("zktc.test.property"));
            WidgetDriver shared = getDriver();
            afterClass();
            assertSame(shared, getDriver());

            // getDriver(true) gives a fresh driver and quits the shared one.
            WidgetDriver clean = getDriver(true);
            assertNotSame(shared, clean);
            assertQuit(shared);

            nextClassWith(f, "testcase.closeBrowser=false\n");
            afterClass();
            assertSame(clean, getDriver());

            // With neither key set, afterClass quits the driver.
            nextClassWith(f, "");
            afterClass();
            assertQuit(clean);

            System.clearProperty("zktc.testcase.config.file");
            beforeClass();
            assertEquals("http://localhost:8765/", getTestCaseUrl());

            // The named file is deleted before beforeClass runs, so it falls back to the default
            // config instead of failing.
            nextClassWith(f, "testcase.baseUrl=http://localhost:8765/other/\n");
            f.delete();
            beforeClass();
            assertEquals("http://localhost:8765/", getTestCaseUrl());
        } finally {
            System.clearProperty("zktc.testcase.config.file");
            f.delete();
        }
    }
}
