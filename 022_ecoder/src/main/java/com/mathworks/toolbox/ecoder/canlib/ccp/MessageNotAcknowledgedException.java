/*
 * Checked exception reporting that a CCP message was not acknowledged, with an optional detail
 * message.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

public class MessageNotAcknowledgedException extends Exception {

    public MessageNotAcknowledgedException() {
        super();
    }

    public MessageNotAcknowledgedException(java.lang.String s) {
        super(s);
    }

}
