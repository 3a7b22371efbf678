// Stand-in for the maker's docking desktop framework: DTLayoutLibrary, the desktop's named layouts
// (factory layouts read from XML resources).
package com.mathworks.mwswing.desk;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DTLayoutLibrary {
    private final List<String> fNames = new ArrayList<String>();
    private final List<URL> fLayouts = new ArrayList<URL>();

    public void addFactoryLayout(String name, URL layout) {
        fNames.add(name);
        fLayouts.add(layout);
    }

    public URL getFactoryLayout(int index) {
        return fLayouts.get(index);
    }
}
