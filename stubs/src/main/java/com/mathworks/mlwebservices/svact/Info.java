// Stand-in for the student-activation web service's generated bean Info: the student details kept
// with an account.
package com.mathworks.mlwebservices.svact;

/**
 * This lacks the equals, hashCode and Axis type metadata of a generated Axis bean, so two
 * instances with the same fields are not equal.
 */
public class Info {
    private String firstName;
    private String middleName;
    private String lastName;
    private String schoolName;
    private String schoolCountryCode;
    private String studentTypeCode;
    private String fieldOfStudyCode;
    private String yearOfGraduation;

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

    public String getSchoolCountryCode() {
        return schoolCountryCode;
    }

    public void setSchoolCountryCode(String schoolCountryCode) {
        this.schoolCountryCode = schoolCountryCode;
    }

    public String getStudentTypeCode() {
        return studentTypeCode;
    }

    public void setStudentTypeCode(String studentTypeCode) {
        this.studentTypeCode = studentTypeCode;
    }

    public String getFieldOfStudyCode() {
        return fieldOfStudyCode;
    }

    public void setFieldOfStudyCode(String fieldOfStudyCode) {
        this.fieldOfStudyCode = fieldOfStudyCode;
    }

    public String getYearOfGraduation() {
        return yearOfGraduation;
    }

    public void setYearOfGraduation(String yearOfGraduation) {
        this.yearOfGraduation = yearOfGraduation;
    }
}
