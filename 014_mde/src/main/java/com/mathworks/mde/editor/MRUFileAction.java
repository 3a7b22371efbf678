/*
 * Menu action for a recently used file: in standalone mode, or when the builtin editor option is
 * on, it opens the file through EditorServices; otherwise it asks MATLAB to run an edit command.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;

public class MRUFileAction extends MJAbstractAction {
    String mFileName;

    public MRUFileAction(String fileName, String name) {
        super(name);
        
	mFileName = fileName;
    }

    public void setFileInfo(String fileName, String name) {
        mFileName = fileName;
	setName(name);
    }
        
    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	if (EditorUtils.isStandalone()) {
	    EditorServices.getInstance().openDocument(mFileName);
	} else if (EditorOptions.getBuiltinEditor()) {
	    EditorServices.getInstance().openDocument(mFileName);
	} else {
	    // The path goes through quoteSingleQuotes before being placed inside a single-quoted
	    // MATLAB string.
	    String command = "edit ('" + StringUtils.quoteSingleQuotes(mFileName) + "')";
	    EditorUtils.getMatlab().evalConsoleOutput(command);
	}
    }
}
