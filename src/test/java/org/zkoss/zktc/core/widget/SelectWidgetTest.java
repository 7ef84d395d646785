/*
 * Checks the SelectWidget wrapper on a listbox and on a selectbox, reading the server's selected
 * label, which holds the widget id and the selected indexes. Other widgets, such as the button,
 * are refused with a message that names their class and mold.
 */
package org.zkoss.zktc.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SelectWidgetTest extends OnTestPage {

    private String selected() {
        return (String) findWidget("$selected").getValue();
    }

    @Test
    public void selectsAndDeselectsOnAListbox() {
        SelectWidget listbox = Widgets.toSelectWidget(findWidget("$listbox"));
        listbox.select(0);
        assertEquals("listbox:0", selected());
        listbox.select(2);
        // On the listbox, select adds to the selection: selecting 2 after 0 gives 0,2.
        assertEquals("listbox:0,2", selected());
        listbox.deselect(0);
        assertEquals("listbox:2", selected());
        // deselect(-1) clears every selection.
        listbox.deselect(-1);
        assertEquals("listbox:", selected());
    }

    @Test
    public void selectsOnASelectbox() {
        SelectWidget selectbox = Widgets.toSelectWidget(findWidget("$selectbox"));
        selectbox.select(2);
        assertEquals("selectbox:2", selected());
        selectbox.select(-1);
        assertEquals("selectbox:", selected());
        // select returns the wrapper, so calls chain; select(-1) and deselect(-1) both empty the
        // selectbox.
        selectbox.select(1).deselect(-1);
        assertEquals("selectbox:", selected());
    }

    @Test
    public void otherWidgetsDoNotWrap() {
        try {
            Widgets.toSelectWidget(findWidget("$btn"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Could not wrap widget zul.wgt.Button, mold=default to SelectWidget", e.getMessage());
        }
    }
}
