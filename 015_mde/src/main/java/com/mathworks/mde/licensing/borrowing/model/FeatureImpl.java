/*
 * Adapts one license-manager FeatureData record to the Feature view. The product name and bit
 * number are resolved once, in the constructor, through ProductIdentifier. Every status query
 * re-reads the record's numeric status and maps it through FeatureStatus.getFeatureStatus, so
 * status answers follow the record's current values.
 */
package com.mathworks.mde.licensing.borrowing.model;

import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.services.lmgr.FeatureData;

public class FeatureImpl implements Feature {
        
    private FeatureData featureDataRef;
    
    private String fProductName = null;
    private Integer fProductBitnum;
    
    
    public FeatureImpl(FeatureData featureDataRef) {
        this.featureDataRef = featureDataRef;
        String feature = this.featureDataRef.getFeatureName();       
        // Both lookups use the feature name. A name with no matching product falls back to the
        // name itself as the product name and to a null bit number.
        fProductName = getFlexProductName(feature);
        fProductBitnum = getProductBitnum(feature);
    }
    
    public String getCurrentFeatureStatus() {
        return FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus()).toString();
    }
    
    public boolean isLicenseInUse() {
        return featureDataRef.getFeatureInuse();
    }
    
    public boolean isBorrowed() {
        return (FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus()) == FeatureStatus.BORROWED);
    }
    
    public String getReturnDate() {
        return featureDataRef.getReturnDate();
    }
    
    public String getFeatureName() {
       return featureDataRef.getFeatureName();
    }
    
    public String getProductName() {
        return fProductName;
    }
    
    public boolean canBorrow() {
        FeatureStatus featureStatus = FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus());
        // For example, status id 6 maps to BORROW_FAILED, so a failed borrow can be tried again,
        // while id 3 (BORROW_DISABLED) gives false.
        return (featureStatus == FeatureStatus.BORROW_ENABLED || featureStatus == FeatureStatus.BORROW_FAILED);
    }
    
    public boolean canReturn() {
        FeatureStatus featureStatus = FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus());
        // Only ids 5 (BORROWED) and 7 (RETURN_FAILED) allow a return. An unknown id maps to
        // UNKNOWN and gives false both here and in canBorrow.
        return (featureStatus == FeatureStatus.BORROWED || featureStatus == FeatureStatus.RETURN_FAILED);
    }
    
    public boolean isFeatureBorrowDisabled() {
        return FeatureStatus.getFeatureStatus(featureDataRef.getFeatureStatus()) == FeatureStatus.BORROW_DISABLED;
    }
    
    public Integer getBitnumber() {
        return fProductBitnum;
    }
    
    private String getFlexProductName( String feature ) {

        ProductIdentifier pi = ProductIdentifier.get( feature );
        String fName;

        if (pi != null ) {
            fName = pi.getName();  
        } else {
            // No matching product; fall back to the feature string
            fName = feature; 
        }  
        return fName;
    }
    
    private Integer getProductBitnum( String feature ) {

        // Repeats the lookup done for the name and returns null when no product matches, so
        // callers of getBitnumber must handle null.
        ProductIdentifier pi = ProductIdentifier.get( feature );

        if (pi != null ) {
            return pi.getBitNum();  
        } else {
            return null; 
        }
    }
    
}
