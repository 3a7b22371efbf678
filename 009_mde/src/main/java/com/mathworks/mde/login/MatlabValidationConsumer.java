/*
 * Validation consumer for a graphical session: it reports a display and uses the desktop main
 * frame as its invoking component, read once when the consumer is constructed.
 */
package com.mathworks.mde.login;

import com.mathworks.login.ValidationConsumer;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;

public class MatlabValidationConsumer implements ValidationConsumer {

    private final Component fInvoker;

    public MatlabValidationConsumer() {
        fInvoker = MLDesktop.getInstance().getMainFrame();
    }

    public Component getInvoker() {
        return fInvoker;
    }

    public boolean hasDisplay() {
        return true;
    }
}
