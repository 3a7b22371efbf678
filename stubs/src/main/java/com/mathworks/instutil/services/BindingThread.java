// Stand-in for the installer utilities' BindingThread: binds each web service in turn.
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Service;

import java.text.MessageFormat;

public class BindingThread extends ServiceThread {
    private final Service[] fServices;

    public BindingThread(ServiceThreadView view, Service[] services, boolean cancellable) {
        super(view, "service.connect", cancellable);
        fServices = services.clone();
    }

    protected ServiceThreadState call() {
        for (Service service : fServices) {
            service.getBindingThread(getView().getClientString()).run();
            if (!service.isConnected()) {
                String text = getView().intlString("service.connect.error");
                return fail(MessageFormat.format(text, service.getServiceToUse()));
            }
        }
        return ServiceThreadState.SUCCESS;
    }
}
