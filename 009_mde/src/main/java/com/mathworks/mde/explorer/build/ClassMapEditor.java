/*
 * Edits a class map shown as a tree table of package, class and file rows, with toolbar buttons
 * that add and remove classes and files. setClassMap fills the tree from a ClassMap and remembers
 * the project whose files the add-file drop-down offers. getClassMap walks the rows back into a
 * new ClassMap. Every edit made through the buttons or the menu ends with fireChange, and a
 * selection listener enables the buttons according to the rows currently in context. setClassMap
 * must have run before the add-file menu opens, because the menu reads fProject.
 */
package com.mathworks.mde.explorer.build;

import com.jidesoft.grid.ExpandableRow;
import com.mathworks.api.explorer.ClassMap;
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

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ClassMapEditor extends AbstractLibraryMapEditor
{
    /**
     * This drop-down's menu is rebuilt each time it opens and lists only the project files not yet
     * mapped to the class in context.
     */
    private final DropdownButton fAddFileButton = new DropdownButton(DocumentIcon.ADD_FILE.getIcon());

    private final MJButton fRemoveFileButton;
    private final MJButton fAddClassButton;
    private final MJButton fRemoveClassButton;

    /**
     * Set only inside setClassMap, on the event dispatch thread, and null until that call.
     */
    private Project fProject;
    
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    
    ClassMapEditor()
    {
        MJToolBar.configureButton(fAddFileButton);        
        fAddFileButton.setText(sRes.getString("build.classmap.button.addfile"));
        fAddFileButton.setPopupMenuCustomizer(new PopupMenuCustomizer() {
            @Override
            public void customize(JPopupMenu popup) {
                // The same popup object is reused, so its old items are cleared before the list is
                // rebuilt from the current project files.
                popup.removeAll();
                List<MJMenuItem> menuItems = new Vector<MJMenuItem>();
            
                // Taking a mutable copy lets mapped files be dropped from it without touching the
                // project's own list.
                final List<File> available = new Vector<File>(fProject.getFiles());
                                
                // Only offer files that are not already mapped to the selected class
                ClassRow contextRow = getContextRow(ClassRow.class);
                // No items are offered while getContextRow finds no class row.
                if (contextRow == null) return;
                // getChildren may be null, as this check allows; in that case every project file
                // stays available.
                if (contextRow.getChildren() != null) {
                    for (Object item : contextRow.getChildren()) {
                        if (item instanceof FileRow) {
                            available.remove(((FileRow)item).getFile());
                        }
                    }
                }
                
                MJMenuItem addAllMenuItem = new MJMenuItem(sRes.getString("build.classmap.addall"));
                menuItems.add(addAllMenuItem);
                addAllMenuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // Labels are worked out when the item fires, from the list captured when
                        // the menu was built. Each file goes under whichever class row is in
                        // context at that moment.
                        Map<String, File> labelsToFiles = getUniqueLabels(available);
                        for (Entry<String, File> entry : labelsToFiles.entrySet()) {
                            ClassRow contextRow = getContextRow(ClassRow.class);
                            contextRow.addChild(new FileRow(entry.getKey(), entry.getValue()));
                            // Expanding the class after each addition keeps the newly added file
                            // rows visible.
                            getTable().expandRow(getTable().getRowIndex(contextRow), true);
                        }
                        // A single change notice covers the whole batch of added files.
                        fireChange();
                    }
                });
                
                // Adds one menu item per remaining file, labelled with its unique label and
                // showing the file's icon.
                Map<String, File> labelsToFiles = getUniqueLabels(available);
                for (final Entry<String, File> entry : labelsToFiles.entrySet()) {
                    final String text = entry.getKey();
                    MJMenuItem menuItem = new MJMenuItem(text);
                    menuItem.setIcon(DocumentManager.getFileIcon(entry.getValue()));
                    menuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                        ClassRow contextRow = getContextRow(ClassRow.class);
                        contextRow.addChild(new FileRow(entry.getKey(), entry.getValue()));
                        getTable().expandRow(getTable().getRowIndex(contextRow), true);
                        fireChange();
                        }
                    });
                    menuItems.add(menuItem);
                }
                
                // The items go into a scrolling menu, so a project with many files still gives a
                // usable popup.
                MenuUtils.createScrollingMenu((MJPopupMenu) popup, menuItems, 150);
                
            }
        });
        
        fRemoveFileButton  = new MJButton(sRes.getString("build.classmap.button.removefile"), DocumentIcon.REMOVE_FILE.getIcon());
        fAddClassButton    = new MJButton(sRes.getString("build.classmap.button.addclass"), DocumentIcon.ADD_CLASS.getIcon());
        fRemoveClassButton = new MJButton(sRes.getString("build.classmap.button.removeclass"), DocumentIcon.REMOVE_CLASS.getIcon());

        fAddClassButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The new class is placed under the model's first row; an empty map first gets a
                // package row there. Row 0 is expanded so the new class is visible.
                final ClassRow newRow = new ClassRow();
                if (getModel().getRowCount() == 0) getModel().addRow(new PackageRow());
                (getModel()).addRow(getModel().getRowAt(0), newRow);
                getTable().expandRow(0, true);
                // Editing is deferred until the insertion and expansion have been processed. That
                // way the row index looked up for newRow matches the expanded table, and editing
                // starts in the new row's first column.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        getTable().editCellAt(getModel().getRowIndex(newRow), 0);
                    }
                });
            }
        });
        
        fRemoveClassButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                runAndRestoreSelection(new Runnable() {
                    @Override
                    public void run() {
                        // Each class row in context is detached from its parent, and one
                        // fireChange follows the whole loop.
                        List<ClassRow> contextRows = getContextRows(ClassRow.class);
                        for (ClassRow row : contextRows) {
                            row.getParent().removeChild(row);
                        }
                        fireChange();
                    }
                });
            }
        });
        
        fRemoveFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                runAndRestoreSelection(new Runnable() {
                    @Override
                    public void run() {
                        // The same approach as class removal, applied to the file rows in context.
                        List<FileRow> contextRows = getContextRows(FileRow.class);
                        for (FileRow row : contextRows) {
                            row.getParent().removeChild(row);
                        }
                        fireChange();
                    }
                });
            }
        });
        
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adding files needs a class row in context, while each remove button needs at
                // least one row of its own kind in context.
                fAddFileButton.setEnabled(getContextRow(ClassRow.class) != null);
                fRemoveClassButton.setEnabled(getContextRows(ClassRow.class).size() > 0);
                fRemoveFileButton.setEnabled(getContextRows(FileRow.class).size() > 0);
            }
        });
        
        getToolBar().add(this.fAddFileButton);
        getToolBar().add(this.fRemoveFileButton);
        getToolBar().add(this.fAddClassButton);
        getToolBar().add(this.fRemoveClassButton);
    }
    
    
    @Override
    protected int getFileLevel()
    {
        // File rows sit at depth 2, below the package rows and class rows, which pass 0 and 1 to
        // IconRow.
        return 2;
    }
    
    
    private static class PackageRow extends IconRow
    {
        PackageRow()
        {
            super(DocumentIcon.PACKAGE.getIcon(), 0);
        }        
    }
    
 
    private static class ClassRow extends IconRow
    {
        ClassRow()
        {
            super(DocumentIcon.CLASS.getIcon(), 1);
        }        
    }
    
    
    /**
     * Builds a new ClassMap from the table. Each package row with a non-blank name becomes a
     * package entry. Each of its class rows with a non-blank name and at least one child becomes a
     * class entry holding its files and their private flags. Names are trimmed, so "  Foo " is
     * stored as "Foo", and a package with a blank name drops all of its classes.
     */
    public ClassMap getClassMap()
    {
        ClassMap classMap = new ClassMap();

        for (int r=0; r<getTable().getRowCount(); r++) {
            ExpandableRow row = (ExpandableRow)getTable().getRowAt(r);
            
            if (row instanceof PackageRow && ((PackageRow)row).getName().trim().length() > 0) {
                PackageRow packageRow = (PackageRow)row;
                ClassMap.PackageEntry packageEntry = classMap.newPackage();
                packageEntry.setName(packageRow.getName().trim());
                
                // A named package with no children is still added, but as an empty entry.
                if (row.getChildren() == null) continue;
                // Classes without a name or without files are skipped
                for (Object child : row.getChildren()) {
                    if (child instanceof ClassRow && ((ClassRow)child).getName().trim().length() > 0 && 
                        ((ExpandableRow)child).getChildren() != null &&
                        ((ExpandableRow)child).getChildren().size() > 0) {
                        
                        ClassRow classRow = (ClassRow)child;
                        ClassMap.ClassEntry classEntry = packageEntry.newClass();
                        classEntry.setName(classRow.getName().trim());
                        
                        for (Object file : ((ExpandableRow)classRow).getChildren()) {
                            if (file instanceof FileRow) {
                                FileRow fileRow = (FileRow)file;
                                classEntry.addFile(fileRow.getFile());
                                // The private flag is recorded for each file after that file has
                                // been added.
                                classEntry.setPrivate(fileRow.getFile(), fileRow.isPrivate());
                            }
                        }
                    }
                }
            }
         
        }
        
        return classMap;
    }

    /**
     * Replaces the whole tree with the contents of argClassMap. The work runs on the event
     * dispatch thread, so the arguments are first copied into final locals for the Runnable.
     */
    public void setClassMap(Project argProject, ClassMap argClassMap)
    {
        final Project project = argProject;
        final ClassMap classMap = argClassMap;
                
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fProject = project;
                
                // Clearing first means a second call replaces the previous map instead of adding
                // to it.
                while (getModel().getRowCount() > 0) {
                    getModel().removeRow(0);
                }
                
                // Inverts the project's label-to-file map, so each mapped file shows the same
                // label the add-file menu uses. A file in the class map that is not among the
                // project's files gets a null label.
                Map<String, File> labelToFileMap = getUniqueLabels(project.getFiles());
                Map<File, String> fileToLabelMap = new TreeMap<File, String>();
                for (Entry<String, File> entry : labelToFileMap.entrySet()) {
                    fileToLabelMap.put(entry.getValue(), entry.getKey());
                }
                
                for (ClassMap.PackageEntry packageEntry : classMap.getEntries()) {
                    PackageRow packageRow = new PackageRow();
                    packageRow.setName(packageEntry.getName());
                    getModel().addRow(packageRow);
                    
                    for (ClassMap.ClassEntry classEntry : packageEntry.getClasses()) {
                        ClassRow classRow = new ClassRow();
                        classRow.setName(classEntry.getName());
                        getModel().addRow(packageRow, classRow);
                        // Each parent is expanded after each child is added, so the whole tree is
                        // open once loading ends.
                        getTable().expandRow(getModel().getRowIndex(packageRow), true);
    
                        for (File file : classEntry.getFiles()) {
                            FileRow fileRow = new FileRow(fileToLabelMap.get(file), file);
                            fileRow.setPrivate(classEntry.isPrivate(file));
                            getModel().addRow(classRow, fileRow);
                            getTable().expandRow(getModel().getRowIndex(classRow), true);
                        }
                    }
                    
                }
            }
        });
        
        
    }
}
