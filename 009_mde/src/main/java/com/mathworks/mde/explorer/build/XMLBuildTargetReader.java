/*
 * Finds the compiler plugin folder under the MATLAB root, joins its plugin.xml, builder files and
 * target files into one XML tree by splicing text, and then turns each target element under each
 * builder into a DynamicBuildTargetImpl. The built target carries its installer file types, its
 * validator, icon, parameter sets and underscore-prefixed attributes. A PluginReaderStack is
 * pushed at each level (plugin, builder, target, build) and is used to resolve resource text,
 * icons and child lookups. One PluginProblemTracker per plugin root gathers diagnostics during the
 * walk. If it records any diagnostic, that root's targets are dropped and the messages go to a log
 * file. Param defaults, visibility and extra attributes check matching specialize-param-set
 * entries before the param's own element.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.DynamicBuildConfigurationValidator;
import com.mathworks.api.explorer.InstallerType;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.explorer.build.BuildTargetParameter.Type;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Finds targets on the disk and converts them into objects.
 */
public final class XMLBuildTargetReader {
    /**
     * Holds one root, <matlabroot>/toolbox/compiler/plugin. Its parent folder name, "compiler",
     * becomes part of the log file name in readTargets.
     */
    private static final File[] sPluginRoots = {new File(Matlab.matlabRoot(), "toolbox/compiler/plugin")};

    /**
     * Only static members are used, so no instances are created.
     */
    private XMLBuildTargetReader() {}

    /**
     * Scan the disk for potential build targets.  If no problems are found, returns a
     * list of BuildTargets.  Otherwise, writes a plugin_error_xxx.log file describing all
     * the problems and leaves that plugin's targets out of the list.
     */
    public static List<BuildTarget> readTargets() {
        // Gathers targets from every plugin root that passes without diagnostics.
        List<BuildTarget> result = new Vector<BuildTarget>();

        for (File pluginRoot : sPluginRoots) {
            // A root that does not exist is skipped without any message or log file.
            if (pluginRoot.exists()) {
                // Null means plugin.xml is missing or the combined XML could not be built or
                // parsed. Either way the root is skipped.
                XMLReader initialReader = assembleDefinition(pluginRoot);
                if (initialReader == null)
                    continue;
                PluginReaderStack initialReaderStack = new PluginReaderStack(pluginRoot, initialReader);

                // Each root gets a fresh tracker, so problems in one root never drop the targets
                // of another.
                PluginProblemTracker tracker = new PluginProblemTracker();
                Vector<BuildTarget> targets = new Vector<BuildTarget>();
                // Walks the assembled XML. It fills targets and records every diagnostic in
                // tracker along the way.
                readTargets(initialReaderStack, targets, tracker);

                // The relative name resolves against the current working directory. For the single
                // root the parent is "compiler", giving "plugin_error_compiler.log".
                String logFileName = "plugin_error_" + pluginRoot.getParentFile().getName() + ".log";
                // A single message is enough to drop every target read from this root, not only
                // the faulty one.
                if (tracker.getMessages().size() > 0) {
                    try {
                        // FileWriter replaces any log left from an earlier run with the current
                        // messages.
                        PrintWriter out = new PrintWriter(new FileWriter(logFileName));
                        for (PluginDiagnosticMessage m : tracker.getMessages()) {
                            out.println(m.toString());
                        }
                        out.close();
                    } catch (IOException ex) {
                        // If the log file can't be written, the problems are
                        // silently dropped.
                    }
                } else {
                    // If we don't have any messages to print, we shouldn't
                    // have a file left over from last time.
                    new File(logFileName).delete();
                    // Targets are published only on a pass with no diagnostics. The stale log was
                    // removed just above.
                    result.addAll(targets);
                }
            }
        }

        return result;
    }

    /**
     * Requires plugin.xml. Each top-level .xml file whose root element is "builder" becomes a
     * child. So does each subfolder X that holds X.xml, assembled by assembleBuilder. All children
     * are then spliced into plugin.xml's root element.
     */
    private static XMLReader assembleDefinition(final File pluginRoot) {
        File pluginXMLFile = new File(pluginRoot, "plugin.xml");
        if (!pluginXMLFile.exists())
            return null;

        List<XMLReader> builders = new Vector<XMLReader>();
        // Children are added in the order listFiles returns, and that order is not specified, so
        // builder order in the result can vary.
        for (File f : pluginRoot.listFiles()) {
            // The extension match ignores case, so "A.XML" counts. plugin.xml itself is listed
            // here too, but is added only if its root is "builder".
            if (!f.isDirectory() && f.getName().toLowerCase().endsWith(".xml")) {
                try {
                    XMLReader r = new XMLReaderImpl(f);
                    if (r.getCurrentElementName().equals("builder")) {
                        builders.add(r);
                    }
                } catch (Exception ex) {
                    // An unparsable file is logged and skipped. It is not reported to the tracker,
                    // so it does not drop the plugin's targets.
                    Log.logException(ex);
                }
            } else if (f.isDirectory() && new File(f, f.getName() + ".xml").exists()) {
                // For a folder "foo", this needs "foo/foo.xml". A null result (assembly failed) is
                // skipped.
                XMLReader r = assembleBuilder(f);
                if (r != null)
                    builders.add(r);
            }
        }

        return combineWithSeparateChildren(pluginXMLFile, builders);
    }

    /**
     * Assemble a builder XML element based on the builder definition
     * in builderDir/builderDir.xml and any targets referenced by
     * builderDir/*.xml.
     * 
     * @param builderDir            the directory to look in for targets
     * @return                      an XMLReader pointing to a DOM tree
     */
    private static XMLReader assembleBuilder(final File builderDir) {
        File builderFile = new File(builderDir, builderDir.getName() + ".xml");
        // Returns null when builderDir/builderDir.xml is absent, so the folder adds no builder.
        if (!builderDir.exists() || !builderFile.exists())
            return null;

        List<XMLReader> readers = new Vector<XMLReader>();
        // The builder file itself is in this listing, but it is kept only if its root element is
        // "target".
        for (File targetFile : builderDir.listFiles()) {
            if (!targetFile.isDirectory() && targetFile.getName().toLowerCase().endsWith(".xml")) {
                try {
                    XMLReader r = new XMLReaderImpl(targetFile);
                    // Only files whose root element is "target" are inserted. Other XML files in
                    // the folder are ignored.
                    if (r.getCurrentElementName().equals("target")) {
                        readers.add(r);
                    }
                } catch (Exception ex) {
                    Log.logException(ex);
                }
            }
        }

        return combineWithSeparateChildren(builderFile, readers);
    }

    /**
     * Returns a resource XML element which consists of an element from
     * sourceFile with the XML representing childReaders inserted before
     * its closing tag.
     * 
     * @param sourceFile        an XML file containing a single outer element
     * @param childReaders      a list of XMLReaders to insert as children
     *                          of the root element of sourceFile
     * @return a new XML element, or null if reading failed
     */
    private static XMLReader combineWithSeparateChildren(File sourceFile, List<XMLReader> childReaders) {
        try {
            // Parsing the file first gives the root element name for the text search below. It
            // also throws early on malformed XML, which is caught at the end.
            XMLReader sourceReader = new XMLReaderImpl(sourceFile);
            String outerElement = sourceReader.getCurrentElementName();

            // Stick the XML in memory
            List<String> lines = new Vector<String>();
            String line;
            // Both stay -1 when no line matches. outerElementLine < 0 is what selects the
            // self-closing branch.
            int outerElementLine = -1;
            int selfClosingLine = -1;
            int line_no = 0;
            BufferedReader in = new BufferedReader(new FileReader(sourceFile));
            while ((line = in.readLine()) != null) {
                lines.add(line);
                // Any line holding the text "/" plus the root name counts, and later matches
                // overwrite earlier ones. So the last such line is used as the closing-tag line,
                // e.g. "</builder>" for root "builder".
                if (line.indexOf("/" + outerElement) >= 0) {
                    outerElementLine = line_no;
                }
                // Records the last line holding "/>". It is used only when no closing-tag line was
                // found, i.e. the root is written like <builder key="b"/>.
                if (line.indexOf("/>") >= 0) {
                    selfClosingLine = line_no;
                }
                line_no++;
            }
            in.close();

            // Write out a new version of the XML
            StringWriter xmlOut = new StringWriter();
            PrintWriter xmlWriter = new PrintWriter(xmlOut);

            for (int i = 0; i < lines.size(); i++) {
                String curLine = lines.get(i);
                if (i == outerElementLine) {
                    // Splitting at the last '<' puts the children just before the closing tag. For
                    // "  </builder>", leftPart is "  " and rightPart is "</builder>".
                    String leftPart = curLine.substring(0, curLine.lastIndexOf("<"));
                    String rightPart = curLine.substring(curLine.lastIndexOf("<"));

                    // Spit out the first half of the nested element line
                    xmlWriter.print(leftPart);

                    // Expand the children inline
                    for (XMLReader child : childReaders) {
                        // Each child's XML goes on its own line. The closing tag then follows the
                        // last child's line break.
                        xmlWriter.println(child.getXML());
                    }

                    // Spit out the second half
                    xmlWriter.print(rightPart);
                } else if (outerElementLine < 0 && i == selfClosingLine) {
                    // A self-closing outer element is opened and closed around the children.
                    int closeIndex = curLine.lastIndexOf("/>");
                    // Turns <builder key="b"/> into <builder key="b">. Children are printed next,
                    // then </builder> plus any text that followed "/>" on that line, since
                    // closeIndex + 2 skips the two characters "/>".
                    xmlWriter.println(curLine.substring(0, closeIndex) + ">");
                    for (XMLReader child : childReaders) {
                        xmlWriter.println(child.getXML());
                    }
                    xmlWriter.println("</" + outerElement + ">" + curLine.substring(closeIndex + 2));
                } else {
                    // Every other line is copied unchanged, so a file whose root closing tag was
                    // not found keeps its children out entirely.
                    xmlWriter.println(lines.get(i));
                }
            }

            xmlWriter.close();
            // The spliced text is parsed again. A parse failure here is logged below and yields
            // null.
            return new XMLReaderImpl(xmlOut.toString());
        } catch (Exception ex) {
            // Any I/O or parse failure is logged rather than thrown. Callers treat the null as
            // "nothing to add".
            Log.logException(ex);
            return null;
        }
    }

    /**
     * Iterates over xml assembled using the files in pluginRoot and creates
     * corresponding targets and adds them to result.
     * 
     * @param argPluginStack      reader stack for the combined builder XML file
     */
    private static void readTargets(final PluginReaderStack argPluginStack,
                                    final List<BuildTarget> argResult,
                                    final PluginProblemTracker argTracker) {
        // Visits each "builder" child of the plugin element. The stack is pushed per builder and
        // per target, so resource and icon lookups inside a target see the target, its builder and
        // the plugin.
        argPluginStack.getTopReader().loop(new ParameterRunnable<XMLReader>() {
            public void run(final XMLReader builder)
            {
                final PluginReaderStack builderStack = argPluginStack.push(builder);
                // Key checks take the stack so any diagnostic carries the builder's context.
                argTracker.checkKey(builderStack, builder);

                builder.loop(new ParameterRunnable<XMLReader>() {
                    public void run(final XMLReader reader) {
                        final PluginReaderStack targetStack = builderStack.push(reader);
                        argTracker.checkKey(targetStack, reader);

                        // Parse out installer types and other information related to invoking the
                        // installer for this target
                        String installerXML = targetStack.findChild("installer").getXML();
                        // Filled only from well-formed file-type entries. It stays empty when the
                        // target has no installer section.
                        final List<InstallerType> installerTypes = new Vector<InstallerType>();
                        // An installer XML that is null or empty means no installer, and no file
                        // types are read.
                        if (installerXML != null && installerXML.length() > 0) {
                            try {
                                // The installer XML is parsed again on its own, and only its
                                // "file-type" children are visited.
                                new XMLReaderImpl(installerXML).loop(new ParameterRunnable<XMLReader>() {
                                    public void run(XMLReader reader) {
                                        argTracker.checkKey(targetStack, reader);

                                        argTracker.checkRequiredAttribute(targetStack, reader, "extension");

                                        String id = reader.readAttribute("key");
                                        // id is the raw key attribute. keyStr is the resource text
                                        // found for that key through the target stack.
                                        String keyStr = targetStack.getResource(reader.readAttribute("key"));
                                        String extension = reader.readAttribute("extension");

                                        // An entry is added only when the key is non-blank, its
                                        // resource text is found and non-empty, and extension is
                                        // non-empty. Otherwise the entry is dropped here, and any
                                        // diagnostic comes only from the checks above.
                                        if (id != null && keyStr != null && extension != null &&
                                            id.trim().length() > 0 && keyStr.length() > 0 && extension.length() > 0) {
                                            installerTypes.add(
                                                new InstallerType(id, keyStr, extension));
                                        }
                                    }
                                }, "file-type");
                                // Flushes the "file-type" key namespace once this target's file
                                // types have been read.
                                argTracker.flushKeyNamespace("file-type");
                            } catch (Exception ex) {
                                // A parse failure of the installer XML is only logged. It adds no
                                // tracker message, so the plugin's targets are kept, and
                                // installerTypes holds whatever was added before the failure.
                                Log.logException(ex);
                            }
                        }

                        // Read in the build section and its validation
                        XMLReader buildReader = targetStack.findChild("build");
                        // A missing build section becomes a tracker diagnostic, which drops the
                        // root's targets. The target is still built, using the absent reader's
                        // XML.
                        argTracker.checkRequiredSection(targetStack, reader, "build", buildReader);

                        // The detailed build check runs only when the section exists.
                        if (buildReader.isPresent())
                            argTracker.checkBuildSection(targetStack, reader.readAttribute("key"), buildReader);

                        // This stack is used only by the XSL validator, to resolve message keys.
                        final PluginReaderStack buildStack = targetStack.push(buildReader);
                        // Only a direct child of the build element is taken, not one found through
                        // the outer levels.
                        XMLReader validationReader = buildReader.getChild("validation");
                        // Stays null when there is no validation element or the named class cannot
                        // be created. The target is then built without a validator.
                        DynamicBuildConfigurationValidator validator = null;
                        if (validationReader.isPresent()) {
                            // A class attribute wins over inline XSL. The class needs a public
                            // no-argument constructor and must implement
                            // DynamicBuildConfigurationValidator.
                            if (validationReader.readAttribute("class") != null) {
                                try {
                                    validator = (DynamicBuildConfigurationValidator)
                                        Class.forName(validationReader.readAttribute("class")).newInstance();
                                } catch (Exception ex) {
                                    // Any reflection or cast failure becomes a diagnostic, so the
                                    // whole root's targets are dropped.
                                    argTracker.addMessage(
                                        new PluginDiagnosticMessage(targetStack,
                                            "Validator class '" + validationReader.readAttribute("class") +
                                            "' doesn't exist, doesn't have a public constructor, or doesn't implement DynamicBuildConfigurationValidator"));
                                }
                            } else {
                                // Without a class attribute, the validation element's XML is used
                                // as the XSL and wrapped by normalizeXsl in the validator.
                                validator = new XSLBasedValidator(validationReader.getXML(), buildStack);
                            }
                        }

                        // Read in icon
                        argTracker.checkRequiredAttribute(targetStack, reader, "icon");
                        // Null when the icon attribute is absent or the stack finds no icon for
                        // it.
                        Icon icon = targetStack.getIcon(reader.readAttribute("icon"));
                        // Reports an icon only when it was named but not found. An absent
                        // attribute was already reported by checkRequiredAttribute.
                        if (icon == null && reader.readAttribute("icon") != null)
                            argTracker.addMessage(
                                new PluginDiagnosticMessage(targetStack,
                                    "Missing target icon: '" + reader.readAttribute("icon") + "'"));

                        // Finally, create the dang target object.
                        argResult.add(new DynamicBuildTargetImpl(reader.readAttribute("key"),
                                                                 targetStack.getResource(reader.readAttribute("key")),
                                                                 builderStack.getResource(builder.readAttribute("key")),
                                                                 icon,
                                                                 readParameterSets(reader.readAttribute("param-sets"), targetStack, argTracker),
                                                                 readExtraAttributes(reader),
                                                                 buildReader.getXML(),
                                                                 installerTypes,
                                                                 installerXML,
                                                                 validator));
                    }
                }, new String[]{"target"});
            }
        }, new String[] {"builder"});
    }

    /**
     * Returns one BuildTargetParameterSet for each param-set that resolves, in the order named.
     * Each name that does not resolve adds a diagnostic and is skipped.
     */
    private static List<BuildTargetParameterSet> readParameterSets(final String paramSetNamesArg,
                                                                   final PluginReaderStack argStack,
                                                                   final PluginProblemTracker argTracker) {
        final List<BuildTargetParameterSet> result = new LinkedList<BuildTargetParameterSet>();
        // param-sets="basic, advanced" gives ["basic", " advanced"]. Without the attribute, every
        // param-set key the stack can find is used.
        final String[] paramSetNames = paramSetNamesArg == null ? argStack.findAllKeys("param-set") : paramSetNamesArg.split(",");

        for (String paramSetName : paramSetNames) {
            // Trimming lets names be separated by ", " as well as ",".
            paramSetName = paramSetName.trim();
            final XMLReader paramSetReader = argStack.findChildWithAttribute("param-set", "key", paramSetName);

            if (!paramSetReader.isPresent()) {
                // The stack passed in is the target stack, so the top reader is the target. Its
                // key makes the message name the target when present.
                String targetKey = argStack.getTopReader().readAttribute("key");
                argTracker.addMessage(
                    new PluginDiagnosticMessage(argStack,
                        "Reference to nonexistent param-set '" + paramSetName + "' in target" +
                        (targetKey != null ? " '" + targetKey + "'" : "")));
            } else {
                argTracker.checkKey(argStack, paramSetReader);

                // The set's display name is the resource text for its key. desc is resolved only
                // when the attribute is present, otherwise it stays null.
                String paramSetKey = argStack.getResource(paramSetName);
                String paramSetDesc = null;

                if (paramSetReader.readAttribute("desc") != null) {
                    paramSetDesc = argStack.getResource(paramSetReader.readAttribute("desc"));
                }

                String panelClass = paramSetReader.readAttribute("panel");

                // Maps each categorized param to its category's display text. Params outside any
                // category get no entry.
                Map<BuildTargetParameter, String> categorization = new HashMap<BuildTargetParameter, String>();
                List<BuildTargetParameter> params = new Vector<BuildTargetParameter>();
                // The top-level call has no category and no default type, so every direct param
                // must declare its own type.
                readParameters(paramSetReader, null, null, params, categorization, argStack, argTracker);
                // The param and category key namespaces are flushed after each set. param-set is
                // flushed once, after all sets.
                argTracker.flushKeyNamespace("param");
                argTracker.flushKeyNamespace("category");

                result.add(new BuildTargetParameterSet(paramSetName, paramSetKey, paramSetDesc, panelClass, params, categorization));
            }
        }

        argTracker.flushKeyNamespace("param-set");
        return result;
    }

    /**
     * Recursive walk over all children. "param" builds a parameter, "category" recurses with the
     * category's resolved name, and "warnings" recurses with default type WARNING. Any other
     * element is ignored. Params go to argOutput in document order.
     */
    private static void readParameters(final XMLReader reader,
                                       final String argCategoryName,
                                       final Type argDefaultType,
                                       final List<BuildTargetParameter> argOutput,
                                       final Map<BuildTargetParameter,String> argCategorization,
                                       final PluginReaderStack argTargetStack,
                                       final PluginProblemTracker argTracker) {
        reader.loop(new ParameterRunnable<XMLReader>() {
            public void run(XMLReader reader) {
                if (reader.getCurrentElementName().equals("param")) {
                    argTracker.checkKey(argTargetStack, reader);
                    // The type check is skipped inside warnings, or inside a category nested in
                    // warnings, because a default type applies there.
                    if (argDefaultType == null)
                        argTracker.checkType(argTargetStack, reader);

                    String key = reader.readAttribute("key");
                    // value is the resource text for the param's key, looked up through the target
                    // stack.
                    String value = argTargetStack.getResource(key);

                    String paramTypeStr = reader.readAttribute("type");
                    Type type = argDefaultType;
                    // An explicit type overrides the inherited default. An unrecognized type
                    // string becomes null through convertToType.
                    if (paramTypeStr != null)
                        type = convertToType(paramTypeStr);

                    // Both lookups take the first specialization that has the value, falling back
                    // to the param element itself.
                    String defaultAttr = readParamAttributeSpecialized(reader, "default", argTargetStack);
                    String defaultXml = readParamXMLFromChildSpecialized(reader, "default", argTargetStack);
                    String defaultVal = defaultXml;

                    // A default attribute beats a <default> child and goes through the ${...}
                    // shorthand conversion. The child lookup returns "" when absent, so a param
                    // with neither still gets a stylesheet with empty data.
                    if (defaultAttr != null)
                        defaultVal = convertShorthandToXsl(defaultAttr);
                    else if (defaultVal != null)
                        defaultVal = normalizeXsl(defaultVal);

                    // Attributes starting with "_" are merged across specializations and the param
                    // itself.
                    Map<String,String> attributes = readExtraAttributesSpecialized(reader, argTargetStack);

                    LinkedHashMap<String,String> enumOptions = new LinkedHashMap<String,String>();
                    String enumDefault = null;
                    // Options are read only for ENUM params. An option child on any other type is
                    // a diagnostic, and the option is not read.
                    if (type == Type.ENUM)
                        enumDefault = readEnumOptions(argTargetStack, reader, enumOptions, argTracker);
                    else if (reader.getChild("option").isPresent())
                        argTracker.addMessage(
                            new PluginDiagnosticMessage(argTargetStack,
                                "Non-enum param" + (key != null ? " with key '" + key + "'" : "") + " should not have option elements."));

                    // Visible when the attribute is absent or exactly "true". "TRUE", "yes" or
                    // "false" all hide the param.
                    String visibleAttr = readParamAttributeSpecialized(reader, "visible", argTargetStack);

                    BuildTargetParameter  result = new BuildTargetParameter(type,
                                                     key,
                                                     value,
                                                     defaultVal,
                                                     enumOptions,
                                                     enumDefault,
                                                     reader.readAttribute("widget-style"),
                                                     visibleAttr == null || visibleAttr.equals("true"),
                                                     attributes);
                    argOutput.add(result);

                    // Params outside a category are not entered in the categorization map.
                    if (argCategoryName != null)
                        argCategorization.put(result, argCategoryName);
                } else if (reader.getCurrentElementName().equals("category")) {
                    argTracker.checkKey(argTargetStack, reader);

                    String keyStr = reader.readAttribute("key");
                    readParameters(reader, argTargetStack.getResource(keyStr), argDefaultType, argOutput, argCategorization, argTargetStack, argTracker);
                } else if (reader.getCurrentElementName().equals("warnings")) {
                    readParameters(reader, argCategoryName, Type.WARNING, argOutput, argCategorization, argTargetStack, argTracker);
                }
            }
        });
    }

    /**
     * Fills argEnumOptions with option key to resource text, in the order given by the map passed
     * in; a LinkedHashMap keeps document order. Returns the key of the first option with
     * default="true", or null if none is marked. Options without a key are skipped.
     */
    private static String readEnumOptions(final PluginReaderStack argStack,
                                          final XMLReader reader,
                                          final Map<String,String> argEnumOptions,
                                          final PluginProblemTracker argTracker) {
        final Holder defaultOut = new Holder();

        // Pushing the param reader lets option diagnostics carry the param's context.
        final PluginReaderStack paramStack = argStack.push(reader);

        reader.loop(new ParameterRunnable<XMLReader>() {
                public void run(XMLReader option) {
                    argTracker.checkKey(paramStack, option);
                    String keyStr = option.readAttribute("key");
                    if (keyStr != null) {
                        // Option text is resolved through the outer stack, not paramStack. A
                        // duplicate key overwrites the text but keeps its first position.
                        argEnumOptions.put(keyStr, argStack.getResource(keyStr));

                        if (option.readAttribute("default") != null && option.readAttribute("default").equals("true")) {
                            // A second default adds a diagnostic and leaves the first default in
                            // place.
                            if (defaultOut.get() != null)
                                argTracker.addMessage(new PluginDiagnosticMessage(paramStack, "More than one enum option marked as default."));
                            else
                                defaultOut.set(keyStr);
                        }
                    }
                }
            }, "option");

        // Flushed per enum param, so option keys are checked within one param at a time.
        argTracker.flushKeyNamespace("option");
        return (String) defaultOut.get();
    }

    private static Type convertToType(String str) {
        try {
            // "a-b" becomes "A_B" for Type.valueOf. Locale.ENGLISH keeps the upper-casing
            // independent of the default locale.
            return Type.valueOf(str.toUpperCase(Locale.ENGLISH).replace('-', '_'));
        } catch (IllegalArgumentException ex) {
            // Unknown names give null instead of an exception. The caller stores that null as the
            // param's type.
            return null;
        }
    }

    /**
     * Converts a default value in shorthand to an XSL stylesheet.  So,
     * for instance, "foo${mVal}" becomes foo&lt;xsl:value-of select="mVal" /&gt;,
     * wrapped by {@link #normalizeXsl(String)}.
     *
     * @return  an XSL stylesheet equivalent to the default in shorthand
     */
    private static String convertShorthandToXsl(String shorthand) {
        // Copies text and turns each ${x} into <xsl:value-of select="x" />. "out${name}.exe"
        // becomes out<xsl:value-of select="name" />.exe.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < shorthand.length(); i++) {
            // A "$" at the end, or "${" with no later "}", is copied literally.
            if (shorthand.charAt(i) == '$' && i < shorthand.length() - 1 && shorthand.charAt(i + 1) == '{' && shorthand.indexOf("}", i + 2) >= 0) {
                int endBrace = shorthand.indexOf("}", i + 2);
                // The text between the braces goes into the select attribute as is, with no
                // escaping.
                String varType = shorthand.substring(i + 2, endBrace);
                result.append("<xsl:value-of select=\"");
                result.append(varType);
                result.append("\" />");
                // i lands on the closing brace, and the loop's i++ moves past it.
                i = endBrace;
            } else {
                result.append(shorthand.charAt(i));
            }
        }

        return normalizeXsl(result.toString());
    }

    /**
     * Converts a &lt;default&gt; tag to an XSL stylesheet.  So, for
     * instance: &lt;default&gt;foo&lt;xsl:value-of select="mVal" /&gt;&lt;/default&gt;
     * becomes:
     * 
     *     &lt;?xml version="1.0" ?&gt;
     *     &lt;xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"&gt;
     *     &lt;xsl:output method="xml" /&gt;
     *     &lt;xsl:template match="/configuration"&gt;
     *     &lt;data&gt;
     *     foo&lt;xsl:value-of select="mVal" /&gt;
     *     &lt;/data&gt;
     *     &lt;/xsl:template&gt;
     *     &lt;/xsl:stylesheet&gt;
     */
    static String normalizeXsl(String xsl) {
        // Package-private because XSLBasedValidator wraps its validation XSL the same way. The
        // template matches a root "configuration" element, and output lines end in CRLF.
        return "<?xml version=\"1.0\" ?>\r\n\r\n" +
               "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\r\n" +
               "<xsl:output method=\"xml\" />\r\n" +
               "<xsl:template match=\"/configuration\">\r\n" +
               "<data>\r\n" +
               xsl + "\r\n" +
               "</data>\r\n" +
               "</xsl:template>\r\n" +
               "</xsl:stylesheet>";
    }

    /**
     * Returns extra attributes beginning with _.
     */
    private static Map<String,String> readExtraAttributes(XMLReader reader) {
        // TreeMap keeps the keys sorted by name, and keys keep their leading underscore. Other
        // attributes are ignored.
        Map<String, String> result = new TreeMap<String,String>();
        for (Map.Entry<String,String> entry : reader.readAttributes().entrySet()) {
            if (entry.getKey().startsWith("_"))
                result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Returns a list of &lt;param&gt; elements modifying the parameter in the
     * target defined by argParamElement.  The matching elements from the
     * specialize-param-set sections come first, and the element originally
     * defined in the target comes last.
     */
    private static List<XMLReader> getSpecializations(XMLReader argParamElement,
                                                      PluginReaderStack argStack) {
        // The specialize-param-set sections are found by a key attribute equal to this param's
        // key.
        String key = argParamElement.readAttribute("key");
        // With no key, no sections are searched, and the result holds only the param element.
        List<XMLReader> specializations = new Vector<XMLReader>(0);
        if (key != null)
            specializations = argStack.findChildrenWithAttribute("specialize-param-set", "key", key);

        final List<XMLReader> result = new Vector<XMLReader>();
        for (XMLReader curSpecialization : specializations) {
            curSpecialization.loop(new ParameterRunnable<XMLReader>() {
                public void run(XMLReader param) {
                    // Keeps only param children whose key equals the original param's key. A param
                    // without a key never matches.
                    if (param.readAttribute("key") != null &&
                        argParamElement.readAttribute("key") != null &&
                        argParamElement.readAttribute("key").equals(param.readAttribute("key"))) {
                        result.add(param);
                    }
                }
            }, "param");
        }

        // Placing the original element last makes every specialization take precedence over it.
        result.add(argParamElement);
        return result;
    }

    /**
     * The first non-null value wins. A specialization with visible="false" overrides
     * visible="true" on the param itself.
     */
    private static String readParamAttributeSpecialized(XMLReader argParamElement,
                                                        String argAttrKey,
                                                        PluginReaderStack argStack) {
        for (XMLReader curSpecialization : getSpecializations(argParamElement, argStack)) {
            if (curSpecialization.readAttribute(argAttrKey) != null)
                return curSpecialization.readAttribute(argAttrKey);
        }

        return null;
    }

    /**
     * Returns "" rather than null when no element has the child. readParameters relies on this for
     * its default handling.
     */
    private static String readParamXMLFromChildSpecialized(XMLReader argParamElement,
                                                           String argChildKey,
                                                           PluginReaderStack argStack) {
        for (XMLReader curSpecialization : getSpecializations(argParamElement, argStack)) {
            if (curSpecialization.getChild(argChildKey).isPresent())
                return curSpecialization.getChild(argChildKey).getXML();
        }

        return "";
    }

    private static Map<String,String> readExtraAttributesSpecialized(XMLReader argParamElement,
                                                                     PluginReaderStack argStack) {
        List<XMLReader> specializations = getSpecializations(argParamElement, argStack);
        // After reversing, the param itself comes first and the first specialization comes last.
        // Since putAll lets later entries win, precedence matches readParamAttributeSpecialized.
        Collections.reverse(specializations);
        Map<String,String> result = new HashMap<String,String>();
        for (XMLReader curSpecialization : specializations) {
            result.putAll(readExtraAttributes(curSpecialization));
        }

        return result;
    }
}
