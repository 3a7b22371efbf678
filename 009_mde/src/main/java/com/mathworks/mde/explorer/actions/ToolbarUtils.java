/*
 * Styles Explorer toolbars and keeps their customization across sessions. register adds a
 * right-click menu that opens the desktop customization panel, and registers with the desktop
 * toolbar registry a registrant that holds the configuration in force. Each configuration update
 * is saved to an XML file in the preferences directory, rebuilds the toolbar, reapplies the look
 * and reattaches the context listener to the new children. load reads that file back and
 * reconciles it with the tool set, falling back to the default.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarFactory;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolBarRegistry;
import com.mathworks.mwswing.desk.DTToolSet;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class ToolbarUtils
{
    private ToolbarUtils( )
    {
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.mde.explorer.resources.RES_Explorer" ); //$NON-NLS-1$

    /**
     * Sets a border that draws only the top and bottom edges, turns off floating and makes each
     * child transparent, then returns the same toolbar so calls can be chained. Each child is cast
     * to JComponent, so every child must be one.
     */
    public static JToolBar fixLook( final JToolBar argToolBar )
    {
        argToolBar.setBorder( new LineBorder( new Color( 190, 190, 192 ) ) {
            public void paintBorder( Component argComp, Graphics argGraphics, int argX, int argY, int argWidth, int argHeight )
            {
                // The previous color is restored afterwards so later painting with this Graphics
                // is not affected.
                Color oldColor = argGraphics.getColor( );
                argGraphics.setColor( lineColor );
                // Only the top edge and then the bottom edge are drawn; the left and right sides
                // are left off.
                argGraphics.drawLine( argX, argY, argWidth - 1, argY );
                argGraphics.drawLine( argX + argWidth - 1, argY + argHeight - 1, argX, argY + argHeight - 1 );
                argGraphics.setColor( oldColor );
            }
        } );
        argToolBar.setFloatable( false );
        for (int index = 0; index < argToolBar.getComponentCount( ); index++) {
            ( (JComponent) argToolBar.getComponent( index ) ).setOpaque( false );
        }
        return argToolBar;
    }

    static void register( final DTToolBarInfo argInfo, final JToolBar argComponent )
    {
        // Set up context menu for the toolbar
        final MJPopupMenu popup = new MJPopupMenu( );
        popup.add( new MJAbstractAction( sRes.getString( "toolbar.popup.customize" ) ) { //$NON-NLS-1$
            public void actionPerformed( ActionEvent event )
            {
                MLDesktop.getInstance( ).showToolBarCustomizationPanel( argInfo.getKey( ) );
            }
        } );
        // Add a mouse listener to the whole toolbar to get the context menu
        final MouseAdapter contextListener = new MouseAdapter( ) {
            public void mouseReleased( MouseEvent argEvent )
            {
                // On the Macintosh the platform popup trigger is used; on other platforms any
                // right-button release opens the menu.
                if (MJUtilities.isMacintoshPopupTrigger( argEvent ) ||
                    ( !PlatformInfo.isMacintosh( ) && SwingUtilities.isRightMouseButton( argEvent ) )) {
                    popup.show( argEvent.getComponent( ), argEvent.getX( ), argEvent.getY( ) );
                }
            }
        };
        // This listener covers clicks on the toolbar itself; updateToolBars also attaches it to
        // each child button.
        argComponent.addMouseListener( contextListener );
        // Add a registrant so that we have some customization of the toolbar
        MLDesktop.getInstance( ).getToolBarRegistry( ).register( argInfo.getKey( ), new DTToolBarRegistry.Registrant( ) {
            // Holds the configuration in force, which is returned to the registry; the initializer
            // below sets it first.
            private DTToolBarConfiguration sConfig;
            {
                // Apply the saved configuration, or the default one
                updateToolBars( argInfo.getKey( ), ToolbarUtils.load( argInfo.getKey( ),
                                                                      argInfo.getToolSet( ),
                                                                      argInfo.getDefaultConfig( ) ) );
            }

            public String getToolBarLabel( String argKey )
            {
                return argInfo.getLabel( );
            }

            public DTToolBarInfo getToolBarInfo( String argKey )
            {
                return argInfo;
            }

            public DTToolBarConfiguration getToolBarConfiguration( String argKey )
            {
                return sConfig;
            }

            // Called first from the initializer with the loaded configuration and later by the
            // registry after a customization; every call writes the file, so even the default
            // layout is saved on first registration.
            public void updateToolBars( String argKey, DTToolBarConfiguration argConfig )
            {
                sConfig = argConfig;
                ToolbarUtils.save( argInfo, sConfig );
                DTToolBarFactory.udpateToolBar( argComponent, argInfo.getToolSet( ), sConfig, Explorer.getInstance( ) );
                fixLook( argComponent );
                // We must add more context listeners if there are any new components
                for (int index = 0; index < argComponent.getComponentCount( ); index++) {
                    // Removing before adding means each child ends up with exactly one copy of the
                    // listener across repeated updates, including children kept through the
                    // rebuild.
                    argComponent.getComponent( index ).removeMouseListener( contextListener );
                    argComponent.getComponent( index ).addMouseListener( contextListener );
                }
            }
        } );
    }

    /**
     * Writes to "doc_toolbar_" + key + "_r4.xml" in the preferences directory; key
     * "documents.cwd", for example, gives doc_toolbar_documents.cwd_r4.xml. Any exception is
     * logged and not rethrown.
     */
    static void save( final DTToolBarInfo argInfo, final DTToolBarConfiguration argConfig )
    {
        // Store the configuration in the preferences directory
        try {
            File configFile = new File( new File( Prefs.getPropertyDirectory( ) ), "doc_toolbar_" + //$NON-NLS-1$
                                                                                    argInfo.getKey( ) + "_r4.xml" ); //$NON-NLS-1$
            FileOutputStream out = new FileOutputStream( configFile );
            Document xml =
                    DocumentBuilderFactory.newInstance( )
                            .newDocumentBuilder( )
                            .newDocument( );
            // The configuration's element becomes the document root, and the document is written
            // as UTF-8.
            xml.appendChild( argConfig.toXML( xml, null ) );
            XMLUtils.serializeXML( xml, new OutputStreamWriter( out, "utf-8" ), "utf-8" ); //$NON-NLS-1$ //$NON-NLS-2$
            out.close( );
        }
        catch ( Exception e ) {
            Log.logException( e );
        }
    }

    /**
     * Reads the same file name that save writes. It returns the default when the file does not
     * exist or when opening, parsing or reconciling throws; otherwise it returns the saved
     * configuration reconciled with the tool set.
     */
    static DTToolBarConfiguration load( final String argKey,
                                        final DTToolSet argToolSet,
                                        final DTToolBarConfiguration argDefault )
    {
        File configFile = new File( new File( Prefs.getPropertyDirectory( ) ), "doc_toolbar_" + //$NON-NLS-1$
                                                                                argKey + "_r4.xml" ); //$NON-NLS-1$
        DTToolBarConfiguration result = argDefault;
        // Check if we have a customized version of the toolbar
        if (configFile.exists( )) {
            try {
                // Load an existing configuration
                FileInputStream in = new FileInputStream( configFile );
                try {
                    BufferedReader reader = new BufferedReader( new InputStreamReader( in, "utf-8" ) ); //$NON-NLS-1$
                    SimpleDOMParser parser = new SimpleDOMParser( );
                    SimpleElement el = parser.parse( reader );
                    result = DTToolBarFactory.reconcile( argToolSet, new DTToolBarConfiguration( el ), argDefault );
                }
                finally {
                    // Closes the stream even when parsing fails; the exception then reaches the
                    // outer catch.
                    in.close( );
                }
            }
            catch ( Exception e ) {
                // Falls back to the default whenever reading, parsing or reconciling fails.
                result = argDefault;
            }
        }
        return result;
    }
}
