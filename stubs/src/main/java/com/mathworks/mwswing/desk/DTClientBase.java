// Stand-in for the maker's docking desktop framework: DTClientBase, the panel a client component extends.
// It keeps its title, short title, menu bar, tool bars and status bar; the frame that shows it uses its title,
// menu bar and tool bars.
package com.mathworks.mwswing.desk;

import java.awt.Component;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class DTClientBase extends com.mathworks.mwswing.MJPanel implements DTClientPropertyProvider {
    private String fTitle;
    private String fShortTitle;
    private JMenuBar fMenuBar;
    private JToolBar[] fToolBars = new JToolBar[0];
    private Component fStatusBar;
    private Desktop fParentDesktop;

    public DTClientBase() {
        super(new java.awt.BorderLayout());
    }

    public void setTitle(String title) {
        String old = fTitle;
        fTitle = title;
        firePropertyChange(DTClientProperty.TITLE.name(), old, title);
    }

    public String getTitle() {
        return fTitle;
    }

    public void setShortTitle(String title) {
        fShortTitle = title;
    }

    public String getShortTitle() {
        return fShortTitle == null ? fTitle : fShortTitle;
    }

    protected void setMenuBar(JMenuBar menuBar) {
        fMenuBar = menuBar;
        putClientProperty(DTClientProperty.MENU_BAR, menuBar);
    }

    public JMenuBar getMenuBar() {
        return fMenuBar;
    }

    public void setToolBar(JToolBar toolBar) {
        setToolBars(toolBar == null ? new JToolBar[0] : new JToolBar[] {toolBar});
    }

    public void setToolBars(JToolBar[] toolBars) {
        fToolBars = toolBars.clone();
        putClientProperty(DTClientProperty.TOOL_BAR, toolBars.length > 0 ? toolBars[0] : null);
    }

    /** The client's tool bars, which the frame shows while the client is selected. */
    public JToolBar[] getToolBars() {
        return fToolBars.clone();
    }

    public void setStatusBar(Component statusBar) {
        fStatusBar = statusBar;
    }

    void setParentDesktop(Desktop desktop) {
        fParentDesktop = desktop;
    }

    public Desktop getParentDesktop() {
        return fParentDesktop;
    }
    /** Whether the desktop leaves this client closed when it restores a saved layout. */
    public void setDontReopen(boolean dontReopen) {
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.valueOf(dontReopen));
    }
    /** Whether the desktop may show more than one client of this kind at a time. */
    public void setMultipleInstances(boolean multiple) {
        putClientProperty("MultipleInstances", Boolean.valueOf(multiple));
    }
    /** Whether the frame draws a separator line above the client. */
    public void setWantTopSeparator(boolean want) {
        putClientProperty("WantTopSeparator", Boolean.valueOf(want));
    }
    /** The name of the document group the desktop docks this client in. */
    public void setGroup(String group) {
        putClientProperty("Group", group);
    }
    /** Joins a document group of its own kind, by its name. */
    public void setGroup(DTGroupBase group) {
        setGroup(group.getGroupName());
    }
    /** The client's icon, which the frame that shows it uses. */
    public void setIcon(javax.swing.Icon icon) {
        putClientProperty("Icon", icon);
    }
    /** The client's small icon, shown on its title bar or tab. */
    public void setSmallIcon(javax.swing.Icon icon) {
        putClientProperty("SmallIcon", icon);
    }
}
