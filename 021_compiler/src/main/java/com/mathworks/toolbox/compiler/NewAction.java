/*
 * Supplies an action that takes its tooltip and menu label from the resource bundle, clears its
 * key binding, and opens the new project dialog whenever it fires.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.widgets.action.AbstractNewAction;

import java.awt.event.ActionEvent;

/**
 * Action that opens the new project dialog.
 */

public class NewAction extends AbstractNewAction
{
    // private stuff
    boolean m_startedFromMain;


    /**
     * Constructor
     */
    public NewAction()
    {
	this(/*startedFromMain*/ false);
    }


    /**
     * Constructor
     */
    public NewAction(boolean startedFromMain)
    {
	m_startedFromMain = startedFromMain;
    
	setTip(Utils.sRes.getString("NewAction.create"));
	clearKeyBinding();

	setName(Utils.sRes.getString("NewAction.menuItem"));	
    }


    public void actionPerformed(ActionEvent e)
    {
	// The event itself is ignored, so every trigger opens the same dialog.
	NewProject.newProjectDialog();
    }

}
