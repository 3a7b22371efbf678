package com.mathworks.mde.licensing.borrowing.model;

import com.mathworks.mde.licensing.borrowing.view.FailedFeature;

import java.util.Collection;

/**
 * BorrowManager represents the interface for fetching borrow data from a backend.
 */
public interface BorrowManager {

    /**
     * This method is responsible to refresh borrow data and invoke the callback afterwards
     */
    void fetchBorrowData(final EventDispatchThreadCallback callback);

    /**
     * This method is responsible for turning auto borrow mode on and invoke the callback afterwards
     */
    void turnAutoBorrowOn(final int numDaysSelected, final Collection<FailedFeature> errorList, final EventDispatchThreadCallback callback);

    /**
     * This method is responsible for turning auto borrow mode off and invoke the callback afterwards
     */
    void turnAutoBorrowOff(final EventDispatchThreadCallback callback);

    /**
     * This method is responsible for borrowing the selected features and invoke the callback afterwards
     */
    void borrowFeatures(final int numDaysSelected, final Collection<Feature> featureList, final Collection<FailedFeature> errorList, final EventDispatchThreadCallback callback);

    /**
     * This method is responsible for returning the selected features and invoke the callback afterwards
     */
    void returnFeatures(final Collection<Feature> featureList, final Collection<FailedFeature> errorList, final EventDispatchThreadCallback callback);

    /**
     * This method returns the current auto borrow mode of the lmgr
     * @return false if the auto borrow is disabled else true.
     */
    boolean getAutoBorrowMode();

    /**
     * This method is responsible for returning current list of all the borrowable features
     * @return Collection of Features
     */
    Collection<Feature> getFeatureList();

    /**
     * This method is responsible for determining whether features are eligible for early return
     * @return boolean
     */
    boolean isEarlyReturnAllowed();

    /**
     * Retrieve the maximum number of hours available for borrowing
     * @return value for maximum borrowing period
     */
    int getMaxBorrowHours();

    /**
     * @return the last expiration date for the features managed by the license managers on the machine,
     * as returned by the license manager
     */
    String getExpirationDate();
}
