/*
 * Hosts one editor document as a desktop client. It builds the window content from the syntax
 * pane, the breakpoint gutter and the execution arrow gutter, attaches tool, menu and status bars,
 * and registers with EMLDesktop. The document's state object passes EMLStateEvents to this
 * container, its status bar and the arrow display. These, in turn, show or hide and retitle the
 * client, refresh the status text, and move the arrow. Desktop lifecycle callbacks arrive through
 * fListener, where closing offers to save a dirty script and then hands the close request to
 * EMLMan. close() removes the client and defers cleanup() to the event queue.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTLocation;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;

//------------------------------------------------------------------------------------------------

public class EMLEditorViewContainer extends DTClientBase implements EMLStateListener
{

//------------------------------------------------------------------------------------------------

    private EMLDocumentApi       fDocumentApi;
    private EMLEditorSyntaxPane  fPane;
    private EMLEditorExecutionArrowDisplay fExecutionArrowDisplay;
    private MJToolBar            fToolBar;
    private MJMenuBar            fMenuBar;
    /**
     * Chooses the desktop location in addToEMLDesktop: true docks the client into location 1, and
     * false opens it as an external window.
     */
    private boolean              fSingleMode = true;

//------------------------------------------------------------------------------------------------

    EMLEditorViewContainer(EMLDocumentApi doc, EMLActionManager manager, EMLEditorSyntaxPane comp,
                           EMLEditorBreakpointDisplay breakpointDisplay)
    {
        // The document and pane must be set first, because createEditorPanel and the status bar
        // wiring below read both fields.
        fDocumentApi = doc;
        fPane = comp;
        
        MJPanel editorPanel = createEditorPanel(breakpointDisplay);
        
        // Build the top-level panel in the window.
        setLayout(new BorderLayout());
        add(editorPanel, BorderLayout.CENTER);

        setShortTitle(fDocumentApi.getShortName());

        // Add tool and menu bars
        fToolBar = manager.createToolBar();
        fMenuBar = manager.createMenuBar();
        setToolBar(fToolBar);
        setMenuBar(fMenuBar);
        
        // Add status bar
        EMLStatusBar statusBar = new EMLStatusBar();
        // The status bar listens to the document state and to the pane's focus and caret, so it
        // tracks both state changes and cursor position.
        fDocumentApi.state().addListener(statusBar);
        setStatusBar(statusBar);
        fPane.setClientStatusBar(statusBar);
        fPane.addFocusListener(statusBar);
        fPane.addCaretListener(statusBar);

        // addToEMLDesktop runs last, after the bars, title and group are set, because it hands the
        // fully configured client to the desktop.
        vetoClose();
        setMultipleInstances(true);
        setGroup(EMLEditorApi.getResourceString("editor.title"));
        addToEMLDesktop();
    }

//------------------------------------------------------------------------------------------------
    
    private MJPanel createEditorPanel(EMLEditorBreakpointDisplay breakpointDisplay)
    {
        // Add the editor to the window's main panel, encased in a titled border.
        MJPanel editorPanel = new MJPanel(new BorderLayout(0, 0));
        // The pane supplies its own display component, and the gutter panel is handed to the pane
        // as its left panel.
        editorPanel.add(fPane.getComponentsToDisplay(), BorderLayout.CENTER);

        MJPanel rightPanel = new MJPanel(new BorderLayout());
        rightPanel.add(breakpointDisplay, BorderLayout.WEST);

        fPane.setLeftPanel(rightPanel);

        // The arrow display reads line height and line count from this pane, and it is added as a
        // state listener so that debug arrow events reach it.
        fExecutionArrowDisplay = new EMLEditorExecutionArrowDisplay(fPane);

        rightPanel.add(fExecutionArrowDisplay, BorderLayout.EAST);

        fDocumentApi.state().addListener(fExecutionArrowDisplay);
 
        // With an empty title, the border draws only a one-pixel control-text line around the
        // editor.
        TitledBorder titledBorder = new TitledBorder(BorderFactory.createLineBorder(
            SystemColor.controlText, 1), "");

        editorPanel.setBorder(titledBorder);
        
        return editorPanel;
    }

    private void addToEMLDesktop()
    {
        // Add us to the view set
        DTLocation location;
        if (fSingleMode)
            location = DTLocation.create(1);
        else
            location = DTLocation.createExternal();
        
        // fListener is declared further down, but as a field initializer it is already set when
        // the constructor reaches this call.
        EMLDesktop.getInstance().addClient(this, fDocumentApi.getTitle(), false, // no status
            location, true, fListener);

        // Runs on the event queue after events already pending. Any IllegalArgumentException from
        // setCaretPosition is swallowed so that it does not escape the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                fPane.requestFocus();
                try {
                    fPane.setCaretPosition(0);
                }
                catch (java.lang.IllegalArgumentException exc)  { /* ok */ }
            }
        });
    }
    
    void close()
    {
        EMLDesktop.getInstance().removeClient(this);
     
        // cleanup runs later on the event queue, after events already queued for the removed
        // client.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                cleanup();
            }
        });
    }
    
    private void cleanup()
    {
        // Each part is null-checked so that cleanup tolerates a partly built container; the arrow
        // display call removes its colour preference listener.
        if (fExecutionArrowDisplay != null) {
            fExecutionArrowDisplay.cleanup();
        }
     
        if (fToolBar != null) {
            fToolBar.dispose();
        }
        if (fMenuBar != null) {
            fMenuBar.dispose();
        }
        if (fPane != null) {
            fPane.cleanup();
        }
    }
    
//------------------------------------------------------------------------------------------------
        
    class EMLStatusBar extends MJStatusBar implements EMLStateListener,
                  FocusListener, CaretListener
    {
        private LabeledField fRowColStatusValue;
        private Field        fStatusLabel;
        
        EMLStatusBar()
        {
            // Two labelled fields, Ln and Col, each 30 px wide, which updateLocation fills.
            String[] titles = { "Ln ", "Col " };
            int[] widths = { 30, 30 };
            fRowColStatusValue = new LabeledField(titles, widths, true);

            fStatusLabel = new Field(250, true);
            fStatusLabel.setText(EMLEditorApi.getResourceString("status.ready"));

            // The status text and the line/column field are both added at WEST.
            add(fStatusLabel, BorderLayout.WEST);
            add(fRowColStatusValue, BorderLayout.WEST);
        }
        
        private void updateLocation()
        {
            AbstractDocument doc = (AbstractDocument) fPane.getDocument();

            // HOWTO: Use read lock to access the document.
            doc.readLock();
            try {
                fRowColStatusValue.setValue(0, fPane.getCurrentLine() + 1);
                fRowColStatusValue.setValue(1, fPane.getCurrentColumn() + 1);
            }
            finally {
                doc.readUnlock();
            }
            
            repaint(); 
        }
        
        /**
         * The location is refreshed on focus gain and on every caret move, while focus loss keeps
         * the last values.
         */
        public void focusGained(FocusEvent e)
        {
            updateLocation();
        }

        public void focusLost(FocusEvent e)
        {
        }
        
        public void caretUpdate(CaretEvent e)
        {
            updateLocation();
        }
        
        /**
         * Handle a state change event.  In particular, this includes user
         * interface (status bar item) changes.
         */
        public void emlStateChanged(EMLStateEvent event) 
        {         
            EMLState state = event.state();
            
            // update UI state status
            if (event.hasUIStateChanged() || event.hasLockChanged()) {
                // Maps the UI state code to a resource key: codes 4 and 5 share the run-paused
                // text, and unknown codes show the error key. Suffixes follow; for example, code 2
                // while locked and debugging gives the running text followed by the locked and
                // debugging texts in parentheses.
                String statusKey = "";
                
                switch (state.getUIState()) {
                case 0:  statusKey = "status.hidden"; break;
                case 1:  statusKey = "status.ready"; break;
                case 2:  statusKey = "status.running"; break;
                case 3:  statusKey = "status.init"; break;
                case 4:  statusKey = "status.runPaused"; break;
                case 5:  statusKey = "status.runPaused"; break;
                case 6:  statusKey = "status.buildPaused"; break;
                default: statusKey = "status.error";
                }
                
                String status = EMLEditorApi.getResourceString(statusKey);
                
                if (state.isLocked()) {
                    status += " (" + EMLEditorApi.getResourceString("status.locked") + ")";
                }
                if (state.inDebugging()) {
                    status += " (" + EMLEditorApi.getResourceString("status.debugging") + ")";
                }
                // The library-link suffix takes precedence, so a link that is also a library shows
                // only the link text.
                if (state.isLibraryLink()) {
                	status += " (" + EMLEditorApi.getResourceString("status.link") + ")";
                } else if (state.isLibrary()) {
                    status += " (" + EMLEditorApi.getResourceString("status.library") + ")";
                }
                fStatusLabel.setText(status);
            }
            
            // Handle name changes here, since we need to update the tab title and window title.
            if (event.hasTitleChanged()) {
                setShortTitle(event.document().getShortName());
                setTitle(event.document().getTitle());
            }
        }
    }
    
//------------------------------------------------------------------------------------------------

    private DTClientListener fListener = new DTClientAdapter() {

        // When the client activates, this asks EMLMan to refresh the active machine's UI state,
        // skipping the call if there is no document or no active machine.
        public void clientActivating(DTClientEvent e) {
            // HOWTO: Inform eml state change after desktop ready.
            if (fDocumentApi != null && fDocumentApi.activeMachine() != null)
                EMLMan.update_ui_state(fDocumentApi.activeMachine().id());
        }
        public void clientActivated(DTClientEvent e) { 
            if (fPane != null)
                fPane.activated();
        }
        public void clientDeactivated(DTClientEvent e) { }
        
        public void clientRelocated(DTClientEvent e) { }
        public void clientDocked(DTClientEvent e) {
            fPane.docked();
        }      
        public void clientUndocked(DTClientEvent e) {
            fPane.undocked();
        }
                
        public void clientClosing(DTClientEvent e)
        {            
            EMLEditorViewContainer client = (EMLEditorViewContainer) e.getClient();

            // If our workspace has been removed from the view set, there's nothing to do here.
            if (EMLDesktop.getInstance().getClientLocation(client) == null)
                return;

            boolean close = true;
            // A dirty script prompts Yes/No/Cancel. Yes saves, No discards the changes, and Cancel
            // or dismissing the dialog vetoes the close and skips EMLMan. Clean documents and
            // non-scripts go straight to EMLMan.close_ui.
            if (fDocumentApi.isScript() && fDocumentApi.isDirty())
            {
                Frame parent = MJOptionPane.getFrameForComponent(e.getClient());
                Object[] args = new Object[] {fDocumentApi.getShortName()};
                String msg = MessageFormat.format(EMLEditorApi.
                	getResourceString("question.Savechangestofile"), args);
                int option = MJOptionPane.showConfirmDialog(parent, msg,
                    EMLDesktop.getInstance().getShortTitle(), MJOptionPane.YES_NO_CANCEL_OPTION,
                    MJOptionPane.QUESTION_MESSAGE);
                switch (option) {
                case MJOptionPane.YES_OPTION:
                    fDocumentApi.save();
                    break;
                case MJOptionPane.NO_OPTION:
                    fDocumentApi.discardChanges();
                    break;
                default:
                    client.vetoClose();
                    close = false;
                    break;
                }
            }

            if (close) {
                // Send event to matlab for processing or blocking close
                EMLMan.close_ui(fDocumentApi.id());
            }
        }
        
        public void clientClosed(DTClientEvent e) { }
    };
    
    /** 
     * Handle a state change event.  Shows or hides this client to match
     * the state and updates the window title.
     */
    public void emlStateChanged(EMLStateEvent event) {
        EMLState state = event.state();
        
        EMLDesktop desktop = EMLDesktop.getInstance();
        // Visibility follows the state: a showing client is hidden when the state is hidden, and a
        // hidden client is shown and focused when it is not; the matching cases do nothing.
        boolean showing = desktop.isClientShowing(this);
        boolean hidden = state.isHidden();
        
        if (showing && hidden) {
            desktop.hideClient(this);
        }
        else if (!showing && !hidden) {
            desktop.showClient(this, null, true);
            fPane.requestFocus();
        }
        
        // Mark a dirty document with a trailing asterisk in the title.
        if (event.hasTitleChanged()
         || event.hasDirtyChanged()) {
            // For example, a dirty document titled foo gets the title foo*, and cleaning it
            // restores foo on the next dirty-change event.
            if (state.isDirty())
                setTitle(state.document().getTitle() + "*"); //$NON-NLS-1$
            else
                setTitle(state.document().getTitle());
        }
    }

//------------------------------------------------------------------------------------------------

    void help()
    {
        // Help is delegated to EMLMan using this document's id.
        EMLMan.eml_functions_help(fDocumentApi.id());
    }

//------------------------------------------------------------------------------------------------
	
}
