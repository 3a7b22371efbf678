package com.mathworks.mde.licensing.borrowing.controller;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.util.Collection;

import javax.swing.JPanel;

/**
 * Interface to create the controller class.
 */
public interface BorrowController {
   
   /**
    * BorrowUI calls setStatusPanel on a new controller before showUI, and again whenever addStatus
    * supplies a panel, so a panel may arrive at any time and may be null.
    */
   Collection<Feature> getFlexFeatures();
   
   /**
    * Updates the state of the UI controls in response to the
    * selection of a row in the view features table.
    */
   void borrowableFeatureSelected(boolean borrowable);
   
   /**
    * Updates the state of the UI controls in response to the
    * selection of a row in the informational or view features tables.
    */
   void returnFeatureSelected(boolean borrowable);
   
   /**
    * Display the appropriate message when auto borrow is selected
    */
   void setAutoBorrowSelected();
   
   /**
    * Display the appropriate message when the borrow button is selected
    */
   void setBorrowProductSelected();
   
   /**
    * Display the appropriate message when the return button is selected
    */
   void setReturnProductSelected();
   
   /**
    * Display the appropriate message when the status item is selected in the View Menu
    */
   void setStatusViewSelection();
   
   /**
    * Call this to update the enabled/disabled status of the radio buttons.
    */
   void updateRadioButtonStatus();
   
   /**
    * Performs the borrow action.
    */
   void performBorrowAction();
   
   /**
    * Performs the return action, the counterpart of performBorrowAction.
    */
   void performReturnAction();
   
   /**
    * Turn ON borrowing.
    */
   void turnBorrowModeOn();
   
   /**
    * Turn OFF borrowing.
    */
   void turnBorrowModeOff();
   
   /**
    * Refresh the information displayed in the GUI.
    */
   void refreshStatus();
   
   /**
    * Show the GUI.
    */
   void showUI();
   
   /**
    * Close the GUI.
    */
   void closeUI();
   
   /**
    * Show the online help for the feature.
    */
   void showHelp();
   
   /**
    * Set the status panel.
    */
   void setStatusPanel(final JPanel statuspanel);
   
   int getMaxBorrowDays();
   
   String getExpirationDate();
}
