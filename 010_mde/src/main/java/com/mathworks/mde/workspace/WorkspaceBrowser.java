/*
 * Builds the desktop client that shows the current workspace's variables in a table, and keeps one
 * shared instance in a static field. Both getInstance and invoke create that instance. Only invoke
 * also adds it to the desktop as an external window. Both queue a DTCL task on the event thread,
 * and that task links the model's interest registration to the client opening and closing. The
 * constructor wires the model, table, observer, toolbar, menu bar and drop target together. It
 * then subscribes a WSBPrefs listener so that changes to the font, color and delete-confirmation
 * preferences are reapplied. The menu bar calls back into actionPerformed whenever it rebuilds its
 * Graphics menu.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mlwidgets.workspace.WorkspaceToolBar;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.recordlist.ObserverAdapter;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class WorkspaceBrowser extends DTClientBase implements ActionListener {

    /**
     * The single shared browser. It stays null until getInstance or invoke first runs, and refresh
     * reads it.
     */
    private static WorkspaceBrowser sThis = null;
    /**
     * The same key goes to setInitialHiddenColumns and to the WorkspaceTable, so both use one set
     * of stored column settings.
     */
    private static final String fPrefKey = "Wb_B2";

    private WorkspaceTable fWorkspaceTable = null;
    private MatlabWorkspaceModel fMwm;
    private MJScrollPane fScrollPane = null;
    private ObserverAdapter fDeletionObserver = null;
    private WorkspaceBrowserMenuBar fMenuBar = null;

    private static MJMenuBar sEmptyMenuBar;

    /**
     * Get a singleton instance of the WorkspaceBrowser client.
     *
     * @return the workspace browser instance
     */
    public static Component getInstance() {
        if (sThis == null) {
            sThis = new WorkspaceBrowser();
            // Listener registration is put off to a later event-thread pass. DTCL.run looks up the
            // desktop through getParentDesktop on the browser.
            SwingUtilities.invokeLater(new DTCL(sThis));
        }
        return sThis;
    }

    /**
     * Show the WorkspaceBrowser client if it is open, otherwise create and show
     * it.
     */
    public static void invoke() {
        // An instance that already exists is only shown again, with no location passed.
        if (sThis != null) {
            MLDesktop.getInstance().showClient(sThis, null, true);
        } else {
            sThis = new WorkspaceBrowser();
            int defaultWidth = 400;
            int defaultHeight = 350;
            // A new browser opens as an external window at (10, 10), 400 wide and 350 high.
            DTLocation location = DTLocation.createExternal(10, 10, defaultWidth, defaultHeight);

            MLDesktop.getInstance().addClient(sThis, "Workspace");
            MLDesktop.getInstance().showClient(sThis, location, true);

            // As in getInstance, DTCL registration runs later on the event thread, after addClient
            // and showClient have returned.
            SwingUtilities.invokeLater(new DTCL(sThis));
        }
    }

    private WorkspaceBrowser() {
        setName("Workspace");

        // Columns 2 and 3 start hidden
        RecordlistTable.setInitialHiddenColumns(fPrefKey, new int[] { 2, 3 });

        // Workspace Table
        setLayout(new BorderLayout());
        fMwm = new MatlabWorkspaceModel();
        fWorkspaceTable = new WorkspaceTable(fMwm, fPrefKey);
    
        fWorkspaceTable.setName("WorkspaceTable");
        fWorkspaceTable.getAccessibleContext().setAccessibleName(
            "Table of variables in MATLAB's current workspace");

        // One ObserverAdapter over the model acts as both the deletion and the editing observer.
        // The edit-failure dialog and the delete-confirmation dialog therefore come from the same
        // object.
        fDeletionObserver = new ObserverAdapter(fMwm);
        fWorkspaceTable.setDeletionObserver(fDeletionObserver);
        fWorkspaceTable.setEditingObserver(fDeletionObserver);
        // Show failure to edit dialogs
        String failToEditDlgTitle =
            WorkspaceBrowserResources.getBundle().getString(
                "alert.failure.edit.title");
        fDeletionObserver.enableEditingFailureDialog(this,
            failToEditDlgTitle);

        // This call must come after fDeletionObserver is assigned, because
        // setDeleteConfirmationState calls methods on it.
        applyPrefs();

        // Scrollpane
        fScrollPane = new MJScrollPane(fWorkspaceTable);
        fScrollPane.setName("WorkspaceScrollPane");
        fScrollPane.getAccessibleContext().setAccessibleName(
            "Table of variables in MATLAB's current workspace");

        // Toolbar
        MJToolBar toolbar = new WorkspaceToolBar(fWorkspaceTable);
        toolbar.setFloatable(false);

        // Menubar
        fMenuBar = new WorkspaceBrowserMenuBar(fWorkspaceTable, fWorkspaceTable);

        // Add scrollpane into layout
        add(fScrollPane);

        // Handle mouse clicks in the viewport area outside the table rows
        fScrollPane.getViewport().addMouseListener(fWorkspaceTable.getOffTableMouseListener());

        setToolBar(toolbar);
        setMenuBar(fMenuBar);
        // Each Graphics menu rebuild in the menu bar fires actionPerformed here.
        fMenuBar.addActionListener(this);

        setOpaque(false);

        // This must run after fScrollPane exists, because setColors reads the scroll pane's
        // viewport.
        setColors();

        setBounds(10, 10, 200, 200);
        setMultipleInstances(false);

        // Accept drops anywhere on the client
        new DropTarget(this, fWorkspaceTable.getDropTargetListener());
        
        // Sign up for color and font preference changes
        WSBPrefs prefs = new WSBPrefs();
        // One WSBPrefs object handles the font, the delete-confirmation key and both color keys.
        // The current font is applied once here, before any change events arrive.
        Font font = FontPrefs.getFontForComponent("Workspace");
        fWorkspaceTable.setFont(font);
        FontPrefs.addFontListener("Workspace", prefs);
        Prefs.addListener(prefs, WorkspacePrefs.getDeleteConfirmationKey());
        ColorPrefs.addColorListener("ColorsText", prefs);
        ColorPrefs.addColorListener("ColorsBackground", prefs);
    }

    /**
     * Binds the keystroke in the default (focused) input map to the action object itself, and the
     * action map maps that object back to itself.
     */
    protected void registerWithInputAndActionMaps(final MJAbstractAction action, final KeyStroke keyStroke) {
        getInputMap().put(keyStroke, action);
        getActionMap().put(action, action);
    }
    
    /**
     * Applies the text and background colors to both the table and the viewport, so the viewport
     * area below the last row matches the table.
     */
    private void setColors() {
        Color color = ColorPrefs.getTextColor();
        Color background = ColorPrefs.getBackgroundColor();
        
        Component comp = fScrollPane.getViewport();

        fWorkspaceTable.setForeground(color);
        comp.setForeground(color);

        fWorkspaceTable.setBackground(background);
        comp.setBackground(background);
    }

    /**
     * Turns the deletion confirmation dialog on or off to match the stored preference, which
     * defaults to true when it is unset.
     */
    private void setDeleteConfirmationState() {
        if (WorkspacePrefs.getDeleteConfirmationRequired()) {
            fDeletionObserver.enableDeletionConfirmDialog(this,
                WorkspaceBrowserResources.getBundle().getString(
                    "alert.clear.title"));
        } else {
            fDeletionObserver.disableDeletionConfirmDialog();
        }
    }

    /**
     * Listener registered on the WorkspaceBrowserMenuBar to handle updates of
     * the Graphics menu.
     */
    public void actionPerformed(ActionEvent e) {
        // This client needs to delete the menubar from the desktop shared frame. By
        // replacing it with an empty menubar then just setting the original menubar,
        // we force the menubar to perform this removal but not prompt the frame to
        // change back to no menubar.
        if (sEmptyMenuBar == null) {
            // A single empty menu bar is shared through a static field and created the first time
            // a menu change is reported.
            sEmptyMenuBar = new MJMenuBar();
        }
        setMenuBar(sEmptyMenuBar);
        setMenuBar(fMenuBar);
    }

    class WSBPrefs implements PrefListener, FontListener {
        /**
         * The two color keys repaint colors. Any other key, such as the delete-confirmation key,
         * falls through to applyPrefs.
         */
        public void prefChanged(PrefEvent event) {
            String key = event.getPrefKey();
            if (key.equals("ColorsText") || key.equals("ColorsBackground")) {
                setColors();
            } else {
                applyPrefs();
            }
        }

        public void fontChanged(Font font) {
            fWorkspaceTable.setFont(font);
        }
    }

    /**
     * Links the model's interests to the client's lifecycle. Opening registers them, and closing
     * saves the table's settings and then unregisters them. As a Runnable, run adds this adapter
     * as a client listener on the browser's desktop.
     */
    static class DTCL extends DTClientAdapter implements Runnable {

        private final WorkspaceBrowser browser;

        DTCL(WorkspaceBrowser browser) {
            this.browser = browser;
        }

        public void clientOpened(DTClientEvent e) {
            browser.fMwm.registerInterests();
        }

        public void clientClosing(DTClientEvent e) {
            // Table settings are saved before the model stops listening, while the client is still
            // closing.
            browser.fWorkspaceTable.savePrefs();
            browser.fMwm.unregisterInterests();
        }

        public void run() {
            browser.getParentDesktop().addClientListener(browser, this);
        }
    }

    /**
     * At present this only refreshes the delete-confirmation state. The constructor and WSBPrefs
     * both call it.
     */
    private void applyPrefs() {
        setDeleteConfirmationState();
    }

    public void requestFocus() {
        // Focus requests on the client go to the table instead.
        fWorkspaceTable.requestFocus();
    }

    /**
     * Refreshes the workspace table of the existing browser, if any.
     */
    public static void refresh() {
        // Does nothing if no browser has been built yet.
        if ((sThis != null) && (sThis.fWorkspaceTable != null)) {
            sThis.fWorkspaceTable.refresh();
        }
    }
}
