package com.mathworks.hg.peer;

/**
 * The styles of a button uicontrol.
 */
enum UicontrolDefaultStyle {
    TOGGLEBUTTON, RADIOBUTTON, CHECKBOX
}
