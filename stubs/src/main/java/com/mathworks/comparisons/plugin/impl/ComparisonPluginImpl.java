// Stand-in for the maker's comparison framework (see register/impl/ComparisonTypeFileExtensionImpl): a plug-in
// holds its components; the framework loads the plug-ins listed in META-INF/services and hands each comparison
// type to the comparison tool (mde.difftool.DiffReportGroup), which runs it for the files of its extensions.
package com.mathworks.comparisons.plugin.impl;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.mde.difftool.DiffReportGroup;
import com.mathworks.mde.difftool.FileTypeComparison;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public abstract class ComparisonPluginImpl implements ComparisonPlugin {
    private static boolean sLoaded;

    private final Map<Component, List<Object>> fComponents = new EnumMap<Component, List<Object>>(Component.class);

    protected void addComponentImplementation(Component component, Object implementation) {
        getComponentImplementations(component).add(implementation);
    }

    public List<Object> getComponentImplementations(Component component) {
        if (!fComponents.containsKey(component)) {
            fComponents.put(component, new ArrayList<Object>());
        }
        return fComponents.get(component);
    }

    /** Loads the plug-ins once and registers their comparison types with the comparison tool. */
    public static synchronized void loadPlugins() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        for (ComparisonPlugin plugin : ServiceLoader.load(ComparisonPlugin.class)) {
            for (Object type : plugin.getComponentImplementations(Component.COMPARISONTYPE)) {
                if (type instanceof FileTypeComparison) {
                    DiffReportGroup.getInstance().registerFileTypeHandler((FileTypeComparison) type);
                }
            }
        }
    }
}
