// Stand-in for the maker's settings service: one setting of a node, of a Boolean, Integer or String type. A
// value set is kept in Prefs under "<node path>.<name>"; until one is set, the node's factory value is read.
package com.mathworks.services.settings;

import com.mathworks.services.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Setting<T> {
    private final Class<T> fType;
    private final String fKey;
    private final String fFactoryFile;
    private final String fFactoryKey;

    public Setting(SettingPath path, Class<T> type, String name) throws SettingNotFoundException {
        if (path.getPath().isEmpty()) {
            throw new SettingNotFoundException("A setting needs a node below the root: " + name);
        }
        fType = type;
        fKey = path.getPath() + "." + name;
        int dot = fKey.indexOf('.');
        fFactoryFile = "/settings/" + fKey.substring(0, dot) + ".properties";
        fFactoryKey = fKey.substring(dot + 1);
    }

    public T get() throws SettingNotFoundException, SettingTypeException {
        String value = Prefs.getStringPref(fKey, null);
        if (value == null) {
            Properties factory = new Properties();
            try (InputStream in = Setting.class.getResourceAsStream(fFactoryFile)) {
                if (in != null) {
                    factory.load(in);
                }
            } catch (IOException e) {
                throw new SettingNotFoundException(e.getMessage());
            }
            value = factory.getProperty(fFactoryKey);
        }
        if (value == null) {
            throw new SettingNotFoundException("No value for the setting " + fKey);
        }
        if (fType == Boolean.class) {
            return fType.cast(Boolean.valueOf(value));
        }
        if (fType == Integer.class) {
            try {
                return fType.cast(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                throw new SettingTypeException("Not a whole number: " + fKey + " = " + value);
            }
        }
        return fType.cast(value);
    }

    public void set(T value) throws SettingException {
        if (!fType.isInstance(value)) {
            throw new SettingException("Not a " + fType.getSimpleName() + ": " + value);
        }
        Prefs.setStringPref(fKey, String.valueOf(value));
    }

    /** Sets the value at the level; only the user level can be written. */
    public void set(T value, SettingLevel level) throws SettingValidationException, SettingAccessException {
        if (level != SettingLevel.USER) {
            throw new SettingAccessException("Only the user level can be written: " + fKey);
        }
        if (!fType.isInstance(value)) {
            throw new SettingValidationException("Not a " + fType.getSimpleName() + ": " + value);
        }
        Prefs.setStringPref(fKey, String.valueOf(value));
    }

    /** Whether a value is set at the level (the factory level always has its value). */
    public boolean isSet(SettingLevel level) throws SettingAccessException {
        return level == SettingLevel.FACTORY || Prefs.getStringPref(fKey, null) != null;
    }

    /** Drops the value of the level, so the factory value is read again. */
    public void unset(SettingLevel level) throws SettingAccessException {
        if (level != SettingLevel.USER) {
            throw new SettingAccessException("Only the user level can be unset: " + fKey);
        }
        Prefs.removePref(fKey);
    }
}
