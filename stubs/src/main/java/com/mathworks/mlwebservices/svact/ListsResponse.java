// Stand-in for the student-activation web service's generated bean ListsResponse: the choices of
// the student details page.
package com.mathworks.mlwebservices.svact;

/**
 * The four lists can be set only together, through the package-private setLists, where an
 * Axis-generated bean has a public setter for each property.
 */
public class ListsResponse extends Response {
    private ListElement[] studyFields;
    private ListElement[] studentTypes;
    private ListElement[] schoolCountries;
    private ListElement[] graduationYears;

    public ListElement[] getStudyFields() {
        return studyFields;
    }

    public ListElement[] getStudentTypes() {
        return studentTypes;
    }

    public ListElement[] getSchoolCountries() {
        return schoolCountries;
    }

    public ListElement[] getGraduationYears() {
        return graduationYears;
    }

    void setLists(ListElement[] studyFields, ListElement[] studentTypes, ListElement[] schoolCountries, ListElement[] graduationYears) {
        this.studyFields = studyFields;
        this.studentTypes = studentTypes;
        this.schoolCountries = schoolCountries;
        this.graduationYears = graduationYears;
    }
}
