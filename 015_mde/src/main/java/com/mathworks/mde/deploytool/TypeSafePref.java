package com.mathworks.mde.deploytool;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Simple class to support type safe preference management. Usage is straight forward:
 * <ol>
 * <li>Organize your preferences into groups, where each group is represented with a static inner class.</li>
 * <li>Within the group instantiate one ore more of the pref type classes you need (Boolean, Integer, etc.).</li>
 * <li>Instantiate a Group object for your class.</li>
 * <li>Instantiate the needed Pref objects, making sure they are public and pass in the corresponding Group object.</li>
 * </ol>
 * For example:
 * <blockquote><pre>
 * public class MyClass {
 *     public static class SettingsGroup {
 *         private static final TypeSafePref.Group G = new TypeSafePref.Group(SettingsGroup.class, "Settings_");
 *         public static final TypeSafePref.String PathToCode = new TypeSafePref.String(G);
 *         public static final TypeSafePref.Integer SettingA = new TypeSafePref.Integer(G);
 *         public static final TypeSafePref.Boolean SettingB = new TypeSafePref.Boolean(G);
 *     }
 * 
 *     public void resetPreferences() {
 *         Prefs.setStringPref(SettingsGroup.PathToCode.getKey(), "c:/code");
 *         Prefs.setIntegerPref(SettingsGroup.SettingA.getKey(), 15);
 *         Prefs.setBooleanPref(SettingsGroup.SettingB.getKey(), true);
 *     }
 * 
 *     public void showPreferenceValues() {
 *         System.out.println("PathToCode: " + Prefs.getStringPref(SettingsGroup.PathToCode.getKey()));
 *         System.out.println("PathToCode: " + Prefs.getStringPref(SettingsGroup.PathToCode.getKey(), "c:/code"));
 *         System.out.println("SettingA: " + Prefs.getIntegerPref(SettingsGroup.SettingA.getKey()));
 *         System.out.println("SettingB: " + Prefs.getBooleanPref(SettingsGroup.SettingB.getKey()));
 *     }
 * 
 *     public void handlePreferenceChanged(PrefEvent e ) {
 *          System.out.println("Preference changed: " + e.getPrefName());
 *     }
 * }
 * </pre></blockquote>
 * 
 * Notice in the showPreferenceValues() method, we show how {@link Prefs#getStringPref(String)} and {@link Prefs#getStringPref(String,String)}
 * are used to retrieve String preference values. The corresponding methods exist for other types (Integer, Boolean, etc.).
 * 
 * The handlePreferenceChanged() method is provided to demonstrate that your class can still be a listener to preference changes (via {@link Prefs#addListener}).
 * 
 * This implementation relies on some fair use of Java Reflection to drive things and some boilerplate arrangement of the container classes for the preferences (SettingsGroup
 * in the above example, but could be named anything).
 */
public final class TypeSafePref {
    private TypeSafePref() {}
    /**
     * Builds a key from prefix plus field name. Underscores are dropped, the first character and
     * each one after an underscore keep their case, and the rest are lower-cased. For example,
     * "Settings_" plus "PathToCode" gives "SettingsPathtocode". With a double underscore, the
     * second '_' is kept as a leading character.
     */
    private static java.lang.String convertFieldNameToKey(java.lang.String prefix, java.lang.String fieldName) {
        final java.lang.String name = prefix + fieldName;
        final StringBuilder builder = new StringBuilder();
        boolean firstCharacter = true;
        for (int i = 0; i < name.length(); ++i) {
            if (firstCharacter) {
                builder.append(name.charAt(i));
                firstCharacter = false;
            } else if (name.charAt(i) == '_') {
                firstCharacter = true;
            } else {
                builder.append(java.lang.String.valueOf(name.charAt(i)).toLowerCase(Locale.ENGLISH));
            }
        }
        return builder.toString();
    }
    /**
     * Example: {1, 2, 3} with ';' gives "1;2;3". An empty array gives "". No delimiter is added
     * after the last element.
     */
    private static java.lang.String join(Object[] o, char delimiter) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < o.length; ++i) {
            builder.append(o[i]);
            if (i < o.length - 1) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }
    
    public static class Group {
        private final Class<?> fContainer;
        private final java.lang.String fPrefix;
        private int fIndex;
        
        public Group(Class<?> clazz, java.lang.String prefix) {
            fContainer = clazz;
            fPrefix = prefix;
        }
        
        /**
         * Hands out 0, 1, 2, ... in the order Prefs are constructed for this group; getKey relies
         * on that order.
         */
        synchronized int nextIndex() { return fIndex++; }
        public java.lang.String getPrefix() { return fPrefix; }
        public Class<?> getContainer() { return fContainer; }
    }
    
    public static abstract class Pref<T> {
        private final int fIndex;
        private final Group fGroup;
        private final T fDefault;
        private java.lang.String fKey;
        private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();

        /**
         * The key is resolved here through getKey, while the container class is still being
         * initialized. That works because reflection reads only field names and types, not their
         * values.
         */
        Pref(Group g, T defaultValue) {
            fDefault = defaultValue;
            fGroup = g;
            fIndex = fGroup.nextIndex();
            // One listener per Pref, registered for its key for as long as the Prefs service holds
            // it. It turns preference changes into ChangeEvents whose source is this Pref.
            Prefs.addListener(new PrefListener() {
                public void prefChanged(PrefEvent aPrefEvent) {
                    List<ChangeListener> localListeners;
                    // Listeners are copied under the lock and called outside it, so a callback may
                    // add or remove listeners without a concurrent modification.
                    synchronized (fListeners) {
                        localListeners = new ArrayList<ChangeListener>(fListeners);
                    }
                    ChangeEvent event = new ChangeEvent(Pref.this);
                    for (ChangeListener listener : localListeners) {
                        listener.stateChanged(event);
                    }
                }
            }, getKey());
        }

        /**
         * The n-th Pref built with a group maps to the n-th Pref-typed field from
         * getDeclaredFields. Any Pref field not created with this group, or a Pref created without
         * a field, shifts every later key.
         */
        public synchronized java.lang.String getKey() {
            if (fKey == null) {
                final Field[] fields = fGroup.getContainer().getDeclaredFields();
                int count = 0;
                for (Field field : fields) {
                    if (Pref.class.isAssignableFrom(field.getType())) {
                        if (count++ == fIndex) {
                            fKey = TypeSafePref.convertFieldNameToKey(fGroup.getPrefix(), field.getName());
                            break;
                        }
                    }
                }
            }
            // With assertions disabled, a missing match returns null and is retried on the next
            // call.
            assert (fKey != null);
            return fKey;
        }
        
        protected T getDefault() {
            return fDefault;
        }
        
        /**
         * The fListeners lock is what guards the list; removeChangeListener relies on that lock
         * alone.
         */
        public synchronized void addChangeListener(ChangeListener listener) {
            synchronized (fListeners) {
                fListeners.add(listener);
            }
        }

        public void removeChangeListener(ChangeListener listener) {
            synchronized (fListeners) {
                fListeners.remove(listener);
            }
        }
    }
    
    public static class String extends Pref<java.lang.String> {
        public String(Group g) {
            this(g, "");
        }
        public String(Group g, java.lang.String defaultValue) {
            super(g, defaultValue);
        }
        
        public java.lang.String get() {
            return Prefs.getStringPref(getKey(), getDefault());
        }
        public void set(java.lang.String value) {
            Prefs.setStringPref(getKey(), value);
        }
    }

    public static class Integer extends Pref<java.lang.Integer> {
        public Integer(Group g) {
            this(g, 0);
        }
        public Integer(Group g, java.lang.Integer defaultValue) {
            super(g, defaultValue);
        }

        public java.lang.Integer get() {
            return Prefs.getIntegerPref(getKey(), getDefault());
        }
        public void set(java.lang.Integer value) {
            Prefs.setIntegerPref(getKey(), value);
        }
    }

    public static class Boolean extends Pref<java.lang.Boolean> {
        public Boolean(Group g) {
            this(g, false);
        }
        public Boolean(Group g, java.lang.Boolean defaultValue) {
            super(g, defaultValue);
        }

        public java.lang.Boolean get() {
            return Prefs.getBooleanPref(getKey(), getDefault());
        }
        public void set(java.lang.Boolean value) {
            Prefs.setBooleanPref(getKey(), value);
        }
    }

    public static class Double extends TypeSafePref.Pref<java.lang.Double> {
        public Double(Group g) {
            this(g, 0.0d);
        }
        public Double(Group g, java.lang.Double defaultValue) {
            super(g, defaultValue);
        }

        public java.lang.Double get() {
            return Prefs.getDoublePref(getKey(), getDefault());
        }
        public void set(java.lang.Double value) {
            Prefs.setDoublePref(getKey(), value);
        }
    }

    /**
     * Stored as a single string preference with ';' between the values.
     */
    public static class IntegerArray extends Pref<java.lang.Integer[]> {
        public IntegerArray(Group g) {
            this(g, new java.lang.Integer[0]);
        }
        public IntegerArray(Group g, java.lang.Integer... defaultValue) {
            super(g, defaultValue);
        }

        public java.lang.Integer[] get() {
            // The default is joined into a string so it goes through the same parsing as a stored
            // value.
            return split(Prefs.getStringPref(getKey(), TypeSafePref.join(getDefault(), ';')));
        }
        public void set(java.lang.Integer[] value) {
            Prefs.setStringPref(getKey(), TypeSafePref.join(value, ';'));
        }
        
        /**
         * Whitespace-only input gives an empty array. StringTokenizer skips empty tokens, so
         * "1;;2" gives {1, 2}. A token that is not a number throws NumberFormatException.
         */
        private static java.lang.Integer[] split(java.lang.String list) {
            if (list.trim().length() == 0) {
                return new java.lang.Integer[0];
            } else {
                StringTokenizer tokenizer = new StringTokenizer(list, ";");
                java.lang.Integer[] result = new java.lang.Integer[tokenizer.countTokens()];
                for (int i = 0; i < result.length; ++i) {
                    result[i] = new java.lang.Integer(tokenizer.nextToken().trim());
                }
                return result;
            }
        }
    }

    public static class StringArray extends Pref<java.lang.String[]> {
        private final java.lang.String iDelimiters;

        public StringArray(Group g) {
            this(g, new char[] { ';' }, new java.lang.String[0]);
        }
        public StringArray(Group g, java.lang.String... defaultValue) {
            this(g, new char[] { ';' }, defaultValue);
        }
        public StringArray(Group g, char[] delimiters) {
            this(g, delimiters, new java.lang.String[0]);
        }
        public StringArray(Group g, char[] delimiters, java.lang.String... defaultValue) {
            // The default array is cloned, so later changes to the caller's varargs array don't
            // change the default.
            super(g, defaultValue.clone());
            assert (delimiters != null);
            assert (delimiters.length > 0);
            // Every character in delimiters splits on read, but only the first is written by set.
            // With {';', ','}, "a,b;c" reads as {a, b, c} and is saved as "a;b;c".
            iDelimiters = new java.lang.String(delimiters);
        }

        public java.lang.String[] get() {
            return split(Prefs.getStringPref(getKey(), TypeSafePref.join(getDefault(), iDelimiters.charAt(0))));
        }
        public void set(java.lang.String[] value) {
            Prefs.setStringPref(getKey(), TypeSafePref.join(value, iDelimiters.charAt(0)));
        }
        
        /**
         * Tokens are trimmed and empty tokens are dropped. A value containing a delimiter comes
         * back as several entries.
         */
        private java.lang.String[] split(java.lang.String list) {
            if (list.trim().length() == 0) {
                return new java.lang.String[0];
            } else {
                StringTokenizer tokenizer = new StringTokenizer(list, iDelimiters);
                java.lang.String[] result = new java.lang.String[tokenizer.countTokens()];
                for (int i = 0; i < result.length; ++i) {
                    result[i] = tokenizer.nextToken().trim();
                }
                return result;
            }
        }
    }
}
