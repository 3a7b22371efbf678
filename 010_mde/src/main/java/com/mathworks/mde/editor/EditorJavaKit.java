/*
 * Java editing kit that reports its own content type string.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.java.JavaKit;

class EditorJavaKit extends JavaKit
{
    public String getContentType()
    {
        return "text/java-MATLAB";
    }
}
