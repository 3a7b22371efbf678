/*
 * Makes the wizard's requests to the student-activation web service. The location, timeout,
 * network flag and binding are static, so every wrapper shares them. setServiceLocation and
 * setTimeout must be called before bind, which reads them once. Every request goes through port(),
 * so calling before a successful bind, or after exit, raises a RemoteException. That exception and
 * any network failure are turned by failed into an unsuccessful response of the request's own
 * type. Requests take their values from the shared ActivationInfo and the password held by
 * AccessLogin.
 */
package com.mathworks.activation;

import com.mathworks.mlwebservices.svact.ActivateResponse;
import com.mathworks.mlwebservices.svact.Info;
import com.mathworks.mlwebservices.svact.InfoResponse;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.ListsResponse;
import com.mathworks.mlwebservices.svact.LocationsResponse;
import com.mathworks.mlwebservices.svact.ProofResponse;
import com.mathworks.mlwebservices.svact.RegisterResponse;
import com.mathworks.mlwebservices.svact.Response;
import com.mathworks.mlwebservices.svact.StudentActivationServiceLocator;
import com.mathworks.mlwebservices.svact.StudentActivationSoapBindingStub;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * The wizard's side of the student-activation web service: binds to the service at the location
 * given with -service and makes each request from what the student entered. A request that cannot
 * reach the service comes back as an unsuccessful response carrying the connection error.
 */
final class StudentActivationServiceWrapper {
    private static String serviceLocation = "https://services.vendor.example/svact/services/StudentActivation";
    /**
     * Sixty seconds by default; the value is applied to the binding only in bind, so a later
     * change doesn't affect an existing binding.
     */
    private static int timeout = 60000;
    /**
     * Only stored and reported here; the requests in this class don't read it.
     */
    private static boolean networkAccess = false;
    /**
     * Set only by a successful bind and cleared by exit; it is shared by all instances.
     */
    private static StudentActivationSoapBindingStub service;

    private final StudentActivator fApp;

    StudentActivationServiceWrapper(StudentActivator app) {
        fApp = app;
    }

    static void setServiceLocation(String location) {
        serviceLocation = location;
    }

    /** The time a request may take, in milliseconds. */
    static void setTimeout(int milliseconds) {
        timeout = milliseconds;
    }

    static void setNetworkAccess(boolean access) {
        networkAccess = access;
    }

    static boolean hasNetworkAccess() {
        return networkAccess;
    }

    /** Lets the binding go when the wizard ends. */
    static void exit() {
        service = null;
    }

    /** Connects to the service; false when it cannot be reached. */
    boolean bind() {
        try {
            // The binding is kept only once the ping succeeds, so a failed bind leaves any earlier
            // binding in place.
            StudentActivationSoapBindingStub port = new StudentActivationServiceLocator().getStudentActivation(new URL(serviceLocation));
            port.setTimeout(timeout);
            port.ping();
            service = port;
            return true;
        } catch (Exception e) {
            fApp.exception(e, true);
            return false;
        }
    }

    private StudentActivationSoapBindingStub port() throws RemoteException {
        if (service == null) {
            // Being a RemoteException, "not bound" takes the same path through failed as a network
            // error; {0} is the location.
            throw new RemoteException(new java.text.MessageFormat(fApp.getResources().getString("error.unbound"))
                .format(new Object[] {serviceLocation}));
        }
        return service;
    }

    /** The response with the connection error as its one error. */
    private <T extends Response> T failed(T response, RemoteException e) {
        // The response's errors become a single entry whose code comes from the resources and
        // whose description is the exception message; success is set to false.
        fApp.exception(e, true);
        ListElement error = new ListElement();
        error.setCode(fApp.getResources().getString("error.connect.code"));
        error.setDescription(e.getMessage());
        response.setSuccess(false);
        response.setErrors(new ListElement[] {error});
        return response;
    }

    private static String serialNumber() {
        // Only digits are sent, so "1234-5678 90" becomes "1234567890".
        return StudentActivator.getActivationInfo().getSerialNumber().replaceAll("\\D", "");
    }

    ListsResponse getLists() {
        try {
            // The default locale as text, such as "en_US".
            return port().getLists(Locale.getDefault().toString());
        } catch (RemoteException e) {
            return failed(new ListsResponse(), e);
        }
    }

    ActivateResponse checkForAccount() {
        ActivationInfo info = StudentActivator.getActivationInfo();
        try {
            // The account check sends no password: only the e-mail address, serial number, host id
            // and release.
            return port().checkForAccount(info.getEmail(), serialNumber(), fApp.getHostId(), StudentActivator.getRelease());
        } catch (RemoteException e) {
            return failed(new ActivateResponse(), e);
        }
    }

    InfoResponse getInformation() {
        try {
            return port().getInformation(StudentActivator.getActivationInfo().getEmail(), AccessLogin.getInstance().getPassword());
        } catch (RemoteException e) {
            return failed(new InfoResponse(), e);
        }
    }

    RegisterResponse register() {
        ActivationInfo activationInfo = StudentActivator.getActivationInfo();
        Info info = new Info();
        info.setFirstName(activationInfo.getFirstName());
        info.setMiddleName(activationInfo.getMiddleName());
        info.setLastName(activationInfo.getLastName());
        info.setSchoolName(activationInfo.getSchoolName());
        // Codes are sent, not descriptions; an unchosen list still holds the "please select"
        // entry, whose code is the empty string.
        info.setSchoolCountryCode(activationInfo.getSchoolLocation().getCode());
        info.setStudentTypeCode(activationInfo.getStudentType().getCode());
        info.setFieldOfStudyCode(activationInfo.getFieldOfStudy().getCode());
        info.setYearOfGraduation(activationInfo.getGradYear().getCode());
        try {
            return port().register(activationInfo.getEmail(), AccessLogin.getInstance().getPassword(), serialNumber(),
                                   fApp.getHostId(), StudentActivator.getRelease(), info);
        } catch (RemoteException e) {
            return failed(new RegisterResponse(), e);
        }
    }

    /**
     * Asks for the student's licence. An issued licence is written to the licence folder:
     * demo.lic for a temporary one, license.dat for a permanent one.
     */
    ActivateResponse getLicense() {
        ActivationInfo info = StudentActivator.getActivationInfo();
        ActivateResponse response;
        try {
            response = port().getLicense(info.getEmail(), AccessLogin.getInstance().getPassword(), serialNumber(),
                                         fApp.getHostId(), StudentActivator.getRelease());
        } catch (RemoteException e) {
            return failed(new ActivateResponse(), e);
        }
        // A licence is written only for a successful response that carries one, and only for type
        // TEMP or PERM, in any case; any other type writes nothing and sets no flag, but the
        // response is still returned.
        if (response.isSuccess() && response.getLicense() != null) {
            if ("TEMP".equalsIgnoreCase(response.getLicenseFileType())) {
                fApp.writeLicenseFile(response.getLicense(), "demo.lic", false);
                info.setTempLicense(true);
            } else if ("PERM".equalsIgnoreCase(response.getLicenseFileType())) {
                fApp.writeLicenseFile(response.getLicense(), "license.dat", false);
                info.setPermanantLicense(true);
            }
        }
        return response;
    }

    /** The offices that take a proof of status from the country of the student's school. */
    LocationsResponse getLocations() {
        try {
            // Uses the code of the school's country, which is empty while none is chosen.
            return port().getLocations(StudentActivator.getActivationInfo().getSchoolLocation().getCode());
        } catch (RemoteException e) {
            return failed(new LocationsResponse(), e);
        }
    }

    /** Sends the file as the student's proof of status. */
    ProofResponse sendProof(String fileName) throws IOException {
        File file = new File(fileName);
        // The whole file is read into memory first; a read error is thrown to the caller rather
        // than turned into a failed response.
        byte[] content = Files.readAllBytes(file.toPath());
        try {
            return port().sendProof(StudentActivator.getActivationInfo().getEmail(), AccessLogin.getInstance().getPassword(),
                                    file.getName(), content);
        } catch (RemoteException e) {
            return failed(new ProofResponse(), e);
        }
    }
}
