/*
 * Declares the handle tests use for one client-side widget, addressed by a gadget id and bound to
 * the WidgetDriver that created it. Through it a test reads identity and attributes, walks the
 * widget tree, searches beneath the widget for DOM elements or other widgets, and simulates user
 * input. Each input action returns a Widget so calls can be chained. Each also has an overload
 * taking trip and timeout; WidgetDriverImpl.waitForTrip reads such a pair as waiting until the
 * round-trip counter has moved by at least trip, or until timeout milliseconds have passed.
 */
package org.zkoss.zktc.core.widget;

import java.util.List;

import org.openqa.selenium.WebElement;

public interface Widget {

    public WidgetDriver getDriver();
    /**
     * WidgetDriverImpl passes this id as the first script argument for per-widget calls, and
     * Widgets.toSelectWidget reuses it to wrap the same widget again.
     */
    public String getGadgetId();
    
    public WebElement getDom();
    public WebElement getRealDom();
    
    
    public String getId();
    public String getUuid();
    
    /**
     * Widgets.toSelectWidget reads "mold" through this method and casts the result to String.
     */
    public Object getAttribute(String attr);
    public void setAttribute(String attr, Object value);
    public Widget getWidgetAttribute(String attr);
    public Object call(String fn, Object... parms);
    
    public Widget getParent();
    public Widget getParent(int count);
    public List<Widget> getChildren();
    public Widget getNextSibling();
    public Widget getPreviousSibling();
    public Widget getFirstChild();
    public Widget getLastChild();
    public int getChildrenSize();
    

    public String getWidgetName();
    public String getClassName();
    public String getMold();
    public String getLabel();
    public Object getValue();
    public String getText();
    
    public WebElement findElement(String selector);
    public WebElement findElement(String selector,long timeout);
    public List<WebElement> findElements(String selector);
    public List<WebElement> findElements(String selector, long timeout);
    
    public Widget findWidget(String selector);
    public Widget findWidget(String selector, long timeout);
    public List<Widget> findWidgets(String selector);
    
    /**
     * WidgetDriverImpl hands strict unchanged to the client-side finder, so its meaning is decided
     * by that script.
     */
    public Widget findWidget(String selector, boolean strict);
    public Widget findWidget(String selector, boolean strict, long timeout);
    
    public List<Widget> findWidgets(String selector,boolean strict);
    public List<Widget> findWidgets(String selector,boolean strict, long timeout);

    /**
     * A trip of zero or less makes WidgetDriverImpl.waitForTrip return at once.
     */
    public Widget click();
    public Widget click(int trip, long timeout);
    public Widget dbclick();
    public Widget dbclick(int trip, long timeout);
    public Widget rclick();
    public Widget rclick(int trip, long timeout);
    public Widget tab();
    public Widget tab(int trip, long timeout);
    public Widget keys(CharSequence charSequence);
    public Widget keys(CharSequence charSequence,int trip, long timeout);
    public Widget replace(CharSequence charSequence);
    public Widget replace(CharSequence charSequence,int trip, long timeout);

    public Widget focus();
    public Widget focus(int trip, long timeout);
    public Widget clear();
    public Widget clear(int trip, long timeout);
    
    public Widget reattach();
    
    public boolean isVisible();

    public void dump(boolean client);
    public void dumpDom(boolean client);
    
}
