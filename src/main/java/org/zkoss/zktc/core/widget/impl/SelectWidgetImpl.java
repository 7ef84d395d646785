/*
 * Implements option selection for select-type widgets by wrapping the widget's real DOM element in
 * Selenium's Select. Each select or deselect first reads the driver's trip id, then applies the
 * change, then waits until that many round trips have happened or the timeout runs out. A negative
 * index clears the options instead of touching one.
 */
package org.zkoss.zktc.core.widget.impl;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.support.ui.Select;
import org.zkoss.zktc.core.widget.SelectWidget;

public class SelectWidgetImpl extends WidgetImpl implements SelectWidget {

    public SelectWidgetImpl(WidgetDriverImpl driver, String gadgetId,
            boolean autoReattach) {
        super(driver, gadgetId, autoReattach);
    }

    /**
     * A new Select is built on every call, so it wraps whatever element getRealDom returns at that
     * moment.
     */
    Select toSelect() {
        return new Select(getRealDom());
    }

    @Override
    public SelectWidget select(int index) {
        // Waits for one round trip, up to the driver's default timeout.
        return select(index, 1, driver.getTimeout());
    }

    @Override
    public SelectWidget select(int index, int trip, long timeout) {
        Select s = toSelect();
        // The trip id is read before acting, so a round trip triggered by this change counts
        // toward trip.
        long tid = driver.getTripId();
        // A negative index clears all options.
        if (index < 0) {
            deselectAll(s);
        } else {
            // Selenium's selectByIndex throws NoSuchElementException when no option has that
            // index.
            s.selectByIndex(index);
        }
        driver.waitForTrip(tid, trip, timeout);
        return this;
    }

    @Override
    public SelectWidget deselect(int index) {
        // Waits for one round trip, up to the driver's default timeout.
        return deselect(index, 1, driver.getTimeout());
    }

    @Override
    public SelectWidget deselect(int index, int trip, long timeout) {
        Select s = toSelect();
        long tid = driver.getTripId();
        // As in select, a negative index clears every option rather than deselecting one.
        if (index < 0) {
            deselectAll(s);
        } else {
            s.deselectByIndex(index);
        }
        driver.waitForTrip(tid, trip, timeout);
        return this;
    }

    /**
     * Selenium's deselectAll accepts only a multiple select, so a single one is cleared by script
     * and told of it by a change event, as a user's pick would.
     */
    private void deselectAll(Select s) {
        if (s.isMultiple()) {
            s.deselectAll();
        } else {
            ((JavascriptExecutor) driver.getDelegate()).executeScript(
                    "arguments[0].selectedIndex = -1;"
                    + "arguments[0].dispatchEvent(new Event('change', {bubbles: true}));",
                    getRealDom());
        }
    }

}
