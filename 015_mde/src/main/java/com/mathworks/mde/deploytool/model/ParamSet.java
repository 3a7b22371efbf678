package com.mathworks.mde.deploytool.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/*
 *  A parameter set.  A parameter set is a logical grouping of parameters,
 *  and includes a name, description, and associated panel.
 */
public final class ParamSet
{
    private final String fName;
    private final String fKey;
    private final String fDescription;
    private final String fPanelClassName;
    private final String fHelpTopicKey;
    private final List<Param> fParameters;
    private final Map<Param,String> fCategorization;
    private final Map<Param,Set<Param>> fStringGroups;

    public ParamSet(
        final String key,
        final String name,
        final String description,
        final String panelClassName,
        final String helpTopicKey,
        final List<Param> parameters,
        final Map<Param,String> categorization )
    {
        this( key, name, description, panelClassName, helpTopicKey, parameters, categorization,
              new HashMap<Param,Set<Param>>() );
    }

    /**
     * The string groups map each param of a group to the group's params, which are edited in one
     * place, one at a time.
     */
    public ParamSet(
        final String key,
        final String name,
        final String description,
        final String panelClassName,
        final String helpTopicKey,
        final List<Param> parameters,
        final Map<Param,String> categorization,
        final Map<Param,Set<Param>> stringGroups )
    {
        fStringGroups = new HashMap<>( stringGroups );
        fKey = key;
        fName = name;
        fDescription = description;
        fPanelClassName = panelClassName;
        fHelpTopicKey = helpTopicKey;
        // The parameter list is copied into a Vector, keeping its order. getParams hands out
        // another copy, so the set's membership cannot change after construction.
        fParameters = new Vector<>( parameters );
        // Param does not override equals, so a category is found only for the same Param instances
        // given here.
        fCategorization = new LinkedHashMap<>( categorization );
    }

    /**
     * Returns the class name of the panel for this parameter set.
     */
    public String getPanelClassName()
    {
        return fPanelClassName;
    }

    /**
     * Returns the description of the parameter set.
     */
    public String getDescription()
    {
        return fDescription;
    }

    /**
     * Returns the help topic key for mapping to HTML help.
     */
    public String getHelpTopicKey()
    {
        return fHelpTopicKey;
    }

    /**
     * Returns the name of the parameter set.
     */
    public String getName()
    {
        return fName;
    }

    /**
     * Returns the key for this parameter set.
     */
    public String getKey()
    {
        return fKey;
    }

    public List<Param> getParams()
    {
        return new Vector<>( fParameters );
    }

    /**
     * Returns null for a param in no string group.
     */
    public Set<Param> getStringGroup( final Param param )
    {
        return fStringGroups.get( param );
    }

    /**
     * The params of the set by the label of the subset they are shown in, or null when the set is
     * shown whole, as every set that a plugin defines is.
     */
    public Map<String,List<Param>> getSubsets()
    {
        return null;
    }

    public String getCategoryName( final Param param )
    {
        // Returns null for a param with no category.
        return fCategorization.get( param );
    }
}
