/*
 * Checks page-level services on the test page. Drivers take their timeout and reattach settings
 * from the test config or from defaults, and the trip id counts server responses and restarts at
 * zero after navigation. Element and widget lookups are tried with CSS and ZK selectors, with and
 * without a timeout, and in strict mode.
 */
package org.zkoss.zktc.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.zkoss.zktc.core.DriverLoader;
import org.zkoss.zktc.core.widget.impl.WidgetDriverImpl;

public class PageTest extends OnTestPage {

    @Test
    public void widgetDriversFollowTheirConfig() {
        WidgetDriverImpl configured = (WidgetDriverImpl) getDriver();
        // The test config sets 1000 ms and turns reattach off; the driver from loadWidgetDrvier
        // keeps 2000 ms with reattach on.
        assertEquals(1000, configured.getTimeout());
        assertFalse(configured.isAutoReattach());
        assertTrue(configured.getDelegate() instanceof ChromeDriver);

        WidgetDriverImpl defaults = (WidgetDriverImpl) DriverLoader.loadWidgetDrvier();
        try {
            assertEquals(2000, defaults.getTimeout());
            assertTrue(defaults.isAutoReattach());
        } finally {
            // This driver opens a browser of its own, so it is quit here even if an assertion
            // fails.
            defaults.quit();
        }
    }

    @Test
    public void theTripIdMovesWithEachServerResponse() {
        assertEquals(true, ((RemoteWebDriver) getDriver().getDelegate()).executeScript("return !!window.zktc"));
        assertEquals(0, getTripId());
        long t = System.currentTimeMillis();
        findWidget("$btn").click(1, 5000);
        // click(1, 5000) waits for one trip and must return well before its 5000 ms bound.
        assertTrue(System.currentTimeMillis() - t < 5000);
        assertEquals(1, getTripId());

        t = System.currentTimeMillis();
        waitForTrip(1, 300);
        // No further response comes, so this wait lasts its full 300 ms.
        assertTrue(System.currentTimeMillis() - t >= 300);

        navigate(getTestCaseUrl("index.html"));
        assertEquals(0, getTripId());
    }

    @Test
    public void findsElementsByCssAndZkSelectors() {
        assertEquals("button", findElement("@button").getTagName());
        assertEquals("input", findElement("$tb input").getTagName());
        assertEquals(4, findElements("@label").size());
        Widget area = findWidget("$area");
        assertEquals("click here", area.findElement("@label").getText());
        assertEquals(1, area.findElements("span").size());
        // With a timeout argument, a miss gives null or an empty list.
        assertNull(area.findElement("@button", 0));
        assertNull(findElement(".none", 200));
        assertTrue(findElements("@none", 200).isEmpty());
    }

    @Test
    public void findsWidgetsStrictOrNot() {
        Widget tb = findWidget("$tb");
        String input = "#" + tb.getUuid() + "-real";
        assertEquals(tb, findWidget(input));
        // A strict lookup does not map the inner input back to its textbox, while a plain lookup
        // does; option elements likewise map to the listbox only when the lookup is not strict.
        assertNull(findWidget(input, true, 0));
        assertEquals(tb, findWidget("@textbox", true));

        assertEquals(findWidget("$listbox"), findWidget("option"));
        assertEquals(2, findWidgets("option").size());
        assertTrue(findWidgets("option", true, 0).isEmpty());
        assertNull(findWidget("@none", 0));
        assertTrue(findWidgets("@none", false, 0).isEmpty());

        Widget area = findWidget("$area");
        assertEquals("clicked", area.findWidget("@label").getId());
        assertEquals(1, area.findWidgets("@label").size());
        assertNull(area.findWidget("@button", 0));
    }
}
