// Stand-in for the student-activation service behind the licence server. It answers only at an
// address on this machine (elsewhere every call fails, so no outside host is reached). There it
// hands out the choices of the student details page, knows no account and no office, and refuses
// every registration, licence, login and proof of student status.
package com.mathworks.mlwebservices.svact;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StudentActivationSoapBindingStub extends org.apache.axis.client.Stub {
    /** The account and proof states that the service reports. */
    static final String NO_ACCOUNT = "NO_ACCOUNT";
    static final String PROOF_NOT_AUTHENTICATED = "PROOF_NOT_AUTHENTICATED";

    public StudentActivationSoapBindingStub(URL endpoint, javax.xml.rpc.Service service) {
        this.cachedEndpoint = endpoint;
        this.service = service;
    }

    private void reach() throws RemoteException {
        String host = cachedEndpoint.getHost();
        if (!"127.0.0.1".equals(host) && !"localhost".equalsIgnoreCase(host)) {
            throw new RemoteException("No connection to " + host + ": only a service on this machine is reached.");
        }
    }

    private static <T extends Response> T refuse(T response, String code, String message) {
        response.setSuccess(false);
        response.setErrors(new ListElement[] {new ListElement(code, message)});
        return response;
    }

    public void ping() throws RemoteException {
        reach();
    }

    /** Student types, fields of study, the countries of the world and the next graduation years. */
    public ListsResponse getLists(String locale) throws RemoteException {
        reach();
        ListElement[] types = {new ListElement("UG", "Undergraduate"), new ListElement("GR", "Graduate"),
            new ListElement("PHD", "Doctoral"), new ListElement("HS", "High school")};
        ListElement[] fields = {new ListElement("ENG", "Engineering"), new ListElement("MATH", "Mathematics"),
            new ListElement("SCI", "Natural sciences"), new ListElement("CS", "Computer science"),
            new ListElement("ECON", "Economics"), new ListElement("OTHER", "Other")};
        Locale displayLocale = Locale.forLanguageTag(locale.replace('_', '-'));
        List<ListElement> countries = new ArrayList<ListElement>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new ListElement(code, new Locale("", code).getDisplayCountry(displayLocale)));
        }
        countries.sort(Comparator.comparing(ListElement::getDescription));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ListElement[] years = new ListElement[7];
        for (int i = 0; i < years.length; i++) {
            years[i] = new ListElement(Integer.toString(year + i), Integer.toString(year + i));
        }
        ListsResponse response = new ListsResponse();
        response.setSuccess(true);
        response.setLists(fields, types, countries.toArray(new ListElement[0]), years);
        return response;
    }

    /** No account is kept here, so every address is new. */
    public ActivateResponse checkForAccount(String email, String serialNumber, String hostId, String release) throws RemoteException {
        reach();
        ActivateResponse response = new ActivateResponse();
        response.setSuccess(true);
        response.setEmailAddressStatus(NO_ACCOUNT);
        return response;
    }

    public InfoResponse getInformation(String email, String password) throws RemoteException {
        reach();
        return refuse(new InfoResponse(), "LOGIN", "The service refused the login: no account is registered for " + email + ".");
    }

    public RegisterResponse register(String email, String password, String serialNumber, String hostId, String release, Info info) throws RemoteException {
        reach();
        return refuse(new RegisterResponse(), "REGISTER", "The service refused to register the serial number " + serialNumber + ".");
    }

    /** No proof of status can be authenticated here, so no licence is issued. */
    public ActivateResponse getLicense(String email, String password, String serialNumber, String hostId, String release) throws RemoteException {
        reach();
        ActivateResponse response = refuse(new ActivateResponse(), "LICENSE", "The service refused to issue a student license: the proof of student status could not be authenticated.");
        response.setEmailAddressStatus(PROOF_NOT_AUTHENTICATED);
        return response;
    }

    public LocationsResponse getLocations(String countryCode) throws RemoteException {
        reach();
        return refuse(new LocationsResponse(), "LOCATION", "No office takes proofs of status from the country " + countryCode + ".");
    }

    public ProofResponse sendProof(String email, String password, String fileName, byte[] content) throws RemoteException {
        reach();
        return refuse(new ProofResponse(), "PROOF", "The service refused the proof of student status " + fileName + " (" + content.length + " bytes).");
    }
}
