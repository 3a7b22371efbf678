package com.mathworks.mde.difftool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

/**
 * An abstract subclass of <code>DTClientBase</code> that other report frames can subclass.
 */
abstract class DiffReport extends DTClientBase {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Static Members
    /////////////////
    // The Matlab object used to issue commands to MATLAB.
    private final static Matlab sMatlab = new Matlab();
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    /////////////
    /** The field that contains the HTML renderer. */
    private final DiffToolHTMLRenderer fHtmlRenderer;
    
    /** The number of characters in a row. */
    private int fNumChars;
    
    /** 
     * Whether the number of characters is supported.
     */
    private boolean fNumCharsSupported;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////
    protected static final int NUM_CHARS_NOT_SUPPORTED = -1;
    
    /** The default number of characters to display in a diff report. */
    protected static final int DEFAULT_NUM_CHARS = 80;
    
    /** 
     * Listener used to handle open actions. If this is null, then the open action
     * is handled by the default framework action.
     */
    private ActionListener fOpenActionListener = null;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Controls
    ///////////////
    /** A label used to describe the number-of-chars field. */
    private MJLabel fNumCharsLabel;

    /** A text field containing the number of characters per row. */
    private MJFormattedTextField fNumCharsTextField;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////
    /**
     * Create and show a report frame. The title will be updated to match the sort title
     * after this frame is made.
     * 
     * @param shortTitle The short title for this report frame.
     */
    protected DiffReport(final String shortTitle) {
        // Set the name of this client.
        setName(shortTitle);
        // Reports are produced through MATLAB feval, so MATLAB must be available. This is checked
        // only when assertions are enabled.
        assert(Matlab.isMatlabAvailable());
        // The width starts at 80 characters with its toolbar field hidden. Subclasses call
        // setNumCharsSupported(true) to show it.
        fNumChars = DEFAULT_NUM_CHARS;
        fNumCharsSupported = false;
        
        // Configure the layout of the main container.
        setLayout(new BorderLayout());
        
        // Draw a line on the bottom edge to visually separate the report.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlLtHighlight"))); //$NON-NLS-1$
        
        // Create a swap-left-to-right action that will be used by the menu bar and tool bar.
        ActionListener swapListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The sides are swapped before the refresh so that the new title and report use
                // the swapped files.
                swapLeftToRight();
                updateTitleAndDiffReport();
            }
        };
        
        // Create the HTML renderer.
        fHtmlRenderer = new DiffToolHTMLRenderer(swapListener);
        
        // Display the HTML renderer in the center.
        add(fHtmlRenderer, BorderLayout.CENTER);

        // Make the menu bar and tool bar.
        setToolBar(createToolBar());
        // Both bars take actions from fHtmlRenderer, so the renderer must exist before either bar
        // is created. The toolbar also creates the width field that setNumChars and
        // setNumCharsSupported use.
        setMenuBar(createMenuBar());
        
        // Allow multiple report instances.
        setMultipleInstances(true);
        // Gather all the diff report frames.
        setGroup(DiffReportGroup.getInstance());
        // Do not reopen this client.
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);
        
        // Cleanup when done.
        MLDesktop.getInstance().addClientListener(this, new DTClientAdapter() {

            // The first title and report update waits until the client opens. This keeps the
            // abstract getters from being called from this constructor, before subclass fields are
            // set.
            public void clientOpened(DTClientEvent event) {
                // Update the title and report
                updateTitleAndDiffReport();
            }
            
            public void clientClosed(DTClientEvent event) {
                cleanup();
            }          
        });
        
        // Set the drop target on the center component.
        new DropTarget(getCenterComponent(), DnDConstants.ACTION_COPY, getDropTargetListener());
    } // Constructor
    
    /**
     * Create a toolbar.
     * @return The toolbar.
     */
    private MJToolBar createToolBar() {
        // Runs during construction and creates fNumCharsLabel and fNumCharsTextField. Any method
        // that touches them must not run before this.
        MJToolBar toolBar = new MJToolBar();
        
        // Add the "new file difference" and "new directory difference" actions.
        toolBar.add(new DiffReportGroup.NewFileDiffAction());
        toolBar.add(new DiffReportGroup.NewDirDiffAction());
        
        // Use a special open action if one was set. Otherwise, use the default one.
        toolBar.add(new DiffReportOpenAction());
        
        toolBar.addSeparator();
        
        // Add actions already built in to the HTML renderer.
        toolBar.add(fHtmlRenderer.getActions().fReloadAction);
        // The swap action belongs to the renderer, which was built with swapListener, so clicking
        // it swaps sides and refreshes the report.
        toolBar.add(fHtmlRenderer.fSwapSidesAction);
        
        toolBar.addSeparator();
        
        toolBar.add(fHtmlRenderer.getActions().fFindAction);
        toolBar.add(fHtmlRenderer.getActions().fPrintAction);
        
        toolBar.addSeparator();
        
        // Add a number-of-chars text field and label in the toolbar.
        fNumCharsLabel = new MJLabel(DiffToolUtils.intlString("container.numChars")); //$NON-NLS-1$
        fNumCharsLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        NumberFormatter formatter = new NumberFormatter();
        // With a minimum of 1, zero or negative input makes super.commitEdit throw ParseException,
        // and fNumChars is left unchanged.
        formatter.setMinimum(1);
        
        fNumCharsTextField = new MJFormattedTextField(formatter) {
            public void commitEdit() throws ParseException {
                // super.commitEdit runs first because it throws on rejected input. The width and
                // the report change only after a value is accepted.
                super.commitEdit();
                
                // Keep this value, so that later diffs will use it too.
                fNumChars = ((Integer)getValue()).intValue();
                
                // Recompute the difference report with the new fNumChars
                updateTitleAndDiffReport();
            }            
        };
        
        fNumCharsTextField.setColumns(4);
        // Setting an Integer makes the formatter produce Integer values, which commitEdit casts
        // to.
        fNumCharsTextField.setValue(fNumChars);
        // Capping the size at the preferred size keeps the 4-column field from stretching across
        // the toolbar.
        fNumCharsTextField.setMaximumSize(fNumCharsTextField.getPreferredSize());
        
        fNumCharsTextField.setName("NumColumnsTextField"); //$NON-NLS-1$
        fNumCharsLabel.setLabelFor(fNumCharsTextField);
        fNumCharsLabel.setName("ColumnsVisibleLabel"); //$NON-NLS-1$
        
        toolBar.add(fNumCharsLabel);
        toolBar.add(fNumCharsTextField);
        
        // This applies the current flag, which is false during construction, so the label and
        // field start hidden.
        setNumCharsSupported(fNumCharsSupported);
        
        toolBar.setFloatable(false);
        
        return toolBar;
    }
    
    /**
     * Create a menu bar.
     * @return The menu bar.
     */
    private MJMenuBar createMenuBar() {
        // Builds the File and Edit menus. File, New, Open, Print, Edit, Copy and Find carry merge
        // tags; the directory difference, reload and swap items do not.
        MJMenuBar menuBar = new MJMenuBar();
        
        // FILE
        JMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);
        
        // NEW->File Difference
        
        DiffReportGroup.NewFileDiffAction newFileDiffAction = new DiffReportGroup.NewFileDiffAction();
        fileMenu.add(newFileDiffAction);
        DTMenuMergeTag.NEW.setTag(newFileDiffAction);
        
        // NEW->Directory Difference
        
        fileMenu.add(new DiffReportGroup.NewDirDiffAction());
        
        // OPEN->File.../Directory...
        
        DiffReportOpenAction openAction = new DiffReportOpenAction();
        fileMenu.add(openAction);
        DTMenuMergeTag.OPEN.setTag(openAction);
        
        DTMenuBoundary boundary = new DTMenuBoundary(MLMenuMergeTag.CLOSE);
        fileMenu.add(boundary);
        
        fileMenu.addSeparator();
        
        // Reload
        
        fileMenu.add(fHtmlRenderer.getActions().fReloadAction);
        
        // Swap Sides
        
        fileMenu.add(fHtmlRenderer.fSwapSidesAction);
        
        fileMenu.addSeparator();
        
        MJMenuItem printItem = new MJMenuItem(fHtmlRenderer.getActions().fPrintAction);
        DTMenuMergeTag.PRINT.setTag(printItem);
        fileMenu.add(printItem);
        
        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        
        MJMenuItem copyMenuItem = new MJMenuItem(fHtmlRenderer.getActions().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyMenuItem);
        editMenu.add(copyMenuItem);
        
        final MJMenuItem findMenuItem = new MJMenuItem(fHtmlRenderer.getActions().fFindAction);
        MLMenuMergeTag.FIND.setTag(findMenuItem);
        editMenu.add(findMenuItem);
        
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        
        return menuBar;
    }
    
    /**
     * Show a simple error message in the report.
     * @param message The error message.
     */
    public void showText(String message) {
        // Have MATLAB build the error page; the result is shown by ErrorMatlabListener.
        sMatlab.feval("mdbvisdifferror", new Object[]{message}, 1, new ErrorMatlabListener()); //$NON-NLS-1$
    }
    
    /**
     * Show a difference report that was generated in Matlab.
     * @param htmlText The difference report.
     */
    public void showHTML(String htmlText) {
        fHtmlRenderer.setHtmlText(htmlText);
        // The wait cursor is cleared here as well as in the listeners, so any path that shows a
        // report resets it.
        setWaitCursor(false);
    }
    
    /**
     * Update the difference report.
     */
    protected abstract void updateDiffReport();
    
    /**
     * Get the title for the difference report frame.
     * 
     * @return The title.
     */
    public abstract String getTitle();
    
    /**
     * Get the short title for the difference report frame.
     * 
     * @return The short title.
     */
    public abstract String getShortTitle();
    
    /**
     * Swap the right file with the left one.
     */
    protected abstract void swapLeftToRight();
    
    /**
     * Update the title and difference report.
     */
    protected void updateTitleAndDiffReport() {
        // The title is set at once, but updateDiffReport may start a MATLAB call whose result
        // arrives later through DiffReportMatlabListener.
        setTitle(getTitle());
        setShortTitle(getShortTitle());
        updateDiffReport();
    }

    /**
     * Release the resources of the HTML renderer.
     */
    protected void cleanup() {
        fHtmlRenderer.dispose();
    }

    /**
     * Disable navigation in the HTML renderer.
     */
    protected final void disableReloadAction() {
        fHtmlRenderer.disableNavigation();
    }
    
    /**
     * Set the listener for the reload action.
     * 
     * @param listener The listener.
     */
    protected final void setReloadActionListener(ActionListener listener) {
        fHtmlRenderer.setReloadActionListener(listener);
    }
        
    /**
     * Set the listener for the open action.
     * @param listener The listener.
     */
    protected final void setOpenActionListener(ActionListener listener) {
        // Passing null restores the default open behavior. The listener is read on each click, so
        // it can be set after the bars are built.
        fOpenActionListener = listener;
    }
    
    /**
     * Return the component to be used as the central component.
     * 
     * @return The component.
     */
    protected final Component getCenterComponent() {
        return fHtmlRenderer;
    }
    
    /**
     * Returns the drop target listener to use. The default implementation is to
     * ignore all drags.
     * @return The drop target listener.
     */
    protected DropTargetListener getDropTargetListener() {
        // The constructor calls this method. An override therefore runs before the subclass
        // constructor body and must not rely on subclass fields.
        return DiffToolUtils.getIgnoreAllDragTargetListener();
    }
    
    /**
     * Show the wait cursor and issue the command specified.
     * 
     * @param command The command to execute.
     * @param args The command's arguments.
     */
    protected void eval(String command, Object[] args) {
        //1. Show the wait cursor till the report is generated
        setWaitCursor(true);
        //2. Run the command in MATLAB
        sMatlab.feval(command, args, 1, new DiffReportMatlabListener());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////
    /**
     * A private class that handles the file differences report generated in Matlab.
     */
    private class DiffReportMatlabListener implements MatlabListener {                
        /**
         * Handle the event.
         * @param event
         */
        public void matlabEvent(MatlabEvent event) {
            // The finally block clears the wait cursor on every outcome, including when a
            // follow-up lasterr call is still pending.
            try {
                // A nonzero status means failure. A non-empty String result is shown as the error;
                // otherwise lasterr is asked for the message in a second feval.
                if (Matlab.getExecutionStatus(event.getStatus()) != 0) {
                    if (event.getResult() instanceof String && 
                            ((String)event.getResult()).length() > 0) {
                        DiffToolUtils.showErrorMessage(event.getResult(), 
                                                       DiffReport.this, 
                                                       DiffReportGroup.FILE_DIFF);
                    } else {
                        sMatlab.feval("lasterr", new Object[0], 1, new MatlabListener() {  //$NON-NLS-1$
                            public void matlabEvent(MatlabEvent event) {
                                // Only a String from lasterr is shown; the cursor was already
                                // reset by the enclosing finally.
                                if (event.getResult() instanceof String) {
                                    DiffToolUtils.showErrorMessage(event.getResult(), 
                                                                   DiffReport.this, 
                                                                   DiffReportGroup.FILE_DIFF);
                                }
                            }
                        });
                    }
                } else if (event.getResult() instanceof String) {
                    // A successful call with a non-String result leaves the report unchanged.
                    showHTML((String)event.getResult());
                }
            } finally {
                setWaitCursor(false);
            }
        }
    }
    
    /**
     * A private class that handles the error page generated in Matlab.
     */
    private class ErrorMatlabListener implements MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // Only String results are handled. On failure the text is logged rather than
            // displayed, and the cursor is reset.
            if (event.getResult() instanceof String) {
                if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                    showHTML((String)event.getResult());
                } else {
                    // Write a message to the log
                    Log.printLn("Attempt to call mdbvisdifferror failed: " //$NON-NLS-1$
                            + event.getResult());
                    setWaitCursor(false);
                }
            }
        }
    }
    
    /**
     * Set the cursor's status.
     * @param waiting <code>true</code> if the cursor is "wait", <code>false</code>
     *                if it's default.
     */
    protected void setWaitCursor(boolean waiting) {
        fHtmlRenderer.setWaitCursor(waiting);
    }
    
    /**
     * Get the number of characters in the field of the toolbar. The number must be greater
     * than 0.
     * 
     * @return The number of characters.
     */
    protected int getNumChars() {
        // -1 is never stored: setNumChars skips it and the field's minimum is 1.
        assert(fNumChars != NUM_CHARS_NOT_SUPPORTED);
        return fNumChars;
    }
    
    protected void setNumChars(int numChars) {
        // Passing NUM_CHARS_NOT_SUPPORTED leaves the current width unchanged.
        if (numChars != NUM_CHARS_NOT_SUPPORTED) {
            fNumChars = numChars;
            // setValue does not go through commitEdit, so this updates the field without
            // recomputing the report.
            fNumCharsTextField.setValue(fNumChars);
        }        
    }
    
    /**
     * This changes only visibility; fNumChars keeps its value while the field is hidden.
     */
    protected void setNumCharsSupported(boolean supported) {
        fNumCharsLabel.setVisible(supported);
        fNumCharsTextField.setVisible(supported);
    }

    /**
     * A special kind of open action that is customizable by the container.
     */
    private class DiffReportOpenAction extends DiffReportGroup.OpenAction {        
        /**
         * Overridden to see if a special listener is being used. If not, the default
         * implementation will be executed.
         * @see com.mathworks.mde.difftool.DiffReportGroup.OpenAction#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // The custom listener, when set, replaces the default open behavior entirely.
            if (fOpenActionListener != null) {
                fOpenActionListener.actionPerformed(e);
            } else {
                super.actionPerformed(e);
            }
        }
    }
}
