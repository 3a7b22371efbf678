/*
 * Builds each view of the borrowing window from the controller and resource bundle it is given;
 * only the auto borrow status label is made without a controller.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.controller.BorrowController;

import java.util.ResourceBundle;

/**
 * Makes the views of the borrowing window for a controller.
 */
public interface ViewFactory {
    MainView createMainView(BorrowController controller, ResourceBundle resBundle);

    AutoBorrowView createAutoBorrowView(BorrowController controller, ResourceBundle resBundle);

    BorrowView createBorrowView(BorrowController controller, ResourceBundle resBundle);

    ReturnView createReturnView(BorrowController controller, ResourceBundle resBundle);

    StatusView createStatusView(BorrowController controller, ResourceBundle resBundle);

    AutoBorrowStatusLabel createAutoBorrowStatusLabel(ResourceBundle resBundle);
}
