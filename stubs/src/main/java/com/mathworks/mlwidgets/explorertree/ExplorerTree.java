// Stand-in for the maker's explorer tree library: a tree of explorer items. It draws each item as its manager
// and the item effects say, asks the file detail providers about each file item of a new model, hands mouse
// events to the listeners of the items they fall on, opens the context menu that the contributors fill, runs
// the daemons every interval, renames items in place, and drags, drops, copies and pastes through its drop
// handler. All that plugs in comes from its extensions (getExtensions) and those added below them.
package com.mathworks.mlwidgets.explorertree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ExplorerTree extends JTree {
    private final ExplorerTreeExtensions fExtensions = new ExplorerTreeExtensions();
    private final ExplorerTreeItemContext fContext;
    private final ExplorerTreeDndHandler fDndHandler;
    private final ExtensionController fController = new ExtensionController();
    private Comparator<ExplorerTreeMenuSection> fSectionOrder;
    private final Map<ExplorerTreeDaemon, Long> fLastRuns = new ConcurrentHashMap<ExplorerTreeDaemon, Long>();

    public ExplorerTree(DefaultFileManager fileManager, ExplorerTreeDndHandler dndHandler) {
        super((TreeModel) null);
        fContext = new ExplorerTreeItemContext(fileManager);
        fDndHandler = dndHandler;
        setRootVisible(true);
        setShowsRootHandles(true);
        setEditable(true);
        setCellRenderer(new Renderer());
        setCellEditor(new DefaultTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()) {
            public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
                File file = ExplorerTreeUtils.getFile((ExplorerTreeItem) value);
                return super.getTreeCellEditorComponent(tree, file != null ? file.getName() : value, selected, expanded, leaf, row);
            }
        });
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                forward(e);
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                forward(e);
                popup(e);
            }

            public void mouseClicked(MouseEvent e) {
                forward(e);
            }
        });
        setDragEnabled(true);
        setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            protected Transferable createTransferable(JComponent c) {
                return fController.canStartTransfer() ? fController.startTransfer() : null;
            }

            public boolean canImport(TransferSupport support) {
                return canDropAt(targetOf(support), support.getTransferable());
            }

            public boolean importData(TransferSupport support) {
                if (!canImport(support)) {
                    return false;
                }
                dropAt(targetOf(support), support.getTransferable());
                return true;
            }
        });
        Timer timer = new Timer("explorer tree daemons", true);
        timer.schedule(new TimerTask() {
            public void run() {
                runDaemons();
            }
        }, 250, 250);
    }

    public ExplorerTreeExtensions getExtensions() {
        return fExtensions;
    }

    public ExplorerTreeItemContext getItemContext() {
        return fContext;
    }

    public ExtensionController getExtensionController() {
        return fController;
    }

    /** The order of the sections of the context menu (by default the order they were first given in). */
    public void setMenuSectionComparator(Comparator<ExplorerTreeMenuSection> order) {
        fSectionOrder = order;
    }

    /** Shows the model; each file item of an explorer model is first handed to the file detail providers. */
    public void setModel(TreeModel model) {
        if (model instanceof ExplorerTreeModel) {
            ((ExplorerTreeModel) model).fContext = fContext;
            if (((ExplorerTreeModel) model).getRoot() != null && fExtensions != null) {
                addDetails(((ExplorerTreeModel) model).getRoot());
            }
        }
        super.setModel(model);
        for (ExplorerTreeExtensions extensions : fExtensions == null ? new ArrayList<ExplorerTreeExtensions>() : fExtensions.all()) {
            for (DefaultItemAutoExpander expander : extensions.fAutoExpanders) {
                expander.expand(this);
            }
        }
    }

    private void addDetails(ExplorerTreeItem item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            addDetails(item.getChild(i));
        }
        if (item instanceof FileTreeItem && !((FileTreeItem) item).isDirectory()) {
            for (ExplorerTreeExtensions extensions : fExtensions.all()) {
                for (FileDetailProvider provider : extensions.fDetailProviders) {
                    provider.addDetails(new FileDetailContext((FileTreeItem) item, fExtensions));
                }
            }
        }
    }

    /** There is no restore that waits for items to load: a restore is done at once, so none is pending. */
    public void cancelPendingRestore() {
    }

    public ExplorerTreeItem[] getSelectedItems() {
        TreePath[] paths = getSelectionPaths();
        List<ExplorerTreeItem> items = new ArrayList<ExplorerTreeItem>();
        for (int i = 0; paths != null && i < paths.length; i++) {
            items.add((ExplorerTreeItem) paths[i].getLastPathComponent());
        }
        return items.toArray(new ExplorerTreeItem[0]);
    }

    /** The files and folders of the selected items. */
    public File[] getSelectedFiles() {
        return ExplorerTreeUtils.getFiles(getSelectedItems());
    }

    public File[] getSelectedFolders() {
        List<File> folders = new ArrayList<File>();
        for (File file : getSelectedFiles()) {
            if (file.isDirectory()) {
                folders.add(file);
            }
        }
        return folders.toArray(new File[0]);
    }

    /** True when something is selected and each selected item is a folder. */
    public boolean isFolderSelected() {
        ExplorerTreeItem[] items = getSelectedItems();
        return items.length > 0 && getSelectedFolders().length == items.length;
    }

    public boolean isRootSelected() {
        return getModel() != null && getModel().getRoot() != null && isPathSelected(new TreePath(getModel().getRoot()));
    }

    public boolean hasSingleSelection() {
        return getSelectionCount() == 1;
    }

    /** The items of the rows shown. */
    public ExplorerTreeItem[] getVisibleItems() {
        ExplorerTreeItem[] items = new ExplorerTreeItem[getRowCount()];
        for (int row = 0; row < items.length; row++) {
            items[row] = (ExplorerTreeItem) getPathForRow(row).getLastPathComponent();
        }
        return items;
    }

    public boolean isPathEditable(TreePath path) {
        return ((ExplorerTreeItem) path.getLastPathComponent()).isEditable(fContext);
    }

    public String getToolTipText(MouseEvent event) {
        TreePath path = getPathForLocation(event.getX(), event.getY());
        return path == null ? null : appearance((ExplorerTreeItem) path.getLastPathComponent(), isExpanded(path), isPathSelected(path)).getToolTip();
    }

    /** The item's look with every effect applied, with the tree's font and a blank icon where it has none. */
    private ExplorerTreeItemAppearance appearance(ExplorerTreeItem item, boolean expanded, boolean selected) {
        ExplorerTreeItemState state = new ExplorerTreeItemState(expanded, selected);
        ExplorerTreeItemAppearance a = item.getAppearance(fContext, state);
        a = new ExplorerTreeItemAppearance(a.getLabel(), a.getToolTip(), a.getFont() != null ? a.getFont() : getFont(),
                a.getIcon() != null ? a.getIcon() : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
        for (ExplorerTreeExtensions extensions : fExtensions.all()) {
            for (ExplorerTreeItemEffect effect : extensions.fEffects) {
                a = effect.changeAppearance(item, state, a);
            }
        }
        return a;
    }

    private class Renderer extends DefaultTreeCellRenderer {
        private ExplorerTreeItem fItem;
        private ExplorerTreeItemState fState;
        private ExplorerTreeItemAppearance fAppearance;

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
            fItem = (ExplorerTreeItem) value;
            fState = new ExplorerTreeItemState(expanded, selected);
            fAppearance = appearance(fItem, expanded, selected);
            super.getTreeCellRendererComponent(tree, fAppearance.getLabel(), selected, expanded, leaf, row, focus);
            setIcon(fAppearance.getIcon());
            setFont(fAppearance.getFont());
            return this;
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int textX = getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap();
            Rectangle2D bounds = new Rectangle2D.Double(textX, 0, getWidth() - textX, getHeight());
            for (ExplorerTreeExtensions extensions : fExtensions.all()) {
                for (ExplorerTreeItemEffect effect : extensions.fEffects) {
                    effect.paintLabelDecoration(fItem, (Graphics2D) g, bounds, fState, fAppearance);
                }
            }
        }
    }

    private ExplorerTreeItem itemAt(int x, int y) {
        TreePath path = getPathForLocation(x, y);
        return path == null ? null : (ExplorerTreeItem) path.getLastPathComponent();
    }

    /** Hands the event to the listeners of the item it falls on and of the items above it. */
    private void forward(MouseEvent e) {
        ExplorerTreeItem item = itemAt(e.getX(), e.getY());
        if (item == null) {
            return;
        }
        List<String> keys = new ArrayList<String>();
        for (ExplorerTreeItem i = item; i != null; i = i.getParent()) {
            keys.add(ExplorerTreeUtils.key(i));
        }
        for (ExplorerTreeExtensions extensions : fExtensions.all()) {
            for (Object[] entry : extensions.fMouseListeners) {
                if (keys.contains(entry[0])) {
                    MouseListener listener = (MouseListener) entry[1];
                    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                        listener.mousePressed(e);
                    } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                        listener.mouseReleased(e);
                    } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                        listener.mouseClicked(e);
                    }
                }
            }
        }
    }

    /** Opens the context menu for the item under the mouse (selected first), filled by every contributor. */
    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path != null && !isPathSelected(path)) {
            setSelectionPath(path);
        }
        showContextMenu(e.getX(), e.getY());
    }

    /** Opens the context menu of the selected items at the point. */
    public void showContextMenu(int x, int y) {
        ExplorerTreeMenuContext context = new ExplorerTreeMenuContext(getSelectedItems());
        for (ExplorerTreeExtensions extensions : fExtensions.all()) {
            for (ContextMenuContributor contributor : extensions.fContributors) {
                contributor.contribute(context);
            }
        }
        context.createMenu(fSectionOrder).show(this, x, y);
    }

    private void runDaemons() {
        long now = System.currentTimeMillis();
        for (ExplorerTreeExtensions extensions : fExtensions.all()) {
            for (ExplorerTreeDaemon daemon : extensions.fDaemons) {
                Long last = fLastRuns.get(daemon);
                if (last == null || now - last >= daemon.getIntervalInMilliseconds()) {
                    fLastRuns.put(daemon, now);
                    try {
                        daemon.run(new ExplorerTreeDaemonContext(this));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private ExplorerTreeItem targetOf(TransferHandler.TransferSupport support) {
        JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
        return location.getPath() == null ? null : (ExplorerTreeItem) location.getPath().getLastPathComponent();
    }

    private boolean canDropAt(ExplorerTreeItem target, Transferable transferable) {
        return target == null ? fDndHandler.canDropOnBackground(this, transferable) : fDndHandler.canDrop(this, target, transferable);
    }

    private void dropAt(ExplorerTreeItem target, Transferable transferable) {
        if (target == null) {
            fDndHandler.dropOnBackground(this, transferable);
        } else {
            fDndHandler.drop(this, target, transferable);
        }
    }

    /** Copy and paste, through the drop handler: what is copied is what would be dragged, pasted where one item is selected (or on the background). */
    public class ExtensionController {
        private ExplorerTreeItem[] draggable() {
            return fDndHandler.getDraggableItems(ExplorerTree.this, getSelectedItems());
        }

        public boolean canStartTransfer() {
            return draggable().length > 0;
        }

        public Transferable startTransfer() {
            return fDndHandler.createDragTransferable(ExplorerTree.this, draggable());
        }

        private ExplorerTreeItem pasteTarget() {
            ExplorerTreeItem[] items = getSelectedItems();
            return items.length == 1 ? items[0] : null;
        }

        public boolean canFinishTransfer(Transferable transferable) {
            return transferable != null && getSelectionCount() <= 1 && canDropAt(pasteTarget(), transferable);
        }

        public void finishTransfer(Transferable transferable) {
            dropAt(pasteTarget(), transferable);
        }
    }
}
