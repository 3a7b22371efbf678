/*
 * Shows context-sensitive help in one dialog whose state lives entirely in static fields shared by
 * every call. Callers reach it through getCSHelpViewerBridge or the static display methods. Each
 * display call first runs showViewer, and only then loads the topic or location into the panel.
 * showViewer builds the help panel and dialog on first use, rebuilds the dialog under a new owner
 * window when the caller's component changes, or otherwise brings the dialog to the front. Dialog
 * size and position are saved whenever the dialog is rebuilt or closed, so the next dialog opens
 * with the same geometry.
 */
package com.mathworks.mde.help;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class CSHelpViewer
{
    //
    // Data
    //

    private static CSHelpViewer sCSHelpViewer;
    /**
     * Built once, from the first instance, and reused by every later getCSHelpViewerBridge call.
     */
    private static CSHelpViewerBridge sCSHelpViewerBridge;
    /**
     * Null until the first display call and again after the dialog is closed; showViewer treats
     * null as the signal to build the whole viewer.
     */
    private static HelpPanel sHelpPanel;
    private static MJDialog sDialog;
    /**
     * Created only on Windows in reparentViewer, and disposed whenever the dialog is rebuilt or
     * closed.
     */
    private static MJDialogParent sDialogParent = null;
    /**
     * The owner the dialog was last built for; showViewer compares against it by reference to
     * decide whether to rebuild.
     */
    private static java.awt.Component sParentComponent = null;
    /**
     * Null until reparentViewer first runs, which defaults the size to 400 by 400 and the location
     * to (20, 40).
     */
    private static java.awt.Dimension sSize = null;
    private static java.awt.Point sLocation = null;

    //
    // Constructors
    //

    // viewer with params
    private CSHelpViewer( java.awt.Component aComponent )
    {
        // The panel must exist before reparentViewer, because that method adds it to the new
        // dialog.
        sHelpPanel = new HelpPanel();
        sHelpPanel.setName("CSH Help Panel");
        reparentViewer( aComponent );
    }

    // viewer with no params
    private CSHelpViewer()
    {
        //
        // Handed to the bridge by getCSHelpViewerBridge
        //

        sCSHelpViewer = this;
    }

    //
    // Public methods
    //

    // creates a new CSHelpViewer and registers it as the current instance
    static CSHelpViewer createCSHelpViewer()
    {
        // Constructing the instance stores it in sCSHelpViewer as a side effect.
        CSHelpViewer result = new CSHelpViewer();
        return result;
    }

    static CSHelpViewerBridge getCSHelpViewerBridge()
    {
        // Each call replaces sCSHelpViewer, but the bridge keeps the instance it was first built
        // with; every display method is static, so which instance it holds changes nothing.
        createCSHelpViewer();

        if ( sCSHelpViewerBridge == null )
        {
            sCSHelpViewerBridge = new CSHelpViewerBridge( sCSHelpViewer );
        }
        return sCSHelpViewerBridge;
    }

    static void displayTopic( Object aHandle, String mapFile, String topic )
    {
        // The viewer must exist and have the right owner before the panel is told what to show.
        showViewer( getComponent( aHandle ) );
        sHelpPanel.displayTopic( mapFile, topic );
    }

    static void displayFile( Object aHandle, String location )
    {
        showViewer( getComponent( aHandle ) );
        sHelpPanel.setCurrentLocation( location );
    }

    /**
     * A null handle leads to a dialog with no owner window.
     */
    static void displayTopic( String mapFile, String topic )
    {
        displayTopic( null, mapFile, topic );
    }

    static void displayFile( String location )
    {
        displayFile( null, location );
    }

    //
    // Private methods
    //

    private static java.awt.Component getComponent( Object aHandle )
    {
        // returns the component for the current window
        java.awt.Component component = null;
        // Anything other than a component or a figure peer, including null, yields null, which
        // reparentViewer turns into an unowned dialog.
        if ( aHandle instanceof java.awt.Component )
            component = (java.awt.Component) aHandle;
        else if ( aHandle instanceof FigurePeer )
            component = ((FigurePeer) aHandle).getAxisCanvas();
        return component;
    }

    private static void showViewer( java.awt.Component aComponent )
    {
        // Three cases: nothing built yet, so construct the viewer; a different owner, so rebuild
        // the dialog; the same owner, so just raise the dialog.
        if ( sHelpPanel == null )
        {
            // widget doesn't exist yet
            CSHelpViewer newSingleton = new CSHelpViewer( aComponent );
        }
        else if ( aComponent != sParentComponent )
        {
            reparentViewer( aComponent );
        }
        else
        {
            // bring the existing dialog to the front
            sDialog.toFront();
        }

        // Recorded after every branch, so a repeat call with the same owner, including null after
        // null, only brings the dialog forward.
        sParentComponent = aComponent;
    }
    
    private static void reparentViewer( java.awt.Component aNewParent )
    {
        // Geometry is saved first so the replacement opens where the old dialog was; the panel is
        // removed before dispose so it can be added to the new dialog.
        if ( sDialog != null ){
            // if dialog exists, remove widget, delete dialog

            saveDialogInfo();
            
            sDialog.remove( sHelpPanel );
            sDialog.dispose();
            sDialog = null;

            if ( sDialogParent != null ){
                sDialogParent.dispose();
                sDialogParent = null;
            }
        }

        if ( aNewParent == null )
        {
            sDialog = new MJDialog();
        }
        else
        {
            // A component that is neither a dialog nor a frame is replaced by its enclosing
            // window; anything that is then not a Dialog is cast to Frame.
            if ( !(aNewParent instanceof Dialog) && !(aNewParent instanceof Frame) )
            {
                aNewParent = SwingUtilities.windowForComponent( aNewParent );
            }

            if ( aNewParent instanceof Dialog )
            {
                sDialog = new MJDialog( (Dialog) aNewParent );
            }
            else // Frame
            {
                sDialog = new MJDialog( (Frame) aNewParent );
            }
        }
        
        if ( sSize == null )
        {
            sSize = new java.awt.Dimension( 400, 400 );
        }
        
        if ( sLocation == null )
        {
            sLocation = new java.awt.Point( 20, 40 );
        }
      
        String title = HelpUtils.sRes.getString( "cshelpviewer.title" );      
        sDialog.setName( "CSH Dialog" );
        sDialog.getContentPane().setLayout(new BorderLayout());
        sDialog.getContentPane().add(sHelpPanel, BorderLayout.CENTER);
        sDialog.setSize( sSize );
        sDialog.setLocation( sLocation );
        sDialog.setVisible( true );
        sDialog.setTitle( title );
        // Each rebuilt dialog gets its own listener, which saves geometry and releases the panel
        // when the user closes it.
        sDialog.addWindowListener( new MyWindowAdapter() );
        
        if ( PlatformInfo.isWindows() )
        {
            // On Windows only, a separate MJDialogParent with the same title is shown and the
            // dialog is attached to it.
            sDialogParent = new MJDialogParent( title );
            sDialogParent.setVisible( true );
            sDialogParent.attachDialog( sDialog );
        }
    }

    /**
     * Must be called only while sDialog is non-null; both callers ensure this.
     */
    private static void saveDialogInfo()
    {
        sSize = sDialog.getSize();
        sLocation = sDialog.getLocation();
    }

    //
    // Inner classes
    //

    private static class MyWindowAdapter extends java.awt.event.WindowAdapter
    {
        // window listener for dialog
        public void windowClosing(java.awt.event.WindowEvent e)
        {
            super.windowClosing(e);
            // Saved so that a viewer rebuilt later opens where this one was closed.
            saveDialogInfo();
            
            if ( sHelpPanel != null ){
                sHelpPanel.dispose();
                // With the panel cleared, the next showViewer constructs a fresh viewer; sDialog
                // is left set, so that rebuild removes and disposes this closed dialog first.
                sHelpPanel = null;
            }
            
            if ( sDialogParent != null ){
                // close dialog parent if it exists
                sDialogParent.dispose();
                sDialogParent = null;
            }
            
            sParentComponent = null;
        }
    }
}
