/*
 * Base for test classes that drive a browser through a widget driver held in static fields, so
 * every subclass shares the same config, base URL and driver. beforeClass must run first: it loads
 * the config, applies prefixed system properties and reads the sharing flags that getDriver and
 * afterClass consult. getDriver creates the driver lazily and records it per thread, and the
 * instance helpers forward to it.
 */
package org.zkoss.zktc.core;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.openqa.selenium.WebElement;
import org.zkoss.zktc.core.widget.Widget;
import org.zkoss.zktc.core.widget.WidgetDriver;

public class GenericTestCase {
	protected static Properties config;
	private static WidgetDriver driver;
	protected static String baseUrl;
	private static boolean sharedDriver;
	private static boolean closeBrowser;
	/**
	 * Keeps the last driver per thread so a later test class can reuse it when sharing is on.
	 */
	static ThreadLocal<WidgetDriver> sharedDriverTL = new ThreadLocal<WidgetDriver>();

	protected static WidgetDriver getDriver() {
		return getDriver(false);
	}

	protected static WidgetDriver getDriver(boolean clean) {
		// With sharing on, a class whose static driver is null picks up the driver this thread
		// left behind.
		if (driver == null && sharedDriver) {
			driver = sharedDriverTL.get();
		}
		if (driver == null) {
			driver = DriverLoader.loadWidgetDrvier(config);
		} else if (clean) {
			driver.quit();
			driver = DriverLoader.loadWidgetDrvier(config);
		}
		// Recorded on every call, whatever the sharing flag says.
		sharedDriverTL.set(driver);
		return driver;
	}

	protected String getTestCaseUrl(String relative) {
		// Plain concatenation: a base of /app/ and a relative page.zul give /app/page.zul, so
		// exactly one side must supply the slash.
		return baseUrl + relative;
	}

	protected String getTestCaseUrl() {
		return baseUrl;
	}

	protected Widget findWidget(String selector) {
		return getDriver().findWidget(selector);
	}

	protected Widget findWidget(String selector, boolean strict) {
		return getDriver().findWidget(selector, strict);
	}

	protected Widget findWidget(String selector, long timeout) {
		return getDriver().findWidget(selector, timeout);
	}

	protected Widget findWidget(String selector, boolean strict, long timeout) {
		return getDriver().findWidget(selector, strict, timeout);
	}

	protected void waitForTrip(int trip, long timeout) {
		getDriver().waitForTrip(trip, timeout);
	}

	protected void waitForReady(long timeout) {
		getDriver().waitForReady(timeout);
	}

	protected void waitForReady() {
		getDriver().waitForReady();
	}

	protected List<Widget> findWidgets(String selector) {
		return getDriver().findWidgets(selector);
	}

	protected List<Widget> findWidgets(String selector, boolean strict) {
		return getDriver().findWidgets(selector, strict);
	}

	protected List<Widget> findWidgets(String selector, boolean strict, long timeout) {
		return getDriver().findWidgets(selector, strict, timeout);
	}

	protected void navigate(String url) {
		getDriver().navigate(url);
	}

	protected WebElement findElement(String selector) {
		return getDriver().findElement(selector);
	}

	protected WebElement findElement(String selector, long timeout) {
		return getDriver().findElement(selector, timeout);
	}

	protected List<WebElement> findElements(String selector) {
		return getDriver().findElements(selector);
	}

	protected List<WebElement> findElements(String selector, long timeout) {
		return getDriver().findElements(selector, timeout);
	}

	protected long getTripId() {
		return getDriver().getTripId();
	}

	protected long getTimeout() {
		return getDriver().getTimeout();
	}

	public static void beforeClass() {
		String f = System.getProperty("zktc.testcase.config.file");
		// Reset so the null checks below reflect only this run's lookups.
		config = null;
		if (f != null) {
			// Each lookup returns the classpath defaults overlaid with the named file, or null
			// when it is not found.
			config = DriverLoader.loadConfig(f);
		}
		if (config == null) {
			config = DriverLoader.loadConfig("zktc-testcase.properties");
		}
		if (config == null) {
			throw new IllegalStateException("configuration not found");
		}

		// Repeats the default-config step for the test config, so its prefixed entries override
		// system properties set from the defaults.
		String prefix = "zktc.system.property.";
		for (Map.Entry e : config.entrySet()) {
			String k = e.getKey().toString();
			if (k.startsWith(prefix) && k.length() > prefix.length()) {
				System.setProperty(k.substring(prefix.length()), e.getValue().toString());
			}
		}

		baseUrl = config.getProperty("testcase.baseUrl");
		sharedDriver = Boolean.parseBoolean(config.getProperty("testcase.sharedDriver", "false"));
		closeBrowser = Boolean.parseBoolean(config.getProperty("testcase.closeBrowser", "true"));
	}

	public static void afterClass() {
		// A shared driver, or one kept open, stays in the static field, and the next class's
		// getDriver reuses it.
		if (closeBrowser && !sharedDriver && driver != null) {
			driver.quit();
			driver = null;
		}
	}

	public String getConfigProperty(String name) {
		return getConfigProperty(name, null);
	}

	public String getConfigProperty(String name, String def) {
		// Throws NullPointerException if beforeClass has not loaded a config.
		return config.getProperty(name, def);
	}
}
