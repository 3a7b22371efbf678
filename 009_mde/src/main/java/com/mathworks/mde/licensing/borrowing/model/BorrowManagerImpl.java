/*
 * Lets a UI borrow, return and auto-borrow license features through the native license manager
 * without blocking the UI thread. Each command method builds a MatlabWorker that makes the native
 * calls on the MATLAB thread and then refreshes the cached feature list, the auto borrow mode, or
 * both. Once that work finishes, control passes to the caller's callback on the AWT event dispatch
 * thread. The list and mode getters only read that cached state, so callers should read them from
 * the callback of a fetch or a command. Failures for individual features are not thrown; they are
 * appended as FailedFeature entries to the error list the caller passes in.
 */
package com.mathworks.mde.licensing.borrowing.model;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.licensing.borrowing.view.FailedFeature;
import com.mathworks.mde.licensing.borrowing.view.FailedFeatureImpl;
import com.mathworks.services.lmgr.FeatureData;
import com.mathworks.services.lmgr.JNIException;
import com.mathworks.services.lmgr.LmgrBorrowService;
import com.mathworks.services.lmgr.LmgrServiceFactory;
import com.mathworks.services.lmgr.NativeLmgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * BorrowManagerImpl represents the implementation of the BorrowManager interface for fetching borrow data
 * via the lmgr services
 */
public class BorrowManagerImpl implements BorrowManager {
    /**
     * Stays null when the factory throws JNIException, because getBorrowService only prints the
     * stack trace.
     */
    private LmgrBorrowService fLmgrBorrowService;

    private NativeLmgr nativeLmgr;
    /**
     * Rebuilt in place by refreshFeatureList, and getFeatureList returns this same instance, so a
     * list a caller already holds changes after each later refresh.
     */
    private Collection<Feature> fFeatureList = new ArrayList<Feature>();
    /**
     * Cached value that is false until the first fetch or toggle, and is only updated by
     * refreshAutoBorrowMode on the MATLAB thread.
     */
    private boolean autoBorrowMode;
    private String mlRoot;
    private String arch;
    private boolean canReturnEarly = true;
    // Cleared once auto borrow has been turned off or a borrow has been attempted.


    public BorrowManagerImpl(final String mlRoot, final String arch){
        // These must be assigned before the two factory calls below, because both build the native
        // library path from them.
        this.mlRoot = mlRoot;
        this.arch = arch;
        fLmgrBorrowService = getBorrowService();
        nativeLmgr = getNativeLmgr();
    }

    LmgrBorrowService getBorrowService(){
        LmgrBorrowService lmgrBorrowService = null;
        // For example, with mlRoot "R", arch "A" and a '/' separator, the path is "R/bin/A".
        final String mlRootBin = mlRoot + File.separator + "bin" + File.separator + arch;
        try {
            lmgrBorrowService = LmgrServiceFactory.createBorrowService(mlRootBin);
        } catch (JNIException e) {
            e.printStackTrace();
        }
        return lmgrBorrowService;
    }

    NativeLmgr getNativeLmgr(){
        NativeLmgr nativeLmgr = null;
        final String mlRootBin = mlRoot + File.separator + "bin" + File.separator + arch;
        try {
            nativeLmgr = new NativeLmgr(mlRootBin);
        } catch (JNIException e) {
            e.printStackTrace();
        }
        return nativeLmgr;
    }

    @Override
    public void fetchBorrowData(final EventDispatchThreadCallback callback) {
        MatlabWorker worker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // The feature list is refreshed before the mode, and both are done before the
                // callback runs, which always receives a null result.
                refreshFeatureList();
                refreshAutoBorrowMode();
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                callback.runOnAWTEventDispatchThread(result);
            }

        };
        worker.start();
    }

    private void refreshAutoBorrowMode(){
        autoBorrowMode = fLmgrBorrowService.getAutoBorrowMode();
    }

    private void refreshFeatureList(){
        // Clearing first keeps features that the service no longer reports from lingering; each
        // FeatureData is wrapped in a FeatureImpl, which resolves its product name once, at
        // construction.
        fFeatureList.clear();
        // The double cast turns the raw collection returned by the service into a typed one so it
        // can be iterated.
        for (final FeatureData featureData : (Collection<FeatureData>) (Collection) fLmgrBorrowService.getFeatureData()){
            final Feature feature = new FeatureImpl(featureData);
            fFeatureList.add(feature);
        }
    }

    @Override
    public void turnAutoBorrowOn(final int numDaysSelected, final Collection<FailedFeature> errorList, final EventDispatchThreadCallback callback) {
        // The service writes the name of the failing feature into this buffer, and the name is
        // used for the error lookup below.
        final StringBuffer errorFname = new StringBuffer("");
        MatlabWorker worker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                int returnVal = fLmgrBorrowService.autoBorrowModeOn(numDaysSelected, errorFname);
                // A negative value indicates failure, look up the message for the failing feature
                if (returnVal < 0) {
                    String errorMessage = fLmgrBorrowService.getErrorMessage(errorFname.toString(), returnVal);
                    buildErrorMsg(returnVal, errorFname.toString(), errorMessage, errorList);
                }
                // Read back whether or not the call failed, so the cached mode shows what the
                // license manager actually holds.
                refreshAutoBorrowMode();
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                callback.runOnAWTEventDispatchThread(result);
            } //Always called even if borrow fails

        };
        worker.start();
    }

    @Override
    public void turnAutoBorrowOff(final EventDispatchThreadCallback callback) {
        MatlabWorker worker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // Mode is turned off first, so the refreshes that follow see the off state.
                fLmgrBorrowService.autoBorrowModeOff();
                refreshFeatureList();
                refreshAutoBorrowMode();
                canReturnEarly = false;
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                callback.runOnAWTEventDispatchThread(result);
            }

        };
        worker.start();
    }

    @Override
    public void borrowFeatures(final int numDaysSelected, final Collection<Feature> featureList, final Collection<FailedFeature> errorList, final EventDispatchThreadCallback callback) {
        MatlabWorker worker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // Each feature is attempted on its own, so a failure only adds an entry to
                // errorList and the remaining features are still tried.
                borrowFeature(featureList, numDaysSelected, errorList);
                refreshFeatureList();
                canReturnEarly = false;
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                callback.runOnAWTEventDispatchThread(result);
            } //Always called even if borrow fails

        };
        worker.start();
    }

    @Override
    public void returnFeatures(final Collection<Feature> featureList, final Collection<FailedFeature> errorList, final EventDispatchThreadCallback callback) {
        MatlabWorker worker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                returnFeature(featureList, errorList);
                // Unlike borrowFeatures, a return leaves canReturnEarly unchanged.
                refreshFeatureList();
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                callback.runOnAWTEventDispatchThread(result);
            } //Always called even if return fails

        };
        worker.start();

    }

    @Override
    public boolean getAutoBorrowMode() {
        return this.autoBorrowMode;
    }

    @Override
    public Collection<Feature> getFeatureList() {
        return this.fFeatureList;
    }

    @Override
    public boolean isEarlyReturnAllowed(){return this.canReturnEarly; }

    @Override
    public int getMaxBorrowHours(){
        // Asks the native service on every call instead of caching, on whichever thread calls it.
        return fLmgrBorrowService.getMaxBorrowHours();
    }

    @Override
    public String getExpirationDate() {
        // Read from the native license manager on every call, on the caller's thread.
        return nativeLmgr.getExpirationDate();
    }

    private void borrowFeature(final Collection<Feature> featureList, final int numDaysSelected, final Collection<FailedFeature> errorList) {
       // Features are borrowed one at a time with the same day count; any result below zero is
       // treated as a failure.
       for(Feature feature1 : featureList){
            int returnVal = fLmgrBorrowService.borrowFeature(feature1.getFeatureName(), numDaysSelected);
            if(returnVal < 0){ //Build error
                String errorMessage = fLmgrBorrowService.getErrorMessage(feature1.getFeatureName(), returnVal);
                buildErrorMsg(returnVal, feature1.getFeatureName(), errorMessage, errorList);
            }
        }

    }

    private void returnFeature(final Collection<Feature> featureList, final Collection<FailedFeature> errorList){
        for(Feature feature1 : featureList){
            int returnVal = fLmgrBorrowService.returnFeature(feature1.getFeatureName());
            if(returnVal < 0){//Build return error
                String errorMessage = fLmgrBorrowService.getErrorMessage(feature1.getFeatureName(), returnVal);
                buildErrorMsg(returnVal, feature1.getFeatureName(), errorMessage, errorList);
            }
        }
    }

    /**
     * Records the raw negative code with the service's message, one entry per failed call;
     * errorList must be mutable and is filled on the MATLAB thread before the callback runs.
     */
    private void buildErrorMsg(int returnVal, String featureName, String errorMsg, Collection<FailedFeature> errorList){
        FailedFeature failedFeature = new FailedFeatureImpl(featureName, returnVal, errorMsg);
        errorList.add(failedFeature);
    }

}
