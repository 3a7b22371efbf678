package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.SelectionPanelBuilder;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.SelectionPanelConstructor;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * Abstract frame dialog with OK, Cancel and Help buttons around a selection panel. A subclass must
 * call constructSelectionPanel before showDialog, because showDialog adds fSPanel to the frame.
 */
public abstract class  SelectionDialog implements MWCommandTarget
{
    /**
     * A screen width or height of -1 means the size is unknown, and the dialog is then not
     * centered.
     */
    public SelectionDialog(String iTitle, int iScreenWidth, int iScreenHeight)
    {
        // fDialogTitle is static, so this replaces the title for every instance. showDialog reads
        // the title kept by this instance.
        fDialogTitle = iTitle;
        fTitle = iTitle;
        fScreenWidth = iScreenWidth;
        fScreenHeight = iScreenHeight;
    }

    /**
     * Each call builds a new frame and new buttons, replacing the ones held in the fields.
     */
    public void showDialog()
    {
        // Instantiate the frame window
        fSDialog = new MWFrame(fTitle != null ? fTitle : fDialogTitle);

        // Add window listener
        fSDialog.addWindowListener( new SelectionDialog.OSDWindowAdapter() );

        // Instantiate the panel
        MWPanel dialogPanel = new MWPanel( new BorderLayout() );

        // Construct the buttons panel
        MWPanel buttonPanel = new MWPanel( new FlowLayout(FlowLayout.RIGHT) );

        // Instantiate buttons
        fOKButton = new MWButton(sRes.getString("button.OK"));
        fCancelButton = new MWButton(sRes.getString("button.Cancel"));
        fHelpButton = new MWButton(sRes.getString("button.Help"));

        // Add buttons to the button panel
        buttonPanel.add(fOKButton);
        buttonPanel.add(fCancelButton);
        buttonPanel.add(fHelpButton);

        // Set the margin for the button panel
        buttonPanel.setInsets(new Insets(5,5,5,5));

        // Add action listeners
        fOKButton.addActionListener( new SelectionDialog.OSDWindowAction() );
        fCancelButton.addActionListener( new SelectionDialog.OSDWindowAction() );
        fHelpButton.addActionListener( new SelectionDialog.OSDWindowAction() );

        // Add the selection panel to the center
        dialogPanel.add( fSPanel, "Center" );

        // Add the button panel to the south
        dialogPanel.add( buttonPanel, "South" );

        // Add the panel to the frame window
        fSDialog.add( dialogPanel );

        // Center the window on the screen when the screen size is known
        if (fScreenHeight!= -1 && fScreenWidth!=-1 )
        {
            // Example: on a 1280x1024 screen, x = 640 - 310 = 330 and y = 512 - 200 = 312. On a
            // screen smaller than 620x400 the result is negative.
            int x = (fScreenWidth/2) - (fPrefWidth/2);
            int y = (fScreenHeight/2) - (fPrefHight/2);
            fSDialog.setLocation( x, y );
        }
        fSDialog.setSize( fPrefWidth, fPrefHight );

        // Set the window size to be non-resizable
        fSDialog.setResizable(false);

        // Display the dialog
        fSDialog.setVisible( true );
    }

    public void doCommand(int iCommandID)
    {
        switch(iCommandID)
        {
            case 11:
                // Command 11 is the OK action. Finalization is handed to the panel, with this
                // dialog as the argument.
                fSPanel.finalizeSelection(this);
                break;

            default:
        }
    }

    public void disposeSelectionDialog()
    {
        // This requires showDialog to have run first, since fSDialog is only assigned there.
        fSDialog.dispose();
    }

    public void setFinalizationCallback(String iFinalizationCallback, Object iUserData)
    {
        fFinalizationCallback = iFinalizationCallback;
        fUserData = iUserData;
    }

    public String getFinalizationFcn()
    {
        return fFinalizationCallback;
    }

    public Object getUserData()
    {
        return fUserData;
    }

    public double[] getSelectionData()
    {
        return fSPanel.getSelectionData();
    }

    public Dimension getScreenSize()
    {
        return new Dimension(fScreenWidth, fScreenHeight);
    }

// Protected methods
    protected SelectionDialog(){}

    protected void constructSelectionPanel(SelectionPanelBuilder iBuilder)
    {
        SelectionPanelConstructor constructor = new SelectionPanelConstructor(iBuilder);
        constructor.Construct();
        fSPanel = iBuilder.getSelectionPanel();
        initializeStates(fSPanel);
        // States are initialized before command 1 runs. The repopulate call uses the function
        // name, action command and proxy that those states supply.
        fSPanel.doCommand(1);
        fSPanel.setParentObject( this );
    }

    protected void initializeStates(StateChainRoot iSPanel){}

// Private methods
    /**
     * The WindowListener for the frame.  This class
     * is used to notify when the user closes the frame
     */
    private class OSDWindowAdapter extends WindowAdapter {

        /**
         * Invoked when the user attempts to close the window.
         */
        public void windowClosing(WindowEvent we) {
            // Dispose the dialog
            if( we.getSource() == fSDialog ){
                disposeSelectionDialog();
            }

        } // End windowClosing
    }

    /**
     * OK, Cancel and Help button action listener
     */
    class OSDWindowAction implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
        {
            Object source = e.getSource();

            if (source == fOKButton) {
                // Finalize the data selection
                doCommand( 11 );
            }

            if (source == fCancelButton) {
                // Dispose the dialog
                disposeSelectionDialog();
            }

            if (source == fHelpButton) {
            }
        }
    }

// Instance variables
// The width and height of the dialog
    private int fPrefWidth = 620;
    private int fPrefHight = 400;

// Screen information
    private int fScreenWidth, fScreenHeight;

// The dialog
    private MWFrame fSDialog;

// The selection panel
    private SelectionPanel fSPanel;

// Finalization callback function
    private String fFinalizationCallback;

// Optional user data
    private Object fUserData;

// OK Buttons
    private MWButton fOKButton;

// Cancel Button
    private MWButton fCancelButton;

// Help Button
    private MWButton fHelpButton;

// Reference to the local resource bundle
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

// The dialog title
    public static String fDialogTitle;

// The title given to this instance
    private String fTitle;
}
