/*
 * Keeps an ordered list of file set editors stacked in one scrollable panel that tracks the
 * viewport's width. It also holds peer components whose selection is cleared along with the
 * editors'. rebuild lays the editors out top to bottom in list order, so editors must be added
 * before it runs. A focus-owner listener registered in the constructor revalidates and repaints
 * every editor on focus changes that cross the group's boundary; destroy unregisters it. The
 * selection queries gather files across all editors in list order.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.matlab.api.deploytool.ProjectComponentWithSelection;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

// Manages groups of FileSetEditor components. Some basic cross-FileSetEditor
// operations like selection and maintaining a scroller are controlled by the
// group.
public class FileSetEditorGroup {
    /**
     * Insertion order decides each editor's layout row, the tab order, and which editor isFirst
     * reports.
     */
    private final List<FileSetEditor> fEditors = new ArrayList<FileSetEditor>();
    /**
     * Other components whose selection is cleared when an editor takes the selection.
     */
    private final List<ProjectComponentWithSelection> fPeers = new ArrayList<ProjectComponentWithSelection>();
    /**
     * While the group has focus, a move to null or into an editor does nothing and a move
     * elsewhere repaints all editors. While it lacks focus, a move to null or into an editor
     * repaints all of them.
     */
    private final PropertyChangeListener fFocusListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (hasFocus()) {
                // If focus is going to null, another window is getting focus; in that case,
                // we shouldn't be calling revalidateAndRepaintAll on the editors.
                if (evt.getNewValue() == null) {
                    return;
                }
                // Focus may be moving between components in the same group. If that's the case,
                // we don't need to do anything special here.
                for (FileSetEditor editor : fEditors) {
                    // The focusOwner property's new value is a Component, so the cast holds for
                    // every non-null value.
                    if (SwingUtilities.isDescendingFrom((Component) evt.getNewValue(), editor.getComponent())) {
                        return;
                    }
                }
                // The newly focused component is not inside one of the editors. Do a full update.
                revalidateAndRepaintAll();
            } else {
                // Without group focus, focus going to nothing still triggers a full update.
                if (evt.getNewValue() == null) {
                    // Focus is moving to nothing, {@see if (hasFocus()) above}.
                    revalidateAndRepaintAll();
                } else {
                    // Update if the newly focused component is inside one of the editors.
                    for (FileSetEditor editor : fEditors) {
                        if (SwingUtilities.isDescendingFrom(((Component) evt.getNewValue()), editor.getComponent())) {
                            revalidateAndRepaintAll();
                        }
                    }
                }
            }
        }
    };
    private final MJPanel fComponent;
    /**
     * getComponent returns this scroll pane, so callers place the scroller rather than the inner
     * panel.
     */
    private final MJScrollPane fScroller;

    public FileSetEditorGroup() {
        // The current focus manager keeps this listener, and with it the group, until destroy
        // removes it.
        FocusManager.getCurrentManager().addPropertyChangeListener("focusOwner", fFocusListener); //$NON-NLS-1$
        fComponent = new GroupComponent();
        fScroller = new MJScrollPane(fComponent);
        // Horizontal scrolling is off because GroupComponent tracks the viewport width, which
        // sizes the editors to the visible width.
        fScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScroller.setBorder(null);

        fComponent.setBackground(UIManager.getColor("TextArea.background")); //$NON-NLS-1$
    }

    public void removeAll() {
        // Hands the clearing to MJUtilities.runOnEventDispatchThread. The list and panel are
        // emptied together, but the panel is not revalidated until rebuild runs.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fEditors.clear();
                fComponent.removeAll();
            }
        });
    }

    public JComponent getComponent() {
        return fScroller;
    }

    /**
     * Returns the first editor in list order that reports focus, or null when none does.
     */
    public FileSetEditor getFocusedEditor() {
        for (FileSetEditor editor : fEditors) {
            if (editor.hasFocus()) {
                return editor;
            }
        }
        return null;
    }

    public void destroy() {
        FocusManager.getCurrentManager().removePropertyChangeListener("focusOwner", fFocusListener); //$NON-NLS-1$
    }

    public void addEditor(FileSetEditor fileSetEditor) {
        fEditors.add(fileSetEditor);
    }

    public void addPeer(ProjectComponentWithSelection peer) {
        fPeers.add(peer);
    }

    public boolean isFirst(FileSetEditor editor) {
        // False for an empty group; otherwise compares the argument with the first added editor
        // using equals.
        return !fEditors.isEmpty() && fEditors.get(0).equals(editor);
    }

    public boolean hasFocus() {
        for (FileSetEditor editor : fEditors) {
            if (editor.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates each editor's selection in editor order, and files selected in several editors
     * appear more than once.
     */
    public List<File> getSelectedFiles() {
        List<File> selectedFiles = new ArrayList<File>();
        for (FileSetEditor editor : fEditors) {
            selectedFiles.addAll(editor.getSelectedFiles());
        }
        return selectedFiles;
    }

    /**
     * The filter is a case-sensitive suffix match: "setup.bin" and "app.dmg" are dropped, while
     * "APP.DMG" is kept.
     */
    public List<File> getSelectedOpenableFiles() {
        List<File> openableFiles = getSelectedFiles();
        for (Iterator<File> iterator = openableFiles.iterator(); iterator.hasNext();) {
            File f = iterator.next();
            if (f.getName().endsWith(".bin") || f.getName().endsWith(".dmg")) { //$NON-NLS-1$ //$NON-NLS-2$
                iterator.remove();
            }
        }
        return openableFiles;
    }

    public List<File> getSelectedExplicitFiles() {
        List<File> selectedFiles = new ArrayList<File>();
        for (FileSetEditor editor : fEditors) {
            // Keeps only those selected files that appear in the editor's getNonSubsetFiles set,
            // preserving selection order.
            Set<File> explicitFiles = editor.getFileSet().getNonSubsetFiles();
            for (File file : editor.getSelectedFiles()) {
                if (explicitFiles.contains(file)) {
                    selectedFiles.add(file);
                }
            }
        }
        return selectedFiles;
    }

    // Clear any existing selection in all other editors
    public void toggleSelectionInto(FileSetEditor targetEditor) {
        // Every editor except the target, compared by equals, is cleared, then every peer; the
        // target's own selection is left as it is.
        for (FileSetEditor editor : fEditors) {
            if (!editor.equals(targetEditor)) {
                editor.clearSelection();
            }
        }
        for (ProjectComponentWithSelection peer : fPeers) {
            peer.clearSelection();
        }
    }

    public List<FileSetEditor> getEditors() {
        // Returns a copy, so callers can change it without affecting the group.
        return new ArrayList<FileSetEditor>(fEditors);
    }

    public void revalidateAndRepaintAll() {
        for (FileSetEditor fileSetEditor : fEditors) {
            fileSetEditor.getComponent().revalidate();
            fileSetEditor.getComponent().repaint();
        }
    }

    public void rebuild() {
        // Re-adds every editor in list order, each in its own GridBagLayout row with full
        // horizontal weight and no vertical weight. Below them comes an empty filler panel with
        // vertical weight 1. With three editors, rows 0 to 2 hold the editors and row 3 takes any
        // extra height, which keeps the editors at the top.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fComponent.removeAll();
                fComponent.revalidate();
                fComponent.repaint();
                fComponent.setLayout(new GridBagLayout());

                // The ordering of the additions to the content pane controls the tab ordering.
                Insets insets = new Insets(0, 0, 0, 0);
                int row = 0;
                for (row = 0; row < fEditors.size(); row++) {
                    FileSetEditor editor = fEditors.get(row);
                    fComponent.add(editor.getComponent(), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
                }
                // After the loop, row equals fEditors.size(), so the filler sits just below the
                // last editor, or at row 0 for an empty group.
                fComponent.add(new MJPanel(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * A panel that follows the viewport's width but not its height, so a vertical scrollbar
     * appears when the editors are taller than the view.
     */
    @SuppressWarnings("serial")
    private static class GroupComponent extends MJPanel implements Scrollable {
        private Integer fBlockIncrement;
        private Integer fUnitIncrement;

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(0, (int) super.getMinimumSize().getHeight());
        }

        public Dimension getPreferredScrollableViewportSize() {
            // Asks for a viewport with zero preferred width and the panel's full preferred height.
            return new Dimension(0, (int) getPreferredSize().getHeight());
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // On first use, borrows the vertical unit increment from a throwaway scroll pane and
            // caches it. Later calls return that value whatever the orientation or direction.
            if (this.fUnitIncrement == null) {
                MJScrollPane scrollPane = new MJScrollPane();
                this.fUnitIncrement = scrollPane.getVerticalScrollBar().getUnitIncrement(direction);
            }

            return this.fUnitIncrement;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // The block increment is borrowed and cached the same way, from the first direction
            // requested.
            if (this.fBlockIncrement == null) {
                MJScrollPane scrollPane = new MJScrollPane();
                this.fBlockIncrement = scrollPane.getVerticalScrollBar().getBlockIncrement(direction);
            }

            return this.fBlockIncrement;
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
