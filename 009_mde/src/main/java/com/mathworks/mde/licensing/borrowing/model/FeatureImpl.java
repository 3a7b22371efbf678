package com.mathworks.mde.licensing.borrowing.model;

import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.lmgr.FeatureData;

/**
 * FeatureImpl represents the implementation of the Feature interface
 */
public class FeatureImpl implements Feature {
    private FeatureData featureDataRef;
    private String fProductName = null;
    private Integer fProductBitnum;

    public FeatureImpl(final FeatureData featureData){
        featureDataRef = featureData;
        String featureName = featureDataRef.getFeatureName();
        // The product name and bit number are resolved once here. Status, in-use flag and return
        // date are read from FeatureData on every call.
        fProductName = getFlexProductName(featureName);
        fProductBitnum = getProductBitnum(featureName);
    }

    @Override
    public String getCurrentFeatureStatus() {
        // Returns localized text, not the enum name. An unrecognised status id shows the UNKNOWN
        // text.
        return FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus()).toString();
    }

    @Override
    public boolean isLicenseInUse() {
        return featureDataRef.getFeatureInuse();
    }

    @Override
    public boolean isBorrowed(){
        return FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus()) == FeatureStatus.BORROWED;

    }

    @Override
    public String getReturnDate() {
   return featureDataRef.getReturnDate();
    }

    @Override
    public String getFeatureName() {
        return featureDataRef.getFeatureName();
    }

    @Override
    public String getProductName() { return fProductName; }

    @Override
    public boolean canBorrow(){
        FeatureStatus status = FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus());
        // BORROW_FAILED still counts as borrowable, so a failed borrow can be tried again.
        return status == FeatureStatus.BORROW_ENABLED || status == FeatureStatus.BORROW_FAILED;
    }

    @Override
    public boolean canReturn(){
        FeatureStatus status = FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus());
        // RETURN_FAILED still counts as returnable, so a failed return can be tried again.
        return status == FeatureStatus.BORROWED || status == FeatureStatus.RETURN_FAILED;
    }

    @Override
    public boolean isFeatureBorrowDisabled(){
        return FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus()) == FeatureStatus.BORROW_DISABLED;
    }

    @Override
    public Integer getBitnumber(){
      return this.fProductBitnum;
    }

    private String getFlexProductName(final String name){
        ProductIdentifier prod = ProductIdentifier.get(name);
        if (prod != null){ //Not every feature has a ProductIdentifier
            return prod.getName();
        }
        return name; // default to the raw value of the feature string in the case when we can't find the product name
        }

    private Integer getProductBitnum(final String name){
        ProductIdentifier prod = ProductIdentifier.get(name);
        if (prod != null){ //Not every feature has a ProductIdentifier
            return prod.getBitNum();
        }
        // Callers of getBitnumber must handle null for features without a ProductIdentifier.
        return null; // default to null in the case when we can't find the product name
    }

}
