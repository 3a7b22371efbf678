/*
 * Declares the remote content operations, a last-updated date and content for an id, both may
 * throw RemoteException.
 */
package com.mathworks.mlwebservices.cws.v1.gen;

public interface ContentServiceFacade extends java.rmi.Remote
{
    
    public java.util.Calendar getLastUpdatedDate() throws java.rmi.RemoteException;
    
    
    
    public String getContent(final java.lang.String uuid) throws java.rmi.RemoteException;
}
