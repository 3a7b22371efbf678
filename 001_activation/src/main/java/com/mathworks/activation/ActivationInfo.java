package com.mathworks.activation;

import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.svact.ListElement;
import com.mathworks.mlwebservices.svact.Location;

import java.util.Calendar;
import java.util.Date;

/**
 * What the wizard knows about the student's activation. StudentActivator writes it to
 * activation/activation.xml with XMLEncoder on exit and reads it back on the next start, so it is
 * a bean: a public no-argument constructor and a getter and setter for each saved value.
 * The choices of the student details page are shared by all instances and not saved; the service
 * sends them, and until it does, the wizard's own lists stand (countries are then typed in).
 */
public class ActivationInfo {
    private static ListElement[] studyFields;
    private static ListElement[] studentTypes;
    private static ListElement[] countries;
    private static ListElement[] gradYears;

    private String email = "";
    private String serialNumber = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String schoolName = "";
    private ListElement schoolLocation = new ListElement();
    private ListElement studentType = new ListElement();
    private ListElement fieldOfStudy = new ListElement();
    private ListElement gradYear = new ListElement();
    private Location location;
    private boolean tempLicense;
    private boolean permanantLicense;
    private boolean alwaysConnect;
    private boolean sentStudentProof;
    // The epoch: a check is due as long as none has been made.
    private Date nextTimeChecked = new Date(0);

    public ActivationInfo() {
    }

    /**
     * The first information of a run: the choice lists start as the wizard's own, read from its
     * resources, each led by the "please select" entry.
     */
    ActivationInfo(StudentActivator activator) {
        WIResourceBundle resources = activator.getResources();
        studentTypes = createList(resources, resources.getString("ALinfo.studenttypes").split(","));
        studyFields = createList(resources, resources.getString("ALinfo.fields").split(","));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[7];
        for (int i = 0; i < years.length; i++) {
            years[i] = Integer.toString(year + i);
        }
        gradYears = createList(resources, years);
        countries = new ListElement[0];
    }

    private static ListElement[] createList(WIResourceBundle resources, String[] descriptions) {
        ListElement[] list = new ListElement[descriptions.length + 1];
        list[0] = new ListElement();
        list[0].setCode("");
        list[0].setDescription(resources.getString("ALinfo.pleaseselect"));
        for (int i = 0; i < descriptions.length; i++) {
            list[i + 1] = new ListElement();
            list[i + 1].setCode(descriptions[i].trim());
            list[i + 1].setDescription(descriptions[i].trim());
        }
        return list;
    }

    static ListElement[] getStudyFields() {
        return studyFields;
    }

    static void setStudyFields(ListElement[] fields) {
        studyFields = fields;
    }

    static ListElement[] getStudentTypes() {
        return studentTypes;
    }

    static void setStudentTypes(ListElement[] types) {
        studentTypes = types;
    }

    ListElement[] getCountries() {
        return countries;
    }

    static void setCountries(ListElement[] list) {
        countries = list;
    }

    static ListElement[] getGradYears() {
        return gradYears;
    }

    static void setGradYears(ListElement[] years) {
        gradYears = years;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public ListElement getSchoolLocation() {
        return schoolLocation;
    }

    public void setSchoolLocation(ListElement schoolLocation) {
        this.schoolLocation = schoolLocation;
    }

    public ListElement getStudentType() {
        return studentType;
    }

    public void setStudentType(ListElement studentType) {
        this.studentType = studentType;
    }

    public ListElement getFieldOfStudy() {
        return fieldOfStudy;
    }

    public void setFieldOfStudy(ListElement fieldOfStudy) {
        this.fieldOfStudy = fieldOfStudy;
    }

    public ListElement getGradYear() {
        return gradYear;
    }

    public void setGradYear(ListElement gradYear) {
        this.gradYear = gradYear;
    }

    /** The office that takes the proof of status by fax or mail, once the service named one. */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean getTempLicense() {
        return tempLicense;
    }

    public void setTempLicense(boolean tempLicense) {
        this.tempLicense = tempLicense;
    }

    public boolean getPermanantLicense() {
        return permanantLicense;
    }

    public void setPermanantLicense(boolean permanantLicense) {
        this.permanantLicense = permanantLicense;
    }

    public boolean getAlwaysConnect() {
        return alwaysConnect;
    }

    public void setAlwaysConnect(boolean alwaysConnect) {
        this.alwaysConnect = alwaysConnect;
    }

    public boolean getSentStudentProof() {
        return sentStudentProof;
    }

    public void setSentStudentProof(boolean sentStudentProof) {
        this.sentStudentProof = sentStudentProof;
    }

    public Date getNextTimeChecked() {
        return nextTimeChecked;
    }

    public void setNextTimeChecked(Date nextTimeChecked) {
        this.nextTimeChecked = nextTimeChecked;
    }
}
