/*
 * Defines a build target whose behaviour comes from data: parameter sets, extra attributes, build
 * and installer XSL snippets, and an optional validator. The constructor wraps each snippet into a
 * complete stylesheet and pulls its named function elements into separate stylesheet maps.
 * Settings panels are created lazily by DynamicBuildUtils from the parameter sets. Saving and
 * loading walk every parameter of every set, writing or reading one XML child element per
 * parameter key through DynamicBuildSerializer. build and makeInstaller hand their stylesheet, a
 * converter producing the input document, and the function map to DynamicBuildRunner.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.BuildSettingsPanel;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.DynamicBuildConfiguration;
import com.mathworks.api.explorer.DynamicBuildConfigurationValidator;
import com.mathworks.api.explorer.DynamicBuildValidationMessage;
import com.mathworks.api.explorer.InstallerType;
import com.mathworks.api.explorer.Project;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.api.explorer.XMLWriter;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;

/** A generic build target */
final class DynamicBuildTargetImpl implements BuildTarget {

    /** The key of the dynamic build */
    private final String fKey;

    /** The name of the dynamic build type */
    private final String fName;

    /** The product name */
    private final String fProductName;

    /** The script used to run the build */
    private final String fBuildXsl;

    /** The script used to run the installer */
    private final String fInstallerXsl;

    /** The supported installer types */
    private final List<InstallerType> fInstallerTypes;

    /** The build target icon */
    private final Icon fIcon;

    /** The build target parameters */
    private final List<BuildTargetParameterSet> fParameters;

    /** Extra attributes for the build */
    private final Map<String,String> fExtraAttributes;

    /** Validator for the build configurations */
    private final DynamicBuildConfigurationValidator fValidator;

    /** The panels to display for this target */
    private Map<String, BuildSettingsPanel> fSettingsPanels;

    /** XSL-defined functions to be injected into the final build script for use */
    private final Map<String,String> fBuildFunctions;
    /**
     * Installer counterpart of fBuildFunctions, filled from the installer snippet's function
     * elements; it stays empty when no installer snippet is given.
     */
    private final Map<String,String> fInstallerFunctions;

    /**
     * Constructor
     *
     * @param aKey           the key of the dynamic build type
     * @param aName          the name of the dynamic build type
     * @param aProductName   the name of the product being built
     * @param aIcon          the build target icon
     * @param aParameters    the build target parameters
     * @param aExtraAttributes    extra attributes for the build
     * @param aBuildXML      the XML snippet to run the build
     * @param anInstallerTypes the supported installer types
     * @param anBuildXML     the XML snippet to create the installer
     * @param aValidator     configuration validation logic
     */
    DynamicBuildTargetImpl(String aKey,
                           String aName,
                           String aProductName,
                           Icon aIcon,
                           List<BuildTargetParameterSet> aParameters,
                           Map<String,String> aExtraAttributes,
                           String aBuildXML,
                           List<InstallerType> anInstallerTypes,
                           String anBuildXML,
                           DynamicBuildConfigurationValidator aValidator) {
        fKey = aKey;
        fName = aName;
        fIcon = aIcon;
        fProductName = aProductName;

        // The map must exist before normalizeBuildXsl fills it. A null build snippet gives a null
        // script and an empty function map.
        fBuildFunctions = new TreeMap<String, String>();
        fBuildXsl = (aBuildXML == null) ? null : normalizeBuildXsl("build",
                                                                   "configuration",
                                                                   aBuildXML,
                                                                   fBuildFunctions);

        // The lists and map are copied, so later changes by the caller do not reach this target;
        // the TreeMap also sorts the extra attributes by key.
        fParameters = new Vector<BuildTargetParameterSet>(aParameters);
        fExtraAttributes = new TreeMap<String,String>(aExtraAttributes);

        fInstallerTypes = new Vector<InstallerType>(anInstallerTypes);

        fInstallerFunctions = new TreeMap<String, String>();
        // The installer stylesheet matches generate-installer and wraps each function in an
        // installer element, instead of configuration and build.
        fInstallerXsl =
                (anBuildXML == null) ? null : normalizeBuildXsl("installer",
                                                                "generate-installer",
                                                                anBuildXML,
                                                                fInstallerFunctions);

        fValidator = aValidator;
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon() {
        return fIcon;
    }

    /** {@inheritDoc} */
    @Override
    public String getKey() {
        return fKey;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return fName;
    }

    /** {@inheritDoc} */
    @Override
    public String getProductName() {
        return fProductName;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, BuildSettingsPanel> getSettingsPanels() {
        // The panels are created on the first call and cached. A LinkedHashMap copy keeps the
        // cached map's iteration order while stopping callers from changing the cache.
        if (fSettingsPanels == null) {
            fSettingsPanels = DynamicBuildUtils.createSettingsPanels(this,
                                                                     fParameters);
        }

        return new LinkedHashMap<String, BuildSettingsPanel>(fSettingsPanels);
    }

    /** {@inheritDoc} */
    public List<BuildTargetParameterSet> getParameterSets() {
        return new Vector<BuildTargetParameterSet>(fParameters);
    }

    /** {@inheritDoc} */
    @Override
    public BuildConfiguration createConfiguration(Project aProject,
                                                  String aName) {
        return new DynamicBuildConfigurationImpl(aProject, this, aName);
    }

    /** {@inheritDoc} */
    @Override
    public void saveConfiguration(BuildConfiguration aConfiguration,
                                  XMLWriter aWriter) {
        // Writes one child element per parameter that the configuration marks as set, named by the
        // parameter key, in set and parameter order. Unset parameters produce no element. The cast
        // requires a DynamicBuildConfigurationImpl.
        for (BuildTargetParameterSet lParameterSet : fParameters) {
            for (BuildTargetParameter lParameter : lParameterSet.getParameters()) {
                if (((DynamicBuildConfigurationImpl) aConfiguration).isSet(lParameter.getKey())) {
                    XMLWriter lChild = aWriter.createElement(lParameter.getKey());

                    DynamicBuildSerializer.getValue((DynamicBuildConfigurationImpl) aConfiguration,
                                                    lParameter,
                                                    lChild,
                                                    false);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public BuildConfiguration loadConfiguration(Project aProject,
                                                XMLReader aReader,
                                                String aName) {

        DynamicBuildConfigurationImpl lConfiguration =
            new DynamicBuildConfigurationImpl(aProject, this, aName);


        // Mirrors saveConfiguration: looks up a child by each parameter key. An absent element
        // leaves that parameter as the fresh configuration holds it, so a file lacking some
        // parameters still loads.
        for (BuildTargetParameterSet lParameterSet : fParameters) {
            for (BuildTargetParameter lParameter : lParameterSet.getParameters()) {
                XMLReader lReader = aReader.getChild(lParameter.getKey());

                if (lReader.isPresent()) {
                    DynamicBuildSerializer.setValue(lConfiguration,
                                                    lParameter,
                                                    lReader);
                }
            }
        }

        return lConfiguration;
    }

    /** {@inheritDoc} */
    @Override
    public BuildConfiguration copyConfiguration(BuildConfiguration aFrom,
                                                String aConfigurationName) {
        // Copies the source configuration under the new name; the cast requires the source to be a
        // DynamicBuildConfigurationImpl.
        return new DynamicBuildConfigurationImpl((DynamicBuildConfigurationImpl) aFrom,
                                                 aConfigurationName);
    }

    /** {@inheritDoc} */
    @Override
    public void build(final Project aProject,
                      final BuildConfiguration aConfiguration) {
        // The converter receives a path map from the runner and builds the input document from the
        // project and configuration. The input is therefore produced only when the runner calls
        // it. The build function map goes along with the script.
        DynamicBuildRunner.runBuildLogic("build",
                                         aProject,
                                         aConfiguration,
                                         false,
                                         fBuildXsl,
                                         new Converter<Map<String, String>, String>() {
                                             public String convert(Map<String, String> aPathMap) {
                                                 return DynamicBuildUtils.createBuildInput(aProject,
                                                                                           (DynamicBuildConfigurationImpl) aConfiguration,
                                                                                           aPathMap);
                                             }
                                         },
                                         fBuildFunctions);
    }

    /** {@inheritDoc} */
    @Override
    public List<InstallerType> getSupportedInstallerTypes() {
        return new Vector<InstallerType>(fInstallerTypes);
    }

    /** {@inheritDoc} */
    @Override
    public void makeInstaller(final Project aProject,
                              final InstallerType anInstallerType,
                              final File anInstallerLocation,
                              final BuildConfiguration aConfiguration) {
        // Same flow as build, but the input also carries the installer type and target location,
        // and it uses the installer script and functions.
        DynamicBuildRunner.runBuildLogic("installer",
                                         aProject,
                                         aConfiguration,
                                         true,
                                         fInstallerXsl,
                                         new Converter<Map<String, String>, String>() {
                                             public String convert(Map<String, String> aPathMap) {
                                                 return DynamicBuildUtils.createInstallerInput(aProject,
                                                                                               (DynamicBuildConfigurationImpl) aConfiguration,
                                                                                               aPathMap,
                                                                                               anInstallerType,
                                                                                               anInstallerLocation);
                                             }
                                         },
                                         fInstallerFunctions);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isValid(Project aProject, BuildConfiguration aConfiguration) {
        // A missing validator or a null message list counts as valid. Only ERROR severity makes
        // the configuration invalid: [WARNING] gives true, and [WARNING, ERROR] gives false at the
        // first ERROR.
        if (fValidator == null) {
            return true;
        }

        List<DynamicBuildValidationMessage> lMessages =
            fValidator.validate(aProject,
                                (DynamicBuildConfiguration) aConfiguration);

        if (lMessages == null) {
            return true;
        }

        for (DynamicBuildValidationMessage lMessage : lMessages) {
            if (lMessage.getSeverity() ==
                DynamicBuildValidationMessage.Severity.ERROR) {
                return false;
            }
        }

        return true;
    }

    /** {@inheritDoc} */
    public Map<String, String> getExtraAttributes() {
        // Returns a sorted copy, so callers cannot change the stored attributes.
        return new TreeMap<String,String>(fExtraAttributes);
    }

    /** Normalization routine, to make the build XSL a valid XML document. */
    private static String normalizeBuildXsl(final String aScriptRootTag,
                                            final String aMatchTag,
                                            final String anXSLSnippet,
                                            final Map<String, String> aFunctions) {
        // Two phases: when a map is given, each function element visited by the reader's loop is
        // stored under its name attribute as a stylesheet of its own. The snippet itself is then
        // wrapped.
        if (aFunctions != null) {

            try {
                new XMLReaderImpl(anXSLSnippet).loop(new ParameterRunnable<XMLReader>() {
                    /** {@inheritDoc} */
                    @Override
                    public void run(XMLReader aFunction) {
                        String lName = aFunction.readAttribute("name");

                        // The function's XML is wrapped in the root tag (build or installer) and
                        // normalized with a null map, so it is not scanned again for nested
                        // functions. Duplicate names keep the last one.
                        aFunctions.put(lName,
                                       normalizeBuildXsl(aScriptRootTag,
                                                         aMatchTag,
                                                         "<" +
                                                         aScriptRootTag +
                                                         ">" +
                                                         aFunction.getXML() +
                                                         "</" +
                                                         aScriptRootTag +
                                                         ">",
                                                         null));
                    }
                },
                                                     "function");
            } catch (Exception e) {
                // Parse failures surface as IllegalStateException, so a malformed snippet makes
                // the constructor fail.
                throw new IllegalStateException(e);
            }
        }

        // Example: match tag configuration with snippet <x/> yields a stylesheet whose single
        // template matches /configuration and emits <build-script> containing <x/>.
        StringBuilder lBuildXSL = new StringBuilder();
        lBuildXSL.append("<?xml version=\"1.0\" ?>\r\n\r\n").
            append("<xsl:stylesheet version=\"1.0\" ").
            append("xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\r\n").
            append("<xsl:output method=\"xml\" />\r\n").
            append("<xsl:template match=\"/").
            append(aMatchTag).
            append("\">\r\n").
            append("<build-script>\r\n");

        // The whole snippet, including any function elements already extracted, is embedded in the
        // template body.
        lBuildXSL.append(anXSLSnippet).
            append("\r\n").
            append("</build-script>\r\n").
            append("</xsl:template>\r\n").
            append("</xsl:stylesheet>");

        return lBuildXSL.toString();
    }
}
