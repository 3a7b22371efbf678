/*
 * Reuses the MKit editor kit unchanged except that it reports its own content type string.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.widgets.text.mcode.MKit;

class MaskEditorMCodeKit extends MKit
{
    public String getContentType()
    {
        return "text/m-MATLAB";
    }
}
