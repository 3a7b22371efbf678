// Stand-in for the student-activation web service's generated locator: hands out the stand-in port.
package com.mathworks.mlwebservices.svact;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class StudentActivationServiceLocator extends org.apache.axis.client.Service {
    public StudentActivationSoapBindingStub getStudentActivation(URL portAddress) throws ServiceException {
        return new StudentActivationSoapBindingStub(portAddress, this);
    }
}
