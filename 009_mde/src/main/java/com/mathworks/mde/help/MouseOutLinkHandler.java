package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.messages.HelpSystemMessageHandler;

import java.util.Map;

/**
 * A page of the JavaScript help browser tells that the mouse left a link: the active help browser's status bar
 * is cleared.
 */
final class MouseOutLinkHandler implements HelpSystemMessageHandler {
    @Override
    public void handleMessage(Map<String, Object> message) {
        JsHelpBrowserClient client = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        if (client != null) {
            client.setStatusBarText("");
        }
    }
}
