/*
 * Enumerates the value kinds a Param can have and, for each, how it is edited, defaulted, written
 * to and read from project XML, and compared. Each constant implements createDefaultWidget and
 * overrides only those hooks whose base behaviour does not fit. In the base behaviour,
 * getDefaultValue returns null, serialize writes the value as text, deserialize returns trimmed
 * text and rejects a missing one, and isEqual is a null-safe equals. createWidget is the entry
 * point for building an editor, and it prefers a custom widget class named by the Param over the
 * type's own widget. DIR and DIR_LIST reuse FILE and FILE_LIST for their XML form. Rejected XML
 * surfaces as InvalidParameterValueException, which Param.evaluateDefault reports along with the
 * offending XML.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.ParamWidget;
import com.mathworks.matlab.api.deploytool.WarningState;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.mde.deploytool.settingsui.BooleanWidget;
import com.mathworks.mde.deploytool.settingsui.DirListWidget;
import com.mathworks.mde.deploytool.settingsui.EnumWidget;
import com.mathworks.mde.deploytool.settingsui.EnumWidgetStyle;
import com.mathworks.mde.deploytool.settingsui.FileListWidget;
import com.mathworks.mde.deploytool.settingsui.FileOrDirWidget;
import com.mathworks.mde.deploytool.settingsui.IntWidget;
import com.mathworks.mde.deploytool.settingsui.StringListWidget;
import com.mathworks.mde.deploytool.settingsui.StringWidget;
import com.mathworks.mde.deploytool.settingsui.VersionWidget;
import com.mathworks.mde.deploytool.settingsui.WarningsWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public enum ParamType
{
    BOOLEAN
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new BooleanWidget( param.getKey(), param.getDescription(), param.getName() );
        }

        @Override
        protected Boolean getDefaultValue( final Param param )
        {
            return false;
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            // After the base trim, the match is exact and case-sensitive, so "True", "1" or "yes"
            // are rejected. Plain Boolean.valueOf would instead map any text other than "true" to
            // false.
            final String strValue = (String)super.deserialize( project, param, value );
            if( strValue.equals( "true" ) || strValue.equals( "false" ) ) {
                return Boolean.valueOf( strValue );
            }
            else {
                throw new InvalidParameterValueException( param.getKey(), value );
            }
        }

    }, INT
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            // Bounds come from the optional min and max infrastructure attributes, defaulting to 0
            // and Integer.MAX_VALUE. A negative value is therefore outside the widget's range
            // unless min is given.
            final int minValue = readOptionalIntegerAttribute( param, "min", 0 );
            final int maxValue = readOptionalIntegerAttribute( param, "max", Integer.MAX_VALUE );
            return new IntWidget( param.getKey(), param.getDescription(), minValue, maxValue );
        }

        @Override
        protected Integer getDefaultValue( final Param param )
        {
            return 0;
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            final String strValue = (String)super.deserialize( project, param, value );
            try {
                // Text the Integer constructor cannot parse becomes
                // InvalidParameterValueException, for example "1.5", "ten" or "3000000000", which
                // is above Integer.MAX_VALUE.
                return new Integer( strValue );
            }
            catch( Exception e ) {
                throw new InvalidParameterValueException( param.getKey(), value );
            }
        }

    }, STRING
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            // The lines attribute defaults to 1 and the columns attribute to 0; a non-integer
            // value for either throws IllegalArgumentException.
            final int numRows = readOptionalIntegerAttribute( param, "lines", 1 );
            final int numCols = readOptionalIntegerAttribute( param, "columns", 0 );
            // The flag becomes true only when the enabled rule, evaluated against static XSL input
            // rather than this project, yields exactly "false". A missing rule, a null result or
            // any evaluation exception leaves it false.
            boolean isEnabled = false;
            if ( param.getEnabledAttribute() != null ) {
                try {
                    final XmlReader context = ProjectManager.createStaticXslInput();
                    String enabled = param.getEnabledAttribute().evaluateString( context);
                    isEnabled = enabled != null && enabled.equals( "false");
                } catch (Exception ignore) {}
            }
            return new StringWidget( param.getKey(), param.getDescription(), numRows, numCols, isEnabled);
        }

        @Override
        protected String getDefaultValue( final Param param )
        {
            // STRING overrides neither serialize nor deserialize, so it is stored as plain trimmed
            // text.
            return null;
        }

    }, STRING_LIST
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new StringListWidget( param.getKey(), param.getDescription() );
        }

        @Override
        protected List<String> getDefaultValue( final Param param )
        {
            return new ArrayList<>( 0 );
        }

        @Override
        protected void serialize(
                                  final Project project,
                                  final Param param,
                                  final Object value,
                                  final XmlWriter writer, final boolean useFileAliases )
        {
            // The value must be a Collection; each element is written as an item element, which
            // deserialize reads back with readTextList("item").
            writer.writeText( "item", ((Collection<?>)value).toArray() );
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // items to or remove items from the result.
            return Arrays.asList( value.readTextList( "item" ) );
        }

    }, ENUM
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            EnumWidgetStyle style = EnumWidgetStyle.COMBO_BOX;
            final String styleAttrib = param.getInfrastructureAttributes().get( "style" );
            if( styleAttrib != null && styleAttrib.length() > 0 ) {
                // The attribute is upper-cased and its hyphens become underscores, so "a-b" names
                // the constant A_B. A name with no matching EnumWidgetStyle makes valueOf throw
                // IllegalArgumentException.
                style =
                    EnumWidgetStyle.valueOf( styleAttrib.toUpperCase( Locale.ENGLISH ).replace( '-', '_' ) );
            }
            return new EnumWidget( param.getKey(), param.getDescription(), param.getOptions(), style );
        }

        @Override
        protected Object getDefaultValue( final Param param )
        {
            // This is the first option key in declaration order, which the LinkedHashMap copies
            // preserve, or null when the param has no options.
            return !param.getOptions().isEmpty() ? param.getOptions().keySet().iterator().next() : null;
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            final String strValue = (String)super.deserialize( project, param, value );
            // The stored text must equal an option key exactly after trimming. Option values,
            // which are the map's other side, are not accepted.
            for( final Map.Entry<String,String> option : param.getOptions().entrySet() ) {
                if( option.getKey().equals( strValue ) ) {
                    return option.getKey();
                }
            }

            throw new InvalidParameterValueException( param.getKey(), value );
        }

    }, FILE
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new FileOrDirWidget( param.getKey(), param.getDescription(), param.getFileFilters() );
        }

        @Override
        protected void serialize(
                                  final Project project,
                                  final Param param,
                                  final Object value,
                                  final XmlWriter writer,
                                  final boolean useFileAliases )
        {
            // The value must be a File, written as a location relative to the project file. File
            // aliases are used only when useFileAliases is set. deserialize reverses this with
            // relativeLocationToFile.
            writer.writeText(ProjectManager.fileToRelativeLocation(project.getFile(), (File)value,
                    useFileAliases ? new XmlGenerationContext(XmlGenerationFlag.USE_FILE_ALIASES)
                            : new XmlGenerationContext()));
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            final String strValue = (String)super.deserialize( project, param, value );
            return ProjectManager.relativeLocationToFile( project.getFile(), strValue );
        }

    }, FILE_LIST
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new FileListWidget( param.getKey(), param.getDescription(), param.getFileFilters() );
        }

        @Override
        protected Object getDefaultValue( final Param param )
        {
            return new ArrayList<>( 0 );
        }

        @Override
        protected void serialize(
                                  final Project project,
                                  final Param param,
                                  final Object value,
                                  final XmlWriter writer,
                                  final boolean useFileAliases )
        {
            // Each list item must be a File and becomes one file element holding its
            // project-relative location. The elements keep list order.
            for( final Object fileItem : (List<?>)value ) {
                writer.createElement( "file" ).writeText(
                ProjectManager.fileToRelativeLocation(project.getFile(), (File)fileItem,
                        useFileAliases ? new XmlGenerationContext(XmlGenerationFlag.USE_FILE_ALIASES)
                                : new XmlGenerationContext()));
            }
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            // XML with no file elements yields an empty, mutable list.
            final List<File> files = new ArrayList<>();
            for( final String fileLoc : value.readTextList( "file" ) ) {
                files.add( ProjectManager.relativeLocationToFile( project.getFile(), fileLoc ) );
            }
            return files;
        }

    }, DIR
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new FileOrDirWidget( param.getKey(), param.getDescription(), true );
        }

        @Override
        protected void serialize(
                                  final Project project,
                                  final Param param,
                                  final Object value,
                                  final XmlWriter writer,
                                  final boolean useFileAliases )
        {
            // DIR shares FILE's XML form, so directories are stored as project-relative locations
            // too. DIR has no getDefaultValue override, so it keeps the base null default.
            FILE.serialize( project, param, value, writer, useFileAliases );
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            return FILE.deserialize( project, param, value );
        }

    }, DIR_LIST
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new DirListWidget( param.getKey(), param.getDescription() );
        }

        @Override
        protected Object getDefaultValue( final Param param )
        {
            // Like FILE_LIST, an unset DIR_LIST defaults to a new empty list.
            return FILE_LIST.getDefaultValue( param );
        }

        @Override
        protected void serialize(
                                  final Project project,
                                  final Param param,
                                  final Object value,
                                  final XmlWriter writer,
                                  final boolean useFileAliases )
        {
            FILE_LIST.serialize( project, param, value, writer, useFileAliases );
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            return FILE_LIST.deserialize( project, param, value );
        }

    }, WARNINGS
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            // The widget's description is looked up through the resource provider from the desc
            // infrastructure attribute, not taken from the param's description. It stays null when
            // the attribute is absent.
            String desc = param.getInfrastructureAttributes().get( "desc" );
            if( desc != null ) {
                desc = param.getResourceProvider().getResource( desc );
            }
            // The widget starts from evaluateDefault, which ignores any value set in the
            // configuration.
            return new WarningsWidget( param.getKey(), desc, param.getOptions(),
                                       (Map<String, WarningState>)param.evaluateDefault( project ) );
        }

        @Override
        protected Object getDefaultValue( final Param param )
        {
            // Every option key starts as ON, in option order.
            final Map<String,WarningState> defs = new LinkedHashMap<>();
            for( final String warning : param.getOptions().keySet() ) {
                defs.put( warning, WarningState.ON );
            }
            return defs;
        }

        @Override
        protected void serialize(
                                  final Project project,
                                  final Param param,
                                  final Object value,
                                  final XmlWriter writer,
                                  final boolean useFileAliases )
        {
            // Each entry becomes one element named by the warning identifier and holding its state
            // in lower case; for example, state ON is written as "on".
            @SuppressWarnings( "unchecked" )
            final Map<Object,Object> warnings = (Map<Object,Object>)value;
            for( final Map.Entry<Object,Object> warning : warnings.entrySet() ) {
                writer.createElement( warning.getKey().toString() ).writeText(
                    warning.getValue().toString().toLowerCase( Locale.ENGLISH ) );
            }
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            @SuppressWarnings( "unchecked" )
            final Map<String,WarningState> warnings = (Map<String,WarningState>)getDefaultValue( param );
            for( XmlReader warningElement = value.getChild(); warningElement.isPresent();
                 warningElement = warningElement.next() ) {
                final String identifier = warningElement.getCurrentElementName();
                final String stateStr = warningElement.readText().trim();
                // An element whose name is not an option key makes the whole value invalid, not
                // just that entry.
                if( identifier == null || !param.getOptions().containsKey( identifier ) ) {
                    throw new InvalidParameterValueException( param.getKey(), value );
                }
                try {
                    WarningState state;
                    // Empty text counts as ON. Other text is upper-cased and looked up as a
                    // WarningState name, so "off" gives OFF, and an unknown name is rejected.
                    if( stateStr.trim().length() == 0 ) {
                        state = WarningState.ON;
                    }
                    else {
                        state = WarningState.valueOf( stateStr.toUpperCase( Locale.ENGLISH ) );
                    }
                    warnings.put( identifier, state );
                }
                catch( Exception e ) {
                    throw new InvalidParameterValueException( param.getKey(), value );
                }
            }
            return warnings;
        }

        @Override
        public boolean isEqual( final Object value1, final Object value2 )
        {
            assert value1 instanceof Map<?,?>;
            assert value2 instanceof Map<?,?>;
            // Both maps are copied into TreeMaps before comparing, which requires mutually
            // comparable keys and throws NullPointerException on a null key. The asserts check the
            // value types only when assertions are enabled.
            final TreeMap<?,?> sorted1 = new TreeMap<>( (Map<?,?>)value1 );
            final TreeMap<?,?> sorted2 = new TreeMap<>( (Map<?,?>)value2 );
            return sorted1.equals( sorted2 );
        }

    }, VERSION
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            return new VersionWidget( param.getKey(), param.getDescription() );
        }

        @Override
        protected Object getDefaultValue( final Param param )
        {
            return "1.0";
        }

        @Override
        protected Object deserialize( final Project project, final Param param, final XmlReader value )
            throws InvalidParameterValueException
        {
            final String version = (String)super.deserialize( project, param, value );
            // Exactly one dot is required, and it may not come first. For example, "1.2" passes
            // this check, while "1", ".2" and "1.2.3" are rejected; "1." passes here but then
            // fails to parse its empty minor part.
            final int dotIndex = version.indexOf( '.' );
            if( dotIndex <= 0 || dotIndex != version.lastIndexOf( '.' ) ) {
                throw new InvalidParameterValueException( param.getKey(), value );
            }
            try {
                final int major = Integer.parseInt( version.substring( 0, dotIndex ) );
                final int minor = Integer.parseInt( version.substring( dotIndex + 1 ) );
                // The text is rebuilt from the parsed numbers, which normalizes it; for example,
                // "01.05" is returned as "1.5".
                return major + "." + minor;
            }
            catch( Exception e ) {
                throw new InvalidParameterValueException( param.getKey(), value );
            }
        }

    }, CUSTOM
    {

        @Override
        protected ParamWidget<?> createDefaultWidget( final Param param, final Project project )
        {
            // createWidget only calls this when the param names no custom widget class, so a
            // CUSTOM param without one fails when its editor is built.
            throw new IllegalStateException( "A param of type 'custom' must have a custom widget class." );
        }

        @Override
        public boolean isEqual( final Object value1, final Object value2 )
        {
            assert value1 instanceof XmlReader;
            assert value2 instanceof XmlReader;
            // Two values are equal only when their serialized XML text matches exactly, character
            // for character.
            return ( (XmlReader)value1 ).getXML().equals( ( (XmlReader)value2 ).getXML() );
        }

    };

    public ParamWidget<?> createWidget( final Param param, final Project project )
    {
        // A named custom widget class takes precedence over every type's default widget, not only
        // over CUSTOM's.
        if( param.getCustomWidgetClassName() != null ) {
            return createCustomWidget( param );
        }
        else {
            return createDefaultWidget( param, project );
        }
    }

    protected abstract ParamWidget<?> createDefaultWidget( Param param, Project project );

    protected Object getDefaultValue( final Param param )
    {
        return null;
    }

    protected void serialize(
                              final Project project,
                              final Param param,
                              final Object value,
                              final XmlWriter writer,
                              boolean useFileAliases )
    {
        // This is used by every type without its own serialize: BOOLEAN, INT, STRING, ENUM,
        // VERSION and CUSTOM.
        writer.writeText( value );
    }

    protected Object deserialize( final Project project, final Param param, final XmlReader value )
        throws InvalidParameterValueException
    {
        // Missing text is rejected. Otherwise surrounding whitespace is dropped, so " 5 " is read
        // as "5".
        final String text = value.readText();
        if( text == null ) {
            throw new InvalidParameterValueException( param.getKey(), value );
        }
        return text.trim();
    }

    public boolean isEqual( final Object value1, final Object value2 )
    {
        // Two nulls are equal, a null and a non-null are not, and otherwise the first value's
        // equals decides.
        return (value1 == null && value2 == null) || (value1 != null && value2 != null && value1.equals( value2 ));
    }

    private static ParamWidget<?> createCustomWidget( final Param param )
    {
        try {
            // The class is loaded by name and built through its no-argument constructor. It
            // receives neither the param nor the project, unlike the default widgets.
            final Object instance = Class.forName( param.getCustomWidgetClassName() ).newInstance();
            if( instance instanceof ParamWidget<?> ) {
                return (ParamWidget<?>)instance;
            }
        }
        catch( ClassNotFoundException ex ) {
            throw new IllegalArgumentException(
                "Custom widget class does not exist: " + param.getCustomWidgetClassName(), ex );
        }
        catch( InstantiationException ex ) {
            throw new IllegalArgumentException(
                "Custom widget class could not be instantiated: " + param.getCustomWidgetClassName(), ex );
        }
        catch( IllegalAccessException ex ) {
            throw new IllegalArgumentException(
                "Custom widget class could not be accessed: " + param.getCustomWidgetClassName(), ex );
        }
        // Reached only when an instance was created but does not implement ParamWidget.
        throw new IllegalArgumentException(
            "Custom widget class does not implement ParamWidget: " + param.getCustomWidgetClassName() );
    }

    private static int readOptionalIntegerAttribute( final Param param,
                                                     final String attributeName,
                                                     final int defaultValue )
    {
        // A missing attribute yields the given default. A present but non-integer value, such as
        // "ten", throws IllegalArgumentException naming both the attribute and the param key.
        int value = defaultValue;
        final String attribValue = param.getInfrastructureAttributes().get( attributeName );
        if( attribValue != null ) {
            try {
                value = Integer.parseInt( attribValue );
            }
            catch( Exception e ) {
                throw new IllegalArgumentException( "Invalid value for '" + attributeName +
                                                    "' attribute on param '" + param.getKey() + "'" );
            }
        }
        return value;
    }
}
