/*
 * Drives license borrowing through a native license-manager service loaded from the bin/arch
 * directory under the given root. Each operation runs its service work in a MatlabWorker and adds
 * one FailedFeature to the caller's error list for every negative result code. It then reloads the
 * cached feature list, the auto-borrow mode or both, and passes control to the caller's
 * EventDispatchThreadCallback. The getters only read that cached state, so they show the result of
 * the last completed operation.
 */
package com.mathworks.mde.licensing.borrowing.model;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mde.licensing.borrowing.view.FailedFeature;
import com.mathworks.mde.licensing.borrowing.view.FailedFeatureImpl;
import com.mathworks.services.lmgr.FeatureData;
import com.mathworks.services.lmgr.JNIException;
import com.mathworks.services.lmgr.LmgrBorrowService;
import com.mathworks.services.lmgr.LmgrServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class BorrowManagerImpl implements BorrowManager {
    
    /**
     * Used only to build the native library path in getBorrowService.
     */
    private String mlRoot;
    private String arch;
    
    /**
     * Created once in the constructor; it stays null if the native service failed to load.
     */
    private LmgrBorrowService fLmgrBorrowService;
    /**
     * The same list instance for the object's whole life: refreshFeatureList clears and refills
     * it, so the collection returned by getFeatureList changes in place.
     */
    private Collection<Feature> fFeatureList = new ArrayList<Feature>();
    /**
     * Null until isBorrowingEnabled first asks the service; after that the answer is kept and the
     * service is not asked again.
     */
    private Boolean fHasBorrowableFeatures;
    private boolean autoBorrowMode;
    
    /**
     * Starts true and is set to false after a borrow or after auto-borrow is switched off; nothing
     * in this class sets it back to true.
     */
    private boolean canReturnEarly = true;
    
    public BorrowManagerImpl(String mlRoot, String arch) {
        this.mlRoot = mlRoot;
        this.arch = arch;
        fLmgrBorrowService = getBorrowService();
    }
 
    /**
     * Builds the path from the root, "bin" and arch, so root "/ml" with arch "a" gives "/ml/bin/a"
     * on a system whose separator is "/". A JNIException only has its stack trace printed, and
     * null is returned.
     */
    LmgrBorrowService getBorrowService() {
        LmgrBorrowService service = null;
        StringBuilder lmlPath = new StringBuilder(mlRoot)
                         .append(File.separator)
                         .append("bin")
                         .append(File.separator)
                         .append(arch);
        try {
                 service = LmgrServiceFactory.createBorrowService(lmlPath.toString());
        }
        catch (JNIException e) {
                 e.printStackTrace();
        }
        return service;
    }

    public boolean isBorrowingEnabled() {
        if (fHasBorrowableFeatures == null) {
            fHasBorrowableFeatures = fLmgrBorrowService.hasBorrowableFeatures();
        }
        return fHasBorrowableFeatures;
    }

    public void fetchBorrowData(final EventDispatchThreadCallback launchBorrowWindowCaller) {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Both the feature list and the mode are reloaded before the window callback runs,
                // so the window opens with current data.
                refreshFeatureList();
                refreshAutoBorrowMode();
                return null;
            }
            public void runOnAWTEventDispatchThread(Object t) {
                launchBorrowWindowCaller.runOnAWTEventDispatchThread(t);
            }
        }.start();
    }
    
    private void refreshAutoBorrowMode() {
        autoBorrowMode = fLmgrBorrowService.getAutoBorrowMode();
    }

    private void refreshFeatureList() {
        // Clearing first drops features the service no longer reports; each FeatureData is wrapped
        // in a FeatureImpl in the order the service returns them.
        fFeatureList.clear();
        for (FeatureData data : (Collection<FeatureData>) fLmgrBorrowService.getFeatureData()) {
            FeatureImpl feature = new FeatureImpl(data);
            fFeatureList.add(feature);
        }
    }
    
    public void turnAutoBorrowOn(final int numDaysSelected, final Collection<FailedFeature> errorList,
            final EventDispatchThreadCallback disableAutoBorrowCaller) {
        // Passed to the service, which names the failing feature in it; that name is then used to
        // look up the error message.
        final StringBuffer errorFname = new StringBuffer("");
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                int autoBorrowModeOn = fLmgrBorrowService.autoBorrowModeOn(numDaysSelected, errorFname);
                // A negative code means failure: the code, the feature name and the message become
                // one FailedFeature in the caller's list.
                if(autoBorrowModeOn < 0) {
                    String errorMessage = fLmgrBorrowService.getErrorMessage(errorFname.toString(), autoBorrowModeOn);
                    buildErrorMsg(autoBorrowModeOn, errorFname.toString(), errorMessage, errorList);                   
                }
                // Runs after success and after failure, so getAutoBorrowMode reports whatever the
                // service says once the attempt is over.
                refreshAutoBorrowMode();
                return null;
            }
            public void runOnAWTEventDispatchThread(Object t) {
                disableAutoBorrowCaller.runOnAWTEventDispatchThread(t);
            }
        }.start();
    }
    
	public void turnAutoBorrowOff(final EventDispatchThreadCallback featureListCaller) {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // The feature list and the mode are reloaded after switching off, so the callback
                // sees the state that follows it.
                fLmgrBorrowService.autoBorrowModeOff();
                refreshFeatureList();
                refreshAutoBorrowMode();
                canReturnEarly = false; // immediate effect
                return null;
            }
            public void runOnAWTEventDispatchThread(Object t) {
                featureListCaller.runOnAWTEventDispatchThread(t);
            }
        }.start();
	}

	public void borrowFeatures(final int numDaysSelected,
			final Collection<Feature> featureList, final Collection<FailedFeature> errorList,
			final EventDispatchThreadCallback featureListCaller) {
	    new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Per-feature failures go into errorList, and the list is reloaded either way, so
                // the statuses shown afterwards come from the service.
                borrowFeature(featureList, numDaysSelected, errorList);
                refreshFeatureList();
                canReturnEarly = false; // immediate effect
                return null;
            }
            public void runOnAWTEventDispatchThread(Object t) {
                featureListCaller.runOnAWTEventDispatchThread(t);
            }
        }.start();
	}

	public void returnFeatures(final Collection<Feature> featureList, final Collection<FailedFeature> errorList,
			final EventDispatchThreadCallback featureListCaller) {
	    new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Failures are collected as in borrowFeatures, and the list is reloaded
                // afterwards; canReturnEarly is left unchanged here.
                returnFeature(featureList, errorList);
                refreshFeatureList();
                return null;
            }
            public void runOnAWTEventDispatchThread(Object t) {
                featureListCaller.runOnAWTEventDispatchThread(t);

            }
        }.start();
	}
	
	public boolean getAutoBorrowMode() {
	    return autoBorrowMode;
	}
	
    public Collection<Feature> getFeatureList() {
        return fFeatureList;
    }
    
    public boolean isEarlyReturnAllowed() {
        return canReturnEarly;
    }


    ///// Private Methods /////
	private void borrowFeature(Collection<Feature> features, int numDaysSelected, Collection<FailedFeature> errorList) {
		// Features are tried in order, and a failure does not stop the loop, so errorList can gain
		// one entry per failed feature. An empty collection makes no service calls, and a result
		// of zero or more counts as success.
		for(Feature feature : features) {
			int result = fLmgrBorrowService.borrowFeature(feature.getFeatureName(), numDaysSelected);
			if (result < 0) {
				String errorMessage = fLmgrBorrowService.getErrorMessage(feature.getFeatureName(), result);
				buildErrorMsg(result, feature.getFeatureName(), errorMessage, errorList);
			}
		}
	}
	
	private void returnFeature(Collection<Feature> features, Collection<FailedFeature> errorList) {
		// Same per-feature pattern as borrowFeature, but calling the service's return operation,
		// which takes no day count.
		for(Feature feature : features) {
			int result = fLmgrBorrowService.returnFeature(feature.getFeatureName());
			if (result < 0) {
				String errorMessage = fLmgrBorrowService.getErrorMessage(feature.getFeatureName(), result);
				buildErrorMsg(result, feature.getFeatureName(), errorMessage, errorList);
			}
		}
	}
	
	private void buildErrorMsg(int errorCode, String featureName, String errorMessage, Collection<FailedFeature> errorList) {
		// Appends rather than replaces, so entries from earlier calls stay in a list that is
		// reused.
		FailedFeatureImpl failedFeature = new FailedFeatureImpl(featureName, errorCode, errorMessage);
		errorList.add(failedFeature);
	}
}
