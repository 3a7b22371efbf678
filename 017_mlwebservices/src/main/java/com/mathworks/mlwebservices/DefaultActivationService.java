/*
 * Talks to the activation web service over SOAP using Apache Axis stubs. The constructor only
 * fixes the endpoint address and release; no connection exists until the worker from
 * getBindingThread runs and its ping succeeds, after which the stub is stored in
 * fServiceConnection. Every remote method reads that field directly, so callers must bind first.
 * Each call adds the default locale's string form and the release given at construction, and the
 * activation calls also add a fixed description of the operating system.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.ActivationSoapBindingStub;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWACanActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;
import com.mathworks.mlwebservices.mwaws.MWAService_V5;
import com.mathworks.mlwebservices.mwaws.MWAService_V5ServiceLocator;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.transport.http.HTTPConstants;

public class DefaultActivationService implements ActivationService {

    /**
     * Built once at class load from the os.name, os.version and os.arch system properties joined
     * by single spaces.
     */
    private static final String OS_INFO = System.getProperty("os.name") + ' ' +
                                          System.getProperty("os.version") + ' ' +
                                          System.getProperty("os.arch");

    /**
     * Bind timeout passed to the stub, starting at Service.TIME_OUT.
     */
    private int fTimeOut = TIME_OUT;
    private MWAService_V5 fServiceConnection;
    private String fServiceNameForConnection;
    /**
     * Release given at construction; sent on every call next to any per-call release name.
     */
    private final String fRelease;

    public DefaultActivationService(String releaseName, String activationService) {
        fRelease = releaseName;
        
        final MWAService_V5ServiceLocator locator = new MWAService_V5ServiceLocator();
        // A null address falls back to the locator's default activation address.
        if (activationService == null) {
            fServiceNameForConnection = locator.getActivationAddress();
        } else {
            fServiceNameForConnection = activationService;
        }
    }

    public boolean isConnected() {
        return fServiceConnection != null;
    }

    public void disconnect() {
        fServiceConnection = null;
    }

    public String getServiceToUse() {
        return fServiceNameForConnection;
    }

    public int getBindTimeout() {
        return fTimeOut;
    }

    public void setBindTimeout(int newTimeout) {
        // Only values above TIME_OUT are taken: 15000 or 20000 is ignored, 30000 is stored, and
        // once raised the timeout can't return to 20000 through this method.
        if (newTimeout > TIME_OUT) {
            fTimeOut = newTimeout;
        }
    }

    @Override
    public WSSwingWorker getBindingThread(String productName) {
        // Each call returns a new worker; nothing binds until its run method executes.
        return new BindingThread(productName);
    }

    private final class BindingThread extends WSSwingWorker {
        /**
         * Product name sent with the ping.
         */
        private final String clientString;

        BindingThread(String productName) {
            clientString = productName;
        }

        public void run() {
            final EngineConfiguration factoryConfig = getEngineConfiguration();
            final MWAService_V5ServiceLocator locator = new MWAService_V5ServiceLocator(factoryConfig);
            ActivationSoapBindingStub client = null;
            try {
                // A malformed address, a failed lookup or a failed ping all land in the catch
                // below, since every Throwable is caught.
                client = (ActivationSoapBindingStub) locator.getActivation(new URL(fServiceNameForConnection));
                Map<String, Boolean> hashTable = new Hashtable<String, Boolean>();
                // Turns off chunked transfer encoding for requests and asks for gzip-compressed
                // responses.
                hashTable.put(HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED, false);
                client._setProperty("HTTP-Request-Headers", hashTable);
                client._setProperty("transport.http.acceptGzip", true);
                // Axis stub timeouts are in milliseconds, so the default gives 20 seconds.
                client.setTimeout(fTimeOut);
                // The ping proves the endpoint answers before the stub is published.
                client.ping(clientString);
            } catch (Throwable thrown) {
                client = null;
            }
            // A cancelled worker or a failed bind never writes the field, so cancelling keeps a
            // disconnected service disconnected and a failed bind keeps a working connection.
            if (!isCancelled() && client != null) {
                fServiceConnection = client;
            }
        }
    }

    public MWAGetEntitlementsResponse getEntitlements(String securityToken, String localeVersion) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Throws NullPointerException if no bind has succeeded or disconnect was called.
        return fServiceConnection.getEntitlements(securityToken, fRelease, locale, localeVersion);
    }

    public MWAGetEntitlementsResponse getEntitlementByActivationKey(String securityToken, String activationKey, String localeVersion) throws RemoteException {
        String locale = Locale.getDefault().toString();
        return fServiceConnection.getEntitlementByActivationKey(securityToken, activationKey, fRelease, locale, localeVersion);
    }

    public MWAActivateResponse activateAnonymous(MWAMachineAttribute[] machineAttributes, Account account, String releaseName, String[] termsOfUse, String productName) throws RemoteException {
        // Uses the account's resolved key: the selected entitlement's key, else the account's own,
        // mask-formatted where it fits, or an empty string; no security token is sent.
        final String activationKey = account.getActivationKey();
        String locale = Locale.getDefault().toString();
        // Both releaseName and fRelease go out, the caller's first.
        return fServiceConnection.activateAnon(activationKey,
                                machineAttributes, releaseName, 
                                fRelease, OS_INFO,
                                termsOfUse, locale, productName);
    }

    public MWACanActivateResponse canActivate(Account account, String productName) throws RemoteException {
        // Sends the account's token and resolved key together.
        final String securityToken = account.getSecurityToken();
        final String activationKey = account.getActivationKey();
        String locale = Locale.getDefault().toString();
        return fServiceConnection.canActivate(securityToken,
                                activationKey, fRelease,
                                locale, productName);
    }

    public MWAActivateResponse activateOther(MWAMachineAttribute[] machineAttributes, Account adminAccount, Account otherAccount, String releaseName, String[] termsOfUse, String productName) throws RemoteException {
        // The admin account must have a selected entitlement whose activation type id parses as an
        // int, or this throws before any remote call.
        final MWAEntitlement entitlement = adminAccount.getSelectedEntitlement();
        final String activationKey = entitlement.getActivationKey();
        final int activationType = Integer.parseInt(entitlement.getActivationTypeId());
        final String locale = Locale.getDefault().toString();
        // User name and token come from the other account; the entitlement and its key come from
        // the admin account.
        final String userName = otherAccount.getUserName();
        final String adminToken = adminAccount.getSecurityToken();
        final String userToken = otherAccount.getSecurityToken();
        
        return fServiceConnection.activateOther(adminToken,
                                    userToken, userName,
                                    activationKey,
                                    activationType,
                                    machineAttributes,
                                    releaseName, fRelease, OS_INFO,
                                    termsOfUse, locale, productName);
    }

    public MWAActivateResponse activateSelf(MWAMachineAttribute[] machineAttributes, String userName, Account account, String releaseName, String[] termsOfUse, String productName) throws RemoteException {
        MWAEntitlement entitlement = account.getSelectedEntitlement();
        // Unlike activateAnonymous this takes the entitlement's own key directly, with no fallback
        // to the account key or mask formatting.
        String activationKey = entitlement.getActivationKey();
        int activationType = Integer.parseInt(entitlement.getActivationTypeId());
        String locale = Locale.getDefault().toString();

        // Only activation type 186 sends the account's user name; all others send an empty string.
        String newUserName = "";
        if ("186".equals(entitlement.getActivationTypeId())) {
            newUserName = account.getUserName();
        }

        // The caller's userName goes first and the possibly empty account user name second.
        return fServiceConnection.activateSelf(userName,
                                    newUserName, activationKey, activationType,
                                    machineAttributes, releaseName,
                                    fRelease, OS_INFO,
                                    termsOfUse, locale, productName);
    }

    public MWAProfileResponse createProfileForSelf(String emailAddress, String password, String firstName, String lastName, String productName) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Creates a profile from the given credentials and names; no token is needed.
        return fServiceConnection.createProfile(emailAddress,
                                password,
                                firstName, lastName, locale,
                                productName);
    }

    public MWAProfileResponse createProfileForOther(String securityToken, String firstName, String lastName, String email, String alternateEmail, String productName) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Needs the creating user's token plus the new user's names and both email addresses.
        return fServiceConnection.createProfileForOther(securityToken,
                               firstName, lastName,
                               email, alternateEmail,
                               locale, productName);
    }

}
