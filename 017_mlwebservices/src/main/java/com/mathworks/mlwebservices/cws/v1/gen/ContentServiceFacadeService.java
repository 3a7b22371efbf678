/*
 * Service contract yielding the default endpoint address and a ContentServiceFacade proxy, either
 * for that default or for a given URL.
 */
package com.mathworks.mlwebservices.cws.v1.gen;

public interface ContentServiceFacadeService extends javax.xml.rpc.Service
{

    public String getContentSoapServiceAddress();
    
    
    public com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacade getContentSoapService() throws javax.xml.rpc.ServiceException;
    
    
    public com.mathworks.mlwebservices.cws.v1.gen.ContentServiceFacade getContentSoapService(final java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
