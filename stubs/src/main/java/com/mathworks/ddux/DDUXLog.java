// Stand-in for the maker's usage-logging service, which is not rebuilt: it accepts nothing and sends nothing
// anywhere; only a mock that a test sets receives the UI events logged to it.
package com.mathworks.ddux;

import java.util.Map;

public class DDUXLog {
    private static final DDUXLog sInstance = new DDUXLog();
    private volatile UIEventLog fMock;

    public static DDUXLog getInstance() {
        return sInstance;
    }

    public void setMock(UIEventLog mock) {
        fMock = mock;
    }

    public void logUIEvent(String product, String scope, String id, ddux.ElementType elementType,
                           ddux.EventType eventType, Map<String, String> parameters) {
        UIEventLog mock = fMock;
        if (mock != null) {
            mock.logUIEvent(product, scope, id, elementType, eventType, parameters);
        }
    }

    /** The element type of that name (any case, words apart by spaces or underscores); null for none. */
    public static ddux.ElementType elementTypeStringToEnum(String name) {
        return byName(ddux.ElementType.class, name);
    }

    /** The event type of that name (any case, words apart by spaces or underscores); null for none. */
    public static ddux.EventType eventTypeStringToEnum(String name) {
        return byName(ddux.EventType.class, name);
    }

    private static <E extends Enum<E>> E byName(Class<E> type, String name) {
        for (E value : type.getEnumConstants()) {
            if (value.name().equalsIgnoreCase(name.replace(' ', '_'))) {
                return value;
            }
        }
        return null;
    }
}
