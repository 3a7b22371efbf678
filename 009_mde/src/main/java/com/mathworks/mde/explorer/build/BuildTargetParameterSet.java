/*
 * Groups an ordered list of build target parameters under a key, name, description and panel class
 * name, and records the category each parameter is shown under. Both collections are copied when
 * the set is constructed. The parameter list is copied again on every read, so the set stays
 * unchanged after it is built.
 */
package com.mathworks.mde.explorer.build;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class BuildTargetParameterSet 
{
    private final String                                fKey;
    private final String                                fName;
    private final String                                fDescription;
    private final String                                fPanelClassName;
    private final List<BuildTargetParameter> fParameters;
    /**
     * Maps each parameter to its category name. BuildTargetParameter does not override equals or
     * hashCode, so lookups match by identity and need the very instances held in fParameters.
     */
    private final Map<BuildTargetParameter, String>     fCategorization;

    
    BuildTargetParameterSet(final String key,
                            final String name,
                            final String description,
                            final String panelClassName,
                            final List<BuildTargetParameter> parameters,
                            final Map<BuildTargetParameter, String> categorization)
    {
        this.fKey             = key;
        this.fName            = name;
        this.fDescription     = description;
        this.fPanelClassName  = panelClassName;
        
        // Both parameters and categorization must be non-null, because copying a null collection
        // throws NullPointerException.
        this.fParameters      = new Vector<BuildTargetParameter>(parameters);
        this.fCategorization  = new LinkedHashMap<BuildTargetParameter, String>(categorization);
    }
    
    
    public String getPanelClassName()
    {
        return this.fPanelClassName;
    }
    
    
    public String getDescription()
    {
        return this.fDescription;
    }
    
    
    public String getName()
    {
        return this.fName;
    }
    
    
    public String getKey()
    {
        return this.fKey;
    }
    
    
    public List<BuildTargetParameter> getParameters()
    {
        // Callers get their own list, so adding or removing entries does not affect this set.
        return new Vector<BuildTargetParameter>(this.fParameters);
    }
    
    
    public String getCategoryName(final BuildTargetParameter parameter)
    {
       // Returns null for a parameter that has no category entry.
       return this.fCategorization.get(parameter);
    }
}
