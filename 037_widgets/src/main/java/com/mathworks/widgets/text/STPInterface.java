package com.mathworks.widgets.text;

/**
 * A syntax text pane as the editor's margins see it: the height of its lines.
 */
public interface STPInterface {
    int getLineHeight();
}
