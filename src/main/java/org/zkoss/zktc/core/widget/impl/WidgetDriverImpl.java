/*
 * Drives a ZK page through Selenium by calling functions on a client-side zktc script object,
 * injecting that script when the page lacks it. prepareJs turns a function name into a call on
 * zktc, loading the script first if needed; executeFns runs such a call, and executeWidgetFns does
 * the same but puts a widget's gadget id or element first among the arguments. Lookups poll every
 * 100 ms until a result appears or the timeout ends. Round trips are tracked through a trip id
 * counter read from the page. navigate resets clientJsLoaded so that the next call checks the new
 * page again.
 */
package org.zkoss.zktc.core.widget.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.zkoss.zktc.core.widget.Widget;
import org.zkoss.zktc.core.widget.WidgetDriver;

public class WidgetDriverImpl  implements WidgetDriver {

    /**
     * Must be a RemoteWebDriver for any script call; asRemoteDriver throws otherwise.
     */
    final WebDriver delegate;
    /**
     * Passed to every WidgetImpl that toWidgetImpl creates.
     */
    final boolean autoReattach;
    /**
     * Set in loadClientJs once window.zk is seen and cleared by navigate. While it is true,
     * loadClientJs(false) returns at once without checking the page.
     */
    boolean clientJsLoaded;

    /**
     * Default wait in milliseconds for lookups and trip waits called without one.
     */
    long timeout;
    /**
     * Limit in milliseconds for loadClientJs and waitForReady() to see window.zk; zero or less
     * means a single check.
     */
    long zktimeout = 10 * 1000;// 10 second
    
    public WidgetDriverImpl(WebDriver driver) {
        
        // Uses a ten-second default lookup timeout, with widgets set to reattach.
        this(driver,10*1000,true);
    }

    public WidgetDriverImpl(WebDriver driver, long timeout, boolean autoReattach) {
        this.delegate = driver;
        this.timeout = timeout;
        this.autoReattach = autoReattach;
    }

    public void setZKTimeout(long zktimeout){
        this.zktimeout = zktimeout;
    }
    
    @Override
    public long getTimeout(){
        return timeout;
    }
    
    public boolean isAutoReattach() {
        return autoReattach;
    }

    @Override
    public WebDriver getDelegate() {
        return this.delegate;
    }

    @Override
    public void navigate(String url) {
        // Cleared before navigating so that the next script call checks the new page for zk and
        // zktc again.
        clientJsLoaded = false;
        delegate.navigate().to(url);
    }

    /**
     * load the client js unless it is loaded already
     */
    public void loadClientJs(){
        loadClientJs(false);
    }
    
    /**
     * @param force force reload even if loaded already
     */
    public void loadClientJs(boolean force) {
        if (!force && clientJsLoaded) {
            return;
        }
        // Loops without sleeping, asking for window.zk again until it appears or zktimeout runs
        // out.
        long t1 = System.currentTimeMillis();
        while (true) {
            boolean r = (Boolean) asRemoteDriver().executeScript(
                    "return window.zk?true:false");
            if (r) {
                // Marked loaded as soon as zk exists, before zktc is checked or injected, so later
                // unforced calls skip both steps.
                this.clientJsLoaded = true;

                Object r1 = asRemoteDriver().executeScript(
                        "return window.zktc?true:false");

                // If the page already has a zktc object, the static script is not injected a
                // second time.
                if (Boolean.parseBoolean(r1.toString()))
                    return;

                String staticJs = WidgetScripts.instance().getStaticClientJs();

                asRemoteDriver().executeScript(staticJs);
                return;
            }

            // Example: with zktimeout 10000 the loop gives up once 10000 ms have passed since t1;
            // with zktimeout 0 it checks window.zk once and then throws.
            if (zktimeout <= 0 || (System.currentTimeMillis() - t1) >= zktimeout)
                break;
        }

        throw new RuntimeException("zk is not ready after " + zktimeout + "ms");
    }

    /**
     * All script execution goes through here, so a non-remote WebDriver fails with
     * UnsupportedOperationException on its first lookup, trip or ready check.
     */
    private RemoteWebDriver asRemoteDriver() {
        if (delegate instanceof RemoteWebDriver)
            return (RemoteWebDriver) delegate;
        throw new UnsupportedOperationException(
                "cannot casting to RemoteWebDriver : " + delegate);
    }

    /**
     * Example: fn "wgts.click" yields "return zktc.wgts.click.apply(zktc,arguments);", so the
     * function runs with this bound to zktc and receives the executeScript arguments in order.
     */
    private String prepareJs(String fn) {
        this.loadClientJs();// make sure zkloaded.
        StringBuilder sb = new StringBuilder();
        sb.append("return zktc.").append(fn);
        sb.append(".apply(zktc,arguments);");
        return sb.toString();
    }
    
    Object executeFns(String fn, Object... parms){
        return asRemoteDriver().executeScript(prepareJs(fn), parms);
    }
    

    Object executeWidgetFns(String fn, WidgetImpl we, Object... parms){
       // Example: parms (a, b) become (gadgetId, a, b); a null varargs array yields only the
       // gadget id.
       Object[] ps = new Object[1 + (parms == null ? 0 : parms.length)];
       ps[0] = we.getGadgetId();
       if (parms != null)
            System.arraycopy(parms, 0, ps, 1, parms.length);
       return asRemoteDriver().executeScript(prepareJs("wgts." + fn), ps);
    }
    
    /**
     * Same argument layout, but the first argument is the WebElement itself, which Selenium passes
     * to the script as a DOM node.
     */
    Object executeWidgetFns(String fn, WebElement we, Object... parms){
        Object[] ps = new Object[1 + (parms == null ? 0 : parms.length)];
        ps[0] = we;
       if (parms != null)
            System.arraycopy(parms, 0, ps, 1, parms.length);
       return asRemoteDriver().executeScript(prepareJs("wgts." + fn), ps);
    }
    
    @Override
    public long getTripId() {
        // The cast requires the script to return a whole number, which Selenium delivers as Long.
        return (Long) executeFns("getTripId");
    }

    @Override
    public void waitForTrip(int trip, long timeout){
        // Reads the current trip id first, so only round trips after this call count.
        this.waitForTrip(getTripId(),trip,timeout);
    }
    
    void waitForTrip(long tid, int trip, long timeout) {
        
        // A trip of zero or less skips waiting entirely.
        if(trip<=0)
            return;
        
        long t1 = System.currentTimeMillis();
        for (;;) {
            try {
                // Sleeps 100 ms before every reading, so even an immediate change is noticed only
                // after at least 100 ms.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            try {
                long tid2 = (Long) executeFns("getTripId");
                
                // The difference is taken as absolute. Example: with tid 5 and trip 2, the wait
                // ends once the id reads 7 or more, or 3 or less.
                if (Math.abs(tid2 - tid) >= trip)
                    break;
                else if ((timeout <= 0) || (System.currentTimeMillis() - t1) >= timeout)
                    break;
                    
            } catch (WebDriverException e) {
                // A WebDriverException while reading ends the wait silently instead of
                // propagating.
                break;
            }
        }
    }
    
    @Override
    public WebElement findElement(String selector) {
        return findElement(selector,this.timeout);
    }
        
    @Override
    public WebElement findElement(String selector,long timeout) {
        return findElement(null,selector,timeout);
    }
    
    WebElement findElement(WidgetImpl widget, String selector, long timeout) {
        long t1 = System.currentTimeMillis();
        WebElement r = null;
        // Scopes the search under the widget by prefixing its uuid as an id selector; for example,
        // uuid z_ab and selector "input" become "#z_ab input".
        if(widget!=null)
            selector = "#" + widget.getUuid() + " " + selector;
        for(;r==null;){
            r = (WebElement) executeFns("findElement",selector);
            if (r != null)
                break;
            // A timeout of zero or less makes exactly one attempt. When the time runs out, null is
            // returned rather than an exception thrown.
            if (timeout <= 0  || (System.currentTimeMillis() - t1) >= timeout)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
        }
        }
        return r;
    }

    public List<WebElement> findElements(String selector) {
        return findElements(selector,this.timeout);
    }
        
    @Override
    public List<WebElement> findElements(String selector,long timeout) {
        return findElements(null,selector,timeout);
    }
    
    @SuppressWarnings("unchecked")
    public List<WebElement> findElements(WidgetImpl widget, String selector, long timeout) {
        long t1 = System.currentTimeMillis();
        List<WebElement> r = null;
        if(widget!=null)
            selector = "#" + widget.getUuid() + " " + selector;
        // An empty list counts as not found and is retried, just like null.
        for(;r==null||r.size()==0;){
            r =  (List) executeFns("findElements",selector);
            if (r != null && r.size() != 0)
                break;
            if (timeout <= 0 || (System.currentTimeMillis() - t1) >= timeout)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
        }
        }
        // Can return null or an empty list after the timeout, whereas findWidgets turns both into
        // an empty list.
        return r;
    }

    @Override
    public Widget findWidget(String selector) {
        return findWidget(selector,false);
    }

    @Override
    public Widget findWidget(String selector,long timeout) {
        return findWidget(selector,false,timeout);
    }

    @Override
    public Widget findWidget(String selector,boolean strict) {
        return findWidget(selector,strict,timeout);
    }

    @Override
    public Widget findWidget(String selector,boolean strict,long timeout) {
        return findWidget(null,selector,strict,timeout);
    }
    
    Widget findWidget(WidgetImpl widget,String selector,boolean strict,long timeout) {
        long t1 = System.currentTimeMillis();
        String wid = null;
        if (widget != null)
            selector = "#" + widget.getUuid() + " " + selector;

        for (; wid == null;) {
            // The script returns a gadget id string, not an element, and the Widget is built
            // locally from that id.
            wid = (String) executeFns("findWidget", selector, strict);
            if (wid != null)
                break;
            if (timeout <= 0 || (System.currentTimeMillis() - t1) >= timeout)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        // toWidgetImpl maps a null id to null, so a lookup that finds nothing returns null.
        return toWidgetImpl(wid);
    }
    
    @Override
    public List<Widget> findWidgets(String selector) {
        return findWidgets(selector,false);
    }

    @Override
    public List<Widget> findWidgets(String selector,boolean strict) {
        return findWidgets(selector,strict,timeout);
    }

    @Override
    public List<Widget> findWidgets(String selector,boolean strict,long timeout) {
        return findWidgets(null,selector,strict,timeout);
    }

    @SuppressWarnings("unchecked")
    public List<Widget> findWidgets(WidgetImpl widget,String selector,boolean strict,
            long timeout) {
        long t1 = System.currentTimeMillis();
        List<String> r = null;
        if (widget != null)
            selector = "#" + widget.getUuid() + " " + selector;

        for (; r == null || r.size() == 0;) {
            r = (List<String>) executeFns("findWidgets", selector, strict);
            if (r != null && r.size() != 0)
                break;
            if (timeout <= 0  || (System.currentTimeMillis() - t1) >= timeout)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        // Both null and empty results become the immutable Collections.emptyList().
        if (r == null || r.size() == 0)
            return Collections.emptyList();
        
        List<Widget> l = new ArrayList<Widget>();
        for(String o : r){
            l.add(toWidgetImpl(o));
        }
        return l;
    }
    

     @Override
     public void quit() {
         delegate.quit();    
     }
     
    
    /**
     * Each call creates a new WidgetImpl, so two lookups of the same widget give distinct objects
     * that share one gadget id.
     */
    Widget toWidgetImpl(String gadgetId){
        if(gadgetId==null)
          return null;
         
         return new WidgetImpl(this,gadgetId,autoReattach);
    }
    
    public void waitForReady(long timeout) {
        long t1 = System.currentTimeMillis();
        // Like loadClientJs, this loop polls window.zk without sleeping; a timeout of zero or less
        // checks once and then throws.
        while (true) {
            boolean r = (Boolean) asRemoteDriver().executeScript(
                    "return window.zk?true:false");
            if (r) {
                // Forcing bypasses clientJsLoaded, so zktc is checked, and injected if missing, on
                // the current page even when the flag is stale.
                this.loadClientJs(true);
                return;
            }
            if (timeout <= 0 || (System.currentTimeMillis() - t1) >=timeout)
                break;
        }

        throw new RuntimeException("zk is not ready after " + timeout + "ms");
    }
    
    public void waitForReady() {
        // Uses zktimeout rather than the lookup timeout.
        waitForReady(zktimeout);
    }

}
