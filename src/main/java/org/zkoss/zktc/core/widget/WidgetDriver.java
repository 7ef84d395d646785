/*
 * Declares the page-level side of the test API. It wraps a Selenium WebDriver, navigates, waits
 * for the ZK client and for server round trips, and searches the whole page for elements or
 * widgets. In WidgetDriverImpl, overloads without a timeout use getTimeout(), while waitForReady()
 * uses a separate zk timeout.
 */
package org.zkoss.zktc.core.widget;

import java.util.List;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public interface WidgetDriver {

    public WebDriver getDelegate();
    
    /**
     * Default wait, in milliseconds, that WidgetDriverImpl and SelectWidgetImpl use for overloads
     * taking no timeout.
     */
    public long getTimeout();
    
    public void navigate(String url);
    
    public void quit();

    public WebElement findElement(String selector);
    public WebElement findElement(String selector,long timeout);
    public List<WebElement> findElements(String selector);
    public List<WebElement> findElements(String selector,long timeout);
    
    /**
     * A counter read from the page; waitForTrip compares later readings against it.
     */
    public long getTripId();
    /**
     * WidgetDriverImpl reads the current trip id inside this call, so a round trip that finished
     * before the call does not count.
     */
    public void waitForTrip(int trip, long timeout);
    
    /**
     * make sure zk is ready.
     * @param timeout how long to wait for zk, in milliseconds
     */
    public void waitForReady(long timeout);
    
    /**
     * make sure zk is ready.
     */
    public void waitForReady();
    
    public Widget findWidget(String selector);
    public Widget findWidget(String selector,long timeout);
    public Widget findWidget(String selector,boolean strict);
    public Widget findWidget(String selector,boolean strict,long timeout);
    
    public List<Widget> findWidgets(String selector);
    public List<Widget> findWidgets(String selector,boolean strict);
    public List<Widget> findWidgets(String selector,boolean strict, long timeout);
    
}
