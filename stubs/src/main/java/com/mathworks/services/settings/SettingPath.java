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

    public SettingPath(SettingPath base, String[] nodes) throws SettingException {
        StringBuilder path = new StringBuilder(base.fPath);
        for (String node : nodes) {
            if (node == null || node.isEmpty() || node.contains(".")) {
                throw new SettingException("Not a settings node name: " + node);
            }
            path.append(path.length() == 0 ? "" : ".").append(node);
        }
        fPath = path.toString();
    }

    String getPath() {
        return fPath;
    }
}
