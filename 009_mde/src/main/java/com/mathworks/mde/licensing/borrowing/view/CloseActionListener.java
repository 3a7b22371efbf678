/*
 * Sends every action event it is registered for to the borrow controller's closeUI, without
 * reading the event.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.controller.BorrowController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CloseActionListener implements ActionListener {

    /**
     * Set once in the constructor; a null controller fails only when an action fires.
     */
    private final BorrowController fController;
    
    public CloseActionListener(final BorrowController controller){
        fController= controller;
    }
        
    public void actionPerformed(ActionEvent e) {
        fController.closeUI();
    }
}
