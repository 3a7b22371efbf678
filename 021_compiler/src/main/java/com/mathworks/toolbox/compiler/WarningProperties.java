/*
 * Builds a settings panel for a project's compiler warnings, with one row per warning holding
 * Disable, Enable and Error radio buttons in a button group, plus bulk buttons that set every row
 * at once or restore the defaults. The constructor calls init, which lays out the rows from the
 * project's warning list and then loads the current values through
 * setValuesFromPropertiesStructure. Item listeners on every radio button keep a count for each
 * state and set the local and shared Properties dirty flags. A bulk button is greyed out while
 * every row already has its state. updateProperty writes the selections and a derived shortcut
 * back to the project only when the panel is dirty.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.UIManager;

public class WarningProperties extends MJPanel implements DeploymentProperty {
    
    public static final String HELP_ANCHOR_ID =
            "warnings_properties_dialog";
    
    /**
     * Project whose warning flags are read to build the rows and written back by updateProperty.
     */
    Project m_prj;
    
    MJScrollPane m_scrlWarning;;
    
    /**
     * Set by any radio or bulk button change and cleared by updateProperty and
     * setValuesFromPropertiesStructure.
     */
    boolean localDirtyFlag;
    String warnStatus[];
    /**
     * Parallel arrays indexed by warning position i, the same index passed to getWarningID(i).
     */
    ButtonGroup group[];
    MJRadioButton error[];
    MJRadioButton enable[];
    MJRadioButton disable[];
    MJLabel m_lblName[];
    MJButton m_btnEnableAll;
    MJButton m_btnDisableAll;
    MJButton m_btnErrorAll;
    MJButton m_btnDefault;
    /**
     * Mirrors the project's warning shortcut: "default", "enable", "disable", "error" or "custom".
     */
    String shortcut;
    /**
     * Number of rows whose enable, error or disable button is selected. The item listeners keep
     * these counts, and updateProperty compares them with the warning count.
     */
    int enableCount;
    int errorCount;
    int disableCount;
    
    /*
     * WarningProperties -- constructor WarningProperties populates this panel
     * with one row of radio buttons per warning of the project.
     */
    public WarningProperties(Project prj) throws DeploymentProjectManagerException {
        
        m_scrlWarning = new MJScrollPane();
        m_btnEnableAll = new MJButton(Utils.sRes.getString("WarningProps.enableAll"));
        m_btnDisableAll = new MJButton(Utils.sRes.getString("WarningProps.disableAll"));
        m_btnErrorAll = new MJButton(Utils.sRes.getString("WarningProps.errorAll"));
        m_btnDefault = new MJButton(Utils.sRes.getString("WarningProps.default"));
        localDirtyFlag = false;
        // Placeholder only; setValuesFromPropertiesStructure replaces it with the project's stored
        // shortcut at the end of init.
        shortcut = "default";
        enableCount = 0;
        errorCount = 0;
        disableCount = 0;
        
        // These checks run only when assertions are enabled. Without them, init dereferences the
        // same chain and a null project or flags fails there with a NullPointerException.
        assert(prj != null);
        assert(prj.getFlags() != null);
        assert(prj.getFlags().get_warnings() != null);
        
        m_prj = prj;
        
        init();
    }
    
    public String getHelpAnchorID()
    {
        return HELP_ANCHOR_ID;
    }
    
    /**
     * Get the title of the this property panel to set inside the parent dialog.
     */
    public String getPropertyTitle() {
        return(Utils.sRes.getString("Properties.warning"));
    }
    
    private void init() {
        setName("autopilot.pnl.prj.settings.warning");
        this.setLayout(new GridBagLayout());
        MJTextArea warningInfo = new MJTextArea(Utils.sRes.getString("WarningProps.info"));
        warningInfo.setLineWrap(true);
        warningInfo.setWrapStyleWord(true);
        warningInfo.setEditable(false);
        warningInfo.setBackground(UIManager.getColor("control"));
        // Row 0 holds the info text across all four columns and row 1 the column headers, so
        // warning rows start at row 2.
        this.add(warningInfo, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0,0));
        this.add(new MJLabel(Utils.sRes.getString("WarningProps.disable") + "    "), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0,0));
        this.add(new MJLabel(Utils.sRes.getString("WarningProps.enable") + "    "), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0,0));
        this.add(new MJLabel(Utils.sRes.getString("Error") + "    "),  new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0,0));
        this.add(new MJLabel(Utils.sRes.getString("WarningProps.mnemonic")), new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 10), 0,0));
        
        // construct the warning arrays from the structure
        CompilerFlags.Warning warnings = m_prj.getFlags().get_warnings();
        
        warnStatus  = new String[warnings.size()];
        group       = new ButtonGroup[warnings.size()];
        error       = new MJRadioButton[warnings.size()];
        enable      = new MJRadioButton[warnings.size()];
        disable     = new MJRadioButton[warnings.size()];
        m_lblName   = new MJLabel[warnings.size()];
        
        for (int i =0; i < warnings.size(); i++) {
            
            group[i] = new ButtonGroup();
            error[i] = new MJRadioButton();
            // The action command is the status string that updateProperty reads from the group's
            // selected model and stores in the project.
            error[i].setActionCommand("error");
            enable[i] = new MJRadioButton();
            enable[i].setActionCommand("enable");
            m_lblName[i] = new MJLabel();
            disable[i] = new MJRadioButton();
            disable[i].setActionCommand("disable");
            
            // The label shows the display name, but its component name holds the warning ID, which
            // setDefaultStatus reads back to look up the default status.
            m_lblName[i].setText(warnings.getName(warnings.getWarningID(i)));
            m_lblName[i].setName(warnings.getWarningID(i));
            m_lblName[i].setToolTipText(warnings.getName(warnings.getWarningID(i)));
            
            addWarning(m_lblName[i], warnings.getStatus(warnings.getWarningID(i)), i);
        }
        
        
        MJPanel bottomButtons = new MJPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        // The flags are set here as well as in the item listeners because selecting an already
        // selected radio button fires no item event. Pressing a bulk button therefore always marks
        // the panel dirty.
        m_btnEnableAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllStatus("enable");
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
            }
        });
        m_btnDisableAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllStatus("disable");
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
            }
        });
        m_btnErrorAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllStatus("error");
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
            }
        });
        m_btnDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDefaultStatus();
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
            }
        });
        bottomButtons.add(m_btnDisableAll);
        bottomButtons.add(m_btnEnableAll);
        bottomButtons.add(m_btnErrorAll);
        bottomButtons.add(m_btnDefault);
        // The bulk buttons and an empty glue label go below the last warning row, at size+2 and
        // size+3. Both take vertical weight, so extra height falls below the rows instead of
        // spreading them apart.
        this.add(bottomButtons, new GridBagConstraints(0, warnings.size()+2, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10),0,0));
        this.add(new MJLabel(""), new GridBagConstraints(0, warnings.size()+3, 4, 1,  1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0)); // make glue
        
        /* set up this panel */
        setOpaque(true);
        setBackground(UIManager.getColor("control"));
        setBorder(BorderFactory.createEmptyBorder());
        
        // Selections made inside addWarning fire the item listeners and set localDirtyFlag, and
        // this call clears it again so a freshly opened panel is not dirty. It does not clear
        // Properties.dirtyFlag.
        setValuesFromPropertiesStructure();
        
    }
    
    /**
     * Listeners are attached before the initial selection so that selection is counted. For
     * example, with 3 warnings all stored as "enable", enableCount reaches 3 and Enable All starts
     * disabled.
     */
    private void addWarning(MJLabel name, String Status, int pos) {
        
        warnStatus[pos] = Status.toLowerCase();
        enable[pos].addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
                if(((MJRadioButton)e.getSource()).isSelected()){
                    enableCount++;
                    // Equality with the warning count means every row is enabled. Any later
                    // deselection decrements the count and re-enables the button.
                    if (enableCount == m_prj.getFlags().get_warnings().size()) {
                        m_btnEnableAll.setEnabled(false);
                    }
                } else {
                    enableCount--;
                    m_btnEnableAll.setEnabled(true);
                }
            }
        });
        disable[pos].addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
                if(((MJRadioButton)e.getSource()).isSelected()){
                    disableCount++;
                    if (disableCount == m_prj.getFlags().get_warnings().size()) {
                        m_btnDisableAll.setEnabled(false);
                    }
                } else {
                    disableCount--;
                    m_btnDisableAll.setEnabled(true);
                }
            }
        });
        error[pos].addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                localDirtyFlag = true;
                Properties.dirtyFlag = true;
                if(((MJRadioButton)e.getSource()).isSelected()){
                    errorCount++;
                    if (errorCount == m_prj.getFlags().get_warnings().size()) {
                        m_btnErrorAll.setEnabled(false);
                    }
                } else {
                    errorCount--;
                    m_btnErrorAll.setEnabled(true);
                }
            }
        });
        // Matching ignores case. A status matching none of the three leaves the row unselected, so
        // its group selection stays null and updateProperty skips that row.
        if(Status.compareToIgnoreCase("disable")==0) {
            disable[pos].setSelected(true);
        }else if(Status.compareToIgnoreCase("enable")==0) {
            enable[pos].setSelected(true);
        }else if(Status.compareToIgnoreCase("error")==0) {
            error[pos].setSelected(true);
        }
        
        group[pos].add(enable[pos]);
        group[pos].add(disable[pos]);
        group[pos].add(error[pos]);
        // Columns follow the header order: disable, enable, error, then the name label with
        // horizontal weight in column 3.
        this.add(disable[pos], new GridBagConstraints(0, pos+2, 1, 1,  0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 3, 6),0,0));
        this.add(enable[pos], new GridBagConstraints(1, pos+2, 1, 1,  0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 3, 6),0,0));
        this.add(error[pos], new GridBagConstraints(2, pos+2, 1, 1,  0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 3, 6),0,0));
        this.add(name, new GridBagConstraints(3, pos+2, 1, 1,  1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 3, 12),0,0));
        
    }
    /**
     * Matching is case-sensitive, and any value other than "disable" or "enable" selects the error
     * column.
     */
    private void setAllStatus(String Status) {
        
        MJRadioButton butt[];
        
        if(Status.compareTo("disable") == 0)
            butt = disable;
        else if(Status.compareTo("enable") == 0)
            butt = enable;
        else
            butt = error;

        // group.length equals the warning count. Each selection deselects the row's previous
        // button, so with 3 rows all enabled, Disable All ends with enableCount 0 and disableCount
        // 3.
        for (int i = 0; i < group.length; i++) {
            butt[i].setSelected(true);
        }
    }
    private void setDefaultStatus() {
        
        MJRadioButton butt;
        String defaultWarnStatus;
        String warnName;
        
        for (int i = 0; i < group.length; i++) {
            
            warnName = m_lblName[i].getName();
            // Looks up the default by the warning ID kept in the label's component name. A default
            // other than "disable" or "enable" selects error.
            defaultWarnStatus = m_prj.getFlags().DEFAULT_WARNINGS.getStatus(warnName);
            if(defaultWarnStatus.compareTo("disable") == 0)
                butt = disable[i];
            else if(defaultWarnStatus.compareTo("enable") == 0)
                butt = enable[i];
            else
                butt = error[i];
            butt.setSelected(true);
        }
        
        // updateProperty recomputes shortcut from the counts whenever the panel is dirty, so this
        // value is replaced before anything is saved.
        shortcut = "default";
        
    }
    public boolean updateProperty() {
        
        // The shortcut is derived in a fixed order: enable, then disable, then error, else custom.
        // With an empty warning list every count equals 0, so the result is "enable".
        if (localDirtyFlag) {
            /* save shortcut */
            if (enableCount == m_prj.getFlags().get_warnings().size()) {
                shortcut = "enable";
            } else if (disableCount == m_prj.getFlags().get_warnings().size()) {
                shortcut = "disable";
            } else if (errorCount == m_prj.getFlags().get_warnings().size()) {
                shortcut = "error";
            } else {
                shortcut = "custom";
            }
            // The project's shortcut is only written when it differs ignoring case.
            if (m_prj.getFlags().get_warnings().getShortcut().compareToIgnoreCase(shortcut) != 0) {
                m_prj.getFlags().get_warnings().setShortcut(shortcut);
            }
            for(int i=0;i < group.length;i++) {
                ButtonModel buttonModel = group[i].getSelection();
                // Only rows that have a selection and whose stored status differs ignoring case
                // are written, using the selected button's action command as the new status.
                if (buttonModel != null && m_prj.getFlags().get_warnings().getStatus(m_prj.getFlags().get_warnings().getWarningID(i)).compareToIgnoreCase(buttonModel.getActionCommand()) != 0) {
                    m_prj.getFlags().get_warnings().setStatus(m_prj.getFlags().get_warnings().getWarningID(i),buttonModel.getActionCommand());
                }
            }
        }
        // Cleared even when nothing was saved. The method returns true on every path.
        localDirtyFlag = false;
        
        return true;
    }
    
    public boolean getDirtyFlag() {
        return localDirtyFlag;
    }
    
    
    /**
     * Shortcuts "disable", "enable" and "default" apply one state to every row. Any other value,
     * including "error" or "custom", takes each row's own stored status.
     */
    public void setValuesFromPropertiesStructure() {
        shortcut = m_prj.getFlags().get_warnings().getShortcut();
        if(shortcut.compareToIgnoreCase("disable")==0) {
            setAllStatus("disable");
        } else if(shortcut.compareToIgnoreCase("enable")==0) {
            setAllStatus("enable");
        } else if(shortcut.compareToIgnoreCase("default")==0) {
            setDefaultStatus();
        } else {
            // Only one of these tests can match a given status. A row whose status matches none
            // keeps its current selection.
            for(int i=0;i < group.length;i++) {
                String status = m_prj.getFlags().get_warnings().getStatus(m_prj.getFlags().get_warnings().getWarningID(i));
                if(status.compareToIgnoreCase("disable") == 0) {
                    disable[i].setSelected(true);
                }
                if(status.compareToIgnoreCase("enable") == 0) {
                    enable[i].setSelected(true);
                }
                if(status.compareToIgnoreCase("error") == 0) {
                    error[i].setSelected(true);
                }
            }
        }
        // Runs after the selections above, which set the flag through the item listeners, so the
        // panel ends up clean. Properties.dirtyFlag is left as set.
        localDirtyFlag = false;
        
    }
    /**
     * Changes only the local flag. It does not touch Properties.dirtyFlag or the state counts.
     */
    public void setDirtyFlag(boolean b) {
        localDirtyFlag = b;
    }
    
}
