/*
 * Builds the XML documents that are passed to a build target. A static description covers the
 * platform, project and target. A build input adds every parameter value and any caller-supplied
 * function parameters. An installer input puts the installer file ahead of that same build
 * content. writeStaticInput is the shared base, and writeBuildInput calls it and then appends the
 * parameter sections. Each create method makes a fresh writer, fills it and returns its XML. The
 * class also turns a target's parameter sets into settings panels and finds a parameter by key
 * across all sets.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.BuildSettingsPanel;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.InstallerType;
import com.mathworks.api.explorer.Project;
import com.mathworks.api.explorer.XMLWriter;
import com.mathworks.mde.explorer.util.XMLWriterImpl;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DynamicBuildUtils
{
    /**
     * Holds only static helpers and is never instantiated.
     */
    private DynamicBuildUtils() {}


    /**
     * The result has a configuration root with the preference directory, configuration name,
     * platform flags, project and target, and no parameter values.
     */
    static String createStaticInput(Project project, DynamicBuildConfigurationImpl config)
    {
        XMLWriter writer = new XMLWriterImpl(null, "configuration");
        writeStaticInput(project, config, writer);
        return writer.getXML();
    }

    private static void writeStaticInput(Project project,
                                         DynamicBuildConfigurationImpl config, XMLWriter writer)
    {
        writer.writeText("prefdir", Prefs.getPropertyDirectory());
        writer.writeAttribute("name", config.getName());
        XMLWriter platformElement = writer.createElement("platform");
        // The unix flag is also true on Linux, so a Linux host reports both unix and linux as
        // true.
        platformElement.writeText("unix", PlatformInfo.isUnix() || PlatformInfo.isLinux());
        platformElement.writeText("mac", PlatformInfo.isMacintosh());
        platformElement.writeText("windows", PlatformInfo.isWindows());
        // The bits value is 64 only when the platform reports 64-bit Windows, Solaris or Linux,
        // and every other platform writes 32.
        platformElement.writeText("bits", PlatformInfo.isWindows64() || PlatformInfo.isSolaris64() || PlatformInfo.isLinux64() ? 64 : 32);
        platformElement.writeText("ppc", PlatformInfo.isPowerPCMac());
        // The x86 flag is true for both Intel Mac checks and for any Windows host, whatever its
        // bitness.
        platformElement.writeText("x86", PlatformInfo.isIntelMac() || PlatformInfo.isIntelMac64() || PlatformInfo.isWindows());
        platformElement.writeText("windows-2000", PlatformInfo.isWindows2000());
        platformElement.writeText("windows-9x", PlatformInfo.isWindows95());
        platformElement.writeText("windows-xp", PlatformInfo.isWindowsXP());
        platformElement.writeText("windows-vista", PlatformInfo.isWindowsVista());
        platformElement.writeText("solaris", PlatformInfo.isSolaris());
        platformElement.writeText("linux", PlatformInfo.isLinux());
        platformElement.writeText("mac-tiger", PlatformInfo.isMacOSXTiger());
        platformElement.writeText("mac-leopard", PlatformInfo.isMacOSXLeopard());
        XMLWriter projectElement = writer.createElement("project");
        projectElement.writeText("name", project.getName());
        projectElement.writeText("project-file", project.getProjectFile());
        // The location is the directory that holds the project file, not the file itself.
        projectElement.writeText("location", project.getProjectFile().getParentFile());
        XMLWriter includedFilesElement = projectElement.createElement("included-files");
        // Each project file becomes one file element holding its absolute path, in the order
        // getFiles returns.
        for (File file : project.getFiles()) {
            includedFilesElement.writeText("file", file.getAbsolutePath());
        }
        // The main-file element is left out entirely when the project has no main file, so readers
        // must treat it as optional.
        if (project.getMainFile() != null) {
            projectElement.writeText("main-file", project.getMainFile().getAbsolutePath());
        }
        XMLWriter targetElement = writer.createElement("target");
        targetElement.writeAttribute("name", config.getTarget().getName());
        // The target's extra attributes become further attributes on the same target element,
        // after its name.
        Map<String, String> extraAtts = config.getTarget().getExtraAttributes();
        for (Map.Entry<String, String> entry : extraAtts.entrySet()) {
            targetElement.writeAttribute(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes into the given writer rather than creating its own, so createInstallerInput can place
     * its own element ahead of the shared content.
     */
    private static void writeBuildInput(Project project,
                                       DynamicBuildConfigurationImpl config, Map<String, String> functionParams, XMLWriter writer)
    {
        writeStaticInput(project, config, writer);
        XMLWriter paramsElement = writer.createElement("params");
        // Parameters from all sets are flattened into one params element, and the boundaries
        // between sets are not kept in the output.
        for (BuildTargetParameterSet paramSet : config.getTarget().getParameterSets()) {
            for (BuildTargetParameter param : paramSet.getParameters()) {
                XMLWriter element = paramsElement.createElement(param.getKey());
                Map<String, String> extraAtts = param.getExtraAttributes();
                for (Map.Entry<String, String> entry : extraAtts.entrySet()) {
                    element.writeAttribute(entry.getKey(), entry.getValue());
                }
                // DynamicBuildSerializer writes the parameter's value into the element, which
                // already carries the parameter's extra attributes.
                DynamicBuildSerializer.getValue(config, param,  element, true);
            }
        }
        XMLWriter functionParamsElement = writer.createElement("function-params");
        // The keys are copied to an array and each value is looked up, so output order follows the
        // map's key order. A TreeMap gives alphabetical order, for example out before src.
        String[] params = functionParams.keySet().toArray(new String[0]);
        for (String param : params) {
            functionParamsElement.writeText(param, functionParams.get(param));
        }
    }


    static String createBuildInput(Project project, DynamicBuildConfigurationImpl config)
    {
        // With no function parameters an empty TreeMap is passed, so an empty function-params
        // element is still written.
        return createBuildInput(project, config, new TreeMap<String, String>());
    }

    static String createBuildInput(Project project, DynamicBuildConfigurationImpl config, Map<String, String> functionParams)
    {
        XMLWriter writer = new XMLWriterImpl(null, "configuration");
        writeBuildInput(project, config, functionParams, writer);
        return writer.getXML();
    }

    /**
     * The root element is generate-installer instead of configuration. The installer-file element,
     * holding the installer type key and absolute location, comes first, followed by the full
     * build input at the same level.
     */
    static String createInstallerInput(Project project,
                                       DynamicBuildConfigurationImpl config,
                                       Map<String, String> functionParams,
                                       InstallerType installerType,
                                       File installerFile)
    {
        XMLWriter writer = new XMLWriterImpl(null, "generate-installer");
        XMLWriter installerFileElement = writer.createElement("installer-file");
        installerFileElement.writeText("key", installerType.getKey());
        installerFileElement.writeText("location", installerFile.getAbsolutePath());
        writeBuildInput(project, config, functionParams, writer);
        return writer.getXML();
    }

    /**
     * Builds one panel per set, keyed by set name, and the LinkedHashMap keeps the list order of
     * the sets. A set that names a panel class gets an instance made through its no-argument
     * constructor. Every other set gets a generic DynamicBuildSettingsPanel. If two sets share a
     * name, the later panel replaces the earlier one but keeps the earlier position.
     */
    static Map<String, BuildSettingsPanel> createSettingsPanels(BuildTarget buildTarget,
                                                                    List<BuildTargetParameterSet> paramSets)
    {
        Map<String, BuildSettingsPanel> result = new LinkedHashMap<String, BuildSettingsPanel>();
        boolean isFirst = true;
        for (BuildTargetParameterSet paramSet : paramSets) {
            if (paramSet.getPanelClassName() != null) {
                try {
                    Class<?> panelClass = Class.forName(paramSet.getPanelClassName());
                    // A class that is not a BuildSettingsPanel fails this cast with a
                    // ClassCastException, which the catches below do not wrap.
                    result.put(paramSet.getName(), (BuildSettingsPanel) panelClass.newInstance());
                } catch (ClassNotFoundException ex) {
                    throw new IllegalStateException("Invalid panel class: " + paramSet.getPanelClassName(), ex);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException("Illegal access for panel class constructor: " + paramSet.getPanelClassName(), ex);
                } catch (InstantiationException ex) {
                    throw new IllegalStateException("Instantiation failure for panel class " + paramSet.getPanelClassName(), ex);
                }
            } else {
                DynamicBuildSettingsPanel panel = new DynamicBuildSettingsPanel(buildTarget, paramSet, isFirst);
                result.put(paramSet.getName(), panel);
            }
            // isFirst is cleared after every set, custom or not. If the first set uses a custom
            // panel class, no generic panel is built with isFirst true.
            isFirst = false;
        }
        return result;
    }

    /**
     * Searches the sets in order and returns the first parameter whose key matches, or null when
     * none does.
     */
    static BuildTargetParameter findParameterByKey(DynamicBuildTargetImpl target, String key) {
        for (BuildTargetParameterSet paramSet : target.getParameterSets()) {
            for (BuildTargetParameter param : paramSet.getParameters()) {
                if (param.getKey().equals(key)) {
                    return param;
                }
            }
        }
        return null;
    }

}
