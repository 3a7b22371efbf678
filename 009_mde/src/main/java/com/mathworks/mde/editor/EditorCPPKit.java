package com.mathworks.mde.editor;

import com.mathworks.widgets.text.ccode.CPPKit;

/**
 * EditorCPPKit is the subclass of and issues the same contenttype as CPPKit
 * but the contenttype has a MATLAB in it so that it can be picked up and used
 * differently by the editor.
 */

class EditorCPPKit extends CPPKit {

    public String getContentType()
    {
        // This returns a fixed type string. The editor tells this kit apart from CPPKit by this
        // exact value.
        return "text/c-MATLAB";
    }
}
