/*
 * Callback handed a MessageEvent, through which it reads queued CCP messages.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventListener;

public interface QueueListener extends EventListener {

    public void newMessage(MessageEvent e);
    
}
