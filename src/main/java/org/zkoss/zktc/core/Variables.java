/*
 * String names for the asserter, driver and widget variables.
 */
package org.zkoss.zktc.core;

public class Variables {
	public static final String ASSERTER = "asserter";
	public static final String DRIVER = "driver";
	public static final String WIDGET = "widget";
}
