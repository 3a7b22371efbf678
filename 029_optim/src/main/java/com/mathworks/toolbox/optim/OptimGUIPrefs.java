package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.Prefs;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

/**
 * Preferences dialog for tool.<br>
 * Used when the solver is changed to determine whether to init options to default or not and
 * whether to inform the user of that.<br>
 * This class is not a public API.
 * This class is documented only for internal use.
 */

//===========================================
class OptimGUIPrefs extends AbstractAction {
    /**
     * These controls are created once and reused every time the dialog opens.
     */
    private MJRadioButton resetOptions = new MJRadioButton(OptimGUI.getString("radioButton.resetOptions"));
    private MJCheckBox displayNewSolverDefaultOptionsDialog = new MJCheckBox(OptimGUI.getString("checkBox.PromptBeforeResetting"));    
    private MJRadioButton doNotResetOptions = new MJRadioButton(OptimGUI.getString("radioButton.KeepCurrentOptions"));
    // Attach radio button action listener class to the buttons
    RadioButtonListener fRadioButtonListener = new RadioButtonListener();
    private OptimGUIPanels optimGUIPanels;
    private MJPanel messagePanel;

    // ===========================================
    /** 
     * Creates the Preferences dialog for optimization tool.
     * @param op OptimGUIPanels
     * @param s the name displayed in the menu for this action
     */    
    public OptimGUIPrefs(OptimGUIPanels op, String s) {
        // The action name is the text shown in the menu.
        super(s);
        setNames();
        optimGUIPanels = op;

        // Retrieves the stored preferences
        boolean whetherToResetOptions
            = Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", true);
        // Exactly one radio button is selected. A missing preference counts as true, so reset is
        // the default.
        if (whetherToResetOptions)
            resetOptions.setSelected(true);
        else 
            doNotResetOptions.setSelected(true);
        boolean displayResetOptionsMessage
            = Prefs.getBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog", true);
        displayNewSolverDefaultOptionsDialog.setSelected(displayResetOptionsMessage);
        // This syncs the check box's enabled state with the radio button just selected from
        // preferences.
        radioAction();
        
        // Make the dialog box
        messagePanel = new MJPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
        MJPanel messageSubPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        messageSubPanel.add(new MJLabel(OptimGUI.getString("label.WhenChangingSolvers")));
        messagePanel.add(messageSubPanel);

        messagePanel.add(Box.createVerticalStrut(10));
        MJPanel buttonSubPanel1 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonSubPanel1.add(Box.createHorizontalStrut(20));
        buttonSubPanel1.add(resetOptions);
        messagePanel.add(buttonSubPanel1);
        MJPanel buttonSubPanel2 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonSubPanel2.add(Box.createHorizontalStrut(40));
        buttonSubPanel2.add(displayNewSolverDefaultOptionsDialog);
        messagePanel.add(buttonSubPanel2);
        
        messagePanel.add(Box.createVerticalStrut(10));
        MJPanel buttonSubPanel3 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonSubPanel3.add(Box.createHorizontalStrut(20));
        buttonSubPanel3.add(doNotResetOptions);
        messagePanel.add(buttonSubPanel3);
        MJPanel buttonSubPanel4 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonSubPanel4.add(Box.createHorizontalStrut(40));

        // The group makes the two radio buttons mutually exclusive. The check box stays outside
        // it.
        ButtonGroup actionGroup = new ButtonGroup();
        actionGroup.add(resetOptions);
        actionGroup.add(doNotResetOptions);

        // Only the radio buttons need listeners. The check box is read only when OK is pressed.
        resetOptions.addActionListener(fRadioButtonListener);
        doNotResetOptions.addActionListener(fRadioButtonListener);
        radioAction(); // enable the check box as needed
    } // OptimGUIPrefs

    /* Name the buttons on the dialog */
    private void setNames() { 
        resetOptions.setName("resetOptionsRB");
        displayNewSolverDefaultOptionsDialog.setName("PromptCB");
        doNotResetOptions.setName("keepOptionsRB");
    } // setNames
    
    // ===========================================
    /** 
     * Performs the action to bring up the preferences dialog and to pick up the results.
     */    
    public void actionPerformed(ActionEvent e) {
        // Retrieves the stored preferences
        boolean whetherToResetOptions = Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", true);
        // The controls are reloaded from preferences on every opening, so they never show a choice
        // that was not saved.
        if (whetherToResetOptions)
            resetOptions.setSelected(true);
        else 
            doNotResetOptions.setSelected(true);
        boolean displayResetOptionsMessage
            = Prefs.getBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog", true);
        displayNewSolverDefaultOptionsDialog.setSelected(displayResetOptionsMessage);
        radioAction();
            
        // With null options, the pane shows its default OK and Cancel buttons. Closing the window
        // returns CLOSED_OPTION, which is handled like Cancel.
        int optionChosen =
            MJOptionPane.showOptionDialog(optimGUIPanels, messagePanel, 
                OptimGUI.getString("title.Preferences"), JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE, null, null, null);
        if (optionChosen == JOptionPane.OK_OPTION) {
            // Preferences are written only on OK. The check box value is saved even while it is
            // disabled.
            Prefs.setBooleanPref("OptimTool.newSolverDefaultOptions",resetOptions.isSelected());
            Prefs.setBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog",
                    displayNewSolverDefaultOptionsDialog.isSelected());
        } else { // Reset the radio buttons because the user clicked Cancel
            // Retrieves the stored preferences
            boolean whetherToResetOptions2
                = Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", true);
            // On cancel, the controls are put back to the stored values.
            if (whetherToResetOptions2)
                resetOptions.setSelected(true);
            else 
                doNotResetOptions.setSelected(true);
            boolean displayResetOptionsMessage2
                = Prefs.getBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog", true);
            displayNewSolverDefaultOptionsDialog.setSelected(displayResetOptionsMessage2);
            radioAction();
        }
    } // actionPerformed


    // Inner class for the radio buttons
    private class RadioButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt){
            radioAction();  
        }
    } // RadioButtonListener

    // Do all the necessary action work when a radio button is clicked
    private void radioAction() {
        // The prompt check box applies only when options are reset. Disabling it keeps its
        // selected state.
        if(resetOptions.isSelected()) {
            displayNewSolverDefaultOptionsDialog.setEnabled(true);
        } else {
            displayNewSolverDefaultOptionsDialog.setEnabled(false);
        }
    }

} // OptimGUIPrefs
