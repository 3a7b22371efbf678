package com.melralix.event;

import java.util.EventListener;

/** Answers the requests for addresses of a protocol that the program registers. */
public interface ProtocolListener extends EventListener {

    public void onOpen(ProtocolEvent event);
}
