/*
 * Copies every config entry whose key starts with zktc.groovy.binding. into a Groovy binding as a
 * string variable named by the rest of the key.
 */
package org.zkoss.zktc.core.groovy;

import groovy.lang.Binding;

import java.util.Map;
import java.util.Properties;

public class BindingLoader {
	public static Binding load(Properties config) {
		return load(config, new Binding());
	}

	public static Binding load(Properties config, Binding binding) {
		for (Map.Entry e : config.entrySet()) {
			String k = e.getKey().toString();
			String prefix = "zktc.groovy.binding.";
			if (k.startsWith(prefix)) {
				binding.setVariable(k.substring(prefix.length()), e.getValue().toString());
			}
		}
		return binding;
	}
}
