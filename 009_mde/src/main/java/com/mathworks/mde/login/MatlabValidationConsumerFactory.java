/*
 * Picks the validation consumer from the local graphics environment: a headless instance gets the
 * headless consumer, and any other gets the desktop-backed one, which reads the desktop main
 * frame.
 */
package com.mathworks.mde.login;

import com.mathworks.login.ValidationConsumer;
import com.mathworks.login.ValidationConsumerFactory;

import java.awt.GraphicsEnvironment;

public class MatlabValidationConsumerFactory implements ValidationConsumerFactory {

    @Override
    public ValidationConsumer createValidationConsumer() {
        if (!GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance()) {
            return new MatlabValidationConsumer();
        } else {
            return new HeadlessMatlabValidationConsumer();
        }
    }
}
