/*
 * Defines the browser interop message channels, each binding a channel ID string to a message
 * handler through one subscriber created when the enum loads. activateAll and deactivateAll switch
 * every channel's subscriber on or off together.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.messages.HelpSystemMessageHandler;
import com.mathworks.mlwidgets.help.messages.HelpSystemMessageSubscriber;

/**
 * Browser interop channels
 */
public enum BrowserDTClientMessageChannel {

    MOUSE_OVER_LINK("mouseoverlink", new MouseOverLinkHandler()),
    MOUSE_OUT_LINK("mouseoutlink", new MouseOutLinkHandler());

    private final HelpSystemMessageSubscriber fHelpSystemMessageSubscriber;

    BrowserDTClientMessageChannel(HelpSystemMessageSubscriber subscriber) {
        fHelpSystemMessageSubscriber = subscriber;
    }

    /**
     * Wraps the ID and handler in a new subscriber, so each constant owns exactly one subscriber
     * instance.
     */
    BrowserDTClientMessageChannel(String channelID, HelpSystemMessageHandler messageHandler) {
        this(new HelpSystemMessageSubscriber(channelID, messageHandler));
    }

    /**
     * Iterates values(), so any constant added later is activated without changing this method.
     */
    public static void activateAll() {
        for (BrowserDTClientMessageChannel messageChannel : BrowserDTClientMessageChannel.values()) {
            messageChannel.getHelpSystemMessageSubscriber().activate();
        }
    }

    public static void deactivateAll() {
        for (BrowserDTClientMessageChannel messageChannel : BrowserDTClientMessageChannel.values()) {
            messageChannel.getHelpSystemMessageSubscriber().deactivate();
        }
    }

    public HelpSystemMessageSubscriber getHelpSystemMessageSubscriber() {
        return fHelpSystemMessageSubscriber;
    }
}
