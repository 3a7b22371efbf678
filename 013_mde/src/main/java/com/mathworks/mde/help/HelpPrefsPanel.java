/*
 * Builds the help-browser page of the preferences dialog from three groups: a product-filter
 * checkbox that enables a button opening the product selection window, a PDF reader path field
 * shown only on X Windows, and a contents auto-sync checkbox. createPrefsPanel stores the newest
 * panel in a static field. commitPrefsChanges saves from that panel, and the button listeners use
 * it to find their owner window, so createPrefsPanel must run before either. Nothing is written to
 * preferences until commitPrefsChanges is called with true.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This class implements the help browser component of the MATLAB preference
 * dialog.
 *
 */

public class HelpPrefsPanel extends MJPanel
{
	/**
	 * Holds the most recently created panel; only this instance's widget states are ever saved by
	 * commitPrefsChanges.
	 */
	private static HelpPrefsPanel sPrefsPanel = null;

	private MJCheckBox fFilterEnabledCheckbox;
	private MJCheckBox fAutosyncCheckbox;
	private MJTextField fPdfInputField;
	private MJButton fProdFilterButton;

	private boolean fResult;

	public static MJPanel createPrefsPanel()
	{
		if (sPrefsPanel != null)
			sPrefsPanel = null;
		// Each call builds a fresh panel from current preferences and replaces the stored one, so
		// an earlier panel can no longer be committed.
		sPrefsPanel = new HelpPrefsPanel();		
		return sPrefsPanel;
	}

	private HelpPrefsPanel()
	{
		MJMultilineLabel filterTxt = new MJMultilineLabel(HelpUtils.sRes.getString("prefs." + "product_filter_text"));
		fFilterEnabledCheckbox = new MJCheckBox(HelpUtils.sRes.getString("prefs." + "enable_product_filter"), HelpPrefs.getProductFilterEnabled());
		fFilterEnabledCheckbox.setBorder(new EmptyBorder(0,0,0,0));
		fFilterEnabledCheckbox.addItemListener(new MyItemListener());
		fProdFilterButton = new MJButton(HelpUtils.sRes.getString("prefs." + "select_products"));
		fProdFilterButton.addActionListener(new ProdFilterActionListener());
		// The button starts enabled only when filtering is on; MyItemListener keeps it in step
		// with the checkbox afterwards.
		fProdFilterButton.setEnabled(fFilterEnabledCheckbox.isSelected());
		MJPanel pfPanel = new MJPanel(new BorderLayout(5,5));
		pfPanel.setBorder(new EmptyBorder(4,4,4,4));
		pfPanel.add(filterTxt, BorderLayout.NORTH);
		pfPanel.add(fFilterEnabledCheckbox, BorderLayout.CENTER);
		pfPanel.add(fProdFilterButton, BorderLayout.EAST);
		pfPanel.setName("Product Filter Panel");	
		
		MJPanel docSetFilterPanel = new MJPanel(new BorderLayout(5,5));		
		docSetFilterPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), HelpUtils.sRes.getString("filter.products_to_include")));
		docSetFilterPanel.add(pfPanel, BorderLayout.CENTER);

		fAutosyncCheckbox = new MJCheckBox(HelpUtils.sRes.getString("prefs." + "sync_option"), true);
		// The stored preference replaces the initial true passed to the constructor.
		fAutosyncCheckbox.setSelected(HelpBrowserPrefs.getSyncTocEnabled());
		fAutosyncCheckbox.setBorder(new EmptyBorder(0,0,0,0));
		
		MJPanel helpPanel = new MJPanel(new BorderLayout(5,5));
		helpPanel.setBorder(new EmptyBorder(4,4,4,4));
		helpPanel.add(fAutosyncCheckbox, BorderLayout.CENTER);
			
		MJPanel helpBrowserPanel = new MJPanel(new BorderLayout(5,5));
		helpBrowserPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), HelpUtils.sRes.getString("prefs." + "general")));
		helpBrowserPanel.add(helpPanel, BorderLayout.CENTER);

		// One column with 8-pixel gaps, so the groups stack top to bottom in the order they are
		// added below.
		setLayout(new MGridLayout(0,1,8,8, 131072));
		add(docSetFilterPanel);

		// The PDF field is only created here, so on other platforms fPdfInputField stays null;
		// savePrefs checks the same condition before reading it.
		if (PlatformInfo.isXWindows()) {
			String pdf_reader = getPdfReader();
			fPdfInputField = new MJTextField();
			fPdfInputField.setText(pdf_reader);       
			MJButton brBut = new MJButton("...");
			brBut.setMargin(new Insets(0,0,0,0));
			brBut.addActionListener(new PDFBrowseActionListener());
			MJPanel brPanel = new MJPanel(new BorderLayout(5,5));
			brPanel.setBorder(new EmptyBorder(4,4,4,4));
			brPanel.add(fPdfInputField, BorderLayout.CENTER);
			brPanel.add(brBut, BorderLayout.EAST);
			MJPanel pdfPanel = new MJPanel(new BorderLayout(5,5));
			pdfPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), HelpUtils.sRes.getString("prefs." + "pdf_reader")));
			pdfPanel.add(brPanel, BorderLayout.CENTER);	

			add(pdfPanel);
		}
		add(helpBrowserPanel);

	}

	private class MyItemListener
		implements ItemListener
	{
		public void itemStateChanged (ItemEvent aItemEvent) {
			MJCheckBox src = (MJCheckBox)aItemEvent.getItem();
			fProdFilterButton.setEnabled(src.isSelected());
		}
	}

	public static void commitPrefsChanges(boolean result)
	{
		if (result && sPrefsPanel != null)
			sPrefsPanel.savePrefs();
	}

	static String getPdfReader()
	{
		// On Windows the path comes from a native lookup; elsewhere it comes from the
		// "HelpPDF_Reader" preference, falling back to "acroread" when that preference is unset.
		return (PlatformInfo.isWindows()) ? 
								 NativeJava.getAcrobatPath() :
								 Prefs.getStringPref("HelpPDF_Reader", "acroread");
	}

	private class ProdFilterActionListener implements ActionListener
	{
		public void actionPerformed (ActionEvent e) {
			// Uses the stored panel's window as the owner of the product filter window.
			Frame frame = (Frame)SwingUtilities.windowForComponent(sPrefsPanel);
			ProductFilterWindow.invoke(frame);
		}
	}

	public boolean getResult()
	{
		return fResult;
	}

	public void setResult(boolean b)
	{
		fResult = b;
	}

	private void savePrefs()
	{   
		if(PlatformInfo.isXWindows()){ 																	
			Prefs.setStringPref("HelpPDF_Reader", fPdfInputField.getText());
		}
		
		HelpPrefs.setProductFilterEnabled(fFilterEnabledCheckbox.isSelected());

		// The sync preference is written only when it differs from the stored value, and
		// tocStateChanged records that difference. The contents are re-synced only on a switch
		// from off to on: turning sync off triggers nothing, and an unchanged "on" does not
		// re-sync.
		boolean tocStateChanged = false;
		boolean syncEnabledState = fAutosyncCheckbox.isSelected();
		if (syncEnabledState != HelpBrowserPrefs.getSyncTocEnabled()) {
			HelpBrowserPrefs.setSyncTocEnabled(syncEnabledState);
			tocStateChanged = true;
		}
		
		//  Do it after pref is pushed, so that if it is turned on, 
		//  it updates to the correct selection!
		if (tocStateChanged && syncEnabledState) {
			HelpBrowser.getInstance().syncTOC();
		}  
		// Marks the save as done; getResult reports this flag.
		fResult = true;
	}

	private class PDFBrowseActionListener
		implements ActionListener
	{      		
		public void actionPerformed(ActionEvent actionEvent) {

			FileDialog fDialog = new FileDialog((Frame)SwingUtilities.windowForComponent(sPrefsPanel), HelpUtils.sRes.getString("prefs." + "pdf_browse_title"), FileDialog.LOAD);
			// The load dialog blocks until the user picks a file or cancels.
			fDialog.show();

			String fileName = fDialog.getFile();
			// A cancelled dialog returns a null file name, so the text field keeps its previous
			// path.
			if(fileName != null) {
				File readerFile = new File(fDialog.getDirectory(), fileName);
				fPdfInputField.setText(readerFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns two strings: the help map file for the "matlab" / "matlab_env" pair, then the topic
	 * id of this page's help.
	 */
	static public String[] getHelpInfo()
	{      
		/* Get both the mapfile location and an id identifying the topic to display */
      return new String[]
			{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_help_prefs"};
	}
}
