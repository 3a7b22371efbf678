/*
 * Reads and writes a project's XML description: its file list, main file, open and close code with
 * their enabled flags, build configurations and an optional editor session snapshot. load parses a
 * file into a ProjectImpl, and saveIfNotTentative writes one back unless the project is tentative.
 * Both go through serializeFile and deserializeFile. Files under the project file's directory are
 * stored relative to a ${PROJECT_ROOT} marker and are reattached to wherever the project file now
 * sits. Each BuildTarget reads and writes its own part of a configuration element.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.Project;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.api.explorer.XMLWriter;
import com.mathworks.mde.editor.breakpoints.Breakpoint;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.mde.explorer.util.XMLWriterImpl;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.SAXException;

final class ProjectSerializer
{
    private ProjectSerializer() {
    }
    
    /**
     * Builds a ProjectImpl from the XML at file and resolves every stored path against that file's
     * directory. A missing main-file gives a null main file. A SAXException from parsing is
     * rethrown as an IOException that carries only its message, so the parser's stack trace is not
     * kept.
     */
    public static Project load(final File file) throws IOException {
        try {
            final XMLReaderImpl xmlReader = new XMLReaderImpl(file);
            final String[] textList = xmlReader.readTextList("file");
            final List<File> list = new Vector<File>();
            for (final String s : textList) {
                list.add(deserializeFile(file, s));
            }
            final String text = xmlReader.readText("close-m-code-enabled");
            final String text2 = xmlReader.readText("open-m-code-enabled");
            final String text3 = xmlReader.readText("main-file");
            final ProjectEditorSnapshot editorSnapshot = readEditorSnapshot(file, xmlReader.getChild("session"));
            // The project is created before the build configurations are read because each
            // target's loadConfiguration receives it.
            final ProjectImpl result = new ProjectImpl(file, (text3 == null) ? null : deserializeFile(file, text3), list, editorSnapshot);
            final XMLReader child = xmlReader.getChild("build-configurations");
            if (child.isPresent()) {
                child.loop(new ParameterRunnable<XMLReader>() {
                    public void run(final XMLReader xmlReader) {
                        final String attribute = xmlReader.readAttribute("target-key");
                        final String attribute2 = xmlReader.readAttribute("name");
                        // Only an attribute equal to "true" marks the default; any other value, or
                        // no attribute, leaves the default unset.
                        final boolean b = xmlReader.readAttribute("default") != null && xmlReader.readAttribute("default").equals("true");
                        final BuildTarget targetByKey = BuildController.getTargetByKey(attribute);
                        // A configuration whose target key BuildController does not know is
                        // dropped rather than failing the whole load.
                        if (targetByKey != null) {
                            final BuildConfiguration loadConfiguration = targetByKey.loadConfiguration(result, xmlReader, attribute2);
                            result.addConfiguration(loadConfiguration);
                            if (b) {
                                result.setDefaultBuildConfiguration(loadConfiguration);
                            }
                        }
                    }
                }, new String[0]);
            }
            result.setOpenMCode(xmlReader.readText("open-m-code"));
            result.setCloseMCode(xmlReader.readText("close-m-code"));
            // Only the exact text "true" turns a flag on, so a missing or differently cased value
            // reads as off.
            result.setOpenMCodeEnabled(text2 != null && text2.equals("true"));
            result.setCloseMCodeEnabled(text != null && text.equals("true"));
            return result;
        }
        catch (SAXException ex) {
            throw new IOException(ex.getMessage());
        }
    }
    
    /**
     * Writes the project to its project file, creating missing parent directories first. Tentative
     * projects are not written at all. The snapshot step casts to ProjectImpl, so any other
     * Project type throws ClassCastException.
     */
    public static void saveIfNotTentative(final Project project) throws IOException {
        if (DocumentManager.isTentative(project)) {
            return;
        }
        final BuildConfiguration defaultBuildConfiguration = BuildController.getDefaultBuildConfiguration(project);
        project.getProjectFile().getParentFile().mkdirs();
        final XMLWriterImpl xmlWriter = new XMLWriterImpl(null, "project");
        xmlWriter.writeAttribute("version", "R2008b");
        // The date uses month/day/year without zero padding, and load never reads it back.
        xmlWriter.writeAttribute("date", new SimpleDateFormat("M/d/yyyy").format(Calendar.getInstance().getTime()));
        for (final File file : (List<File>)(List)project.getFiles()) {
            xmlWriter.writeText("file", (Object)serializeFile(project.getProjectFile(), file));
        }
        if (project.getMainFile() != null) {
            xmlWriter.writeText("main-file", (Object)serializeFile(project.getProjectFile(), project.getMainFile()));
        }
        // Open and close code are left out of the file when unset rather than written empty.
        if (project.getOpenMCode() != null) {
            xmlWriter.writeText("open-m-code", (Object)project.getOpenMCode());
        }
        if (project.getCloseMCode() != null) {
            xmlWriter.writeText("close-m-code", (Object)project.getCloseMCode());
        }
        // The enabled flags are always written, even when the code itself is absent.
        xmlWriter.writeText("open-m-code-enabled", (Object)project.isOpenMCodeEnabled());
        xmlWriter.writeText("close-m-code-enabled", (Object)project.isCloseMCodeEnabled());
        final XMLWriterImpl child = xmlWriter.createElement("build-configurations");
        // The product grouping is flattened into one list of configuration elements. Each element
        // is tagged with its target key so load can find the target again.
        final Iterator iterator = BuildController.getOrInitConfigurationsByProduct(project).entrySet().iterator();
        while (iterator.hasNext()) {
            for (final BuildConfiguration buildConfiguration : (List<BuildConfiguration>)((Map.Entry)iterator.next()).getValue()) {
                final XMLWriter element = child.createElement("configuration");
                element.writeAttribute("target-key", buildConfiguration.getTarget().getKey());
                element.writeAttribute("name", buildConfiguration.getName());
                // Marks the configuration equal to the project's default so that load can restore
                // it with setDefaultBuildConfiguration.
                if (defaultBuildConfiguration != null && ((Object)defaultBuildConfiguration).equals(buildConfiguration)) {
                    element.writeAttribute("default", "true");
                }
                // The target writes its own settings into this element, and its loadConfiguration
                // must read the same layout back.
                buildConfiguration.getTarget().saveConfiguration(buildConfiguration, element);
            }
        }
        if (((ProjectImpl)project).getEditorSnapshot() != null) {
            writeEditorSnapshot(project.getProjectFile(), xmlWriter.createElement("session"), ((ProjectImpl)project).getEditorSnapshot());
        }
        xmlWriter.saveDocument(project.getProjectFile());
    }
    
    /**
     * Writes the open documents, the active document and each breakpoint under an editor-snapshot
     * element, using project-relative paths where possible.
     */
    private static void writeEditorSnapshot(final File file, final XMLWriter xmlWriter, final ProjectEditorSnapshot projectEditorSnapshot) {
        final XMLWriter element = xmlWriter.createElement("editor-snapshot");
        final Iterator<File> iterator = projectEditorSnapshot.getDocuments().iterator();
        while (iterator.hasNext()) {
            element.writeText("document", new Object[] { serializeFile(file, iterator.next()) });
        }
        if (projectEditorSnapshot.getActiveDocument() != null) {
            element.writeText("active-document", new Object[] { serializeFile(file, projectEditorSnapshot.getActiveDocument()) });
        }
        for (final ProjectEditorSnapshot.SnapshotBreakpoint snapshotBreakpoint : projectEditorSnapshot.getBreakpoints()) {
            final XMLWriter element2 = element.createElement("breakpoint");
            // A breakpoint is keyed either by its state string or by its file. The state wins when
            // both exist, so the file is then not written.
            if (snapshotBreakpoint.getState() != null) {
                element2.writeText("state", new Object[] { snapshotBreakpoint.getState() });
            }
            else {
                element2.writeText("file", new Object[] { serializeFile(file, snapshotBreakpoint.getFile()) });
            }
            final Breakpoint breakpoint = snapshotBreakpoint.getBreakpoint();
            element2.writeText("anonymous-index", breakpoint.getAnonymousIndex());
            element2.writeText("condition", new Object[] { breakpoint.getCondition() });
            element2.writeText("line-number", breakpoint.getLineNumber());
            element2.writeText("enabled", breakpoint.isEnabled());
        }
    }
    
    /**
     * Reverses writeEditorSnapshot. Returns null when there is no editor-snapshot element, and a
     * later handleTransition then closes all editors instead of restoring a session.
     */
    private static ProjectEditorSnapshot readEditorSnapshot(final File argProjectFile, final XMLReader xmlReader) {
        final XMLReader child = xmlReader.getChild(new String[] { "editor-snapshot" });
        if (!child.isPresent()) {
            return null;
        }
        final String[] textList = child.readTextList("document");
        final File[] array = new File[textList.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = deserializeFile(argProjectFile, textList[i]);
        }
        final Vector<ProjectEditorSnapshot.SnapshotBreakpoint> breakpoints = new Vector<ProjectEditorSnapshot.SnapshotBreakpoint>();
        final String text = child.readText("active-document");
        child.loop(new ParameterRunnable<XMLReader>() {
            public void run(final XMLReader xmlReader) {
                final String text = xmlReader.readText("state");
                final String text2 = xmlReader.readText("file");
                // Entries that have neither a state nor a file are skipped. anonymous-index and
                // line-number must be present and numeric, or Integer.parseInt throws
                // NumberFormatException.
                if (text != null || text2 != null) {
                    final int int1 = Integer.parseInt(xmlReader.readText("anonymous-index"));
                    final String text3 = xmlReader.readText("condition");
                    final int int2 = Integer.parseInt(xmlReader.readText("line-number"));
                    // A missing enabled value means enabled, unlike the project flags, which
                    // default to off.
                    final boolean b = xmlReader.readText("enabled") == null || xmlReader.readText("enabled").equals("true");
                    final Breakpoint breakpoint = new Breakpoint(int2, b, text3, int1);
                    // On reading, a file takes precedence over a state; the writer only ever emits
                    // one of the two.
                    if (text2 != null) {
                        breakpoints.add(new ProjectEditorSnapshot.SnapshotBreakpoint(deserializeFile(argProjectFile, text2), breakpoint));
                    }
                    else {
                        breakpoints.add(new ProjectEditorSnapshot.SnapshotBreakpoint(text, breakpoint));
                    }
                }
            }
        }, "breakpoint");
        return new ProjectEditorSnapshot(Arrays.asList(array), (text == null) ? null : deserializeFile(argProjectFile, text), breakpoints);
    }
    
    // Writes files below the project's directory as "${PROJECT_ROOT}"-relative paths, others as absolute paths.
    private static String serializeFile(final File file, final File file2) {
        // Walks up from file2 one directory at a time and pushes each name until it reaches the
        // project file's directory. Popping the stack then gives the names from the top down. For
        // project /p/x.prj and file /p/src/a.m, the pushes are a.m then src, the parent /p
        // matches, and the result is ${PROJECT_ROOT}/src/a.m with the platform separator.
        final Stack<String> stack = new Stack<String>();
        File parentFile = file2;
        while (parentFile.getParentFile() != null && parentFile.getName() != null) {
            stack.push(parentFile.getName());
            parentFile = parentFile.getParentFile();
            // On Windows the directory match ignores case, since paths that differ only in case
            // name the same location there.
            if (parentFile.equals(file.getParentFile()) || (PlatformInfo.isWindows() && file.getParentFile().getAbsolutePath().equalsIgnoreCase(parentFile.getAbsolutePath()))) {
                final StringBuffer sb = new StringBuffer("${PROJECT_ROOT}");
                sb.append(File.separator);
                while (!stack.empty()) {
                    sb.append(stack.pop());
                    if (!stack.empty()) {
                        sb.append(File.separator);
                    }
                }
                return sb.toString();
            }
        }
        // Reaching the root without a match means the file lies outside the project directory.
        return file2.getAbsolutePath();
    }
    
    /**
     * Both marker forms have the same length, so cutting s2.length() characters works for either.
     * Both separators are then mapped to the platform's, so a project saved with either slash
     * style reopens anywhere. Any string without the marker is used as a path as written.
     */
    private static File deserializeFile(final File file, final String s) {
        final String s2 = "${PROJECT_ROOT}\\";
        if (!s.startsWith(s2) && !s.startsWith("${PROJECT_ROOT}/")) {
            return new File(s);
        }
        return new File(file.getParentFile(), s.substring(s2.length()).replace('/', File.separatorChar).replace('\\', File.separatorChar));
    }
}
