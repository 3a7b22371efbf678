package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.window.WindowActivator;

import com.mathworks.html.Url;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.LanguageLocale;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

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

    static String getLocalizedString(String key) {
        return sRes.getString(key);
    }

    static boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }

    /** The language of the documentation for the user's locale. */
    static LanguageLocale getDefaultLanguageLocale() {
        return LanguageLocale.fromLocale(Locale.getDefault());
    }

    static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /** The documentation's language can be chosen only when the user's language is not English. */
    static boolean canOverrideDocLocale() {
        return getDefaultLanguageLocale() != LanguageLocale.ENGLISH;
    }

    /** The folders of a demos root that hold the demos' pages, in the order they are looked for. */
    static String[] getDemosDirectoryName() {
        return new String[] {"html"};
    }

    /** The file of a page in the user's language; the pages here are in English only. */
    static String getLocalizedFilename(String filename) {
        return filename;
    }

    static Url getLocalizedUrl(Url url) {
        return url;
    }

    static String getMapfileName(String product, String mapName) {
        return MLHelpServices.getMapfileName(product, mapName);
    }

    static boolean isSelectedPath(JTree tree, TreePath path) {
        return path != null && path.equals(tree.getSelectionPath());
    }

    /** Scrolls the tree so that the node's row is in the middle of a view of that height. */
    static void scrollToNode(JTree tree, TreePath path, int viewHeight) {
        Rectangle bounds = tree.getPathBounds(path);
        if (bounds != null) {
            tree.scrollRectToVisible(new Rectangle(bounds.x, bounds.y - (viewHeight - bounds.height) / 2, bounds.width, viewHeight));
        }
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
