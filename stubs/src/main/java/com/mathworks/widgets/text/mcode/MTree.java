// Stand-in for the maker's M-code parse tree (MTree): a line-based reading of an M file that finds
// its comments, block comments, cell titles, functions (with their output, name and parameters),
// class definitions (with the class name as their text) and properties blocks (with their property
// names). It parses no expressions. The parse tree of code given as text is the engine's (parse(String)).
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.tree.Tree;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MTree {
    public enum NodeType {
        ROOT, COMMENT, BLOCK_COMMENT, CELL_TITLE, FUNCTION, PROPERTIES, ID, ARGUMENTS, EQUALS, CLASSDEF, GLOBAL, PERSISTENT,
        CALL, EXPR, DCALL, IF, SWITCH, SPMD, WHILE, FOR, PARFOR, TRY, METHODS, ENUMERATION, EVENTS, PROTO
    }

    /** The kind of M file: told by its first code node (a function, a class definition, or else a script). */
    public enum FileType {
        ScriptFile, FunctionFile, ClassDefinitionFile
    }

    /** The parent of the nodes at the top of a tree. */
    private static final Node TOP = new Node(NodeType.ROOT, "", 0, 0, 0, 0);

    /** What an identifier names, as the engine's symbol table tells. */
    public enum Attribute {
        NONE, VARIABLE, FUNCTION
    }

    /** One node: its type, text, place in the file (lines from 1, columns from 0) and links. */
    public static final class Node {
        private final NodeType fType;
        private final String fText;
        private final int fStartLine;
        private final int fStartColumn;
        private int fEndLine;
        private int fEndColumn;
        private Node fLeft;
        private Node fRight;
        private Node fNext;

        Node(NodeType type, String text, int startLine, int startColumn, int endLine, int endColumn) {
            fType = type;
            fText = text;
            fStartLine = startLine;
            fStartColumn = startColumn;
            fEndLine = endLine;
            fEndColumn = endColumn;
        }

        public NodeType getType() {
            return fType;
        }

        public String getText() {
            return fText;
        }

        public int getStartLine() {
            return fStartLine;
        }

        public int getEndLine() {
            return fEndLine;
        }

        public int getStartColumn() {
            return fStartColumn;
        }

        public int getEndColumn() {
            return fEndColumn;
        }

        public Node getLeft() {
            return fLeft;
        }

        public Node getRight() {
            return fRight;
        }

        public Node getNext() {
            return fNext;
        }

        private Node fParent;
        private Attribute fAttribute = Attribute.NONE;
        private int fSymbolTableIndex = -1;

        /** The node whose left, right or next chain holds this one; null at the top. */
        public Node getParent() {
            return fParent;
        }

        public Attribute getAttribute() {
            return fAttribute;
        }

        /** The index of the symbol an identifier stands for: equal for each use of one variable. */
        public int getSymbolTableIndex() {
            return fSymbolTableIndex;
        }

        /** What the node is, in the terms of search(): a function, a code cell (its title), a properties block. */
        public TokenType getTokenType() {
            return fType == NodeType.FUNCTION ? TokenType.FUNCTION : fType == NodeType.CELL_TITLE ? TokenType.CODE_CELL
                : fType == NodeType.PROPERTIES ? TokenType.PROPERTIES : TokenType.OTHER;
        }

        /** The first line of the node. */
        public int getLine() {
            return fStartLine;
        }

        /** The last line of the node. */
        public int getMaxLine() {
            return fEndLine;
        }

        /** The node whose left, right or next chain holds this one; a root node at the top. */
        public Node getTrueParent() {
            return fParent == null ? TOP : fParent;
        }

        /** Whether the node's text is a name (an identifier). */
        public boolean isTextSupported() {
            return fType == NodeType.ID;
        }

        /** Of a function: its input arguments (the right chain of its "=" node). */
        public List<Node> getInputArguments() {
            return chain(fLeft == null || fLeft.fRight == null ? null : fLeft.fRight.fRight);
        }

        /** Of a function: its output arguments (the left chain of its outputs node). */
        public List<Node> getOutputArguments() {
            return chain(fLeft == null ? null : fLeft.fLeft);
        }

        private static List<Node> chain(Node first) {
            List<Node> nodes = new ArrayList<Node>();
            for (Node n = first; n != null; n = n.fNext) {
                nodes.add(n);
            }
            return nodes;
        }

        /** Of a function: the identifier that names it. */
        public Node getFunctionName() {
            for (Node node : subtree(this)) {
                if (node.fType == NodeType.ID && node.fAttribute == Attribute.FUNCTION) {
                    return node;
                }
            }
            for (Node node : subtree(this)) {
                if (node.fType == NodeType.EQUALS && node.fLeft != null && node.fLeft.fType == NodeType.ID) {
                    return node.fLeft;
                }
            }
            return null;
        }
    }

    /** The node and all below it, in file order (left, right, then next). */
    private static List<Node> subtree(Node node) {
        List<Node> nodes = new ArrayList<Node>();
        for (Node n = node; n != null; n = (n == node ? null : n.fNext)) {
            nodes.add(n);
            if (n.fLeft != null) {
                addChain(nodes, n.fLeft);
            }
            if (n.fRight != null) {
                addChain(nodes, n.fRight);
            }
        }
        return nodes;
    }

    private static void addChain(List<Node> nodes, Node first) {
        for (Node n = first; n != null; n = n.fNext) {
            nodes.addAll(subtree(n));
        }
    }

    /** Every node of the type, in file order. */
    public List<Node> findAsList(NodeType type) {
        List<Node> found = new ArrayList<Node>();
        for (Node top : fNodes) {
            for (Node node : subtree(top)) {
                if (node.fType == type) {
                    found.add(node);
                }
            }
        }
        return found;
    }

    private static final Pattern ANSWER_LINE = Pattern.compile("( *)([A-Z_]+) (\\d+) (\\d+)(?: (VARIABLE|FUNCTION) (\\d+))?(?: (.*))?");

    /**
     * The parse tree of M code, which the engine's mtree function makes. Its answer has one node a line,
     * indented two spaces a level under its parent: "TYPE line column [VARIABLE|FUNCTION symbol-index] text"
     * (lines and columns from 1). A node's first child is its left, its second its right, each later one
     * the next of the one before. The engine stand-in answers nothing, which reads as an empty tree.
     */
    public static MTree parse(String code) {
        Object answer;
        try {
            answer = com.mathworks.jmi.Matlab.mtFeval("mtree", new Object[] {code}, 1);
        } catch (Exception e) {
            answer = null;
        }
        MTree tree = new MTree();
        List<Node> open = new ArrayList<Node>();
        List<Integer> children = new ArrayList<Integer>();
        for (String line : (answer == null ? "" : answer.toString()).split("\r?\n")) {
            Matcher m = ANSWER_LINE.matcher(line);
            if (!m.matches()) {
                continue;
            }
            int depth = Math.min(m.group(1).length() / 2, open.size());
            while (open.size() > depth) {
                open.remove(open.size() - 1);
                children.remove(children.size() - 1);
            }
            String text = m.group(7) == null ? "" : m.group(7);
            int lineNumber = Integer.parseInt(m.group(3));
            int column = Integer.parseInt(m.group(4));
            NodeType type;
            try {
                type = NodeType.valueOf(m.group(2));
            } catch (IllegalArgumentException otherKind) {
                type = NodeType.EXPR;
            }
            Node node = new Node(type, text, lineNumber, column, lineNumber, column + Math.max(0, text.length() - 1));
            if (m.group(5) != null) {
                node.fAttribute = Attribute.valueOf(m.group(5));
                node.fSymbolTableIndex = Integer.parseInt(m.group(6));
            }
            if (open.isEmpty()) {
                tree.fNodes.add(node);
            } else {
                Node parent = open.get(open.size() - 1);
                int count = children.get(children.size() - 1);
                if (count == 0) {
                    parent.fLeft = node;
                } else if (count == 1) {
                    parent.fRight = node;
                } else {
                    Node previous = parent.fRight;
                    while (previous.fNext != null) {
                        previous = previous.fNext;
                    }
                    previous.fNext = node;
                }
                node.fParent = parent;
                children.set(children.size() - 1, count + 1);
            }
            open.add(node);
            children.add(0);
        }
        return tree;
    }

    private static final Pattern FUNCTION = Pattern.compile(
            "^\\s*function\\s+(?:(\\[[^\\]]*\\]|[A-Za-z]\\w*)\\s*=\\s*)?([A-Za-z][\\w.]*)\\s*(?:\\(([^)]*)\\))?");
    private static final Pattern PROPERTY = Pattern.compile("^\\s*([A-Za-z]\\w*)");

    private final List<Node> fNodes = new ArrayList<Node>();

    private MTree() {
    }

    public static MTree parse(File file) throws IOException {
        return parse(Files.readAllLines(file.toPath(), Charset.defaultCharset()));
    }

    static MTree parse(List<String> lines) {
        MTree tree = new MTree();
        Node blockComment = null;
        Node properties = null;
        Node lastProperty = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.trim();
            int lineNumber = i + 1;
            int indent = line.indexOf(trimmed.isEmpty() ? " " : trimmed.substring(0, 1));
            if (blockComment != null) {
                blockComment.fEndLine = lineNumber;
                blockComment.fEndColumn = Math.max(0, line.length() - 1);
                if (trimmed.equals("%}")) {
                    blockComment = null;
                }
                continue;
            }
            if (trimmed.equals("%{")) {
                blockComment = tree.add(NodeType.BLOCK_COMMENT, trimmed, lineNumber, indent, lineNumber, line.length() - 1);
            } else if (trimmed.startsWith("%%")) {
                tree.add(NodeType.CELL_TITLE, trimmed, lineNumber, indent, lineNumber, line.length() - 1);
            } else if (trimmed.startsWith("%")) {
                tree.add(NodeType.COMMENT, trimmed, lineNumber, indent, lineNumber, line.length() - 1);
            } else if (properties != null) {
                if (trimmed.equals("end") || trimmed.startsWith("end ") || trimmed.startsWith("end%")) {
                    properties.fEndLine = lineNumber;
                    properties = null;
                } else {
                    Matcher m = PROPERTY.matcher(trimmed);
                    if (m.find()) {
                        Node declaration = new Node(NodeType.EQUALS, trimmed, lineNumber, indent, lineNumber, line.length() - 1);
                        declaration.fLeft = new Node(NodeType.ID, m.group(1), lineNumber, indent, lineNumber, indent + m.group(1).length() - 1);
                        if (lastProperty == null) {
                            properties.fRight = declaration;
                        } else {
                            lastProperty.fNext = declaration;
                        }
                        lastProperty = declaration;
                    }
                }
            } else if (trimmed.matches("classdef\\s+.*")) {
                String name = trimmed.replaceAll("^classdef\\s*(\\([^)]*\\))?\\s*([A-Za-z]\\w*).*$", "$2");
                tree.add(NodeType.CLASSDEF, name, lineNumber, indent, lineNumber, line.length() - 1);
            } else if (trimmed.matches("properties\\b.*")) {
                properties = tree.add(NodeType.PROPERTIES, trimmed, lineNumber, indent, lineNumber, line.length() - 1);
                lastProperty = null;
            } else {
                Matcher m = FUNCTION.matcher(line);
                if (m.find()) {
                    Node function = tree.add(NodeType.FUNCTION, trimmed, lineNumber, indent, lineNumber, line.length() - 1);
                    Node outputs = new Node(NodeType.ARGUMENTS, m.group(1) == null ? "" : m.group(1), lineNumber, indent, lineNumber, indent);
                    Node lastOutput = null;
                    for (String output : (m.group(1) == null ? "" : m.group(1)).replaceAll("[\\[\\]]", "").split("[,\\s]+")) {
                        if (!output.isEmpty()) {
                            Node node = new Node(NodeType.ID, output, lineNumber, m.start(1), lineNumber, m.end(1) - 1);
                            if (lastOutput == null) {
                                outputs.fLeft = node;
                            } else {
                                lastOutput.fNext = node;
                            }
                            lastOutput = node;
                        }
                    }
                    Node equals = new Node(NodeType.EQUALS, "=", lineNumber, indent, lineNumber, indent);
                    equals.fLeft = new Node(NodeType.ID, m.group(2), lineNumber, m.start(2), lineNumber, m.end(2) - 1);
                    Node previous = null;
                    if (m.group(3) != null) {
                        for (String parameter : m.group(3).split(",")) {
                            if (parameter.trim().isEmpty()) {
                                continue;
                            }
                            Node node = new Node(NodeType.ID, parameter.trim(), lineNumber, m.start(3), lineNumber, m.end(3) - 1);
                            if (previous == null) {
                                equals.fRight = node;
                            } else {
                                previous.fNext = node;
                            }
                            previous = node;
                        }
                    }
                    outputs.fRight = equals;
                    function.fLeft = outputs;
                }
            }
        }
        return tree;
    }

    private Node add(NodeType type, String text, int line, int startColumn, int endLine, int endColumn) {
        Node node = new Node(type, text, line, Math.max(0, startColumn), endLine, Math.max(0, endColumn));
        fNodes.add(node);
        return node;
    }

    /** The kinds of node that search() finds. */
    public enum TokenType { FUNCTION, CODE_CELL, PROPERTIES, OTHER }

    /** A cache of the parse trees of files; where flushParents holds, flushing a file flushes its folders too. */
    public static com.mathworks.util.Cache<File, MTree> createCache(int size, boolean flushParents) {
        com.mathworks.util.Cache.Loader<File, MTree> loader = MTree::parse;
        return flushParents ? com.mathworks.util.Cache.createFileCache(com.mathworks.util.Cache.FileCacheStyle.FLUSH_PARENTS_RECURSIVELY, loader, size)
            : new com.mathworks.util.Cache<File, MTree>(loader, size);
    }

    /** A tree whose root holds, in file order, every node of the kinds given as "{function}", "{code_cell}", "{properties}". */
    public Tree<Node> search(String[] kinds) {
        final Node root = new Node(NodeType.ROOT, "", 0, 0, 0, 0);
        final List<Node> found = new ArrayList<Node>();
        for (Node node : fNodes) {
            for (String kind : kinds) {
                if (node.getTokenType().name().equalsIgnoreCase(kind.replaceAll("[{}]", ""))) {
                    found.add(node);
                }
            }
        }
        return new Tree<Node>() {
            public Node getRoot() {
                return root;
            }

            public int getChildCount(Node node) {
                return node == root ? found.size() : 0;
            }

            public Node getChild(Node node, int index) {
                return found.get(index);
            }
        };
    }

    /** The kind of file: that of its first node that is not a comment. */
    public FileType getFileType() {
        for (Node node : fNodes) {
            if (node.fType != NodeType.COMMENT && node.fType != NodeType.BLOCK_COMMENT && node.fType != NodeType.CELL_TITLE) {
                return node.fType == NodeType.FUNCTION ? FileType.FunctionFile
                    : node.fType == NodeType.CLASSDEF ? FileType.ClassDefinitionFile : FileType.ScriptFile;
            }
        }
        return FileType.ScriptFile;
    }

    /** A tree of every node of the type, in file order, each under the nearest node of the type that holds it (or the root). */
    public Tree<Node> findAsTree(final NodeType type) {
        final Node root = new Node(NodeType.ROOT, "", 0, 0, 0, 0);
        final List<Node> found = findAsList(type);
        return new Tree<Node>() {
            public Node getRoot() {
                return root;
            }

            public int getChildCount(Node node) {
                return children(node).size();
            }

            public Node getChild(Node node, int index) {
                return children(node).get(index);
            }

            private List<Node> children(Node node) {
                List<Node> children = new ArrayList<Node>();
                for (Node candidate : found) {
                    Node holder = candidate.fParent;
                    while (holder != null && holder.fType != type) {
                        holder = holder.fParent;
                    }
                    if ((holder == null && node == root) || (holder != null && holder == node)) {
                        children.add(candidate);
                    }
                }
                return children;
            }
        };
    }

    /** A tree whose root holds, in file order, every node of the given types. */
    public Tree<Object> findAsTree(NodeType[] types) {
        final Node root = new Node(NodeType.ROOT, "", 0, 0, 0, 0);
        final List<Node> found = new ArrayList<Node>();
        List<NodeType> wanted = Arrays.asList(types);
        for (Node node : fNodes) {
            if (wanted.contains(node.getType())) {
                found.add(node);
            }
        }
        return new Tree<Object>() {
            public Object getRoot() {
                return root;
            }

            public int getChildCount(Object node) {
                return node == root ? found.size() : 0;
            }

            public Object getChild(Object node, int index) {
                return found.get(index);
            }
        };
    }
}
