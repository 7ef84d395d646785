/*
 * Checks reading and writing widgets on the test page: id, uuid, class, mold, label and
 * attributes, setAttribute updating the DOM, call invoking widget methods, and equality and hash
 * codes across separate lookups. The second test walks the window's tree by parent, children and
 * siblings, where a missing relative is null.
 */
package org.zkoss.zktc.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WidgetTest extends OnTestPage {

    @Test
    public void readsAndWritesWidgets() {
        Widget btn = findWidget("$btn");
        assertEquals("btn", btn.getId());
        assertEquals(btn.getUuid(), btn.getDom().getAttribute("id"));
        assertEquals("button", btn.getWidgetName());
        assertEquals("zul.wgt.Button", btn.getClassName());
        assertEquals("default", btn.getMold());
        assertEquals("Greet", btn.getLabel());
        assertNull(btn.getText());
        // Numeric attributes come back as Long.
        assertEquals(0L, btn.getAttribute("nChildren"));
        btn.setAttribute("label", "Go");
        assertEquals("Go", btn.getDom().getText());
        assertEquals("Go", btn.call("get", "label"));
        assertEquals(true, btn.call("isVisible"));
        assertTrue(btn.isVisible());

        Widget tb = findWidget("@textbox");
        // The textbox's outer DOM is a span, and getRealDom gives the inner input.
        assertEquals("span", tb.getDom().getTagName());
        assertEquals("input", tb.getRealDom().getTagName());
        assertEquals("select", findWidget("$listbox").getMold());

        Widget label = findWidget("$greeting");
        label.setAttribute("value", "set here");
        assertEquals("set here", label.getValue());
        assertEquals("set here", label.getDom().getText());

        // Two separate lookups of one widget are equal and have equal hash codes.
        assertEquals(btn, findWidget("@button"));
        assertEquals(btn.hashCode(), findWidget("@button").hashCode());
        assertFalse(btn.equals(tb));
    }

    @Test
    public void walksTheWidgetTree() {
        Widget win = findWidget("$win"), tb = findWidget("$tb"), btn = findWidget("$btn");
        Widget area = findWidget("$area"), clicked = findWidget("$clicked");
        assertEquals(win, tb.getParent());
        // getParent(n) climbs n levels: from clicked, 1 gives area, 2 gives win, and 3 gives null
        // because win has no parent.
        assertEquals(area, clicked.getParent(1));
        assertEquals(win, clicked.getParent(2));
        assertNull(win.getParent());
        assertNull(clicked.getParent(3));

        // win has eight children, with tb first, btn second and area last.
        assertEquals(8, win.getChildrenSize());
        assertEquals(8, win.getChildren().size());
        assertEquals(btn, win.getChildren().get(1));
        assertEquals(tb, win.getFirstChild());
        assertEquals(area, win.getLastChild());
        assertEquals(btn, tb.getNextSibling());
        assertEquals(tb, btn.getPreviousSibling());
        assertNull(tb.getPreviousSibling());
        assertNull(area.getNextSibling());
        assertTrue(btn.getChildren().isEmpty());
        assertEquals(0, btn.getChildrenSize());
        // getWidgetAttribute returns related widgets as Widget objects, or null when there is
        // none.
        assertEquals(win, tb.getWidgetAttribute("parent"));
        assertNull(tb.getWidgetAttribute("previousSibling"));
    }
}
