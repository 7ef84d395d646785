/*
 * Drives the test page's textbox, button and area through Widget actions, then reads back the
 * labels the server sets in reply. It checks that typed text reaches the server on tab and on
 * click, that double and right clicks are reported by event name, and that focus, hide and show
 * change the browser's state.
 */
package org.zkoss.zktc.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zkoss.zktc.core.widget.impl.WidgetImpl;

public class ActionTest extends OnTestPage {

    @Test
    public void typedTextReachesTheServerOnTabAndClick() {
        Widget tb = findWidget("$tb");
        tb.keys("abc").tab();
        // The tab fires the textbox's change, and the server echoes the text into the changed
        // label.
        assertEquals("abc", findWidget("$changed").getValue());

        findWidget("$btn").click();
        assertEquals("Hello abc", findWidget("$greeting").getValue());

        tb.replace("World");
        assertEquals("World", tb.getRealDom().getAttribute("value"));
        // the textbox's change and the button's click are a trip each
        findWidget("$btn").click(2, 5000);
        assertEquals("Hello World", findWidget("$greeting").getValue());

        tb.clear();
        // clear empties the input itself, not only the widget's value.
        assertEquals("", tb.getRealDom().getAttribute("value"));
    }

    @Test
    public void doubleAndRightClicksReachTheServer() {
        Widget area = findWidget("$area"), clicked = findWidget("$clicked");
        area.dbclick();
        assertEquals("onDoubleClick", clicked.getValue());
        area.rclick();
        assertEquals("onRightClick", clicked.getValue());
    }

    @Test
    public void focusHideAndShow() {
        Widget tb = findWidget("$tb");
        tb.focus(0, 0);
        assertEquals(tb.getRealDom(), getDriver().getDelegate().switchTo().activeElement());

        WidgetImpl btn = (WidgetImpl) findWidget("$btn");
        btn.hide();
        assertFalse(btn.isVisible());
        // Hiding must reach the DOM as well as the widget's own visibility flag.
        assertFalse(btn.getDom().isDisplayed());
        btn.show();
        assertTrue(btn.isVisible());
    }
}
