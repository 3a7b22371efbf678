/*
 * Turns a plugin's XSL fragment into build commands for a deployment package. The constructor
 * wraps the fragment into a full stylesheet and pulls each <function> element out into its own
 * stylesheet keyed by name. evaluate renders the project configuration as XML, runs it through the
 * main stylesheet and walks the resulting elements in document order, handing MATLAB, Ant, copy,
 * zip and Java commands to the DeploymentScriptWriter. An element whose name matches a collected
 * function is expanded by running that function's stylesheet over the element's attributes, and
 * the commands it yields go through the same dispatch.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.ReadableConfiguration;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.engine.CopyCommand;
import com.mathworks.mde.deploytool.engine.DeploymentScriptWriter;
import com.mathworks.mde.deploytool.engine.ZipCommand;
import com.mathworks.mde.deploytool.model.DynamicTargetScript;
import com.mathworks.mde.deploytool.model.GeneratedReferenceSet;
import com.mathworks.mde.deploytool.model.PackageType;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains implementation details for target packages defined by 
 * an XSL specification
 */
final class XslBasedTargetScript implements DynamicTargetScript {
    
    /**
     * Complete stylesheet built from the plugin fragment; its single template matches the
     * /configuration root and wraps all output in a <build-script> element.
     */
    private final String fNormalizedXsl;
    /**
     * Maps a function name to that function's own complete stylesheet. It is filled once by the
     * constructor and only read afterwards, and a repeated name keeps the last definition.
     */
    private final Map<String, String> fFunctions = new TreeMap<String, String>();
    
    XslBasedTargetScript(String xmlTransform, String primaryTag) {
        // Passing fFunctions here is what fills the function table. primaryTag becomes the wrapper
        // element placed around each function body.
        fNormalizedXsl = normalizeXsl(primaryTag, "configuration", xmlTransform, fFunctions);
    }

    @Override
    public void evaluate(final Project project, GeneratedReferenceSet refs, final DeploymentScriptWriter writer, PackageType packageType, File installer) {
        try {
            // Renders the project, package type, installer and generated references as XML to
            // serve as the stylesheet's input document.
            String configXml = ProjectManager.configurationToXml(project, packageType, installer, refs);
            String xslOutput = XMLUtils.transform(configXml, fNormalizedXsl);
            // getChild() steps from the <build-script> wrapper into the fragment's own root
            // element, whose child elements are the commands.
            XmlApi.getInstance().read(xslOutput).getChild().loop(new XmlLooper() {
                @Override
                public void iterate(XmlReader commands) {
                    //Ignore function and output definitions- they've already been collected
                    if (!commands.getCurrentElementName().equals("function") &&
                        !commands.getCurrentElementName().equals("type") &&
                        !commands.getCurrentElementName().equals("output") &&
                        !commands.getCurrentElementName().equals("validation") &&
                        !commands.getCurrentElementName().equals("command-line-adapter")) {
                        // Dispatch order matters: matlab and ant are tested before the function
                        // table, so a function with either name is never called, while a function
                        // named copy, zip or java hides that built-in command.
                        if (commands.getCurrentElementName().equals("matlab")) {
                            String command = commands.readText().trim(); //trim off any leftover hack extra lines
                            writer.writeMatlabCommand(command);
                        } else if (commands.getCurrentElementName().equals("ant")) {
                            // The element's subtree is serialized back to XML and passed unchanged
                            // to the writer as an Ant script.
                            String xmlCommand = commands.getCurrentSubtree().getXML();
                            writer.writeAntScript(xmlCommand);
                        } else if (fFunctions.get(commands.getCurrentElementName()) != null) {
                            String xsl = fFunctions.get(commands.getCurrentElementName());
                            // The calling element's attributes, for example those of <myfunc
                            // src="a.m"/>, become the input document that the function's
                            // stylesheet is applied to.
                            String xml = ProjectManager.configurationToXslInput(project, null, commands.readAttributes());
                            // The function's stylesheet was built with its body wrapped in the
                            // primary tag, so its output nests <build-script>, then that wrapper,
                            // then <function>. getChild() and getChild("function") descend to it,
                            // and its children are looped with this same looper, which lets a
                            // function call other functions.
                            try {
                                //Evaluate the commands produced by the function with this same looper
                                XmlApi.getInstance().read(XMLUtils.transform(xml, xsl)).getChild().getChild("function").loop(this);
                            } catch (Exception ex) {
                                // Wraps any failure of the nested transform; the outer catch in
                                // evaluate wraps it once more.
                                throw new IllegalStateException(ex);
                            }
                        } else if (commands.getCurrentElementName().equals("copy")) {
                            String xmlCommand = commands.getCurrentSubtree().getXML();
                            // Copy and zip commands receive the element's XML and interpret it
                            // themselves.
                            writer.writeArbitraryCommand(new CopyCommand(xmlCommand));
                        } else if (commands.getCurrentElementName().equals("zip")) {
                            String xmlCommand = commands.getCurrentSubtree().getXML();
                            writer.writeArbitraryCommand(new ZipCommand(xmlCommand));
                        } else if (commands.getCurrentElementName().equals("java")) {
                            // The class attribute must be a fully qualified name that
                            // Class.forName can load through this class's loader.
                            String commandClass = commands.readAttribute("class");
                            try {
                                // The cast is unchecked. A class that does not implement Command
                                // only fails at the assignment below, with a ClassCastException
                                // that the catch turns into the same IllegalStateException.
                                Class<Command> clazz = (Class<Command>) Class.forName(commandClass);
                                // The class needs a public (File, ReadableConfiguration,
                                // XmlReader) constructor. It receives the project file, the
                                // project's configuration and a reader over this element, so it
                                // can read its own attributes and children.
                                Constructor<Command> ctor = clazz.getConstructor(File.class, ReadableConfiguration.class, XmlReader.class);
                                Command command = ctor.newInstance(project.getFile(), project.getConfiguration(), commands.getCurrentSubtree());
                                writer.writeArbitraryCommand(command);
                            } catch (Exception ex) {
                                // Loading, lookup, instantiation and cast failures all end here,
                                // with the cause attached.
                                throw new IllegalStateException("Invalid java command (class should have a String constructor, implement Command, and be specified with fully qualified name: "+
                                                                commands.getCurrentElementName(),
                                                                ex);
                            }
                        } else {
                            // Any element that is neither skipped nor matched above aborts the
                            // whole evaluation.
                            throw new IllegalStateException("Unrecognized command: "+commands.getCurrentElementName());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Checked failures from rendering or transforming, and the unchecked ones thrown while
            // looping, all leave evaluate as an IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Normalizes the user-provided XSL fragment into a complete XSL stylesheet.
     * Note that unlike validation and UI these scripts can contain 
     * 2-way logic and so the only difference with a custom XSLT is that users
     * don't need to worry about the header/footer
     *
     * @param rootTag The tag which wraps the content of each function
     * @param matchTag The tag which will define the root of the file
     * @param xslish The XSL-ish separate content from a custom plugin
     * @param functions A map which will have any functions included in this XSL appended to it
     * @return a normalized XSL document
     */ 
    private static String normalizeXsl(final String rootTag,
                                       final String matchTag,
                                       final String xslish,
                                       final Map<String, String> functions) {
        // A null map marks the recursive call for a single function, so function bodies are not
        // scanned again for nested definitions. A null fragment leaves the map untouched and
        // yields an empty <build-script>.
        if (functions!=null && xslish!=null) {
            try {
                // Visits the fragment's <function> children and normalizes each one on its own.
                // For a function named f and rootTag p, the stored body is <p><function
                // name="f">...</function></p>.
                XmlApi.getInstance().read(xslish).loop(new XmlLooper() {
                    @Override
                    public void iterate(XmlReader functionXslish) {
                        functions.put(functionXslish.readAttribute("name"),
                                      normalizeXsl(rootTag, matchTag, "<"+rootTag+">"+functionXslish.getXML()+"</"+rootTag+">", null));
                    }
                }, "function");
            } catch (Exception ex) {
                // A fragment that is not well-formed XML fails here, at construction time.
                throw new IllegalStateException(ex);
            }
        }
        // The header and footer are fixed; only the match pattern and the body vary. Every literal
        // element in the fragment is copied into the output inside <build-script>.
        return "<?xml version=\"1.0\" ?>\r\n"+
               "\r\n"+
               "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\r\n"+
               "<xsl:output method=\"xml\" />\r\n"+
               "<xsl:template match=\"/"+matchTag+"\">\r\n"+
               "<build-script>\r\n"+
               (xslish==null ? "" : xslish)+"\r\n"+
               "</build-script>\r\n"+
               "</xsl:template>\r\n"+
               "</xsl:stylesheet>";
    }

}
