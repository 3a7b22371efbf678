// Stand-in for the activation web service's generated bean MWAEntitlement: one licence the account
// may activate.
package com.mathworks.mlwebservices.mwaws;

public class MWAEntitlement {
    private String fId;
    private String fActivationKey;
    private String fActivationTypeId;
    private String fActivationType;
    private String[] fPermissions;
    private String fEntitlementTypeId;
    private String fLicenseNumber;
    private String fLicenseOption;
    private String fUserDefinedLabel;
    private String fExpirationDate;
    private boolean fMutable;

    public String getId() {
        return fId;
    }

    public void setId(String id) {
        fId = id;
    }

    public String getActivationKey() {
        return fActivationKey;
    }

    public void setActivationKey(String activationKey) {
        fActivationKey = activationKey;
    }

    public String getActivationTypeId() {
        return fActivationTypeId;
    }

    public void setActivationTypeId(String activationTypeId) {
        fActivationTypeId = activationTypeId;
    }

    public String getActivationType() {
        return fActivationType;
    }

    public void setActivationType(String activationType) {
        fActivationType = activationType;
    }

    /**
     * Nothing in this stub sets the permissions or the fields below, so they stay null and
     * isMutable stays false; a generated Axis bean has a setter for each.
     */
    public String[] getPermissions() {
        return fPermissions;
    }

    public String getEntitlementTypeId() {
        return fEntitlementTypeId;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public String getLicenseOption() {
        return fLicenseOption;
    }

    public String getUserDefinedLabel() {
        return fUserDefinedLabel;
    }

    public String getExpirationDate() {
        return fExpirationDate;
    }

    public boolean isMutable() {
        return fMutable;
    }
}
