package com.mathworks.mde.licensing.borrowing.controller;

import com.mathworks.mde.licensing.borrowing.model.BorrowManager;
import com.mathworks.mde.licensing.borrowing.model.EventDispatchThreadCallback;
import com.mathworks.mde.licensing.borrowing.model.Feature;
import com.mathworks.mde.licensing.borrowing.view.AutoBorrowStatusLabel;
import com.mathworks.mde.licensing.borrowing.view.AutoBorrowView;
import com.mathworks.mde.licensing.borrowing.view.BorrowView;
import com.mathworks.mde.licensing.borrowing.view.FailedFeature;
import com.mathworks.mde.licensing.borrowing.view.MainView;
import com.mathworks.mde.licensing.borrowing.view.ReturnView;
import com.mathworks.mde.licensing.borrowing.view.SelectedOption;
import com.mathworks.mde.licensing.borrowing.view.StatusView;
import com.mathworks.mde.licensing.borrowing.view.ViewFactory;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Connects the borrowing views to BorrowManager. Manager requests complete through callbacks named
 * for the AWT event dispatch thread, and the feature list is cached between refreshes.
 */
public class BorrowControllerImpl implements BorrowController{

     /* Store view factory. */
	private final ViewFactory fViewFactory;
	
	/* Store borrow manager object. */
	private BorrowManager fBorrowMgr;

    private final MainView fMainView;
    
    /* Status panel. */
    private final AutoBorrowStatusLabel fStatusLabel;
    
    /* Start GUI views. */
    private AutoBorrowView fAutoBorrowView;
    private BorrowView fBorrowView;
    private ReturnView fReturnView;
    private StatusView fStatusView;
    
    /* Feches data for GUI. */
    private Collection<Feature> flexFeatureList;
    
    /* GUI resources. */
    private ResourceBundle fResBundle;
    
    /* Tracks current option selected in view. Main view has three options.
     * Options are defined in SelectedOption and mapped to appropriate
     * messages and titles. */
    private SelectedOption fOptionInView;

    public BorrowControllerImpl(ViewFactory viewFactory, BorrowManager manager) {
        fBorrowMgr = manager;
        fViewFactory = viewFactory;
        
        // The bundle is loaded once, and every dialog text and title below is looked up from it by
        // key.
        fResBundle = ResourceBundle.getBundle("com.mathworks.mde.licensing.borrowing.resources.RES_Borrow");

        // The main view receives this controller before fStatusLabel is assigned, so any callback
        // made during this call sees the label unset.
        fMainView = fViewFactory.createMainView(this, fResBundle);
        fStatusLabel = fViewFactory.createAutoBorrowStatusLabel(fResBundle);
    }
    
    /* Fetches the feature list. */
    public Collection<Feature> getFlexFeatures(){
        
        /* If not already fetched, get the data. */
        if(flexFeatureList == null){
            // The list is fetched here only once, and later refreshes replace it from the
            // completion callbacks.
            flexFeatureList = fBorrowMgr.getFeatureList();
        }
        // Returns a new list so that callers adding or removing entries do not change the cached
        // collection.
        return new ArrayList<Feature>(flexFeatureList);
    }
    
    /* Sets option to be "Auto borrow" and sets auto borrow view in GUI. */
    public void setAutoBorrowSelected(){
        fOptionInView = SelectedOption.AUTO_BORROW;
        
        /* Only create if it doesn't already exist. */
        if(fAutoBorrowView == null){
            // Sub-views are created once and reused, so their state carries over when the user
            // switches between options.
            fAutoBorrowView = fViewFactory.createAutoBorrowView(this, fResBundle);
        }
        fMainView.createSubPanel(fAutoBorrowView);
    }
    
    /* Sets option to be "Borrow features" and sets borrow view in GUI. */
    public void setBorrowProductSelected(){
        fOptionInView = SelectedOption.BY_PRODUCT;
        
        /* Only create if it doesn't already exist. */
        if(fBorrowView == null){
            fBorrowView = fViewFactory.createBorrowView(this, fResBundle);
        }
        fMainView.createSubPanel(fBorrowView);
    }
    
    /* Sets option to be "Return features" and sets return view in GUI. */
    public void setReturnProductSelected(){
        fOptionInView = SelectedOption.RETURN_PRODUCT;
        
        /* Only create if it doesn't already exist. */
        if(fReturnView == null){
            fReturnView = fViewFactory.createReturnView(this, fResBundle);
        }
        
        //check to see if sameSessionReturn is allowed
        if(fBorrowMgr.isEarlyReturnAllowed()){
        	fMainView.createSubPanel(fReturnView);        	
        } else {
        	// When early return is not allowed, the return panel is never shown, although the
        	// return view has already been created.
        	fMainView.showMessageDialog(fResBundle.getString("return.samesession.info"), fResBundle.getString("return.samesession.title"));
            fMainView.showInitialView();
        }
    }

    /* Sets option to be "Status" and sets status view in GUI. */
    public void setStatusViewSelection(){
        /* Only create if it doesn't already exist. */
        if(fStatusView == null){
            fStatusView = fViewFactory.createStatusView(this, fResBundle);
        }
        fMainView.createSubPanel(fStatusView);
    }
    
    /* Enables/disables the borrow button on BorrowView. When a feature is 
     * borrowable, borrow button is enabled, otherwise it is disabled.
     */
    public void borrowableFeatureSelected(boolean hasBorrowableFeature){
    	if(hasBorrowableFeature){
    		// fBorrowView must already have been created by setBorrowProductSelected.
    		fBorrowView.enableBorrowButton();
    	}else{
            // Even without a borrowable feature, the button stays enabled as long as any feature
            // is still selected.
            if (fBorrowView.getSelectedFeatures().isEmpty())
                fBorrowView.disableBorrowButton();
            else
                fBorrowView.enableBorrowButton();
    	}
    }
    
    /* Enables/disables the "return" button on ReturnView.
     * When a feature is selected by the user (when hasBorrowedFeature is "true"), 
     * return button is enabled, otherwise it is disabled.
     */
    public void returnFeatureSelected(boolean hasBorrowedFeature){
        if(hasBorrowedFeature){
            fReturnView.enableReturnButton();
        }else{
            // Same rule as for borrowing: the button is disabled only when nothing is selected.
            if (fReturnView.getSelectedFeatures().isEmpty())
                fReturnView.disableReturnButton();
            else
                fReturnView.enableReturnButton();
        }
    }
    
    /* Updates the radio button status on Main GUI.
     * Status of the radio button is based on the license and borrow availability.
     * 
     * Auto borrow radio button is enabled if at least one or more licenses
     * are available for borrow.
     * 
     * "Borrow features" radio button is enabled if at least one or more licenses
     * are available for borrow.
     * 
     * "Return features" radio button is enabled if at least one or more licenses
     * are currently borrowed by user.
     * 
     */
    public void updateRadioButtonStatus(){
        
        // All three buttons are disabled first, so each one ends up enabled only if the loops
        // below find a matching feature. flexFeatureList must already be loaded.
        fMainView.disableReturnRadioButton();
        fMainView.disableAutoBorrowRadioButton();
        fMainView.disableBorrowFeatureRadioButton();
        
        /* Check to see if return option should be enabled. */
        for(Feature feat : flexFeatureList){
            if(feat.isBorrowed()){
                fMainView.enableReturnRadioButton();
                break;
            }
        }
        
        /* Check to see if borrow options should be enabled. */
        for(Feature feat : flexFeatureList){
            if(feat.canBorrow()){
                fMainView.enableAutoBorrowRadioButton();
                fMainView.enableBorrowFeatureRadioButton();
                break;
            }
        }
        
    }
    
    /* BORROW PATH #1: Borrow features. User clicked "Borrow" button in BorrowView. 
     * This method gets the list of features to borrow from BorrowView, and
     * sends them through BorrowManager. 
     * 
     * An error list is created for any potential errors, which gets populated
     * in the borrow manager.
     */
    public void performBorrowAction(){
        ArrayList<FailedFeature> errorList;
        
        // Auto borrow stays unavailable while a borrow request is pending. The completion callback
        // enables it again.
        fMainView.disableAutoBorrowRadioButton();

        /* Get features and selected number of days to borrow from GUI. */
        Collection<Feature> featuresToBorrow = fBorrowView.getSelectedFeatures();
        int daysToBorrow = fBorrowView.getNumDaysSelected();
        
        // A zero or negative day count sends no request and returns to the initial view.
        if(daysToBorrow <= 0){
        	fBorrowView.disableBorrowButton();
            fMainView.showMessageDialog(fResBundle.getString("date.error"), fResBundle.getString("date.error.title"));
            fMainView.showInitialView();
        }else{
            /* Create error list. */
            errorList = new ArrayList<FailedFeature>();
            // The manager fills errorList, and the callback reads it only after the request has
            // completed.
            fBorrowMgr.borrowFeatures(daysToBorrow, featuresToBorrow, errorList,
                    new EventDispatchThreadCallback() {
                        public void runOnAWTEventDispatchThread(Object returnValue) {
                            /* Refresh features using borrow manager. */
                            flexFeatureList = fBorrowMgr.getFeatureList();
                            
                            /* Update radio buttons based on borrow data. */
                            updateRadioButtonStatus();
                            // The auto borrow button is enabled again whatever
                            // updateRadioButtonStatus decided, which undoes the disable done
                            // before the request.
                            fMainView.enableAutoBorrowRadioButton();

                            if(errorList.isEmpty()){
                                /* There were no errors. */
                                fMainView.showMessageDialog(fResBundle.getString("borrow.success.msg"),fResBundle.getString("borrow.status.title"));
                            }else{
                                /* Some error(s) while borrowing. */
                                showErrorDialog(errorList);
                            }
                            /* Display the main screen. */
                            fMainView.showInitialView();
                        }
                    });
        }
    }
    
    /* RETURN PATH: Return features. User clicked "Return" button in ReturnView.
     * This method gets the list of features to return from ReturnView, and
     * sends them through BorrowManager. 
     * 
     * An error list is created for any potential errors, which gets populated
     * in the borrow manager.
     */
    public void performReturnAction(){
        ArrayList<FailedFeature> errorList = new ArrayList<FailedFeature>();

        /* Get features selected by user from GUI. */
        Collection<Feature> selectedFeatures = fReturnView.getSelectedFeatures();
        
        // Refreshes the list and the button states before deciding which dialog to show, whether
        // or not the return succeeded.
        fBorrowMgr.returnFeatures(selectedFeatures, errorList, new EventDispatchThreadCallback() {
            public void runOnAWTEventDispatchThread(Object returnValue) {
                /* Refresh features using borrow manager. */
                flexFeatureList = fBorrowMgr.getFeatureList();
                
                /* Update radio buttons base on borrow data. */
                updateRadioButtonStatus();
                
                if(errorList.isEmpty()){
                    fMainView.showMessageDialog(fResBundle.getString("return.success.msg"),fResBundle.getString("return.status.title"));
                }else{
                    showErrorDialog(errorList);
                }
                /* Display the main screen. */
                fMainView.showInitialView();
            }
        });
    }

    /* AUTO BORROW PATH: "Turn on" button is selected by user. 
     * This method sends the request through BorrowManager.
     * 
     * An error list is created for any potential errors, which gets populated
     * in the borrow manager.
     */
    public void turnBorrowModeOn(){
        // The view switches to the on state before anything is checked, and updateAutoBorrowView
        // switches it back when a check fails.
        fMainView.disableBorrowFeatureRadioButton();
        fMainView.disableReturnRadioButton();
        fAutoBorrowView.disableOnButton();
        fAutoBorrowView.enableOffButton();
        fAutoBorrowView.showInfoPanel();
        fAutoBorrowView.disableDaysSpinner();
        
        int daysToBorrow = fAutoBorrowView.getNumDaysSelected();
        
        Collection<String> failList = new ArrayList<String>();
        for (Feature feat : flexFeatureList ) {
        	// A feature that is in use and has borrowing disabled blocks auto borrow. Its product
        	// name is listed in the dialog, and no request is sent.
        	if (feat.isLicenseInUse() && feat.isFeatureBorrowDisabled()){
        		failList.add(feat.getProductName());
        	}
        }
        
        if (failList.isEmpty()){
        	// A zero or negative day count sends no request to the manager.
        	if(daysToBorrow <= 0){
        		fMainView.showMessageDialog(fResBundle.getString("date.error"), fResBundle.getString("date.error.title"));
        		fMainView.showInitialView();
        	}else{
        		/* Create error list. */
        		final ArrayList<FailedFeature> errorList = new ArrayList<FailedFeature>();
        		fBorrowMgr.turnAutoBorrowOn(daysToBorrow, errorList,
        				new EventDispatchThreadCallback() {
        					public void runOnAWTEventDispatchThread(Object returnValue) {
        						// On any error the controls go back to the off state. The status
        						// label is set to on only when the request succeeded.
        						if(!errorList.isEmpty()){
        							showErrorDialog(errorList);
        							updateAutoBorrowView();
        						} else {
        							fStatusLabel.setAutoModeOn();
        						}        
        					}
        				}); 
        	}
        } else {
        	showBorrowDisabledErrorDialog(failList);
        	updateAutoBorrowView();
        }
    }
    
    /* AUTO BORROW PATH: "Turn on" button is selected by user, but no 
     * features are available to borrow, which results in an error. 
     */
    private void updateAutoBorrowView(){
    	fAutoBorrowView.enableOnButton();
    	fAutoBorrowView.disableOffButton();
    	fAutoBorrowView.hideInfoPanel();
    	fAutoBorrowView.enableDaysSpinner();
    	fMainView.enableBorrowFeatureRadioButton();
    	fMainView.showInitialView();   	
    }
    
    /* AUTO BORROW PATH: "Turn off" button is selected by user in auto borrow
     * view. This method sends the request through BorrowManager.
     */
    public void turnBorrowModeOff(){

        // The view is reset to the off state straight away, before the manager confirms the
        // change.
        fAutoBorrowView.enableOnButton();
        fAutoBorrowView.disableOffButton();
        fAutoBorrowView.enableDaysSpinner();
        fAutoBorrowView.hideInfoPanel();
                    
        fBorrowMgr.turnAutoBorrowOff(new EventDispatchThreadCallback() {
                    public void runOnAWTEventDispatchThread(Object returnValue) {
                        /* Refresh features using borrow manager. */
                        flexFeatureList = fBorrowMgr.getFeatureList();
                        
                        // updateRadioButtonStatus below disables this button again and re-enables
                        // it only if some feature can be borrowed.
                        fMainView.enableBorrowFeatureRadioButton();
                        /* Update radio buttons base on borrow data. */
                        updateRadioButtonStatus();
                        
                        fMainView.showMessageDialog(fResBundle.getString("autoborrow.off.msg"),fResBundle.getString("borrow.status.title"));
                        fMainView.showInitialView();
                        
                        fStatusLabel.setAutoModeOff();
                    } 
                });
    }
    
    /* BORROW STATUS PATH: Fetches borrow data to display in the status table
     * of borrow GUI.
     */
    public void refreshStatus(){
        /* Fetch data from borrow manager and populate info in table. */
        fBorrowMgr.fetchBorrowData(new EventDispatchThreadCallback() {
            public void runOnAWTEventDispatchThread(Object returnValue) {
                // fStatusView must exist, so setStatusViewSelection has to be called before a
                // refresh completes.
                fStatusView.refreshData();
            }
        });
        
    }
    
    /* Displays error dialog. It retrieves feature data and error message
     * information and displays it.
     */
    private void showErrorDialog(Collection<FailedFeature>  failList){

        StringBuffer errorBuffer = new StringBuffer();
        // fOptionInView must already be set by one of the set...Selected methods, since it
        // supplies the dialog title and the opening message.
        String title = fOptionInView.getTitle();
        errorBuffer.append(fOptionInView.getMessage());
        
        String errorString = fResBundle.getString("error.record");
        // The record pattern receives the feature name as {0}, the error number as {1} and the
        // error message as {2}.
        MessageFormat errorMsgformatter = new MessageFormat(errorString);
        for (FailedFeature failedfeature : failList ) {
            errorBuffer.append(errorMsgformatter.format(new Object[]{failedfeature.getFeatureName(), failedfeature.getErrorNumber(),
                    failedfeature.getErrorMsg()}));
        }

        // Contact information always closes the dialog, after all failure records.
        errorBuffer.append(fResBundle.getString("error.contact.info"));
        fMainView.showMessageDialog(errorBuffer.toString(), title);
    }
    
    /* Displays a special error dialog when borrowing is turned off */
    private void showBorrowDisabledErrorDialog(Collection<String>  failList){

    	StringBuilder errorBuffer = new StringBuilder();
    	String title = fOptionInView.getTitle();
    	errorBuffer.append(fOptionInView.getMessage());

    	String errorString = fResBundle.getString("borrowdisabled.error.record");        
    	// The record pattern receives only the product name, as {0}.
    	MessageFormat errorMsgformatter = new MessageFormat(errorString);
    	for (String failedItem : failList ) {
    		errorBuffer.append(errorMsgformatter.format(new Object[]{failedItem}));
    	}

    	errorBuffer.append(fResBundle.getString("borrowdisabled.error.line1"));
    	errorBuffer.append(fResBundle.getString("borrowdisabled.error.line2"));
    	errorBuffer.append(fResBundle.getString("error.contact.info"));

    	fMainView.showMessageDialog(errorBuffer.toString(), title);
    }
    /* "FEATUREBORROW"-related method. */
    public void showUI(){
        fBorrowMgr.fetchBorrowData(new EventDispatchThreadCallback() {
            public void runOnAWTEventDispatchThread(Object returnValue) {
                /* Refresh features using borrow manager. */
                flexFeatureList = fBorrowMgr.getFeatureList();

                // An empty feature list is reported as a connection error, and no view is shown.
                if(flexFeatureList.isEmpty()){
                    fMainView.showMessageDialog(fResBundle.getString("error.connection.message"),fResBundle.getString("error.connection.title"));
                }else{
                    // When auto borrow mode is already on, the UI opens in the auto mode view
                    // instead of the initial view.
                    boolean isBorrowEnabled = fBorrowMgr.getAutoBorrowMode();
                    if (isBorrowEnabled) {
                        fMainView.showAutoModeOnView();
                    } else {
                    	fMainView.showInitialView();
                    }
                }
            }
        });
    }
    
    /* "FEATUREBORROW"-related method. */
    public void closeUI(){
        fMainView.closeDialog();
    }
    
    /* "HELPDESK"-related method to display help for borrow GUI. */
    public void showHelp(){
        MLHelpServices.cshDisplayTopic(HelpUtils.getMapfileName("matlab", "env_csh"),
                "borrow_gui_help");
    }
    
    /* "STATUSTABLE"-related method to set the status panel.
     */
    public void setStatusPanel(JPanel status){
        fStatusLabel.setStatusPanel(status);
    }
    
    /* Gets max number of days available to borrow features. That number
     * depends on two factors:
     *  
     *  1.) If there is an expiration date other than permanent. 
     *  
     *  2.) If there is an maximum number of days limit.
     */
    public int getMaxBorrowDays(){
        Date expireDate = null;
        
        String expirationDateString = getExpirationDate();
        // Locale.ENGLISH keeps the three-letter month names parseable whatever the default locale
        // is.
        DateFormat dformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            expireDate = dformat.parse(expirationDateString);
        }
        catch (ParseException e) {
            // An expiration string that cannot be parsed gives 0 borrow days, which the borrow
            // paths treat as an invalid day count.
            return 0;
        }
        
        /* Max days limit from the borrow manager's max borrow hours. */
        int maxDaysLimit = (int)Math.ceil(fBorrowMgr.getMaxBorrowHours()/24);
        
        Calendar expireCalender = Calendar.getInstance();
        expireCalender.setTime(expireDate);
        
        /* Permanent licenses have year 1 and are limited only by maxDaysLimit. */
        int maxBorrowDays = maxDaysLimit;
        
        // Only years after 1 count as a real expiration date, so a license with year 1 is limited
        // by maxDaysLimit alone.
        if(expireCalender.get(Calendar.YEAR) > 1){
            /* Not a permanent license. Compute number of days until expiration
             * date.
             */
            Date todaysDate = new Date(); 
            // This is negative once the expiration time has passed, and daysToExpire then stays 1.
            long timeDiff = expireDate.getTime() - todaysDate.getTime();
            
            /* Number of days remaining until expiration, 1 if already expired. */
            int daysToExpire = 1;
            
            /* If the licnese has not yet expired, add two to get one full day
             * remainder as well as the first day. Otherwise we leave daysToExpire
             * as 1.
             */
            if(timeDiff >= 0){
                // The division is on longs, so it already drops any partial day; for example, 36
                // hours left gives 129,600,000 / 86,400,000 = 1.
                daysToExpire = (int) Math.floor(timeDiff / (1000L * 60L * 60L * 24L));
                // Adds two so that both the current day and a partial final day count; for
                // example, 36 hours left gives 1 + 2 = 3 days.
                daysToExpire = daysToExpire + 2;
            }
            
            // The smaller of the two limits wins; for example, a limit of 30 days with 3 days left
            // until expiry gives 3.
            maxBorrowDays = Math.min(maxDaysLimit, daysToExpire);
        }
        
        return maxBorrowDays;
    }

    public String getExpirationDate(){
        return fBorrowMgr.getExpirationDate();
    }
}
