// Stand-in for the maker's font preferences: holds the code font and the listeners that want to hear of it.
package com.mathworks.services;

import java.awt.Font;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FontPrefs {
    private static Font sCodeFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    private static final List<FontListener> sCodeFontListeners = new CopyOnWriteArrayList<FontListener>();

    /** A font given in points, at the size that shows it in points on this screen (Java draws 72 to the inch). */
    public static Font convertPointToJavaFont(Font font) {
        int resolution;
        try {
            resolution = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (java.awt.HeadlessException e) {
            resolution = 72;
        }
        return font.deriveFont(font.getSize2D() * resolution / 72f);
    }

    public static Font getCodeFont() {
        return sCodeFont;
    }

    public static void addCodeFontListener(FontListener listener) {
        sCodeFontListeners.add(listener);
    }
    private static Font sTextFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final List<FontListener> sTextFontListeners = new CopyOnWriteArrayList<FontListener>();
    public static Font getTextFont() {
        return sTextFont;
    }
    public static void addTextFontListener(FontListener listener) {
        sTextFontListeners.add(listener);
    }
    public static void removeTextFontListener(FontListener listener) {
        sTextFontListeners.remove(listener);
    }

    /** The font of a component's preference ("<component>Font" in Prefs), else the code font. */
    public static Font getFontForComponent(String component) {
        return Prefs.getFontPref(component.replace(" ", "") + "Font", sCodeFont);
    }

    public static void addFontListener(String component, final FontListener listener) {
        final String key = component.replace(" ", "") + "Font";
        PrefListener wrapper = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                listener.fontChanged(getFontForComponent(key.substring(0, key.length() - 4)));
            }
        };
        sComponentFontListeners.put(listener, wrapper);
        Prefs.addListener(wrapper, key);
    }

    private static final java.util.Map<FontListener, PrefListener> sComponentFontListeners =
        new java.util.concurrent.ConcurrentHashMap<FontListener, PrefListener>();

    public static void removeFontListener(String component, FontListener listener) {
        PrefListener wrapper = sComponentFontListeners.remove(listener);
        if (wrapper != null) {
            Prefs.removeListener(wrapper);
        }
    }

    /** The font sized in points of a 72 dpi screen rather than in pixels: the same font here. */
    public static Font convertJavaToPointFont(Font font) {
        return font;
    }
}
