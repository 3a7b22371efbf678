// Stand-in for the maker's settings service: a node of the settings tree ("matlab.appdesigner.startup").
// A node's factory values are read from the class path resource settings/<first node>.properties, whose
// keys are the rest of the node path and the setting's name.
package com.mathworks.services.settings;

import com.mathworks.mvm.context.MvmContext;

public class SettingPath {
    private final String fPath;

    /** The root of the settings tree of an engine session. */
    public SettingPath(MvmContext context) {
        fPath = "";
    }

    /** The node of the given path below the root of the engine's settings. */
    public SettingPath(com.mathworks.mvm.MVM engine, String... nodes) throws SettingNotFoundException {
        this(new SettingPath((com.mathworks.mvm.context.MvmContext) engine), nodes);
    }

    public SettingPath(SettingPath base, String[] nodes) throws SettingNotFoundException {
        StringBuilder path = new StringBuilder(base.fPath);
        for (String node : nodes) {
            if (node == null || node.isEmpty() || node.contains(".")) {
                throw new SettingNotFoundException("Not a settings node name: " + node);
            }
            path.append(path.length() == 0 ? "" : ".").append(node);
        }
        fPath = path.toString();
    }

    String getPath() {
        return fPath;
    }
}
