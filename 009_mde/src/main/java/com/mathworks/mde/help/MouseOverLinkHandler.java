package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.messages.HelpSystemMessageHandler;

import java.util.Map;

/**
 * A page of the JavaScript help browser tells of the link under the mouse: the active help browser shows it
 * in its status bar.
 */
final class MouseOverLinkHandler implements HelpSystemMessageHandler {
    @Override
    public void handleMessage(Map<String, Object> message) {
        JsHelpBrowserClient client = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        if (client != null) {
            client.setStatusBarText(String.valueOf(message.get("url")));
        }
    }
}
