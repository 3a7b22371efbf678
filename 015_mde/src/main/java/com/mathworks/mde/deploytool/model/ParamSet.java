package com.mathworks.mde.deploytool.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    public ParamSet(
        final String key,
        final String name,
        final String description,
        final String panelClassName,
        final String helpTopicKey,
        final List<Param> parameters,
        final Map<Param,String> categorization )
    {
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

    public String getCategoryName( final Param param )
    {
        // Returns null for a param with no category.
        return fCategorization.get( param );
    }
}
