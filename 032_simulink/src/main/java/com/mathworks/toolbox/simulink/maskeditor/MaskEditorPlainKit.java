/*
 * Reuses the PlainKit editor kit unchanged except that it reports its own content type string.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.widgets.text.PlainKit;

class MaskEditorPlainKit extends PlainKit
{
    public String getContentType()
    {
        return "text/txt-MATLAB";
    }
}
