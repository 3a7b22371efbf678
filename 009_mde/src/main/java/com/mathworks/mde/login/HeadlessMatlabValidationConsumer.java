/*
 * Validation consumer for a headless session: it reports no display and returns null as its
 * invoking component.
 */
package com.mathworks.mde.login;

import com.mathworks.login.ValidationConsumer;

import java.awt.Component;

public class HeadlessMatlabValidationConsumer implements ValidationConsumer {
    public boolean hasDisplay() {
        return false;
    }

    public Component getInvoker() {
        return null;
    }
}
