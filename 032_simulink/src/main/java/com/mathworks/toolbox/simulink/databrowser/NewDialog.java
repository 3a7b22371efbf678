package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * generate a "new" dialog for creating a new variable instantiation
 * of any type, with an explicit name.
 */
public class NewDialog extends MWDialog
{   
	private static ResourceBundle sRes = ResourceBundle.getBundle
		("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");


    // tag text for the dialog 
	private static final String TITLE = sRes.getString("string.NewObject");
	/**
	 * Width and Height must change together with the centering offsets used in construct.
	 */
	private static final int Width = 400;
	private static final int Height = 145;
	
    // the browser creating the dialog
    private Frame fParent;
    
    // command center of the parent browser 
    private MWCommandCenter fCCenter;
    
    // selector for the variable class
    private MWChoice fTypeSelector = new MWChoice();
    
    // text field for entering the variable name
    private MWTextField fNameField = new MWTextField();
    
    // button to confirm selections and close the dialog
    private MWButton fOKButton = new MWButton(sRes.getString("button.ok"));
    
    // button to cancel selections and close the dialog
    private MWButton fCancelButton = new MWButton(sRes.getString("button.cancel"));
    
    // strings holding the possible types selected by the type selector
    private String[] fTypeChoices;

    public NewDialog(Frame parent, MWCommandCenter cCenter)
    {
        // Modal, so the parent frame is blocked until the dialog is disposed.
        super(parent, TITLE, true); // parent frame, tag, modality
        fParent = parent;
        fCCenter = cCenter;
        construct();
    }
    
	/**
	 * close the dialog
	 */
	public void closeDialog()
	{
        dispose();
	}
	
	/**
	 * @return string tag representing the selected class type
	 */
	 public String getTypeSelection()
	 {
        String s=null;
        // Index 0 is always reported as "double", whatever label it shows. Any other index returns
        // the item's text.
        switch (fTypeSelector.getSelectedIndex()) {
            case 0:
                s="double";
                break;
            default:
                s = fTypeSelector.getSelectedItem();
        }
        return s;
     }
     
     public String getNameSelection()
     {
         return fNameField.getText();
     }

    /**
	 * configure the choices of type available via the type selector
	 */
	 private void configureTypeChoices()
	 {
		Simulink simulink = Simulink.getSimulinkInstance();
		// Asynchronous: the selector is filled later by localObserver, so the dialog can be shown
		// while the list is still empty.
		simulink.feval("find_valid_user_classes", null, new localObserver());
		return ;
	 }
    private class localObserver implements CompletionObserver{
        public localObserver(){}
        /**
         * A null result leaves the selector empty and fTypeChoices null. Otherwise every class
         * name is appended and the first one is selected.
         */
        public void completed(int status, Object rawValue){
            String[] resultStrings = (String[]) rawValue;
            fTypeChoices = resultStrings;
            if (fTypeChoices != null) {
                int i = 0;
                for (i=0; i<resultStrings.length; i++)
                    fTypeSelector.add(resultStrings[i]);
                fTypeSelector.select(0);
            }
        }                
    } 
      
	 private void construct()
	 {
		MWPanel panel = new MWPanel(new BorderLayout());
		MWPanel smallPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		MWPanel labelHolder;
        panel.setInsets(new Insets(0, 5, 0, 5));
		    
		// the typeSelector and nameField panels are separate so that they can 
		//  be first set up without relation to their overall "enclosing" holders
		
		// labelHolder 
		// |--type label
		// |--names label
		labelHolder = new MWPanel(new GridLayout(2, 1, 1, 1));
		labelHolder.setInsets(new Insets(5, 0, 5, 3));
		labelHolder.add(new MWLabel(sRes.getString("label.class"), 0));
		labelHolder.add(new MWLabel(sRes.getString("label.names"), 0));
		
		// panel
		// |--labelHolder
		// |--selector/field holder
		panel.add(labelHolder, BorderLayout.WEST);
		
		// selector/fieldholder
		// |--typeSelector
		// |--nameField
		MWPanel selFldPanel = new MWPanel(new GridLayout(2, 1, 5, 8));
		selFldPanel.setInsets(new Insets(10, 3, 10, 0));
		selFldPanel.add(fTypeSelector);
		selFldPanel.add(fNameField);
		
		// panel
		// |--labelHolder
		// |--selector/field holder
		panel.add(selFldPanel, BorderLayout.CENTER);
		
		smallPanel.add(fOKButton);
		smallPanel.add(fCancelButton);
        // OK does not close the dialog itself. It issues command 4 through the parent's command
        // center, whose handler reads getTypeSelection and getNameSelection.
        fOKButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                fCCenter.doCommand(4);
              }
            });
		
		
		fCancelButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				closeDialog();
			}
			});
    
    configureTypeChoices();

    fNameField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Pressing Enter in the name field issues the same command 4 as the OK button.
            fCCenter.doCommand(4);
          }
        });
    
    // Parent frame layout
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    add(smallPanel, BorderLayout.SOUTH);

    addWindowListener(
        new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window behaves like Cancel: it disposes the dialog without issuing
                // any command.
                closeDialog();
            }
        });

    Rectangle dialogBounds = fParent.getBounds();
    // Centers the dialog on the parent: 200 is Width/2 and 72 is Height/2 in integer division. For
    // example, a parent at x=100 with width 800 places the dialog at x=300.
    this.setLocation(dialogBounds.x + ((dialogBounds.width / 2) - 200),
                   dialogBounds.y + ((dialogBounds.height / 2) - 72));
    setResizable(false);
    setSize(Width, Height);
	}
}
