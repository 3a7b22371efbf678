/*
 * Holds the fixed description of one build target parameter: its value type, key, display name,
 * default XSL, widget style, visibility, selectable options and extra attributes. The constructor
 * copies the option and attribute maps, and the map getters return fresh copies, so callers cannot
 * change the stored maps afterwards.
 */
package com.mathworks.mde.explorer.build;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class BuildTargetParameter 
{
    /**
     * These are the value kinds a parameter can hold. DynamicBuildConfigurationImpl keeps each
     * value under the parameter's key, and its typed getters cast it to the matching Java type.
     */
    public enum Type { BOOLEAN, INT, STRING, STRING_LIST, ENUM, FILE, FILE_LIST, DIR, DIR_LIST, WARNING, VERSION, CLASS_MAPPING, FLAT_LIBRARY_MAPPING };
    
    private final String fKey;
    private final String fName;
    private final Type fType;
    private final String fDefaultXsl;
    private final String fWidgetStyle;
    private final boolean fVisible;
    private final Map<String, String> fOptions;
    /**
     * The explicit default option key; it may be null, in which case getDefaultOptionKey falls
     * back to the first option.
     */
    private final String fDefaultOptionKey;
    private final Map<String, String> fExtraAttributes;

    
    BuildTargetParameter(final Type type,
                         final String key,
                         final String name,
                         final String defaultXSL,
                         final Map<String, String> options,
                         final String defaultOptionKey,
                         final String widgetStyle,
                         final boolean visible,
                         final Map<String, String> extras)
    {
        this.fKey     = key;
        this.fName    = name;
        this.fType    = type;
                
        // A null options map becomes an empty one, so getOptions and getDefaultOptionKey never
        // meet null.
        if (options == null) {
            this.fOptions = new LinkedHashMap<String, String>();
        } else {
            this.fOptions = new LinkedHashMap<String, String>(options);
        }
                
        this.fDefaultOptionKey = defaultOptionKey;       
        this.fDefaultXsl       = defaultXSL;        
        this.fWidgetStyle      = widgetStyle;        
        this.fVisible          = visible;
        // Unlike options, extras must be non-null, because copying a null map into a TreeMap
        // throws NullPointerException. The TreeMap keeps the attributes sorted by name.
        this.fExtraAttributes  = new TreeMap<String, String>(extras);
    }
    
    
    public Type getType()
    {
        return this.fType;
    }
    
    
    public boolean isVisible()
    {
        return this.fVisible;
    }
    
    
    public String getKey()
    {
        return this.fKey;
    }
    
    
    public String getName()
    {
        return this.fName;
    }
    
    
    public String getWidgetStyle()
    {
        return this.fWidgetStyle;
    }

    
    public String getDefaultXsl()
    {
        return this.fDefaultXsl;
    }
    
    
    public Map<String, String> getExtraAttributes()
    {
        // Returns a sorted copy, so changes made by the caller leave this parameter untouched.
        return new TreeMap<String, String>(this.fExtraAttributes);
    }
    
    
    public Map<String, String> getOptions()
    {
        // The copy keeps the options in the order they were given to the constructor.
        return new LinkedHashMap<String, String>(this.fOptions);
    }
    
    
    public String getDefaultOptionKey()
    {
        // Without an explicit default, the first option in insertion order is used; for example,
        // options with keys "a" then "b" give "a". If there are no options as well, the result is
        // null.
        if (this.fDefaultOptionKey == null && this.fOptions.size() > 0) {
            return this.fOptions.keySet().iterator().next();
        } 
        return this.fDefaultOptionKey;
    }
}
