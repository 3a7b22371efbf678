/*
 * Builds the preferences panel for the image options used when publishing code. The panel offers
 * an output file type, print versus screenshot capture, optional width and height limits in
 * pixels, and a thumbnail option, and each control starts from the value stored in EditorOptions.
 * createPrefsPanel stores the newest instance in a static handle, so the static hooks
 * validatePrefsPanel and commitPrefsChanges can reach it. Validation should run before commit,
 * because saving quietly replaces bad pixel text with the stored values. When no panel has been
 * created, validation returns true and commit does nothing.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

/**
 * Panel in preferences dialog for code publishing image capture options.
 */
public class EditorPrefsCodepadImagePanel extends MJPanel
{
    // convenience handle for commit hooks
    private static EditorPrefsCodepadImagePanel sPrefsPanel = null;
    
    /**
     * Shares a ButtonGroup with fPrint, so at most one of the two is selected; only this button's
     * state is saved, as the screenshot flag.
     */
    private MJRadioButton fSnapshotFrame;
    private MJRadioButton fPrint;
    private MJCheckBox fRestrictHeight;
    /**
     * Editable only while fRestrictHeight is selected; its text is parsed as an int both in
     * validateOptions and in saveOptions.
     */
    private MJTextField fHeightPixels;
    private MJTextField fWidthPixels;
    private MJCheckBox fRestrictWidth;
    private MJComboBox fFileTypeCombo;
    private MJCheckBox fThumbnail;

    /**
     * Constructor for this panel.
     */
    private EditorPrefsCodepadImagePanel()
    {
	super();
	
	int vInsets = 5;
	int hInsets = 6;

	boolean enabled;
	
	// Set the panel layout.
	this.setLayout(new MGridLayout(4, 1, 0, 0, 131072));
	
	MJPanel optionsPanel = 
	    new MJPanel(new GridBagLayout());

	optionsPanel.setBorder(BorderFactory.createTitledBorder(
	    BorderFactory.createEtchedBorder(),
	    EditorApplication.intlString("pref.codepad.imageOptions")));
	optionsPanel.setName("CodepadImagePanel");

	// One constraints object is reused for every add; GridBagLayout copies the constraints on each
	// add, so any field left unchanged carries over to the next component, which is why gridwidth
	// and weightx are set back explicitly below.
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	
	// add a label with image file type
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.gridheight = 1;
	gridBagConstraints.gridwidth = 1;
	gridBagConstraints.weightx = 0.0;
	gridBagConstraints.weighty = 0.0;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.insets = new Insets(0,hInsets, vInsets, hInsets);
	optionsPanel.add(new MJLabel(
	    EditorApplication.intlString("pref.codepad.imageFile")), 
	    gridBagConstraints);

	// add a combo to select an image output format
	gridBagConstraints.gridx = 1;
	gridBagConstraints.insets = new Insets(0,0, vInsets, hInsets);
	String[] optionList = new String[] {
	    "PNG",
	    "JPEG",
	    "BMP",
	    "TIFF",
	    "HDF",
	    "PCX",
	    "XWD",
	    "RAS",
	    "PBM",
	    "PGM",
	    "PPM",
	    "PNM"
	};
	fFileTypeCombo = new MJComboBox(optionList);
	fFileTypeCombo.setName("FileTypeCombo");
	fFileTypeCombo.getAccessibleContext().setAccessibleName(
	    EditorApplication.intlString("pref.codepad.acc.imageFile"));
	// If the stored type is not one of the listed formats, a non-editable JComboBox keeps its
	// current selection, which is the first entry, PNG.
	fFileTypeCombo.setSelectedItem(
	    EditorOptions.getCodepadImageFileType());
	optionsPanel.add(fFileTypeCombo, gridBagConstraints);
	
	// add a label for the image capture radio buttons
	gridBagConstraints.gridy = 1;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.insets = new Insets(vInsets, hInsets, vInsets, hInsets);
	optionsPanel.add(new MJLabel(
	    EditorApplication.intlString("pref.codepad.imageCapture")), 
	    gridBagConstraints);

	gridBagConstraints.gridx = 1;
	gridBagConstraints.insets = new Insets(vInsets, 0, vInsets, hInsets);
	// Starts as the negation of the screenshot setting, so exactly one of the two radio buttons
	// begins selected.
	fPrint = new MJRadioButton(
	    EditorApplication.intlString("pref.codepad.imagePrint"),
	    !EditorOptions.isCodepadScreenshotCaptureOn());
	fPrint.setName("ImagePrintButton");
	 
	 // put in a button group
	ButtonGroup group = new ButtonGroup();
	group.add(fPrint);
	optionsPanel.add(fPrint, gridBagConstraints);
	
	gridBagConstraints.gridx = 2;
	gridBagConstraints.gridwidth = 2;
	fSnapshotFrame = new MJRadioButton(
	    EditorApplication.intlString("pref.codepad.imageScreenshot"),
	    EditorOptions.isCodepadScreenshotCaptureOn());
	fSnapshotFrame.setName("ImageSnapshotButton");
	 group.add(fSnapshotFrame);
	optionsPanel.add(fSnapshotFrame, gridBagConstraints);

	// put up a label for the controls
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridwidth = 4;
	gridBagConstraints.insets = new Insets(vInsets, hInsets, vInsets, hInsets);
	optionsPanel.add(new MJLabel(
	    EditorApplication.intlString("pref.codepad.imageResize")), 
	    gridBagConstraints);

	gridBagConstraints.gridy = 3;
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridwidth = 1;
	gridBagConstraints.insets = new Insets(0,0, vInsets, hInsets);
	
	// add the restrict height checkbox
	enabled = EditorOptions.isCodepadRestrictHeightOn();
	fRestrictHeight = new MJCheckBox(EditorApplication.intlString("pref.codepad.restrictHeight"),
						  enabled);
	fRestrictHeight.setName("RestrictHeightCheckbox");
	final MJLabel pixelLabel = 
	    new MJLabel(
			EditorApplication.intlString("pref.codepad.pixels"));
	pixelLabel.setEnabled(enabled);
	// The listener reads fHeightPixels when an event fires, not when it is created, so it is fine
	// that the field is only assigned further down, since toggling happens after construction.
	fRestrictHeight.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent evt) {
		boolean enabled = fRestrictHeight.isSelected();
		fHeightPixels.setEnabled(enabled);
		pixelLabel.setEnabled(enabled);
	    }
	});
	optionsPanel.add(fRestrictHeight, gridBagConstraints);

	gridBagConstraints.gridx = 2;
	String maxHeightPixels = Integer.toString(
	    EditorOptions.getCodepadMaxImageHeight());
	fHeightPixels = new MJTextField(maxHeightPixels,5);
	fHeightPixels.setName("MaxHeightPixelsText");
	fHeightPixels.getAccessibleContext().setAccessibleName(
	    EditorApplication.intlString("pref.codepad.acc.height"));
	fHeightPixels.setEnabled(enabled);
	gridBagConstraints.insets = new Insets(0,0, vInsets, hInsets);
	optionsPanel.add(fHeightPixels, gridBagConstraints);
	
	gridBagConstraints.gridx = 3;
	// pixels label
	optionsPanel.add(pixelLabel, gridBagConstraints);

	// add the restrict width checkbox
	gridBagConstraints.gridy = 4;
	gridBagConstraints.gridx = 1;
	gridBagConstraints.insets = new Insets(0,0, vInsets, hInsets);
	// The same local is reused for the width row, and the same enable pattern is wired to
	// fWidthPixels and pixelLabel2.
	enabled = EditorOptions.isCodepadRestrictWidthOn();
	fRestrictWidth = new MJCheckBox(EditorApplication.intlString("pref.codepad.restrictWidth"),
					   enabled);
	final MJLabel pixelLabel2 = 
	    new MJLabel(
			EditorApplication.intlString("pref.codepad.pixels"));
	pixelLabel2.setEnabled(enabled);
	fRestrictWidth.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent evt) {
		boolean enabled = fRestrictWidth.isSelected();
		fWidthPixels.setEnabled(enabled);
		pixelLabel2.setEnabled(enabled);
	    }
	});
	optionsPanel.add(fRestrictWidth, gridBagConstraints);

	gridBagConstraints.gridx = 2;
	gridBagConstraints.insets = new Insets(0,0,vInsets,hInsets);
	String maxWidthPixels = 
	    Integer.toString(EditorOptions.getCodepadMaxImageWidth());
	fWidthPixels = new MJTextField(maxWidthPixels,5);
	fWidthPixels.setName("MaxWidthPixelsText");
	fWidthPixels.getAccessibleContext().setAccessibleName(
	    EditorApplication.intlString("pref.codepad.acc.width"));
	fWidthPixels.setEnabled(enabled);
	optionsPanel.add(fWidthPixels, gridBagConstraints);
	
	gridBagConstraints.gridx = 3;
	// Gives the last column of the width row the spare horizontal space, which keeps the controls
	// packed to the left; it is reset to 0.0 for the thumbnail row.
	gridBagConstraints.weightx = 1.0;
	optionsPanel.add(pixelLabel2, gridBagConstraints);

	// The thumbnail checkbox starts at column 0 and spans three columns on its own row.
	gridBagConstraints.gridy = 5;
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridwidth = 3;
	gridBagConstraints.weightx = 0.0;
	fThumbnail = 
	    new MJCheckBox(
			EditorApplication.intlString("pref.codepad.thumbnail"));
	fThumbnail.setSelected(
	    EditorOptions.isCodepadThumbnailOn());
	optionsPanel.add(fThumbnail, gridBagConstraints);

	// Add the options panel
	add(optionsPanel);
    }

    /**
     * Update the static persistent copy of the Java codepad options
     */
    public static void commitPrefsChanges(final boolean commit)
    {
        // A false commit is ignored, and only the most recently created panel is saved.
        if (commit && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }
	
    /**
     * Save information for image capture options in the Java codepad.
     */
    private void saveOptions()
    {
	// get the restrict width setting
	int restrictWidth = -1;
	// A non-numeric or non-positive entry keeps the stored width; for example "0" or "abc" both
	// fall back to getCodepadMaxImageWidth(). The width is saved even when the restrict box is
	// unchecked, so it is kept for later use.
	try {
	    int value = Integer.parseInt(fWidthPixels.getText());
	    if (value > 0) {
		restrictWidth = value;
	    }
	    else {
		// if the value is not positive, keep unchanged
		restrictWidth = EditorOptions.getCodepadMaxImageWidth();
	    }
	}
	catch (NumberFormatException e) {
	    restrictWidth = EditorOptions.getCodepadMaxImageWidth();
	}
	
	// get the restrict height setting
	int restrictHeight = -1;
	// Same fallback as for the width: "-5" keeps the stored max height.
	try {
	    int value = Integer.parseInt(fHeightPixels.getText());
	    if (value > 0) {
		restrictHeight = value;
	    }
	    else {
		// if the value is not positive, keep unchanged
		restrictHeight = EditorOptions.getCodepadMaxImageHeight();
	    }
	}
	catch (NumberFormatException e) {
	    restrictHeight = EditorOptions.getCodepadMaxImageHeight();
	}

	// The restrict flags and the pixel values are stored separately, so turning a restriction off
	// does not discard its number.
	EditorOptions.setCodepadImageOptions(
	    (String) fFileTypeCombo.getSelectedItem(),
	    fSnapshotFrame.isSelected(),
	    fRestrictWidth.isSelected(),
	    restrictWidth,
	    fRestrictHeight.isSelected(),
	    restrictHeight,
	    fThumbnail.isSelected());
    }
	
    /**
     * Validate changes to the preferences panel.
     */
    public static boolean validatePrefsPanel()
    {
        // Returns true when no panel exists, so the dialog is never blocked by a panel that was
        // never shown.
        if ( sPrefsPanel != null ) {
            return sPrefsPanel.validateOptions();
        } else {
            return true;
        }		
    }
	
    /**
     * Validate inputs into the image capture options
     */
    private boolean validateOptions()
    {
	// Height is checked before width; if height fails, one error is shown, focus moves to that
	// field, and width is not checked at all.
	boolean isValid = true;
	
	String errorMessage = null;
	// check the vertical restriction
	if (fRestrictHeight.isSelected())
	{
	    try
	    {
		// A field is checked only when its restrict box is selected; text such as "12px" or an
		// empty string throws NumberFormatException and leads to the same error message as a value
		// of zero or less.
		int newValue = Integer.parseInt(fHeightPixels.getText());
		if (newValue <= 0)
		{
		    errorMessage = EditorApplication.intlString("pref.disp.ErrorHeight");
		}
		else {
		    // Writes the parsed value back, which normalizes the text; for example "0080" becomes
		    // "80".
		    fHeightPixels.setText(Integer.toString(newValue));
		}
	    }
	    catch (NumberFormatException e)
	    { 
		errorMessage = EditorApplication.intlString("pref.disp.ErrorHeight");
	    }
	}

	if (errorMessage != null)
	{
	    DialogFactory.showErrorMessage(this, errorMessage);
	    fHeightPixels.requestFocus();
	    isValid = false;
	}
	else
	{
	    errorMessage = null;
	    // check the horizontal restriction
	    if (fRestrictWidth.isSelected())
	    {
		try
		{
		    // Same rule as for the height: the width must parse to a positive int when restricting
		    // width is selected.
		    int newValue = Integer.parseInt(fWidthPixels.getText());
		    if (newValue <= 0)
		    {
			errorMessage = EditorApplication.intlString("pref.disp.ErrorWidth");
		    }
		    else {
			fWidthPixels.setText(Integer.toString(newValue));
		    }
		}
		catch (NumberFormatException e)
		{ 
		    errorMessage = EditorApplication.intlString("pref.disp.ErrorWidth");
			}
	    }
	    if (errorMessage != null)
	    {
		DialogFactory.showErrorMessage(this, errorMessage);
		fWidthPixels.requestFocus();
		isValid = false;
	    }
	}

	return isValid;
    }

    /**
     * Create a new preferences panel and install the various listeners
     * @return MJPanel the created panel
     */
     public static MJPanel createPrefsPanel()
    {
        // A new panel replaces any earlier one, so the static hooks act only on the newest panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsCodepadImagePanel();
        sPrefsPanel.setName("EditorPrefsCodepadImangePanel");
       return sPrefsPanel;
    }

    /**
     * Get the help map and topic information for this panel
     */
    public static String[] getHelpInfo()
    {
        // The first element is the help map file for the MATLAB environment, and the second is the
        // topic id for this panel.
        String[] help = new String[2];
        help[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
        help[1] = "matlab_env_editorpublishimages_prefs";
        return help;
    }
}
