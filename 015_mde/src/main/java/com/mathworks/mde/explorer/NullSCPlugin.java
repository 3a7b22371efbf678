/*
 * Supplies a source-control plugin that does nothing: configuration, file checks and manager
 * assignment are ignored. Its only work is building a status column whose comparator treats every
 * pair of entries as equal.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.ComponentInjector;
import com.mathworks.mlwidgets.explorer.util.SourceControlManagerPlugin;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.io.File;
import java.util.Comparator;

import javax.swing.Icon;

public class NullSCPlugin implements SourceControlManagerPlugin {
    
    /**
     * Never assigned in this class, so every status column is built with a null editor.
     */
    GroupingTableEditor<FileSystemEntry> groupingTableEditor = null;

    public void setConfiguration(GroupingTableConfiguration<FileSystemEntry> configuration, FileTable fileTable,
                                 ComponentInjector injector) {
    }

    public GroupingTableColumn<FileSystemEntry> getStatusColumn() {
        Comparator<FileSystemEntry> entryComparator = getEntryComparator();
        // Each call builds a fresh column; the empty GroupingMode array gives it no grouping
        // modes.
        GroupingTableColumn<FileSystemEntry> statusColumn =
            new GroupingTableColumn<FileSystemEntry>("status", "Status", false, Icon.class, null, null, 
                                                     groupingTableEditor, entryComparator, new GroupingMode[0]);
        return statusColumn;
    }

    public void checkForSourceControl(File file) {
    }

    public void setManager(SourceControlManagerPlugin plugin) {
    }
    
    /**
     * Sort to be performed solely on the Status column. Render in the order the items were added
     * to the table.
     */
    private static Comparator<FileSystemEntry> getEntryComparator() {      
        return new Comparator<FileSystemEntry>() {
            
            public int compare(FileSystemEntry file1, FileSystemEntry file2) {
                return entryCompare();
            }
            
            private int entryCompare() {
                // Comparing the empty string with itself always yields 0, so compare returns 0 for
                // any two entries, even null ones, since it never reads its arguments.
                return "".compareTo("");
            }
        };
    }
}
