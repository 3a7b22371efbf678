// Stand-in for the maker's action data service: one property of an action that changed.
package com.mathworks.services.actiondataservice;

public class ActionChangeEvent {
    private final String fActionId;
    private final String fPropertyName;
    private final Object fNewValue;

    ActionChangeEvent(String actionId, String propertyName, Object newValue) {
        fActionId = actionId;
        fPropertyName = propertyName;
        fNewValue = newValue;
    }

    public String getActionID() {
        return fActionId;
    }

    public String getPropertyName() {
        return fPropertyName;
    }

    public Object getNewValue() {
        return fNewValue;
    }
}
