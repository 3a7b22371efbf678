package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.MJStatusBar;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javax.swing.UIManager;

/*
 *
 * This class handles the Status Bar used in the Command Window.
 *
 */
public class CmdWinStatusBar
    extends MJStatusBar implements Observer
{
    private MJStatusBar.Field     fMiscField = new MJStatusBar.Field(250, true);
    private XCmdWndView           sCWView = null;

    // Set default Background and Foreground for the Misc field.
    private Color miscBackgroundColor = fMiscField.getBackground();
    private Color miscBackColor;
    private Color miscForeColor;

    private static final String UI_PREFIX = "ToolTip";


    /**
     * Constructor.
     * @param cmdWin -
     *        Reference to Command Window.
     */
    public CmdWinStatusBar( XCmdWndView cmdWin )
    {
        fMiscField.setVisible( false );
        sCWView = cmdWin;
        // cleanup removes this observer again.
        sCWView.addIncSearchObserver( this );

        add( fMiscField );
    }


    /**
     * Handles the Incremental Search notification.
     * @param o - Observable object
     * @param arg - argument passed. The incoming string.
     */
    public void update( Observable o, Object arg )
    {
        // Arguments that are not Strings are ignored.
        if ( arg instanceof String )
            setMiscField(( String )arg );
    }


    /**
     * Controls the Misc field of the Status Bar
     * @param str - The String to be displayed.
     */
    public void setMiscField( String str )
    {
        // Check for Empty String. Empty String means deactive the Misc field.
        if ( !str.equals( "" ) )
        {
            // String not Empty, active Misc field.
            miscBackColor = UIManager.getColor( UI_PREFIX + ".background" );
            miscForeColor = UIManager.getColor( UI_PREFIX + ".foreground" );
            fMiscField.setBackground( miscBackColor );
            fMiscField.setForeground( miscForeColor );

            // Keep the first 13 chars of the String. If the rest is longer
            // than 30 chars, show only its last 30 chars preceded by "...".
            String fieldString = "";
            // Example: 50 characters give the first 13, then "...", then the last 30 (46 in all).
            // Up to 43 characters are shown whole.
            String firstPart = str.substring( 0, Math.min( 13, str.length() ) );
            String lastPart = str.substring( firstPart.length(), str.length());
            String displayString;

            if( lastPart.length() > 30 )
            {
                displayString = new StringBuffer().append( firstPart ).append( "..." )
                                .append( lastPart.substring( lastPart.length() - 30 )).toString();
            }
            else
            {
                displayString = new StringBuffer().append( firstPart ).append( lastPart ).toString();
            }

            fMiscField.setText( displayString );
            fMiscField.setVisible( true );
        }
        else
        {
            // String is empty. Deactivate the Misc field.
            fMiscField.setVisible( false );
            // Restores the background captured when the field was created.
            fMiscField.setBackground( miscBackgroundColor );
            fMiscField.setText( "" );
            // An empty string also ends incremental search in the view, so this call needs the
            // view that cleanup clears.
            sCWView.endIncSearch();
        }
    }

    /**
     * Cleanup this status bar
     */
    void cleanup()
    {
        sCWView.removeIncSearchObserver( this );
        // After this, setMiscField("") cannot reach a view.
        sCWView = null;
    }
}
