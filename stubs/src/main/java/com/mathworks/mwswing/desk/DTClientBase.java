// Stand-in for the maker's docking desktop framework: DTClientBase, the panel a client component extends.
// It keeps its title, short title, menu bar, tool bars and status bar; the frame that shows it puts its short
// title (else its title) on its tab, and shows its menu bar and tool bars.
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

    /** Shortens the client's title where a frame has little room for it. */
    public void setTitleTrimmer(com.mathworks.mwswing.SimpleStringTrimmer trimmer) {
        putClientProperty("DTClientTitleTrimmer", trimmer);
    }

    /** The name the client is docked under; the desktop names its clients when it adds them. */
    public void setClientName(String name) {
        putClientProperty("DTClientName", name);
    }

    /** The title for the client's tab; the frame that shows the client follows its changes. */
    public void setShortTitle(String title) {
        String old = fShortTitle;
        fShortTitle = title;
        firePropertyChange("ShortTitle", old, title);
    }

    public String getShortTitle() {
        return fShortTitle == null ? fTitle : fShortTitle;
    }

    protected void setMenuBar(JMenuBar menuBar) {
        fMenuBar = menuBar;
        putClientProperty(DTClientProperty.MENU_BAR, menuBar);
        DTMultipleClientFrame frame = frameShowingThis();
        if (frame != null) {
            frame.showMenuBar();
        }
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
        DTMultipleClientFrame frame = frameShowingThis();
        if (frame != null) {
            frame.showToolBars();
        }
    }

    /** The frame in which this client is the selected one, or null. */
    private DTMultipleClientFrame frameShowingThis() {
        DTMultipleClientFrame frame = (DTMultipleClientFrame) javax.swing.SwingUtilities.getAncestorOfClass(DTMultipleClientFrame.class, this);
        return frame != null && frame.isSelectedClient(this) ? frame : null;
    }

    /** The client's tool bars, which the frame shows while the client is selected. */
    public JToolBar[] getToolBars() {
        return fToolBars.clone();
    }

    public void setStatusBar(Component statusBar) {
        fStatusBar = statusBar;
    }

    /** The close the desktop asks for: put off (1), then approved (2) or vetoed (3); 0 for none. */
    private int fCloseState;
    private boolean fClosing;

    /** Puts off the close that the desktop is asking for, until approveClose or vetoClose. */
    protected void deferClose() {
        fCloseState = 1;
    }

    /** Goes on with the close that was put off (data: the close event's), now or when the desktop's ask ends. */
    protected void approveClose(Object data) {
        fCloseState = fClosing ? 2 : 0;
        if (!fClosing && fParentDesktop != null) {
            fParentDesktop.approveClose(this);
        }
    }

    /** Refuses the desktop's next close of this client. */
    public void vetoClose() {
        putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);
    }

    /** Stays open after all. */
    protected void vetoClose(Object data) {
        fCloseState = fClosing ? 3 : 0;
    }

    void startClosing() {
        fClosing = true;
    }

    /** Ends the desktop's ask to close: the outcome, as fCloseState; a close still put off stays so. */
    int endClosing() {
        fClosing = false;
        int outcome = fCloseState;
        if (outcome != 1) {
            fCloseState = 0;
        }
        return outcome;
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

    /** Whether the client's menus stay its own instead of merging into the desktop's. */
    public void setDontMergeMenu(boolean dontMerge) {
        putClientProperty("DontMergeMenu", Boolean.valueOf(dontMerge));
    }

    /** Whether the user may undock the client into a window of its own. */
    public void setPermitUserUndock(boolean permit) {
        putClientProperty("PermitUserUndock", Boolean.valueOf(permit));
    }

    /** The actions of the context menu of the client's title bar or tab. */
    public void setContextActions(javax.swing.Action[] actions) {
        putClientProperty("ContextActions", actions.clone());
    }
}
