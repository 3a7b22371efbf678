package com.mathworks.mde.functionhints;

import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * What the function hints pop-up shows: the hints of a call, or why there are none. It makes its own
 * pop-up over the text.
 */
interface FunctionHintsContent
{
    /** The scroll pane of the content, which takes the keys that scroll the hints. */
    JScrollPane getScrollPane();

    /** The pop-up window, once createPopup has made it. */
    Window getPopupWindow();

    /** The hints shown, or null when the content shows none. */
    String getContent();

    void createPopup(JTextComponent textAreaHost);
}
