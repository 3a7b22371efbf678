/*
 * Builds one shared Array Editor preferences panel with a number-format combo box, an Enter-moves
 * check box and an Enter-direction combo box. createPrefsPanel creates it once and keeps it in
 * sPrefsPanel. A later commitPrefsChanges(true) queues a Committer on the Swing event thread,
 * which writes the three controls back through ArrayEditorPrefs. A PrefListener copies outside
 * changes to the two Enter preferences into the open controls. An item listener on the check box
 * sets the direction combo's enabled state whenever the box changes.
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

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class ArrayEditorPrefsPanel extends MJPanel {

    // Commit requests go via a static pointer to the panel once it has been created.
    private static ArrayEditorPrefsPanel sPrefsPanel = null;

    private FormatPrefComboBox fFormatComboBox;
    private MJCheckBox fEnterMovesCheckBox;
    private MJComboBox fEnterDirectionComboBox;

    /**
     * Created on the first forced commit and reused for every later one.
     */
    private static Runnable sCommitter;

    /**
     * Private so that the panel is only built through createPrefsPanel, which keeps the single
     * instance.
     */
    private ArrayEditorPrefsPanel() {
        // The JPanel to return should contain a top level panel
        // which represents all the visible tab
        // contents; it will be the single component in the dialog.
        final ResourceBundle bundle = ArrayEditorResources.getBundle();

        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // One column with 8-pixel gaps, so the content fills a single vertical cell.
        setLayout(new MGridLayout(0, 1, 8, 8, 131072));

        // Section of use: how to format numbers in the Array Editor Editor
        fFormatComboBox = new FormatPrefComboBox();
        fFormatComboBox.setName("FormatComboBox");
        fFormatComboBox.getAccessibleContext().setAccessibleName(bundle.getString("prefs.arrayformat.access"));
        fFormatComboBox.setAlignmentX(LEFT_ALIGNMENT);

        MJPanel displayPanel = new MJPanel();
        displayPanel.setLayout(new BorderLayout());
        MJLabel fFormatLabel = new MJLabel(bundle.getString("prefs.arrayformat.label"));
        displayPanel.setName("FormatPanel");
        displayPanel.add(fFormatLabel, BorderLayout.WEST);
        displayPanel.add(fFormatComboBox, BorderLayout.CENTER);

        final MJPanel inCellPanel = new MJPanel();
        inCellPanel.setLayout(new BorderLayout());
        inCellPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                                                               bundle.getString("prefs.arrayformat.border")));
        inCellPanel.add(displayPanel, BorderLayout.WEST);

        // Section of use: when user presses the enter key in the editor.
        fEnterMovesCheckBox = new MJCheckBox(bundle.getString("prefs.entermotion.check.box"));
        fEnterMovesCheckBox.getAccessibleContext().setAccessibleName(bundle.getString("prefs.entermotion.check.access"));
        fEnterMovesCheckBox.setName("EnterMovesCheckBox");
        fEnterMovesCheckBox.setAlignmentX(LEFT_ALIGNMENT);

        MJLabel enterDirectionFollow = new MJLabel(bundle.getString("prefs.entermotion.combo.box"));
        fEnterDirectionComboBox = new MJComboBox();
        // Items go in the order down, right, up, left, so that indexes 0 to 3 equal the DIRECTION_
        // constants. For example, picking "left" gives index 3, which savePrefs stores and the
        // constructor reads back unchanged.
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.down"));
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.right"));
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.up"));
        fEnterDirectionComboBox.addItem(bundle.getString("prefs.entermotion.combo.left"));

        MJPanel enterDirectionPanel = new MJPanel(new MGridLayout(0,
                                                                  2,
                                                                  4,
                                                                  3,
                                                                  196608));
        // The 32-pixel left inset indents the direction row under the check box it depends on.
        enterDirectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 32, 0 ,0));
        enterDirectionPanel.add(enterDirectionFollow);
        enterDirectionPanel.add(fEnterDirectionComboBox);

        MJPanel inEditingPanel = new MJPanel(new MGridLayout(0, 1, 4, 6, 196608, new Float(0.0F), null));
        inEditingPanel.setName("EditingPanel");
        inEditingPanel.add(fEnterMovesCheckBox);
        inEditingPanel.add(enterDirectionPanel);

        MJPanel inEditingOuterPanel = new MJPanel(new BorderLayout());
        inEditingOuterPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                                                                       bundle.getString("prefs.entermotion.border")));
        inEditingOuterPanel.add(inEditingPanel, BorderLayout.WEST);

        Box vertBox = Box.createVerticalBox();
        vertBox.add(inCellPanel);
        vertBox.add(inEditingOuterPanel);
        vertBox.add(Box.createVerticalGlue());

        add(vertBox);

        // Establish that this component is static
        sPrefsPanel = this;

        // action listeners
        fEnterMovesCheckBox.addItemListener(new CBL());

        // initial settings
        fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
        // The stored direction is used directly as an index, so it must lie between 0 and 3.
        // JComboBox rejects indexes outside its item range.
        fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());

        // The listener is registered for the two Enter keys only, so format changes are not
        // mirrored here.
        AEPrefL prefL = new AEPrefL();
        Prefs.addListener(prefL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(prefL, ArrayEditorPrefs.getEnterMotionDirectionKey());
    }

    class CBL implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
           updateEnabledStates();
        }
    }

    /**
     * The direction is only meaningful when Enter moves the selection.
     */
    private void updateEnabledStates() {
        fEnterDirectionComboBox.setEnabled(fEnterMovesCheckBox.isSelected());
    }

    /**
     * The format combo saves its own preference. The direction is saved as the raw selected index,
     * relying on the item order set in the constructor.
     */
    private void savePrefs() {
        fFormatComboBox.savePreference();
        ArrayEditorPrefs.setEnterCausesMotion(fEnterMovesCheckBox.isSelected());
        ArrayEditorPrefs.setEnterMotionDirection(fEnterDirectionComboBox.getSelectedIndex());
    } 

    /**
     * Does nothing when force is false or the panel has not been built yet. The save runs later on
     * the event dispatch thread, where Swing controls may be read.
     */
    public static void commitPrefsChanges(boolean force) {
        // commit only when asked to and the panel has been created
        if (force && sPrefsPanel != null) {
            if (sCommitter == null) {
                sCommitter = new Committer();
            }
            SwingUtilities.invokeLater(sCommitter);
        }
    }

    static class Committer implements Runnable {
        public void run() {
            // Runs only after commitPrefsChanges has seen a non-null sPrefsPanel.
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Repeated calls return the same instance, so every caller shares one set of controls.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel == null) {
            sPrefsPanel = new ArrayEditorPrefsPanel();
        }
        return sPrefsPanel;
    }

    /**
     * Updates the already-open Preferences UI when the enter-motion
     * preferences change.
     */
    class AEPrefL implements PrefListener {
        /**
         * Each key is checked separately, and only the control for the changed key is updated.
         */
        public void prefChanged(PrefEvent event) {
            if (event.getPrefKey().equals(ArrayEditorPrefs.getEnterCausesMotionKey())) {
                fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
            }
            if (event.getPrefKey().equals(ArrayEditorPrefs.getEnterMotionDirectionKey())) {
                fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());
            }
        }
    }

    /**
     * Returns two strings: the help map file for the "matlab" and "matlab_env" arguments, and the
     * topic id of this panel.
     */
    public static String[] getHelpInfo() {
        return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),     //$NON-NLS-1$ //$NON-NLS-2$
            "matlab_env_arrayeditor_prefs"                             //$NON-NLS-1$
        };
    }
}
