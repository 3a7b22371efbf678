package com.mathworks.mde.dataimport;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.wizard.AbstractSimpleWizardContents;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JPanel;

/**
 * Three-step import wizard: 0 selects the data source, 1 interprets delimiters, 2 selects
 * variables. fCounter holds the index of the panel on screen.
 */
public class ImportWizardContents extends AbstractSimpleWizardContents implements PropertyChangeListener, PrefListener {
    // Panels
    private volatile DataSourceSelectionPanel fPanel0;
    private volatile DataInterpretationPanel fPanel1;
    private volatile VariableSourceSelectionPanel fPanel2;

    private ImportProxy fImportProxy;

    // Data to be retrieved from the panels
    private int fHeaderLines;
    private String fDelim;
    private String fPreviewText;
    private String[] fVariableNames, fVariableSizes, fVariableClasses, fColHeaders, fRowHeaders;
    private long[] fVariableByteses;

    // Data necessary to initialize the contents
    private File fSuppliedFile;
    private boolean fForceClipboard;
    private String[] fExistingMatlabVariables;

    // State variable
    private int fCounter;

    /**
     * Property name that all three panels fire. propertyChange forwards it as a navigation change
     * so the Next, Back and Finish buttons are re-evaluated.
     */
    static final String NAVIGATION_CHANGED = "NAVIGATION_CHANGED";
    
    public ImportWizardContents()
    {
        // A header-line count of -1 means there are no delimiters. With no file and no clipboard
        // flag, getStartupPanel starts on panel 0.
        this( false, (File) null, (String) null, -1, 
            (String) null, (String[]) null, (String[]) null, (long[]) null, 
            (String[]) null, (String[]) null, (String[]) null, (String[]) null);
    }
    
    public ImportWizardContents(boolean forceClipboard, File suppliedFile, 
                                String delim, int headerlines, String previewtext, 
                                String[] variablenames, String[] variablesizes, long[] variablebytes, 
                                String[] variableclasses, String[] rowheaders, String[] colheaders,
                                String[] existingvars)
    {
        fForceClipboard = forceClipboard;
        fSuppliedFile = suppliedFile;
        fDelim = delim;
        fHeaderLines = headerlines;
        fPreviewText = previewtext;
        fVariableNames = variablenames;
        fVariableSizes = variablesizes;
        fVariableByteses = variablebytes;
        fVariableClasses = variableclasses;
        fColHeaders = rowheaders;
        fRowHeaders = colheaders;
        // Stays -1 until getStartupPanel runs, so Back and Finish report unavailable before that.
        fCounter = -1;
        fExistingMatlabVariables = existingvars;
        fImportProxy = new ImportProxy(this);
        
        // Add some very lightweight listeners to color changes.
        ColorPrefs.addColorListener("ColorsBackground", this);
        ColorPrefs.addColorListener("ColorsText", this);
    }


    /**
     * Panels are built on first visit and reinitialized from the current fields on later visits.
     * Panel 0 is never reinitialized, so its state survives going back.
     */
    private JPanel getPanel( int index, boolean fromPreviousOrNextPressed )
    {
        MJPanel returnPanel = null;
        switch( index )
        {
            case 0:			
                if (fPanel0 == null)
                {
                    fPanel0 = new DataSourceSelectionPanel(this, fImportProxy, fSuppliedFile, fForceClipboard);
                    // The supplied file and forceclipboard flag are only valid during startup. If the wiz has
                    // backed up, then the user has gone back to "ad hoc" mode... clear them so we don't force
                    // going to the clipboard.
                    fSuppliedFile = null;
                    fForceClipboard = false;
                    
                    fPanel0.addPropertyChangeListener(NAVIGATION_CHANGED, this);
                }
                returnPanel = fPanel0;
                break;
            case 1:
                // Get the file or clipboard data
                File forPanel1 = null;
                // If the clipboard flag is still set, panel 0 was never built, because building it
                // clears the flag. The file then stays null, which stands for clipboard data.
                if( !fForceClipboard )
                {
                    // Once panel 0 exists, its choice wins over the startup file.
                    forPanel1 = (fPanel0 != null ? fPanel0.getFileToImport() : fSuppliedFile);                    
                    // If there was no file specified (or supplied), try and use the current working directory.
                    if( forPanel1 == null )
                        forPanel1 = new File( MatlabPath.getCWD() );
                }
                
                // Fill in the panel's data using the file or clipboard data
                if( fPanel1 == null )
                {
                    fPanel1 = new DataInterpretationPanel(this, fImportProxy, forPanel1, fDelim, fHeaderLines, fPreviewText, fVariableNames);
                    fPanel1.addPropertyChangeListener(NAVIGATION_CHANGED, this);
                }
                else
                    fPanel1.reinitialize(forPanel1, fDelim, fHeaderLines, fPreviewText, fVariableNames);
                returnPanel = fPanel1;
                break;
            case 2:
                File forPanel2 = null;
                if( !fForceClipboard )
                {
                    forPanel2 = (fPanel0 != null ? fPanel0.getFileToImport() : fSuppliedFile);
                    // If there was no file specified (or supplied), try and use the current working directory.
                    if( forPanel2 == null )
                        forPanel2 = new File( MatlabPath.getCWD() );
                }
                    
                if( fPanel2 == null )
                {
                    fPanel2 = new VariableSourceSelectionPanel(fImportProxy, forPanel2, fVariableNames, fVariableSizes, 
                        fVariableByteses, fVariableClasses, fColHeaders, fRowHeaders, fExistingMatlabVariables);
                    fPanel2.addPropertyChangeListener(NAVIGATION_CHANGED, this);
                }
                else
                    fPanel2.reinitialize(forPanel2, fVariableNames, fVariableSizes, fVariableByteses, 
                        fVariableClasses, fColHeaders, fRowHeaders, fExistingMatlabVariables); 
                returnPanel = fPanel2;
                break;
        }
        return returnPanel;
    }

    /**
     * Example: an existing supplied file with fHeaderLines -1 and non-null variable names starts
     * on panel 2. The same case with null variable names falls back to panel 0. A missing file
     * without the clipboard flag also starts on panel 0.
     */
    public JPanel getStartupPanel()
    {
        fCounter = ( ( (fSuppliedFile != null && fSuppliedFile.isFile()) || fForceClipboard ) ? 1 : 0 );
        if( fCounter == 1 && fHeaderLines == -1)
            fCounter = 2; // We have no delimeters, so go to next panel
        if( fCounter == 2 && fVariableNames == null)
            fCounter = 0; // We had no delimeters or column names, so back up
        return getPanel( fCounter, true );
    }

    /**
     * From panel 0 with fHeaderLines -1, this jumps straight to panel 2. Panel 1 is only reachable
     * when delimiter data exists.
     */
    public JPanel getNextPanel()
    {
        fCounter++;
        if( fCounter == 1 && fHeaderLines == -1)
            fCounter++; // We have no delimeters, so go to next panel
        return getPanel( fCounter, true );
    }

    /**
     * Mirrors getNextPanel: from panel 2 with fHeaderLines -1, this returns to panel 0.
     */
    public JPanel getPreviousPanel()
    {
        fCounter--;
        if( fCounter == 1 && fHeaderLines == -1)
            fCounter--; // We have no delimeters, so back up
        return getPanel( fCounter, false );
    }

    public ImportProxy getImportProxy()
    {
        return fImportProxy;
    }

    /**
     * On panels 0 and 1 the answer comes from the panel on screen, which getPanel has created by
     * then.
     */
    public boolean isNextAvailable()
    {
        boolean result = false;
        switch( fCounter )
        {
            case 0:
                result = fPanel0.isNextAvailable(); 
                break;
            case 1:
                result = fPanel1.isNextAvailable();
                break;
            case 2:
                result = false; // We never show Next on panel3
                break;
        }
        return result;
    }

    public boolean isBackAvailable()
    {
        return ( fCounter > 0 );
    }

    public boolean isFinishAvailable()
    {
        boolean result = false;
        switch( fCounter )
        {
            case 0:
                result = false;
                break;
            case 1:
                result = false;
                break;
            case 2:
                result = true; // Finish is always available on panel3
                break;
        }
        return result;
    }

    public boolean needsBothNextAndFinish()
    {
        return true;
    }

    public String getName()
    {
        return ImportUtils.getResource( "dialog.title" );
    }

    /**
     * Cleanup runs only on success, so a failed finish leaves the wizard open and its panels
     * intact.
     */
    public boolean finish()
    {
        boolean result = fPanel2.finish();
        if( result )
            cleanup();
        return result;
    }

    public void cancel()
    {
        // Cancel must be requested before cleanup, because cleanup releases the proxy and sets it
        // to null.
        fImportProxy.requestCancel();
        cleanup();
    }

    /**
     * Undoes the color listener registration from the constructor. Each panel is null-checked
     * because only visited panels exist. Afterwards the proxy is null, so the object cannot be
     * used again.
     */
    private void cleanup()
    {
        // Remove color listeners
        ColorPrefs.removeColorListener("ColorsBackground", this);
        ColorPrefs.removeColorListener("ColorsText", this);
        
        if( fPanel0 != null )
        {
            fPanel0.cleanup();
            fPanel0 = null;
        }
        if( fPanel1 != null )
        {
            fPanel1.cleanup();
            fPanel1 = null;
        }
        if( fPanel2 != null )
        {
            fPanel2.cleanup();
            fPanel2 = null;
        }
        fImportProxy.cleanup();
        fImportProxy = null;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension( 300, 200 );
    }
    
    public void propertyChange(PropertyChangeEvent pce)
    {
        notifyNavigationListeners();
    }
    
    /**
     * Stores the interpreted text for later panels. Expects panel 0 to exist, since it is called
     * with it.
     */
    void setPreviewTextContents( String text, int headerLines, String delimiter )
    {
        fPreviewText = text;
        fHeaderLines = headerLines;
        fDelim = delimiter;
        fPanel0.setPreviewTextContents( text, true );
    }
    
    /**
     * Replaces all variable metadata and refreshes the list on panel 0, which must already exist.
     */
    void setPreviewTabList( int numLines, String[] varnames, String[] sizes, long[] sizeBytes,
                            String[] classes, String[] rowHeaders, String[] colHeaders, String[] existingVars )
    {
        fVariableNames = varnames;
        fVariableSizes = sizes;
        fVariableByteses = sizeBytes;
        fVariableClasses = classes;
        fColHeaders = rowHeaders;
        fRowHeaders = colHeaders;
        fExistingMatlabVariables = existingVars;
        fPanel0.setPreviewTabList( numLines, fVariableNames );
    }

    /**
     * Same as setPreviewTabList, but refreshes panel 1, which must already exist.
     */
    void setPreviewTabListDelimiter( String[] varnames, String[] sizes, long[] sizeBytes,
                                     String[] classes, String[] rowHeaders, String[] colHeaders, String[] existingVars )
    {
        fVariableNames = varnames;
        fVariableSizes = sizes;
        fVariableByteses = sizeBytes;
        fVariableClasses = classes;
        fColHeaders = rowHeaders;
        fRowHeaders = colHeaders;
        fExistingMatlabVariables = existingVars;
        fPanel1.setPreviewTabList( fVariableNames );
    }
    
    public boolean isHelpAvailable()
    {
        return true;
    }
    
    public void showHelp()
    {
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_prog"), 
                                    "matlab_env_import_wizard");
    }
    
    /* The following 3 methods let other classes in this package hand preview data to an owner. */
    void addVariablePreviewData( IVariableContentsOwner owner, String name, String data )
    {
    	owner.addVariablePreviewData( name, data );
    }

    void addVariablePreviewData( IVariableContentsOwner owner, String name, double[][] real, double[][] imaginary )
    {
        owner.addVariablePreviewData( name, real, imaginary );
    }

    void addVariablePreviewData( IVariableContentsOwner owner, String name, int[][] real, int[][] imaginary )
    {
        owner.addVariablePreviewData( name, real, imaginary );
    }

	/**
	 * Only the two color keys registered in the constructor cause a recolor. Panels not yet built
	 * or already cleaned up are null and are skipped.
	 */
	public void prefChanged(PrefEvent event) 
	{
		String pref = event.getPrefKey();
		if( pref.equals("ColorsBackground") ||
		    pref.equals("ColorsText") )
		{
            // Do NOT check that color has changed, or changed VIA changing the color, because
            // the Win32 l&f picks up on Win32 color changes right away, so the user might not actually
            // see a "change".  But the user still wants to go with what's currently in ColorPrefs.
            
		    if(fPanel0 != null)
                fPanel0.resetColors();
            if(fPanel1 != null)
                fPanel1.resetColors();
            if(fPanel2 != null)
                fPanel2.resetColors();
		    
		}
	}
}
