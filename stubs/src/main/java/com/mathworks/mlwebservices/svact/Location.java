// Stand-in for the student-activation web service's generated bean Location: the office that takes
// a proof of student status by fax or mail.
package com.mathworks.mlwebservices.svact;

public class Location {
    private String name;
    private String address;
    private String fax;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
