/*
 * The model behind an activation wizard keeps the user's own account, a second account used when
 * activating for someone else, and three mode flags: online or offline, logging in or creating an
 * account, and picking an entitlement or typing an activation key. Setters change state and then
 * broadcast ActivationMessage objects to every attached observer so the view can react. Each
 * activation is delegated to one of two ActivateState objects, an online one and an offline one,
 * picked by activatingOnline and replaced by the activatingFor/notActivating/setDcAnonymous
 * methods. Web calls go through a WebServiceCaller. Native helpers are loaded lazily from a
 * directory under rootDir, so setRootDir must run before any method that loads them.
 */
package com.mathworks.activationclient.model;

import com.mathworks.activationclient.model.message.ActivatingOnline;
import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.activationclient.model.message.CreatingAccountForSelf;
import com.mathworks.activationclient.model.message.DcAnonymous;
import com.mathworks.activationclient.model.message.DcSelected;
import com.mathworks.activationclient.model.message.IsLicenseAdmin;
import com.mathworks.activationclient.model.message.SetSelectingEntitlement;
import com.mathworks.activationclient.model.message.SnuSelected;
import com.mathworks.activationclient.model.message.UpdatedEntitlements;
import com.mathworks.activationclient.model.message.ValidActivationKey;
import com.mathworks.activationclient.model.message.ValidActivationKeyForA2akOffEntitlement;
import com.mathworks.activationclient.model.message.ValidCreateAccountData;
import com.mathworks.activationclient.model.message.ValidEmailAndPassword;
import com.mathworks.activationclient.model.message.ValidEntitlement;
import com.mathworks.activationclient.model.message.ValidMyUserName;
import com.mathworks.activationclient.model.states.ActivateState;
import com.mathworks.activationclient.model.states.ActivateStateFactory;
import com.mathworks.activationclient.model.states.ActivateStateFactoryImpl;
import com.mathworks.activationclient.view.ApplicationViewImpl;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.LicenseUtility;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationIdConstants;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class ActivationModelImpl
    implements ActivationModel, LicenseFileWriter, ActivationIdConstants
{
    /**
     * Minimum password length checked by both validateEmailPassword variants; a password of
     * exactly six characters passes.
     */
    private static final int REQUIRED_PASSWORD_LENGTH = 6;
    private static final boolean DEFAULT_ACTIVATE_ONLINE = true;
    private static final boolean DEFAULT_LOGGING_IN = true;
    private static final boolean DEFAULT_SELECTING_ENTITLEMENT = true;
    
    /**
     * Shared by all instances and keyed by the string returned from an entitlement's
     * getActivationTypeId; ids not present here announce nothing.
     */
    private static final Map<String, ActivationMessage> activationTypeMap;
    
    /**
     * A LinkedHashSet delivers messages in attach order, and attaching the same observer twice has
     * no extra effect.
     */
    private final Set<ActivationModelObserver> observers = new LinkedHashSet<ActivationModelObserver>();
    private final ActivateStateFactory activateStateFactory;
    private final ApplicationViewImpl view;
    
    /**
     * The user's own account; it holds the credentials, the selected entitlement, the activation
     * key and the security token used for profile creation.
     */
    private Account account;
    /**
     * Name and email of the person being activated for, starting with an empty user name.
     */
    private Account accountForOther;
    private boolean activatingOnline;
    private boolean loggingIn;
    private boolean selectingEntitlement;
    private WebServiceCaller webServiceCaller;
    private LicenseUtility licenseUtility;
    /**
     * Only one of these two states is used at a time, chosen by getActivateState from
     * activatingOnline; each can be replaced independently of the other.
     */
    private ActivateState onlineActivateState;
    private ActivateState offlineActivateState;
    private MachineInfo info;
    private FilePermissionsUtil filePermUtil;
    private String rootDir;
    private String offlineLicenseFile;
    private String licenseString;
    /**
     * Last key given to setActivationKey, revalidated when the user switches from entitlement
     * selection to key entry.
     */
    private String activationKey;
    private boolean dcAnonymous;
    /**
     * Last entitlement id accepted by validateEntitlementById or set by setEntitlement,
     * revalidated when entitlement selection is switched back on.
     */
    private String entitlementId;

    // Maps activation type ids of an entitlement to the message announcing that type
    static {
        // One instance of each message type is shared by several ids, so "186" and "693" announce
        // the same SnuSelected object.
        SnuSelected snuSelected = new SnuSelected();
        DcSelected dcSelected = new DcSelected();
        activationTypeMap = new HashMap<String, ActivationMessage>();
        activationTypeMap.put("186", snuSelected);
        activationTypeMap.put("693", snuSelected);
        activationTypeMap.put("187", dcSelected);
        activationTypeMap.put("278", dcSelected);
        activationTypeMap.put("277", dcSelected);
    }

    /**
     * Order matters here: the web service caller has to exist before the state factory that
     * receives it, and the factory before the two initial states, online for self and offline as a
     * no-op.
     */
    public ActivationModelImpl(final ApplicationViewImpl view) {
        this.view = view;
        loggingIn = DEFAULT_LOGGING_IN;
        selectingEntitlement = DEFAULT_SELECTING_ENTITLEMENT;
        account = new Account();
        accountForOther = new Account();
        accountForOther.setUserName("");
        activatingOnline = DEFAULT_ACTIVATE_ONLINE;
        webServiceCaller = new DefaultWebServiceCaller(this, this.view);
        activateStateFactory = new ActivateStateFactoryImpl(this, webServiceCaller);
        onlineActivateState = activateStateFactory.createActivateSelfState();
        offlineActivateState = activateStateFactory.createActivateNoOpState();
        activationKey = "";
        entitlementId = "";
    }

    public boolean isActivatingOnline() {
        return activatingOnline;
    }

    /**
     * Observers hear about the mode change first; then the state that is now current is notified
     * and validated.
     */
    public void setActivatingOnline(final boolean onlineActivation) {
        this.activatingOnline = onlineActivation;
        sendMessage(new ActivatingOnline(onlineActivation));
        notifyActivateState();
    }

    public void attach(final ActivationModelObserver observer) {
        observers.add(observer);
    }

    public void sendMessage(final ActivationMessage message) {
        for (final ActivationModelObserver observer : observers) {
            observer.sendMessage(message);
        }
    }

    /**
     * Asks the current state for license text; null or an empty string counts as failure and
     * leaves licenseUtility unchanged. Without a selected entitlement the license is tied to
     * entitlement id "0".
     */
    public boolean activate() {
        licenseString = getActivateState().activate();
        if (licenseString != null && !"".equals(licenseString)) {
            final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
            final String licenseEntitlementId = (selectedEntitlement == null) ? "0" : selectedEntitlement.getId();
            licenseUtility = new LicenseUtility(this, licenseString, licenseEntitlementId);
            return true;
        }
        return false;
    }

    /**
     * Relies on a previous successful activate(), which is what creates licenseUtility.
     */
    public boolean installLicense() {
        return licenseUtility.installLicense();
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Taken from the current online state, so it can differ from getAccount() depending on which
     * activate state is installed.
     */
    public Account getActivatingAccount() {
        return onlineActivateState.getAccount();
    }

    /**
     * Loads the native helper on first use; if loading fails the error goes to the view and info
     * may still be null here.
     */
    public String getMachineID() {
        this.loadNativeLib();
        return info.getLockingString();
    }

    public MWAMachineAttribute[] getMachineAttributes() {
        this.loadNativeLib();
        return info.getMachineAttributes();
    }

    public MachineInfo getMachineInfo() {
        this.loadNativeLib();
        return info;
    }
    
    public void setMachineInfo(final MachineInfo newInfo) {
        info = newInfo;
    }
    
    /**
     * Builds rootDir/bin/<arch>, adding a separator only when needed; for example "/opt/app" and
     * "/opt/app/" both give "/opt/app/bin/" followed by the architecture name.
     */
    private String getInstUtilPath() {
        String rootDir = this.rootDir;
        if (!rootDir.endsWith(File.separator)) {
            rootDir = rootDir.concat(File.separator);
        }
        final String arch = MachineInfo.getArch();
        return rootDir + "bin" + File.separator + arch;
    }
    
    /**
     * Each helper is created only when its field is null, so objects injected through
     * setMachineInfo or setFilePermissionsUtility are kept. The path is still computed first, so
     * rootDir must be set even then. A JNIException is passed to the view with fail set to true,
     * and the helper it interrupted stays null.
     */
    private void loadNativeLib() {
        final String instUtilPath = getInstUtilPath();
        try {
            if (info == null) {
                info = new MachineInfo(instUtilPath);
            }
            if (filePermUtil == null) {
                filePermUtil = new FilePermissionsUtil(instUtilPath);
            }
        }
        catch (JNIException e) {
            view.exception(e, true);
        }
    }
    
    public FilePermissionsUtil getFilePermissionsUtility() {
        this.loadNativeLib();
        return filePermUtil;
    }
    
    public void setFilePermissionsUtility(final FilePermissionsUtil newFilePermUtil) {
        filePermUtil = newFilePermUtil;
    }

    // A license is network based when it has a date, a positive count and a host id in sequence
    public static boolean isNetworkBased(final String licenseText) {
        // The pattern needs, each set off by whitespace or backslashes: a date of two digits,
        // three letters and four digits joined by hyphens; a count that starts with 1 to 9, so 0
        // or 05 fail; then 12 to 20 hex digits followed by one more separator. Flag 32 is
        // Pattern.DOTALL, so the outer .* spans line breaks and the fields may sit anywhere in a
        // multi-line file.
        final String pattern = ".*[\\s\\\\]+\\d{2}-\\p{Alpha}{3}-\\d{4}[\\s\\\\]+([1-9]\\d*)[\\s\\\\]+\\p{XDigit}{12,20}[\\s\\\\]+.*";
        return Pattern.compile(pattern, 32).matcher(licenseText).matches();
    }

    public boolean isNetworkBased() {
        return isNetworkBased(this.licenseString);
    }

    /**
     * A network license with a SERVER line is treated as a client; one without is a server, so for
     * any text at most one of these two is true.
     */
    public boolean isNetworkClient() {
        return this.isNetworkBased() && LicenseFileParserImpl.containsServerLine(this.licenseString);
    }

    public boolean isNetworkServer() {
        return this.isNetworkBased() && !this.isNetworkClient();
    }
    
    /**
     * The keys go to WIOptionPane.show with the message key before the title key.
     */
    public void sendMessage(final String titleKey, final String messageKey) {
        WIOptionPane.show(view, messageKey, titleKey, 0, -1);
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(final String newRootDir) {
        rootDir = newRootDir;
    }

    /**
     * Anything except FAIL or CANCELLED counts as connected, while login below accepts only
     * SUCCESS.
     */
    public boolean connectToServices() {
        boolean connected = true;
        final ServiceThreadState status = webServiceCaller.connectNow();
        if (status == ServiceThreadState.FAIL || status == ServiceThreadState.CANCELLED) {
            connected = false;
        }
        return connected;
    }

    public boolean login(final String email, final String password) {
        boolean loggedIn = false;
        final ServiceThreadState state = webServiceCaller.login(email, password);
        if (state == ServiceThreadState.SUCCESS) {
            loggedIn = true;
        }
        return loggedIn;
    }

    public void setLoginServiceLocation(final String location) {
        webServiceCaller.setLoginServiceLocation(location);
    }

    public void setActivationServiceLocation(final String location) {
        webServiceCaller.setActivationServiceLocation(location);
    }

    /**
     * UpdatedEntitlements goes out whatever state comes back, so observers refresh even after a
     * failed fetch.
     */
    public ServiceThreadState fetchEntitlements() {
        final ServiceThreadState state = webServiceCaller.getEntitlements();
        this.sendMessage(new UpdatedEntitlements());
        return state;
    }

    public boolean hasEntitlements() {
        return !account.getEntitlements().isEmpty();
    }
    
    public void setEmailAddress(final String email) {
        account.setEmailAddress(email);
    }
    
    public void setPassword(final String password) {
        account.setPassword(password);
    }
    
    public void setFirstName(final String firstName) {
        account.setFirstName(firstName);
    }
    
    public void setLastName(final String lastName) {
        account.setLastName(lastName);
    }
    
    /**
     * Checks the credentials already stored in account; a null or short password or an email
     * rejected by EmailValidator gives false.
     */
    private void validateEmailPassword() {
        boolean valid = false;
        final String password = account.getPassword();
        if (null != password && password.length() >= REQUIRED_PASSWORD_LENGTH &&
            EmailValidator.validate(account.getEmailAddress())) {
            valid = true;
        }
        sendMessage(new ValidEmailAndPassword(valid));
    }
    
    /**
     * Same test as the private variant but on the given arguments, without storing them; both
     * broadcast the same message type.
     */
    public void validateEmailPassword(final String email, final String password) {
        boolean valid = false;
        if (null != password && password.length() >= REQUIRED_PASSWORD_LENGTH &&
             email != null && EmailValidator.validate(email)) {
            valid = true;
        }
        sendMessage(new ValidEmailAndPassword(valid));
    }
    
    /**
     * All four parts must pass; names only need to be non-empty, and the key is checked by length
     * alone through validateActivationKey.
     */
    public void validateCreateAccountData(final String emailAddress, final String firstName,
                                          final String lastName, final String activationKey) {
        boolean valid = false;
        if (emailAddress != null && EmailValidator.validate(emailAddress) &&
            firstName != null && firstName.length() > 0 &&
            lastName != null && lastName.length() > 0 &&
            validateActivationKey(activationKey)) {
            
            valid = true;
        }
        sendMessage(new ValidCreateAccountData(valid));
    }
    
    public boolean isLoggingIn() {
        return loggingIn;
    }
    
    /**
     * Turning login on restores entitlement selection and rechecks the stored credentials; turning
     * it off forces key entry instead of selection. The broadcast flag is the inverse, because not
     * logging in means creating an account.
     */
    public void setLoggingIn(final boolean loggingIn) {
        this.loggingIn = loggingIn;
        if (loggingIn) {
            selectingEntitlement = DEFAULT_SELECTING_ENTITLEMENT;
            validateEmailPassword();
        } else {
            selectingEntitlement = false;
        }
        sendMessage(new CreatingAccountForSelf(!loggingIn));
    }
    
    public String getActivationKeyMask() {
        return Account.getActivationKeyMask();
    }
    
    public boolean getSelectingEntitlement() {
        return selectingEntitlement;
    }
    /**
     * Switching on revalidates the remembered entitlement id. Switching off clears the account's
     * selection and recomputes the key check, whose result is discarded here, so no key message is
     * broadcast.
     */
    public void setSelectingEntitlement(final boolean selectingEntitlement) {
        this.selectingEntitlement = selectingEntitlement;
        sendMessage(new SetSelectingEntitlement(selectingEntitlement));
        if (this.selectingEntitlement) {
            validateEntitlementById(entitlementId);
        }
        else {
            account.setSelectedEntitlement("");
            validateActivationKey(activationKey);
        }
    }
    public MWAEntitlement getEntitlement() {
        return account.getSelectedEntitlement();
    }
    
    /**
     * The selection is stored before the admin check is broadcast. A non-null id then announces
     * the entitlement's activation type through the map: type "278" sends DcSelected, "693" sends
     * SnuSelected, and an unknown type sends nothing.
     */
    public void setEntitlement(final String entitlementId) {
        account.setSelectedEntitlement(entitlementId);
        sendMessage(new IsLicenseAdmin(account.isAdmin(entitlementId)));
        this.entitlementId = entitlementId;
        if (null != this.entitlementId) {
            final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
            final ActivationMessage message = activationTypeMap.get(selectedEntitlement.getActivationTypeId());
            if (null != message) {
                sendMessage(message);
            }
        }
    }
    
    public void setActivationKey(final String activationKey) {
        account.setActivationKey(activationKey);
        this.activationKey = activationKey;
    }
    
    /**
     * A null or empty id reports invalid and leaves the remembered id unchanged.
     */
    public void validateEntitlementById(final String entitlementId) {
        boolean valid = false;
        if (entitlementId != null && !"".equalsIgnoreCase(entitlementId)) {
            valid = true;
            this.entitlementId = entitlementId;
        }
        sendMessage(new ValidEntitlement(valid));
    }
    
    public boolean validateActivationKeyForA2akOffEntitlement(final String activationKey) {
        final boolean validateActivationKey = validateActivationKey(activationKey);
        sendMessage(new ValidActivationKeyForA2akOffEntitlement(validateActivationKey));
        return validateActivationKey;
    }
    
    public boolean validateActivationKeyForNewEntitlement(final String activationKey) {
        final boolean validateActivationKey = validateActivationKey(activationKey);
        sendMessage(new ValidActivationKey(validateActivationKey));
        return validateActivationKey;
    }
    
    /**
     * Spaces are removed from both the key and the mask and only the lengths are compared, so
     * character content is not checked. With a mask of ten non-space characters, "12345 67890" and
     * "1234567890" both pass, while a nine-character key fails.
     */
    private boolean validateActivationKey(final String activationKey) {
        boolean valid = false;
        if (activationKey != null) {
            valid = (activationKey.replaceAll(" ", "").length() == getActivationKeyMask().replaceAll(" ", "").length());
        }
        return valid;
    }
    
    /**
     * Checks the user name on the user's own account, not on the other account.
     */
    public boolean validateMyUserName() {
        boolean valid = false;
        final String userName = account.getUserName();
        if (userName != null && !"".equalsIgnoreCase(userName)) {
            valid = true;
        }
        sendMessage(new ValidMyUserName(valid));
        return valid;
    }
    
    /**
     * The current state is notified and validated again only when an entitlement was found; a null
     * result changes nothing.
     */
    public MWAEntitlement getEntitlementByActivationKey(final String activationKey) {
        final MWAEntitlement entitlementByActivationKey = webServiceCaller.getEntitlementByActivationKey(activationKey);
        if (entitlementByActivationKey != null) {
            notifyActivateState();
        }
        return entitlementByActivationKey;
    }
    
    /**
     * Combines the user's own security token and activation key with the other person's name and
     * email.
     */
    public boolean createProfileForOther() {
        final String securityToken = account.getSecurityToken();
        final String emailAddress = accountForOther.getEmailAddress();
        final String firstName = accountForOther.getFirstName();
        final String lastName = accountForOther.getLastName();
        final String activationKey = account.getActivationKey();
        
        final ServiceThreadState state = webServiceCaller.createProfileForOther(securityToken, emailAddress, firstName,
                                                                                lastName, activationKey);
        return state == ServiceThreadState.SUCCESS;
    }
    
    public boolean createProfileForSelf(final String emailAddress, final String firstName,
                                           final String lastName, final String activationKey) {
        final ServiceThreadState state = webServiceCaller.createProfileForSelf(emailAddress, firstName,
                                                                                   lastName, activationKey);
        return state == ServiceThreadState.SUCCESS;
    }
    
    /**
     * Only the online state is replaced; notifyActivateState then acts on whichever state is
     * current, so in offline mode the new online state is not notified here.
     */
    public void activatingForOther() {
        onlineActivateState = activateStateFactory.createActivateOtherState();
        notifyActivateState();
    }

    public void activatingForSelf() {
        onlineActivateState = activateStateFactory.createActivateSelfState();
        notifyActivateState();
    }

    public void activatingFromLicenseFile() {
        offlineActivateState = activateStateFactory.createActivateFromLicenseFileState();
        notifyActivateState();
    }

    public void notActivating() {
        offlineActivateState = activateStateFactory.createActivateNoOpState();
        notifyActivateState();
    }

    private ActivateState getActivateState() {
        if (activatingOnline) {
            return onlineActivateState;
        }
        return offlineActivateState;
    }

    /**
     * notifyState runs before validate, so observers get the state's announcements before its
     * validity result.
     */
    public void notifyActivateState() {
        final ActivateState state = getActivateState();
        state.notifyState();
        state.validate();
    }

    /**
     * These setters validate the online state even while offline mode is selected.
     */
    public void setUserNameForSelf(final String userName) {
        account.setUserName(userName);
        onlineActivateState.validate();
    }

    public void setFirstNameForOther(final String firstName) {
        accountForOther.setFirstName(firstName);
        onlineActivateState.validate();
    }

    public void setLastNameForOther(final String lastName) {
        accountForOther.setLastName(lastName);
        onlineActivateState.validate();
    }

    public void setEmailForOther(final String emailForOther) {
        accountForOther.setEmailAddress(emailForOther);
        onlineActivateState.validate();
    }

    public void setUserNameForOther(final String userName) {
        accountForOther.setUserName(userName);
        onlineActivateState.validate();
    }

    /**
     * Writes id "187", one of the ids mapped to DcSelected, together with the localized "dc"
     * label; a selected entitlement must exist.
     */
    public void setActivationTypeDc() {
        final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
        selectedEntitlement.setActivationTypeId("187");
        selectedEntitlement.setActivationType(this.getResources().getString("dc"));
        sendMessage(new DcSelected());
    }

    /**
     * Writes id "186", one of the ids mapped to SnuSelected, with the localized "snu" label.
     */
    public void setActivationTypeSnu() {
        final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
        selectedEntitlement.setActivationTypeId("186");
        selectedEntitlement.setActivationType(this.getResources().getString("snu"));
        sendMessage(new SnuSelected());
    }

    public Account getOtherAccount() {
        return accountForOther;
    }

    /**
     * Swaps the online state between the anonymous and the self variant but, unlike
     * activatingForSelf, does not notify or validate it; only DcAnonymous is broadcast.
     */
    public void setDcAnonymous(final boolean newDcAnonymous) {
        dcAnonymous =  newDcAnonymous;
        onlineActivateState = dcAnonymous ? activateStateFactory.createActivateAnonState()
                                          : activateStateFactory.createActivateSelfState();
        sendMessage(new DcAnonymous(dcAnonymous));
    }

    public boolean isDcAnonymous() {
        return dcAnonymous;
    }

    /**
     * Validates the offline state whichever mode is current.
     */
    public void setLicenseFile(final String licenseFile) {
        this.offlineLicenseFile = licenseFile;
        this.offlineActivateState.validate();
    }

    public String getLicenseFile() {
        return this.offlineLicenseFile;
    }
    
    public WIResourceBundle getResources() {
        return this.view.getResources();
    }
    
    public void exception(final Throwable e, final boolean fail) {
        view.exception(e, fail);
    }
    
    public void setWebServiceTrack(final String track) {
        webServiceCaller.setWebServiceTrack(track);
    }
    
    public void setWebServiceProtocol(final String protocol) {
        webServiceCaller.setWebServiceProtocol(protocol);
    }
    
    public void validateActivateState() {
        getActivateState().validate();
    }
    
    public String getServiceLocation() {
        return webServiceCaller.getLoginServiceLocation();
    }
    
    /**
     * Does not load the native helper, so it needs info set earlier by setMachineInfo or by one of
     * the loading getters.
     */
    public String getUserName() {
        return info.getUName();
    }
}
