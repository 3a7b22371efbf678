/*
 * Parses a command XML element into an Ant project document and a target name, then runs that
 * target in a separate Java process. The constructor picks a display label, then either keeps a
 * nested project as it is, wraps a run of target elements in a new project, or wraps all child
 * elements in one target named "implicit". execute writes the project to a temporary build file
 * and builds a command line for the JVM under java.home. It hands that line to ProcessWrapperImpl
 * together with a callback that deletes the build file. cancel has effect only after execute has
 * created the wrapper.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.deploytool.Command;
import com.mathworks.matlab.api.deploytool.CommandExecutionException;
import com.mathworks.matlab.api.deploytool.CommandStatus;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.util.StringUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * ant &lt;display-label/&gt;&lbrack;&lbrack;:&lt;newline/&gt;&rsqb;&rsqb;
 * &lt;project/&gt;
 */
final class AntCommand implements Command {
    /**
     * Kept only so the fallback label can show the raw command XML.
     */
    private final String fInputXml;
    private final String fLabel;
    private final String fProjectXml;
    private final String fTargetName;

    /**
     * Null until execute reaches the process start, so a cancel before that, or after a failed
     * temp-file write, does nothing.
     */
    private ProcessWrapperImpl fProcessWrapper;

    AntCommand(String xml) {
        fInputXml = xml;

        XmlReader oElement;
        try {
            oElement = XmlApi.getInstance().read(xml);
        } catch (Exception oEx) {
            // Any parse failure becomes an unchecked exception that carries the offending XML, so
            // a bad command fails when it is constructed, not when it runs.
            throw new IllegalArgumentException("Invalid command XML: " + xml, oEx);
        }

        // A display-label attribute takes precedence over a display-label child's text, and both
        // have their whitespace normalized; without either, the label is "ant:" plus a line break
        // and the whole input XML.
        if (oElement.readAttribute("display-label") != null) {
            fLabel = StringUtils.normalizeSpace(oElement.readAttribute("display-label"));
        } else if (oElement.readText("display-label") != null) {
            fLabel = StringUtils.normalizeSpace(oElement.readText("display-label"));
        } else {
            fLabel = "ant:\r\n" + fInputXml;
        }

        // Read or generate valid Ant project
        XmlReader oChild = oElement.getChild();
        if (oChild.isPresent() && oChild.getCurrentElementName().equals("project")) {
            // A nested project is copied verbatim, and the target to run is the one named by its
            // target child.
            fProjectXml = oChild.getCurrentSubtree().getXML();
            fTargetName = oChild.getChild("target").readAttribute("name");
        } else if (oChild.isPresent() && oChild.getCurrentElementName().equals("target")) {
            // When the first child is a target, it and every following sibling are copied into a
            // new project named "project", and the first target's name is the one executed.
            fTargetName = oChild.readAttribute("name");

            XmlWriter oProject = XmlApi.getInstance().create("project");
            oProject.writeAttribute("name", "project");
            for (XmlReader oSubtree = oChild; oSubtree.isPresent(); oSubtree = oSubtree.next()) {
                oProject.writeXML(oSubtree.getXML());
            }
            fProjectXml = oProject.getXML();
        } else {
            // Any other children are treated as plain tasks and wrapped in one target named
            // "implicit"; if there are no children, the target is empty.
            fTargetName = "implicit";

            XmlWriter oProject = XmlApi.getInstance().create("project");
            oProject.writeAttribute("name", "project");
            XmlWriter oTarget = oProject.createElement("target");
            oTarget.writeAttribute("name", fTargetName);

            for (XmlReader oSubtree = oChild; oSubtree.isPresent(); oSubtree = oSubtree.next()) {
                oTarget.writeXML(oSubtree.getXML());
            }
            fProjectXml = oProject.getXML();
        }
    }

    public void execute(CommandStatus oStatus) {
        final String sErrorMessage = BuiltInResources.getString("ant.failed");
        // The child runs on the same Java installation as this JVM, using java.exe on Windows and
        // java elsewhere.
        final File oJavaHome = new File(System.getProperty("java.home"));
        final File oBinDir = new File(oJavaHome, "bin");
        File oJavaExe = new File(oBinDir, "java");
        if (PlatformInfo.isWindows()) {
            oJavaExe = new File(oBinDir, "java.exe");
        }

        // Write to temp file
        PrintWriter oWriter = null;
        final File oBuildFile;
        try {
            // If the temp file cannot be created or written, the error is reported and the command
            // fails without starting a process.
            oBuildFile = File.createTempFile("build", ".xml");
            oWriter = new PrintWriter(oBuildFile, "UTF8");
            oWriter.print(fProjectXml);
        } catch (IOException oException) {
            oStatus.printErrorLine(sErrorMessage);
            oStatus.failed(new CommandExecutionException(this, oException));
            return;
        } finally {
            if (oWriter != null) {
                // Closing in finally flushes the UTF-8 content before the child process reads the
                // file.
                oWriter.close();
            }
        }

        File oMddDir = null;
        // Without MATLAB, the base directory is found from the class path entry ending in mde.jar
        // by walking up its parents until one whose name ends in "java", ignoring case; for
        // example, /x/java/jar/mde.jar gives /x/java. If no entry or parent matches, oMddDir stays
        // null and the patch directory resolves as the relative path "patch".
        if (!Matlab.isMatlabAvailable()) {
            final String sClassPath = System.getProperty("java.class.path");
            final StringTokenizer oTokenizer =
                new StringTokenizer(sClassPath, File.pathSeparator);
            while (oTokenizer.hasMoreTokens()) {
                final String sToken = oTokenizer.nextToken();
                if (sToken.endsWith("mde.jar")) {
                    // We found the mde.jar
                    File oMdeJar = new File(sToken);
                    File oParentDir = oMdeJar.getParentFile();
                    // Go up until we find the java directory
                    while (oParentDir != null &&
                        !oParentDir.getName().toLowerCase(Locale.ENGLISH).endsWith("java")) {
                        oParentDir = oParentDir.getParentFile();
                    }
                    oMddDir = oParentDir;
                    break;
                }
            }
        } else {
            final File oMatlabRoot = new File(Matlab.matlabRoot());
            // With MATLAB running, the base directory is simply the java folder under the MATLAB
            // root.
            oMddDir = new File(oMatlabRoot, "java");
        }

        // The patch directory is first on the class path, so its classes win over the same names
        // in this tool's own classes. Those classes and Ant's (with its launcher, which Ant's
        // start-up loads) are taken from where this JVM loaded them, so the child runs this build's
        // AntEntryPoint.
        final File oPatchDir = new File(oMddDir, "patch");
        final File oMdeJar = getCodeLocation(AntEntryPoint.class);
        final File oAntJar = getCodeLocation(org.apache.tools.ant.Project.class);
        final File oAntLauncherJar = getCodeLocation(org.apache.tools.ant.launch.AntMain.class);

        final StringWriter oCommandText = new StringWriter();
        final PrintWriter oLine = new PrintWriter(oCommandText);
        // The two trailing arguments, the quoted build file path and the target name, become
        // asArgs[0] and asArgs[1] of AntEntryPoint.main; the library path is passed through
        // unchanged from this JVM.
        oLine.printf("\"%s\" -classpath \"%s\" -Djava.library.path=\"%s\" "
            + AntEntryPoint.class.getName() + " \"%s\" %s",
            oJavaExe.getAbsolutePath(),
            oPatchDir.getAbsolutePath() + File.pathSeparator + oMdeJar.getAbsolutePath()
                + File.pathSeparator + oAntJar.getAbsolutePath()
                + File.pathSeparator + oAntLauncherJar.getAbsolutePath(), 
            System.getProperty("java.library.path"), oBuildFile.getAbsolutePath(), fTargetName);
        oLine.close();
        // The callback deletes the temporary build file; the wrapper reports output and failures
        // through oStatus using sErrorMessage.
        fProcessWrapper = new ProcessWrapperImpl(this, oCommandText.toString(), oStatus, sErrorMessage, new Runnable() {
            public void run() {
                oBuildFile.delete();
            }
        });

        fProcessWrapper.execute();
    }

    /**
     * The jar file or class folder that the class was loaded from.
     */
    private static File getCodeLocation(Class<?> loadedClass) {
        try {
            // Converts the class's code source URL to a file; a URL that is not a valid URI
            // becomes an IllegalStateException.
            return new File(loadedClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException oException) {
            throw new IllegalStateException(oException);
        }
    }

    @Override
    public String toString() {
        // The label chosen in the constructor is what the tool displays for this command.
        return fLabel;
    }

    public void cancel() {
        if (fProcessWrapper != null) {
            fProcessWrapper.cancel();
        }
    }
}
