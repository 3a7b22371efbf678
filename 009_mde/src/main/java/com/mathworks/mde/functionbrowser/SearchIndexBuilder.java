/*
 * Asks whether to rebuild the help search index. If the user agrees, it runs the builddocsearchdb
 * script on the MATLAB thread for each installed product with reference pages in a local
 * directory, then opens the function browser through FunctionBrowser.utOpen. build opens the
 * browser at once when the doc root's helpsearch directory is not writable or the user answers No.
 * On Yes it creates a progress dialog and starts a SearchBuilder. The builder indexes one product
 * per MATLAB-thread pass, then on the event thread advances the shared index and the bar and
 * starts again until every product is done or the dialog is closed.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.Dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class SearchIndexBuilder {
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser"); //NON-NLS

    /**
     * Lists the installed products that have reference pages in a local help directory.
     */
    static List<LocalHelpProductItem> getInstalledProductHelpLocations() {
        List<LocalHelpProductItem> localHelpLocations = new ArrayList<LocalHelpProductItem>();

        HelpInfoItem[] refDataItems = HelpInfo.getToplevelProductHelpInfo();
        // Only products that report reference pages and whose help location is an existing
        // directory are kept; the list can be empty.
        for (HelpInfoItem refDataItem : refDataItems) {
            if (refDataItem.hasRefPages()) {
                File helpLoc = new File(refDataItem.getHelpLoc()); 
                if (helpLoc.isDirectory()) {
                    localHelpLocations.add(new LocalHelpProductItem(refDataItem.getProductName(), refDataItem.getHelpLoc()));
                }
            }
        }
        return localHelpLocations;
    }

    /**
     * Inform the user that the search index is stale, then build the new index.
     */
    static void build(Rectangle launchArea, JTextComponent textComponent, String selectedText) {
        // When the helpsearch directory can't be written, nothing is rebuilt: the rebuild
        // preference is cleared and the browser opens straight away.
        if (!isWritableDocroot()) {
            Prefs.setBooleanPref("JapaneseSearchIndexRebuild", false);
            FunctionBrowser.utOpen(launchArea, textComponent, selectedText);
        } else {
            // Any answer other than Yes or No, such as Cancel, leaves the preference set and opens
            // nothing.
            int n = Dialogs.showOptionalConfirmDialog(new MJDialogParent(),
                    sRes.getString("SearchIndexBuilder.SearchIndBuild"),
                    "MATLAB",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    "JapaneseSearchIndexRebuildNoShow",
                    JOptionPane.NO_OPTION,
                    true);

            // No
            if (n == JOptionPane.NO_OPTION) {
                Prefs.setBooleanPref("JapaneseSearchIndexRebuild", false);
                FunctionBrowser.utOpen(launchArea, textComponent, selectedText);
            }
            // Yes
            else if (n == JOptionPane.YES_OPTION) {
                /*
                 * Show the progress bar, set the bar in motion, and keep it there
                 * until the job's completion, or until the user closes it
                 */
                List<LocalHelpProductItem> localHelpLocations = getInstalledProductHelpLocations();
                // The dialog and the builder share this list, so the bar's maximum is the number
                // of products the builder walks.
                MJProgressFrame pFrame = new MJProgressFrame(localHelpLocations);
                pFrame.setVisible(true);
                // The preference is cleared as the rebuild starts, before any product is indexed.
                Prefs.setBooleanPref("JapaneseSearchIndexRebuild", false);
                new SearchBuilder(localHelpLocations, pFrame, launchArea, textComponent, selectedText).start();
            }
        }
    }

    /**
     * Verify that the 'helpsearch' directory under the doc root exists and a file can be created in it
     */
    private static boolean isWritableDocroot() {
        
        // Write access is tested in techdoc/helpsearch under the doc root.
        String helpSearchDir = MLHelpServices.getDocRoot() + File.separator + "techdoc" + File.separator + "helpsearch";  //NON-NLS
        File f = new File(helpSearchDir);
        if (!f.exists() || !f.isDirectory() ) {
            return false;
        } else {
            try {
                f = new File(helpSearchDir + File.separator + "test.txt");  //NON-NLS
                // An exception counts as not writable; a false return because the file already
                // exists still counts as writable.
                f.createNewFile();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * A product name and its local help location
     */
    private static class LocalHelpProductItem {
        private String iHelpLocation = ""; //NON-NLS
        private String iProductName = ""; //NON-NLS

        public LocalHelpProductItem(String name, String location) {
            iHelpLocation = location;
            iProductName = name;
        }

        String getHelpLocation() {
            return iHelpLocation;
        }

        String getProductName() {
            return iProductName;
        }
    }

    /**
     * Displays a progress bar with message text
     */
    private static class MJProgressFrame extends MJDialog {

        private MJProgressBar  iProgressBar;

        public MJProgressFrame(List<LocalHelpProductItem> localHelpItemList) {
            super(new MJDialogParent());
            this.setAlwaysOnTop(true);
            iProgressBar = new MJProgressBar();
            iProgressBar.setMaximum(localHelpItemList.size());
            // Minimum -1 means index 0 already fills part of the bar, e.g. with 3 products value 0
            // fills a quarter.
            iProgressBar.setMinimum(-1);
            iProgressBar.setValue(0);
            iProgressBar.setStringPainted(true);
            // Index 0 is read here, so the list must not be empty.
            setIndex(localHelpItemList, 0);
            getContentPane().add(iProgressBar, BorderLayout.CENTER);
            this.setSize(new Dimension(400, 75));
            WindowUtils.centerWindowOnParent(this);
        }

        void setIndex(List<LocalHelpProductItem> localHelpItemList, int i) {
            iProgressBar.setValue(i);
            // MATLAB gets a message of its own; other products get the generic message followed by
            // the product name.
            if (localHelpItemList.get(i).getProductName().equals("MATLAB")) { //NON-NLS
                iProgressBar.setString(sRes.getString("SearchIndexBuilder.BuildingMsgMATLAB"));
            } else {
                iProgressBar.setString(sRes.getString("SearchIndexBuilder.BuildingMsg") + " " + localHelpItemList.get(i).getProductName());
            }
        }
    }

    /**
     * Runs the builddocsearchdb script to rebuild the search index database for each local product, then opens the tooltip
     */
    private static class SearchBuilder extends MatlabWorker {

        private List<LocalHelpProductItem> iLocalHelpItemList;
        /**
         * Product for the next MATLAB-thread pass; advanced only in runOnAWTEventDispatchThread.
         */
        private int iIndex = 0;
        private Rectangle iLaunchArea;
        private JTextComponent iTextComponent;
        private String iSelectedText;
        /**
         * Progress dialog; whether it is still shown is checked after each product, and closing it
         * stops the loop.
         */
        MJProgressFrame iProgressFrame;

        public SearchBuilder(List<LocalHelpProductItem> localHelpItemList, MJProgressFrame pFrame, Rectangle launchArea, JTextComponent textComponent, String selectedText) {
            iLocalHelpItemList = localHelpItemList;
            iLaunchArea = launchArea;
            iTextComponent = textComponent;
            iSelectedText = selectedText;
            iProgressFrame = pFrame;
        }

        public void runOnAWTEventDispatchThread(Object obj) {
            // The index is advanced first, so with 3 products passes run for 0, 1 and 2, and the
            // call that reaches 3 closes the dialog and opens the browser.
            iIndex++;

            if (iIndex == iLocalHelpItemList.size() || !iProgressFrame.isDisplayable() || !iProgressFrame.isVisible()) {
                iProgressFrame.dispose();
                FunctionBrowser.utOpen(iLaunchArea, iTextComponent, iSelectedText);
            } else {
                iProgressFrame.setIndex(iLocalHelpItemList, iIndex);
                // Starts this worker again for the next product, whose message is already shown in
                // the dialog.
                this.start();
            }
        }

        public Object runOnMatlabThread() {
            // Any exception is swallowed and null is returned, so the following event-thread step
            // still moves on to the next product.
            try {
                Matlab.mtFeval("builddocsearchdb", new Object[]{iLocalHelpItemList.get(iIndex).getHelpLocation()}, 0); //NON-NLS
            } catch (Exception e) {}
            return null;
        }
    }

}
