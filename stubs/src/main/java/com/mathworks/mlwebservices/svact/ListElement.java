// Stand-in for the student-activation web service's generated bean ListElement: one entry of a
// list (a code and its description), or one error (its code and message).
package com.mathworks.mlwebservices.svact;

public class ListElement {
    private String code;
    private String description;

    public ListElement() {
    }

    public ListElement(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
