package com.mathworks.toolbox.matlab.guide.action;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.LayoutMRUFiles;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * An Action used in the Layout Editor menu items used for the most recently used file list.
 * 
 */
public class OpenMRUAction extends AbstractLayoutAction 
{
	// The first ID # of the LayoutEditor most recently used menu items.
	public static final int FIRST_OPEN_MRU = 5000;
	
    // The MRU position this menu item represents.
	private int commandID;
	
    /**
     * Constructs an OpenMRUAction given the specified command and displayText.
     * @param commandId The command ID to assign the LayoutActionManager for this action.
     * @param displayText The text to assign to the menu item.
     */
	public OpenMRUAction(int commandId, String displayText) 
	{
		super(displayText);
		commandID = commandId;
	}
	
	/**
	 * Checks if this MRU action is from the correct source and grabs the appropriate MRU list item and tries to open it. 
	 * On failure shows a message dialog.
	 * @param evt The ActionEvent associated with the action.
	 */
    @Override
    protected void performAction(ActionEvent evt) 
    {
    	// Events whose source is not a Component are ignored, so no file is opened and no dialog
    	// is shown.
    	if (evt.getSource() instanceof Component)
    	{
    		// This converts the ID to a 1-based list position. For example, 5000 maps to item 1
    		// and 5002 maps to item 3.
    		String tempString = LayoutMRUFiles.getItem(commandID - FIRST_OPEN_MRU + 1);
    		// A null return from openLayoutEditor is the only failure signal checked here.
    		if (LayoutEditor.openLayoutEditor(tempString) == null)
    		{
    			
    			// The message is the file path followed by two resource lines, each on its own
    			// line.
    			String tempMsg = tempString + "\n" + ResourceManager.getString("layoutmru.filenotexist1") + "\n" + ResourceManager.getString("layoutmru.filenotexist2");
    			Window ancestor = null;
    			// This test always passes because of the outer check. getWindowAncestor still
    			// returns null if the component is not inside a window.
    			if((evt.getSource()) instanceof Component){
    				ancestor = SwingUtilities.getWindowAncestor((Component)evt.getSource());
    			}
    			MJOptionPane.showMessageDialog(ancestor, tempMsg, "GUIDE", MJOptionPane.INFORMATION_MESSAGE);
    		}
    	}
    }
}
