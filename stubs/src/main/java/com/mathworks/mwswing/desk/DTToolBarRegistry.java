// Stand-in for the maker's docking desktop framework: DTToolBarRegistry, the desktop's list of
// customizable tool bars, each with the registrant that applies a new configuration.
package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTToolBarRegistry {
    public interface Registrant {
        String getToolBarLabel(String key);

        DTToolBarInfo getToolBarInfo(String key);

        DTToolBarConfiguration getToolBarConfiguration(String key);

        void updateToolBars(String key, DTToolBarConfiguration config);
    }

    private final Map<String, Registrant> fRegistrants = new LinkedHashMap<String, Registrant>();

    public synchronized void register(String key, Registrant registrant) {
        fRegistrants.put(key, registrant);
    }

    public synchronized Registrant getRegistrant(String key) {
        return fRegistrants.get(key);
    }

    public synchronized List<String> getKeys() {
        return new ArrayList<String>(fRegistrants.keySet());
    }
}
