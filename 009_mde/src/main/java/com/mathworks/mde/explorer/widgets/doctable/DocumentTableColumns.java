/*
 * Defines the fixed set of document table columns (name, modified date, size, type icon and folder
 * path) as enum constants that each build one GroupingTableColumn. A constant supplies an internal
 * name, a resource key for its title, the value class, a Converter from Document to the displayed
 * value, a Comparator for sorting and any grouping modes, plus an editor for NAME or a header icon
 * for ICON. Each constructor resolves the title through ExplorerResources and wraps the
 * comparator, first with sortByNameTieBreaker and then with separateFoldersFromFiles, before
 * creating the column. getLayoutManager supplies the layout used by DocumentTable and fixes the
 * width of the icon column.
 */
package com.mathworks.mde.explorer.widgets.doctable;

import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.widgets.grouptable.CloseableEditor;
import com.mathworks.mde.explorer.widgets.grouptable.DefaultGroupingTableLayoutManager;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingMode;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableColumn;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableEditor;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableLayoutManager;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Converter;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public enum DocumentTableColumns {
	/**
	 * The only editable column: names are checked by validateRename before edit runs, and its
	 * comparator orders names without regard to case, so "b.m" sorts after "A.m".
	 */
	NAME ("name", "table.name", String.class, new Converter<Document, String>() { //$NON-NLS-1$ //$NON-NLS-2$ 
                @Override
                public String convert(Document source) {
                    return source.getName();
                }
            }, new GroupingTableEditor<Document>() {
                    @Override
                    public boolean isEditable(Document editingItem) {
                        return true;
                    }
                
                    @Override
                    public String validateEdit(Document editingItem, String newValue) {
                        return DocumentActionManager.validateRename(editingItem, newValue);
                    }
                
                    @Override
                    public Document edit(Document editingItem, String newValue) {
                        // Stays null when the rename throws, so a failed rename reports no
                        // resulting document to its caller.
                        Document movedItem = null;
                        try {
                            movedItem = DocumentActionManager.rename(editingItem, newValue);
                        } catch (IOException nestedException) {
                            // The error is shown as a modal dialog over the Explorer window,
                            // without details of the IOException.
                            MJOptionPane.showMessageDialog(Explorer.getInstance(), ExplorerResources.getString("rename.error"), ExplorerResources.getString("rename.error.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        
                        return movedItem;
                    }
                    
                    public CloseableEditor createCellEditor(GroupingTable<Document> owner) {
                        // Assumes the owning table is a DocumentTable; any other GroupingTable
                        // owner fails at this cast.
                        return new DocumentNameEditor((DocumentTable) owner).getEditor();
                    }
                }, new Comparator<Document>() {
                        @Override
                        public int compare(Document firstArgument, Document secondArgument) {
                            return firstArgument.getName().compareToIgnoreCase(secondArgument.getName());
                        }
                }),

	DATE_MODIFIED ("modified", "table.modified", String.class, new Converter<Document, String>() { //$NON-NLS-1$ //$NON-NLS-2$
                @Override
                public String convert(Document source) {
                    // A document whose file no longer exists shows an empty cell instead of a
                    // date.
                    if (!source.exists()) {
                        return ""; //$NON-NLS-1$
                    }
                    // Short date and short time in the default locale; a new formatter is created
                    // for each cell.
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(source.getDateModified());
                }
            }, new Comparator<Document>() {
                    public int compare(Document firstArgument, Document secondArgument) {
                        // Sorts on the stored date values themselves, not on the formatted text,
                        // so the order holds across locales.
                        return firstArgument.getDateModified().compareTo(secondArgument.getDateModified());
                    }
                }, DocumentTableGroupingModes.DATE_MODIFIED.getMode()),

	SIZE ("size", "table.size", String.class, new Converter<Document, String>() { //$NON-NLS-1$ //$NON-NLS-2$
                @Override
                public String convert(Document source) {
                    // For projects, show the number of files instead of a size.
                    Project project = DocumentUtils.getProject(source);
                    // Projects show a file count rather than a byte size, with a separate singular
                    // string when there is exactly one file.
                    if (project != null) {                     
                        List projectFiles = project.getFiles();
                        if (projectFiles.size() == 1) {
                            return ExplorerResources.getString("table.size.onefile"); //$NON-NLS-1$
                        }
                        
                        return MessageFormat.format(ExplorerResources.getString("table.size.files"), projectFiles.size()); //$NON-NLS-1$
                    }

                    // Get file size, fix it up and return it.
                    if (source.isDirectory() || !source.exists()) 
                        return ""; //$NON-NLS-1$

		    // Directories and missing files have already returned an empty string, so only
		    // existing files reach this point.
		    long fileSize = source.getSize();
		    String theSize;

                    // Binary thresholds with truncating division. A 0-byte file gives 0 in the nKB
                    // string, 1 to 1023 bytes round up to 1, 1536 bytes gives 1, 5000000 bytes
                    // gives 4 in the nMB string, and 3000000000 bytes gives 2 in the nGB string.
                    if (fileSize == 0) {
                        theSize = MessageFormat.format(ExplorerResources.getString("table.size.nKB"), 0); //$NON-NLS-1$
                    } else if (fileSize < 1024) {
                        theSize = MessageFormat.format(ExplorerResources.getString("table.size.nKB"), 1); //$NON-NLS-1$
                    } else if (fileSize < 1048576) {
                        theSize = MessageFormat.format(ExplorerResources.getString("table.size.nKB"), (fileSize / 1024)); //$NON-NLS-1$
                    } else if (fileSize < 1073741824) {
                        theSize = MessageFormat.format(ExplorerResources.getString("table.size.nMB"), (fileSize / 1048576)); //$NON-NLS-1$
                    } else {
                        theSize = MessageFormat.format(ExplorerResources.getString("table.size.nGB"), (fileSize / 1073741824)); //$NON-NLS-1$
                    }
		    return theSize;
	       }
	    }, new Comparator<Document>() {
	        public int compare(Document firstArgument, Document secondArgument) {
	            // Compares raw byte counts, so files that display the same rounded size still sort
	            // in exact order.
	            return new Long(firstArgument.getSize()).compareTo(secondArgument.getSize());        
	        }
	    }, DocumentTableGroupingModes.SIZE.getMode()),

	/**
	 * The only constant with a header icon, the gray document icon; its cells show each document's
	 * own icon.
	 */
	ICON ("icon", "table.icon", Icon.class, DocumentTableUtils.getGrayDocumentIcon(), new Converter<Document, Icon>() { //$NON-NLS-1$ //$NON-NLS-2$
                @Override
                public Icon convert(Document source) {
                    return source.getIcon();
                }
            }, new Comparator<Document>() {
                    @Override
                    public int compare(Document firstArgument, Document secondArgument) {
                        String firstSuffix = "";     //$NON-NLS-1$
                        String secondSuffix = "";     //$NON-NLS-1$
                                        
                        // The suffix starts at the last dot and includes it. For "data.tar.gz" it
                        // is ".gz", and a name with no dot gets an empty suffix, which sorts
                        // before any real suffix.
                        int firstSuffixPosition = firstArgument.getName().lastIndexOf(".");  //$NON-NLS-1$
                        int secondSuffixPosition = secondArgument.getName().lastIndexOf(".");  //$NON-NLS-1$
                            
                        if (firstSuffixPosition >= 0) {
                            firstSuffix = firstArgument.getName().substring(firstSuffixPosition);
                        }
                        if (secondSuffixPosition >= 0) {
                            secondSuffix = secondArgument.getName().substring(secondSuffixPosition);
                        }
                            
                        // Only the first argument is tested: when it is a directory, the two are
                        // compared by name without regard to case, whatever the second one is.
                        if (firstArgument.isDirectory()) {
                            return firstArgument.getName().compareToIgnoreCase(secondArgument.getName());  
                        }
        
                        // Case-sensitive comparison, so ".M" and ".m" count as different types.
                        // For example, ".m" sorts before ".txt".
                        return firstSuffix.compareTo(secondSuffix);                           
                    }
            }, DocumentTableGroupingModes.TYPE.getMode()),
            
	PATH ("path", "table.path", String.class, new Converter<Document, String>() { //$NON-NLS-1$ //$NON-NLS-2$
                @Override
                public String convert(Document source) {
                    String path;
                    File theFolder;
                    // Displays the folder that contains the document, not the document's own path.
                    theFolder = source.getFile().getParentFile();

                    // Show "<FOLDER_NAME> (<PARENT_PATH>)" when the folder has a name and a parent;
                    // otherwise fall back to the folder's absolute path.
                    if (theFolder.getParentFile() != null && theFolder.getName() != null &&
                        theFolder.getName().length() > 0 && theFolder.getParentFile().getAbsolutePath().length() > 0)
                    {
                        // For /data/work/run.m this gives "work (/data)". A file directly under
                        // the root has a root folder with no parent, so the else branch shows that
                        // folder's absolute path.
                        path = theFolder.getName() + " (" + theFolder.getParentFile().getAbsolutePath() + ")";
                    } else {
                        path = theFolder.getAbsolutePath();
                    }
                    return path;
                }
            }, new Comparator<Document>() {
                    public int compare(Document firstArgument, Document secondArgument) {
                        // Sorts by the full absolute path of the document itself,
                        // case-sensitively, rather than by the displayed folder text.
                        return firstArgument.getFile().getAbsolutePath().compareTo(secondArgument.getFile().getAbsolutePath());
                    }
            }, DocumentTableGroupingModes.PATH_TREE.getMode(), DocumentTableGroupingModes.PATH_FLAT.getMode());

	/**
	 * Built once per constant when the enum is initialized and shared by every table that uses the
	 * constant.
	 */
	private final GroupingTableColumn<Document> fColumn;

	/**
	 * Overload for plain read-only columns: it passes null for both the icon and the editor.
	 */
	private <C> DocumentTableColumns(String argName, String argTitleKey, Class<C> argClass, Converter<Document, C> argConverter,
	        Comparator<Document> argComparator, GroupingMode<Document>... argModes) {
	    // Titles are looked up when the enum is initialized, so the resources must be loadable at
	    // that point.
	    String title = ExplorerResources.getString(argTitleKey);
	    fColumn = new GroupingTableColumn<Document>(argName, title, argClass, null, argConverter, null,
	            DocumentTableUtils.separateFoldersFromFiles(DocumentTableUtils.sortByNameTieBreaker(argComparator)), argModes);
	}

	/**
	 * Overload for columns with a header icon and no editor.
	 */
	private <C> DocumentTableColumns(String argName, String argTitleKey, Class<C> argClass, Icon argIcon, Converter<Document, C> argConverter,
	        Comparator<Document> argComparator, GroupingMode<Document>... argModes) {
	    String title = ExplorerResources.getString(argTitleKey);
	    fColumn = new GroupingTableColumn<Document>(argName, title, argClass, argIcon, argConverter, null,
	            DocumentTableUtils.separateFoldersFromFiles(DocumentTableUtils.sortByNameTieBreaker(argComparator)), argModes);
	}

	/**
	 * Overload for editable columns, with no header icon.
	 */
	private <C> DocumentTableColumns(String argName, String argTitleKey, Class<C> argClass, Converter<Document, C> argConverter,
	        GroupingTableEditor<Document> argEditor, Comparator<Document> argComparator, GroupingMode<Document>... argModes) {
	    String title = ExplorerResources.getString(argTitleKey);
	    fColumn = new GroupingTableColumn<Document>(argName, title, argClass, null, argConverter, argEditor,
	            DocumentTableUtils.separateFoldersFromFiles(DocumentTableUtils.sortByNameTieBreaker(argComparator)), argModes);
	}
	
	public GroupingTableColumn<Document> getColumn() {
	    return fColumn;
	}
	
	/**
	 * Returns a fresh layout manager on each call, so tables do not share layout state.
	 */
	public static GroupingTableLayoutManager<Document> getLayoutManager() {
	    DefaultGroupingTableLayoutManager<Document> layout = new DefaultGroupingTableLayoutManager<Document>();
	    
	    // Only the icon column has a fixed size, 22; the other columns are left to the default
	    // layout manager.
	    layout.setFixedSize(ICON.getColumn(), 22);
	    
	    return layout;
	}
}
