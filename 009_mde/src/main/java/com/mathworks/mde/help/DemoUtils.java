/*
 * Shows a demo item either as a page in the help browser or by asking MATLAB to run its demowin
 * function, then records the item as the current demo. The four public methods all delegate to one
 * private displayDemo that picks the route from the item's type, filename and callback. When
 * demowin is called, the help browser gets a wait cursor that an ExplorerCompletionObserver resets
 * once the call completes. setWaitCursor and CursorHandler make sure each cursor change happens on
 * the Swing event dispatch thread.
 */
package com.mathworks.mde.help;

import com.mathworks.html.CharsetDetectionStrategy;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DemoInfoItem;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeUtils;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Helpers for displaying demos, either in the help browser or through
 * MATLAB's demowin command.
 */
public class DemoUtils
{
    /**
     * Shared MATLAB interface through which every demowin call is issued.
     */
    private static Matlab sMatlab = new Matlab();

    private DemoUtils()
    {
    }

    public static boolean displayDemoAndHighlightKeywords(DemoInfoItem demoItem, Component helpBrowser, String[] keywordsToHighlight)
    {
        return displayDemo(demoItem, null, helpBrowser, keywordsToHighlight);
    }

    public static boolean displayDemo(DemoInfoItem demoItem, Component helpBrowser)
    {
        return displayDemo(demoItem, null, helpBrowser, null);
    }

    public static boolean displayDemo(DemoInfoItem demoItem, String callback, Component helpBrowser)
    {
        return displayDemo(demoItem, callback, helpBrowser, null);
    }

    /**
     * With a non-empty type, a filename is shown in the browser, type M-file shows the demo's HTML
     * page, and any other type runs demowin with empty description and URL. That demowin call uses
     * the callback, or the source if the callback is empty. With no type but a callback, demowin
     * runs on the callback with a description. With neither, nothing happens and false is
     * returned. Only a null callback falls back to the item's own; an empty string does not.
     */
    private static boolean displayDemo(DemoInfoItem demoItem,
                                       String callback,
                                       final Component helpBrowser,
                                       String[] keywordsToHighlight)
    {
        boolean displayedOK = false;
        if (callback == null) {
            callback = demoItem.getCallback();
        }

        if (isNotEmpty(demoItem.getType())) {
            if (isNotEmpty(demoItem.getFilename())) {
                displayFileInHelpBrowser(demoItem.getFilename(), keywordsToHighlight);
            }
            else if ("M-file".equals(demoItem.getType())){
                String demosroot = getDemosroot(demoItem.getXmlFilename());
                // Example: demosroot /r/demos and source mydemo give /r/demos/html/mydemo.html,
                // which passes through DemoInfoUtils.getLocalizedDemoFilename before display.
                String toDisplay = demosroot + "/html/" + demoItem.getSource() + ".html";
                displayFileInHelpBrowser(DemoInfoUtils.getLocalizedDemoFilename(toDisplay), keywordsToHighlight);
            }
            else {
                String demoCommand = demoItem.getSource();
                if (isNotEmpty(callback)) {
                    demoCommand = callback;
                }

                // The wait cursor is set only for a non-null browser; the observer also checks for
                // null before resetting it.
                if (helpBrowser != null) {
                    setWaitCursor(helpBrowser, true);
                }

                sMatlab.fevalConsoleOutput("demowin",
                                           new Object[] { demoCommand,
                                                          demoItem.getProduct(),
                                                          demoItem.getLabel(),
                                                          "",
                                                          "",
                                                          keywordsToHighlight},
                                           0,
                                           new ExplorerCompletionObserver(helpBrowser));
            }

            setCurrentDemoId(demoItem);

            displayedOK = true;
        }
        else if (isNotEmpty(callback)) {
            String demoDescription = demoItem.getTextDescription();

            if (helpBrowser != null) {
                setWaitCursor(helpBrowser, true);
            }

            // When a filename is set, the file's contents replace the item's text description, and
            // the same file is also passed as a URL.
            if (isNotEmpty(demoItem.getFilename())) {
                demoDescription = readFileIntoDescription(demoItem.getFilename());
            }

            String filenameUrl;
            if (isNotEmpty(demoItem.getFilename())) {
                filenameUrl = XMLUtils.filePathAsUrl(demoItem.getFilename());
            }
            else {
                filenameUrl = "";
            }

            sMatlab.fevalConsoleOutput("demowin",
                                       new Object[] {callback,
                                                     demoItem.getProduct(),
                                                     demoItem.getLabel(),
                                                     demoDescription,
                                                     filenameUrl,
                                                     keywordsToHighlight},
                                       0,
                                       new ExplorerCompletionObserver(helpBrowser));

            setCurrentDemoId(demoItem);

            displayedOK = true;
        }

        return displayedOK;
    }

    /*
     * Shows the file in the help browser, highlighting the given keywords.
     */
    private static void displayFileInHelpBrowser(String filename, String[] keywordsToHighlight)
    {
        HelpBrowser.setCurrentLocationAndHighlightKeywords(filename, getStrategyForFile(filename), keywordsToHighlight, false);
    }

    /**
     * The pattern is case-sensitive and matches names ending in .htm or .html, which get charset
     * auto-detection. Example: page.html auto-detects, while page.HTML and demo.txt use the
     * default charset.
     */
    private static CharsetDetectionStrategy getStrategyForFile(String filename)
    {
        if (filename.matches(".*\\.html?$")) {
            return CharsetDetectionStrategy.getAutoDetectStrategy();
        }

        return CharsetDetectionStrategy.getDefaultCharsetStrategy();
    }

    private static void setCurrentDemoId(DemoInfoItem demoItem)
    {
        // Items that are not tree items are always recorded; tree items are recorded only when
        // HelpTreeUtils reports their tree node as valid.
        if (!(demoItem instanceof DemoTreeItem) || HelpTreeUtils.isValidTreeNode(((HelpTreeItem)demoItem).getTreeNode())) {
            HelpBrowser.setCurrentDemoId(DemoInfoUtils.getIdentifier(demoItem));
        }
    }

    /*
     * Turns the cursor back to normal when the command is done executing.
     */
    private static class ExplorerCompletionObserver implements CompletionObserver
    {
        private Component component;

        private ExplorerCompletionObserver(Component component)
        {
            this.component = component;
        }

        /**
         * Runs when the MATLAB call finishes and resets the cursor through setWaitCursor, which
         * moves the change to the event dispatch thread if needed.
         */
        public void completed(int id, Object obj)
        {
            if (component != null) {
                setWaitCursor(component, false);
            }
        }
    }

    /*
     * Turn the waiting cursor either on or off, on the event dispatch thread.
     */
    static void setWaitCursor(Component component, boolean onOrOff)
    {
        // Swing components must be changed on the event dispatch thread. From any other thread the
        // call is re-posted through CursorHandler, whose run calls this method again and then
        // takes the else branch.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new CursorHandler(component, onOrOff));
        }
        else {
            Cursor cursor = onOrOff ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
            component.setCursor(cursor);
        }
    }

    /**
     * Runnable carrying the component and the flag so setWaitCursor can be replayed on the event
     * dispatch thread.
     */
    private static class CursorHandler implements Runnable
    {
        private Component component;
        private boolean onOrOff;

        private CursorHandler(Component component, boolean onOrOff)
        {
            this.component = component;
            this.onOrOff = onOrOff;
        }

        public void run()
        {
            DemoUtils.setWaitCursor(component, onOrOff);
        }
    }

    /**
     * Finds the demos root for an XML filename by passing the demos directory names from HelpUtils
     * to DemoInfoUtils.getDemosroot.
     */
    static String getDemosroot(String filename)
    {
        return getDemosroot(filename, HelpUtils.getDemosDirectoryName());
    }

    private static String getDemosroot(String filename, String[] demosDirectoryNameArray)
    {
        return DemoInfoUtils.getDemosroot(filename, demosDirectoryNameArray);
    }

    /**
     * Returns the file's contents, or null if reading fails. A path starting with $docroot is
     * first resolved against the documentation root. If that resolved file does not exist, the
     * result is a message linking to the help error page; any other missing path gives a message
     * naming the path. The localized strings serve as MessageFormat patterns, with the link or
     * path as argument.
     */
    private static String readFileIntoDescription(String filename)
    {
        String description;

        // a $docroot path that can't be found points to the help error page
        boolean isDocRooted = false;
        if (filename.startsWith("$docroot")) {
            filename = resolveDocrootPrefix(filename);
            isDocRooted = true;
        }

        if (new File(filename).exists()) {
            try {
                description = FileUtils.readFileToString(new File(filename));
            }
            catch (IOException ie) {
                description = null;
            }
        }
        else if (isDocRooted) {
            description = MessageFormat.format("<p><p>" + HelpUtils.getLocalizedString("demos.cantfinddemoinhelp") + "<p>",
                                               "file:/" + getHelpErrPage());
        }
        else {
            description = MessageFormat.format("<p><p>" + HelpUtils.getLocalizedString("demos.cantfinddemo") + "<p>",
                                               filename);
        }

        return description;
    }

    private static String resolveDocrootPrefix(String filename)
    {
        // substring(8) drops exactly the eight characters of the $docroot prefix; the rest is
        // appended to the localized documentation root after a slash.
        return HelpUtils.getLocalizedFilename(MLHelpServices.getDocRoot()) + "/" + filename.substring(8);
    }

    private static String getHelpErrPage()
    {
        // The caller prefixes this path with file:/ to form the link in the missing-demo message.
        return Matlab.matlabRoot() + "/toolbox/local/helperr.html";
    }

    private static boolean isEmptyOrNull(String value)
    {
        return (value == null) || (value.length() == 0);
    }

    private static boolean isNotEmpty(String value)
    {
        return !isEmptyOrNull(value);
    }
}
