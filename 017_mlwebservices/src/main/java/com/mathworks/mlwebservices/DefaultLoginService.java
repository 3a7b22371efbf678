/*
 * Obtains login tokens from the login web service over SOAP with Apache Axis. As with the
 * activation service, the constructor only picks the endpoint. Login works only after the worker
 * from getBindingThread has pinged the endpoint and stored the stub, and disconnect drops that
 * stub again.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.loginws.LoginResponse;
import com.mathworks.mlwebservices.loginws.LoginServiceLocator;
import com.mathworks.mlwebservices.loginws.LoginSoapBindingStub;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.transport.http.HTTPConstants;

public class DefaultLoginService implements LoginService {

    private int fTimeOut = TIME_OUT;
    private LoginSoapBindingStub fServiceConnection;
    private String fServiceNameForConnection;

    public DefaultLoginService(String loginServiceName) {
        final LoginServiceLocator locator = new LoginServiceLocator();
        
        if (loginServiceName == null) {
            // A null name falls back to the locator's default login address.
            fServiceNameForConnection = locator.getLoginAddress();
        } else {
            fServiceNameForConnection = loginServiceName;
        }
    }

    public LoginResponse login(String emailAddress, String password, String productName) throws RemoteException {
        String locale = Locale.getDefault().toString();
        // Sends email, password, the default locale and the product name; requires a successful
        // bind first.
        return fServiceConnection.getLoginToken(emailAddress,
                                                password, locale, productName);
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
        // Values of TIME_OUT or below are ignored, so the timeout never drops under 20000 ms.
        if (newTimeout > TIME_OUT) {
            fTimeOut = newTimeout;
        }
    }

    @Override
    public WSSwingWorker getBindingThread(String productName) {
        // Each call returns a fresh worker that binds when run.
        return new BindingThread();
    }

    private final class BindingThread extends WSSwingWorker {

        public void run() {
            final EngineConfiguration factoryConfig = getEngineConfiguration();
            final LoginServiceLocator locator = new LoginServiceLocator(factoryConfig);
            LoginSoapBindingStub client = null;
            try {
                client = (LoginSoapBindingStub)locator.getLogin(new URL(fServiceNameForConnection));
                Map<String, Boolean> hashTable = new Hashtable<String, Boolean>();
                // Same stub setup as the activation binding: no chunked requests, gzip accepted,
                // bind timeout applied.
                hashTable.put(HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED, false);
                client._setProperty("HTTP-Request-Headers", hashTable);
                client._setProperty("transport.http.acceptGzip", true);
                client.setTimeout(fTimeOut);
                client.ping();
            } catch (Throwable thrown) {
                // Any failure, including a malformed address, leaves client null so the stored
                // connection is not replaced.
                client = null;
            }
            if (!isCancelled() && client != null) {
                fServiceConnection = client;
            }
        }
    }
}
