/*
 * Supplies the editor's XML kit: it reports its own content type, turns on jump navigation, and
 * lets EditorApplication claim component activation before XMLKit handles it.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.xml.XMLKit;

import javax.swing.text.JTextComponent;

class EditorXMLKit extends XMLKit {
    public String getContentType() {
	return "text/xml-MATLAB";
    }

    protected boolean supportsJumpNavigation() {
	return true;
    }

    public boolean activateComponent(JTextComponent itc) {
        return EditorApplication.activateComponent(itc) ? true : super.activateComponent(itc);
    }
}
