// Stand-in for the maker's object registry listener: told when registered objects change, move or come and go.
package com.mathworks.services;

public interface ObjectRegistryListener {
    void objectChanged(ObjectRegistryEvent event);

    void objectMoved(ObjectRegistryEvent event);

    void objectRegistered(ObjectRegistryEvent event);

    void objectUnregistered(ObjectRegistryEvent event);

    void transactionStarted(ObjectRegistryEvent event);

    void transactionEnded(ObjectRegistryEvent event);
}
