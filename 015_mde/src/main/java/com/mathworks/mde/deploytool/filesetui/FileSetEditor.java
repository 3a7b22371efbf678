/*
 * Builds one panel for a file set: a description label, the file tree, a row of links, an error
 * label and a size label, stacked in a form layout. update() is the single refresh path. It runs
 * at construction, on every property change of the set and after a file change on disk, each time
 * on the event thread, and rebuilds the links, the problem text and the size before firing
 * "header-tooltip" to the editor's own listeners. Tree selections come back as paths whose last
 * element is a File or an EntityInstance, and the selection, add, remove and rename methods all
 * work through such paths. dispose detaches the set listener, disposes the notifier and the tree,
 * and removes drop support from the panel.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.DataTransferSupport;
import com.mathworks.mde.deploytool.FileAndEntityActions;
import com.mathworks.mde.deploytool.model.EntityDefinition;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.SpecialFile;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The editor of one file set of a project: its name, the tree of its files and groups, the links
 * that add and remove files and special files, and the problem with the set, if any. The package
 * set also shows the estimated size of the package.
 */
public final class FileSetEditor {
    public static final Color BACKGROUND = Color.WHITE;
    public static final Color DESCRIPTION_FOREGROUND = new Color(150, 150, 150);

    private final Project fProject;
    private final FileSetInstance fFileSet;
    private final FileSetEditorGroup fGroup;
    private final DefaultFileSetTree fTree;
    private final MJPanel fPanel;
    private final MJPanel fLinkPanel;
    private final MJLabel fErrorLabel;
    private final MJLabel fSizeLabel;
    private final FileChangeNotifier fChangeNotifier;
    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    private final PropertyChangeListener fFileSetListener;
    /**
     * The tooltip last fired, kept as the old value for the next event; it starts null, so the
     * first update reports the tooltip as new.
     */
    private String fHeaderToolTip;
    /**
     * Created on the first call to getRenameEntityAction and reused after that.
     */
    private Action fRenameEntityAction;

    public FileSetEditor(Project project, FileSetInstance fileSet, FileSetEditorGroup group) {
        fProject = project;
        fFileSet = fileSet;
        fGroup = group;

        // One growing fill column between 3dlu margins. Rows 2, 4, 6, 7 and 8 hold the
        // description, tree, links, problem text and size; the gaps come only between the first
        // three.
        fPanel = new MJPanel(new FormLayout("3dlu, fill:d:grow, 3dlu", "3dlu, p, 2dlu, p, 2dlu, p, p, p, 3dlu"));
        fPanel.setBackground(BACKGROUND);
        // Component names come from the definition key; for example, the key "fileset.package"
        // gives "fileset.package.editor".
        fPanel.setName(getDefinition().getKey() + ".editor");
        fTree = new DefaultFileSetTree(group, this);
        fLinkPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fLinkPanel.setBackground(BACKGROUND);
        fErrorLabel = new MJLabel();
        fErrorLabel.setForeground(Color.RED);
        fErrorLabel.setName(getDefinition().getKey() + ".error");
        fSizeLabel = new MJLabel();
        fSizeLabel.setForeground(DESCRIPTION_FOREGROUND);
        fSizeLabel.setName(getDefinition().getKey() + ".size");

        final CellConstraints cc = new CellConstraints();
        fPanel.add(new DescriptionLabel(getDefinition().getName()).getComponent(), cc.xy(2, 2));
        fPanel.add(fTree.getComponent(), cc.xy(2, 4));
        fPanel.add(fLinkPanel, cc.xy(2, 6));
        fPanel.add(fErrorLabel, cc.xy(2, 7));
        fPanel.add(fSizeLabel, cc.xy(2, 8));

        // The menu shows on release of the right button, or whenever the platform reports a popup
        // trigger on release. It is rebuilt each time, so its enabled states follow the current
        // selection.
        fTree.getComponent().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent event) {
                if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) {
                    createContextMenu().show(event.getComponent(), event.getX(), event.getY());
                }
            }
        });

        // runOnEventDispatchThread puts update on the event thread whatever thread fires the
        // change, since update touches Swing components.
        fFileSetListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        update();
                    }
                });
            }
        };
        fFileSet.addPropertyChangeListener(fFileSetListener);
        fChangeNotifier = new FileChangeNotifier(this);
        group.addEditor(this);
        update();
    }

    private FileSetDefinition getDefinition() {
        return fFileSet.getDefinition();
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public FileSetInstance getFileSet() {
        return fFileSet;
    }

    public Project getProject() {
        return fProject;
    }

    public String getHeaderText() {
        return getDefinition().getName();
    }

    /**
     * The problem with the set when it has one, else its description.
     */
    public String getHeaderToolTipText() {
        // A null message means the set has no problem; update reads the same message for the error
        // label.
        final String error = FileSetErrorUtils.getErrorMessage(fFileSet);
        return error != null ? error : getDefinition().getDescription();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Rebuilds the links, the problem text and the size for the set's current files.
     */
    private void update() {
        // Links are removed first because each update adds them all again; otherwise they would
        // pile up.
        fLinkPanel.removeAll();
        addLinkToPanel(FileSetLinkUtils.createRootLevelAddLink(this));
        // A set limited to one file that already holds it also gets a root-level remove link.
        if (getDefinition().getMaxCount() == 1 && fFileSet.getCurrentCount() == 1) {
            addLinkToPanel(FileSetLinkUtils.createRootLevelRemoveLink(this));
        }
        // Each special file with a configured location gets one link: remove when the set holds
        // it, add otherwise. A file with no location gets none.
        for (SpecialFile file : getDefinition().getSpecialFiles()) {
            final File location = fProject.getConfiguration().getSpecialFileLocation(file);
            if (location != null && fFileSet.getFiles().contains(location)) {
                addLinkToPanel(FileSetLinkUtils.createSpecialFileRemoveLink(this, file, location));
            } else if (location != null) {
                addLinkToPanel(FileSetLinkUtils.createSpecialFileAddLink(this, file, fProject.getConfiguration()));
            }
        }
        final String error = FileSetErrorUtils.getErrorMessage(fFileSet);
        fErrorLabel.setText(error);
        fErrorLabel.setVisible(error != null);
        updateSizeEstimate();

        final String oldToolTip = fHeaderToolTip;
        fHeaderToolTip = getHeaderToolTipText();
        // PropertyChangeSupport fires only when the old and new values differ, so an unchanged
        // tooltip sends nothing.
        fPropertySupport.firePropertyChange("header-tooltip", oldToolTip, fHeaderToolTip);
        // The link panel's children changed, so the layout is redone.
        fPanel.revalidate();
        fPanel.repaint();
    }

    private void addLinkToPanel(HyperlinkTextLabel link) {
        // A factory may return null, meaning no link; nothing is added then.
        if (link != null) {
            fLinkPanel.add(link.getComponent());
            addLink(link);
        }
    }

    /**
     * Files dropped on the link are added to the set, as on the rest of the editor.
     */
    public void addLink(HyperlinkTextLabel link) {
        DataTransferSupport.installDropSupport(this, link.getComponent());
    }

    /**
     * Shows the estimated size of the package under the package set.
     */
    public void updateSizeEstimate() {
        // Only the set whose definition key is "fileset.package" shows a size; the label is hidden
        // for every other set.
        final boolean isPackageSet = getDefinition().getKey().equals("fileset.package");
        fSizeLabel.setVisible(isPackageSet);
        if (isPackageSet) {
            // Divides the estimate by 1024.0 before formatting with the package.size pattern; for
            // example, 3072 gives 3.0.
            fSizeLabel.setText(MessageFormat.format(BuiltInResources.getString("package.size"),
                                                    fFileSet.getSizeEstimate() / 1024.0));
        }
    }

    public boolean hasFocus() {
        final java.awt.Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // Focus in any descendant counts, so focus in the tree or on a link makes this true.
        return owner != null && SwingUtilities.isDescendingFrom(owner, fPanel);
    }

    public List<TreePath> getSelectedPaths() {
        final TreePath[] paths = fTree.getSelectionModel().getSelectionPaths();
        // The selection model returns null when nothing is selected; a non-empty selection comes
        // back as a fixed-size list.
        return paths == null ? new ArrayList<TreePath>() : Arrays.asList(paths);
    }

    public List<File> getSelectedFiles() {
        final List<File> files = new ArrayList<File>();
        for (TreePath path : getSelectedPaths()) {
            // Only paths ending at a File count; group nodes are skipped.
            if (path.getLastPathComponent() instanceof File) {
                files.add((File) path.getLastPathComponent());
            }
        }
        return files;
    }

    public List<EntityInstance> getSelectedEntities() {
        final List<EntityInstance> entities = new ArrayList<EntityInstance>();
        for (TreePath path : getSelectedPaths()) {
            if (path.getLastPathComponent() instanceof EntityInstance) {
                entities.add((EntityInstance) path.getLastPathComponent());
            }
        }
        return entities;
    }

    public void clearSelection() {
        fTree.getSelectionModel().clearSelection();
    }

    public void addAndSelect(File[] files, boolean select) {
        addAndSelect(null, files, select);
    }

    /**
     * Adds the files to the group, or to the set when the group is null, unless the set refuses
     * them, which the user is told; then selects them when asked to.
     */
    public void addAndSelect(final EntityInstance entity, File[] files, boolean select) {
        // The LinkedHashSet drops duplicates but keeps the given order, which the later selection
        // follows.
        final Set<File> toAdd = new LinkedHashSet<File>(Arrays.asList(files));
        // The set validates before adding; on a problem a dialog shows it, and nothing is added or
        // selected.
        final String error = fFileSet.validateAdd(entity, toAdd);
        if (error != null) {
            MJOptionPane.showMessageDialog(fPanel, error, BuiltInResources.getString("error.action.title"),
                                           MJOptionPane.ERROR_MESSAGE);
            return;
        }
        fFileSet.add(entity, toAdd);
        if (select) {
            // Selection runs on the event thread: the group is told first, then this tree's
            // selection is replaced by one path per added file, either root/file or
            // root/group/file.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    fGroup.toggleSelectionInto(FileSetEditor.this);
                    clearSelection();
                    for (File file : toAdd) {
                        fTree.getSelectionModel().addSelectionPath(entity == null
                            ? new TreePath(new Object[] {fTree.getRoot(), file})
                            : new TreePath(new Object[] {fTree.getRoot(), entity, file}));
                    }
                }
            });
        }
    }

    /**
     * Removes the files and groups on the paths; a file inside a group leaves that group only.
     */
    public void removePaths(List<TreePath> paths) {
        for (TreePath path : paths) {
            final Object node = path.getLastPathComponent();
            // A single-element path has no parent, so parent is null then.
            final Object parent = path.getParentPath() == null ? null : path.getParentPath().getLastPathComponent();
            // A group is removed only when groups are supported, and always from the first root
            // group; otherwise a group path matches no branch and is left alone.
            if (node instanceof EntityInstance && supportsEntityAddAndRemove()) {
                fFileSet.removeEntity(fFileSet.getRootEntities().get(0), (EntityInstance) node);
            } else if (node instanceof File && parent instanceof EntityInstance) {
                fFileSet.remove((EntityInstance) parent, Arrays.asList((File) node));
            } else if (node instanceof File) {
                fFileSet.remove(Arrays.asList((File) node));
            }
        }
    }

    /**
     * Groups can be added and removed when the set has two levels and its groups are not fixed at
     * exactly one.
     */
    public boolean supportsEntityAddAndRemove() {
        // For example, two levels with a second-level kind of min 1 and max 1 give false; min 0
        // and max 1 give true.
        if (getDefinition().getHierarchyLevels() != 2) {
            return false;
        }
        final EntityDefinition entity = getSecondLevelEntity();
        return entity.getMinCount() != 1 || entity.getMaxCount() != 1;
    }

    public EntityDefinition getSecondLevelEntity() {
        // Precondition: the first root kind has at least one child kind, or get(0) throws.
        return getDefinition().getRootLevelEntities().get(0).getChildren().get(0);
    }

    /**
     * Adds a group with a new name under the set's root group, and lets the user rename it when
     * asked to.
     */
    public EntityInstance addNewEntity(final boolean startRenaming) {
        // Precondition: the set has at least one root group. Naming comes first, so the group
        // already has its name when it becomes a child of the root.
        final EntityInstance root = fFileSet.getRootEntities().get(0);
        final EntityInstance entity = new EntityInstance(getSecondLevelEntity());
        fFileSet.assignDefaultName(root, entity);
        fFileSet.addChild(root, entity);
        if (startRenaming) {
            // Renaming is queued behind events already pending, among them any tree updates from
            // the add.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    startRenaming(entity);
                }
            });
        }
        return entity;
    }

    public void startRenaming(EntityInstance entity) {
        // The path is root then group, so the group must sit directly under the root, as
        // addNewEntity places it.
        final TreePath path = new TreePath(new Object[] {fTree.getRoot(), entity});
        fTree.getSelectionModel().setSelectionPath(path);
        fTree.startEditingAtPath(path);
    }

    /**
     * The group of the node at the point of the editor: the group itself or the group that holds
     * it, or null when there is none.
     */
    public EntityInstance getTargetEntity(Point location) {
        // The point is in panel coordinates and is converted to tree coordinates. Walking up from
        // the node toward the root returns the nearest group, or null when the point is on no row.
        final Point treeLocation = SwingUtilities.convertPoint(fPanel, location, fTree.getComponent());
        for (TreePath path = fTree.getPathForLocation(treeLocation.x, treeLocation.y); path != null;
             path = path.getParentPath()) {
            if (path.getLastPathComponent() instanceof EntityInstance) {
                return (EntityInstance) path.getLastPathComponent();
            }
        }
        return null;
    }

    public Action getRenameEntityAction() {
        if (fRenameEntityAction == null) {
            fRenameEntityAction = FileAndEntityActions.RENAME.instantiate(fGroup);
        }
        return fRenameEntityAction;
    }

    /**
     * The file or a file beside it changed on disk: the tree, the problem text and the size follow it.
     */
    public void fileChanged(File file) {
        // The tree is told at once on the caller's thread; the panel update goes to the event
        // thread.
        fTree.fileChanged(file);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                update();
            }
        });
    }

    /**
     * The file and group actions for the selection, those that apply to it enabled.
     */
    private MJPopupMenu createContextMenu() {
        // Explicit files are the selected files the set lists outright; if any selected file is
        // left out, the selection holds dynamic files. For example, 3 selected files of which 2
        // are explicit give dynamicFiles true.
        final List<File> explicitFiles = new ArrayList<File>(getSelectedFiles());
        explicitFiles.retainAll(fFileSet.getNonSubsetFiles());
        final boolean dynamicFiles = getSelectedFiles().size() > explicitFiles.size();
        final boolean entities = !getSelectedEntities().isEmpty();
        final MJPopupMenu menu = new MJPopupMenu();
        for (FileAndEntityActions action : FileAndEntityActions.values()) {
            // Actions not meant for this platform are left out of the menu rather than disabled.
            if (action.isApplicableOnCurrentPlatform()) {
                final Action item = action.instantiate(fGroup);
                // An action is enabled only if something is selected and it accepts every kind
                // present; a selection of explicit files only needs isApplicableToExplicitFiles.
                item.setEnabled((!explicitFiles.isEmpty() || dynamicFiles || entities)
                                && (explicitFiles.isEmpty() || action.isApplicableToExplicitFiles())
                                && (!dynamicFiles || action.isApplicableToDynamicFiles())
                                && (!entities || action.isApplicableToEntities()));
                menu.add(item);
            }
        }
        return menu;
    }

    public void dispose() {
        // Undoes the listener registered in the constructor, so the set no longer calls update on
        // a disposed editor.
        fFileSet.removePropertyChangeListener(fFileSetListener);
        fChangeNotifier.dispose();
        fTree.dispose();
        DataTransferSupport.uninstall(fPanel);
    }
}
