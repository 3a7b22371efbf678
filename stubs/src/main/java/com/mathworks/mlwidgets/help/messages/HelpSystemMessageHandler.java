// Stand-in for the maker's help widgets: handles the messages of one help system channel.
package com.mathworks.mlwidgets.help.messages;

import java.util.Map;

public interface HelpSystemMessageHandler {
    void handleMessage(Map<String, Object> message);
}
