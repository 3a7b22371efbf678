/*
 * Binds the login, activation, validation, content and download clients to addresses under a local
 * base address and checks what their calls return. The bound helper runs each client's binding
 * thread body directly and requires a connection. The refused helper requires a non-zero error
 * code and a message containing "refused". Content and download clients bind at once and return
 * null. A validation client created with a null address reports an https address and stays
 * unconnected.
 */
package com.mathworks.mlwebservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwebservices.cws.v1.ContentWebServiceV1;
import com.mathworks.mlwebservices.dws.v2.DownloadWebServiceV2;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAResponse;

import org.junit.Test;

/**
 * Each client binds to the service stand-in on this machine, and each call comes back refused
 * (an error response) or as null.
 */
public class WebServiceClientsTest {

    /**
     * The base address is on the loopback host, and each client appends its own service name.
     */
    private static final String HERE = "http://127.0.0.1/services/";
    private static final MWAMachineAttribute[] MACHINE = {new MWAMachineAttribute(MachineAttributeId.MAC_ADDRESS.getValue(), "001122334455")};

    /**
     * Calls run() rather than start(), so binding finishes on the test thread before isConnected
     * is checked.
     */
    private static <S extends Service> S bound(S service) {
        service.getBindingThread("test-client").run();
        assertTrue(service.isConnected());
        return service;
    }

    private static void refused(MWAResponse response) {
        assertTrue(response.getErrorCode() != 0);
        assertTrue(response.getErrorMessage().contains("refused"));
    }

    @Test
    public void loginIsRefused() throws Exception {
        LoginService login = bound(new DefaultLoginService(HERE + "Login"));
        // The login response is checked by its message only.
        assertTrue(login.login("ann@example.com", "secret", "test-client").getErrorMessage().contains("refused"));
    }

    @Test
    public void activationCallsAreRefused() throws Exception {
        ActivationService activation = bound(new DefaultActivationService("R2010a", HERE + "Activation"));
        Account account = new Account();
        account.setSecurityToken("token");
        refused(activation.getEntitlements("token", "1"));
        refused(activation.canActivate(account, "test-client"));
        refused(activation.createProfileForSelf("ann@example.com", "secret", "Ann", "User", "test-client"));
        refused(activation.activateAnonymous(MACHINE, account, "R2010a", new String[0], "test-client"));
    }

    @Test
    public void validationCallsAreRefusedAndTheDefaultAddressIsNotReached() throws Exception {
        ValidationService validation = bound(new DefaultValidationService("R2010a", HERE + "Activation"));
        refused(validation.validate(186, MACHINE, "MATLAB", "token"));
        refused(validation.deactivateByEntitlementId(null, 186, MACHINE, "MATLAB", "E1"));

        ValidationService outside = new DefaultValidationService("R2010a", null);
        outside.getBindingThread("test-client").run();
        // With a null address the client picks an https address, and binding to it leaves the
        // client unconnected.
        assertFalse(outside.isConnected());
        assertTrue(outside.getServiceToUse().startsWith("https://"));
    }

    @Test
    public void contentIsNull() {
        ContentWebServiceV1 content = ContentWebServiceV1.bindToWebServiceNow(HERE + "Content");
        assertTrue(content.isConnected());
        assertNull(content.getContent("uuid"));
    }

    @Test
    public void downloadListsAreNull() {
        DownloadWebServiceV2 download = DownloadWebServiceV2.bindToWebServiceNow(HERE + "Download");
        assertTrue(download.isConnected());
        assertNull(download.getLatestProductDataFromWeb("passcode"));
        assertNull(download.getSoftwareFromLicenseandArch("123456", "glnxa64", "ann@example.com", new String[] {"glnxa64"}, "pw"));
        // The address given at binding is the one the client reports using.
        assertEquals(HERE + "Download", download.getServiceToUse());
    }
}
