// Stand-in for the maker's docking desktop framework: the framework's own strings (Desktop.sRes).
package com.mathworks.mwswing.desk;

public class DTResources extends java.util.ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
            {"menu.File", "File"},
            {"menu.Edit", "Edit"},
            {"menu.Desktop", "Desktop"},
            {"menu.Window", "Window"},
            {"menuitem.Close", "Close"},
            {"menuitem.Exit", "Exit"},
            {"menuitem.SelectAll", "Select All"},
            {"menuitem.Undo", "Undo"},
            {"menuitem.Redo", "Redo"},
            {"menuitem.Cut", "Cut"},
            {"menuitem.Copy", "Copy"},
            {"menuitem.Paste", "Paste"},
            {"error.ReadingConfigFile", "Error reading the desktop layout file."},
        };
    }
}
