/*
 * Builds the help section of the preferences dialog as one grid of sub-panels, added in this
 * order: product filter, a PDF reader path on X Windows only, help on selection, search history,
 * and a language panel when the doc locale can be overridden. The dialog works through the static
 * methods. createPrefsPanel replaces the single live instance, validatePrefsPanel checks it, and
 * commitPrefsChanges either saves every sub-panel's values or resets the product selection. Each
 * static method acts on that one instance, so before any panel is created they do nothing or
 * report valid.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ClassicHelpPrefsPanel implements HelpPrefsComponentPanel
{
    /**
     * The only instance the static dialog hooks act on. It is replaced, after the old one is
     * disposed, each time createPrefsPanel runs.
     */
    private static ClassicHelpPrefsPanel sPrefsPanel = null;

    private final MJPanel fPanel;
    private final ProductFilterPanel fProductFilterPanel;
    private final SearchHistoryPrefsPanel fSearchHistoryPrefsPanel;
    private final HelpOnSelectionPanel fHelpOnSelectionPanel;
    /**
     * Created only on X Windows. Elsewhere it stays null, and savePrefs skips it behind the same
     * platform check.
     */
    private MJTextField fPdfInputField;
    /**
     * Stays null unless the locale panel is shown, and savePrefs uses that to decide whether to
     * store a doc locale.
     */
    private LanguagePrefsPanel fLanguagePrefsPanel;

    /**
     * Construct a ClassicHelpPrefsPanel
     */
    ClassicHelpPrefsPanel()
    {
        // The language panel is only shown when the doc locale can be overridden
        final boolean shouldShowLocalePanel = HelpUtils.canOverrideDocLocale();
        // The product filter panel gets a smaller value when the language panel will also be
        // shown.
        final int productFilterAllowedValue = shouldShowLocalePanel ? 4 : 10;

        // Create a grid panel
        fPanel = new MJPanel();
        fPanel.putClientProperty("mwjavaguitest.instance", this);
        fPanel.setName("ClassicHelpPrefsPanel");
        fPanel.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        PanelBuilder builder;
        MJMultilineLabel productFilterDescription =
                 new MJMultilineLabel(HelpUtils.getLocalizedString("prefs.product_filter_text"));
        productFilterDescription.getAccessibleContext().setAccessibleName(
                HelpUtils.getLocalizedString("prefs.product_filter_text"));
        fProductFilterPanel = new ProductFilterPanel(productFilterAllowedValue);
        // Columns are a 2dlu margin and a growing content column. Rows put the description in row
        // 2 and the filter panel in row 4, with a 3dlu gap between them. The same CellConstraints
        // object is reused for the PDF layout.
        FormLayout productFilterLayout = new FormLayout("2dlu, pref:grow", "2dlu, pref, 3dlu, pref, 2dlu");
        builder = new PanelBuilder(productFilterLayout);
        CellConstraints cc = new CellConstraints();
        builder.add(productFilterDescription, cc.xy(2, 2));
        builder.add(fProductFilterPanel, cc.xy(2, 4));
        builder.getPanel().setName("Product Filter Panel");
        builder.getPanel().getAccessibleContext().setAccessibleName(HelpUtils.
                        getLocalizedString("search.menu.filter_by_product"));
        builder.setBorder(BorderFactory.createTitledBorder(
                HelpUtils.getLocalizedString("search.menu.filter_by_product")));
        fPanel.add(builder.getPanel());

        // Create file browser for Unix platforms only
	if (PlatformInfo.isXWindows()) {
	    String pdfReader = getPdfReader();
	    fPdfInputField = new MJTextField();
	    fPdfInputField.setText(pdfReader);
	    final AbstractButton pdfBrowseButton = new MJButton("...");
	    pdfBrowseButton.setMargin(new Insets(0, 0, 0, 0));
	    final ActionListener listener = new PDFBrowseActionListener();
	    pdfBrowseButton.addActionListener(listener);
	    // The text field grows to fill the row, and the browse button keeps its preferred width
	    // beside it.
	    FormLayout pdfReaderLayout =
            new FormLayout("2dlu, pref:grow, 2dlu, pref, 2dlu", "2dlu, pref, 2dlu");
	    builder = new PanelBuilder(pdfReaderLayout);
	    builder.add(fPdfInputField, cc.xy(2, 2));
	    builder.add(pdfBrowseButton, cc.xy(4, 2));
        builder.getPanel().getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.pdf_reader"));
	    builder.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.pdf_reader")));
	    fPanel.add(builder.getPanel());
	}
        
        fHelpOnSelectionPanel = new HelpOnSelectionPanel();
        fPanel.add(fHelpOnSelectionPanel.getComponent());
        
        // Add search history panel
        fSearchHistoryPrefsPanel = new SearchHistoryPrefsPanel();
        fPanel.add(fSearchHistoryPrefsPanel.getComponent());
        
        // add the language preferences
        if (shouldShowLocalePanel) {
            fLanguagePrefsPanel= new LanguagePrefsPanel();
            fPanel.add(fLanguagePrefsPanel.getComponent());
        }
    }

    /**
     * Validates the options entered by user
     *
     * @return boolean
     */
    public boolean validateOptions()
    {
        // Fails only when filtering is on but no product is selected. In that case a message
        // dialog is shown before false is returned.
        boolean validationResult = true;

        // Make sure the user has checked products if they have checked
        // the "Filter by product in search" option.
        //
        if (fProductFilterPanel.isProductFilterEnabled()
            && fProductFilterPanel.getSelectedProducts().length() == 0)
        {
            MJOptionPane.showMessageDialog(
                fPanel,
                HelpUtils.getLocalizedString("filter.selection_error"));
            validationResult = false;
        }
        return validationResult;
    }

    /**
     * Takes the Acrobat path from native code on Windows and the stored help-browser preference on
     * other platforms.
     */
    private static String getPdfReader()
    {
        return (PlatformInfo.isWindows()) ? NativeJava.getAcrobatPath() : HelpBrowserPrefs.getPdfReader();
    }

    /**
     * Saves the current values specified by the user in the preferences
     */
    public void savePrefs()
    {
	// This is the same platform check the constructor uses, which is what keeps fPdfInputField
	// non-null here.
	if (PlatformInfo.isXWindows()) {
	    HelpBrowserPrefs.setPdfReader(fPdfInputField.getText());
	}
    // Save whether search filtering by product is enabled
    boolean fEnable = fProductFilterPanel.isProductFilterEnabled();
    HelpPrefs.setProductFilterEnabled(fEnable);

    // Only save the product prefs if the search filter is enabled.
    if ( fEnable == true ) {
            // With filtering off, the stored product selection is left as it was.
            fProductFilterPanel.saveSelectedProducts();
        }
        
        final int maxNumberOfSearchHits = fSearchHistoryPrefsPanel.getHistorySize();
        // The search-history size is written only when it differs from the stored maximum.
        if (maxNumberOfSearchHits != HelpBrowserPrefs.getSearchHistoryMaximumSize()) {
            HelpBrowserPrefs.setSearchHistoryMaximumSize(maxNumberOfSearchHits);
	}
        
        HelpPopup.setShowHelpBrowserPreference(fHelpOnSelectionPanel.usingHelpBrowser());
        
        // A non-null language panel means the locale could be overridden when the panel was built.
        if (fLanguagePrefsPanel != null)
            HelpPrefs.setDocLocale(fLanguagePrefsPanel.getSelectedLocale());
    }

    public void resetPrefs()
    {
        // A cancel reverts only the product selection. No other sub-panel is reset here.
        getProductFilterPanel().resetSelectedProducts();
    }

    private ProductFilterPanel getProductFilterPanel()
    {
        return fProductFilterPanel;
    }

    public void dispose()
    {
        // Removes listeners through a static call on SearchHistoryPrefsPanel, not through this
        // panel's own instance.
        SearchHistoryPrefsPanel.removeListeners();
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    /** For the preferences dialog: a new panel each time the dialog shows it. */
    public static JComponent createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            // The previous instance is disposed first, so its search-history listeners are removed
            // before a new panel replaces it.
            sPrefsPanel.dispose();
        }
        sPrefsPanel = new ClassicHelpPrefsPanel();
        return sPrefsPanel.getComponent();
    }

    public static void commitPrefsChanges(boolean isSaved)
    {
        if (sPrefsPanel != null)
        {
            // True saves every sub-panel's values, while false only resets the product selection.
            if (isSaved)
            {
                sPrefsPanel.savePrefs();
            }
            else
            {
                sPrefsPanel.resetPrefs();
            }
        }
    }

    public static boolean validatePrefsPanel()
    {
        // With no panel created yet there is nothing to check, so validation passes.
        return (sPrefsPanel == null) || sPrefsPanel.validateOptions();
    }

    private class PDFBrowseActionListener implements ActionListener
    {
        /**
         * FileDialog is modal, so setVisible blocks until the user picks a file or cancels. A
         * cancel leaves getFile null and the field unchanged. A chosen file is written back as an
         * absolute path built from its directory and name.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Create a file browser
            FileDialog fb = new FileDialog((Frame)SwingUtilities.windowForComponent(fPanel),
                    HelpUtils.getLocalizedString("prefs.pdf_browse_title"),
                    FileDialog.LOAD);

            // Show the file browser
            fb.setVisible(true);

            // Check to see if user selected a file. If so, then set
            // the pdf input field
            final String sFileName = fb.getFile();
            if (sFileName != null) {
                final File newPDFfile = new File(fb.getDirectory(), sFileName);
                fPdfInputField.setText(newPDFfile.getAbsolutePath());
            }
        }
    }
}
