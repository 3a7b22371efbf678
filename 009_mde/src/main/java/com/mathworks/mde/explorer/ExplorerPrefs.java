/*
 * Defines the Current Directory preference keys as enum constants, each with a default kept as
 * text that the typed getters parse on every read. Every constant derives its storage key from its
 * own constant name through getKey and uses that key for each read and write through Prefs. Each
 * constructor call registers a PrefListener for the constant's key, and any change to that key is
 * forwarded as a ChangeEvent to the constant's ChangeListeners. List values are stored as one
 * string with the items joined by ';'.
 */
package com.mathworks.mde.explorer;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Current Directory preferences
 *
 */
public enum ExplorerPrefs {
    HISTORY_SIZE("20"),
    CWD_HISTORY_ELEMENTS(""),
    PROJECT_HISTORY_ELEMENTS(""),
    AUTO_REFRESH("true"),
    AUTO_REFRESH_INTERVAL("3"),
    PROJECT_AUTO_CD("false"),
    PROJECT_AUTO_RESTORE_EDITOR("false"),
    BUILTIN_PROJECT_FILE_EXCL("*.asv"),
    CUSTOM_PROJECT_FILE_EXCL(""),
    BUILTIN_PROJECT_FOLDER_EXCL("CVS"),
    CUSTOM_PROJECT_FOLDER_EXCL(""),
    DETAIL_VIEWER_SIZE("0"),
    DETAIL_VIEWER_RATIO("0"),
    DETAIL_VIEWER_COLLAPSED("false"),
    LAST_ACTIVE_VIEW(""),
    LAST_OPEN_PROJECT_FILE(""),
    LAST_PROJECT_GROUP_COLUMN(""),
    LAST_PROJECT_GROUP_MODE(""),
    LAST_FOLDER_GROUP_COLUMN("name"),
    LAST_FOLDER_GROUP_MODE(""),
    LAST_PROJECT_SORT_COLUMN("name"),
    LAST_FOLDER_SORT_COLUMN(""),
    LAST_PROJECT_SORT_DESCENDING("false"),
    LAST_FOLDER_SORT_DESCENDING("false"),
    LAST_FOLDER_OPEN_GROUPS(""),
    LAST_PROJECT_OPEN_GROUPS(""),
    LAST_FOLDER_COLUMN_SIZES(""),
    LAST_PROJECT_COLUMN_SIZES(""),
    LAST_FOLDER_VISIBLE_COLUMNS("icon;name;modified"),
    LAST_PROJECT_VISIBLE_COLUMNS("icon;name;modified;location"),
    LAST_PROJECT_COLUMN_ORDER("icon;name;size;modified;location"),
    LAST_FOLDER_COLUMN_ORDER("icon;name;size;modified"),
    SHOW_FILTER_FIELD("false"),
    CONFIRM_MAT_REPLACE("true"),
    NO_PASSIVE_MONITORING("false"),
    NO_NATIVE_STAT("false"),
    NO_PERMISSION_CHECK("false"),
    NO_PLUGINS("false"),
    NO_HIDING_FILES("false"),
    NO_NATIVE_ICONS("false");
    
    /**
     * Default as text: "20", "true" or "icon;name;modified". getInt, getBoolean and getStringList
     * parse it on each call, so it must suit the getter used on that constant.
     */
    private final String fDefault;
    /**
     * One listener list per constant, guarded by synchronizing on the list itself in add, remove
     * and the notification copy.
     */
    private final List<ChangeListener> fListeners;
    
    ExplorerPrefs(final String defValue)
    {
        fDefault = defValue;
        fListeners = new Vector<ChangeListener>();
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent prefevent) {
                final List<ChangeListener> listeners;
                synchronized (fListeners) {
                    // A copy is taken under the lock so callbacks run without holding it, and a
                    // listener that adds or removes listeners during notification does not change
                    // the list being iterated.
                    listeners = new Vector<ChangeListener>(fListeners);
                }
                
                final ChangeEvent e = new ChangeEvent(this);
                for (final ChangeListener listener : listeners) {
                    listener.stateChanged(e);
                }
            }
        }, getKey());
    }
    
    public String getString()
    {
        return Prefs.getStringPref(getKey(), fDefault);
    }

    public int getInt()
    {
        // The default is parsed on every call, so this is only usable on constants with an integer
        // default such as HISTORY_SIZE; on a "" default Integer.parseInt throws
        // NumberFormatException.
        return Prefs.getIntegerPref(getKey(), Integer.parseInt(fDefault));
    }

    public boolean getBoolean()
    {
        // Boolean.parseBoolean gives true only for "true" in any case, so a "" default reads as
        // false.
        return Prefs.getBooleanPref(getKey(), Boolean.parseBoolean(fDefault));
    }

    public String[] getStringList()
    {
        final String value = Prefs.getStringPref(getKey(), fDefault);
        // A blank or whitespace-only value yields an empty array rather than one empty element;
        // otherwise "icon;name;modified" splits into three items, and String.split drops trailing
        // empty items.
        if (value.trim().length() == 0)
            return new String[0]; 
        return value.split(";");
    }

    public void setString(String value)
    {
        Prefs.setStringPref(getKey(), value);
    }

    public void setInt(int value)
    {
        Prefs.setIntegerPref(getKey(), value);
    }

    public void setBoolean(boolean value)
    {
        Prefs.setBooleanPref(getKey(), value);
    }

    public void setStringList(String[] value)
    {
        // Joins with ';' between items and no trailing separator, so an empty array stores "" and
        // reads back as an empty array. A null array throws, and an item containing ';' reads back
        // as several items.
        final StringBuffer list = new StringBuffer();
        for (int i=0; i < value.length; i++) {
            list.append(value[i]);
            if (i < value.length - 1) {
                list.append(";");
            }
        }
        Prefs.setStringPref(getKey(), list.toString());
    }

    public void addChangeListener(ChangeListener listener)
    {
        synchronized (fListeners) {
            fListeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener)
    {
        synchronized (fListeners) {
            fListeners.remove(listener);
        }
    }

    public String getKey()
    {
        final StringBuffer key = new StringBuffer();
        key.append("Documents");
        // Starting at true keeps the first character as it is. After that, an underscore is
        // dropped and the character after it is kept unchanged, while every other character is
        // lowercased.
        boolean lastWasUnderscore = true;
        final String value = toString();
        for (int i=0; i < value.length(); i++) {
            if (lastWasUnderscore) {
                lastWasUnderscore = false;
                key.append(value.charAt(i));
            } else if (value.charAt(i) == '_') {
                lastWasUnderscore = true;
            } else {
                key.append(Character.toLowerCase(value.charAt(i)));
            }
        }
        // Worked example: AUTO_REFRESH_INTERVAL becomes "Documents" + "Auto" + "Refresh" +
        // "Interval" = "DocumentsAutoRefreshInterval".
        return key.toString();
    }

    public static String getDisplayName() {
        // ResourceBundle.getString throws MissingResourceException if the bundle or the key is
        // absent.
        ResourceBundle res = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
        return res.getString("title.CurrentDirectory");
    }

    public static String getFontPrefsTagName()
    {
        return "CurrentDirectory";
    }

    public static String getDefaultFont()
    {
        return "TextFont";
    }
}
