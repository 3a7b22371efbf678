/*
 * Table editor for a flat library map, which is a single level of project file rows, each with a
 * private flag, plus toolbar buttons to add and remove files. setLibraryMap loads a project and
 * map into the table on the event dispatch thread. getLibraryMap reads the rows back into a new
 * FlatLibraryMap. The add button's dropdown is rebuilt each time it opens and lists only the
 * project files not yet in the table. Every add or remove ends with fireChange so listeners see
 * the edit.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.FlatLibraryMap;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.util.MenuUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class FlatLibraryMapEditor extends AbstractLibraryMapEditor
{
    static {
        // Runs once when the class loads, before any instance creates its dropdown button.
        MJUtilities.initJIDE();
    }

    private final DropdownButton fAddFileButton = new DropdownButton(DocumentIcon.ADD_FILE.getIcon());
    private final MJButton fRemoveFileButton;

    /**
     * Stays null until setLibraryMap has run, and the add menu reads the project's files from it,
     * so that menu must not be opened before then.
     */
    private Project fProject;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    FlatLibraryMapEditor()
    {
        MJToolBar.configureButton(fAddFileButton);
        fAddFileButton.setText(sRes.getString("build.classmap.button.addfile"));
        fAddFileButton.setPopupMenuCustomizer(new PopupMenuCustomizer()
        {
            public void customize(JPopupMenu menu)
            {
                // The menu is cleared and refilled on every opening, so it reflects rows added or
                // removed since it last opened.
                menu.removeAll();

                // Build a list of popup menu items:
                final List items = new Vector();

                // Put a list of the files that have not been added yet in a context menu:
                final List<File> available = new Vector<File>(fProject.getFiles());
                // Files already shown as rows are taken out of the candidates, matched by file
                // equality.
                for (Object row : getModel().getRows()) {
                    if (row instanceof FileRow) {
                        available.remove(((FileRow) row).getFile());
                    }
                }

                // Allow all files to be added at once:
                MJMenuItem allItem = new MJMenuItem(sRes.getString("build.classmap.addall"));
                items.add(allItem);
                allItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Add all uses the candidate list captured when the menu opened, and it
                        // fires one change after adding every row.
                        for (Map.Entry<String, File> file : getUniqueLabels(available).entrySet()) {
                            getModel().addRow(new FileRow(file.getKey(), file.getValue()));
                        }
                        fireChange();
                    }
                });

                // Individual files:
                for (final Map.Entry<String, File> label : getUniqueLabels(available).entrySet()) {
                    final MJMenuItem item = new MJMenuItem(label.getKey());
                    item.setIcon(DocumentManager.getFileIcon(label.getValue()));
                    item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            getModel().addRow(new FileRow(label.getKey(), label.getValue()));
                            fireChange();
                        }
                    });
                    items.add(item);
                }

                // Create a scrolling menu:
                MenuUtils.createScrollingMenu((MJPopupMenu) menu, items, 150);
            }
        });;

        fRemoveFileButton = new MJButton(sRes.getString("build.classmap.button.removefile"),
                                          DocumentIcon.REMOVE_FILE.getIcon());
        fRemoveFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                runAndRestoreSelection(new Runnable()
                {
                    public void run()
                    {
                        // Every selected file row is detached from its parent, and only then is a
                        // single change fired for the whole removal.
                        for (FileRow row : getContextRows(FileRow.class)) {
                            row.getParent().removeChild(row);
                        }
                        fireChange();
                    }
                });
            }
        });
        getTable().setShowTreeLines(false);
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // The remove button is enabled only while at least one file row is in the
                // selection.
                fRemoveFileButton.setEnabled(getContextRows(FileRow.class).size() > 0);
            }
        });

        getToolBar().add(fAddFileButton);
        getToolBar().add(fRemoveFileButton);
    }

    @Override
    protected int getFileLevel() {
        return 0;
    }

    /**
     * Walks the table rows in display order and treats each one as a FileRow. For each row the
     * file is added and then its private flag is copied.
     */
    public FlatLibraryMap getLibraryMap() {
        FlatLibraryMap map = new FlatLibraryMap();
        for (int i = 0; i < getTable().getRowCount(); ++i) {
            FileRow row = (FileRow) getTable().getRowAt(i);
            map.addFile(row.getFile());
            map.setPrivate(row.getFile(), row.isPrivate());
        }
        return map;
    }

    public void setLibraryMap(final Project argProject, final FlatLibraryMap argLibraryMap) {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                fProject = argProject;
                // Clears every existing row from the front before loading, so the table never
                // mixes the old and new maps.
                while (getModel().getRowCount() > 0) {
                    getModel().removeRow(0);
                }
                // Labels are computed over all project files and then inverted, so each mapped
                // file gets the same label the add menu would show. A mapped file that is not in
                // the project gets a null label.
                Map<String, File> labelsToFiles = getUniqueLabels(argProject.getFiles());
                Map<File, String> filesToLabels = new TreeMap<File, String>();
                for (Map.Entry<String, File> entry : labelsToFiles.entrySet()) {
                    filesToLabels.put(entry.getValue(), entry.getKey());
                }
                // One row is added per file in the library map, in the order the map returns its
                // files, each carrying that file's private flag.
                for (File file : argLibraryMap.getFiles()) {
                    FileRow row = new FileRow(filesToLabels.get(file), file);
                    row.setPrivate(argLibraryMap.isPrivate(file));
                    getModel().addRow(row);
                }
            }
        });
    }
}
