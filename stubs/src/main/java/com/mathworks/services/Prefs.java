// Stand-in for the maker's services library Prefs: the preference store, kept in a properties file.
package com.mathworks.services;

public class Prefs {
    // The file: system property "prefs.file", else .mathworks-prefs.properties in the home folder.
    private static final java.io.File FILE = new java.io.File(System.getProperty("prefs.file",
            System.getProperty("user.home") + java.io.File.separator + ".mathworks-prefs.properties"));
    private static final java.util.Properties PROPS = new java.util.Properties();

    static {
        load();
    }

    /** Reads the preferences again from their file, as another program may have changed them. */
    public static synchronized void load() {
        try (java.io.InputStream in = new java.io.FileInputStream(FILE)) {
            PROPS.load(in);
        } catch (java.io.IOException e) {
            // no file yet: every preference has its default
        }
    }

    private static synchronized String get(String key) {
        return PROPS.getProperty(key);
    }

    private static synchronized void set(String key, String value) {
        PROPS.setProperty(key, value);
        try (java.io.OutputStream out = new java.io.FileOutputStream(FILE)) {
            PROPS.store(out, "preferences");
        } catch (java.io.IOException e) {
            // the value stays for this session
        }
        for (java.util.Map.Entry<PrefListener, String> l : LISTENERS) {
            if (key.startsWith(l.getValue())) {
                l.getKey().prefChanged(new PrefEvent(key));
            }
        }
    }

    private static final java.util.concurrent.CopyOnWriteArrayList<java.util.Map.Entry<PrefListener, String>> LISTENERS =
            new java.util.concurrent.CopyOnWriteArrayList<java.util.Map.Entry<PrefListener, String>>();

    /** The listener is told of every change to a preference whose key starts with the prefix (a listener
     * may be added for several prefixes). */
    public static void addListener(PrefListener listener, String prefix) {
        LISTENERS.addIfAbsent(new java.util.AbstractMap.SimpleImmutableEntry<PrefListener, String>(listener, prefix));
    }

    public static void removeListener(PrefListener listener) {
        LISTENERS.removeIf(l -> l.getKey() == listener);
    }

    public static void removeListener(PrefListener listener, String prefix) {
        LISTENERS.removeIf(l -> l.getKey() == listener && l.getValue().equals(prefix));
    }

    /** The stored text of the preference, or null when it has none. */
    public static String getPref(String key) {
        return get(key);
    }

    public static Double getDoublePref(String key, Double defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Double.valueOf(v);
    }

    public static void setDoublePref(String key, Double value) {
        setStringPref(key, String.valueOf(value));
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public static void setBooleanPref(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    public static int getIntegerPref(String key, int defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public static void setIntegerPref(String key, int value) {
        set(key, String.valueOf(value));
    }

    /** The folder of the preference file. */
    public static String getPropertyDirectory() {
        return FILE.getAbsoluteFile().getParent();
    }

    /** The preference folder of an earlier release; there is none here, so it is the current one. */
    public static String getPreviousPropertyDirectory() {
        return getPropertyDirectory();
    }

    public static String getStringPref(String key, String defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : v;
    }

    public static void setStringPref(String key, String value) {
        set(key, value);
    }

    /** Drops the stored value of the key, so its default is read again. */
    public static synchronized void removePref(String key) {
        PROPS.remove(key);
        try (java.io.OutputStream out = new java.io.FileOutputStream(FILE)) {
            PROPS.store(out, "preferences");
        } catch (java.io.IOException e) {
            // the removal holds for this session
        }
    }

    /** A rectangle is stored as x, y, width and height ("10,20,300,200"). */
    public static java.awt.Rectangle getRectanglePref(String key, java.awt.Rectangle defaultValue) {
        String v = get(key);
        if (v == null) {
            return defaultValue;
        }
        String[] p = v.split(",");
        return new java.awt.Rectangle(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
    }

    /** The stored rectangle, or an empty one (all zero) when none is stored. */
    public static java.awt.Rectangle getRectanglePref(String key) {
        return getRectanglePref(key, new java.awt.Rectangle());
    }

    public static void setRectanglePref(String key, java.awt.Rectangle r) {
        set(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    /** Whether a value is stored for the key. */
    public static boolean exists(String key) {
        return get(key) != null;
    }

    public static boolean getBooleanPref(String key) {
        return getBooleanPref(key, false);
    }

    public static String getStringPref(String key) {
        return getStringPref(key, null);
    }

    /** A font is stored as name, style and size ("Monospaced,0,12"). */
    public static java.awt.Font getFontPref(String key, java.awt.Font defaultValue) {
        String v = get(key);
        if (v == null) {
            return defaultValue;
        }
        String[] f = v.split(",");
        return new java.awt.Font(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }

    /** The stored font, or null when none is stored. */
    public static java.awt.Font getFontPref(String key) {
        return getFontPref(key, null);
    }

    public static void setFontPref(String key, java.awt.Font font) {
        set(key, font.getName() + "," + font.getStyle() + "," + font.getSize());
    }

    public static java.awt.Color getColorPref(String key, java.awt.Color defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : new java.awt.Color(Integer.parseInt(v), true);
    }

    public static void setColorPref(String key, java.awt.Color color) {
        set(key, String.valueOf(color.getRGB()));
    }
}
