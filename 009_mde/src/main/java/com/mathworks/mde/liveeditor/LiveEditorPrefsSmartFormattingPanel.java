/*
 * Builds the smart-formatting preferences page by hand. It shows a master checkbox followed by
 * four titled groups (text format, section break, insert options and paragraph), and each checkbox
 * starts from a fixed Preference constant and is kept in its own field. The master toggle enables
 * or disables the four group panels, once at build time and again on each click. createPrefsPanel
 * stores the newest instance in a static field. When the dialog is accepted, commitPrefsChanges
 * has that instance write the master flag and all fourteen options back through
 * LiveEditorPreferences.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class LiveEditorPrefsSmartFormattingPanel extends MJPanel {

  /**
   * Holds the latest panel from createPrefsPanel, and commitPrefsChanges saves only this one.
   */
  private static LiveEditorPrefsSmartFormattingPanel sPrefsPanel; 
  /**
   * Sits in its own panel outside the four groups, so it stays usable while the groups are
   * disabled.
   */
  private MJCheckBox fMasterToggle;
  private MJCheckBox fEquation;
  private MJCheckBox fHyperlinkAutomatic;
  private MJCheckBox fHyperlinkUrlTag;
  private MJCheckBox fHyperlinkLabelUrl;
  private MJCheckBox fSymbolTrademarkCopyright;
  private MJCheckBox fItalicBoldStar;
  private MJCheckBox fItalicBoldUnderscore;
  private MJCheckBox fMonospace;
  private MJCheckBox fTitle;
  private MJCheckBox fHeading;
  private MJCheckBox fBulletedList;
  private MJCheckBox fNumberedList;
  private MJCheckBox fSectionBreakSeparator;
  private MJCheckBox fSectionBreakHeading;

  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
  private static final String PREFERENCE_PANEL_NAME = "LiveEditorPrefsSmartFormattingPanel";

  /**
   * Private constructor.  Use factory method to create an instance of this class.
   */
  private LiveEditorPrefsSmartFormattingPanel() {
    super();

    // One constraints object serves every add; GridBagLayout keeps its own copy each time, so
    // changing gridy afterwards only affects components added later.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    // Five rows: the master toggle and the four group panels, in the order they are added below.
    this.setLayout(new MGridLayout(5, 1, 0, 10, 0x00020000));

    // Master toggle area.
    MJPanel f = new MJPanel(new GridBagLayout());
    fMasterToggle = new MJCheckBox(BUNDLE.getString("pref.smartformatting.MasterToggle"));
    // The stored value is cast to Boolean, so each preference read in this constructor must hold a
    // boolean.
    fMasterToggle.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING));
    // The name is a fixed literal while the label comes from the localized bundle, so the name
    // identifies the box in every locale.
    fMasterToggle.setName("MasterToggle");

    gridBagConstraints.gridy = 1;
    f.add(fMasterToggle, gridBagConstraints);

    this.add(f);

    // Text format areas.
    MJPanel textFormatPanel = new MJPanel(new GridBagLayout());
    // Group titles and labels are bundle keys; a missing key makes getString throw and the
    // constructor fail.
    textFormatPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.TextFormat.SectionTitle")));

    fItalicBoldStar = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.ItalicBoldStar"));
    fItalicBoldStar.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_ITALICBOLDSTAR));
    fItalicBoldStar.setName("ItalicBoldStar");

    // Row numbers restart at 1 in each group because each group panel has its own GridBagLayout.
    gridBagConstraints.gridy = 1;
    textFormatPanel.add(fItalicBoldStar, gridBagConstraints);

    fItalicBoldUnderscore = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.ItalicBoldUnderscore"));
    fItalicBoldUnderscore.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_ITALICBOLDUNDERSCORE));
    fItalicBoldUnderscore.setName("ItalicBoldUnderscore");

    gridBagConstraints.gridy = 2;
    textFormatPanel.add(fItalicBoldUnderscore, gridBagConstraints);

    fMonospace = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.Monospace"));
    fMonospace.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_MONOSPACE));
    fMonospace.setName("Monospace");

    gridBagConstraints.gridy = 3;
    textFormatPanel.add(fMonospace, gridBagConstraints);

    this.add(textFormatPanel);
    
    // Section break areas.
    MJPanel sectionBreakPanel = new MJPanel(new GridBagLayout());
    sectionBreakPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.SectionBreak.SectionTitle")));

    fSectionBreakSeparator = new MJCheckBox(BUNDLE.getString("pref.smartformatting.SectionBreak.Separator"));
    fSectionBreakSeparator.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SECTIONBREAK_SEPARATOR));
    fSectionBreakSeparator.setName("SectionBreakSeparator");

    gridBagConstraints.gridy = 1;
    sectionBreakPanel.add(fSectionBreakSeparator, gridBagConstraints);

    fSectionBreakHeading = new MJCheckBox(BUNDLE.getString("pref.smartformatting.SectionBreak.Heading"));
    fSectionBreakHeading.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SECTIONBREAK_HEADING));
    fSectionBreakHeading.setName("SectionBreakHeading");

    gridBagConstraints.gridy = 2;
    sectionBreakPanel.add(fSectionBreakHeading, gridBagConstraints);

    this.add(sectionBreakPanel);    

    // Insert area.  
    MJPanel insertOptionsPanel = new MJPanel(new GridBagLayout());
    insertOptionsPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.InsertOptions.SectionTitle")));
    {    
        fEquation = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Equation"));
        fEquation.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_EQUATION));
        fEquation.setName("Equation");

        gridBagConstraints.gridy = 1;
        insertOptionsPanel.add(fEquation, gridBagConstraints);

        fHyperlinkAutomatic = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.Automatic"));
        fHyperlinkAutomatic.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_AUTOMATIC));
        fHyperlinkAutomatic.setName("HyperlinkAutomatic");

        gridBagConstraints.gridy = 2;
        insertOptionsPanel.add(fHyperlinkAutomatic, gridBagConstraints);

        fHyperlinkUrlTag = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.UrlTag"));
        fHyperlinkUrlTag.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_URLTAG));
        fHyperlinkUrlTag.setName("HyperlinkUrlTag");

        gridBagConstraints.gridy = 3;
        insertOptionsPanel.add(fHyperlinkUrlTag, gridBagConstraints);

        fHyperlinkLabelUrl = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.LabelUrl"));
        fHyperlinkLabelUrl.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_LABELURL));
        fHyperlinkLabelUrl.setName("HyperlinkLabelUrl");	

        gridBagConstraints.gridy = 4;
        insertOptionsPanel.add(fHyperlinkLabelUrl, gridBagConstraints);	 
    }
    this.add(insertOptionsPanel);

    // The symbol option goes into the insert group as its fifth row after the group was already
    // added to this panel. Adding the group again below still leaves one copy, since AWT removes a
    // component from its current parent before adding it.
    fSymbolTrademarkCopyright = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Symbol.TrademarkCopyright"));
    fSymbolTrademarkCopyright.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT));
    fSymbolTrademarkCopyright.setName("SymbolTrademarkCopyright");

    gridBagConstraints.gridy = 5;
    insertOptionsPanel.add(fSymbolTrademarkCopyright, gridBagConstraints);

    this.add(insertOptionsPanel);

    // Paragraph area.
    MJPanel paragraphPanel = new MJPanel(new GridBagLayout());
    paragraphPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.Paragraph.SectionTitle")));

    // The counter is pre-incremented, so the first paragraph box lands at gridy 1 like the first
    // box of the other groups.
    int row = 0;

    fTitle = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.Title"));
    fTitle.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_TITLE));
    fTitle.setName("Title");

    // gridx has stayed 1 since the start; setting it here keeps the column explicit for the
    // counter-driven rows.
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = ++row;
    paragraphPanel.add(fTitle, gridBagConstraints);

    fHeading = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.Heading"));
    fHeading.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HEADING));
    fHeading.setName("Heading");

    gridBagConstraints.gridy = ++row;
    paragraphPanel.add(fHeading, gridBagConstraints);

    fBulletedList = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.BulletedList"));
    fBulletedList.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_BULLETEDLIST));
    fBulletedList.setName("BulletedList");

    gridBagConstraints.gridy = ++row;
    paragraphPanel.add(fBulletedList, gridBagConstraints);

    fNumberedList = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.NumberedList"));
    fNumberedList.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_NUMBEREDLIST));
    fNumberedList.setName("NumberedList");

    gridBagConstraints.gridy = ++row;
    paragraphPanel.add(fNumberedList, gridBagConstraints);

    this.add(paragraphPanel);

    // The order of this array has no effect on layout; it only lists the panels the master toggle
    // controls.
    MJPanel[] panels = new MJPanel[4];
    panels[0] = insertOptionsPanel;
    panels[1] = textFormatPanel;
    panels[2] = paragraphPanel;
    panels[3] = sectionBreakPanel;  
    // Applies the initial state before the listener is attached, so with the master preference off
    // every group starts disabled.
    setPanelEnabled(panels, fMasterToggle.isSelected());    

    // On each click the listener reads the toggle's new state and applies it to all four groups
    // through the array captured from the constructor.
    fMasterToggle.addActionListener(new ActionListener(){  
      public void actionPerformed(ActionEvent e){  
        setPanelEnabled(panels, fMasterToggle.isSelected());
      }
    }); 
  }  

  private static void setPanelEnabled(MJPanel[] panelList, boolean enabled){
    for (MJPanel panel : panelList) {
      setPanelEnabled(panel, enabled);
    }
  }
  /**
   * Disables the panel and its direct children; every checkbox sits directly in its group panel,
   * so one level reaches all of them.
   */
  private static void setPanelEnabled(MJPanel panel, boolean enabled){
    panel.setEnabled(enabled);
    Component[] components = panel.getComponents();
    for (Component component : components) {
      component.setEnabled(enabled);
    }
  }
  /**
   * Factory method for generating an instance of the auto formatting preference panel.
   * 
   * @return      A {@code LiveEditorPrefsSmartFormattingPanel} instance.
   */
  public static MJPanel createPrefsPanel() {
    if (sPrefsPanel != null) {
      sPrefsPanel = null;
    }

    sPrefsPanel = new LiveEditorPrefsSmartFormattingPanel();
    sPrefsPanel.setName(PREFERENCE_PANEL_NAME);
    return sPrefsPanel;
  }

  /**
   * Commits changes made via the prefs panel.
   */
  public static void commitPrefsChanges(boolean accepted) {
    // A cancelled dialog or a panel that was never created writes nothing.
    if (accepted && sPrefsPanel != null) {
      sPrefsPanel.savePrefernces();
    }
  }

  /**
   * Writes fifteen values, the master flag and then every option, whether or not its group is
   * disabled, so options chosen while the master is off are still stored.
   */
  private void savePrefernces() {
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING, fMasterToggle.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_EQUATION, fEquation.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_AUTOMATIC, fHyperlinkAutomatic.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_URLTAG, fHyperlinkUrlTag.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_LABELURL, fHyperlinkLabelUrl.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SYMBOL_TRADEMARKCOPYRIGHT, fSymbolTrademarkCopyright.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_ITALICBOLDSTAR, fItalicBoldStar.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_ITALICBOLDUNDERSCORE, fItalicBoldUnderscore.isSelected());
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_MONOSPACE, fMonospace.isSelected());      
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_TITLE, fTitle.isSelected()); 
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HEADING, fHeading.isSelected()); 
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_BULLETEDLIST, fBulletedList.isSelected()); 
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_NUMBEREDLIST, fNumberedList.isSelected());     

    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SECTIONBREAK_SEPARATOR, fSectionBreakSeparator.isSelected());     
    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SECTIONBREAK_HEADING, fSectionBreakHeading.isSelected());  
  }

  public static String[] getHelpInfo() {
    // Returns the help map file name and the topic id for this page.
    return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_autoformatting_prefs"};
  } 



}
