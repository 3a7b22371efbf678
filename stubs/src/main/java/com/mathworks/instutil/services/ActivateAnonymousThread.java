// Stand-in for the installer utilities' ActivateAnonymousThread: activates a designated computer
// with an activation key alone.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

public class ActivateAnonymousThread extends ActivateThread {
    private final ActivationService fService;
    private final Account fAccount;
    private final MWAMachineAttribute[] fAttributes;

    public ActivateAnonymousThread(ServiceThreadView view, ActivationService service, Account account, MWAMachineAttribute[] attributes) {
        super(view);
        fService = service;
        fAccount = account;
        fAttributes = attributes;
    }

    protected MWAActivateResponse activate() throws Exception {
        return fService.activateAnonymous(fAttributes, fAccount, release(), termsOfUse(), getView().getClientString());
    }
}
