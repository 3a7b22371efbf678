package com.mathworks.mde.help;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.FigurePeerWindowEvent;
import com.mathworks.hg.peer.FigurePeerWindowListener;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.LinkClickedHandler;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

/**
 * CSHelpViewer
 * <P>
 * CSHelpViewer is used to display topics associated with individual files or controls.
 * Clicked links are passed on to the help browser unless the associated parent is modal.
 */
public class CSHelpViewer {
    private static CSHelpViewer sSingleton;
    private static CSHelpDisplay sTestDisplay = null;
    private static ExternalDisplayHandler sTestDisplayHandler = null;

    private MJDialog fDialog;
    private CSHelpDisplay fCSHelpDisplay;
    private ExternalDisplayHandler fDisplayHandler;

    private MJDialogParent fDialogParent = null;
    private java.awt.Component fParentComponent = null;
    private boolean fIsParentModal = false;
    private Dimension fSize = null;
    private Point fLocation = null;
    private String fDefaultTitle = null;

    private CSHPageChangedListener fPageChangedListener;
    private CSHLinkClickedHandler fLinkClickedHandler;

    private Window fParentWindow;
    private WindowListener fParentWindowListener;

    private FigurePeer fFigurePeer;
    private FigurePeerWindowListener fFigurePeerListener;

    /**
     * private constructor for singleton instance
     */
    private CSHelpViewer() {
        // Setup runs later on the EDT, so the fields stay null until then. Every public entry
        // point also queues its work with invokeLater, and the EDT runs events in order, so that
        // work always runs after this setup.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The test display and handler are read once, here. Setting them after the
                // singleton exists does not change this viewer.
                fCSHelpDisplay = getCSHelpDisplay();
                fDisplayHandler = getDisplayHandler();
                fDefaultTitle = HelpUtils.getLocalizedString("cshelpviewer.title"); //$NON-NLS-1$
                // This builds and shows an unowned dialog right away, with fParentComponent still
                // null. After this, fDialog is null only inside removeParent.
                parentViewerToNull();
            }
        });
    }

    /**
     * Retrieves the singleton
     * 
     * @return the instances singleton
     */
    synchronized static CSHelpViewer getInstance() {
        // Synchronized so that callers on different threads cannot create two viewers.
        if (sSingleton == null)
            sSingleton = new CSHelpViewer();
        return sSingleton;
    }

    /**
     * Retrieves the test CSHelpDisplay if one is set, otherwise creates a HelpPanel based
     * display for this control
     * 
     * @return the instances CSHelpDisplay
     */
    private static CSHelpDisplay getCSHelpDisplay() {
        if (sTestDisplay == null) {
            return new CSHelpPanelDisplay();
        }
        return sTestDisplay;
    }

    /**
     * Retrieves the test ExternalDisplayHandler or the HelpBrowserDisplayHandler
     * 
     * @return ExternalDisplayHandler, either the test handler or the HelpBrowserDisplayHandler.
     */
    private static ExternalDisplayHandler getDisplayHandler() {
        if (sTestDisplayHandler == null) {
            return new HelpBrowserDisplayHandler();
        }
        return sTestDisplayHandler;
    }
    
    /**
     * Retrieves the html associated with this control
     * 
     * @return HTML for the this control.
     */
    static String getHtmlText() {
        CSHelpViewer viewer = sSingleton;
        if (viewer != null && viewer.fCSHelpDisplay != null) {
            return viewer.fCSHelpDisplay.getHtmlText();
        }
        return getCSHelpDisplay().getHtmlText();
    }

    /**
     * Displays the browser if it is not already showing and displays the help topic
     * specified.
     * 
     * @param owner the owner object associated with this help topic.
     * @param mapFilename the location of the help topic.
     * @param topicKey the name of the context-sensitive topic.
     */
    void displayTopic(final Object owner, final String mapFilename, final String topicKey) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The viewer is parented and shown before the content loads. Both steps run on the
                // EDT, as showViewer asserts.
                showViewer(owner);
                fCSHelpDisplay.displayTopic(mapFilename, topicKey);
            }
        });
    }

    /**
     * Displays the browser if it is not already showing and displays the html file
     * specified without requiring map-files.
     * 
     * @param owner the owner object associated with this help file.
     * @param filename the html doc to display in the browser.
     */
    void displayFile(final Object owner, final String filename) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showViewer(owner);
                fCSHelpDisplay.setCurrentLocation(filename);
            }
        });
    }
    
    /**
     * Displays the browser if it is not already showing and displays the help topic
     * specified.
     * 
     * @param mapFilename the location of the help topic.
     * @param topicKey the name of the context-sensitive topic.
     */
    void displayTopic(String mapFilename, String topicKey) {
        displayTopic(null, mapFilename, topicKey);
    }

    /**
     * Displays the browser if it is not already showing and displays the html file
     * specified without requiring map-files.
     * 
     * @param filename the html doc to display in the browser.
     */
    void displayFile(String filename) {
        displayFile(null, filename);
    }
    
    /**
     * Sets the location of the cs help viewer.
     * 
     * @param x Horizontal Point of viewer.
     * @param y Vertical Point of viewer.
     */
    void setLocation(final int x, final int y) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                // The value is kept even when there is no dialog, because finishDialogSetup
                // applies fLocation to every new dialog.
                fLocation = new Point(x, y);
                if (fDialog != null) {
                    fDialog.setLocation(fLocation);
                }
            }
        });    
    }
    
    /**
     * Sets the size of the cs help viewer.
     * 
     * @param width width of viewer.
     * @param height height of viewer.
     */
    void setSize(final int width, final int height) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                // The value is kept for later dialogs, the same way as fLocation.
                fSize = new Dimension(width, height);
                if (fDialog != null) {
                    fDialog.setSize(fSize);
                }
            }
        });        
    }
    
    /**
     * Closes the shared context-sensitive help viewer 
     */
    void close() {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                if (fDialog != null) {
                    // This clears fParentComponent and the listeners but keeps the dialog. A later
                    // null owner only re-shows it, while any non-null owner rebuilds it.
                    handleWindowClosing();
                    fDialog.setVisible(false);
                }
            }
        });        
    }
    
  /**
    * Returns the a Component that resides in a Dialog or a Frame to be used as parent of
    * the CS Help Viewer.
    * 
    * @param object The Object that owns the CS Help Viewer
    * @return A Component that resides in either a Dialog or a Frame
    */
    private static Component getOwnerComponent(Object object) {
        Component component = null;
        
        // A Component is used as is, and a FigurePeer gives its axis component. Any other type
        // gives null.
        if (object instanceof Component) {
            component = (Component) object;
        } else if (object instanceof FigurePeer) {
            component = ((FigurePeer) object).getAxisCanvas();
        }
        
        return component;
    }

    /**
     * Show the viewer parented to the specified owner. Display will be updated,
     * title/size/location will be updated.
     * 
     * @param o the owner object associated with the display of the viewer.
     */
    private void showViewer(final Object o) {
        assert SwingUtilities.isEventDispatchThread() : "showViewer must be called on the EDT"; //$NON-NLS-1$
        
        final Component newParentComponent = getOwnerComponent(o);
        
        // Two nulls count as unchanged, so repeated calls with no owner keep the current dialog.
        if (isOwnerUnchanged(newParentComponent)) {
            // viewer is already parented to the component
            fDialog.setVisible(true);
            fDialog.toFront();
        } else {
            // The branch tests the raw owner, not the resolved component.
            if (o == null) {
                parentViewerToNull();
            } else {
                parentViewerToOwner(newParentComponent);
                if (o instanceof FigurePeer) {
                    // Listen for when figure closes so we know to delete viewer
                    FigurePeer figurePeer = (FigurePeer) o;
                    // The listener closes the viewer when the figure window closes; it is removed
                    // at the next reparent.
                    fFigurePeer = figurePeer;
                    fFigurePeerListener = new CshFigurePeerWindowListener();
                    figurePeer.addFigurePeerWindowListener(fFigurePeerListener);
                }
            }
        }
        
        // This must run after reparenting, because parentViewerToOwner sets fIsParentModal, which
        // decides whether clicked links are handled here.
        handleListeners();
        // This is stored last so the next call compares against the owner just applied.
        fParentComponent = newParentComponent;
    }
    
    private class CshFigurePeerWindowListener implements FigurePeerWindowListener {
        public void figurePeerWindowEvent(FigurePeerWindowEvent evt) {
            switch (evt.getID()) {
            // the figure window is closing
            case WindowEvent.WINDOW_CLOSING:
                // close() is queued on the EDT, not run inside this event.
                close();
                break;
            }
        }
    }

    /**
     * Determines if the owner is unchanged
     * 
     * @param newOwner the new owner component of the viewer
     * @return true if owner has stayed the same, false if it has changed.
     */
    private boolean isOwnerUnchanged(Component newOwner) {
        if (fParentComponent != null && newOwner != null) {
            return fParentComponent.equals(newOwner);
        } else {
            return fParentComponent == null && newOwner == null; 
        }
    }
    
    /**
     * Call this whenever the cshelpviewer's parent is changing
     * or going away.  Disposes the dialog and its dialog parent, if any,
     * and stops listening to the parent window and the owning figure.
     */
    private void removeParent() {
        if (fDialog != null) {
            // Size and location are saved before dispose so the next dialog opens with the same
            // bounds.
            saveDialogInfo();
            // The display component is shared across dialogs, so it is detached before this dialog
            // is disposed.
            fDialog.remove(fCSHelpDisplay.getComponent());
            fDialog.dispose();
            fDialog = null;
            if (fDialogParent != null) {
                fDialogParent.dispose();
                fDialogParent = null;
            }
        }
        
        // The listener is removed only when both the window and the listener were recorded.
        if (fParentWindow != null && fParentWindowListener != null) {
            fParentWindow.removeWindowListener(fParentWindowListener);
            fParentWindow = null;
            fParentWindowListener = null;
        }
        if (fFigurePeer != null) {
            fFigurePeer.removeFigurePeerWindowListener(fFigurePeerListener);
            fFigurePeer = null;
            fFigurePeerListener = null;
        }
    }

    /**
     * Reparents the viewer to a null object.  Works the same as closing
     * the window and reopening it. Called on the creation
     * of the shared viewer.
     */
    private void parentViewerToNull() {
        assert SwingUtilities.isEventDispatchThread() : "The context-sensitive help viewer must be reparented on the event dispatch thread."; //$NON-NLS-1$
        
        removeParent();
        fDialog = new MJDialog();
        fIsParentModal = false;
        
        finishDialogSetup();
    }
    
    /**
     * Reparents the viewer to the specified owner.
     * 
     * @param owner the owner object to reparent the viewer to.
     */
    private void parentViewerToOwner(Component owner) {
        assert SwingUtilities.isEventDispatchThread() : "The context-sensitive help viewer must be parented on the event dispatch thread."; //$NON-NLS-1$
        assert owner != null;
        
        removeParent();
        Window ancestor;
        // A Dialog or Frame owner is used directly; any other component uses its enclosing window.
        if (owner instanceof Dialog || owner instanceof Frame) {
            ancestor = (Window)owner;
        } else {
            ancestor = SwingUtilities.windowForComponent(owner);
        }

        if (ancestor instanceof Dialog) {
            final Dialog parentDialog = (Dialog)ancestor;
            // Only the modality of this parent dialog decides whether links go to the external
            // handler.
            fIsParentModal = parentDialog.isModal();
            fDialog = new MJDialog(parentDialog);
        } else {
            // Any ancestor that is not a Dialog is treated as a Frame.
            fIsParentModal = false;
            fDialog = new MJDialog((Frame)ancestor);
        }

        fParentWindow = ancestor;
        fParentWindowListener = new ParentWindowAdapter();
        // When the parent window closes, this listener saves the bounds and clears the viewer
        // state.
        fParentWindow.addWindowListener(fParentWindowListener);
        
        finishDialogSetup();
    }
    
    /**
     * Layout, show and setup the dialog
     */
    private void finishDialogSetup() {
        assert SwingUtilities.isEventDispatchThread() : "The context-sensitive help viewer must be set up on the event dispatch thread."; //$NON-NLS-1$
        //
        // Set up the size and the location
        //
        if (fSize == null) {
            fSize = new Dimension(400, 400);
        }
        if (fLocation == null) {
            fLocation = new Point(20, 40);
        }
        
        fDialog.setName("CSH Dialog");
        fDialog.getContentPane().setLayout(new BorderLayout());
        fDialog.getContentPane().add(fCSHelpDisplay.getComponent(), BorderLayout.CENTER);
        fDialog.setSize(fSize);
        fDialog.setLocation(fLocation);
        fDialog.setVisible(true);
        // The title is reset to the default for each new dialog. The page listener replaces it
        // when a page loads.
        fDialog.setTitle(fDefaultTitle);
        // Each new dialog gets its own closing listener; removeParent disposes the old dialog
        // along with it.
        fDialog.addWindowListener(new CSHWindowAdapter());
        
        // On Windows only, a dialog parent is created and attached. removeParent disposes it and
        // page changes retitle it.
        if (PlatformInfo.isWindows()) {
            fDialogParent = new MJDialogParent(fDefaultTitle);
            fDialogParent.setVisible(true);
            fDialogParent.attachDialog(fDialog);
        }
    }

    /**
     * Adds the listeners that dynamically set the title and underlying file(s)
     */
    private void handleListeners() {
        // The page listener is added once and stays until removeListeners clears it.
        if (fPageChangedListener == null) {
            fPageChangedListener = new CSHPageChangedListener();
            fCSHelpDisplay.addPageChangedListener(fPageChangedListener);
        }
        
        // The link handler is switched on or off by modality, so moving between modal and modeless
        // parents removes or adds it.
        if (fIsParentModal) {
            if (fLinkClickedHandler != null) {
                fCSHelpDisplay.removeLinkClickedHandler(fLinkClickedHandler);
                fLinkClickedHandler = null;
            }
        } else {
            // for modeless windows we'll handle displaying the links
            if (fLinkClickedHandler == null) {
                fLinkClickedHandler = new CSHLinkClickedHandler();
                fCSHelpDisplay.setLinkClickedHandler(fLinkClickedHandler);
            }
        }
    }

    /**
     * Removes the listeners
     */
    private void removeListeners() {
        if (fPageChangedListener != null) {
            fCSHelpDisplay.removePageChangedListener(fPageChangedListener);
            fPageChangedListener = null;
        }
        if (fLinkClickedHandler != null) {
            fCSHelpDisplay.removeLinkClickedHandler(fLinkClickedHandler);
            fLinkClickedHandler = null;
        }
    }
    
    /**
     * Private class listening for the page changed events.
     */
    private class CSHPageChangedListener implements PageChangedListener {
        public void pageChanged(PageChangedEvent event) {
            final String title = event.getTitle();
            final String url = event.getFullUrl();
            
            if (fDialog != null) {
                // The default title is used when the title is null or blank, or when the title
                // equals the file name that getFilenameFromURL takes from the full URL.
                if (title == null || title.trim().length() == 0 || (url != null && title.equals(HTMLUtils.getFilenameFromURL(url)))) {
                    fDialog.setTitle(fDefaultTitle);
                } else {
                    fDialog.setTitle(title);
                }
                
                if (PlatformInfo.isWindows()  &&  fDialogParent != null) {
                    // The dialog parent gets the raw title, even when the dialog fell back to the
                    // default.
                    fDialogParent.setTitle(title);
                }
            }
        }
    }

    /**
     * CSHLinkClickedHandler
     * <P>
     * Provides a LinkClickedHandler for the context-sensitive help viewer that displays
     * clicked links in the external help browser as it is modeless.
     */
    private class CSHLinkClickedHandler implements LinkClickedHandler {
        public void linkClicked(final String url) {
            // The page is shown in a later EDT event, after link handling returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDisplayHandler.displayPage(url);
                }
            });
        }
    }
    
    /**
     * Listens for window closing events, so we remove and cleanup any other listeners and components.
     */
    private class CSHWindowAdapter extends WindowAdapter {
        public void windowClosing(WindowEvent evt) {
            super.windowClosing(evt);
            // The bounds are saved before cleanup. The dialog itself is kept and reused by the
            // next showViewer call.
            saveDialogInfo();
            handleWindowClosing();
        }
    }
    
    /**
     * Listens for the parent window closed events, so we know to close this dialog
     */
    private class ParentWindowAdapter extends WindowAdapter {
        public void windowClosed(WindowEvent evt) {
            // This reacts to windowClosed, not windowClosing, so it runs only after the parent
            // window is actually disposed.
            super.windowClosed(evt);
            saveDialogInfo();
            handleWindowClosing();
        }
    }
    
    /**
     * Saves the current size and location of the dialog
     */
    private void saveDialogInfo() {
        // fDialog must be non-null; every caller either checks it or runs as that dialog's
        // listener.
        fSize = fDialog.getSize();
        fLocation = fDialog.getLocation();
    }
    
    /**
     * The window is either closing or about to close so we remove the listeners and make
     * sure the parent is clear
     */
    private void handleWindowClosing() {
        // The listeners are added again by handleListeners on the next showViewer call.
        removeListeners();
        // This blanks the content so a reopened viewer does not show the previous page.
        fCSHelpDisplay.setCurrentLocation("about:blank"); //$NON-NLS-1$
        // This forces the next non-null owner to rebuild the dialog.
        fParentComponent = null;
    }
    
    /**
     * Default CSHelpDisplay, backed by a HelpPanel.
     */
    private static class CSHelpPanelDisplay implements CSHelpDisplay {
        private HelpPanel iHelpPanel = new HelpPanel();    
        
        private CSHelpPanelDisplay() {
            iHelpPanel.setName("CSH Help Panel");
            iHelpPanel.getHTMLRenderer().disableNavigation();
        }
 
        public void setCurrentLocation(String location) {
            iHelpPanel.setCurrentLocation(location);
        }

        public void displayTopic(String mapFilename, String topicKey) {
            iHelpPanel.displayTopic(mapFilename, topicKey);
        }

        public String getCurrentLocation() {
            return iHelpPanel.getCurrentLocation();
        }
        
        public java.awt.Component getComponent() {
            return iHelpPanel;
        }

        public void addPageChangedListener(PageChangedListener listener) {
            iHelpPanel.getHTMLRenderer().addPageChangedListener(listener);
        }

        public void removePageChangedListener(PageChangedListener listener) {
            iHelpPanel.getHTMLRenderer().removePageChangedListener(listener);
        }
        
        public void setLinkClickedHandler(LinkClickedHandler handler) {
            iHelpPanel.getHTMLRenderer().setLinkClickedHandler(handler);
        }

        public void removeLinkClickedHandler(LinkClickedHandler handler) {
            iHelpPanel.getHTMLRenderer().removeLinkClickedHandler(handler);
        }
        
        public String getHtmlText() {
            return iHelpPanel.getHtmlText();
        }
    }

    /**
     * Default ExternalDisplayHandler, which shows clicked links in the help browser.
     */
    private static class HelpBrowserDisplayHandler implements ExternalDisplayHandler {
        public void displayPage(String url) {
            // The location is set before the browser is shown.
            HelpBrowser.setCurrentLocation(url, true);
            HelpBrowser.showHelpBrowser();
        }
    }

    //
    // Methods intended to be used for testing.
    //

    /**
     * Retrieves the current location of browser.
     * 
     * @return the current location.
     */
    private String getCurrentLocation() {
        // This is null until the constructor's queued setup has run.
        if (fCSHelpDisplay != null) {
            return fCSHelpDisplay.getCurrentLocation();
        } else {
            return null;
        }
    }
    
    /**
     * Gets the parent component.
     * 
     * @return parent component of the CSHelpViewer
     */
    private java.awt.Component getParentComponent() {
        return fParentComponent;
    }

    /**
     * Replaces the help viewer with a test display, otherwise a HelpPanel is used for this control
     * * 
     * @param testDisplay
     */
    private static void setTestHelpViewer(CSHelpDisplay testDisplay) {
        sTestDisplay = testDisplay;
    }

    /**
     * Replaces the help viewer with a test of calling for pages to appear outside the help viewer
     * *
     * @param testDisplayHandler
     */
    private static void setTestDisplayHandler(ExternalDisplayHandler testDisplayHandler) {
        sTestDisplayHandler = testDisplayHandler;
    }

    //
    // Classes used to override default behavior.
    //

    /**
     * Interface class used to allow the HelpPanel to be overriden by a test.
     */
    public interface CSHelpDisplay {
        /**
         * Sets the location of the files to display
         * 
         * @param location
         */
        void setCurrentLocation(String location);

        /**
         * Displays the topic of the mapFile specified.
         * 
         * @param mapFile
         * @param topic
         */
        void displayTopic(String mapFile, String topic);

        /**
         * Retrieves the current location of the display
         * 
         * @return current location.
         */
        String getCurrentLocation();

        /**
         * Gets the component display our files
         * 
         * @return Component that will be our display.
         */
        java.awt.Component getComponent();

        /**
         * Adds a PageChangedListener to the display.
         * 
         * @param listener Adds a listener for page changed events.
         */
        void addPageChangedListener(PageChangedListener listener);

        /**
         * Removes a previously added PageChangedListener.
         * 
         * @param listener PageChangedListener to be removed.
         */
        void removePageChangedListener(PageChangedListener listener);

        /**
         * Sets the LinkClickedHandler as for the display.
         * 
         * @param linkClickedHandler handler for displaying urls when clicked on.
         */
        void setLinkClickedHandler(LinkClickedHandler linkClickedHandler);

        /**
         * Removes a LinkClickedHandler from the display.
         * 
         * @param linkClickedHandler handler to be removed.
         */
        void removeLinkClickedHandler(LinkClickedHandler linkClickedHandler);
        
        /**
         * Accessor to retrieve the html associated with this control
         * 
         * @return the html associated with this control
         */
        String getHtmlText();
    }
    
    /**
     * Base interface for openning of the display to external launching.
     */
    public interface ExternalDisplayHandler {
        /**
         * Displays the urls associated with this class.
         * 
         * @param url
         */
        void displayPage(String url);
    }
}
