/*
 * Builds an XML Schema (XSD) string that describes deployment-project files for a list of target
 * plugins, and can write the schema for every target known to PluginManager to a file.
 * generateForTargets first writes fixed shared types (lists, Warning, BuildDeliverable, Platform,
 * MATLAB). It then merges the targets' param sets and file sets by key and emits each one as an
 * element of the Configuration type's xsd:all group, with minOccurs 0 when any target lacks it.
 * File sets with two or more hierarchy levels recurse through writeFileSetEntity, which adds one
 * named type per entity level. All output hangs off one root XmlWriter, and getXML serializes it
 * at the end.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.WarningState;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.mde.deploytool.model.EntityDefinition;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.Param;
import com.mathworks.mde.deploytool.model.ParamSet;
import com.mathworks.mde.deploytool.model.ParamType;
import com.mathworks.mde.deploytool.model.Target;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utility class for generating a schema for a collection of Targets.
 */
public final class SchemaGenerator {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private SchemaGenerator() {
    }

    /**
     * Generate a schema describing the union of the available plugins.
     *
     * @param outputFile file to write schema to
     * @throws IOException if an IO error occurs
     */
    public static void generateForAllTargets(File outputFile) throws IOException {
        // Starts as null so the finally block can tell whether the writer was ever opened; if the
        // FileWriter constructor throws, there is nothing to close.
        PrintWriter output = null;
        try {
            output = new PrintWriter(new FileWriter(outputFile));

            // The whole schema is built in memory as a string before any of it is printed.
            List<Target> targets = PluginManager.getTargets();
            output.print(generateForTargets(targets));

            // Closing here and again in finally is harmless, because closing an already closed
            // PrintWriter has no effect.
            output.close();
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Generate a schema describing a collection of target plugins. If any
     * params or attributes are missing from some targets (e.g. Target A has an
     * element "foo", but Target B doesn't), the element will be mandatory if it
     * is defined in all targets, but it will be optional if it is missing from
     * any target.
     *
     * @param targets collection of Target objects
     * @return generated schema as an XML string
     */
    public static String generateForTargets(List<Target> targets) {
        XmlApi xmlApi = XmlApi.getInstance();

        // Begin schema
        final XmlWriter schema = xmlApi.create("schema", "xsd", "http://www.w3.org/2001/XMLSchema");

        // Open level 1 elements
        SchemaGenerationUtils.writeElementDefinition(schema, "deployment-project", "DeploymentProject");
        // The project root holds a sequence with one configuration element of type Configuration,
        // which is defined further down; XSD resolves named types globally, so writing order does
        // not matter.
        SchemaGenerationUtils.writeComplexType(schema, "DeploymentProject", "sequence", "configuration", "Configuration");

        // Top level lists
        SchemaGenerationUtils.writeListType(schema, "FileSet", "file", "xsd:string");
        // These named list types are shared: ItemList serves STRING_LIST params, FileList serves
        // FILE_LIST and DIR_LIST, and FileSet serves single-level file sets.
        SchemaGenerationUtils.writeListType(schema, "ItemList", "item", "xsd:string");
        SchemaGenerationUtils.writeListType(schema, "FileList", "file", "xsd:string");
        SchemaGenerationUtils.writeListType(schema, "PathList", "directory", "xsd:string");
        SchemaGenerationUtils.writeListType(schema, "BuildDeliverableList", "file", "BuildDeliverable");
        // The Warning enumeration is built from the WarningState values and is used for each child
        // of a WARNINGS param below.
        SchemaGenerationUtils.writeSimpleType(schema, "Warning", WarningState.values());

        // BuildDeliverable
        final XmlWriter buildDeliverable = schema.createElement("complexType", "xsd", "http://www.w3.org/2001/XMLSchema");
        // BuildDeliverable carries only the name and location attributes; BuildDeliverableList
        // refers to it for each file entry.
        buildDeliverable.writeAttribute("name", "BuildDeliverable");
        SchemaGenerationUtils.writeAttributeDefinition(buildDeliverable, "name", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(buildDeliverable, "location", "xsd:string");

        // Every known param key may be listed as unset
        final Set<String> unsetParams = new HashSet<String>();
        // A HashSet lists a param key once even when it appears in several sets or targets; the
        // order of the keys is not defined.
        for (ParamSet set : getMergedParamSets(targets)) {
            for (Param param : set.getParams()) {
                unsetParams.add(param.getKey());
            }
        }
        // Each collected key becomes a field name of the UnsetParameters type, typed xsd:string.
        SchemaGenerationUtils.writeComplexTypeWithOptionalFields(schema, "UnsetParameters", "xsd:string", unsetParams.toArray());

        // Platform
        SchemaGenerationUtils.writeComplexType(schema, "Platform", "sequence", 
                "unix", "xsd:boolean",
                "mac", "xsd:boolean",
                "windows", "xsd:boolean",
                "win2k", "xsd:boolean",
                "winxp", "xsd:boolean",
                "vista", "xsd:boolean",
                "linux", "xsd:boolean",
                "solaris", "xsd:boolean",
                "osver", "xsd:string",
                "os32", "xsd:boolean",
                "os64", "xsd:boolean",
                "arch", new String[] { "win32", "win64", "sol64", "glnx86", "glnxa64", "maci" });

        // MATLAB
        SchemaGenerationUtils.writeComplexType(schema, "MATLAB",
                "sequence", "root", "xsd:string",
                "path", "PathList");

        // Configuration
        final XmlWriter configuration = schema.createElement("complexType", "xsd", "http://www.w3.org/2001/XMLSchema");
        configuration.writeAttribute("name", "Configuration");
        // An xsd:all group lets the configuration children appear in any order, each at most once.
        final XmlWriter allParams = configuration.createElement("all", "xsd", "http://www.w3.org/2001/XMLSchema");

        // Write params
        for (ParamSet set : getMergedParamSets(targets)) {
            for (Param param : set.getParams()) {
                final XmlWriter element = allParams.createElement("element", "xsd", "http://www.w3.org/2001/XMLSchema");
                element.writeAttribute("name", param.getKey());

                // If param is missing from ANY target this is an optional param
                final boolean isOptionalElement = !occursInAllTargets(param, set, targets);

                // A WARNINGS param gets an anonymous complexType whose all group holds one
                // Warning-typed child per option key, and optionality goes on those children
                // instead of the element.
                if (param.getType() == ParamType.WARNINGS) {
                    // Warnings object defines one level above the warnings
                    final XmlWriter complexType = element.createElement("complexType", "xsd", "http://www.w3.org/2001/XMLSchema");
                    final XmlWriter warnings = complexType.createElement("all", "xsd", "http://www.w3.org/2001/XMLSchema");
                    for (String warning : param.getOptions().keySet()) {
                        SchemaGenerationUtils.writeElementDefinition(warnings, warning, "Warning", isOptionalElement ? "0" : null, null);
                    }
                } else {
                    // writeParamType throws for CUSTOM and WARNINGS params, which aborts the whole
                    // generation.
                    writeParamType(element, param);

                    // Mark param as optional if we need to. If type=WARNINGS 
                    // then fields within are optional, not this
                    if (isOptionalElement) {
                        element.writeAttribute("minOccurs", "0");
                    }
                }
            }
        }

        // Unset parameters
        SchemaGenerationUtils.writeElementDefinition(allParams, "unset", "UnsetParameters");

        // Write file sets
        for (FileSetDefinition fileSet : getMergedFileSets(targets)) {
            // A null minOccurs is passed when every target has this file set, the same convention
            // the warning children use.
            final String minOccurs = occursInAllTargets(fileSet, targets) ? null : "0";
            // For example, a key "com.foo.sources" with 2 levels gets its own type named
            // "SourcesFileSet", while 0 or 1 levels reuse the plain FileSet list type.
            final boolean shouldSimplifyElementDefinition = fileSet.getHierarchyLevels() < 2;
            final String fileSetType = shouldSimplifyElementDefinition ? "FileSet" : generateXsdTypeName(fileSet.getKey(), "FileSet");

            // If we just have one level, don't create a complexType for this.
            // Make the fileset directly inherit from FileSet instead.
            SchemaGenerationUtils.writeElementDefinition(allParams, fileSet.getKey(), fileSetType, minOccurs, null);

            if (!shouldSimplifyElementDefinition) {
                final XmlWriter fileSetWriter = schema.createElement("complexType", "xsd", "http://www.w3.org/2001/XMLSchema");
                fileSetWriter.writeAttribute("name", fileSetType);
                final XmlWriter sequence = fileSetWriter.createElement("sequence", "xsd", "http://www.w3.org/2001/XMLSchema");
                // Only the first root-level entity is written; an empty root collection would make
                // next() throw NoSuchElementException.
                EntityDefinition root = fileSet.getRootLevelEntities().iterator().next();
                // The root element is written without minOccurs or maxOccurs, unlike the nested
                // levels.
                writeFileSetEntity(schema, sequence, root, false);
            }
        }

        // Build deliverables
        SchemaGenerationUtils.writeElementDefinition(allParams, "build-deliverables", "BuildDeliverableList");

        // Platform
        SchemaGenerationUtils.writeElementDefinition(allParams, "platform", "Platform");

        // MATLAB
        SchemaGenerationUtils.writeElementDefinition(allParams, "matlab", "MATLAB");

        // A TreeSet drops duplicate target keys and sorts them, so the enumeration of the target
        // attribute is alphabetical.
        final Set<String> targetKeys = new TreeSet<String>();
        for (Target target : targets) {
            targetKeys.add(target.getKey());
        }
        // The target attribute is restricted to exactly the keys of the given targets.
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "target", targetKeys.toArray(new String[targetKeys.size()]));
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "target-name", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "name", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "location", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "file", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "preferred-package-type", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "preferred-package-location", "xsd:string");
        SchemaGenerationUtils.writeAttributeDefinition(configuration, "build-checksum", "xsd:string");

        return schema.getXML();
    }

    /**
     * Keys keep the position of their first occurrence, but a later target's definition replaces
     * an earlier one with the same key; for targets A{s1,s2} and B{s2'} the result is [s1, s2'].
     */
    private static List<FileSetDefinition> getMergedFileSets(List<Target> targets) {
        final Map<String, FileSetDefinition> fileSets = new LinkedHashMap<String, FileSetDefinition>();
        for (Target target : targets) {
            for (FileSetDefinition fileSet : target.getFileSets()) {
                fileSets.put(fileSet.getKey(), fileSet);
            }
        }
        return new ArrayList<FileSetDefinition>(fileSets.values());
    }

    /**
     * Sets are grouped by set key and params inside them by param key, with the same last-wins
     * rule and first-seen order as the file-set merge.
     */
    private static List<ParamSet> getMergedParamSets(List<Target> targets) {
        final Map<String, Map<String, Param>> paramsByTab = new LinkedHashMap<String, Map<String, Param>>();
        for (Target target : targets) {
            for (ParamSet paramSet : target.getParamSets()) {
                Map<String, Param> params = paramsByTab.get(paramSet.getKey());
                if (params == null) {
                    params = new LinkedHashMap<String, Param>();
                    paramsByTab.put(paramSet.getKey(), params);
                }

                for (Param param : paramSet.getParams()) {
                    params.put(param.getKey(), param);
                }
            }
        }

        final List<ParamSet> merged = new ArrayList<ParamSet>();
        for (Map.Entry<String, Map<String, Param>> entry : paramsByTab.entrySet()) {
            // The set key fills the first three constructor arguments and the rest are null or
            // empty, because only getKey and getParams are read from the merged sets in this
            // class.
            merged.add(new ParamSet(entry.getKey(),
                    entry.getKey(),
                    entry.getKey(),
                    null,
                    null,
                    new ArrayList<Param>(entry.getValue().values()),
                    new HashMap<Param, String>()
            ));
        }

        return merged;
    }

    /**
     * Determine whether the parameter exists in all targets
     */
    private static boolean occursInAllTargets(Param param, ParamSet set, List<Target> targets) {
        // A target counts only if it has a set with the same key that contains a param with the
        // same key; the same param under another set key does not count. An empty target list
        // gives true.
        for (Target target : targets) {
            boolean found = false;

            setCheck: for (ParamSet checkSet : target.getParamSets()) {
                if (checkSet.getKey().equals(set.getKey())) {
                    for (Param checkParam : checkSet.getParams()) {
                        if (checkParam.getKey().equals(param.getKey())) {
                            found = true;
                            // The labeled break leaves both the param loop and the set loop as
                            // soon as a match is found.
                            break setCheck;
                        }
                    }
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determine whether the file set exists in all targets
     */
    private static boolean occursInAllTargets(FileSetDefinition fileSet, List<Target> targets) {
        // File sets are matched by key alone; as with params, an empty target list gives true.
        for (Target target : targets) {
            boolean found = false;

            for (FileSetDefinition checkFileSet : target.getFileSets()) {
                if (checkFileSet.getKey().equals(fileSet.getKey())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the XSD type of a simple param onto its element, either as a type attribute or, for
     * ENUM, as a nested simple type.
     */
    private static void writeParamType(XmlWriter writer, Param param) {
        switch (param.getType()) {
            case BOOLEAN:
                writer.writeAttribute("type", "xsd:boolean");
                break;

            case CUSTOM:
                // No XSD type can be derived for a custom type, so generation fails rather than
                // emit an untyped element.
                throw new IllegalArgumentException("Cannot generate a schema for a plugin with a custom parameter type");

            case VERSION:
            case STRING:
            case FILE:
            case DIR:
                writer.writeAttribute("type", "xsd:string");
                break;

            case INT:
                writer.writeAttribute("type", "xsd:int");
                break;

            case ENUM:
                // The ENUM option keys become the allowed values of an inline simple type.
                SchemaGenerationUtils.writeSimpleType(writer, param.getOptions().keySet().toArray());
                break;

            case STRING_LIST:
                writer.writeAttribute("type", "ItemList");
                break;

            case FILE_LIST:
            case DIR_LIST:
                writer.writeAttribute("type", "FileList");
                break;

            // The caller writes WARNINGS params itself, so reaching this case means the caller
            // skipped that branch.
            case WARNINGS:
                // This is handled in a separate code path
                throw new IllegalStateException();

            // Any other param type gets no type attribute.
            default:
                break;
        }
    }

    /**
     * Adds an element for the entity to childContainer and writes its named type at schema level.
     * A leaf becomes a list of file strings, and a non-leaf becomes a sequence holding only its
     * first child, which repeats. For example, root "src" with leaf child "folder" yields
     * SrcEntity containing folder elements of FolderEntity, with minOccurs 0 and maxOccurs
     * unbounded.
     */
    private static void writeFileSetEntity(XmlWriter complexTypeSet, XmlWriter childContainer, EntityDefinition entity, boolean isRepeating) {
        final String xsdTypeName = generateXsdTypeName(entity.getKey(), "Entity");
        final XmlWriter fileSetElement = childContainer.createElement("element", "xsd", "http://www.w3.org/2001/XMLSchema");
        fileSetElement.writeAttribute("type", xsdTypeName);
        fileSetElement.writeAttribute("name", entity.getKey());

        if (isRepeating) {
            fileSetElement.writeAttribute("minOccurs", "0");
            fileSetElement.writeAttribute("maxOccurs", "unbounded");
        }

        final XmlWriter fileSetType;
        if (entity.getChildren().isEmpty()) {
            // writeListType returns the writer of the type it created, so both branches can add
            // the name attribute below.
            fileSetType = SchemaGenerationUtils.writeListType(complexTypeSet, xsdTypeName, "file", "xsd:string");
        } else {
            fileSetType = complexTypeSet.createElement("complexType", "xsd", "http://www.w3.org/2001/XMLSchema");
            fileSetType.writeAttribute("name", xsdTypeName);
            final XmlWriter sequence = fileSetType.createElement("sequence", "xsd", "http://www.w3.org/2001/XMLSchema");

            // Only the first child is described, and it is passed as repeating, so nested levels
            // may occur any number of times.
            writeFileSetEntity(complexTypeSet, sequence, entity.getChildren().iterator().next(), true);
        }
        // Each entity type, list or complex, carries a string name attribute.
        SchemaGenerationUtils.writeAttributeDefinition(fileSetType, "name", "xsd:string");
    }

    /**
     * Requires a non-empty name with at least one character after its last dot, otherwise
     * charAt(0) throws StringIndexOutOfBoundsException. A dot at index 0 is not stripped, so ".x"
     * yields ".xEntity".
     */
    private static String generateXsdTypeName(String localName, String suffix) {
        final String elementName;

        // Strip package name off if present
        final int dotIndex = localName.lastIndexOf('.');
        if (dotIndex > 0) {
            elementName = localName.substring(dotIndex + 1);
        } else {
            elementName = localName;
        }

        // Capitalize first letter for typename
        return Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1) + suffix;
    }
}
