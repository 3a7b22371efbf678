/*
 * Runs the activation client's web service work (binding, login, entitlement lookup, profile
 * creation and activation), each step by starting a worker thread and blocking on startAndWait
 * until it finishes. One activation service and one login service are held in fields and shared by
 * every call. They are only built by connectNow or replaceServiceLocations, so one of those must
 * run before the other calls, which otherwise pass null. Results flow back into the model's
 * accounts: login and profile creation store the token and user details, getEntitlements fills the
 * entitlement list, and getEntitlementByActivationKey selects one. The two location strings can be
 * set directly or rewritten by regex, and are used whenever services are next built.
 */
package com.mathworks.activationclient.model;

import com.mathworks.instutil.services.ActivateAnonymousThread;
import com.mathworks.instutil.services.ActivateOtherThread;
import com.mathworks.instutil.services.ActivateSelfThread;
import com.mathworks.instutil.services.BindingThread;
import com.mathworks.instutil.services.CanActivateThread;
import com.mathworks.instutil.services.CreateProfileForOtherThread;
import com.mathworks.instutil.services.CreateProfileForSelfThread;
import com.mathworks.instutil.services.EntitlementByActivationKeyThread;
import com.mathworks.instutil.services.EntitlementListRetrievalThread;
import com.mathworks.instutil.services.LoginThread;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.DefaultActivationService;
import com.mathworks.mlwebservices.DefaultLoginService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

/**
 * Default implementation of WebServiceCaller
 */
class DefaultWebServiceCaller implements WebServiceCaller
{
    // ATM we pass views and models to the threads. No idea if that's a good idea. 
    private final InstWizard view;
    /**
     * Source of the primary, other and activating accounts and the machine attributes; each method
     * fetches the account it needs fresh from here on every call.
     */
    private final ActivationModel model;
    
    /**
     * Release number read once from the view's resources in the constructor and passed to every
     * DefaultActivationService this class builds.
     */
    private final String fRelease;
    
    /**
     * Live service instances shared by every call; both stay null until connectNow or
     * replaceServiceLocations builds them, and the two are always replaced together, never one
     * alone.
     */
    private ActivationService activationService;
    private LoginService loginService;
    
    /**
     * Explicit locations handed to each new service; they may be null until set, and
     * setWebServiceTrack and setWebServiceProtocol overwrite them with rewritten URLs.
     */
    private String fActivationServiceLocation;
    private String fLoginServiceLocation;
    
    DefaultWebServiceCaller(final ActivationModel theModel, final InstWizard theView)
    {
        view = theView;
        model = theModel;
        fRelease = view.getResources().getString("releasenum.text");
    }

    /**
     * {@inheritDoc}
     * 
     * connectNow takes advantage of the fact that if we have fully connected services, bindings
     * already exist and do not need to be re-established.
     */
    public ServiceThreadState connectNow()
    {
        ServiceThreadState rv = null;
        
        // Rebinds when either service is missing or disconnected; both are rebuilt even if only
        // one has dropped, so the pair always comes from the same binding attempt with the same
        // timeout.
        if (null == activationService || !activationService.isConnected() || null == loginService
                || !loginService.isConnected())
        {
            // Fresh service instances are created for every new binding attempt.
            activationService = new DefaultActivationService(fRelease, fActivationServiceLocation);
            loginService = new DefaultLoginService(fLoginServiceLocation);
            
	        // The view's timeout is set on both services before binding so it governs this
	        // attempt.
	        final int timeout = view.getServiceTimeout();
	        activationService.setBindTimeout(timeout);
	        loginService.setBindTimeout(timeout);
	
	        Service[] services = new Service[] {activationService, loginService};
	        
	        BindingThread bindingThread = new BindingThread(view, services, false);
	        // Blocks until the binding thread finishes; its status becomes the result, and the new
	        // instances stay in the fields even when binding failed.
	        bindingThread.startAndWait();
	        
	        rv = bindingThread.getStatus();
        }
        else
        {
            // Both services are already bound, so no network call is made.
            rv = ServiceThreadState.SUCCESS;
        }
        
        return rv;

    }

    public void setLoginServiceLocation(String theLocation)
    {
        fLoginServiceLocation = theLocation;
    }

    public ServiceThreadState login(final String theUsername, final String thePassword)
    {
        final Account a = model.getAccount();
        final String u = a.getEmailAddress();
        final String p = a.getPassword();
        String securityToken = null;

        ServiceThreadState rv = null;
        // Matching the cached account, case-insensitively for both name and password, reuses its
        // stored token with no network call; a null cached value never matches, and theUsername
        // and thePassword must be non-null or this line throws.
        if (theUsername.equalsIgnoreCase(u) && thePassword.equalsIgnoreCase(p))
        {
            securityToken = a.getSecurityToken();
            rv = ServiceThreadState.SUCCESS;
        }
        else
        {
            // we are logging in as a different user
            // clear out any old entitlements from earlier user
            a.clearEntitlements();
            final LoginThread loginThread = new LoginThread(view, loginService, theUsername, thePassword);
            loginThread.startAndWait();

            rv = loginThread.getStatus();
            if (ServiceThreadState.SUCCESS == rv)
            {
                securityToken = loginThread.getSecurityToken();
            }

        }

        // Credentials are stored only with a non-empty token, so a failed login leaves the
        // account's details untouched apart from the entitlements cleared above; on the cached
        // path this rewrites the same values, possibly in different letter case.
        if (null != securityToken && !"".equalsIgnoreCase(securityToken))
        {
            a.setSecurityToken(securityToken);
            a.setEmailAddress(theUsername);
            a.setPassword(thePassword);
        }
        return rv;
    }
    
    public ServiceThreadState getEntitlements()
    {
        ServiceThreadState rv = null;

        final Account a = model.getAccount();

        final String securityToken = a.getSecurityToken();

            
        // Uses the token from the last successful login or profile creation; the login service
        // plays no part here.
        EntitlementListRetrievalThread entListThread = new EntitlementListRetrievalThread(view, activationService,
                securityToken);
        entListThread.startAndWait();

        rv = entListThread.getStatus();

        if (ServiceThreadState.SUCCESS == rv)
        {
            MWAEntitlement[] entitlements = entListThread.getEntitlementList();
            if (null != entitlements)
            {
                // Entitlements are appended without clearing first, since clearing happens in
                // login when the user changes; a successful call with a null list leaves the
                // account unchanged.
                for (MWAEntitlement e : entitlements)
                {                    
                    a.addEntitlement(e);
                }
            }
        }

        return rv;
    }

    public MWAEntitlement getEntitlementByActivationKey(String theKey)
    {
        final Account a = model.getAccount();
        MWAEntitlement rv = null;

        // The lookup only runs after the service confirms the primary account can activate;
        // otherwise null is returned and no lookup happens.
        if (ServiceThreadState.SUCCESS == canActivate())
        {
            String securityToken = a.getSecurityToken();
            EntitlementByActivationKeyThread entKeyThread = 
                new EntitlementByActivationKeyThread(view, activationService, securityToken, theKey);
            
            entKeyThread.startAndWait();
            rv = entKeyThread.getEntitlement();
            MWAEntitlement sel = a.getSelectedEntitlement();
            
            if (null != rv)
            {
                final String id = rv.getId();
                // A key whose entitlement differs from an already selected one is rejected: the
                // user sees the keyerror message, null is returned and the selection stays. With
                // no selection, or one without an id, the found entitlement becomes selected and
                // remembers the key.
                if (null != sel && sel.getId() != null && !id.equalsIgnoreCase(sel.getId()))
                {
                    WIResourceBundle res = view.getResources();
                    String msg = res.getString("keyerror.msg");
                    String title = res.getString("keyerror.title");
                    WIOptionPane.show(view, msg, title, 0, -1);
                    rv = null;
                }
                else
                {
                    a.setSelectedEntitlement(rv);
                    rv.setActivationKey(theKey);
                }
            }
            
        }
        
        return rv;
    }

    public ServiceThreadState createProfileForSelf(String theEmail, String theFirstName, String theLastName, String theKey)
    {
        ServiceThreadState rv = null;
        CreateProfileForSelfThread createProfileForSelfThread = 
            new CreateProfileForSelfThread(view, activationService, theEmail, theFirstName, theLastName, theKey);
        
        createProfileForSelfThread.startAndWait();
        
        String securityToken = createProfileForSelfThread.getSecurityToken();
        // The account is filled only when the service returned a non-empty token, but the status
        // is returned either way, so callers must check it rather than assume the account changed.
        if (null != securityToken && !"".equalsIgnoreCase(securityToken))
        {
            Account a = model.getAccount();
            a.setSecurityToken(securityToken);
            a.setEmailAddress(theEmail);
            a.setFirstName(theFirstName);
            a.setLastName(theLastName);
            a.setActivationKey(theKey);
        }

        rv = createProfileForSelfThread.getStatus();
        return rv;
    }
    
    public ServiceThreadState createProfileForOther(String theActEmail, String theEmail, String theFirstName, String theLastName, String theKey)
    {
        ServiceThreadState rv = null;
        CreateProfileForOtherThread createProfileForOtherThread = 
            new CreateProfileForOtherThread(view, activationService, theActEmail, theEmail, theFirstName, theLastName, theKey);
        
        createProfileForOtherThread.startAndWait();
        
        String securityToken = createProfileForOtherThread.getSecurityToken();
        // Same pattern as createProfileForSelf, but the details go into the model's other account;
        // theActEmail is passed to the service only and is not stored.
        if (null != securityToken && !"".equalsIgnoreCase(securityToken))
        {
            Account a = model.getOtherAccount();
            a.setSecurityToken(securityToken);
            a.setEmailAddress(theEmail);
            a.setFirstName(theFirstName);
            a.setLastName(theLastName);
            a.setActivationKey(theKey);
        }

        rv = createProfileForOtherThread.getStatus();
        return rv;
    }
    

    public String activateOther()
    {
        // The primary account acts as the activator for the other account; the license text comes
        // straight from the thread.
        Account activating = model.getAccount();
        Account other = model.getOtherAccount();
        String rv = null;
        MWAMachineAttribute[] machAttrs = model.getMachineAttributes();
        ActivateOtherThread activateOtherThread = 
            new ActivateOtherThread(view, activationService, activating, other, machAttrs);
        activateOtherThread.startAndWait();
        
        rv = activateOtherThread.getLicenseString();
        return rv;
    }
    
    public String activateSelf()
    {
        // Uses the model's activating account, unlike activateOther, which uses the primary
        // account.
        Account activating = model.getActivatingAccount();
        String rv = null;
        MWAMachineAttribute[] machAttrs = model.getMachineAttributes();
        ActivateSelfThread activateSelfThread = 
            new ActivateSelfThread(view, activationService, activating, machAttrs);
        activateSelfThread.startAndWait();
        
        rv = activateSelfThread.getLicenseString();
        return rv;
    }
    
    
    public String activateAnonymous()
    {
        // Same inputs as activateSelf; only the thread type differs.
        Account activating = model.getActivatingAccount();
        String rv = null;
        MWAMachineAttribute[] machAttrs = model.getMachineAttributes();
        ActivateAnonymousThread activateAnonymousThread = 
            new ActivateAnonymousThread(view, activationService, activating, machAttrs);
        activateAnonymousThread.startAndWait();
        
        rv = activateAnonymousThread.getLicenseString();
        return rv;
    }

    private ServiceThreadState canActivate()
    {
        final Account a = model.getAccount();
            
        // Checks the primary account, the same one getEntitlementByActivationKey takes its token
        // from.
        CanActivateThread canActThread = new CanActivateThread(view, activationService, a);
        canActThread.startAndWait();
        ServiceThreadState status = canActThread.getStatus();
               
        return status;
    }
    
    public void setActivationServiceLocation(final String theNewLocation)
    {
        fActivationServiceLocation = theNewLocation;
    }


    public void setWebServiceTrack(String theTrack)
    {
                
        String newAuthLoc = "$1" + theTrack + "$2";
        replaceServiceLocations("^(\\w+://)[^.]+(.mathworks.com/.*)$", newAuthLoc);
    }

    public void setWebServiceProtocol(String theProtocol)
    {
        String newAuthLoc = theProtocol + "$1";
        replaceServiceLocations("^\\w+(://[^.]+.mathworks.com/.*)$", newAuthLoc);
    }
    
    private void replaceServiceLocations(final String regex, final String replacement)
    {
        // Fresh services are built from the current locations only to read the location each
        // reports through getServiceToUse; they replace the fields, so any earlier binding is
        // dropped.
        activationService = new DefaultActivationService(fRelease, fActivationServiceLocation);
        loginService = new DefaultLoginService(fLoginServiceLocation);
        
        final String actServiceLocTemp = activationService.getServiceToUse();
        final String logServiceLocTemp = loginService.getServiceToUse();
        
        // replace
        fActivationServiceLocation = actServiceLocTemp.replaceAll(regex, replacement);        
        fLoginServiceLocation = logServiceLocTemp.replaceAll(regex, replacement);
    }

    public String getLoginServiceLocation()
    {
        // A throwaway instance reports the effective location without touching the live
        // loginService or its binding.
        final DefaultLoginService temp = new DefaultLoginService(fLoginServiceLocation);
        final String loc = temp.getServiceToUse();
        return loc;
    }
}
