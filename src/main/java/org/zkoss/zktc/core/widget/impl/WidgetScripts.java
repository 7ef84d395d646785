/*
 * Loads the client helper script zktc.js from the classpath beside this class and hands it to
 * callers through one shared instance. The first call to getStaticClientJs reads the resource as
 * UTF-8 and caches the text, and later calls return that cached string.
 */
package org.zkoss.zktc.core.widget.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.zkoss.zktc.core.util.Files;

/**
 * Holds the client helper, the resource zktc.js beside this class, which defines window.zktc.
 */
public class WidgetScripts {

    private static final WidgetScripts INSTANCE = new WidgetScripts();

    private String staticClientJs;

    public static WidgetScripts instance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls read the resource only once, and a caller never
     * sees the field while it is being set.
     */
    public synchronized String getStaticClientJs() {
        if (staticClientJs == null) {
            InputStream is = WidgetScripts.class.getResourceAsStream("zktc.js");
            if (is == null) {
                throw new IllegalStateException("zktc.js not found beside " + WidgetScripts.class);
            }
            try (Reader r = new InputStreamReader(is, "UTF-8")) {
                staticClientJs = Files.readAll(r).toString();
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return staticClientJs;
    }
}
