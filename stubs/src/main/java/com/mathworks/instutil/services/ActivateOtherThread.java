// Stand-in for the installer utilities' ActivateOtherThread: an administrator activates for another user.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

public class ActivateOtherThread extends ActivateThread {
    private final ActivationService fService;
    private final Account fAdmin;
    private final Account fOther;
    private final MWAMachineAttribute[] fAttributes;

    public ActivateOtherThread(ServiceThreadView view, ActivationService service, Account admin, Account other, MWAMachineAttribute[] attributes) {
        super(view);
        fService = service;
        fAdmin = admin;
        fOther = other;
        fAttributes = attributes;
    }

    protected MWAActivateResponse activate() throws Exception {
        return fService.activateOther(fAttributes, fAdmin, fOther, release(), termsOfUse(), getView().getClientString());
    }
}
