/*
 * Declares what a borrowing UI can do with the license manager: check whether borrowing is
 * available, load feature data, borrow and return features, and switch automatic borrowing on or
 * off. Each operation that does work takes an EventDispatchThreadCallback to run when it finishes.
 * Operations that can fail for single features also take a collection for those failures.
 */
package com.mathworks.mde.licensing.borrowing.model;

import com.mathworks.mde.licensing.borrowing.view.FailedFeature;

import java.util.Collection;

public interface BorrowManager {
    
    public boolean isBorrowingEnabled();

    public void fetchBorrowData(EventDispatchThreadCallback launchBorrowWindowCaller);

    public void turnAutoBorrowOn(int numDaysSelected, Collection<FailedFeature> errorList, EventDispatchThreadCallback disableAutoBorrowCaller);
    
    public void turnAutoBorrowOff(EventDispatchThreadCallback featureListCaller);
    
    public void borrowFeatures(int numDaysSelected, Collection<Feature> featureList,
            Collection<FailedFeature> errorList, EventDispatchThreadCallback featureListCaller);
    
    public void returnFeatures(Collection<Feature> featureList, Collection<FailedFeature> errorList, EventDispatchThreadCallback featureListCaller);

    public boolean getAutoBorrowMode();

    public Collection<Feature> getFeatureList();

    public boolean isEarlyReturnAllowed();

}
