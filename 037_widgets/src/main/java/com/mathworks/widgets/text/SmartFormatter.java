package com.mathworks.widgets.text;

/**
 * A formatter that indents by one of several formatting types, such as "SmartIndent" or "BlockIndent".
 */
public interface SmartFormatter {

    String getFormattingType();

    void setFormattingType(String formattingType);
}
