/*
 * Builds Selenium browser drivers and widget drivers from Properties. A static initializer loads
 * classpath defaults and copies prefixed entries into system properties. loadConfig layers a named
 * file over a clone of those defaults. loadWebDriver picks a browser from the zktc.browser key,
 * and loadWidgetDrvier wraps that browser with a trip timeout and a reattach flag.
 */
package org.zkoss.zktc.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.zkoss.zktc.core.widget.WidgetDriver;
import org.zkoss.zktc.core.widget.impl.WidgetDriverImpl;

public class DriverLoader {
	/**
	 * Used by every no-argument loader; stays empty when the default resource is absent from the
	 * classpath.
	 */
	static Properties defaultConfig = new Properties();
	static {
		InputStream is = DriverLoader.class.getResourceAsStream("/zktc-default.properties");
		if (is != null) {
			try {
				defaultConfig.load(is);
			} catch (IOException e) {
				// Thrown from a static initializer, this surfaces as ExceptionInInitializerError
				// and leaves the class unusable.
				throw new RuntimeException(e.getMessage(), e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		String prefix = "zktc.system.property.";
		for (Map.Entry e : defaultConfig.entrySet()) {
			String k = e.getKey().toString();
			// The length check skips the bare prefix, which would leave no property name. For
			// example zktc.system.property.foo=bar sets system property foo to bar.
			if (k.startsWith(prefix) && k.length() > prefix.length()) {
				System.setProperty(k.substring(prefix.length()), e.getValue().toString());
			}
		}
	}

	public static Properties cloneDefaultConfig() {
		// Returns a separate table so callers can overlay keys without changing the shared
		// defaults.
		return (Properties) defaultConfig.clone();
	}

	/**
	 * Load config
	 * <p>
	 * 1st) load file in file system
	 * <p>
	 * 2nd) load resource in classpath
	 * 
	 * @param name
	 */
	public static Properties loadConfig(String name) {
		Properties config = null;
		InputStream is = null;
		File f = new File(name);
		try {
			// A file on disk wins over a classpath resource of the same name; a relative name
			// resolves against the working directory.
			if (f.isFile()) {
				is = new FileInputStream(f);
			}
			if (is == null) {
				is = DriverLoader.class.getResourceAsStream("/" + name);
			}
			if (is == null) {
				// Null, not an exception, signals that neither location holds the config, letting
				// callers try another name.
				return null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		try {
			// Keys read from the stream replace the default for the same key; defaults the stream
			// does not mention survive.
			config = cloneDefaultConfig();
			config.load(is);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return config;
	}

	/**
	 * load web driver from default config
	 */
	public static WebDriver loadWebDriver() {
		return loadWebDriver(defaultConfig);
	}

	/**
	 * allow user create web driver with specific configuration
	 * 
	 * @param config
	 */
	public static WebDriver loadWebDriver(Properties config) {
		String browser = config.getProperty("zktc.browser");
		// Matching is exact and case-sensitive; a missing key gives null and falls through to the
		// exception.
		if ("firefox".equals(browser)) {
			return loadFirefoxWebDriver(config);
		} else if ("chrome".equals(browser)) {
			return loadChromeWebDriver(config);
		} else if ("ie".equals(browser)) {
			return loadIEWebDriver(config);
		} else {
			throw new UnsupportedOperationException("type " + browser + " is not supported yet");
		}
	}

	private static WebDriver loadFirefoxWebDriver(Properties config) {
		String b = config.getProperty("zktc.firefox.binary");
		String p = config.getProperty("zktc.firefox.profile");

		FirefoxBinary fb = null;
		// Without these keys Selenium locates Firefox itself and a new profile is used.
		if (b == null) {
			fb = new FirefoxBinary();
		} else {
			fb = new FirefoxBinary(new File(b));
		}

		FirefoxProfile fp = null;
		if (p == null) {
			fp = new FirefoxProfile();
		} else {
			fp = new FirefoxProfile(new File(p));
		}
		try {
			// Any throwable from enabling native events is swallowed, so the driver is still
			// created.
			fp.setEnableNativeEvents(true);
		} catch (Throwable e) {
			//ignore
		}

		return new FirefoxDriver(fb, fp);
	}

	private static WebDriver loadChromeWebDriver(Properties config) {
		return new ChromeDriver();
	}

	private static WebDriver loadIEWebDriver(Properties config) {
		return new InternetExplorerDriver();
	}

	/**
	 * load widget driver from default config
	 */
	public static WidgetDriver loadWidgetDrvier() {
		return loadWidgetDrvier(defaultConfig);
	}

	/**
	 * allow user create widget driver with specific configuration
	 * 
	 * @param config
	 */
	public static WidgetDriver loadWidgetDrvier(Properties config) {
		// Defaults apply only when a key is absent. A non-numeric timeout throws
		// NumberFormatException, and any autoReattach value other than true, ignoring case, means
		// false.
		long timeout = Long.parseLong(config.getProperty("zktc.tripTimeout", "2000"));
		boolean autoReattach = Boolean.parseBoolean(config.getProperty("zktc.autoReattach", "true"));
		return new WidgetDriverImpl(loadWebDriver(config), timeout, autoReattach);
	}
}
