// Stand-in for the maker's HTML widgets: the ways to open an address that a browser offers, by their id.
package com.mathworks.mlwidgets.html;

import java.util.EnumMap;
import java.util.Map;

public class OpenBrowserStrategies {
    private final Map<OpenBrowserStrategyId, OpenBrowserStrategy> fStrategies = new EnumMap<>(OpenBrowserStrategyId.class);

    public void addOpenBrowserStrategy(OpenBrowserStrategyId id, OpenBrowserStrategy strategy) {
        fStrategies.put(id, strategy);
    }

    public OpenBrowserStrategy getOpenBrowserStrategy(OpenBrowserStrategyId id) {
        return fStrategies.get(id);
    }
}
