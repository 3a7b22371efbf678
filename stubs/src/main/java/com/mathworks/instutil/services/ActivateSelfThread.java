// Stand-in for the installer utilities' ActivateSelfThread: activates this computer for the account's user.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

public class ActivateSelfThread extends ActivateThread {
    private final ActivationService fService;
    private final Account fAccount;
    private final MWAMachineAttribute[] fAttributes;

    public ActivateSelfThread(ServiceThreadView view, ActivationService service, Account account, MWAMachineAttribute[] attributes) {
        super(view);
        fService = service;
        fAccount = account;
        fAttributes = attributes;
    }

    protected MWAActivateResponse activate() throws Exception {
        return fService.activateSelf(fAttributes, fAccount.getUserName(), fAccount, release(), termsOfUse(), getView().getClientString());
    }
}
