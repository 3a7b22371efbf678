// Stand-in for the maker's services library PrefListener: told when a preference it listens to changes.
package com.mathworks.services;

public interface PrefListener extends java.util.EventListener {
    void prefChanged(PrefEvent event);
}
