/*
 * Builds each concrete view, handing the controller and resource bundle through unchanged; each
 * call returns a new instance.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.controller.BorrowController;

import java.util.ResourceBundle;

public class ViewFactoryImpl implements ViewFactory {
	public MainView createMainView(BorrowController controller, ResourceBundle resBundle) {
		return new MainViewImpl(controller, resBundle);
	}
	
	public AutoBorrowView createAutoBorrowView(BorrowController controller, ResourceBundle resBundle) {
		return new AutoBorrowViewImpl(controller, resBundle);
	}
	
	public BorrowView createBorrowView(BorrowController controller, ResourceBundle resBundle) {
		return new BorrowViewImpl(controller, resBundle);
	}
	
	public ReturnView createReturnView(BorrowController controller, ResourceBundle resBundle) {
	    return new ReturnViewImpl(controller, resBundle);	     
	}
	
	public StatusView createStatusView(BorrowController controller, ResourceBundle resBundle) {
	    return new StatusViewImpl(controller, resBundle);
	}
    
    /**
     * The status label is the only product that takes a resource bundle but no controller.
     */
    public AutoBorrowStatusLabel createAutoBorrowStatusLabel(ResourceBundle resBundle) {
        return new AutoBorrowStatusLabelImpl(resBundle);
    }
}
