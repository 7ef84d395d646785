/*
 * Represents one client-side widget on a page driven through Selenium, identified only by its
 * gadget id, and forwards nearly every query and action to the shared WidgetDriverImpl, mostly by
 * naming a client-side function for executeWidgetFns. Actions follow one pattern: obtain a trip id
 * (returned by the script call, or from driver.getTripId before a native WebElement action),
 * perform the action, then hand the id, the expected trip count and a timeout to waitForTrip.
 * Navigation methods receive widget ids from the client and turn them back into widgets through
 * toWidgetImpl. The dump methods either ask the client to dump or build an indented tag tree
 * locally and print it to standard output.
 */
package org.zkoss.zktc.core.widget.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.zkoss.zktc.core.widget.Widget;
import org.zkoss.zktc.core.widget.WidgetDriver;

/**
 * 客户端的Widget的抽象
 */
public class WidgetImpl implements Widget {

	/**
	 * Shared driver through which every client-side call, element lookup and trip wait of this
	 * widget is made.
	 */
	protected final WidgetDriverImpl driver;
	protected final boolean autoReattach;
	/**
	 * Client widget identifier; it is the only state compared by equals and hashCode.
	 */
	private String gadgetId;

	public WidgetImpl(WidgetDriverImpl driver, String gadgetId,
			boolean autoReattach) {
		this.driver = driver;
		this.gadgetId = gadgetId;
		this.autoReattach = autoReattach;
	}

	public String getGadgetId() {
		return gadgetId;
	}

	public WidgetDriver getDriver() {
		return driver;
	}

	public WebElement getDom() {
		return (WebElement) driver.executeWidgetFns("getDom", this);
	}

	public WebElement getRealDom() {
		return (WebElement) driver.executeWidgetFns("getRealElement",
				this);
	}

	/**
	 * Uses only gadgetId so it stays consistent with equals; a null id hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((gadgetId == null) ? 0 : gadgetId.hashCode());
		return result;
	}

	/**
	 * Two instances are equal when they are of the exact same class and have equal gadget ids (or
	 * both null), whatever driver or autoReattach flag they hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WidgetImpl other = (WidgetImpl) obj;
		if (gadgetId == null) {
			if (other.gadgetId != null)
				return false;
		} else if (!gadgetId.equals(other.gadgetId))
			return false;
		return true;
	}

	public String getId() {
		return (String) driver.executeWidgetFns("getId", this);
	}

	/**
	 * Read through the generic attribute lookup rather than a dedicated client function.
	 */
	public String getUuid() {
		return (String) getAttribute("uuid");
	}

	/**
	 * Overloads without a timeout take driver.getTimeout(), so each path ends in a single driver
	 * call with this widget and the selector.
	 */
	public WebElement findElement(String selector) {
		return findElement(selector, driver.getTimeout());
	}

	public WebElement findElement(String selector, long timeout) {
		return driver.findElement(this, selector, timeout);
	}

	public List<WebElement> findElements(String selector) {
		return findElements(selector, driver.getTimeout());
	}

	public List<WebElement> findElements(String selector, long timeout) {
		return driver.findElements(this, selector, timeout);
	}

	/**
	 * Defaults strict to false; every findWidget and findWidgets overload funnels into the
	 * four-argument driver call.
	 */
	public Widget findWidget(String selector) {
		return findWidget(selector, false);
	}

	public Widget findWidget(String selector, long timeout) {
		return findWidget(selector, false, timeout);
	}

	public Widget findWidget(String selector, boolean strict) {
		return findWidget(selector, strict, driver.getTimeout());
	}

	public Widget findWidget(String selector, boolean strict, long timeout) {
		return driver.findWidget(this, selector, strict, timeout);
	}

	public List<Widget> findWidgets(String selector) {
		return findWidgets(selector, false);
	}

	public List<Widget> findWidgets(String selector, boolean strict) {
		return findWidgets(selector, strict, driver.getTimeout());
	}

	public List<Widget> findWidgets(String selector, boolean strict,
			long timeout) {
		return driver.findWidgets(this, selector, strict, timeout);
	}

	/**
	 * Defaults to expecting one trip within the driver's default timeout.
	 */
	@SuppressWarnings("unchecked")
	public WidgetImpl hide() {
		return hide(1, driver.getTimeout());

	}

	/**
	 * Unlike click, the trip id here is what the client doHide call returns rather than
	 * driver.getTripId(), and it goes straight to waitForTrip with the caller's trip count and
	 * timeout.
	 */
	@SuppressWarnings("unchecked")
	public WidgetImpl hide(int trip, long timeout) {
		long tid = (Long) driver.executeWidgetFns("doHide", this);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public WidgetImpl show() {
		return show(1, driver.getTimeout());
	}

	@SuppressWarnings("unchecked")
	public WidgetImpl show(int trip, long timeout) {
		long tid = (Long) driver.executeWidgetFns("doShow", this);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public Widget click() {
		return click(1, driver.getTimeout());
	}

	/**
	 * A trip count of zero or less skips the driver lookup and passes tid 0; otherwise the id is
	 * read before the native click, e.g. click(2, 5000) reads the id, clicks, then waits with trip
	 * 2 and timeout 5000.
	 */
	public Widget click(int trip, long timeout) {
		long tid = trip <= 0 ? 0 : driver.getTripId();
		getRealDom().click();
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	@SuppressWarnings("unchecked")
	public Widget dbclick() {
		return dbclick(1, driver.getTimeout());
	}

	@SuppressWarnings("unchecked")
	public Widget dbclick(int trip, long timeout) {
		long tid = (Long) driver.executeWidgetFns("doDoubleClick", this);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	@SuppressWarnings("unchecked")
	public Widget rclick() {
		return rclick(1, driver.getTimeout());
	}

	@SuppressWarnings("unchecked")
	public Widget rclick(int trip, long timeout) {
		long tid = (Long) driver.executeWidgetFns("doRightClick", this);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public Widget tab() {
		return tab(1, driver.getTimeout());
	}

	public Widget tab(int trip, long timeout) {
		// Same sequence as click: id read first, TAB sent to the real element, then the wait.
		long tid = trip <= 0 ? 0 : driver.getTripId();
		getRealDom().sendKeys(Keys.TAB);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	/**
	 * Typing defaults to trip 0 rather than 1, so plain keys, replace and clear expect no trip
	 * unless the caller asks for one.
	 */
	public Widget keys(CharSequence text) {
		return keys(text, 0, driver.getTimeout());
	}

	@SuppressWarnings("unchecked")
	public Widget keys(CharSequence text, int trip, long timeout) {
		long tid = trip <= 0 ? 0 : driver.getTripId();
		getRealDom().sendKeys(text);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public Widget replace(CharSequence text) {
		return replace(text, 0, driver.getTimeout());
	}

	@SuppressWarnings("unchecked")
	public Widget replace(CharSequence text, int trip, long timeout) {
		long tid = trip <= 0 ? 0 : driver.getTripId();
		// The element is fetched once and reused so clear and sendKeys act on the same WebElement.
		WebElement we = getRealDom();
		we.clear();
		we.sendKeys(text);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public Widget focus() {
		return focus(1, driver.getTimeout());
	}

	@SuppressWarnings("unchecked")
	public Widget focus(int trip, long timeout) {
		// A zero focus timeout is passed to the client doFocus function, separate from the timeout
		// used for waiting on the trip.
		long focusTimeout = 0L;
		long tid = (Long) driver.executeWidgetFns("doFocus", this,
				focusTimeout);
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public Widget clear() {
		return clear(0, driver.getTimeout());
	}

	public Widget clear(int trip, long timeout) {
		long tid = trip <= 0 ? 0 : driver.getTripId();
		getRealDom().clear();
		driver.waitForTrip(tid, trip, timeout);
		return this;
	}

	public Object getAttribute(String name) {
		return driver.executeWidgetFns("getAttribute", this, name);
	}

	public void setAttribute(String name, Object value) {
		driver.executeWidgetFns("setAttribute", this, name, value);
	}
	
	// 调用客户端Widget的函数，第一个参数为函数名
	public Object call(String methodName, Object... parameters) {
		// Prepends the method name: call("isVisible", true) builds {"isVisible", true}, and a null
		// parameter array yields just {methodName}, so ps always holds at least one element.
		Object[] ps = new Object[1 + (parameters == null ? 0 : parameters.length)];
		ps[0] = methodName;
		if(parameters != null){
			System.arraycopy(parameters, 0, ps, 1, parameters.length);
		}
		// The whole packed array goes to the client callFunction helper after this widget.
		return driver.executeWidgetFns("callFunction", this, ps);
	}

	public Widget getParent() {
		// Passes a height of 0; getParent(int) forwards the caller's height instead.
		String wid = (String) driver.executeWidgetFns(GET_PARENT, this, 0);
		return driver.toWidgetImpl(wid);
	}

	public Widget getParent(int height) {
		String wid = (String) driver.executeWidgetFns(GET_PARENT, this, height);
		return driver.toWidgetImpl(wid);
	}

	@SuppressWarnings("unchecked")
	public List<Widget> getChildren() {
		List<Object> r = (List<Object>) driver
				.executeWidgetFns(GET_CHILDREN, this);
		// A null or empty client result returns Collections.emptyList(), which cannot be modified;
		// otherwise each returned id string is converted with toWidgetImpl in list order.
		if (r != null && r.size() != 0) {
			List<Widget> l = new ArrayList<Widget>();
			for (Object o : r) {
				l.add(driver.toWidgetImpl((String) o));
			}
			return l;
		}
		return Collections.emptyList();
	}

	public Widget getNextSibling() {
		// Sibling and child lookups read a widget-valued attribute by name and hand the returned
		// id, null or not, to toWidgetImpl.
		String wid = (String) driver.executeWidgetFns(GET_WIDGETATTR, this,
				"nextSibling");
		return driver.toWidgetImpl(wid);
	}

	public Widget getPreviousSibling() {
		String wid = (String) driver.executeWidgetFns(GET_WIDGETATTR, this,
				"previousSibling");
		return driver.toWidgetImpl(wid);
	}

	public Widget getFirstChild() {
		String wid = (String) driver.executeWidgetFns(GET_WIDGETATTR, this,
				"firstChild");
		return driver.toWidgetImpl(wid);
	}

	public Widget getLastChild() {
		String wid = (String) driver.executeWidgetFns(GET_WIDGETATTR, this,
				"lastChild");
		return driver.toWidgetImpl(wid);
	}

	public Widget getWidgetAttribute(String name) {
		String wid = (String) driver.executeWidgetFns(GET_WIDGETATTR, this,
				name);
		// A null id returns null directly without calling toWidgetImpl.
		return wid == null ? null : driver.toWidgetImpl(wid);
	}

	public int getChildrenSize() {
		// Cast to Number so any numeric type the script returns is accepted; a missing count reads
		// as 0.
		Number n = (Number) driver.executeWidgetFns(GET_ATTR, this,
				"nChildren");
		return n == null ? 0 : n.intValue();
	}

	/**
	 * Widget的名称
	 */
	public String getWidgetName() {
		return (String) driver.executeWidgetFns(GET_ATTR, this, "widgetName");
	}

	/**
	 * Widget的样式
	 */
	public String getMold() {
		return (String) driver.executeWidgetFns(GET_ATTR, this, "mold");
	}

	/**
	 * Widget的className
	 */
	public String getClassName() {
		return (String) driver.executeWidgetFns(GET_ATTR, this, "className");
	}

	/**
	 * Widget的Label
	 */
	public String getLabel() {
		return (String) driver.executeWidgetFns(GET_ATTR, this, "label");
	}

	/**
	 * Widget的Value
	 */
	public Object getValue() {
		return driver.executeWidgetFns(GET_ATTR, this, "value");
	}

	/**
	 * Widget的Text
	 */
	public String getText() {
		return (String) driver.executeWidgetFns(GET_ATTR, this, "text");
	}
	
	@Deprecated
	public Widget reattach() {
		return this;
	}
	
	/**
	 * Widget是否可见
	 */
	public boolean isVisible() {
		// Invokes the client isVisible function with true through call; only a result equal to
		// Boolean.TRUE counts as visible, so null or any other value gives false.
		Object r = call("isVisible", true);
		if (r != null && Boolean.TRUE.equals(r)) {
			return true;
		}
		return false;
	}
	
	public void dumpDom(boolean client) {
		// With client true the client dump function gets an extra true argument; otherwise the DOM
		// tree under getDom() is rendered locally and printed to standard output.
		if(client){
			driver.executeWidgetFns(DUMP, this, true);
		}else{
			StringBuilder sb = new StringBuilder();
			dumpDom(sb, getDom(), 0);
			System.out.println(sb.toString());
		}
	}
	
	public void dump(boolean client) {
		// Without the extra argument the client dump function is asked to dump the widget tree;
		// the local path renders widgets starting from this one at indent 0.
		if(client){
			driver.executeWidgetFns(DUMP, this);
		}else{
			StringBuilder sb = new StringBuilder();
			dumpWidget(sb, this, 0);
			System.out.println(sb.toString());
		}
	}
	
	/**
	 * Renders one widget as a pseudo-tag and recurses into its children with indent + 1, two
	 * spaces per level (indent 2 gives four spaces); each attribute read is a separate driver
	 * round trip.
	 */
	private void dumpWidget(StringBuilder sb, Widget widget, int indent) {
		List<Widget> children = widget.getChildren();
		StringBuffer idt = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			idt.append("  ");
		}
		sb.append(idt);
		String nm = widget.getWidgetName();
		sb.append("<");
		sb.append(nm);
		sb.append(" uuid=\"").append(widget.getUuid()).append("\"");
		String id = widget.getId();
		if (id != null) {
			sb.append(" id=\"").append(id).append("\"");
		}
		Object value = widget.getValue();
		if (value != null) {
			sb.append(" value=\"").append(value).append("\"");
		}
		String label = widget.getLabel();
		if (label != null) {
			sb.append(" label=\"").append(label).append("\"");
		}
		String text = widget.getText();
		// Text is left out when it equals the label, so the same string is not printed twice.
		if (text != null && !text.equals(label)) {
			sb.append(" text=\"").append(text).append("\"");
		}
		// A childless widget closes itself with " />"; otherwise the closing tag is written after
		// the children at the same indentation.
		if (children.size() > 0) {
			sb.append(">\n");
		} else {
			sb.append(" />\n");
		}

		for (Widget w: children) {
			dumpWidget(sb, w, indent + 1);
		}
		if (children.size() > 0) {
			sb.append(idt);
			sb.append("</").append(nm).append(">\n");
		}
	}
	
	/**
	 * Same layout as dumpWidget but over DOM elements, with child elements fetched through the
	 * driver's getChildrenElement function.
	 */
	private void dumpDom(StringBuilder sb, WebElement dom, int indent) {
		StringBuffer idt = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			idt.append("  ");
		}
		sb.append(idt);
		String nm = dom.getTagName();
		// A label element prints only its text on the indented line, and its children are not
		// visited.
		if ("label".equals(nm)) {
			sb.append(dom.getText());
			sb.append("\n");
			return;
		}
		sb.append("<");
		sb.append(nm);
		String id = dom.getAttribute("id");
		// A present but empty id is still printed, while class and style are skipped when blank.
		if (id != null) {
			sb.append(" id=\"").append(id).append("\"");
		}
		String clazz = dom.getAttribute("class");
		if (!isEmpty(clazz)) {
			sb.append(" class=\"").append(clazz).append("\"");
		}
		String style = dom.getAttribute("style");
		if (!isEmpty(style)) {
			sb.append(" style=\"").append(style).append("\"");
		}
		@SuppressWarnings("unchecked")
		List<WebElement> children = (List<WebElement>) driver.executeFns(
				"getChildrenElement", dom);
		if (children.size() > 0) {
			sb.append(">\n");
		} else {
			sb.append(" />\n");
		}

		for (WebElement d : children) {
			dumpDom(sb, d, indent + 1);
		}
		if (children.size() > 0) {
			sb.append(idt);
			sb.append("</").append(nm).append(">\n");
		}
	}

	private boolean isEmpty(String str) {
		// Null, empty and whitespace-only strings such as " " all count as empty.
		if (str == null || "".equals(str.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * Names of client functions passed to executeWidgetFns; GET_ATTR is the same function name the
	 * getAttribute method passes literally.
	 */
	private static final String GET_PARENT = "getParent";
	private static final String GET_CHILDREN = "getChildren";
	private static final String GET_WIDGETATTR = "getWidgetAttribute";
	private static final String GET_ATTR = "getAttribute";
	private static final String DUMP = "dump";
}
