/*
 * Checks the indented trees that dump and dumpDom build for the area div and its label, once
 * printed to standard output and once written into the page's #zk_log field. The widget tree shows
 * uuid, id and value, and the DOM tree shows element ids and CSS classes.
 */
package org.zkoss.zktc.core.widget;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DumpTest extends OnTestPage {

    /** What dump(false) or dumpDom(false) prints. */
    private String printed(Widget w, boolean dom) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer and restored in finally, so a failing dump does
        // not leave later tests printing into it.
        System.setOut(new PrintStream(bytes, true));
        try {
            if (dom) {
                w.dumpDom(false);
            } else {
                w.dump(false);
            }
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** What dump(true) or dumpDom(true) wrote in the page's log. */
    private String logged(Widget w, boolean dom) {
        if (dom) {
            w.dumpDom(true);
        } else {
            w.dump(true);
        }
        // The log field's value holds only what this dump wrote.
        return findElement("#zk_log").getAttribute("value");
    }

    @Test
    public void dumpsTheWidgetTreeHereAndOnThePage() {
        Widget area = findWidget("$area");
        String uuid = area.getUuid(), label = findWidget("$clicked").getUuid();
        String tree = "<div uuid=\"" + uuid + "\" id=\"area\">\n"
                + "  <label uuid=\"" + label + "\" id=\"clicked\" value=\"click here\" />\n"
                + "</div>\n";
        assertEquals(tree + System.lineSeparator(), printed(area, false));
        // The printed copy ends with the platform line separator, while the page log ends with a
        // plain newline.
        assertEquals(tree + "\n", logged(area, false));
    }

    @Test
    public void dumpsTheDomTreeHereAndOnThePage() {
        Widget area = findWidget("$area");
        String tree = "<div id=\"" + area.getUuid() + "\" class=\"z-div\">\n"
                + "  <span id=\"" + findWidget("$clicked").getUuid() + "\" class=\"z-label\" />\n"
                + "</div>\n";
        assertEquals(tree + System.lineSeparator(), printed(area, true));
        assertEquals(tree + "\n", logged(area, true));
    }
}
