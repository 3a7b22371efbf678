/*
 * Wraps a Feature and adds a selected flag; every Feature query is forwarded unchanged to the
 * wrapped object.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.util.Observable;

/**
 * Extends Observable so views can register through addObserver and deleteObservers.
 */
public final class SelectableFeatureImpl extends Observable implements SelectableFeature {
       
    boolean fIsSelected;
    Feature featureRef;
    public SelectableFeatureImpl (boolean isSelected, Feature feature ) {
        featureRef = feature;
        fIsSelected = isSelected;
    }
    
    /**
     * Notifies observers with a null argument, which ReturnViewImpl's observer reads as a checkbox
     * click. It notifies even when the value does not change.
     */
    public void setSelected(boolean selected) {
        fIsSelected = selected;
        // Without setChanged, notifyObservers would not notify anyone.
        setChanged();
        notifyObservers();
    }

    public boolean getSelected() {
        return fIsSelected;
    }
        
    public boolean canBorrow() {
        return featureRef.canBorrow();
    }
    
    public boolean canReturn() {
        return featureRef.canReturn();
    }

    public String getFeatureName() {
        return featureRef.getFeatureName();
    }

    public String getProductName() {
        return featureRef.getProductName();
    }

    public boolean isLicenseInUse() {
        return featureRef.isLicenseInUse();
    }

    public String getCurrentFeatureStatus() {
        return featureRef.getCurrentFeatureStatus();
    }

    public boolean isBorrowed() {
        return featureRef.isBorrowed();
    }

    public boolean isFeatureBorrowDisabled() {
        return featureRef.isFeatureBorrowDisabled();
    }

    public String getReturnDate() {
        return featureRef.getReturnDate();
    }

    public Integer getBitnumber() {
        return featureRef.getBitnumber();
    }
    
}
