package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

/**
 * Help Browser's pane in MATLAB General preference panel
 */

public class HelpPrefsPanel extends MJPanel
{

    /**
     * Only the most recently created panel is kept here; commit, validate and the PDF browse
     * dialog all act on it.
     */
    private static HelpPrefsPanel sPrefsPanel = null;
    private static SearchHistoryPrefsPanel sSearchHistoryPrefsPanel = null;

    private ProductFilterPanel fProductFilterPanel = null;
    private MJTextField fPdfInputField;
    private MJRadioButton fHelpOnSelectionUseBrowser = null;

    private HelpPrefsPanel()
    {
        // One column, with a row for each section added below, in the order they are added.
        setLayout(new MGridLayout(0, 1, 5, 5, 131072));

        final MJMultilineLabel infoLabel = new MJMultilineLabel(HelpUtils
                .getLocalizedString("prefs.product_filter_text"));
        infoLabel.getAccessibleContext().setAccessibleName(
                HelpUtils.getLocalizedString("prefs.product_filter_text"));
        fProductFilterPanel = new ProductFilterPanel();
        // Column 1 and rows 1, 3 and 5 are gaps, so the label goes in cell (2,2) and the filter
        // panel in (2,4).
        PanelBuilder lFilterBuilder = new PanelBuilder(new FormLayout("2dlu, pref:grow", "2dlu, pref, 3dlu, pref, 2dlu"));
        CellConstraints cc = new CellConstraints();
        lFilterBuilder.add(infoLabel, cc.xy(2,2));
        lFilterBuilder.add(fProductFilterPanel, cc.xy(2,4));
        lFilterBuilder.getPanel().setName("Product Filter Panel");
        lFilterBuilder.getPanel().getAccessibleContext().setAccessibleName(
                HelpUtils.getLocalizedString("search.menu.filter_by_product"));
        lFilterBuilder.setBorder(BorderFactory.createTitledBorder(
                HelpUtils.getLocalizedString("search.menu.filter_by_product")));
        add(lFilterBuilder.getPanel());

        // The PDF reader field exists only on X Windows; savePrefs checks the same condition
        // before reading it, since it is null elsewhere.
        if (PlatformInfo.isXWindows()) {
            final String pdfReader = getPdfReader();
            fPdfInputField = new MJTextField();
            fPdfInputField.setText(pdfReader);
            MJButton lBrowseButton = new MJButton("...");
            lBrowseButton.setMargin(new Insets(0, 0, 0, 0));
            lBrowseButton.addActionListener(new PDFBrowseActionListener());
            PanelBuilder p = new PanelBuilder(new FormLayout("2dlu, pref:grow, 2dlu, pref, 2dlu",
                    "2dlu, pref, 2dlu"));
            p.add(fPdfInputField,cc.xy(2,2));
            p.add(lBrowseButton,cc.xy(4,2));
            p.getPanel().getAccessibleContext().setAccessibleName(
                    HelpUtils.getLocalizedString("prefs.pdf_reader"));
            p.setBorder(BorderFactory.createTitledBorder(
                    HelpUtils.getLocalizedString("prefs.pdf_reader")));
            add(p.getPanel());
        }
        // Panel to set whether you can use F1 Help On Selection and select it
        // in either the popup or the Help Browser
        ButtonGroup helpOnSelectionButtonGroup = new ButtonGroup();
        MJRadioButton helpOnSelectionUsePopup = new MJRadioButton(HelpUtils
                .getLocalizedString("prefs.help_on_selection.option1"));
        // Both buttons take their initial state from the same preference, so exactly one starts
        // selected.
        helpOnSelectionUsePopup.setSelected(!HelpPopup.isShowingHelpBrowser());
        helpOnSelectionUsePopup.setName("HelpOnSelectionUsePopupRadioButton");
        helpOnSelectionButtonGroup.add(helpOnSelectionUsePopup);
        fHelpOnSelectionUseBrowser = new MJRadioButton(HelpUtils
                .getLocalizedString("prefs.help_on_selection.option2"));
        fHelpOnSelectionUseBrowser.setSelected(HelpPopup
                .isShowingHelpBrowser());
        fHelpOnSelectionUseBrowser.setName("HelpOnSelectionUseBrowserRadioButton");
        // Only this button is kept as a field, because saving needs just its state; the group
        // makes the popup choice its opposite.
        helpOnSelectionButtonGroup.add(fHelpOnSelectionUseBrowser);
        PanelBuilder helpOnSelectionButtonPanel = new PanelBuilder(new FormLayout("2dlu, pref", "pref, 3dlu, pref, pref"));
        helpOnSelectionButtonPanel.add(new MJMultilineLabel(HelpUtils.
                getLocalizedString("prefs.help_on_selection.intro")), cc.xy(2,1));
        helpOnSelectionButtonPanel.add(helpOnSelectionUsePopup,cc.xy(2, 3));
        helpOnSelectionButtonPanel.add(fHelpOnSelectionUseBrowser, cc.xy(2, 4));
        helpOnSelectionButtonPanel.getPanel().getAccessibleContext().setAccessibleName(
                HelpUtils.getLocalizedString("prefs.help_on_selection.title"));
        helpOnSelectionButtonPanel.setBorder(BorderFactory.createTitledBorder(
                HelpUtils.getLocalizedString("prefs.help_on_selection.title")));

        add(helpOnSelectionButtonPanel.getPanel());

        // Panel to set the search history size
        sSearchHistoryPrefsPanel = new SearchHistoryPrefsPanel();
        add(sSearchHistoryPrefsPanel.getComponent());
    }

    /**
     * Create a new prefs panel, discarding any previous one
     *
     * @return the Help prefs panel
     */
    public static MJPanel createPrefsPanel()
    {

        // A previous prefs panel may still exist - remove its listeners
        // to avoid a build-up of extra listeners.
        if (sPrefsPanel != null)
        {
            // The constructor replaces the static search history panel, so the old one's listeners
            // must be removed first.
            SearchHistoryPrefsPanel.removeListeners();
            sPrefsPanel = null;
        }

        // Always create a new one, instead of returning a static one.
        sPrefsPanel = new HelpPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Tell the panel to save or revert changes
     *
     * @param isSaved if true save the changed values, else revert to the last
     *                saved values
     */
    public static void commitPrefsChanges(boolean isSaved)
    {
        if (sPrefsPanel != null)
        {
            if (isSaved)
            {
                sPrefsPanel.savePrefs();
            }
            else
            {
                // A revert resets only the product selection; the other controls keep their edited
                // values until the panel is rebuilt.
                sPrefsPanel.getProductFilterPanel().resetSelectedProducts();
            }
        }
    }

    /**
     * Tell the panel to validate the selected options
     *
     * @return true if validation passes, false otherwise
     */
    public static boolean validatePrefsPanel()
    {
        // With no panel created there is nothing to check, so validation passes.
        return (sPrefsPanel == null) || sPrefsPanel.validateOptions();
    }

    private boolean validateOptions()
    {
        boolean lOptionsOK = true;

        // An enabled filter with an empty selection is rejected; a disabled filter is accepted
        // whatever is selected.
        if (fProductFilterPanel.isProductFilterEnabled()
                && (fProductFilterPanel.getSelectedProducts().length() == 0))
        {
            MJOptionPane.showMessageDialog(this, HelpUtils.getLocalizedString(
                    "filter.selection_error"));

            lOptionsOK = false;
        }

        return lOptionsOK;
    }

    /**
     * Get the current PDF reader: the Acrobat path on Windows, otherwise the
     * value of the HelpPDF_Reader pref
     */
    static String getPdfReader() {
        String pdfReader;
        if (PlatformInfo.isWindows()) {
            pdfReader = NativeJava.getAcrobatPath();
        } else {
            // Falls back to "acroread" when the pref has never been set.
            pdfReader = Prefs.getStringPref("HelpPDF_Reader", "acroread");
        }
        return pdfReader;
    }

    private void savePrefs()
    {
        if (PlatformInfo.isXWindows()) {
            Prefs.setStringPref("HelpPDF_Reader", fPdfInputField.getText());
        }

        final boolean isProductFilterEnabled =
                fProductFilterPanel.isProductFilterEnabled();

        HelpPrefs.setProductFilterEnabled(isProductFilterEnabled);

        if (isProductFilterEnabled)
        {
            // When the filter is disabled, the previously stored product selection is left as it
            // was.
            fProductFilterPanel.saveSelectedProducts();
        }

        final int historySize = sSearchHistoryPrefsPanel.getHistorySize();

        // The size is written only when it differs from the stored maximum.
        if (historySize != HelpBrowserPrefs.getSearchHistoryMaximumSize())
        {
            HelpBrowserPrefs.setSearchHistoryMaximumSize(historySize);
        }

        // Save whether F1 Help On Selection is shown in the popup or the help browser.
        HelpPopup.setShowHelpBrowserPreference(fHelpOnSelectionUseBrowser.isSelected());
    }

    private ProductFilterPanel getProductFilterPanel()
    {
        return fProductFilterPanel;
    }

    private class PDFBrowseActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            FileDialog fb = new FileDialog((Frame)SwingUtilities.windowForComponent(sPrefsPanel),
                    HelpUtils.getLocalizedString("prefs.pdf_browse_title"),
                    FileDialog.LOAD);
            // The FileDialog is modal, so this call returns only after the user picks a file or
            // cancels.
            fb.setVisible(true);
            String newFile = fb.getFile();
            // getFile returns null on cancel, and the text field then keeps its old value.
            if (newFile != null) {
                File inputFile = new File(fb.getDirectory(), newFile);
                fPdfInputField.setText(inputFile.getAbsolutePath());
            }
        }
    }

    /**
     * Get the help map name and id for the Help Browser's general prefs 
     * panel.
     * 
     * @return a string array of the map file name and map id
     */
    public static String[] getHelpInfo() 
    {
        // The order is fixed: map file name first, then the map id.
        return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_help_prefs" };
    }
}
