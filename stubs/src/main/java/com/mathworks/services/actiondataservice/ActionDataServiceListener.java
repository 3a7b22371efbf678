// Stand-in for the maker's action data service: told of the actions added, changed and deleted in a namespace.
package com.mathworks.services.actiondataservice;

public interface ActionDataServiceListener {
    void onActionChange(ActionChangeEvent event);

    void onActionAdded(String actionId);

    void onActionDeleted(String actionId);
}
