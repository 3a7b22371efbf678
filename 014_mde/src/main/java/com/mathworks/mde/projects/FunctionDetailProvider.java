/*
 * Builds extra explorer-tree items for an M-file's functions, code cells and class properties, and
 * flags items whose source range has lint messages. addDetails takes the parsed tree and the lint
 * messages from the two caches, and populate walks the searched branch to create one DetailItem
 * per match. The worst severity found for each item goes into fSeverities. The item effect
 * registered in the constructor reads that map to replace an item's description text and to draw a
 * zigzag under its label. reset swaps in an empty map, and removeChildExtensions unregisters the
 * effect.
 */
package com.mathworks.mde.projects;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemAppearance;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemEffect;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.explorertree.FileDetailContext;
import com.mathworks.mlwidgets.explorertree.FileDetailProvider;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.util.Cache;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Display a function for each function, and code cell for each cell
 */
class FunctionDetailProvider implements FileDetailProvider {

    /**
     * Supplies the localized "errors found" and "warnings found" texts shown on flagged items.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.mde.projects.resources.RES_ProjectExplorer");

    private final boolean fArgsEnabled;
    private final boolean fMlintEnabled;

    private final ExplorerTreeItemEffect fLintEffect;
    private final ExplorerTreeExtensions fExtensions;

    private final Cache<File,MTree> fTreeCache;
    private final Cache<File,List> fLintCache;
    /**
     * Not final because reset replaces the whole map. It is keyed by DetailItem equality (file
     * plus start line), so an item rebuilt for the same line finds the entry stored for an earlier
     * one.
     */
    private Map<ExplorerTreeItem,Integer> fSeverities;

    private static final Icon sCellIcon = ProjectIcon.CELL.getIcon();
    private static final Icon sPropertyIcon = ProjectIcon.PROPERTY.getIcon();
    private static final Icon sFunctionIcon= ProjectIcon.FUNCTION.getIcon();

    /**
     * Construct a FunctionDetailProvider
     * @param extensions Extensions to add effects to
     * @param treeCache A cache from which to read trees
     * @param lintCache A cache from which to read MLint
     * @param argumentsEnabled Should function arguments be displayed?
     * @param mlintEnabled Should the mlint messages be summarized?
     */
    public FunctionDetailProvider(ExplorerTreeExtensions extensions,
            Cache<File,MTree> treeCache,
            Cache<File,List> lintCache, boolean argumentsEnabled,
            boolean mlintEnabled) {
        this.fArgsEnabled = argumentsEnabled;
        this.fMlintEnabled = mlintEnabled;

        this.fTreeCache = treeCache;
        this.fLintCache = lintCache;

        this.fSeverities = new HashMap<ExplorerTreeItem,Integer>();
        this.fExtensions = extensions;

        // The lint effect is created and registered only when lint is enabled. Otherwise
        // fLintEffect stays null and removeChildExtensions has nothing to remove.
        if (mlintEnabled) {
            fLintEffect = new ExplorerTreeItemEffect() {
                            public ExplorerTreeItemAppearance changeAppearance(
                    ExplorerTreeItem item, ExplorerTreeItemState state,
                    ExplorerTreeItemAppearance appearance) {

                // Items with no recorded severity keep their appearance unchanged.
                Integer severity = fSeverities.get(item);
                if (severity != null) {
                    // A severity above 1 selects the errors text, and 1 or below selects the
                    // warnings text. The label, font and icon are kept, and only the description
                    // text is replaced.
                    String mlText = severity > 1
                            ? sRes.getString("mlint.errorsFound")
                            : sRes.getString("mlint.warningsFound");
                    return new ExplorerTreeItemAppearance(
                            appearance.getLabel(), mlText,
                            appearance.getFont(),
                            appearance.getIcon());
                }

                return appearance;
            }
            
            public void paintLabelDecoration(ExplorerTreeItem item, 
                    Graphics2D g2, Rectangle2D bounds,
                    ExplorerTreeItemState state,
                    ExplorerTreeItemAppearance appearance) {
                // Draw a zigzag line colored by the severity
                if(!(item instanceof DetailItem)) {
                	return;
                }
                
                Integer severity = fSeverities.get(item);
                if (severity != null) {

                    ExplorerTreeUtils.drawZigZag(g2, bounds,
                            MLintUtils.getColorForSeverity(severity));
                }
                
                
            }
            };

            extensions.addItemEffect(fLintEffect);
        } else {
            fLintEffect = null;
        }
    }

    public boolean argsEnabled() { return fArgsEnabled; }

    public boolean mlintEnabled() { return fMlintEnabled; }

    /**
     * Replaces the map rather than clearing it. Both effect methods read the field on every call,
     * so they see the new empty map at once.
     */
    public void reset() {
        fSeverities = new HashMap<ExplorerTreeItem,Integer>();
    }

    void removeChildExtensions() {
        if (fLintEffect != null) {
            fExtensions.removeItemEffect(fLintEffect);
        }
    }

    
    /**
     * The double-click listener is added before the ".m" check, so it is registered for every file
     * item, including ones that get no detail children. An IOException from either cache ends
     * population silently.
     */
    public void addDetails(FileDetailContext context) {

        File currentFile = context.getFile();

        // Handle double clicking the line
        context.getExtensions().addDescendantMouseListener(context.getFileItem(), new LineOpenAdapter());

        // Populate
        if (!currentFile.getName().toLowerCase().endsWith(".m")) return;
        try {
            MTree tree = fTreeCache.get(currentFile);

            // A null tree from the cache means no detail items for this file.
            if (tree == null)
                return;

            Tree<MTree.Node> branch = tree.search(new String[]{
                    "{function}",
                    "{code_cell}",
                    "{properties}"});
            MTree.Node rootNode = branch.getRoot();

            // Filled by populate in pre-order, so each parent item comes before its descendants.
            List nodes = new LinkedList();
            populate(currentFile, rootNode, null, branch, nodes);

            List messages = fLintCache.get(currentFile);

            for (Object nodeObj : nodes) {
                DetailItem node = (DetailItem)nodeObj;

                // Only top-level items are added to the context. Nested items were built with
                // their parent item, so they are not added here again.
                if (node.getParent() == null)
                    context.addDetailNode((ExplorerTreeItem)node);

                for(Object msgObj : messages) {
                    MLint.Message message = (MLint.Message)msgObj;
                    if (message.getLineNumber() >= node.getLine()
                            && message.getLineNumber() <= node.getNode().getMaxLine()) {
                        
                        Integer severity = fSeverities.get(node);
                        if(severity == null) {
                        	severity = 0;
                        }
                        
                        // Keeps the maximum. Without a reset in between, a higher severity stored
                        // by an earlier call for the same file and line is kept.
                        fSeverities.put(node, Math.max(message.getSeverity(), severity));
                    }
                }
            }
        } catch(IOException e) {
        }
    }

    /**
     * Recurses only into cells and functions, passing the new item as the parent of its children.
     * Property entries become leaf items and are never searched further. A cell or function whose
     * text comes out null is skipped along with everything beneath it.
     */
    private void populate(File file, MTree.Node source, ExplorerTreeItem parentItem,
            Tree<MTree.Node> branch,
            List<DetailItem> nodes)
            {
        for(int i=0; i<branch.getChildCount(source); i++) {
            MTree.Node child = branch.getChild(source, i);
            DetailItem childItem = null;
            if (child.getTokenType() == MTree.TokenType.CODE_CELL) {
                String text = getCellText(child);
                if (text != null) {
                    childItem = new CellNode(file, parentItem, text, child);
                }
            } else if (child.getTokenType() == MTree.TokenType.FUNCTION) {
                String text = getFunctionText(child);
                if (text != null) {
                    childItem = new FunctionNode(file, parentItem, text, child);
                }
            } else if (child.getTokenType() == MTree.TokenType.PROPERTIES) {
                // A properties block holds its entries as a chain that starts at getRight and
                // continues through getNext. Each entry's left node is the property name, and it
                // also serves as the source node for the item's line and range.
                MTree.Node propertyNode = child.getRight();
                while(propertyNode != null) {
                    MTree.Node propertyNameNode = propertyNode.getLeft();
                    if (propertyNameNode != null) {
                        String text = propertyNameNode.getText();
                        if (text != null) {
                            nodes.add(new PropertyNode(file, parentItem, text, propertyNameNode));
                        }
                    }
                    propertyNode = propertyNode.getNext();
                }
            }
            // Adding the item and then recursing right away puts each item's descendants directly
            // after it in the list.
            if (childItem != null) {
                nodes.add(childItem);
                populate(file, child, childItem, branch, nodes);
            }
        }
    }

    /**
     * Drops everything up to and including the first "%%" marker, then trims. For example, "%%
     * Load data " becomes "Load data". A cell whose title is blank after trimming is shown as
     * "Untitled Cell".
     */
    private static String getCellText(MTree.Node cellNode) {
        String text = cellNode.getText();
        if (text.indexOf("%%") >= 0) {
            text = text.substring(text.indexOf("%%") + 2);
        }

        String trimmedText = text.trim();
        if (trimmedText.length() == 0) return "Untitled Cell";
        return trimmedText;
    }

    /**
     * Finds the name at left, then right, then left of the function node, and the parameters along
     * the right-then-next chain. With arguments enabled, name "foo" with parameters a and b gives
     * "foo(a, b)", and no parameters gives "foo()". Returns null if any node on the path to the
     * name is missing.
     */
    private String getFunctionText(MTree.Node functionNode) {
        MTree.Node assignment = functionNode.getLeft();
        if (assignment != null) {
            MTree.Node paramsNode = assignment.getRight();
            if (paramsNode != null) {
                MTree.Node nameNode = paramsNode.getLeft();
                if (nameNode != null) {
                    if (!fArgsEnabled) {
                        return nameNode.getText();
                    }

                    MTree.Node paramNode = paramsNode.getRight();
                    String params = nameNode.getText() + "(";
                    while (paramNode != null) {
                        params += paramNode.getText();
                        paramNode = paramNode.getNext();
                        if (paramNode != null) {
                            params += ", ";
                        }
                    }
                    return params + ")";
                }
            }
        }
        return null;
    }

    /**
     * This subclass and the two after it only choose the icon for their kind of item.
     */
    private class FunctionNode extends DetailItem {
        public FunctionNode(File file, ExplorerTreeItem parent, String name, MTree.Node node) {
            super(file, parent, name, sFunctionIcon, node);
        }
    }

    private class CellNode extends DetailItem {
        public CellNode(File file, ExplorerTreeItem parent, String text, MTree.Node node) {
            super(file, parent, text, sCellIcon, node);
        }
    }

    private class PropertyNode extends DetailItem {
        public PropertyNode(File file, ExplorerTreeItem parent, String text, MTree.Node node) {
            super(file, parent, text, sPropertyIcon, node);
        }
    }

    /**
     * On a double click with exactly one selected detail item, opens that item's file in the
     * editor at the item's start line. Selections of several items or of non-detail rows are
     * ignored.
     */
    private class LineOpenAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent event) {
            if (MouseUtils.isDoubleClickEvent(event)) {
                ExplorerTreeItem[] items = ((ExplorerTree)event.getSource()).getSelectedItems();
                if (items.length == 1 && (items[0] instanceof DetailItem)) {
                    final DetailItem item = (DetailItem)items[0];
                    // The editor call is deferred to a later event-queue turn instead of running
                    // inside the mouse handler.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            MLEditorServices.openDocumentToLine(item.getFile().getAbsolutePath(),
                                    item.getLine());
                        }
                    });
                }
            }
        }
    }

    /**
     * Ties an explorer item to its file and parse node, which give the editor target line and the
     * line range used for lint matching.
     */
    private class DetailItem extends ExplorerTreeItem {
        private final MTree.Node fNode;
        private final File fFile;
        private Integer fHashCode;
        public DetailItem(File file, ExplorerTreeItem parent, String name, Icon icon, MTree.Node node) {
            super(parent, name, icon);
            this.fNode = node;
            this.fFile = file;
        }

        public int getLine() {
            return fNode.getLine();
        }

        public File getFile() {
            return fFile;
        }

        public MTree.Node getNode() {
            return fNode;
        }

        /**
         * Equality uses only the file and start line, so two items beginning on the same line of
         * the same file, such as two property names on one line, compare equal and share one
         * severity entry.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof DetailItem)) {
                return false;
            }

            DetailItem item = (DetailItem)obj;
            return fFile.equals(item.fFile) && fNode.getLine() == item.fNode.getLine();
        }

        /**
         * The hash is computed once from the file path and line, for example "/p/f.m:12", which
         * matches the fields equals compares.
         */
        public int hashCode() {
            if(fHashCode == null) {
                fHashCode = (fFile.toString() + ":" + fNode.getLine()).hashCode();
            }
            return fHashCode;
        }
    }
}
