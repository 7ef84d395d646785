/*
 * Converts a generic Widget into a SelectWidget after checking its client class and mold, so that
 * select-specific calls are offered only for supported widgets.
 */
package org.zkoss.zktc.core.widget;

import org.zkoss.zktc.core.widget.impl.SelectWidgetImpl;
import org.zkoss.zktc.core.widget.impl.WidgetDriverImpl;

public class Widgets {

    public static SelectWidget toSelectWidget(Widget widget) {

        // The cast binds this method to WidgetDriverImpl; a Widget from another driver
        // implementation fails with ClassCastException.
        WidgetDriverImpl driver = (WidgetDriverImpl) widget.getDriver();
        
        widget.getDom();

        String className = widget.getClassName();
        String mold = (String) widget.getAttribute("mold");
        
        // Example: a zul.sel.Select with mold "listbox" falls through to the exception, while a
        // zul.wgt.Selectbox is accepted whatever its mold.
        if ("zul.sel.Select".equals(className)) {
            if ("select".equals(mold)) {
                return new SelectWidgetImpl(driver, widget.getGadgetId(),
                        true);
            }
        }else if ("zul.wgt.Selectbox".equals(className)){
            return new SelectWidgetImpl(driver, widget.getGadgetId(),
                    true);
        }

        throw new RuntimeException("Could not wrap widget " + className
                + ", mold=" + mold + " to SelectWidget");
    }

}
