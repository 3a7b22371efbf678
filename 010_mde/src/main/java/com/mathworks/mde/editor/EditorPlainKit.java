package com.mathworks.mde.editor;

import com.mathworks.widgets.text.PlainKit;

/**
 * Kit for plain text edit windows.
 */
class EditorPlainKit extends PlainKit
{
    /**
     * Gets the MIME type of the data that this
     * kit represents support for.  This kit supports
     * the type <code>text/txt-MATLAB</code>.
     */
    public String getContentType()
    {
        // This fixed MIME type is the content type this kit reports for every document.
        return "text/txt-MATLAB";
    }
}
