package com.mathworks.activationclient.model;

import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * Wraps the activation and login web services and stores the results on the model's accounts.
 */
public interface WebServiceCaller
{
    
    /**
     * Creates the activation and login web service bindings
     * @return a ServiceThreadState indicating success or failure
     */
    public ServiceThreadState connectNow();
    
    /** 
     * Log into the MWA web service using the input user name and password. 
     * @return a ServiceThreadState indicating success or failure
     */
    public ServiceThreadState login(String theUser, String thePassword);
    
    /**
     * Get the list of available entitlements
     * @return a ServiceThreadState indicating success or failure
     */
    public ServiceThreadState getEntitlements();

    /**
     * Get an entitlement using an activation key
     * @return an MWAEntitlement object if successful, null otherwise 
     */
    public MWAEntitlement getEntitlementByActivationKey(final String theActivationKey);
    
    /**
     * Creates a profile for the activating user; returns the service status.
     */
    public ServiceThreadState createProfileForSelf(String theEmail, String theFirstName, String theLastName, String theActivationKey);
        
    /**
     * Creates a profile for another user, activated by theActEmail; returns the service status.
     */
    public ServiceThreadState createProfileForOther(String theActEmail, String theEmail, String theFirstName, String theLastName, String theActivationKey);
    
    /**
     * Each activate method returns the license text from the service.
     */
    public String activateOther();
    
    public String activateSelf();
    
    public String activateAnonymous();
    
    /**
     * Location setters take effect at the next rebinding in connectNow.
     */
    public void setLoginServiceLocation(String theLocation);
   
    public void setActivationServiceLocation(String theLocation);
    
    /**
     * Rewrites the host's first label in both service addresses.
     */
    public void setWebServiceTrack(final String theTrack);
    
    /**
     * Rewrites the scheme of both service addresses.
     */
    public void setWebServiceProtocol(final String theProtocol);
    
    public String getLoginServiceLocation();
}
