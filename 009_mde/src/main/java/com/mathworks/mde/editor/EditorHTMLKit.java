package com.mathworks.mde.editor;

import com.mathworks.widgets.text.html.HTMLKit;

/**
 * EditorHTMLKit is the subclass of and issues the same contenttype as HTMLKit
 * but the contenttype has a MATLAB in it so that it can be picked up and used
 * differently by the editor.
 */

class EditorHTMLKit extends HTMLKit {

    public String getContentType()
    {
        // This returns a fixed type string. The editor tells this kit apart from HTMLKit by this
        // exact value.
        return "text/html-MATLAB";
    }
    
}
