package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.window.WindowActivator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

class HelpUtils {
    private final static String RESDIR = "com.mathworks.mlwidgets.help.resources.";
    /**
     * The bundle is loaded when the class is initialised, and a missing bundle fails that
     * initialisation.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HelpInfo");

    static void placeComponentInFrame(MJPanel comp) {
        // When Matlab is not available, as in a run from HelpNavigator.main, an MJStartup is
        // created before the frame.
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }
        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(comp,BorderLayout.CENTER);
        frame.setSize(800,600);
        frame.setLocation(20,40);
        frame.setVisible(true);
        frame.setTitle(comp.getName());
        frame.addWindowListener ( new MyWindowActivator ( frame ) );
    }

    private static class MyWindowActivator extends WindowActivator {
        public MyWindowActivator ( Frame owner ) {
            super ( owner );
        }

        /**
         * Closing this frame ends the whole JVM.
         */
        public void windowClosing ( WindowEvent e ) {
            System.exit(0);
        }
    }

}
