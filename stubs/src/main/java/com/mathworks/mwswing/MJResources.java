// Stand-in for the maker's Swing extension: the library's own strings, read with MJUtilities.intlString.
package com.mathworks.mwswing;

public class MJResources extends java.util.ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
            {"action.Copy", "Copy"},
            {"action.Cut", "Cut"},
            {"action.Paste", "Paste"},
            {"action.Undo", "Undo"},
            {"action.Redo", "Redo"},
            {"action.Find", "Find..."},
            {"action.FindFiles", "Find Files..."},
            {"action.Print", "Print..."},
            {"action.New", "New"},
            {"action.Open", "Open..."},
            {"action.Save", "Save"},
            {"labelOK", "OK"},
            {"labelCancel", "Cancel"},
            {"labelHelp", "Help"},
            {"menuitem.Preferences", "Preferences..."},
            {"menuitem.Print", "Print..."},
            {"text.GotoLine", "Go To Line..."},
            {"action.PageSetup", "Page Setup..."},
            {"action.PrintSelection", "Print Selection..."},
            {"menuitem.Delete", "Delete"},
            {"menuitem.PageSetup", "Page Setup..."},
            {"menuitem.PrintSelection", "Print Selection..."},
            {"menuitem.SelectAll", "Select All"},
            {"menu.View", "View"},
            {"error.ClipboardUnavailable", "The clipboard is not available."},
            {"error.ClipboardErrorTitle", "Clipboard"},
        };
    }
}
