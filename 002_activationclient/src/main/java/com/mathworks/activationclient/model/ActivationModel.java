/*
 * Declares the operations the activation controllers perform against the model: storing user
 * input, connecting and logging in to the services, choosing an entitlement and activation path,
 * and installing the license. Observers attach and are sent ActivationMessage objects. Several
 * validate methods return void, and the login controller reacts to a ValidEmailAndPassword message
 * rather than to a return value. The model also serves as a MachineAttributeProvider for the
 * web-service layer.
 */
package com.mathworks.activationclient.model;

import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.MachineAttributeProvider;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public interface ActivationModel extends MachineAttributeProvider {
    /**
     * Observers registered here are the receivers of messages passed to sendMessage.
     */
    void attach(ActivationModelObserver observer);
    void sendMessage(ActivationMessage message);
    boolean activate();
    void setLoginServiceLocation(String loginServLoc);
    void setActivationServiceLocation(String activationServLoc);
    Account getAccount();
    void setEmailAddress(String emailAddress);
    void setPassword(String password);
    void setFirstName(String firstName);
    void setLastName(String lastName);
    String getRootDir();
    void setRootDir(String customRoot);
    boolean connectToServices();
    boolean login(String email, String password);
    /**
     * Returns a ServiceThreadState rather than a boolean, so the caller learns how the fetch
     * thread ended.
     */
    ServiceThreadState fetchEntitlements();
    boolean hasEntitlements();
    MWAEntitlement getEntitlement();
    boolean validateActivationKeyForA2akOffEntitlement(String activationKey);
    boolean validateActivationKeyForNewEntitlement(String activationKey);
    MWAEntitlement getEntitlementByActivationKey(String activationKey);
    /**
     * Called on every keystroke-level change of either field, with either argument possibly still
     * null.
     */
    void validateEmailPassword(String emailAddress, String password);
    void validateCreateAccountData(String userName, String firstName, String lastName, String password);
    void setEntitlement(String activationKey);
    void notActivating();
    /**
     * The final panel reacts to ActivatingForSelf and ActivatingForOther messages by showing or
     * selecting its start checkbox.
     */
    void activatingForSelf();
    void activatingForOther();
    void activatingFromLicenseFile();
    boolean getSelectingEntitlement();
    void setSelectingEntitlement(boolean selectingEntitlement);
    boolean validateMyUserName();
    boolean createProfileForOther();
    void setActivationKey(String activationKey);
    void setUserNameForSelf(String userNameForSelf);
    void setFirstNameForOther(String firstNameForOther);
    void setLastNameForOther(String lastNameForOther);
    void setEmailForOther(String emailForOther);
    void setUserNameForOther(String userNameForOther);
    FilePermissionsUtil getFilePermissionsUtility();
    void notifyActivateState();
    void setActivationTypeDc();
    void setActivationTypeSnu();
    /**
     * The final panel compares this account's user name with getUserName, together with
     * getAccount's selected entitlement, to decide checkbox visibility.
     */
    Account getActivatingAccount();
    Account getOtherAccount();
    void setDcAnonymous(boolean dcanon);
    /**
     * The login and welcome panels read these flags when their panel is attached, to set their
     * initial state.
     */
    boolean isLoggingIn();
    void setLoggingIn(boolean isLoggingIn);
    boolean isActivatingOnline();
    void setActivatingOnline(boolean activatingOnline);
    boolean isDcAnonymous();
    String getUserName();
    boolean createProfileForSelf(String activationKey, String userNameForSelf, String firstNameForSelf, String lastNameForSelf);
    String getLicenseFile();
    void setLicenseFile(String file);
    boolean installLicense();
    String getMachineID();
    MachineInfo getMachineInfo();
    WIResourceBundle getResources();
    void validateEntitlementById(String entitlementId);
    /**
     * The fatal flag lets a caller report an error without necessarily ending the session.
     */
    void exception(Throwable t, boolean fatal);
    void setWebServiceTrack(String defaultServiceTrack);
    void setWebServiceProtocol(String defaultServiceProtocol);
    String getActivationKeyMask();
    void validateActivateState();
    /**
     * Read by the welcome controller so its panel can show where it will connect.
     */
    String getServiceLocation();
}
