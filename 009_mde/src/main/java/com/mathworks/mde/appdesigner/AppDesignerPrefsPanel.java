/*
 * Builds the App Designer preferences page as a Swing panel, loads its controls from stored
 * settings and writes back only the values the user changed. The private constructor creates five
 * titled sub-panels: general, canvas, editor, component browser and recent files. It then reads
 * each setting into its control. A static reference keeps the panel most recently made by
 * createPrefsPanel, and commitPrefsChanges saves through it when asked. Setting paths are built
 * once and shared as static fields. Every settings or resource failure is rethrown as an unchecked
 * RuntimeException.
 */
package com.mathworks.mde.appdesigner;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

public class AppDesignerPrefsPanel extends MJPanel{
    
   /**
    * Holds the panel returned by the latest createPrefsPanel call; commitPrefsChanges saves
    * through it and does nothing while it is null.
    */
   private static AppDesignerPrefsPanel sAppDesignerPanel; 
    
   /**
    * These five paths are built together on first construction and then shared by every instance;
    * each one names a node under matlab/appdesigner that groups related keys.
    */
   private static SettingPath sStartupSettingPath = null;
   private static SettingPath sDesignViewSettingPath = null;
   private static SettingPath sCodeViewSettingPath = null;
   private static SettingPath sComponentBrowserSettingPath = null;
   private static SettingPath sHistorySettingPath = null;
   
   /**
    * Loaded when the class initializes, from the package name plus ".resources.RES_AppDesigner".
    * It supplies both the label text and the spinner bounds, stored as numeric strings.
    */
   private static final ResourceBundle BUNDLE = 
      ResourceBundle.getBundle(AppDesignerPrefsPanel.class.getPackage().getName()+".resources.RES_AppDesigner");

   /**
    * The create*Panel methods assign these controls; initializeOptions and saveOptions read them,
    * so the sub-panels must exist before either runs.
    */
   private MJCheckBox fShowIntroDialogCheckbox     = null;
   private MJCheckBox fShowGridCheckbox            = null;
   private MJCheckBox fSnapToGridCheckbox          = null;
   private MJCheckBox fShowAlignmentHintsCheckbox  = null;
   private MJCheckBox fShowResizingHintsCheckbox   = null;
   private MJCheckBox fShowAlertsCheckbox          = null;
   private MJCheckBox fIncludeLabelsCheckbox       = null;
   private MJSpinner  fNumberEntriesSpinner        = null;
   private MJSpinner  fGridIntervalSpinner         = null;
   
   static{
       sAppDesignerPanel = null;
   }
   
   /**
    * Private so that instances come only from createPrefsPanel, which also records the new panel
    * for a later commit.
    */
   private AppDesignerPrefsPanel(){
       super();
       setName("AppDesignerPrefsPanel");
       // Must run before initializeOptions, which reads through the static paths.
       createAppDesignerSettingPaths();

       // Stacks the sub-panels in one column, top to bottom, in the order of the add calls below.
       this.setLayout(new MGridLayout(0, 1, 4, 6, 131072));
       this.add(createGeneralPanel());
       this.add(createCanvasPanel());
       this.add(createEditorPanel());
       this.add(createComponentBrowserPanel());
       this.add(createMRUPanel());
       // Runs last because it sets values on every control field that the create*Panel calls just
       // assigned.
       initializeOptions();
   }
   
   private JComponent createGeneralPanel(){
       JComponent generalPrefsPanel = new MJPanel(new GridLayout(0,1));
       generalPrefsPanel.setBorder(BorderFactory.createTitledBorder(lookup("general.title"))); //$NON-NLS-1$
       fShowIntroDialogCheckbox = new MJCheckBox(lookup("general.intro"), true);
       fShowIntroDialogCheckbox.setName("ShowIntroDialogCheckbox");
       generalPrefsPanel.add(fShowIntroDialogCheckbox);
       return generalPrefsPanel;
   }                                                  
   
   private JComponent createCanvasPanel(){
       JComponent canvasPrefsPanel = new MJPanel(new GridLayout(2, 2));
       canvasPrefsPanel.setBorder(BorderFactory.createTitledBorder(lookup("canvas.title"))); //$NON-NLS-1$
       fShowGridCheckbox = new MJCheckBox(lookup("canvas.show_grid"), false);
       fShowGridCheckbox.setName("ShowGridCheckbox");
       // Every toggle of Show Grid re-applies the enabled state of the dependent canvas controls.
       fShowGridCheckbox.addItemListener(new ItemListener(){
           public void itemStateChanged(ItemEvent e) {
              processShowGridStateChanged();
           }
       });
        
       fSnapToGridCheckbox = new MJCheckBox(lookup("canvas.snap_to_grid"), true);
       fSnapToGridCheckbox.setName("SnapToGridCheckbox");
        
       // The bundle holds these as text, so a non-numeric entry throws NumberFormatException out
       // of the constructor.
       int defaultIntervalValue = Integer.valueOf(lookup("canvas.interval.default"));
       int minIntervalValue = Integer.valueOf(lookup("canvas.interval.min"));
       int maxIntervalValue = Integer.valueOf(lookup("canvas.interval.max"));
       int stepIntervalValue = Integer.valueOf(lookup("canvas.interval.step"));
       // The default, min, max and step from the bundle become the spinner model's starting value,
       // bounds and increment.
       fGridIntervalSpinner = new MJSpinner(new SpinnerNumberModel(defaultIntervalValue, minIntervalValue, maxIntervalValue, stepIntervalValue)){ 
               // Keeps the spinner from stretching beyond its preferred size.
               public Dimension getMaximumSize() {
                   return getPreferredSize();
               }
               
               public Dimension getPreferredSize() {
                   Dimension preferredSize = super.getPreferredSize();                          
                   JComponent editor = getEditor();
                   // The format call yields "100$,". The width becomes that text measured in the
                   // editor's font plus 20 pixels, so the spinner width follows the font and not
                   // the value shown.
                   String maxDigits = String.format("%d$,", 100);
                   preferredSize.width = editor.getFontMetrics(editor.getFont()).stringWidth(maxDigits)+20;
                   return preferredSize;
               }
             };
       // Gives the spinner's text editor a screen-reader name, since this spinner has no label of
       // its own.
       fGridIntervalSpinner.setDefaultEditorAccessibleName(lookup("canvas.interval.accessible_name"));
       fGridIntervalSpinner.setName("GridIntervalSpinner");
       
       MJLabel gridUnitsLabel = new MJLabel(lookup("canvas.grid_units"));
       gridUnitsLabel.setName("GridUnitsLabel");
       
       // Group these three items into one panel
       JComponent gridControlPanel = new MJPanel(){
           public Dimension getMaximumSize() {
               return getPreferredSize();
           }
       };
       BoxLayout layout = new BoxLayout(gridControlPanel,BoxLayout.X_AXIS);
       gridControlPanel.setLayout(layout);
       gridControlPanel.add(fShowGridCheckbox);
       // Fixed gaps of 3 and 5 pixels separate checkbox, spinner and units label; the trailing
       // glue takes up any spare width so the three stay left-aligned.
       gridControlPanel.add(Box.createHorizontalStrut(3));
       gridControlPanel.add(fGridIntervalSpinner);
       gridControlPanel.add(Box.createHorizontalStrut(5));
       gridControlPanel.add(gridUnitsLabel);
       gridControlPanel.add(Box.createHorizontalGlue());

       fShowAlignmentHintsCheckbox = new MJCheckBox(lookup("canvas.alignment_hints"), true);
       fShowAlignmentHintsCheckbox.setName("ShowAlignmentHintsCheckbox");
        
       fShowResizingHintsCheckbox = new MJCheckBox(lookup("canvas.resizing_hints"), false);
       fShowResizingHintsCheckbox.setName("ShowResizingHintsCheckbox");

       
       // GridLayout(2, 2) fills row by row. The first row holds the grid group and alignment
       // hints, and the second holds snap to grid and resizing hints.
       canvasPrefsPanel.add(gridControlPanel);
       canvasPrefsPanel.add(fShowAlignmentHintsCheckbox);
       canvasPrefsPanel.add(fSnapToGridCheckbox);
       canvasPrefsPanel.add(fShowResizingHintsCheckbox);
       
       return canvasPrefsPanel;
   }
   
   private JComponent createEditorPanel(){
       JComponent editorPrefsPanel = new MJPanel(new GridLayout(0,1));
       editorPrefsPanel.setBorder(BorderFactory.createTitledBorder(lookup("editor.title"))); //$NON-NLS-1$
       fShowAlertsCheckbox = new MJCheckBox(lookup("editor.app_alerts"), true);
       fShowAlertsCheckbox.setName("ShowAlertsCheckbox");
      
       editorPrefsPanel.add(fShowAlertsCheckbox);
       
       return editorPrefsPanel;
   }
   
   private JComponent createComponentBrowserPanel(){
       JComponent componentBrowserPrefsPanel = new MJPanel(new GridLayout(0,1));
       componentBrowserPrefsPanel.setBorder(BorderFactory.createTitledBorder(lookup("componentbrowser.title"))); //$NON-NLS-1$
       fIncludeLabelsCheckbox = new MJCheckBox(lookup("componentbrowser.include_labels"), false);
       fIncludeLabelsCheckbox.setName("IncludeLabelsCheckbox");
      
       componentBrowserPrefsPanel.add(fIncludeLabelsCheckbox);
       
       return componentBrowserPrefsPanel;
   }
   
   private JComponent createMRUPanel(){
       JComponent mruPrefsPanel = new MJPanel(new GridLayout(0,1));
       // The empty border adds padding of 2, 3, 4 and 3 pixels inside the title border, around the
       // label and spinner row.
       mruPrefsPanel.setBorder(BorderFactory.createCompoundBorder(
                                 BorderFactory.createTitledBorder(lookup("mru.title")), //$NON-NLS-1$
                                 BorderFactory.createEmptyBorder(2,3,4,3)));

       MJLabel mruEntriesLabel = new MJLabel(lookup("mru.number_entries"));
       mruEntriesLabel.setName("MruNumberLabel");

       // Same bundle-driven bounds as the grid interval spinner, and the same
       // NumberFormatException if an entry is not numeric.
       int defaultMRUValue = Integer.valueOf(lookup("mru.interval.default"));
       int minMRUValue = Integer.valueOf(lookup("mru.interval.min"));
       int maxMRUValue = Integer.valueOf(lookup("mru.interval.max"));
       int stepMRUValue = Integer.valueOf(lookup("mru.interval.step"));
       // Shares the grid spinner's sizing rule: its width comes from the sample text width plus 20
       // pixels, and its maximum equals its preferred size.
       fNumberEntriesSpinner = new MJSpinner(new SpinnerNumberModel(defaultMRUValue, minMRUValue, maxMRUValue, stepMRUValue)){ 
               // Keeps the spinner from stretching beyond its preferred size.
               public Dimension getMaximumSize() {
                   return getPreferredSize();
               }
               
               public Dimension getPreferredSize() {
                   Dimension preferredSize = super.getPreferredSize();                          
                   JComponent editor = getEditor();
                   String maxDigits = String.format("%d$,", 100);
                   preferredSize.width = editor.getFontMetrics(editor.getFont()).stringWidth(maxDigits)+20;
                   
                   return preferredSize;
               }
             };
       fNumberEntriesSpinner.setDefaultEditorAccessibleName(lookup("mru.interval.accessible_name")); 
       fNumberEntriesSpinner.setName("MruNumberSpinner"); 
       
       // Group these two items into one panel
       JComponent mruControlPanel = new MJPanel(){
           public Dimension getMaximumSize() {
               return getPreferredSize();
           }
       };
       BoxLayout layout = new BoxLayout(mruControlPanel,BoxLayout.X_AXIS);
       mruControlPanel.setLayout(layout);
       mruControlPanel.add(mruEntriesLabel);
       mruControlPanel.add(Box.createHorizontalStrut(6));
       mruControlPanel.add(fNumberEntriesSpinner);
       
       mruPrefsPanel.add(mruControlPanel);
       
       return mruPrefsPanel;
   }
   
   /**
    * Only enabled states change here, never selections. With the grid shown, snap and interval are
    * enabled and alignment hints disabled; with it hidden, the reverse.
    */
   private void processShowGridStateChanged() {
      final boolean state = fShowGridCheckbox.isSelected();
      fSnapToGridCheckbox.setEnabled(state);
      fGridIntervalSpinner.setEnabled(state);
      fShowAlignmentHintsCheckbox.setEnabled(!state);
   }
   
   /**
    * Reads each stored value and puts it in its control. The keys and paths must match those in
    * saveOptions, or a change would be saved under a different setting than it was loaded from.
    */
   private void initializeOptions(){
       final boolean showIntroDialog = getBooleanSetting(sStartupSettingPath, "ShowIntroDialog");
       fShowIntroDialogCheckbox.setSelected(showIntroDialog);
      
       final boolean showGrid = getBooleanSetting(sDesignViewSettingPath, "ShowGrid");
       fShowGridCheckbox.setSelected(showGrid);
       
       final boolean snapToGrid = getBooleanSetting(sDesignViewSettingPath, "SnapToGrid");
       fSnapToGridCheckbox.setSelected(snapToGrid);
       
       final int gridInterval = getIntegerSetting(sDesignViewSettingPath, "GridInterval");
       // The Integer is boxed, and the model replaces its value with it.
       fGridIntervalSpinner.setValue(gridInterval);
        
       final boolean showAlignmentHints = getBooleanSetting(sDesignViewSettingPath, "ShowAlignmentHints");
       fShowAlignmentHintsCheckbox.setSelected(showAlignmentHints);
       
       final boolean showResizingHints = getBooleanSetting(sDesignViewSettingPath, "ShowResizingHints");
       fShowResizingHintsCheckbox.setSelected(showResizingHints);
       
       final boolean showAlerts = getBooleanSetting(sCodeViewSettingPath, "ShowProgrammingTips");
       fShowAlertsCheckbox.setSelected(showAlerts);
       
       final boolean includeLabels = getBooleanSetting(sComponentBrowserSettingPath, "IncludeComponentLabels");
       fIncludeLabelsCheckbox.setSelected(includeLabels);
       
       final int numberMRU = getIntegerSetting(sHistorySettingPath, "MaxFileListSize");
       fNumberEntriesSpinner.setValue(numberMRU);
       // Called directly because the Show Grid checkbox starts unselected. If the stored value is
       // false, setSelected fires no ItemEvent, and the dependent controls would otherwise keep
       // their initial enabled states.
       processShowGridStateChanged();
   }
   
   /**
    * For each option it re-reads the stored value, compares it with the control and writes only
    * when the two differ, so unchanged settings are never touched.
    */
   private void saveOptions(){
       
       final boolean prevShowIntroDialog = getBooleanSetting(sStartupSettingPath, "ShowIntroDialog");
       final boolean showIntroDialog = fShowIntroDialogCheckbox.isSelected();
       if(showIntroDialog != prevShowIntroDialog){
           // The values differ here, so !prevShowIntroDialog equals the checkbox state; for
           // example, stored true and unchecked writes false. The other boolean blocks below
           // follow the same pattern.
           setBooleanSetting(sStartupSettingPath, "ShowIntroDialog", !prevShowIntroDialog);
       }
       
       final boolean prevShowGrid = getBooleanSetting(sDesignViewSettingPath, "ShowGrid");
       final boolean showGrid = fShowGridCheckbox.isSelected();
       if(showGrid != prevShowGrid){
           setBooleanSetting(sDesignViewSettingPath, "ShowGrid", !prevShowGrid);
       }
       
       final boolean prevSnapToGrid = getBooleanSetting(sDesignViewSettingPath, "SnapToGrid");
       final boolean snapToGrid = fSnapToGridCheckbox.isSelected();
       if(snapToGrid != prevSnapToGrid){
           setBooleanSetting(sDesignViewSettingPath, "SnapToGrid", !prevSnapToGrid);
       }  
      
       final int prevGridInterval= getIntegerSetting(sDesignViewSettingPath, "GridInterval");
       // The spinners were built with SpinnerNumberModel, so this cast holds. The current number
       // is truncated to int before it is compared.
       final SpinnerNumberModel numModel = (SpinnerNumberModel) fGridIntervalSpinner.getModel();
       final int gridInterval = numModel.getNumber().intValue();
       if(gridInterval != prevGridInterval){
           // Integer settings are written from the control value itself, since negating the stored
           // value does not apply to numbers.
           setIntegerSetting(sDesignViewSettingPath, "GridInterval", gridInterval);
       }

       final boolean prevShowAlignmentHints = getBooleanSetting(sDesignViewSettingPath, "ShowAlignmentHints");
       final boolean showAlignmentHints = fShowAlignmentHintsCheckbox.isSelected();
       if(showAlignmentHints != prevShowAlignmentHints){
           setBooleanSetting(sDesignViewSettingPath, "ShowAlignmentHints", !prevShowAlignmentHints);
       }  
       
       final boolean prevShowResizingHints = getBooleanSetting(sDesignViewSettingPath, "ShowResizingHints");
       final boolean showResizingHints = fShowResizingHintsCheckbox.isSelected();
       if(showResizingHints != prevShowResizingHints){
           setBooleanSetting(sDesignViewSettingPath, "ShowResizingHints", !prevShowResizingHints);
       }
       
       final boolean prevShowAlerts = getBooleanSetting(sCodeViewSettingPath, "ShowProgrammingTips");
       final boolean showAlerts = fShowAlertsCheckbox.isSelected();
       if(showAlerts != prevShowAlerts){
           setBooleanSetting(sCodeViewSettingPath, "ShowProgrammingTips", !prevShowAlerts);
       }  
       
       final boolean prevIncludeLabels = getBooleanSetting(sComponentBrowserSettingPath, "IncludeComponentLabels");
       final boolean includeLabels = fIncludeLabelsCheckbox.isSelected();
       if(includeLabels != prevIncludeLabels){
           setBooleanSetting(sComponentBrowserSettingPath, "IncludeComponentLabels", !prevIncludeLabels);
       }
      
       final int prevNumberMRU = getIntegerSetting(sHistorySettingPath, "MaxFileListSize");
       final SpinnerNumberModel mruNumModel = (SpinnerNumberModel) fNumberEntriesSpinner.getModel();
       final int numberMRU = mruNumModel.getNumber().intValue();
       // For example, a stored 8 and a spinner value of 10 writes 10, while equal values skip the
       // write.
       if(numberMRU != prevNumberMRU){
           setIntegerSetting(sHistorySettingPath, "MaxFileListSize", numberMRU);
       }
   }
   
    /**
     * Builds the shared paths lazily on first construction; later instances reuse them.
     */
    private static void createAppDesignerSettingPaths() {
        // Testing only the startup path is enough because all five are assigned together inside
        // the same try block.
        if (sStartupSettingPath == null) {
            try {
                // Every path hangs off a base path made from the current MvmContext.
                final SettingPath basePath = new SettingPath(MvmContext.get());
                sStartupSettingPath = new SettingPath(basePath, new String[] { "matlab", "appdesigner", "startup" });
                sDesignViewSettingPath = new SettingPath(basePath, new String[] { "matlab", "appdesigner", "designview" });
                sCodeViewSettingPath = new SettingPath(basePath, new String[] { "matlab", "appdesigner", "codeview" });
                sComponentBrowserSettingPath = new SettingPath(basePath, new String[] { "matlab", "appdesigner", "compbrowser" });
                sHistorySettingPath =  new SettingPath(basePath, new String[] { "matlab", "appdesigner", "history" });
            } catch (SettingException e) {
                // The checked SettingException is wrapped so that callers, including the
                // constructor, need no throws clause.
                throw new RuntimeException(e);
            }
        }    
    }
    
    /**
     * Each call makes a fresh Setting for the path and key, reads it as Boolean and unboxes the
     * result.
     */
    private static boolean getBooleanSetting(SettingPath path, String key) {
       try {
          return (Boolean)new Setting(path, Boolean.class, key).get();
       } catch (SettingException e) {
          throw new RuntimeException(e);
       }
    }
    
    /**
     * Same pattern as getBooleanSetting, with the value read as Integer and unboxed to int.
     */
    private static int getIntegerSetting(SettingPath path, String key) {
       try {
          return ((Integer)new Setting(path, Integer.class, key).get()).intValue();
       } catch (SettingException e) {
          throw new RuntimeException(e);
       }
    }
   
    /**
     * Writes through a fresh Setting of the same type used for reading, and wraps any
     * SettingException.
     */
    private static void setBooleanSetting(SettingPath path, String key, Boolean value) {
       try {
          new Setting(path, Boolean.class, key).set(value);
       } catch (SettingException e) {
          throw new RuntimeException(e);
       }
    }
   
    private static void setIntegerSetting(SettingPath path, String key, Integer value) {
       try {
          new Setting(path, Integer.class, key).set(value);
       } catch (SettingException e) {
          throw new RuntimeException(e);
       }
   }
    
    /**
     * A missing key becomes a RuntimeException, so a bad key makes panel construction fail instead
     * of showing an empty label.
     */
    private static String lookup(String id) {
      try {
         return BUNDLE.getString(id);
      } catch (MissingResourceException e) {
         throw new RuntimeException(e);
      }
    }
   
    /**
     * Each call builds a fresh panel whose controls show the current stored settings; it replaces
     * the reference used by commitPrefsChanges, so only the newest panel is ever saved.
     */
    public static MJPanel createPrefsPanel(){
       if(sAppDesignerPanel != null){
           sAppDesignerPanel = null;
       }
       sAppDesignerPanel = new AppDesignerPrefsPanel();
       return sAppDesignerPanel;
    }
    
    /**
     * Commit changes to the preference options.
     * @param save flag indicating to save changes or not.
     */
    public static void commitPrefsChanges(boolean save){
        // The non-short-circuit & still evaluates the null test; saving needs both a true flag and
        // a created panel, and a false flag discards the edits.
        if(save & (sAppDesignerPanel != null)){
            sAppDesignerPanel.saveOptions();
        }
    }
}
