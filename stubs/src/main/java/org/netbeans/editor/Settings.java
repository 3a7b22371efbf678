// Stand-in for the old NetBeans editor library: the editor settings, kept in one map per kit class. The
// registered initializers fill each kit class's map on first use; a value not in a kit's map is looked up
// in the maps of its superclasses. An Evaluator found as a value is asked for the value.
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Settings {
    private static final List<Object[]> initializers = new ArrayList<Object[]>();
    private static final Map<Class, Map<String, Object>> kitMaps = new HashMap<Class, Map<String, Object>>();

    private Settings() {
    }

    public static void addInitializer(Initializer initializer) {
        addInitializer(initializer, 0);
    }

    /** Initializers run in the order of their priority, lowest first, each after those of its priority. */
    public static synchronized void addInitializer(Initializer initializer, int priority) {
        int i = 0;
        while (i < initializers.size() && (Integer) initializers.get(i)[1] <= priority) {
            i++;
        }
        initializers.add(i, new Object[]{initializer, priority});
        kitMaps.clear();
    }

    public static synchronized Object getValue(Class kitClass, String settingName) {
        for (Class c = kitClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Object value = kitMap(c).get(settingName);
            if (value instanceof Evaluator) {
                return ((Evaluator) value).getValue(kitClass, settingName);
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** Sets one setting of a kit class, over what its initializers put there. */
    public static synchronized void setValue(Class kitClass, String settingName, Object value) {
        kitMap(kitClass).put(settingName, value);
        Map<String, Object> set = setValues.get(kitClass);
        if (set == null) {
            setValues.put(kitClass, set = new HashMap<String, Object>());
        }
        set.put(settingName, value);
    }

    private static final Map<Class, Map<String, Object>> setValues = new HashMap<Class, Map<String, Object>>();

    private static Map<String, Object> kitMap(Class kitClass) {
        Map<String, Object> map = kitMaps.get(kitClass);
        if (map == null) {
            map = new HashMap<String, Object>();
            for (Object[] entry : initializers) {
                ((Initializer) entry[0]).updateSettingsMap(kitClass, map);
            }
            if (setValues.containsKey(kitClass)) {
                map.putAll(setValues.get(kitClass));
            }
            kitMaps.put(kitClass, map);
        }
        return map;
    }

    /** Puts the settings of a kit class into its map. */
    public interface Initializer {
        String getName();

        void updateSettingsMap(Class kitClass, Map settingsMap);
    }

    public abstract static class AbstractInitializer implements Initializer {
        private final String name;

        public AbstractInitializer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** A value worked out when it is asked for. */
    public interface Evaluator {
        Object getValue(Class kitClass, String settingName);
    }
}
