/*
 * Builds Axis SOAP stubs for the content service on top of org.apache.axis.client.Service. A
 * mutable default address and port name feed every stub made here; the no-argument
 * getContentSoapService parses that address and delegates to the URL overload, while getPort
 * routes by interface or port name to the same stub construction. The port-name endpoint setters
 * accept only the one known port, and later stubs pick up any address they store.
 */
package com.mathworks.mlwebservices.cws.v1.gen;

public class ContentServiceFacadeServiceLocator extends org.apache.axis.client.Service implements com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacadeService
{


    public ContentServiceFacadeServiceLocator()
    {
    }



    /**
     * Lets the caller supply the Axis engine configuration this service is built with, as the
     * binding workers do.
     */
    public ContentServiceFacadeServiceLocator(final org.apache.axis.EngineConfiguration config)
    {
        super(config);
    }


    /**
     * Builds the service from a WSDL location and service QName; Axis failures surface as
     * ServiceException.
     */
    public ContentServiceFacadeServiceLocator(final String wsdlLoc, final javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException
    {
        super(wsdlLoc, sName);
    }



    
    // Use to get a proxy class for ContentSoapService
    private String ContentSoapService_address = "https://services.vendor.example/contentservice/services/ContentService"; 
    
    /**
     * Starts as the built-in address and changes only through the endpoint setters below.
     */
    public String getContentSoapServiceAddress() {
        return this.ContentSoapService_address;
    }

    // The WSDD service name defaults to the port name.
    private String ContentSoapServiceWSDDServiceName = "ContentSoapService";

    /**
     * Each stub created here is given this name as its port name.
     */
    public String getContentSoapServiceWSDDServiceName() {
        return this.ContentSoapServiceWSDDServiceName;
    }

    /**
     * Affects only stubs created after the call.
     */
    public void setContentSoapServiceWSDDServiceName(final String name) {
        this.ContentSoapServiceWSDDServiceName = name;
    }

    /**
     * A malformed stored address becomes a ServiceException instead of a MalformedURLException;
     * otherwise the URL overload does the work.
     */
    public com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacade getContentSoapService() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(this.ContentSoapService_address);
        }
        catch (final java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getContentSoapService(endpoint);
    }

    /**
     * An AxisFault while building the stub yields null rather than an exception, so callers must
     * check before use.
     */
    public com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacade getContentSoapService(final java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            final com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub _stub = new com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getContentSoapServiceWSDDServiceName());
            return _stub;
        }
        catch (final org.apache.axis.AxisFault e) {
            return null;
        }
    }




    /**
     * Stores the address unchecked; a malformed URL only fails later, when a stub is built from
     * it.
     */
    public void setContentSoapServiceEndpointAddress(final java.lang.String address)
    {
        this.ContentSoapService_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(final Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // True when the argument is ContentServiceFacade or a supertype such as
            // java.rmi.Remote; a null argument throws here and is wrapped by the catch below.
            if (com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacade.class.isAssignableFrom(serviceEndpointInterface)) {
                final com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub _stub = new com.mathworks.mlwebservices.cws.v1.gen.ContentSoapServiceSoapBindingStub(new java.net.URL(this.ContentSoapService_address), this);
                _stub.setPortName(getContentSoapServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (final Throwable t) {
            // Any failure, including a malformed stored address, is rethrown as ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when the interface is not compatible with ContentServiceFacade.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(final javax.xml.namespace.QName portName, final Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // Without a port name, lookup falls back to the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        final java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so this local name in any namespace maps to the
        // built-in port.
        if ("ContentSoapService".equals(inputPortName)) {
            return getContentSoapService();
        }
        else  {
            // Other names still get the facade stub, renamed to the requested port; an unmatched
            // interface throws inside getPort first.
            final java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://services.vendor.example/contentservice/services/ContentService", "ContentServiceFacadeService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built on the first call and reused after, always holding the single known port.
        if (this.ports == null) {
            this.ports = new java.util.HashSet();
            this.ports.add(new javax.xml.namespace.QName("http://services.vendor.example/contentservice/services/ContentService", "ContentSoapService"));
        }
        return this.ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(final java.lang.String portName, final java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Exact, case-sensitive match against the one known port name.
if ("ContentSoapService".equals(portName)) {
            setContentSoapServiceEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /** 
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(final javax.xml.namespace.QName portName, final java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is used; a null QName throws NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
