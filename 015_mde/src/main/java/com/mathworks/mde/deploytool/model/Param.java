/*
 * Holds the fixed definition of one project parameter and resolves its current value against a
 * project. The definition covers its key, display text, type, options, file filters, optional
 * widget class, two attribute maps and dynamic rules for its default, visibility and enablement.
 * evaluate returns the value that the project's configuration has set for the key, and otherwise
 * falls back to evaluateDefault. evaluateDefault renders the configuration as XSL input, applies
 * the default-value rule to it, and lets the ParamType turn the resulting XML into a typed value;
 * with no rule, the type's fixed default is used. The held collections are copied on the way in
 * and again on the way out.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.filechooser.FileFilter;

public final class Param
{
    private final ResourceStringProvider fResourceProvider;
    private final String fKey;
    private final String fName;
    private final ParamType fType;
    private final String fDescription;
    private final boolean fShouldSaveUnsetValue;
    private final DynamicTargetAttribute fDefaultValue;
    private final DynamicTargetAttribute fVisible;
    private final DynamicTargetAttribute fEnabled;
    private final Map<String,String> fOptions;
    private final List<FileFilter> fFileFilters;
    private final String fCustomWidgetClass;
    private final Map<String,String> fExtraAttributes;
    private final Map<String,String> fInfrastructureAttributes;

    public Param(final ParamType type,
                 final ResourceStringProvider resourceProvider,
                 final String key,
                 final String name,
                 final String description,
                 final DynamicTargetAttribute defaultValueXslt,
                 final Map<String,String> options,
                 final List<FileFilter> fileFilters,
                 final String customWidgetClass,
                 final boolean shouldSaveUnsetValue,
                 final DynamicTargetAttribute visibleXslt,
                 final DynamicTargetAttribute enabledXslt,
                 final Map<String,String> inputAttributesXml,
                 final Map<String,String> outputAttributesXml)
    {
        fResourceProvider = resourceProvider;
        fKey = key;
        fName = name;
        fDescription = description;
        fType = type;
        // A null filter list or option map becomes an empty one. The LinkedHashMap keeps the
        // caller's option order, which ENUM relies on when it takes the first option key as its
        // default.
        fFileFilters = ( fileFilters == null ? new ArrayList<>( 0 ) : new ArrayList<>( fileFilters ) );
        fOptions = ( options == null ? new LinkedHashMap<>() : new LinkedHashMap<>( options ) );
        fDefaultValue = defaultValueXslt;
        fCustomWidgetClass = customWidgetClass;
        fVisible = visibleXslt;
        fShouldSaveUnsetValue = shouldSaveUnsetValue;
        fEnabled = enabledXslt;

        // These two maps have no null check, and the TreeMap copy constructor throws
        // NullPointerException on null, so callers must pass maps, even empty ones. The output map
        // becomes the extra attributes and the input map becomes the infrastructure attributes,
        // each sorted by attribute name.
        fExtraAttributes = new TreeMap<>( outputAttributesXml );
        fInfrastructureAttributes = new TreeMap<>( inputAttributesXml );
    }

    public ResourceStringProvider getResourceProvider()
    {
        return fResourceProvider;
    }

    public DynamicTargetAttribute getDefaultValueAttribute()
    {
        return fDefaultValue;
    }

    public String getCustomWidgetClassName()
    {
        return fCustomWidgetClass;
    }

    public ParamType getType()
    {
        return fType;
    }

    public DynamicTargetAttribute getVisibleAttribute()
    {
        return fVisible;
    }

    public DynamicTargetAttribute getEnabledAttribute()
    {
        return fEnabled;
    }

    public boolean shouldSaveUnsetValue()
    {
        return fShouldSaveUnsetValue;
    }

    public String getKey()
    {
        return fKey;
    }

    public String getName()
    {
        return fName;
    }

    public String getDescription()
    {
        return fDescription;
    }

    public List<FileFilter> getFileFilters()
    {
        return new ArrayList<>( fFileFilters );
    }

    public XmlReader getDefaultValue( final XmlReader context )
    {
        // fDefaultValue is dereferenced here without the null check that evaluateDefault makes, so
        // this requires a param that has a default-value rule.
        return fDefaultValue.evaluate( context );
    }

    public Map<String,String> getExtraAttributes()
    {
        return new TreeMap<>( fExtraAttributes );
    }

    public Map<String,String> getInfrastructureAttributes()
    {
        return new TreeMap<>( fInfrastructureAttributes );
    }

    public LinkedHashMap<String,String> getOptions()
    {
        return new LinkedHashMap<>( fOptions );
    }

    public Object evaluate( final Project configuration )
    {
        return evaluate( configuration, new XmlGenerationContext() );
    }

    public Object evaluate( final Project configuration, final XmlGenerationContext context )
    {
        // A value explicitly set in the configuration wins. A null return counts as unset and
        // falls through to the default.
        final Object set = configuration.getConfiguration().getSetParameterValue( fKey );
        if( set != null ) {
            return set;
        }
        else {
            return evaluateDefault( configuration, context );
        }
    }

    public Object evaluateDefault( final Project configuration )
    {
        return evaluateDefault( configuration, new XmlGenerationContext() );
    }

    public Object evaluateDefault( final Project configuration, final XmlGenerationContext context )
    {
        if( fDefaultValue != null ) {
            XmlReader defaulted = null;
            String xsl = null;
            try {
                // The configuration is serialized with the context narrowed to this key and build
                // deliverables excluded. That XML is parsed and becomes the input the
                // default-value rule is evaluated against.
                xsl = ProjectManager.configurationToXslInput( configuration, new XmlGenerationContext( context,
                                                                                                       fKey ).withFlags(
                    XmlGenerationFlag.EXCLUDE_BUILD_DELIVERABLES ) );
                final XmlReader xslResult = XmlApi.getInstance().read( xsl );
                defaulted = fDefaultValue.evaluate( xslResult );
                // The type checks and converts the generated XML; for example, BOOLEAN accepts
                // only the text "true" or "false".
                return fType.deserialize( configuration, this, defaulted );
            } catch( InvalidParameterValueException ex ) {
                throw new IllegalStateException(
                    "The default parameter XSL for " + fKey + " generated the unacceptable result: " + defaulted.getXML() );
            }
            catch( IOException ex ) {
                throw new IllegalStateException(
                    "The default parameter XSL for " + fKey + " generated seriously malformed XML: " + xsl );
            }
        }
        else {
            // With no default rule, the type's fixed default is used: false for BOOLEAN, 0 for
            // INT, the first option key for ENUM, and null for STRING.
            return fType.getDefaultValue( this );
        }
    }
}
