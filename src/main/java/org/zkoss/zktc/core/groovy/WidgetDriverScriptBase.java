package org.zkoss.zktc.core.groovy;

import groovy.lang.Script;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.zkoss.zktc.core.Variables;
import org.zkoss.zktc.core.widget.WidgetDriver;

/**
 * Base class of every script that Engine runs: a method the script does not define goes to the
 * WidgetDriver bound under Variables.DRIVER, so a script can call navigate(url) or
 * findWidget("@button") directly.
 */
public abstract class WidgetDriverScriptBase extends Script {

	public WidgetDriver getDriver() {
		return (WidgetDriver) getBinding().getVariable(Variables.DRIVER);
	}

	public Object methodMissing(String name, Object args) {
		return InvokerHelper.invokeMethod(getDriver(), name, args);
	}
}
