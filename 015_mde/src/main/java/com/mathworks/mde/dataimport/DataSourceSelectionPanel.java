/*
 * Shows a preview of the data to be imported, from either a file or the clipboard, and lets the
 * user go on to the next wizard step. Preview text, the variable list and per-variable data are
 * all requested through the shared ImportProxy as events, and the results come back through
 * setPreviewTextContents, setPreviewTabList and the addVariablePreviewData overloads.
 * setPreviewTabList builds one tab for each usable variable, plus an optional play-button tab for
 * movie, image or sound files. Variable previews are cached by ValueSpecification key, and the
 * viewer that asked for each key is remembered so it can be filled in when the data arrives.
 * Changes to fNextAvailable are announced by touching the "NAVIGATION_CHANGED" client property.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.ImportFileChooser;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This panel represents the source of the data to be imported -
// such as "from a file named abc.mat" or "from the clipboard".
class DataSourceSelectionPanel extends MJPanel implements IVariableContentsOwner {
    
    /**
     * fDataSourceType always holds one of these two constants, and isDataSourceFile and
     * isDataSourceClipboard compare against them with equals.
     */
    private static final String SOURCE_TYPE_FILE = "FILE";
    private static final String SOURCE_TYPE_CLIPBOARD = "CLIPBOARD";

    /**
     * Action commands for the preview button; its listener picks the proxy request by comparing
     * the command with each of these.
     */
    private static final String MOVIE = "MOVIE";
    private static final String IMAGE = "IMAGE";
    private static final String SOUND = "SOUND";
    
    /**
     * Variable names that isUsed treats as header variables; such a tab is shown only when the
     * matching header array is non-null.
     */
    private static final String ROW_HEADERS = "rowheaders";
    private static final String COL_HEADERS = "colheaders";

    /**
     * Sentinel stored in fVarPreviewImag when a preview has no imaginary part, because a Hashtable
     * rejects null values; getVariablePreviewData turns it back into null.
     */
    private static final Object EMPTY_IMAGINARY_PLACEHOLDER = new Object();
    
    /**
     * Set in the constructor before refreshPreviewBorder reads it, so it is non-null for the
     * panel's lifetime.
     */
    private String fDataSourceType;
    private File fFileToImport;
    private DataPreviewPanel fDataPreviewPanel;

    private ImportProxy fImportProxy;
   
    // hashtables used for caching preview data
    private Map<String,Object> fVarPreviewReal;
    /**
     * Written together with fVarPreviewReal under the same key, so a key found in the real map
     * always has an imaginary entry as well.
     */
    private Map<String,Object> fVarPreviewImag; 
    // hashtable used for mapping specs to requestors 
    // (the one who has requested the var preview)
    private Map<String, VariableContentsViewer> fRequestorHashtable; 
    
    /**
     * Reported by isNextAvailable. setPreviewTabList sets it from the tab list it builds, and
     * handleNextEnabled clears it when calculateNextAvailable returns false.
     */
    private boolean fNextAvailable;
    
    private ImportWizardContents fIwc;
    
    /**
     * fDataSourceType must be assigned before refreshPreviewBorder runs, because that method uses
     * it to choose the title and which preview to request. In file mode it reads fFileToImport's
     * absolute path, so a file must be supplied unless fromClipboard is true.
     */
    DataSourceSelectionPanel(ImportWizardContents iwc, ImportProxy importProxy, File fileToImport, boolean fromClipboard) {
        
        super();        
        
        fFileToImport = fileToImport;
        fNextAvailable = false;

        fImportProxy = importProxy;
        fIwc = iwc;

        fVarPreviewReal = new Hashtable<String,Object>();
        fVarPreviewImag = new Hashtable<String,Object>();
        fRequestorHashtable = new Hashtable<String,VariableContentsViewer>();
        
        if(fromClipboard) {
            fDataSourceType = SOURCE_TYPE_CLIPBOARD;
        }
        else {
            fDataSourceType = SOURCE_TYPE_FILE;
        }
        
        // The flag is true when there is something to preview, meaning a clipboard source or a
        // non-null file.
        fDataPreviewPanel = new DataPreviewPanel(fImportProxy, (fromClipboard || (fileToImport != null)), fIwc);
        
        // Sets the title and placeholder text and fires the first requestFilePreview. If proxy
        // registration is not yet complete, the proxy queues that event until it is.
        refreshPreviewBorder();
        
        setLayout(new BorderLayout());
        
        add(fDataPreviewPanel, BorderLayout.CENTER);
        
        // Both commands re-set the same source type and then signal a navigation change, so
        // listeners see the initial Next state.
        if(!fromClipboard) {
            fileCommand();
        }
        else {
            clipboardCommand();
        }    
        
        // set the colors of the synthesized widgets
        resetColors();
    }

    /**
     * Swing components must be changed on the event dispatch thread, so calls made from any other
     * thread are posted there with invokeLater.
     */
    void resetColors() {
        if (SwingUtilities.isEventDispatchThread()) {
            resetColorsDispatch();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    resetColorsDispatch();
                }
            });
        }
    }

    /**
     * Applies the current text and background color preferences to the preview area.
     */
    private void resetColorsDispatch() {
        
        Color formColor = ColorPrefs.getTextColor();
        Color bkgndColor = ColorPrefs.getBackgroundColor();
        
        fDataPreviewPanel.setPreviewForeground(formColor);
        fDataPreviewPanel.setPreviewBackground(bkgndColor);
    }
    
    private void fileCommand() {
        setDataSourceType(SOURCE_TYPE_FILE);
        handleNextEnabled();
    }
    
    private void clipboardCommand() {
        setDataSourceType(SOURCE_TYPE_CLIPBOARD);
        handleNextEnabled();
    }
    
    /**
     * The chooser calls BrowserListener back when its state changes.
     */
    void browse() {

        // the listener re-evaluates the navigation state once the file dialog reports a change
        ImportFileChooser.showImportFileDialog(this, new BrowserListener());
    }
    
    public String getCurrentWorksheetname(){
    	return fIwc.getCurrentWorksheetname();
    }
    
    /**
     * stateChanged may arrive off the event dispatch thread, so the listener posts itself with
     * invokeLater and re-evaluates Next in run.
     */
    private class BrowserListener implements ChangeListener, Runnable {
        public void stateChanged(ChangeEvent e) {
            SwingUtilities.invokeLater(this);
            }
        
        public void run() {
            handleNextEnabled();
        }
    }
    
    private void setDataSourceType(String theType) {
        fDataSourceType = theType;
    }
    
    private boolean isDataSourceFile() {
        return fDataSourceType.equals(SOURCE_TYPE_FILE);
    }
    
    private boolean isDataSourceClipboard() {
        return fDataSourceType.equals(SOURCE_TYPE_CLIPBOARD);
    }
    
    /**
     * Shows the text with protectedNames passed through to the preview panel. Only when
     * getVariableList is true and no cancel was requested does it ask for the variable list of the
     * preview panel's current worksheet. refreshPreviewBorder passes false, so its placeholder
     * text never triggers a list request.
     */
    void setPreviewTextContents(String previewText, boolean getVariableList, String[] protectedNames, boolean cancelRequested) {

        fDataPreviewPanel.setPreviewTextContents(previewText,protectedNames);
        
        if ( !cancelRequested && getVariableList) {
            // Initiate a request to pull down the list of variables/tabs contained in the file
            
        	fImportProxy.requestVariableList(fDataPreviewPanel.getCurrentWorksheetName());
        }
    }
    
    /**
     * The worksheet name is recorded and the variable names in fIwc are cleared on the calling
     * thread. When that thread is not the dispatch thread, the whole call is replayed there
     * through PreviewTabListUpdater, so those two fIwc updates run again before the tabs are
     * rebuilt.
     */
    void setPreviewTabList(final int fileTypeCode, final String[] tabList, final String[] colHeaders, final String[] rowHeaders, final long variableSizeList[], final String worksheetname) {
        
    	fIwc.setCurrentWorksheetname(worksheetname);
    	fIwc.clearCurrentVariableNames();
    	
        if(SwingUtilities.isEventDispatchThread() == true) {
            
            // Old tabs are removed first, so repeated calls replace the tab set instead of
            // appending to it.
            fDataPreviewPanel.cleanupTabbedPane();
            
            // A null or empty tabList produces only the no-data tab and leaves Next disabled.
            if(tabList != null && tabList.length != 0) {
            
                // First do the audio, image, and movie tabs
                // (file type codes: 1 movie, 2 image, 3 sound)
                
                if(fileTypeCode != 0) {
                    fNextAvailable = true;
                    
                    String theTabTitle = null;
                    String theButtonText = null;
                    String theCmd = null;
                    
                    // Maps the type code to a tab title, button text and action command: 1 is
                    // movie, 2 is image and 3 is sound.
                    switch(fileTypeCode) {
                        case 1 :
                            theTabTitle = ImportUtils.getResource("dssp.movie.preview");
                            theButtonText = ImportUtils.getResource("dssp.movie.play");
                            theCmd = MOVIE;
                            break;
                        case 3 :
                        	theTabTitle = ImportUtils.getResource("dssp.sound.preview");
                        	theButtonText = ImportUtils.getResource("dssp.sound.play");
                        	theCmd = SOUND;
                            break;
                        case 2 :
                        	theTabTitle = ImportUtils.getResource("dssp.image.preview");
                        	theButtonText = ImportUtils.getResource("dssp.image.play");
                        	theCmd = IMAGE;
                    }
                    
                    // The action command chosen above decides which preview request the listener
                    // fires for fFileToImport.
                    MJButton theButton = new MJButton(theButtonText);
                    theButton.setEnabled(true);
                    theButton.setActionCommand(theCmd);
                    theButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e){
                            String cmd = e.getActionCommand();
                            
                            if(cmd.equals(MOVIE))
                                fImportProxy.requestMoviePreview(fFileToImport);
                            if(cmd.equals(IMAGE))
                                fImportProxy.requestImagePreview(fFileToImport);
                            if(cmd.equals(SOUND))
                                fImportProxy.requestSoundPreview(fFileToImport);
                        }
                    });
                    
                    theButton.setName("ShowPreview");
                    
                    // Placing the button's FlowLayout panel at NORTH of a BorderLayout keeps the
                    // button at its preferred size at the top of the tab.
                    MJPanel buttonPanel = new MJPanel(new FlowLayout()); 
                    buttonPanel.setLayout(new FlowLayout());
                    buttonPanel.add(theButton);
                    
                    MJPanel outer = new MJPanel(new BorderLayout());
                    outer.add(buttonPanel, BorderLayout.NORTH);
                    
                    fDataPreviewPanel.addTab(theTabTitle, outer);
                }
                
                // Then do the regular data file tabs
                
                fNextAvailable = false;
                
                // fNextAvailable was reset to false just above, so Next ends enabled only if at
                // least one tab passes isUsed. A multimedia tab alone does not enable it.
                int whichOne = 0;
                for (String curTab : tabList) {
                    // whichOne indexes variableSizeList in step with tabList, so variableSizeList
                    // needs at least tabList.length entries. For example, a tab "colheaders" with
                    // size 12 and colHeaders null is skipped.
                    if(isUsed(colHeaders, rowHeaders, variableSizeList[whichOne], curTab)) {
                        fNextAvailable = true;
                        fIwc.addVariableName(curTab);
                        // The viewer gets this panel as its owner and the COLON value for both row
                        // and column selection; its data is fetched through
                        // getVariablePreviewData.
                        VariableContentsViewer myViewer = new VariableContentsViewer(this, new ValueSpecification(curTab, ImportProxy.COLON, ImportProxy.COLON, worksheetname));
                        myViewer.setName("VariableContentsViewer");
                        fDataPreviewPanel.addTab(curTab, myViewer);
                    }
                    ++whichOne;
                }
            }
            else {
                fDataPreviewPanel.addNoDataTab();
                fNextAvailable = false;
            }
            
            // Announces the new Next state once all tabs are in place.
            doNextEnabled();
        }
        else {
            // The arrays are handed over by reference, so the caller should not change them before
            // the posted run executes.
            SwingUtilities.invokeLater(new PreviewTabListUpdater(fileTypeCode, tabList, colHeaders, rowHeaders, variableSizeList, worksheetname));
        }
    }
    
    /**
     * Returns true only for a positive size, and for a header variable only when its header array
     * is non-null. For example, size 0 gives false for any name, "rowheaders" with size 5 and
     * rowHeaders null gives false, and "data" with size 40 gives true.
     */
    private static boolean isUsed(String[] colHeaders, String[] rowHeaders, long varSize, String variableName) {
        return (varSize > 0L) &&
               ! ( ((COL_HEADERS.equals(variableName) || ROW_HEADERS.equals(variableName)) && colHeaders == null && rowHeaders == null) 
                   || (COL_HEADERS.equals(variableName) && colHeaders == null)
                   || (ROW_HEADERS.equals(variableName) && rowHeaders == null)
                  );
    }
    
    /**
     * Holds the arguments of an off-thread setPreviewTabList call so run can repeat that call on
     * the event dispatch thread.
     */
    private class PreviewTabListUpdater implements Runnable {
        
        private int fFileTypeCode;
        private final String[] fTabs;
        private final long[] fByteses;
        private String []fRowHeaders;
        private String [] fColHeaders;
        private String fWorksheetName;
        
        PreviewTabListUpdater(final int fileTypeCode, final String[] tabs, final String[] colHeaders, final String[] rowHeaders, final long[] byteses, final String worksheetname) {
            fFileTypeCode = fileTypeCode;
            fTabs = tabs;
            fByteses = byteses;
            fWorksheetName = worksheetname;
            fColHeaders = colHeaders;
            fRowHeaders = rowHeaders;
        }
        
        public void run() {
            setPreviewTabList(fFileTypeCode, fTabs, fColHeaders, fRowHeaders, fByteses, fWorksheetName);
        }
    }
    
    /**
     * When calculateNextAvailable reports false, it disables Next and requests a fresh preview
     * through refreshPreviewBorder. It then always signals a navigation change.
     */
    private void handleNextEnabled() {
        if(!calculateNextAvailable()) {
            fNextAvailable = false;
            refreshPreviewBorder();
        }
        
        doNextEnabled();
    }
    
    /**
     * A new Object never equals the previous value, so putClientProperty fires a property change
     * on every call and each signal reaches the listeners.
     */
    private void doNextEnabled() {
        putClientProperty("NAVIGATION_CHANGED", new Object());
    }
    
    public boolean isNextAvailable() {
        return fNextAvailable;
    }
    
    /**
     * The title defaults to the generic preview title and is replaced by the clipboard or file
     * title. The clipboard path requests a preview with a null file, while the file path shows a
     * "creating preview" placeholder and requests the file's preview.
     */
    private void refreshPreviewBorder() {
        
        String theTitle = ImportUtils.getResource("dssp.dataPreview");
        
        if(isDataSourceClipboard()){
            theTitle = ImportUtils.getResource("dssp.clipboardPreview");
            setPreviewTextContents("", false, null, false);
            
            // request a preview without a file
            fImportProxy.requestFilePreview(null); 
        }
        
        if(isDataSourceFile()) {
            theTitle = ImportUtils.getResource("dssp.argPreview", fFileToImport.getAbsolutePath());
            setPreviewTextContents(ImportUtils.getResource("dssp.creatingPreview"), false, null, false);
            
            // request a preview of the file to import
            fImportProxy.requestFilePreview(fFileToImport); 
        }
        
        fDataPreviewPanel.setTitle(theTitle);
    }
    
    private static boolean calculateNextAvailable() {
        return true;
    }
    
    /**
     * This step never offers Back.
     */
    public static boolean isBackAvailable() {
        return false;
    }
    
    public static boolean isFinishAvailable() {
        return false; // we are the first in the flow so there is no way to finish
    }

    // IVariableContentsOwner interface
    
    public void getVariablePreviewData(VariableContentsViewer viewer, ValueSpecification valueSpec) {
        
        // On a cache hit the viewer is filled at once, with the imaginary sentinel turned back
        // into null. On a miss the viewer shows a placeholder and is stored as the requestor for
        // the key, and a preview request goes out whose reply arrives through
        // addVariablePreviewData.
        String key = valueSpec.getHashtableKey();
        if(fVarPreviewReal.containsKey(key)) {
            
            Object tempReal = fVarPreviewReal.get(key);
            Object tempImag = fVarPreviewImag.get(key);
            
            if(tempImag.equals(EMPTY_IMAGINARY_PLACEHOLDER))
                tempImag = null;
            
            // Cached data is a String, double[][] or int[][]. Anything that is neither a String
            // nor a double[][] is cast to int[][].
            if(!(tempReal instanceof String)){
                if(tempReal instanceof double[][]) {
                    viewer.setContents((double[][])tempReal, (double[][])tempImag);
                }
                else {
                    viewer.setContents((int[][])tempReal, (int[][])tempImag);
                }
            }
            else {
                viewer.setContents((String)tempReal);
            }
        }
        else {
            viewer.setContents(ImportUtils.getResource("dssp.creatingPreview"));
            // Only one requestor is kept per key, so a later request for the same key replaces the
            // earlier viewer.
            fRequestorHashtable.put(key, viewer);
            fImportProxy.requestVariablePreviewData(this, valueSpec);
        }
    }
    
    /**
     * Caches the text first and then updates the requesting viewer, if any. The requestor entry is
     * kept, so later replies for the same key also reach that viewer.
     */
    public void addVariablePreviewData(ValueSpecification valueSpec, String preview) {
        
        VariableContentsViewer theViewer = putVariablePreviewData(valueSpec, preview, null);
        if(theViewer != null) {
            theViewer.setContents(preview);
        }
    }
    
    /**
     * Same flow as the String overload; a null imagn is cached as the sentinel and passed to the
     * viewer as null.
     */
    public void addVariablePreviewData(ValueSpecification valueSpec, double[][] realn, double[][] imagn) {
        VariableContentsViewer theViewer = putVariablePreviewData(valueSpec, realn, imagn);
        if(theViewer != null) {
            theViewer.setContents(realn, imagn);
        }
    }
    
    public void addVariablePreviewData(ValueSpecification valueSpec, int[][] realn, int[][] imagn) {
        VariableContentsViewer theViewer = putVariablePreviewData(valueSpec, realn, imagn);
        if(theViewer != null) {
            theViewer.setContents(realn, imagn);
        }
    }
    
    /**
     * Overwrites any cached entry for the key and returns the viewer that requested it, or null if
     * none did.
     */
    private VariableContentsViewer putVariablePreviewData(ValueSpecification valueSpec, Object realPart, Object imagPart) {
        
        String key = valueSpec.getHashtableKey();
        VariableContentsViewer result = null;
        
        fVarPreviewReal.put(key, realPart);
        fVarPreviewImag.put(key, (imagPart != null) ? imagPart : EMPTY_IMAGINARY_PLACEHOLDER);
        
        if(fRequestorHashtable.containsKey(key)) {
            result = (VariableContentsViewer)fRequestorHashtable.get(key);
        }
        
        return result;
    }    

    /**
     * Drops the caches, the preview panel and the proxy reference, so no other method of this
     * panel may be called afterwards.
     */
    public void cleanup() {
        fVarPreviewReal = null;
        fVarPreviewImag = null;
        fRequestorHashtable = null;
        
        fDataPreviewPanel.cleanup();
        fDataPreviewPanel = null;
        
        fImportProxy = null;
    }

}
