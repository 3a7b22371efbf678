/*
 * Builds and maintains a breakpoints branch in a project explorer tree. initialize creates the
 * root node, attaches a double-click listener, an auto-expander and a context-menu contributor,
 * subscribes a listener to UnifiedBreakpoints, and then fills the tree. Each refresh discards all
 * children and rebuilds them on the event dispatch thread. Per-file breakpoints become
 * BreakpointFileTreeNode items drawn by BreakpointItemManager, and state breakpoints become
 * BreakpointConditionalTreeNode items drawn by BreakpointCondItemManager. Menu actions and tree
 * deletes send their changes to UnifiedBreakpoints or MatlabDebugServices, and only Clear
 * refreshes the tree itself. destroy detaches the listener.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.mde.editor.BreakpointDisplay;
import com.mathworks.mde.editor.IDEEditor;
import com.mathworks.mde.projects.ProjectExplorer;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mlwidgets.explorertree.ContextMenuContributor;
import com.mathworks.mlwidgets.explorertree.DefaultItemAutoExpander;
import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensions;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemAppearance;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemContext;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemManager;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItemState;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeMenuContext;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.projects.ProjectPluginInterface;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.util.FileUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * <B>Bundled editor breakpoint plugin for projects.</B>
 */
public class EditorBreakpointPlugin implements ProjectPluginInterface {

    // The root node key used to register the root node within the tree
    private static final String ROOT_NODE_KEY = "breakpoint"; //NON-NLS

    // Resource bundle
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor");

    // Root breakpoint tree node
    private BreakpointRootTreeNode fRoot;

    // Breakpoint listener,used to synchronize the tree with breakpoint changes
    private UnifiedBreakpoints.UnifiedBreakpointsListener fBreakpointListener;

    // Tree manager/item appearance controller
    private BreakpointItemManager fManager;

    /**
     * Manager for state-breakpoint nodes only: its getAppearance casts every item to
     * BreakpointConditionalTreeNode, so it must never be attached to a file node.
     */
    private BreakpointCondItemManager fCondManager;

    /**
     * Set at the start of initialize and read only inside initialize.
     */
    private ProjectPluginContext fContext;


    /**
     * Order matters here: fRoot must exist before the mouse listener and registration refer to it.
     * Both managers must exist before the listener is added, because any listener callback calls
     * refreshBreakpoints, which builds nodes with them.
     */
    public void initialize(ProjectPluginContext context) {

        fContext = context;

        // Initialize the root node and new root node support
        fRoot = new BreakpointRootTreeNode();

        // The listener is attached to the root's descendants and acts on double clicks only.
        fContext.getTreeExtensions().addDescendantMouseListener(fRoot, new OpenStateBreakpointAdapter());

        // The root is registered under "breakpoint", and all breakpoint nodes are later set as its
        // children.
        context.registerTreeItem(ROOT_NODE_KEY, fRoot);

        // Initialize the tree manager
        fManager = new BreakpointItemManager();
        fCondManager = new BreakpointCondItemManager();

        // Register breakpoint listener
        fBreakpointListener = new BPObserver();

        // From here on, every breakpoint change or initialization triggers a full rebuild through
        // BPObserver, and every clear-all empties the tree; destroy removes this listener.
        UnifiedBreakpoints.addBreakpointListener(fBreakpointListener);

        // Auto expand root node by default
        ExplorerTreeExtensions ete = context.getTreeExtensions();

        ete.addAutoExpander(new DefaultItemAutoExpander(fRoot, true));

        // The contributor runs each time a menu is requested and builds its actions from the
        // selection at that moment; every action is placed in the refresh menu section.
        ete.addContextMenuContributor(new ContextMenuContributor() {
                public void contribute(ExplorerTreeMenuContext tc) {
                    ExplorerTreeItem[] selections = tc.getSelectedItems();

                    // Build a list of only elements that we want to affect
                    ExplorerTreeItem[] valid = (ExplorerTreeItem[])
                            ExplorerTreeUtils.getItemsByType(
                                    selections, new Class[] { BreakpointRootTreeNode.class, BreakpointTreeNode.class });

                    // The selection is narrowed in three steps: valid keeps the root and
                    // breakpoint nodes, items keeps only breakpoint nodes, and fileItems keeps
                    // only file breakpoints.
                    BreakpointTreeNode[] items = (BreakpointTreeNode[])
                            ExplorerTreeUtils.getItemsByType(valid, BreakpointTreeNode.class);

                    BreakpointFileTreeNode[] fileItems = (BreakpointFileTreeNode[])
                            ExplorerTreeUtils.getItemsByType(items, BreakpointFileTreeNode.class);

                    // The root passes the first filter but not the second, so a shorter items
                    // array means the root is selected; for example, root plus two file nodes
                    // gives valid 3 and items 2, so isRootNode is true.
                    boolean isRootNode = items.length < valid.length; // Is the root node type
                    // True only when the whole selection is exactly one file breakpoint; one file
                    // node plus the root gives valid 2, so this is false.
                    boolean isFileNodeSelected = fileItems.length == 1 && valid.length == 1;
                    boolean hasDisabledSelection = false; // If any disabled bp are selected
                    boolean hasEnabledSelection = false;  // If any enabled bp are selected
                    // Any selected node from another branch makes this true, and then the menu
                    // gets no breakpoint actions at all.
                    boolean invalidSelection = valid.length < selections.length;

                    // Only file breakpoints set these flags, so a selection made only of state
                    // breakpoints offers neither Enable nor Disable.
                    for (BreakpointFileTreeNode item : fileItems) {
                        if (item.getBreakpoint().isEnabled()) {
                            hasEnabledSelection = true;
                        }
                        else {
                            hasDisabledSelection = true;
                        }
                    }

                    // Clear All appears for any selection made entirely of the root and breakpoint
                    // nodes, the root alone included.
                    if (valid.length > 0 && !invalidSelection) {
                        // Add the clear all option
                        tc.addAction(ProjectExplorer.getInstance().getRefreshMenuSection(), new ClearAll());
                        // Add the clear option
                        if (items.length > 0 && !isRootNode) {
                            // Clear is offered only when no root is selected, so clear() never
                            // receives the root from this path.
                            tc.addAction(ProjectExplorer.getInstance().getRefreshMenuSection(), new Clear(tc));
                        }

                        // Only a single file breakpoint whose file is open in the Editor
                        if (isFileNodeSelected && EditorBreakpoints.getInstance().getFiles().contains(fileItems[0].getFile())) {
                            // Add the Set Modify Condition option
                            tc.addAction(ProjectExplorer.getInstance().getRefreshMenuSection(), new SetModifyCondition(tc));
                        }

                        // Enable and Disable are suppressed whenever the root is selected; a mixed
                        // selection of enabled and disabled file breakpoints gets both.
                        if (!isRootNode) {
                            // Add the disable breakpoints option
                            if (hasEnabledSelection) {
                                tc.addAction(ProjectExplorer.getInstance().getRefreshMenuSection(), new Disable(tc));
                            }
                            // Add the enable breakpoints option
                            if (hasDisabledSelection) {
                                tc.addAction(ProjectExplorer.getInstance().getRefreshMenuSection(), new Enable(tc));
                            }
                        }
                    }
                }
            });

        // Populate breakpoints from MATLAB
        refreshBreakpoints();
    }

    /**
     * Rebuilds the whole child list rather than patching it. File nodes are added first, in the
     * map's iteration order, and state nodes follow. setChildren then replaces all children in one
     * call. Nodes are built with a null parent.
     */
    private void refreshBreakpoints() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    List<ExplorerTreeItem> nodes = new ArrayList<ExplorerTreeItem>();

                    Map<String, List<Breakpoint>> ebps = UnifiedBreakpoints.getBreakpointsPerFile();

                    for (String filename : ebps.keySet()) {
                    	// Files mapped to a null list are skipped, which keeps the non-null
                    	// assertion in addBreakpointsToFile from failing.
                    	if (ebps.get(filename) != null)
                    		addBreakpointsToFile(new File(filename), ebps.get(filename), nodes);
                    }

                    Map<String, Breakpoint> stateBPs = UnifiedBreakpoints.getStateBreakpoints();
                    for (String id : stateBPs.keySet()){

                    	// The map key for each state breakpoint becomes that node's display label.
                    	nodes.add(new BreakpointConditionalTreeNode(
                                null,
                                fCondManager,
                                id,
                                stateBPs.get(id)));
                    }

                    fRoot.setChildren(nodes.toArray(new ExplorerTreeItem[0]));
                }
            });
    }

    /**
     * Appends one file node per breakpoint to adds, all sharing the same File; an empty list adds
     * nothing.
     */
    private void addBreakpointsToFile(File file, List<Breakpoint> breakpoints, List<ExplorerTreeItem> adds) {
        assert(breakpoints != null) : "Cannot add null breakpoints to the tree";

        for (Breakpoint bp : breakpoints) {
            adds.add(new BreakpointFileTreeNode(null, fManager, file, bp));
        }
    }

    /**
     * The removal is always queued with invokeLater, even when called on the event dispatch
     * thread, so it runs after any events already pending.
     */
    private void clearAllBreakpoints() {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Remove all breakpoint nodes from the tree
                    fRoot.removeAllChildren();
                }
            });
    }

    /**
     * Only stops updates from UnifiedBreakpoints; the nodes already in the tree remain.
     */
    public void destroy(ProjectPluginContext context) {
        UnifiedBreakpoints.removeBreakpointListener(fBreakpointListener);
    }

    /**
     * <B>Explorer tree item representing the breakpoint root node</B>
     */
    private class BreakpointRootTreeNode extends ExplorerTreeItem {
        BreakpointRootTreeNode() {
            // The root has no parent and takes its label and icon from the resource bundle and the
            // project icon set.
            super(null, sRes.getString("breakpointplugin.rootNode"), ProjectIcon.BREAKPOINTS_NODE.getIcon());
        }
    }

    /**
     * <B>Explorer tree representing a breakpoint with a condition</B>
     *
     */
    private static class BreakpointConditionalTreeNode extends BreakpointTreeNode {
        /**
         * The label is fixed at construction; refreshBreakpoints passes the state-breakpoint map
         * key.
         */
        private final String fLabel;

        BreakpointConditionalTreeNode(BreakpointRootTreeNode parent, BreakpointCondItemManager m, String displayLabel, Breakpoint bp) {
            super(parent, m, bp);
            fLabel = displayLabel;
        }

        public String getDisplayLabel() {
            return fLabel;
        }
    }

    /**
     * <B>Marker class to tag all breakpoint tree nodes, as well as providing access to the breakpoint</B>
     */
    private static abstract class BreakpointTreeNode extends ExplorerTreeItem {

    	/**
    	 * A node keeps the breakpoint it was built with; changes show up only because each refresh
    	 * replaces every node.
    	 */
    	private final Breakpoint fBreakpoint;

        /**
         * refreshBreakpoints always passes a null parent.
         */
        BreakpointTreeNode(BreakpointRootTreeNode parent, BreakpointItemManager m, Breakpoint bp) {
            super(parent, m);
            fBreakpoint = bp;
        }

        public Breakpoint getBreakpoint() {
            return fBreakpoint;
        }
    }

    /**
     * <B>Explorer tree item representing a breakpoint within a file</B>
     */
    private class BreakpointFileTreeNode extends BreakpointTreeNode {
        private final File fFile;

        BreakpointFileTreeNode(BreakpointRootTreeNode parent, BreakpointItemManager m, File file, Breakpoint bp) {
            super(parent, m, bp);
            fFile = file;
        }

        public File getFile() {
            return fFile;
        }
    }

    /**
     * <B>Appearance manager for conditional breakpoint items</B>
     */
    private class BreakpointCondItemManager extends BreakpointItemManager {

        /**
         * The label comes straight from the node and no condition text is shown. A null display is
         * passed to getIcon, so the style is computed as if MATLAB were listening.
         */
        public ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext itemContext, ExplorerTreeItem item, ExplorerTreeItemState itemState) {

            BreakpointConditionalTreeNode bptn = (BreakpointConditionalTreeNode)item;
            String displayLabel = bptn.getDisplayLabel();

            return new ExplorerTreeItemAppearance(displayLabel, null, getIcon(item, null, bptn.getBreakpoint()));
        }
    }

    /**
     * <B>Breakpoint item controller and appearance manager</B>
     */
    private class BreakpointItemManager implements ExplorerTreeItemManager {

        public boolean canDelete(ExplorerTreeItemContext context, ExplorerTreeItem item) {
            return true;
        }

        public boolean delete(ExplorerTreeItemContext context, ExplorerTreeItem item) {
            clear(item);
            return true;
        }

        public boolean isEditable(ExplorerTreeItemContext context, ExplorerTreeItem item) {
            return false;
        }

        public boolean edit(ExplorerTreeItemContext context, ExplorerTreeItem item, String newName) {
            throw new UnsupportedOperationException();
        }

        public ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext context, ExplorerTreeItem item, ExplorerTreeItemState itemState) {
            final BreakpointFileTreeNode bpn = (BreakpointFileTreeNode)item;
            final Breakpoint bp = bpn.getBreakpoint();

            String condition = null;
            // A null or empty condition both leave condition as null.
            if (bpn.getBreakpoint().getCondition() != null && bpn.getBreakpoint().getCondition().length() > 0 )
            	condition = bpn.getBreakpoint().getCondition();

            File file = bpn.getFile();
            String displayLabel = MessageFormat.format(sRes.getString("breakpointplugin.breakpointNode"), file.getName(), Integer.toString(bp.getLineNumber()+1));
            // The display may be null, and getIcon handles that case by treating the breakpoint as
            // listening.
            BreakpointDisplay breakpointDisplay = IDEEditor.getBreakpointDisplay(bpn.getFile().getAbsolutePath());
            if (bp.getAnonymousIndex() != 0){
            	displayLabel = MessageFormat.format(sRes.getString("breakpointplugin.breakpointNodeAnon"),
            			file.getName(),
            			Integer.toString(bp.getLineNumber()+1),
            			Integer.toString(bp.getAnonymousIndex()));
            }
            // For example, with breakpoints in /a/foo.m and /b/foo.m, the labels get " (/a)" and "
            // (/b)" appended.
            if (containsSameName(file)){
            	displayLabel = displayLabel + " (" + file.getParent() + ")";
            }

            return new ExplorerTreeItemAppearance(displayLabel, condition, getIcon(item, breakpointDisplay, bp));
        }

        /**
         * Casts to the shared base class, so it works for both file and conditional nodes.
         */
        public Breakpoint getBreakpoint(ExplorerTreeItem item) {
            return ((BreakpointTreeNode)item).getBreakpoint();
        }

    }

    /**
     * Scans the current per-file map and returns true as soon as a different path has the same
     * file name. File.equals compares path names, so two spellings of one file would count as
     * different files.
     */
    private boolean containsSameName(File file){
    	List<Breakpoint> breakpointsPerFile = new ArrayList<Breakpoint>();
    	Map<String, List<Breakpoint>> fileBreakpoints = UnifiedBreakpoints.getBreakpointsPerFile();
    	Set<String> breakpointsFiles = fileBreakpoints.keySet();
    	for (String breakpointsFile : breakpointsFiles){
    		File breakPointFile = new File(breakpointsFile);
    		if (!breakPointFile.equals(file) && file.getName().equals(breakPointFile.getName()))
    			return true;
    	}
    	return false;
    }

    /**
     * Paints a new 13x13 image on every call. The style is derived from a one-element set holding
     * bp, and its second argument is true when there is no display or the display is listening to
     * MATLAB.
     */
    Icon getIcon(ExplorerTreeItem bpn, BreakpointDisplay breakpointDisplay, Breakpoint bp){
        BreakpointRenderUtils.BreakpointStyle style = BreakpointRenderUtils.getBreakpointStyle(Collections.singleton(bp),
                breakpointDisplay == null || breakpointDisplay.isListeningToMatlab());

        // A 13x13 transparent canvas. The marker, 10 px wide, sits in its middle, crossed out when
        // the breakpoint is disabled.
        BufferedImage image = new BufferedImage(13, 13, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	BreakpointRenderUtils.paintBreakpoint(g, Color.BLACK, 10, new Rectangle(0, 0, 13, 13), !bp.isEnabled(), style);
        return new ImageIcon(image);
    }

    /**
     * <B>Clear option from right-click menu</B>
     */
    private class Clear extends AbstractAction {
        /**
         * The menu context is captured when the menu is built, and the selection is read again
         * when the action fires.
         */
        private ExplorerTreeMenuContext iContext;

        public Clear(ExplorerTreeMenuContext tc) {
            super(sRes.getString("breakpointplugin.contextmenu.clear"));
            iContext = tc;
        }

        /**
         * A refresh is requested after each cleared item, so clearing n items requests n rebuilds.
         */
        public void actionPerformed(ActionEvent e) {
            ExplorerTreeItem[] items = iContext.getSelectedItems();

            for (ExplorerTreeItem item : items) {
                clear(item);
                refreshBreakpoints();
            }
        }
    }

    /**
     * Any node that is not a file breakpoint is cast to a conditional node, so callers must pass
     * only breakpoint nodes; the root would fail the cast.
     */
    private void clear(ExplorerTreeItem item){
    	 if (item instanceof  BreakpointFileTreeNode){
             BreakpointFileTreeNode bpn = (BreakpointFileTreeNode) item;
             UnifiedBreakpoints.removeFileBreakpoint(bpn.getFile().getAbsolutePath(), bpn.getBreakpoint());
         }
         else{
        	 BreakpointConditionalTreeNode bptn = (BreakpointConditionalTreeNode) item;
        	 // A state breakpoint is removed by its state, its caught flag and its identifier, not
        	 // by its display label.
        	 UnifiedBreakpoints.removeStateBreakpoint(
        			 bptn.getBreakpoint().getState(),
        			 bptn.getBreakpoint().isCaught(),
        			 bptn.getBreakpoint().getIdentifier());
         }
    }

    private class ClearAll extends AbstractAction {
        public ClearAll() {
            super(sRes.getString("breakpointplugin.contextmenu.clearAll"));
        }

        public void actionPerformed(ActionEvent e) {
        	// Sends a fixed numeric command code to MatlabDebugServices and does not touch the
        	// tree directly.
        	MatlabDebugServices.dbCommand(8);
        }
    }

    /**
     * <B>Set/modify condition option from right-click menu</B>
     */
    private class SetModifyCondition extends AbstractAction {
        private ExplorerTreeMenuContext iContext;

        public SetModifyCondition(ExplorerTreeMenuContext tc) {
            super(sRes.getString("breakpointplugin.contextmenu.setCondition"));
            iContext = tc;
        }

        /**
         * The menu offers this only for a single file breakpoint open in the Editor, which the
         * assertions restate. The frame enclosing the popup's invoker, or null, is passed to
         * setCondition.
         */
        public void actionPerformed(ActionEvent e) {
            ExplorerTreeItem[] items = iContext.getSelectedItems();

            for (ExplorerTreeItem item : items) {
                assert(item instanceof BreakpointFileTreeNode) : "ExplorerTreeItem is expected to be a BreakpointFileTreeNode";
                BreakpointFileTreeNode bpn = (BreakpointFileTreeNode) item;
                assert(EditorBreakpoints.getInstance().getFiles().contains(bpn.getFile()))  : "File must be open in the Editor to set condition";
                Breakpoint bp = bpn.getBreakpoint();
                UnifiedBreakpoints.setCondition(bpn.getFile().getAbsolutePath(), bp,  getParentFrame(getPopupInvoker((Component)e.getSource())));
            }
        }
    }

    /**
     * The source is expected to be a menu item inside an MJPopupMenu; any other parent gives null.
     */
    public Component getPopupInvoker(Component source) {
        Component invoker = null;
        Container parent = source.getParent();
        if (parent instanceof MJPopupMenu) {
            invoker = ((MJPopupMenu) parent).getInvoker();
        }
        return invoker;
    }

    /**
     * The search starts at c's parent, so c itself is never returned even if it is a Frame; a null
     * argument returns null.
     */
    public Frame getParentFrame(Component c) {
        while (c != null) {
            c = c.getParent();
            if (c instanceof Frame) {
                return (Frame) c;
            }
        }

        return null;
    }

    private class Enable extends AbstractAction {
        private ExplorerTreeMenuContext iContext;

        public Enable(ExplorerTreeMenuContext tc) {
            super(sRes.getString("breakpointplugin.contextmenu.enable"));
            iContext = tc;
        }

        /**
         * Conditional nodes in the selection are skipped, and each file breakpoint is enabled
         * through UnifiedBreakpoints with true.
         */
        public void actionPerformed(ActionEvent e) {
            ExplorerTreeItem[] items = iContext.getSelectedItems();

            for (ExplorerTreeItem item : items) {
                if (!(item instanceof BreakpointFileTreeNode)) {
                    continue;
                }
                BreakpointFileTreeNode bpn = (BreakpointFileTreeNode) item;
                UnifiedBreakpoints.enableDisableBreakpoint(bpn.getFile().getAbsolutePath(), bpn.getBreakpoint(), true);
            }
        }
    }

    private class Disable extends AbstractAction {
        private ExplorerTreeMenuContext iContext;

        public Disable(ExplorerTreeMenuContext tc) {
            super(sRes.getString("breakpointplugin.contextmenu.disable"));
            iContext = tc;
        }

        /**
         * Same as Enable but passes false; the tree is not refreshed here.
         */
        public void actionPerformed(ActionEvent e) {
            ExplorerTreeItem[] items = iContext.getSelectedItems();

            for (ExplorerTreeItem item : items) {
                if (!(item instanceof BreakpointFileTreeNode)) {
                    continue;
                }
                BreakpointFileTreeNode bpn = (BreakpointFileTreeNode) item;
                UnifiedBreakpoints.enableDisableBreakpoint(bpn.getFile().getAbsolutePath(), bpn.getBreakpoint(), false);
            }
        }
    }

    /**
     * <B>Breakpoint listener used to update the tree with breakpoint changes</B>
     */
    private class BPObserver implements UnifiedBreakpoints.UnifiedBreakpointsListener {

        /**
         * Initialization and every change rebuild the whole tree, while a clear-all only empties
         * it.
         */
        public void initialized() {
            refreshBreakpoints();
        }

        public void breakpointsChanged() {
            refreshBreakpoints();
        }

        public void allCleared() {
            clearAllBreakpoints();
        }
    }

    /**
     * <B>Opens the error breakpoint dialog or the file at the breakpoint line on double click</B>
     */
    private class OpenStateBreakpointAdapter extends MouseAdapter {
        /**
         * Only the first selected item is examined, so a double click needs a non-empty selection.
         * The root is ignored. A conditional node runs the error-breakpoint action with the node
         * as source, and a file node opens its file at the one-based line.
         */
        public void mouseClicked(MouseEvent me) {
            if (MouseUtils.isDoubleClickEvent(me)) {
                if(!(((ExplorerTree)me.getSource()).getSelectedItems()[0] instanceof BreakpointRootTreeNode)){
                if(((ExplorerTree)me.getSource()).getSelectedItems()[0] instanceof BreakpointConditionalTreeNode){
                	DebugActions.getSetErrorBkptsAction().actionPerformed(new ActionEvent(((ExplorerTree)me.getSource()).getSelectedItems()[0], ActionEvent.ACTION_PERFORMED, "debug"));
                }
                else{
                	final BreakpointFileTreeNode bpn = (BreakpointFileTreeNode)((ExplorerTree)me.getSource()).getSelectedItems()[0];
                    final Breakpoint bp = bpn.getBreakpoint();
                    MLEditorServices.openDocumentToLine(FileUtils.absolutePathname(bpn.getFile().getAbsolutePath()), bp.getLineNumber()+1);
                }
                }
            }
        }
    }
}
