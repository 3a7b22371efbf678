/*
 * Sends every action event it is registered for to the borrow controller's showHelp, without
 * reading the event.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.controller.BorrowController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HelpActionListener implements ActionListener{

    private final BorrowController fController;
    
    public HelpActionListener(BorrowController controller){
        fController= controller;
    }
    
    /**
     * Each event causes one showHelp call, so repeated clicks call it again each time.
     */
    public void actionPerformed(ActionEvent e) {
        fController.showHelp();
    }

}
