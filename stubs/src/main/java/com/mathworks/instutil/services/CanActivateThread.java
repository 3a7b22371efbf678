// Stand-in for the installer utilities' CanActivateThread: asks whether the account may activate.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWACanActivateResponse;

public class CanActivateThread extends ServiceThread {
    private final ActivationService fService;
    private final Account fAccount;

    public CanActivateThread(ServiceThreadView view, ActivationService service, Account account) {
        super(view, "service.activate", true);
        fService = service;
        fAccount = account;
    }

    protected ServiceThreadState call() throws Exception {
        MWACanActivateResponse response = fService.canActivate(fAccount, getView().getClientString());
        return response.getErrorCode() != 0 ? fail(response.getErrorMessage()) : ServiceThreadState.SUCCESS;
    }
}
