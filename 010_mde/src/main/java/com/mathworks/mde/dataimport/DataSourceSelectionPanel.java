package com.mathworks.mde.dataimport;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.workspace.ImportFileChooser;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <B> Data Wizard Data Source Selection Panel </B>
 *      
 * Data source selection panel contains the data source and preview controls
 * in the data wizard.  The data source radio buttons, filename input box and
 * browse button are controlled here.  The preview panel is also initiated here,
 * and requests to the "fImportProxy" object are used to manage the contents
 * of the preview panel.
 */
class DataSourceSelectionPanel extends MJPanel implements ActionListener, IVariableContentsOwner {

    private final static String BROWSE_COMMAND = "BROWSE";   
    private final static String FILE_COMMAND = "FILE";
    private final static String CLIPBOARD_COMMAND = "CLIPBOARD";
    private final static String FILE_REVALIDATE = "FILE_REVALIDATE";
    private final static String MOVIE = "MOVIE";
    private final static String IMAGE = "IMAGE";
    private final static String SOUND = "SOUND";
    /**
     * Hashtable rejects null values, so this sentinel stands for "no imaginary part" in
     * fVarPreviewImag and is turned back into null when read.
     */
    private final static Object NULL = new Object();
        
    // UI components which require access across methods
    private MJTextField fFilenameTextField;
    private MJButton fFileSelectionButton;
    private MJTextArea fFilePreviewText;
    private MJTextArea fNotRecognizedText;
    private MJTabbedPane fFilePreviewTabbedPane;    
    
    // fields to keep track of the state of this panel
    private String fDataSource;        
    private File fFileToImport;
    
    // hold the preview panel used as the right half of the split pane
    private MJPanel fPreviewPanel;
    
    // proxy to import layer
    private ImportProxy fImportProxy;
    
    // contents object to get/response to preview requests
    private ImportWizardContents fImportWizardContents;
    
    // cached information
    private Hashtable fVarPreviewReal;
    private Hashtable fVarPreviewImag;
    private Hashtable fRequestorHashtable;
    
    private MJScrollPane fDummySSP;
    
    private boolean fNextAvailable = false;
    
    /**
     * Constructs a DataSourceSelectionPanel object.
     *
     * @param controller a ImportWizardContents, the wizard's content pane
     * @param importProxy the preview proxy
     * @param cwd the file initially shown in the filename field; may be null
     * @param useClipboard should clipboard be used for initial source
     */
    DataSourceSelectionPanel(ImportWizardContents controller, ImportProxy importProxy, File cwd,
                             boolean useClipboard) {
        
        // hold on to the proxy used for preview requests
        fImportProxy = importProxy;
        
        // hold on to import wizard as well to facilitate preview requests
        fImportWizardContents = controller;
        
        // cache of variable name to preview contents
        fVarPreviewReal = new Hashtable();
        fVarPreviewImag = new Hashtable();
        
        // map of variable name to the viewer awaiting its preview data
        fRequestorHashtable = new Hashtable();
       
        // layout the main data source panel
        setLayout(new BorderLayout());
        // The source panel must be built first. It sets fDataSource and fFilenameTextField, which
        // the preview panel's initial refreshPreviewBorder relies on.
        MJPanel borderPanel = createDataSourceSelectionPanel(useClipboard);
        MJPanel dataPreviewPanel = createDataPreviewPanel();
        
        // add panels to layout
        add(borderPanel, BorderLayout.NORTH);
        add(dataPreviewPanel, BorderLayout.CENTER);
        
        // add action listener to filename text field
        fFilenameTextField.setActionCommand(FILE_REVALIDATE);
        fFilenameTextField.addActionListener(this);
        
        // show the initial file, if supplied
        if( cwd != null && !useClipboard ) fFilenameTextField.setText(cwd.getAbsolutePath());
        
        // handle init case
        if( ! useClipboard ) fileRevalidate();
        else clipboardCommand();
        
        // Run last, so the tabs created during the initial revalidation are colored too.
        resetColors();
     }
     
    void resetColors() {
        Color tColor = ColorPrefs.getTextColor();
        Color bColor = ColorPrefs.getBackgroundColor();

        fFilenameTextField.setForeground(tColor);
        fFilenameTextField.setBackground(bColor);
        
        fFilePreviewText.setForeground(tColor);
        fFilePreviewText.setBackground(bColor);
        
        fDummySSP.setForeground(tColor);
        fDummySSP.setBackground(bColor);

        fNotRecognizedText.setForeground(tColor);
        fNotRecognizedText.setBackground(bColor);

	for ( int i = 0; i < fFilePreviewTabbedPane.getTabCount(); i++ ) {
        Component tab = fFilePreviewTabbedPane.getComponentAt(i);
	    // Variable viewers color their own parts; other tabs are colored directly.
	    if ( tab instanceof com.mathworks.mde.dataimport.VariableContentsViewer )
	        ((com.mathworks.mde.dataimport.VariableContentsViewer)tab).resetColors();
	    else {
	        tab.setForeground(tColor);
	        tab.setBackground(bColor);
	    }
	}
	
    }
    
    /**
     * Creates the control panel which allows the user to select which type of data source to use.
     *
     * @return a MJPanel a panel whose components contain the data source selection controls
     */
    private MJPanel createDataSourceSelectionPanel(boolean useClipboard) {
                     
        MJPanel dataSourceSelectionPanel = new MJPanel();

        MJRadioButton fileRadioButton = new MJRadioButton(ImportUtils.getResource("dssp.file"));
        fileRadioButton.setMnemonic(KeyEvent.VK_F);
        fileRadioButton.setActionCommand(FILE_COMMAND);
        fileRadioButton.addActionListener(this);
        fileRadioButton.setSelected(!useClipboard);
        fileRadioButton.setName("File");
	    // Always starts as FILE, even when useClipboard is set. The constructor switches it
	    // through clipboardCommand. It must be set here, before createDataPreviewPanel calls
	    // refreshPreviewBorder, which reads it.
	    fDataSource = FILE_COMMAND;
        
        MJRadioButton clipboardRadioButton = new MJRadioButton(ImportUtils.getResource("dssp.clipboard"));
        clipboardRadioButton.setMnemonic(KeyEvent.VK_C);
        clipboardRadioButton.setActionCommand(CLIPBOARD_COMMAND);
        clipboardRadioButton.addActionListener(this);
        clipboardRadioButton.setSelected(useClipboard);
        clipboardRadioButton.setName("Clipboard");
        
        // add the radio buttons to a button group        
        ButtonGroup sourceTypeRadioButtonGroup = new ButtonGroup();
        sourceTypeRadioButtonGroup.add(fileRadioButton);
        sourceTypeRadioButtonGroup.add(clipboardRadioButton);
        
        MJPanel filePanel = new MJPanel();
        MJPanel clipboardPanel = new MJPanel();
                
        // file panel
        filePanel.setLayout(new BorderLayout());
        filePanel.add( fileRadioButton, BorderLayout.WEST );
                       
        // filename text field
        fFilenameTextField = new MJTextField();
        fFilenameTextField.setName("FilenameTextField");
        filePanel.add(fFilenameTextField, BorderLayout.CENTER);
        
        // file-selection button
        fFileSelectionButton = new MJButton(ImportUtils.getResource("dssp.browse"));
        fFileSelectionButton.setMnemonic(KeyEvent.VK_B);
        fFileSelectionButton.setActionCommand(BROWSE_COMMAND);
        fFileSelectionButton.addActionListener(this);
        fFileSelectionButton.setName("FileSelection");
        filePanel.add(fFileSelectionButton, BorderLayout.EAST);
                
        // clipboard panel
        clipboardPanel.setLayout(new BorderLayout());
        clipboardPanel.add( clipboardRadioButton, BorderLayout.WEST );
        
        // add components to main panel
        dataSourceSelectionPanel.setLayout(new BorderLayout());
        dataSourceSelectionPanel.add( filePanel, BorderLayout.NORTH );
        dataSourceSelectionPanel.add( clipboardPanel, BorderLayout.SOUTH );

	    String border = ImportUtils.getResource("dssp.selectDataSource");

	    dataSourceSelectionPanel.setBorder(BorderFactory.createTitledBorder(border));

        return dataSourceSelectionPanel;
    }
    
    private void fileCommand() {
        setDataSourceType(FILE_COMMAND);
        setFileControlsEnabled(true);        
        handleNextEnabled();
        reconfigureDataPreviewSource();
    }
             
   /**
    * Turning off the file controls keeps the typed path but ignores it while the clipboard is the
    * source.
    */
   private void clipboardCommand() {
        setDataSourceType(CLIPBOARD_COMMAND);
        setFileControlsEnabled(false);        
        handleNextEnabled();
        reconfigureDataPreviewSource();
    }  
    
    private void browseCommand() {
        ImportFileChooser.showImportFileDialog(this, new BrowserListener());
    }
    
    class BrowserListener implements ChangeListener, Runnable {
        
        /**
         * Defers the work to the event dispatch thread. The chooser's state is read when run
         * executes, not when the event fires.
         */
        public void stateChanged(ChangeEvent e) {
            SwingUtilities.invokeLater(this);
	}   
        
        public void run() {
            // A cancelled dialog leaves the field unchanged, but Next is still re-evaluated
            // against the current text.
            if( ImportFileChooser.getState() == JFileChooser.APPROVE_OPTION ) {
                fFilenameTextField.setText(ImportFileChooser.getSelectedFile().getAbsolutePath());
            }
            // preview gets updated when next is enabled
            handleNextEnabled();
        }
    }
    
    private void fileRevalidate() {
        handleNextEnabled();
    }
    
    /**
     * Action handler.
     *
     * @param event an ActionEvent given to inform this object of some activity of interest
     */
    public void actionPerformed(ActionEvent event) {
        
        String command = event.getActionCommand();

        // The checks are independent, but each command string matches at most one of them.
        if (command.equals(FILE_COMMAND)) {
            fileCommand();
        }
        if (command.equals(CLIPBOARD_COMMAND)) {
            clipboardCommand();
        }
        if (command.equals(BROWSE_COMMAND)) {
            browseCommand();
        }
        if (command.equals(FILE_REVALIDATE)) {
            fileRevalidate();
        }
        if (command.equals(MOVIE)) {
            // The media buttons act on the file resolved when they are clicked, which may be null
            // if the path no longer resolves.
            fImportProxy.requestMoviePreview(fFileToImport);
        }
        if (command.equals(IMAGE)) {
            fImportProxy.requestImagePreview(fFileToImport);
        }
        if (command.equals(SOUND)) {
            fImportProxy.requestSoundPreview(fFileToImport);
        }
    }


    
    private void setDataSourceType(String dataSourceType) {
        fDataSource = dataSourceType;
    }
    
    private boolean isDataSourceFile() {
        return fDataSource.equals(FILE_COMMAND);
    }
    
    private boolean isDataSourceClipboard() {
        return fDataSource.equals(CLIPBOARD_COMMAND);
    }
    
    
    private void setFileControlsEnabled(boolean enabled) {
        fFilenameTextField.setEnabled(enabled);
        fFileSelectionButton.setEnabled(enabled);
    }
    
    private void reconfigureDataPreviewSource() {
    }
    
    /**
     * Sets the display contents of the preview text area when contents of a plain
     * text file are previewed.
     *
     * @param text the contents of a plain text file as a String.
     * @param requestVariables whether to request the variable list afterwards
     */
    void setPreviewTextContents(String text, boolean requestVariables) {
        
        // set text contents
        fFilePreviewText.setText(text);

        // update list contents
        if( requestVariables ) fImportProxy.requestVariableList();
    }
     
    /**
     * Add a list of tabs.
     *
     * @param fileType the file type
     *
     * @param tabs the list of tab names
     */
    void setPreviewTabList(int fileType, String[] tabs) {
        // The import layer may deliver the tab list from another thread. In that case the call is
        // re-posted to the event dispatch thread, because Swing components may only be changed
        // there.
        if( SwingUtilities.isEventDispatchThread() ) {
            // remove all previous tabs
            fFilePreviewTabbedPane.removeAll();
        
            // if no tabs to add, default to blank panel
            if ( tabs == null || tabs.length == 0 ) {
                // The same "no data" scroll pane is reused each time, so resetColors and the
                // initial layout keep referring to it.
                fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);
            
                setPreviewTextContents("", false);
                // disable next as there is no recognized data
                fNextAvailable = false;
            } else {
                // indicate that we can advance
                fNextAvailable = true;
            
                // 0 is an unknown file type; other types get a media preview tab
                if( fileType != 0 ) {
                    // create preview panel and play button
                    String previewHeader = null;
                    String playLabel = null;
                    String action = null;
                
                    // Codes 1, 2 and 3 select the movie, image and sound resources, and the action
                    // command that the play button sends back to actionPerformed.
                    switch( fileType ) {
                        case 1: // movie
                        previewHeader = ImportUtils.getResource("dssp.movie.preview");
                        playLabel = ImportUtils.getResource("dssp.movie.play");
                        action = MOVIE;
                        break;
                
                        case 2: // image
                        previewHeader = ImportUtils.getResource("dssp.image.preview");
                        playLabel = ImportUtils.getResource("dssp.image.play");
                        action = IMAGE;
                        break;
                
                        case 3: // sound
                        previewHeader = ImportUtils.getResource("dssp.sound.preview");
                        playLabel = ImportUtils.getResource("dssp.sound.play");
                        action = SOUND;
                        break;
                    } 
                
                    // create play button
                    MJButton fPlayButton = new MJButton(playLabel);
                    fPlayButton.setEnabled(true);
                    fPlayButton.setActionCommand(action);
                    fPlayButton.addActionListener(this);
                    fPlayButton.setName("ShowPreview");
                
                    // create panel to keep play button from taking whole width
                    MJPanel playPanel = new MJPanel(new FlowLayout());
                    playPanel.setLayout(new FlowLayout());
                    playPanel.add(fPlayButton);
                
                    // intermediate panel
                    MJPanel tempP = new MJPanel(new BorderLayout());
                    tempP.add(playPanel, BorderLayout.NORTH);                                
                    // The media tab is added before the variable tabs, so it is the first tab.
                    fFilePreviewTabbedPane.addTab( previewHeader, tempP );
                }
            
                for(int i = 0; i < tabs.length; i++)
                {
                    // default variable contents panel
                    VariableContentsViewer tempViewer = new VariableContentsViewer(this, tabs[i]);
                    tempViewer.setName("VariableContentsViewer");
		    
                    fFilePreviewTabbedPane.addTab(tabs[i], tempViewer);
                }                
            }
        
            // Publishes the flag as set above without recomputing it. Calling handleNextEnabled
            // here would clear the file and request the preview again.
            doNextEnabled();
        } else SwingUtilities.invokeLater( new PreviewTabListUpdater(fileType, tabs) );
    }
    
    /**
     * Carries one setPreviewTabList call onto the event dispatch thread.
     */
    class PreviewTabListUpdater implements Runnable {
    
        private int fFileTypeCode;
        private String[] fTabs;
        
        PreviewTabListUpdater( int fileTypeCode, String[] tabs ) {
            fFileTypeCode = fileTypeCode;
            fTabs = tabs;
        }
         
        public void run() {
            setPreviewTabList( fFileTypeCode, fTabs );
        }
     }
    
    /**
     * Creates a MJPanel which allows the user to see an example of the data contained
     * within the selected file.
     *
     * @return a MJPanel which contains the file's contents
     */
    private MJPanel createDataPreviewPanel() {
        
        // panel to hold preview panel content
        fPreviewPanel = new MJPanel();
        fPreviewPanel.setLayout(new BorderLayout());
         
        // associated preview panels
        fFilePreviewText = new MJTextArea();
        fFilePreviewText.setEditable(false);
        fFilePreviewText.setName("FilePreviewText");
        
        // data-preview text panel
        // set text contents
        setPreviewTextContents(ImportUtils.getResource("dssp.selectSourceType"), false);
        
        MJScrollPane filePreviewSP = new MJScrollPane(fFilePreviewText);
        filePreviewSP.setName("FilePreviewScrollPane");
        // data-preview tabbed pane
        fFilePreviewTabbedPane = new MJTabbedPane();
        fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
        
        // default display on "Data" tab that text file is not recognized
        // ..add dummy panel to display that no importable data was found
        
        Font font = new Font("Dialog", Font.PLAIN, 13);
        
        fNotRecognizedText = new MJTextArea(ImportUtils.getResource("dssp.noRecognized"));
        fNotRecognizedText.setName("NoRecognizedDataTextPane");
        fNotRecognizedText.setEditable(false);

        fDummySSP = new MJScrollPane(fNotRecognizedText);
        fDummySSP.setName("NoRecognizedDataScrollPane");
        fNotRecognizedText.setFont(font);

        fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);

        
        // draw panel border
        refreshPreviewBorder();
        
        // add components to split pane
        MJSplitPane fPreviewSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                          filePreviewSP,
                                                          fFilePreviewTabbedPane);
        fPreviewSplitPane.setName("FilePreviewSplitPane");
        
        // place these on panel
        fPreviewPanel.add(fPreviewSplitPane, BorderLayout.CENTER);
        
        // split the space evenly between both sides
        fPreviewSplitPane.setDividerLocation(0.5d);
        // Extra width is shared equally by the text preview and the tabbed pane when the window is
        // resized.
        fPreviewSplitPane.setResizeWeight(0.5d);
        
        return fPreviewPanel;
    }
    
    /**
     * Recomputing can only turn Next off. It is turned back on only when setPreviewTabList
     * receives a non-empty tab list, so Next waits for the preview to arrive.
     */
    private void handleNextEnabled() {
        // invoke check of next enabled ...
        if( ! calculateNextAvailable() ) {
            fNextAvailable = false;
            refreshPreviewBorder();
        }
        // JComponent fires a property change only when the value differs from the stored one, so a
        // repeated TRUE or FALSE notifies nobody.
        putClientProperty("NAVIGATION_CHANGED",
                                   (fNextAvailable ? Boolean.TRUE : Boolean.FALSE));
    }
    
    private void doNextEnabled() {
        putClientProperty("NAVIGATION_CHANGED",
                                   (fNextAvailable ? Boolean.TRUE : Boolean.FALSE));
    }
    
    /**
     * @return an indication of the current availability of the "Next >" button
     */
    public boolean isNextAvailable() {
        return fNextAvailable; 
    }

    /**
     * @return an indication of the current availability of the "< Back" button
     */
    public boolean isBackAvailable() {
        // This page is the first step of the wizard, so Back and Finish are never offered.
        return false;
    }
    
    /**
     * @return an indication of the current availability of the "Finish" button
     */
    public boolean isFinishAvailable() {
        return false;    
    }
    
    /**
     * Sets the file for which data is to be imported.
     */  
    private void setFileToImport(File file) {
        fFileToImport = file;
        // update with file
        refreshPreviewBorder();
    }
    
    File getFileToImport() {
        return fFileToImport;
    }
    
    /**
     * Redraw the border around the preview panel as necessary to correctly
     * reflect the preview source.
     */
    private void refreshPreviewBorder() {
        // cannot preview file path until is applied and chosen
        
        String border = ImportUtils.getResource("dssp.dataPreview");
        
        // previews cached for the previous source no longer apply
        fVarPreviewReal.clear();
        fVarPreviewImag.clear();
        fRequestorHashtable.clear();
        
        if( isDataSourceClipboard() ) {
            border = ImportUtils.getResource("dssp.clipboardPreview");
            setPreviewTextContents("", false);
            // request clipboard preview
            fImportProxy.requestFilePreview(null);
        } 
        
        if( isDataSourceFile() ) {
            if( fFileToImport != null ) {
                    border = ImportUtils.getResource("dssp.argPreview", fFileToImport.getAbsolutePath());
                    setPreviewTextContents(ImportUtils.getResource("dssp.creatingPreview"), false);
                    // request preview here
                    fImportProxy.requestFilePreview(fFileToImport);
            } else {
                setPreviewTextContents(ImportUtils.getResource("dssp.selectSourceType"), false);
                // Code 0 with no tabs shows the "no data" tab and turns Next off.
                setPreviewTabList(0, null);
            }
        }
        
	    fPreviewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), border));
    }
    
    /**
     * Clearing the file first makes refreshPreviewBorder blank the preview and tab list. A file
     * found below then causes a second refresh that requests its preview. The path is tried as
     * given, then relative to the MATLAB current folder, then in each search path directory; the
     * first match wins. For example, "data.txt" that is not found as given is tried as
     * <cwd>/data.txt and then as <dir>/data.txt for each search path entry.
     */
    private boolean calculateNextAvailable() {
        // determine if next is available
         
        setFileToImport(null);
        
        boolean enableNextButton = false;
        
        // can move onto data import for clipboard type
        if( isDataSourceClipboard() ) enableNextButton = true;

	    if( isDataSourceFile() )
        {

            String path = fFilenameTextField.getText();
            
            if (path == null || path == "") {
                return false;
            }

            // A path ending in a separator names a folder, which can never pass the isFile test.
            if( path.endsWith("/") || path.endsWith("\\") ) {
                return false;
            }
            
            // Try the path as given.
            File file = new File(path);
            enableNextButton = file.exists() && file.isFile();
            
            if( enableNextButton) {
                setFileToImport(file);
            } else {
                // Test against the CWD (local matlab path).
                File localFile = new File(MatlabPath.getCWD(), path);
                enableNextButton = (localFile.exists() && localFile.isFile());
                
                if (enableNextButton) {
                    setFileToImport(localFile);
                } else {
                    // Search the directories on the MATLAB search path.
                    String[] pathList = MatlabPath.getSearchPath();
                    int pathCount = pathList.length;
                    
                    // The loop stops at the first directory that holds the file, so earlier search
                    // path entries take precedence.
                    for (int i = 0; (i < pathCount) && !enableNextButton; i++) {
                        File f = new File(pathList[i], path);
                        enableNextButton = (f.exists() && f.isFile());
                        if (enableNextButton) setFileToImport(f);
                    }
                }
            }            
        }

        return enableNextButton;
    }
    
     //=======================================================
     // IVariableContentsOwner Implementation
     //=======================================================
     
    public void getVariablePreviewData(VariableContentsViewer contentsViewer, String variableName) {
        
        // get contents of variable
        // first check if has been requested yet (will have this information)
        if( fVarPreviewReal.containsKey(variableName) ) {
            // retrieve from local cache
            Object oReal = fVarPreviewReal.get(variableName);
            Object oImag = null;
            Object iCmplx = fVarPreviewImag.get(variableName);
            
            // A missing key (String data never stores an imaginary entry) gives null and the
            // sentinel gives NULL; in both cases oImag stays null.
            if( iCmplx != NULL ) oImag = iCmplx;
            
            if( (oReal instanceof String) ) {
                contentsViewer.setContents((String)oReal);
            } else if( oReal instanceof double[][] ) {
                contentsViewer.setContents((double[][])oReal, (double[][])oImag);
            } else {
                // Only the String, double[][] and int[][] overloads fill the cache, so anything
                // that is neither of the first two is taken as int[][].
                contentsViewer.setContents((int[][])oReal, (int[][])oImag);
            }
            
        } else {
            // not cached yet ... show a placeholder text while awaiting updated contents
            contentsViewer.setContents("Generating preview...");
            
            // cache content viewer entry for routing pushed data back to
            fRequestorHashtable.put(variableName, contentsViewer);
            
            // post query to external layer
            fImportProxy.requestVariablePreviewData(this, variableName);
        }
    }
    
    /**
     * String data stores no imaginary entry, so a read for this name finds none.
     */
    public void addVariablePreviewData(String variableName, String data) {
        // store this in local cache
        fVarPreviewReal.put(variableName, data);
        
        // The viewer stays registered after delivery, so any later data pushed for this name also
        // reaches it.
        if( fRequestorHashtable.containsKey(variableName) ) {
            VariableContentsViewer viewer = (VariableContentsViewer) fRequestorHashtable.get(variableName);
            viewer.setContents(data);
        }
    }
    
    public void addVariablePreviewData(String variableName, double[][] realData, double[][] imagData) {
        // store this in local cache
        fVarPreviewReal.put(variableName, realData);
        // A real-only result is stored as NULL, so the key is still present and a later read can
        // pass null for the imaginary part.
        fVarPreviewImag.put(variableName, imagData == null ? NULL : imagData);
        
        if( fRequestorHashtable.containsKey(variableName) ) {
            VariableContentsViewer viewer = (VariableContentsViewer) fRequestorHashtable.get(variableName);
            viewer.setContents(realData, imagData);
        }
    }
    
    public void addVariablePreviewData(String variableName, int[][] realData, int[][] imagData) {
        // store this in local cache
        fVarPreviewReal.put(variableName, realData);
        fVarPreviewImag.put(variableName, imagData == null ? NULL : imagData);
        
        if( fRequestorHashtable.containsKey(variableName) ) {
            VariableContentsViewer viewer = (VariableContentsViewer) fRequestorHashtable.get(variableName);
            viewer.setContents(realData, imagData);
        }
    }
     
    /**
     * cleanup when data wizard is exited
     */
    public void cleanup() {
        // After this the panel must not receive further events or preview data, since the caches
        // and the proxy are gone.
        fVarPreviewReal = null;
        fVarPreviewImag = null;
        fRequestorHashtable = null;
        fPreviewPanel = null;
        fImportProxy = null;
        fImportWizardContents = null;
    }
}
