/*
 * Widget that can select or deselect options by index, with optional trip and timeout waits.
 */
package org.zkoss.zktc.core.widget;

public interface SelectWidget extends Widget {

    SelectWidget select(int index);

    SelectWidget select(int index, int trip, long timeout);

    SelectWidget deselect(int index);

    SelectWidget deselect(int index, int trip, long timeout);
}
