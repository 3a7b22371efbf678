/*
 * Builds one shared Array Editor preferences panel with three titled groups: a display-format
 * combo box, an Enter-moves check box with a direction combo box, and a one-character decimal
 * separator field. The constructor seeds the controls from ArrayEditorPrefs and SpreadsheetPrefs,
 * and a PrefListener updates them when those preferences change elsewhere. Edits are not written
 * back as the user makes them. Instead, commitPrefsChanges(true) queues a Committer on the EDT,
 * which calls savePrefs on the stored panel, so createPrefsPanel must have run first or the commit
 * does nothing.
 */
package com.mathworks.mde.array;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetPrefs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.text.MaskFormatter;

/** 
 * Preferences panel for the Array Editor.
 */
public class ArrayEditorPrefsPanel extends MJPanel
{

    /**
     * The single instance. It is assigned in the constructor and checked by createPrefsPanel and
     * commitPrefsChanges, and Committer reads it to save.
     */
    private static ArrayEditorPrefsPanel sPrefsPanel = null;
    
    private FormatPrefComboBox fFormatComboBox;
    
    private MJCheckBox fEnterMovesCheckBox;
    
    private MJComboBox fEnterDirectionComboBox;
    
    private JFormattedTextField fDecimalSepTextField;    
    
    
    /**
     * Created on the first commit and reused for every later one. It holds no state of its own and
     * only calls savePrefs on sPrefsPanel.
     */
    private static Runnable sCommitter;
    
    
    private ArrayEditorPrefsPanel() 
    {

        ResourceBundle bundle = ArrayEditorResources.getBundle();
                
        // Create component panel and add it to this panel;
        setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        setLayout(new MGridLayout(0, 1, 8, 8, 131072));

        fFormatComboBox = new FormatPrefComboBox();
        fFormatComboBox.setName("FormatComboBox");
        fFormatComboBox.getAccessibleContext().setAccessibleName(bundle.getString("prefs.arrayformat.access"));
        fFormatComboBox.setAlignmentX(LEFT_ALIGNMENT);
        MJPanel pnlAF = new MJPanel(new FlowLayout());
            pnlAF.setName("FormatPanel");
        pnlAF.add(new MJLabel(bundle.getString("prefs.arrayformat.label")));
        pnlAF.add(fFormatComboBox);
        MJPanel compPanelAF = new MJPanel(new BorderLayout());
        compPanelAF.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(),
                bundle.getString("prefs.arrayformat.border")));
        compPanelAF.add(pnlAF, BorderLayout.WEST);

        fEnterMovesCheckBox = new MJCheckBox(bundle.getString("prefs.entermotion.check.box"));
        fEnterMovesCheckBox.getAccessibleContext().setAccessibleName(bundle.getString("prefs.entermotion.check.access"));
        fEnterMovesCheckBox.setName("EnterMovesCheckBox");
        fEnterMovesCheckBox.setAlignmentX(LEFT_ALIGNMENT);                   
        MJLabel enterDirLabel = new MJLabel(bundle.getString("prefs.entermotion.combo.box"));
        fEnterDirectionComboBox = new MJComboBox();
        fEnterDirectionComboBox.setName("EnterMovesComboBox");
        // Item order is the stored encoding: index 0 is down, 1 right, 2 up and 3 left. savePrefs
        // stores getSelectedIndex and AEPrefL restores by index, so reordering these lines changes
        // what saved values mean.
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.down"));
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.right"));
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.up"));
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.left"));          

        MJPanel pnlHE = new MJPanel(new MGridLayout(0, 1, 4, 6, 196608, 
                                                    new Float(0.0f), null));
        pnlHE.setName("EditingPanel");        
        MJPanel pnlDir = new MJPanel(new MGridLayout(0, 2, 4, 3, 196608));
        pnlDir.setBorder(BorderFactory.createEmptyBorder(0, 32, 0, 0));
        pnlDir.add(enterDirLabel);
        pnlDir.add(fEnterDirectionComboBox);
        pnlHE.add(fEnterMovesCheckBox);
        pnlHE.add(pnlDir);
        MJPanel compPanelHE = new MJPanel(new BorderLayout());
        compPanelHE.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(),
                bundle.getString("prefs.entermotion.border")));
        compPanelHE.add(pnlHE, BorderLayout.WEST);


        try 
        {
            // MaskFormatter("*") accepts exactly one character of any kind. Its constructor can
            // throw ParseException, in which case a plain field with no mask is used.
            fDecimalSepTextField = new JFormattedTextField(new MaskFormatter("*"));
        } 
        catch(Exception e) 
        {
            fDecimalSepTextField = new JFormattedTextField();
        } // try
        fDecimalSepTextField.setColumns(2);
        // The field's value is a one-character String, which savePrefs casts back to String when
        // saving.
        fDecimalSepTextField.setValue(Character.toString(SpreadsheetPrefs.getDecimalSeparator()));
        fDecimalSepTextField.setName("DecimalSepTextField");
        fDecimalSepTextField.getAccessibleContext().setAccessibleName(bundle.getString("prefs.decimalSep.access"));
        fFormatComboBox.setAlignmentX(LEFT_ALIGNMENT);
        MJPanel pnlSC = new MJPanel(new FlowLayout());
            pnlSC.setName("DecimalSepPanel");
        pnlSC.add(new MJLabel(bundle.getString("prefs.decimalSep.label")));
        pnlSC.add(fDecimalSepTextField);
        MJPanel compPanelSC = new MJPanel(new BorderLayout());
        compPanelSC.setBorder(
            BorderFactory.createTitledBorder(
                new EtchedBorder(),
                bundle.getString("prefs.decimalSep.border")));
        compPanelSC.add(pnlSC, BorderLayout.WEST);
        


        Box box = Box.createVerticalBox();
        box.add(compPanelAF);
        box.add(compPanelHE);
        box.add(compPanelSC);
        // Vertical glue absorbs spare height so the three groups stay packed at the top.
        box.add(Box.createVerticalGlue());
        this.add(box);
        
        // Save reference to this panel.
        sPrefsPanel = this;
        
        // Enable the direction combo box only while the check box is selected.
        fEnterMovesCheckBox.addItemListener(new CBL());
        
        // Initialize the states.
        fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
        fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());
        // Called explicitly because setSelected only fires CBL when the state actually changes.
        // For example, if the preference is false and the box starts unselected, no event fires,
        // and without this call the direction combo would stay enabled.
        updateEnabledStates();
        
        // Listen for changes.
        AEPrefL l = new AEPrefL();
        // The same listener watches all three keys, and prefChanged tells them apart by key.
        Prefs.addListener(l, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(l, ArrayEditorPrefs.getEnterMotionDirectionKey());
        Prefs.addListener(l, SpreadsheetPrefs.getDecimalSeparatorKey());        
    } // ArrayEditorPrefsPanel()


    class CBL implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            updateEnabledStates();
        }     
    } // class CBL

    private void updateEnabledStates()
    {
        // The direction combo is enabled only while Enter-moves is checked. Unchecking it greys
        // out the combo but keeps its selected index, which savePrefs still stores.
        fEnterDirectionComboBox.setEnabled(fEnterMovesCheckBox.isSelected());
    } // updateEnabledStates


    /**
     * Writes every control back at once. The format combo saves its own preference, and the two
     * Enter settings and the separator go through their prefs classes.
     */
    private void savePrefs()
    {
        fFormatComboBox.savePreference();
        ArrayEditorPrefs.setEnterCausesMotion(fEnterMovesCheckBox.isSelected());
        ArrayEditorPrefs.setEnterMotionDirection(fEnterDirectionComboBox.getSelectedIndex());
        String val = (String)fDecimalSepTextField.getValue();
        // An empty field leaves the stored separator unchanged. Otherwise only the first character
        // is kept, so a value of "," saves ','.
        if(val.length() > 0)
           SpreadsheetPrefs.setDecimalSeparator(val.charAt(0));
    }

    /**
    * Commit the changes made in the prefs panel on the EDT, if makeChange is
    * true and the panel has been created.
    */
    public static void commitPrefsChanges(boolean makeChange)
    {
        // Nothing is saved when makeChange is false or when the panel was never created, since
        // there are no edited controls to read.
        if(makeChange)
        {
            if(sPrefsPanel != null)
            {
                if(sCommitter == null)
                {
                    sCommitter = new Committer();
                } // if (sCommitter == null)                
                // Queued with invokeLater so savePrefs runs on the EDT whatever thread calls this.
                // The method returns before the save happens.
                SwingUtilities.invokeLater(sCommitter);
            } // if (sPrefsPanel != null)
        } // if (makeChange)
    } // commitPrefsChanges


    static class Committer implements Runnable
    {
        public void run()
        {
            // Safe to dereference here because commitPrefsChanges only queues this after checking
            // that sPrefsPanel is non-null.
            sPrefsPanel.savePrefs();
        } // run
    } // class Committer
    

    /**
     * Create the preference panel on first use and return it.
     *
     * @return MJPanel
     */
    public static MJPanel createPrefsPanel()
    {
        // Builds the panel on the first call only. Later calls return the same panel, so its
        // controls keep any unsaved edits between showings.
        if(sPrefsPanel == null)
        {
            sPrefsPanel = new ArrayEditorPrefsPanel();
        } // if
        return sPrefsPanel;
    } // createPrefsPanel


    class AEPrefL implements PrefListener
    {
        public void prefChanged(PrefEvent pe)
        {
            // The keys are tested separately rather than with else-if, so one event updates at
            // most the matching control. Setting the check box here also runs CBL, which
            // re-applies the combo's enabled state.
            if(pe.getPrefKey().equals(ArrayEditorPrefs.getEnterCausesMotionKey()))
            {
                fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
            } // if
            if(pe.getPrefKey().equals(ArrayEditorPrefs.getEnterMotionDirectionKey()))
            {
                fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());
            } // if
            if(pe.getPrefKey().equals(SpreadsheetPrefs.getDecimalSeparatorKey()))
            {
                fDecimalSepTextField.setValue(Character.toString(SpreadsheetPrefs.getDecimalSeparator()));
            } // if
        } // prefChanged
    } // class AEPrefL


    /**
     * Return the help map file and anchor for this panel.
     *
     * @return String[]
     */
    public static String[] getHelpInfo()
    {
        // The first element is the help map file for the "matlab" product and "matlab_env" set,
        // and the second is the anchor of this panel's topic.
        String[] helpinfo = { MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_arrayeditor_prefs" };
                                                                                    //   mapfile ^             anchor ^
        return helpinfo;
    } // getHelpInfo
    
    
} // class ArrayEditorPrefsPanel
