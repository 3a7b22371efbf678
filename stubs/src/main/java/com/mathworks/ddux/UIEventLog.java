// Stand-in for the maker's usage-logging service (not rebuilt): what receives a logged UI event.
package com.mathworks.ddux;

import java.util.Map;

public interface UIEventLog {
    void logUIEvent(String product, String scope, String id, ddux.ElementType elementType, ddux.EventType eventType,
                    Map<String, String> parameters);
}
