// Stand-in for the maker's settings service: shortcuts to setting nodes and settings.
package com.mathworks.services.settings;

public final class SettingUtils {
    private SettingUtils() {
    }

    /** The node of the settings tree with the given path below the root, e.g. ("matlab", "desktop"). */
    public static SettingPath getSettingPath(String... nodes) {
        try {
            return new SettingPath(new SettingPath(com.mathworks.mvm.context.MvmContext.get()), nodes);
        } catch (SettingNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static <T> Setting<T> getSetting(SettingPath path, Class<T> type, String name) throws SettingException {
        return new Setting<T>(path, type, name);
    }
}
