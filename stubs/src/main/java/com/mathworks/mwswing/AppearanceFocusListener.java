// Stand-in for the maker's Swing extension AppearanceFocusListener: told when a component should look
// focused or not.
package com.mathworks.mwswing;

public interface AppearanceFocusListener extends java.util.EventListener {
    void appearanceFocusGained(AppearanceFocusEvent event);

    void appearanceFocusLost(AppearanceFocusEvent event);
}
