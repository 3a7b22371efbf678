// Stand-in for the maker's tool strip framework (not rebuilt): the contents of a tool set, its tools by
// name with their labels, descriptions, callbacks, icons and child tools. It is made empty in code, or read
// from a tool set file: a <toolset name="..."> element whose <tool name label description callback icon
// large_icon> elements (nested for child tools) are its tools; icon paths are relative to the file's folder.
// A top tool with parent and parent_toolset attributes also goes under that tool of that other tool set (e.g.
// an apps category of apps_toolset) once a registry holds both, and keeps its own tool set's name.
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.SimpleElement;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TSToolSetContents {
    public enum ToolType { BUTTON, DROP_DOWN, SEPARATOR }

    public enum Position { BEFORE, AFTER }

    /** Where a tool goes: under a tool of this or another tool set, before or after a reference tool. */
    public static class Dependency {
        private final String fToolName;
        final String fToolSetName;
        private String fReferenceToolName;
        private String fReferenceToolSetName;
        private Position fReferencePosition = Position.AFTER;

        public Dependency(String toolName) {
            this(toolName, null);
        }

        public Dependency(String toolName, String toolSetName) {
            fToolName = toolName;
            fToolSetName = toolSetName;
        }

        public Dependency setReferenceToolName(String name) {
            fReferenceToolName = name;
            return this;
        }

        public Dependency setReferenceToolSetName(String name) {
            fReferenceToolSetName = name;
            return this;
        }

        public Dependency setReferencePosition(Position position) {
            fReferencePosition = position;
            return this;
        }
    }

    /** What a tool added in code is: its name, type and label. */
    public static class ToolParameters {
        private final String fName;
        private ToolType fType = ToolType.BUTTON;
        private String fLabel;

        public ToolParameters() {
            this(null);
        }

        public ToolParameters(String name) {
            fName = name;
        }

        public ToolParameters setType(ToolType type) {
            fType = type;
            return this;
        }

        public ToolParameters setLabel(String label) {
            fLabel = label;
            return this;
        }
    }

    public class Tool {
        private final String fName;
        private final ToolType fType;
        private final String fLabel;
        private final String fDescription;
        private final String fCode;
        private final Icon fIcon;
        private final List<Tool> fChildren = new ArrayList<Tool>();

        Tool(String name, ToolType type, String label, String description, String code, Icon icon) {
            fName = name;
            fType = type;
            fLabel = label;
            fDescription = description;
            fCode = code;
            fIcon = icon;
        }

        public String getName() {
            return fName;
        }

        public String getLabel() {
            return fLabel;
        }

        public String getDescription() {
            return fDescription;
        }

        /** The callback the tool runs in the engine. */
        public String getCode() {
            return fCode;
        }

        public Icon getIcon() {
            return fIcon;
        }

        public List<Tool> getChildren() {
            return fChildren;
        }

        public String getToolSetName() {
            return TSToolSetContents.this.getName();
        }
    }

    private final String fName;
    private final Map<String, Tool> fTools = new LinkedHashMap<String, Tool>();
    private final List<Tool> fTopTools = new ArrayList<Tool>();
    /** Where the tools that go under another tool set's tool go, by tool name. */
    final Map<String, Dependency> fDependencies = new LinkedHashMap<String, Dependency>();

    public TSToolSetContents(String name) {
        fName = name;
    }

    public TSToolSetContents(SimpleElement root, String path) {
        this(root.getAttribute("name"));
        for (SimpleElement child : root.getChildElements()) {
            if (child.getTagName().equals("tool")) {
                fTopTools.add(read(child, path));
                if (child.getAttribute("parent_toolset") != null) {
                    fDependencies.put(child.getAttribute("name"), new Dependency(child.getAttribute("parent"), child.getAttribute("parent_toolset")));
                }
            }
        }
    }

    private Tool read(SimpleElement element, String path) {
        Icon small = icon(element.getAttribute("icon"), path);
        Icon large = icon(element.getAttribute("large_icon"), path);
        Tool tool = new Tool(element.getAttribute("name"), ToolType.BUTTON, element.getAttribute("label"),
                             element.getAttribute("description"), element.getAttribute("callback"),
                             small != null && large != null ? new IconSet(small, large) : small);
        fTools.put(tool.fName, tool);
        for (SimpleElement child : element.getChildElements()) {
            if (child.getTagName().equals("tool")) {
                tool.fChildren.add(read(child, path));
            }
        }
        return tool;
    }

    private static Icon icon(String file, String path) {
        return file == null ? null : new ImageIcon(new File(path, file).getPath());
    }

    public String getName() {
        return fName;
    }

    public Tool getTool(String name) {
        return fTools.get(name);
    }

    /** The tools that are no other tool's child, in order. */
    public List<Tool> getTools() {
        return fTopTools;
    }

    /** Adds a tool under the tool its first dependency names in this tool set, else at the top. */
    public void addTool(ToolParameters parameters, Dependency[] dependencies) {
        Tool tool = new Tool(parameters.fName, parameters.fType, parameters.fLabel, null, null, null);
        if (tool.fName != null) {
            fTools.put(tool.fName, tool);
        }
        Tool parent = dependencies.length == 0 || dependencies[0].fToolSetName != null ? null : fTools.get(dependencies[0].fToolName);
        (parent == null ? fTopTools : parent.fChildren).add(tool);
    }

    /** Puts the tool of that other tool set under the tool of this one that its dependency names. */
    public void addDependent(TSToolSetContents contents, String toolName) {
        Tool tool = contents.getTool(toolName);
        Dependency dependency = contents.fDependencies.get(toolName);
        Tool parent = dependency == null ? null : getTool(dependency.fToolName);
        if (parent != null && !parent.fChildren.contains(tool)) {
            parent.fChildren.add(tool);
        }
    }

    public void addSeparator(Dependency[] dependencies) {
        addTool(new ToolParameters().setType(ToolType.SEPARATOR), dependencies);
    }
}
