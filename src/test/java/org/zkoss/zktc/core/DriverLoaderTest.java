/*
 * Checks how DriverLoader loads config. A properties file in the working directory with the same
 * name as the classpath resource is read instead of that resource and laid over the defaults, an
 * unknown name yields null, and an unknown browser is refused. The static write helper is shared
 * with other tests.
 */
package org.zkoss.zktc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import org.junit.Test;

public class DriverLoaderTest {

	public static File write(File f, String text) throws IOException {
		try (Writer w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	@Test
	public void aFileWinsOverTheClasspathAndOverridesTheDefaults() throws IOException {
		// same name as the classpath resource of the browser tests
		File f = write(new File("zktc-testcase.properties"), "zktc.tripTimeout=5\n");
		try {
			Properties c = DriverLoader.loadConfig(f.getName());
			assertEquals("5", c.getProperty("zktc.tripTimeout"));
			assertNull(c.getProperty("testcase.baseUrl"));
			assertEquals("chrome", c.getProperty("zktc.browser"));

			// Rewriting the file and loading again gives the new value, while cloneDefaultConfig
			// still says chrome, so loading a file leaves the defaults unchanged.
			write(f, "zktc.browser=ie\n");
			assertEquals("ie", DriverLoader.loadConfig(f.getName()).getProperty("zktc.browser"));
			assertEquals("chrome", DriverLoader.cloneDefaultConfig().getProperty("zktc.browser"));
		} finally {
			f.delete();
		}
		// Once the file is deleted, the same name resolves to the classpath resource, which sets
		// the base URL.
		assertEquals("http://localhost:8765/",
				DriverLoader.loadConfig(f.getName()).getProperty("testcase.baseUrl"));
		assertNull(DriverLoader.loadConfig("no-such-config.properties"));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void anUnknownBrowserIsRefused() {
		Properties c = DriverLoader.cloneDefaultConfig();
		c.setProperty("zktc.browser", "lynx");
		DriverLoader.loadWebDriver(c);
	}
}
