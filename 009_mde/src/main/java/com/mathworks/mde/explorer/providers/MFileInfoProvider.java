package com.mathworks.mde.explorer.providers;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.Scrollable;

/**
 * Plugin extension for showing information about MATLAB files.
 * This plugin shows the contents of a comment block, as well as the program's functions and subfunctions
 */
public final class MFileInfoProvider implements FileInfoProvider
{
    /**
     * Loaded once when the class initializes; it supplies the type name shown for every MATLAB
     * file.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    /**
     * There is no good distinguishing attribute that applies to all MATLAB programs and other MATLAB files.
     * So just go from the extension.  This is not perfect, giving a false positive for .m files that do not have a comment but and no functions.
     */
    public boolean isApplicable(File aFile)
    {
        // Only the ".m" suffix decides, and the check is case-sensitive, so "X.M" does not match.
        // Directories are excluded first, so a folder named "x.m" is not matched.
        return !DocumentUtils.isDirectory(aFile) && aFile.getName().endsWith(".m");
    }

    public FileInfo getFileInfo(File aFile)
    {
        // A new detail panel is built for every call.
        return new FileInfo(MatlabFileIconUtils.getFileIcon(aFile, false),  sRes.getString("mprovider.typeName"), new MFileDetailPanel());
    }

    public boolean canOpen(File aFile)
    {
        // This provider neither opens nor runs files, so open and run do nothing.
        return false;
    }

    public void open(File aFile, Runnable aCompletion)
    {
    }

    public boolean canRun(File aFile)
    {
        return false;
    }

    public void run(File aFile)
    {
    }

    public boolean canOpenHelp(File aFile)
    {
        return true;
    }

    /**
     * One shared MATLAB interface is used for all help requests.
     */
    private static final Matlab sMatlab = new Matlab();

    public void openHelp(File aFile)
    {
        // Drops the two-character ".m" suffix, e.g. "plot.m" gives "plot". This relies on the
        // suffix that isApplicable matched.
        String functionName = aFile.getName().substring(0, aFile.getName().length() - 2);
        // Single quotes in the name are escaped so the name stays one MATLAB string literal inside
        // the doc call.
        sMatlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(functionName) + "')");
    }

    /**
     * Contains the panel to show information about a MATLAB file.
     * This includes any comment block on the top as well as a list of functions and subfunctions
     */
    private static class MFileDetailPanel implements DetailPanel<MTree>
    {
        /** Parses and returns an MTree for the given MATLAB file. */
        public MTree load(File aFile) throws IOException
        {
            return MTree.parse(aFile);
        }

        /** Builds the panel showing the leading comment and the code elements of the MTree. */
        public JComponent getComponent(File aFile, MTree aMTree)
        {
            // This is returned as is when an IOException is caught: null if it is thrown before a
            // panel is created, otherwise a partly filled panel.
            MJPanel gatherer = null;

            try {
                // Separate is the file into the comment and the other top level items (functions, cells, and property blocks)
                Tree commentTree = aMTree.findAsTree(new NodeType[] {NodeType.COMMENT, NodeType.BLOCK_COMMENT});
                Tree otherTree = aMTree.findAsTree(new NodeType[] {NodeType.FUNCTION, NodeType.CELL_TITLE, NodeType.PROPERTIES});

                // Go through the code to find cell titles as well as functions and subfunctions
                List codeElementList = new LinkedList();
                // Only the root's direct children are examined, and elements are listed in child
                // order.
                for (int i = 0; i < otherTree.getChildCount(otherTree.getRoot()); i++) {
                    MTree.Node eachNode = (MTree.Node)otherTree.getChild(otherTree.getRoot(), i);
                    if (eachNode.getType() == NodeType.CELL_TITLE) {
                        String sectionName = StructureUtils.getCellName(eachNode);
                        // Titles that are blank after stripping "%%" give null and are skipped.
                        if (sectionName != null) {
                            codeElementList.add(new CodeElement(sectionName, ProjectIcon.CELL.getIcon(),  aFile, eachNode.getStartLine()));
                        }
                    }
                    else if (eachNode.getType() == NodeType.PROPERTIES) {
                        // Walks the right child and then its getNext chain. Each entry's left
                        // child holds the identifier text.
                        MTree.Node attributeNode = eachNode.getRight();
                        while (attributeNode != null) {
                            MTree.Node idNode = attributeNode.getLeft();
                            if (idNode != null) {
                                String identifier = idNode.getText();
                                if (identifier != null) {
                                    // Every property uses its properties block's start line, so
                                    // opening it jumps to the block, not to the property.
                                    codeElementList.add(new CodeElement(identifier, ProjectIcon.PROPERTY.getIcon(),  aFile, eachNode.getStartLine()));
                                }
                            }
                            attributeNode = attributeNode.getNext();
                        }
                    }
                    else if (eachNode.getType() == NodeType.FUNCTION) {
                        // The header includes the function's arguments
                        String functionName = StructureUtils.getFunctionHeader(eachNode, true);
                        // Functions whose name cannot be found are left out.
                        if (functionName != null) {
                            codeElementList.add(new CodeElement(functionName, ProjectIcon.FUNCTION.getIcon(), aFile, eachNode.getStartLine()));
                        }
                    }
                }

                // Only use a scrollable panel when there are code elements to list
                MJList codeElementPanel = null;
                // The list and the scrollable panel exist only when there is something to list.
                // Otherwise a plain panel holds only the comment.
                if (codeElementList.size() > 0) {
                    codeElementPanel = new MJList();
                    gatherer =  new ScrollablePanel(codeElementPanel);
                }
                else {
                    gatherer = new MJPanel();
                }

                // One column: the comment in the first row, the list in the next, and a filler
                // below that takes the leftover height.
                gatherer.setLayout(new GridBagLayout());
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.weightx = 1;
                constraints.weighty = 0;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.anchor = GridBagConstraints.WEST;
                // Leaves 3 pixels above and below each row.
                constraints.insets = new Insets(3, 0, 3, 0);

                if (commentTree.getChildCount(commentTree.getRoot()) > 0)  {
                    MJPanel commentPanel = new MJPanel(new BorderLayout());
                    MJTextArea commentTextArea = new MJTextArea(1, 10);
                    commentTextArea.setFont(new MJLabel().getFont());
                    // Only the first comment node is shown. Its text is read straight from the
                    // file by its line and column range.
                    String programComment = readCommentText(aFile, (MTree.Node)commentTree.getChild(commentTree.getRoot(), 0));
                    if (programComment != null) {
                        // Strips every leading "%" and the spaces after it, e.g. "%% Title"
                        // becomes "% Title" and then "Title".
                        while (programComment.startsWith("%"))
                            programComment = programComment.substring(1).trim();
                        if (programComment.length() > 0) {
                            commentTextArea.setText(programComment);
                            commentTextArea.setEditable(false);
                            commentTextArea.setLineWrap(true);
                            commentTextArea.setWrapStyleWord(true);
                            commentPanel.add(commentTextArea, BorderLayout.CENTER);
                            gatherer.add(commentPanel, constraints);
                        }

                        // Advances even when no text was added. The empty row then has no height
                        // in the grid.
                        constraints.gridy++;
                    }
                }

                // codeElementPanel is non-null here because the same size test created it above.
                if (codeElementList.size() > 0) {
                    codeElementPanel.setCellRenderer(new CodeElementRenderer());
                    codeElementPanel.setCellViewerEnabled(true);
                    codeElementPanel.setListData(codeElementList.toArray());
                    gatherer.add(codeElementPanel, constraints);
                    // A double click opens the editor at the element's line.
                    codeElementPanel.addMouseListener(new CodeElementOpener(codeElementPanel));
                }

                // The filler gets all extra vertical space, which keeps the comment and the list
                // at the top.
                constraints.gridy++;
                constraints.fill = GridBagConstraints.BOTH;
                constraints.weighty = 1;
                gatherer.add(new MJPanel(), constraints);
            } catch (IOException aoEx) {
                Log.logException(aoEx);
            }

            return gatherer;
        }
    }

    /** CodeElementRenderer is the list cell renderer for the code elements, functions and cells. */
    private static class CodeElementRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList aList, Object value, int index, boolean isSelected, boolean hasFocus)
        {
            // Assumes every list value is a CodeElement. Any other type throws ClassCastException.
            CodeElement element = (CodeElement)value;
            setText(element.getHeader());
            setIcon(element.getIcon());
            // Puts 6 pixels between the icon and the text.
            setIconTextGap(6);
            if (isSelected) {
                setBackground(aList.getSelectionBackground());
                setForeground(aList.getSelectionForeground());
            }
            else {
                setBackground(aList.getBackground());
                setForeground(aList.getForeground());
            }

            setEnabled(aList.isEnabled());
            setFont(aList.getFont());
            // Opaque, so the selection or list background set above is actually painted.
            setOpaque(true);
            return this;
        }
    }

    /** Utility class for holding the state and information about a cell or function in a MATLAB program. */
    private static class CodeElement
    {
        /** The header of the code element for identification, the signature for functions, the trimmed text for cells */
        final private String fHeader;
        /** Icon for showing which type of code element */
        final private Icon fIcon;
        /** The file the program is in, used for opening the program */
        final private File fFile;
        /** Line number for the line that has the code element's starting point to jump to in the Editor */
        final private int fLine;

        /**
         * Immutable. All four values are fixed when the element is built during panel creation.
         */
        CodeElement(String aHeader, Icon anIcon, File aFile, int aLine)
        {
            fHeader = aHeader;
            fIcon = anIcon;
            fFile = aFile;
            fLine = aLine;
        }

        int getLine()
        {
            return fLine;
        }

        String getHeader()
        {
            return fHeader;
        }

        File getFile()
        {
            return fFile;
        }

        Icon getIcon()
        {
            return fIcon;
        }
    }

    /**
     * Editor Opener
     * Open the program at the line for the element in the Editor.
     * No check is done on the modification date of the program.
     */
    private static class CodeElementOpener extends MouseAdapter
    {
        private final MJList fList;

        CodeElementOpener(MJList aList)
        {
            super();
            fList = aList;
        }

        public void mouseClicked(MouseEvent aMouseEvent)
        {
            // Only double clicks act. The element comes from the list selection, not from the
            // clicked point, and nothing happens when nothing is selected.
            if (MouseUtils.isDoubleClickEvent(aMouseEvent)) {
                Object selected = fList.getSelectedValue();
                if (selected != null) {
                    CodeElement element = (CodeElement)selected;
                    MLEditorServices.openDocumentToLine(element.getFile().getAbsolutePath(), element.getLine(), true, false);
                }
            }
        }
    }

    /**
     * Reads and returns the text of the given block comment.
     * @param aFile the file containing the comment
     * @param aCommentNode the comment to be retrieved
     * @return the text of the comment
     */
    private static String readCommentText(File aFile, MTree.Node aCommentNode) throws IOException
    {
        // Any failure while reading is logged and yields null instead of propagating, and the
        // reader is always closed.
        BufferedReader reader = null;
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        try {
            // Start lines are 1-based: for a comment starting on line 4, lines 1 to 3 are skipped
            // first.
            reader = new BufferedReader(new FileReader(aFile));

            // read up to the start line-1 (since the start line is not yet read and we want to set to the start line
            for (int i = 1 ; i < aCommentNode.getStartLine() ; ++i)
                reader.readLine();

            // read the comment by line and using the start and end column of the first and last lines
            for (int i = aCommentNode.getStartLine(); i <= Math.max(aCommentNode.getStartLine(), aCommentNode.getEndLine()) ; i++) {
                // The loop runs to max(start, end), so an end line before the start still reads
                // one line. It stops early at end of file.
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                // Trim the first and last lines to the comment's columns
                if (i == aCommentNode.getStartLine() && i == aCommentNode.getEndLine()) {
                    // Columns are 0-based and the end column is inclusive, hence +1. E.g. start 4
                    // and end 10 keep characters 4 to 10, seven in all.
                    line = line.substring(aCommentNode.getStartColumn(), aCommentNode.getEndColumn() + 1);
                }
                else if (i == aCommentNode.getStartLine()) {
                    line = line.substring(aCommentNode.getStartColumn());
                }
                else if (i == aCommentNode.getEndLine() && aCommentNode.getEndColumn() > 0) {
                    // An end column of 0 keeps the whole last line.
                    line = line.substring(0, aCommentNode.getEndColumn() + 1);
                }
                printer.print(line);

                // A newline goes only between lines, so the result has no trailing newline.
                if (i != Math.max(aCommentNode.getStartLine(), aCommentNode.getEndLine())) {
                    printer.println();
                }
            }

            // Closing flushes the PrintWriter into the StringWriter before the text is read back.
            printer.close();
            return writer.toString();
        }
        catch (Exception anEx) {
            Log.logException(anEx);
        }
        finally  {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException anEx) {
                    Log.logException(anEx);
                }
            }
        }

        return null;
    }

    /**
     * Scrollable JPanel to contain the list of functions and cells.
     * It always tracks the viewport width and scrolls vertically like its list.
     */
    private static class ScrollablePanel extends MJPanel implements Scrollable
    {
        private final MJList fList;

        ScrollablePanel(MJList aList)
        {
            super();
            fList = aList;
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            // The viewport prefers the panel's full preferred size.
            return this.getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle aVisibleRect, int anOrientation, int aDirection)
        {
            // Scroll steps are taken from the list, so the panel scrolls by the list's rows.
            return fList.getScrollableUnitIncrement(aVisibleRect, anOrientation, aDirection);
        }

        public int getScrollableBlockIncrement(Rectangle aVisibleRect, int anOrientation, int aDirection)
        {
            return fList.getScrollableBlockIncrement(aVisibleRect, anOrientation, aDirection);
        }

        public boolean getScrollableTracksViewportWidth()
        {
            // Always want to to use all the horizontal space
            return true;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            // Only want to show the vertical scroll bar if needed
            return fList.getScrollableTracksViewportHeight();
        }
    }
}
