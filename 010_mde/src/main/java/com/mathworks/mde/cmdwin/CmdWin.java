/*
 * Builds the single Command Window desktop client during class loading. It wraps the shared
 * XCmdWndView's scroll pane and installs the editor kit, the title, a File/Edit menu bar and a
 * status bar. It then starts the MATLAB interface and execution services, and subscribes the tab
 * action, caret and view to execution events. Desktop registration is deferred with
 * SwingUtilities.invokeLater to a nested listener, which then keeps the find dialog in step with
 * activation, docking, undocking and closing. The view, kit and status bar sit in static fields,
 * so static helpers and the nested listener can reach them without the instance.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.util.Assert;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * This class implements the Command Window DTClient.
 */
public class CmdWin extends DTClientBase
{
    // Constants
    private static final String sTitle = "Command Window";

    // View Stuff
    private static XCmdWndView sCWView;
    private static CmdWinEditorKit sKit;

    // Components
    private MJMenuBar fMenuBar;
    private static CmdWinStatusBar sStatusBar;

    // Resource Bundle
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    // ------------------------------------------------------------------------
    // Singleton
    // ------------------------------------------------------------------------
    private static final CmdWin sCmdWin = new CmdWin();

    /**
     * Runs once, while sCmdWin is statically initialized. It uses sRes, which is already set
     * because sRes is declared above sCmdWin and static fields initialize in textual order.
     */
    private CmdWin()
    {   
        Assert.enableAssertions(1);
        
        // Create the XCmdWView   
        sCWView = XCmdWndView.getInstance();    
        MJScrollPane scrollPane = sCWView.getScrollPane();

        // CmdWin
        setLayout(new BorderLayout());
        // BorderLayout.add with no constraint places the scroll pane in CENTER, so it fills the
        // client.
        add(scrollPane);
        sKit = CmdWinEditorKit.getInstance();        
        sCWView.setEditorKit(sKit);

        // TITLE
        if (CmdWinMLIF.isStudentVersion())
        {
            // Student builds put the resource-bundle prefix on the full title, while the short
            // title keeps the plain name.
            setTitle(sRes.getString("title.StudentVersion") +
                     " " + sTitle);
            setShortTitle(sTitle);
        }
        else
        {
            setTitle(sTitle);
        }

        // Get the menus from the view
        MJMenu fileM = sCWView.getFileMenu();
        MJMenu editM = sCWView.getEditMenu();

        // Menubar
        fMenuBar = new MJMenuBar();      
        fMenuBar.setName("cw_MenuBar");
        // File is added before Edit, which sets their left-to-right order in the bar.
        fMenuBar.add(fileM);
        fMenuBar.add(editM);
        setMenuBar(fMenuBar);

        // Status Bar        
        sStatusBar = new CmdWinStatusBar(sCWView);
        setStatusBar(sStatusBar);

        // ML IF
        CmdWinMLIF.getInstance();
        // MLExecuteServices
        CmdWinExecuteServices.createServices();

        // Add Listeners
        MLExecuteServices.addMLExecutionListener(CWTabAction.getInstance());
        // The tab action, caret and view singletons are each subscribed here, and the constructor
        // runs only once.
        MLExecuteServices.addMLExecutionListener(XCaret.getInstance());
        MLExecuteServices.addMLExecutionListener(XCmdWndView.getInstance());

        setName("cw_DTClientBase");
        // Queues desktop registration on the event-dispatch thread, so it runs after this
        // constructor has returned; run() then calls getParentDesktop() on the finished object.
        SwingUtilities.invokeLater(new CWDTClientListener(this));
    }

  //--------------------------------------------------------------------------
    /**
     * Get the only instance of this.  When running fake (for testing),
     * the instance is shown in a JFrame.
     * @return CmdWin
     */
    public static CmdWin getInstance()
    {
        // In fake mode every call wraps the singleton in a new 500x600 test frame. Otherwise the
        // already built instance is returned untouched.
        if (CmdWinMLIF.isFake())
        {
            MJFrame frame = new MJFrame("Test Command Window");
            frame.getContentPane().add(sCmdWin);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt)
                {
                    if (CmdWinMLIF.isFake())
                    {
                        // Exits the JVM only while still in fake mode.
                        System.exit(0);
                    }
                }
                
                // Put the focus back into the CmdWinView
                public void windowActivated(WindowEvent evt)
                {
                    // Reactivating the test frame returns keyboard focus to the view.
                    sCWView.requestFocus();
                }
            });
            frame.pack();
            frame.setSize(500, 600);
            frame.setVisible(true);
        }
        return sCmdWin;
    }

    static CmdWinStatusBar getStatusBar()
    {
        return sStatusBar;
    }


    public void requestFocus()
    {
        sCWView.requestFocus();
    }

    static void resetMenuBar()
    {
        // Reinstalls the menu bar built in the constructor, replacing any bar set since. The null
        // check covers a call made before the singleton's construction has finished.
        if (sCmdWin != null) sCmdWin.setMenuBar(sCmdWin.fMenuBar);
    }

    public boolean hasFocus()
    {
        return sCWView.hasFocus();
    }

    /**
     * Both the deferred Runnable and the client listener that it registers, so one object carries
     * the find-dialog wiring.
     */
    private static class CWDTClientListener
        extends DTClientAdapter
        implements Runnable
    {
        private final CmdWin cmdWin;

        private CWDTClientListener(CmdWin cmdWin)
        {
            this.cmdWin = cmdWin;
        }
            
        public void clientActivated(DTClientEvent event)
        {
            // Registers the view with the find dialog under the window title only while the view
            // reports no FindParentListener.
            if (sCWView.getFindParentListener() == null)
            {
                FindDialog.registerComponent(sCWView,
                                             new String[] { sTitle },
                                             2, 
                                             sTitle);
            }
        }

        public void clientDocked(DTClientEvent event)
        {
            FindParentListener l = sCWView.getFindParentListener();
            if (l != null) l.docked(sCWView);
        }

        public void clientUndocked(DTClientEvent event)
        {
            FindParentListener l = sCWView.getFindParentListener();
            if (l != null) l.undocked(sCWView);
        }

        public void clientClosing(DTClientEvent event)
        {
            FindParentListener l = sCWView.getFindParentListener();
            // The find listener hears about closing before the view is unregistered from
            // FindDialog.
            if (l != null) l.closing(sCWView);   
            FindDialog.unregister(sCWView);
        }

        public void run()
        {
            // Runs on the event-dispatch thread and subscribes this adapter to the parent
            // desktop's events for this client.
            cmdWin.getParentDesktop().addClientListener(cmdWin, this);
        }
    }

    // ------------------------------------------------------------------------
    // main
    // ------------------------------------------------------------------------
    public static void main(String[] args)
    {
        // Just testing
        CmdWin.getInstance();
    }
}
