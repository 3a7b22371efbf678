package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.controller.BorrowController;

import java.util.ResourceBundle;

/**
 * Every method builds a new instance on each call. Nothing is cached or shared between views.
 */
public class ViewFactoryImpl implements ViewFactory {
	public MainView createMainView(BorrowController controller, ResourceBundle resBundle) {
		MainView mainView = new MainViewImpl(controller, resBundle);	 
		return mainView;
	}
	
	public AutoBorrowView createAutoBorrowView(BorrowController controller, ResourceBundle resBundle) {
		AutoBorrowView view = new AutoBorrowViewImpl(controller, resBundle);	 
		return view;
	}
	
	public BorrowView createBorrowView(BorrowController controller, ResourceBundle resBundle) {
		BorrowView view = new BorrowViewImpl(controller, resBundle);	 
		return view;
	}
	
	public ReturnView createReturnView(BorrowController controller, ResourceBundle resBundle) {
	    return new ReturnViewImpl(controller, resBundle);	     
	}
	
	public StatusView createStatusView(BorrowController controller, ResourceBundle resBundle) {
	    StatusView view = new StatusViewImpl(controller, resBundle);
	    return view;
	}
    
    /**
     * This is the only product that takes no controller, only the resource bundle.
     */
    public AutoBorrowStatusLabel createAutoBorrowStatusLabel(ResourceBundle resBundle) {
        AutoBorrowStatusLabel label = new AutoBorrowStatusLabelImpl(resBundle);
        return label;
    }
}
