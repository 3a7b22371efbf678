// Stand-in for the student-activation web service's generated response base: whether the service
// agreed, and the errors it gave when it did not.
package com.mathworks.mlwebservices.svact;

public class Response {
    private boolean success;
    private ListElement[] errors;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ListElement[] getErrors() {
        return errors;
    }

    public void setErrors(ListElement[] errors) {
        this.errors = errors;
    }
}
