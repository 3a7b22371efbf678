// Stand-in for the student-activation web service's generated bean InfoResponse: the details kept
// with the account that logged in.
package com.mathworks.mlwebservices.svact;

public class InfoResponse extends Response {
    private Info info;

    public Info getInfo() {
        return info;
    }
}
