/*
 * Sends validate, refresh-rights and deactivate requests to the activation web service over SOAP,
 * each identified either by a security token or by an entitlement id. Unlike the other services,
 * the constructor keeps the address as given, even null, and the binding worker resolves a null
 * address to the locator's default the first time it runs. All six remote calls read
 * fServiceConnection directly, so a successful bind must come first. Each call sends the release
 * fixed at construction and the default locale string.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.ActivationSoapBindingStub;
import com.mathworks.mlwebservices.mwaws.MWADeactivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWARefreshRightsResponse;
import com.mathworks.mlwebservices.mwaws.MWAService_V5;
import com.mathworks.mlwebservices.mwaws.MWAService_V5ServiceLocator;
import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.transport.http.HTTPConstants;

public class DefaultValidationService implements ValidationService {

    private int fTimeOut = TIME_OUT;
    private MWAService_V5 fServiceConnection;
    private String fServiceNameForConnection;
    private final String fRelease;

    public DefaultValidationService(String releaseName, String serviceName) {
        fRelease = releaseName;
        // May be null; getServiceToUse then returns null until a binding worker has run.
        fServiceNameForConnection = serviceName;
    }

    public boolean isConnected() {
        return fServiceConnection != null;
    }

    /**
     * Clears only the stored stub; the resolved address is kept for the next bind.
     */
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
        // Same floor as the other services: only values above 20000 ms are stored.
        if (newTimeout > TIME_OUT) {
            fTimeOut = newTimeout;
        }
    }

    @Override
    public WSSwingWorker getBindingThread(String productName) {
        return new BindingThread(productName);
    }

    private final class BindingThread extends WSSwingWorker {
        /**
         * Product name sent with the ping.
         */
        private String clientString;

        BindingThread(String productName) {
            clientString = productName;
        }

        public void run() {
            final EngineConfiguration factoryConfig = getEngineConfiguration();
            final MWAService_V5ServiceLocator locator = new MWAService_V5ServiceLocator(factoryConfig);
            ActivationSoapBindingStub client = null;
            try {
                // The resolved default is written back before the connection is tried, so it
                // persists even when the bind then fails.
                if (fServiceNameForConnection == null) {
                    fServiceNameForConnection = locator.getActivationAddress();
                }
                // A malformed address, a failed lookup or a failed ping all end in the catch
                // below.
                client = (ActivationSoapBindingStub)locator.getActivation(new URL(fServiceNameForConnection));
                Map<String, Boolean> hashTable = new Hashtable<String, Boolean>();
                // Requests go unchunked, gzip responses are accepted, and the bind timeout applies
                // to the stub.
                hashTable.put(HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED, false);
                client._setProperty("HTTP-Request-Headers", hashTable);
                client._setProperty("transport.http.acceptGzip", true);
                client.setTimeout(fTimeOut);
                client.ping(clientString);
            } catch (Throwable thrown) {
                client = null;
            }
            // A cancelled worker or a failed bind leaves the current connection untouched.
            if (!isCancelled() && client != null) {
                fServiceConnection = client;
            }
        }
    }

    public MWAValidateResponse validate(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String securityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Token-based calls put the token first, then the release, activation type, machine
        // attributes, locale and toolbox name.
        return fServiceConnection.validate(securityToken,
                               fRelease, activationType,
                               machineAttributes, locale,
                               toolboxName);
    }

    public MWARefreshRightsResponse refresh(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String securityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Same arguments and order as validate, for the refresh-rights call.
        return fServiceConnection.refreshRights(securityToken,
                                                fRelease, activationType,
                                                machineAttributes,
                                                locale, toolboxName);
    }

    public MWADeactivateResponse deactivate(String unused, int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String securityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Same argument order as validate, sent to the deactivate call.
        return fServiceConnection.deactivate(securityToken, fRelease,
                                activationType,
                                machineAttributes, locale,
                                toolboxName);
    }

    public MWAValidateResponse validateByEntitlementId(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String entitlementId) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Entitlement-id variants mirror the token calls, with the entitlement id in the token's
        // place.
        return fServiceConnection.validateByEntitlementId(
                        entitlementId, fRelease, activationType,
                        machineAttributes, locale, toolboxName);
    }

    public MWARefreshRightsResponse refreshByEntitlementId(int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String entitlementId) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Refresh by entitlement id, same argument order.
        return fServiceConnection.refreshRightsByEntitlementId(entitlementId, fRelease, activationType, machineAttributes, locale, toolboxName);
    }

    public MWADeactivateResponse deactivateByEntitlementId(String unused, int activationType, MWAMachineAttribute[] machineAttributes, String toolboxName, String entitlementId) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Deactivate by entitlement id, same argument order.
        return fServiceConnection.deactivateByEntitlementId(entitlementId, fRelease, activationType, machineAttributes, locale, toolboxName);
    }
}
