/*
 * Builds a settings panel for .NET deployment options and keeps it in step with a string vector
 * held by the project's wrapper flags. Slot 0 holds the framework version, slot 1 holds either
 * "private" or a shared-assembly key file path, and slot 2 holds "remote" or the default remoting
 * value. On construction, jbInit lays out the controls, wires listeners that raise the shared
 * Properties.dirtyFlag, and loads the vector through setValuesFromPropertiesStructure.
 * getAdditionalProperties pads a short or absent vector before each read or write, and
 * updateProperty writes the controls back into it.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Serves as a DeploymentProperty page, giving a help anchor, a title, an updateProperty step and a
 * panel-local dirty flag that the enclosing dialog can query or reset.
 */
public class DotNetProperties extends MJPanel implements DeploymentProperty {

    public static final String HELP_ANCHOR_ID = "dotnet_properties_dialog";

    public String getHelpAnchorID()
    {
        return HELP_ANCHOR_ID;
    }
    public String getPropertyTitle()
    {
        return Utils.sRes.getString("Properties.dotNetProperties");
    }

    public static final String TITLE = Utils.sRes
            .getString("DotNetProperties.TITLE");
    
    /**
     * Stored in slot 2 when remoting is off; a missing slot 2 is also padded with this value.
     */
    public static final String DEFAULT_REMOTING_OPTION = "";

    /**
     * Panel-local change flag, separate from the static Properties.dirtyFlag. The remote checkbox
     * and updateProperty (when it writes a slot) set it, setValuesFromPropertiesStructure clears
     * it, and setDefaultValues sets it.
     */
    boolean dirtyFlag = false;
    // pointer to enclosing Project object
     Project m_prj;
    
    // private & public assembly options
    MJRadioButton m_privateAssembly = new MJRadioButton(Utils.sRes
            .getString("DotNetProperties.private"), false);

    /**
     * Starts selected, but jbInit then sets the selection from the project or from defaults.
     */
    MJRadioButton m_publicAssembly = new MJRadioButton(Utils.sRes
            .getString("DotNetProperties.shared"), true);

    /**
     * Makes the private and shared radio buttons mutually exclusive.
     */
    ButtonGroup m_assemblyGroup = new ButtonGroup();

    // encrypt file
    MJTextField m_txtEncrypt = new MJTextField();

    MJButton m_btnBrowse = new MJButton(Utils.sRes.getString("browse"));

    // .NET framework version selection
    MJComboBox m_comboMSFrameWork;

    // remote option
    MJCheckBox m_remote = new MJCheckBox();
    
    // versions: default, 2.0
    Vector<String> m_supportedMSFrameWork = new Vector<String>(2);
    
    /**
     * Empty label in the last row with weight 1.0 in both directions, so it absorbs spare space
     * and keeps the other rows at the top.
     */
    MJLabel m_MSFrameWorkInfo = new MJLabel();

    /**
    * construct a DotNetProperties Panel without a project
    */
    protected  DotNetProperties()
    {
        // Leaves the panel without components, since jbInit is not run here.
        m_prj = null; 
    }

    /**
     * construct a DotNetProperties Panel that reflects current settings for input
     * project
     * 
     * @param prj the Project to be reflected in this Panel.
     */
    public DotNetProperties(Project prj)
    {
        assert prj != null;
        assert prj.getFlags() != null;
        assert prj.getFlags().getWrapper() != null;
        m_prj = prj;
        // The assertions above guard the getFlags().getWrapper() chain that
        // getAdditionalProperties follows; jbInit then builds the UI and loads this project's
        // values.
        jbInit();
    }

    
    private void jbInit() {
        setName("autopilot.pnl.prj.settings.dotnet");
        this.setLayout(new GridLayout());

        // now add rest of components to class
        m_txtEncrypt.setPreferredSize(new Dimension(20, 20));

        // private & public assembly string
        m_assemblyGroup.add(m_privateAssembly);
        m_assemblyGroup.add(m_publicAssembly);

        // Both radio listeners do the same thing, enabling the key-file field and Browse button
        // only while the shared option is selected, so the state is right whichever button fires.
        m_privateAssembly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                m_txtEncrypt.setEnabled(m_publicAssembly.isSelected());
                m_btnBrowse.setEnabled(m_publicAssembly.isSelected());
                Properties.dirtyFlag=true;
            }
        });

        m_publicAssembly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                m_txtEncrypt.setEnabled(m_publicAssembly.isSelected());
                m_btnBrowse.setEnabled(m_publicAssembly.isSelected());
                Properties.dirtyFlag=true;
            }
        });

        // Any change to the key-file text raises the shared flag, including setText from Browse or
        // from loading a stored key path.
        m_txtEncrypt.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e)
            {
                Properties.dirtyFlag=true;
            }

            public void insertUpdate(DocumentEvent e)
            {
                Properties.dirtyFlag=true;
            }

            public void removeUpdate(DocumentEvent e)
            {
                Properties.dirtyFlag=true;
            }
        });

        m_btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Starts the browser in the current directory unless the field holds a name that
                // exists relative to it; in that case the field text is the start value. For
                // example, "key.snk" present under the current directory starts there, and
                // anything else falls back to the current directory.
                String curValue = Utils.getCWD();
                if ((m_txtEncrypt.getText() != null)
                        && (m_txtEncrypt.getText().length() > 0)
                        && (new File(curValue, m_txtEncrypt.getText())
                                .exists())) {
                    curValue = m_txtEncrypt.getText();
                }
                String selectedFile = Utils.browseFor(Utils.sRes
                        .getString("DotNetProperties.encryptFile"), curValue,
                        0, null, true);
                // A cancelled or empty selection leaves the field and both flags untouched.
                if ((selectedFile != null) && (selectedFile.length() > 0)) {
                    m_txtEncrypt.setText(selectedFile);
                    Properties.dirtyFlag=true;
                }
            }
        });

        // Only the remote checkbox sets the panel-local flag directly; the other controls set only
        // the shared flag until updateProperty compares values.
        m_remote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dirtyFlag = true;
                Properties.dirtyFlag=true;
            }
        });
        //framework
        m_supportedMSFrameWork.add(Utils.sRes
                .getString("default"));
        // Index 0 is the localized default label, which updateProperty stores as "0.0"; index 1 is
        // stored as its own text.
        m_supportedMSFrameWork.add("2.0");
        m_comboMSFrameWork = new MJComboBox(m_supportedMSFrameWork);
        m_comboMSFrameWork.setEditable(false);
        m_comboMSFrameWork.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                Properties.dirtyFlag=true;
            }
        });
        m_privateAssembly.setName("autopilot.radio.prj.settings.dotnet.private_assembly");
        m_publicAssembly.setName("autopilot.radio.prj.settings.dotnet.public_assembly");
        m_txtEncrypt.setName("autopilot.txt.prj.settings.dotnet.encrypt_file");
        m_btnBrowse.setName("autopilot.btn.prj.settings.dotnet.encrypt_file_browser");
        
        m_comboMSFrameWork.setName("autopilot.btn.prj.settings.dotnet.MSframework");
        
        m_remote.setName("autopilot.chk.prj.settings.dotnet.remote");
        // layout components

        MJPanel assemblyKeyPanel = new MJPanel(new GridBagLayout());
        // Builds a two-row grid. Row 0 has the radio buttons and an empty filler in column 2; row
        // 1 has the label, key-file field and Browse. Only the field has horizontal weight, so it
        // alone stretches.
        assemblyKeyPanel.add(m_privateAssembly, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 5, 10), 0, 0));
        assemblyKeyPanel.add(m_publicAssembly, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 5, 10), 0, 0));
        assemblyKeyPanel.add(new MJLabel(""), new GridBagConstraints(2, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        0, 0, 0, 0), 0, 0));
        assemblyKeyPanel.add(new MJLabel(Utils.sRes
                .getString("DotNetProperties.encryptFile")),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 10, 5, 5), 0, 0));
        assemblyKeyPanel.add(m_txtEncrypt, new GridBagConstraints(1, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
                        5, 5, 5, 5), 0, 0));
        assemblyKeyPanel.add(m_btnBrowse, new GridBagConstraints(2, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        5, 5, 5, 10), 0, 0));
        assemblyKeyPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), Utils.sRes
                .getString("DotNetProperties.sharedAssembly")));

        this.setLayout(new GridBagLayout());
        MJTextArea infoTextArea = new MJTextArea(Utils.sRes
                .getString("DotNetProperties.info"));
        infoTextArea.setLineWrap(true);
        infoTextArea.setWrapStyleWord(true);
        infoTextArea.setEditable(false);
        infoTextArea.setBackground(UIManager.getColor("control"));

        // Outer grid rows are, in order: framework combo, assembly group spanning both columns,
        // remote checkbox with its label, then the filler label.
        int row = 0;
        add(new MJLabel(Utils.sRes
                .getString("DotNetProperties.MSFramework")),
                new GridBagConstraints(0, row, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 10, 5, 5), 0, 0));
        add(m_comboMSFrameWork, new GridBagConstraints(1, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 5, 5, 10), 0, 0));

        row++;
        add(assemblyKeyPanel, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 10, 10), 0, 0));

        row++;
        add(m_remote, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 10, 5, 5), 0, 0));
        add(new MJLabel(Utils.sRes.getString("DotNetProperties.remote")),
                new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 10), 0, 0));

        row++;
        add(m_MSFrameWorkInfo, new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 10, 5, 10), 0, 0));

        this.setOpaque(true);
        this.setBackground(UIManager.getColor("control"));
        this.setBorder(BorderFactory.createEmptyBorder());

        // Falls back to defaults if loading throws the declared exception.
        try {
            setValuesFromPropertiesStructure();
        } catch (DeploymentProjectManagerException e) {
            setDefaultValues();
        }
    }

    /**
     * Returns the wrapper's vector padded to at least three entries. The checks run in sequence,
     * so each can feed the next: a null vector becomes empty, then gains "0.0", "private" and the
     * remoting default, ending as three entries. A vector of size 1 gains only slots 1 and 2, and
     * one with three or more entries is returned unchanged. Each pad marks the shared flag and the
     * project as modified.
     */
    private Vector<String> getAdditionalProperties() {
        Vector<String> additionalProps = m_prj.getFlags().getWrapper().getAdditionalProps();

        // add default values if some properties are missing
        if (additionalProps == null) {
            additionalProps = new Vector<String>(3);
            m_prj.getFlags().getWrapper().setAdditionalProperties(additionalProps);
            Properties.dirtyFlag=true;
            ProjectMgr.getInstance().setPrjModified(true);
        }
        // add version property
        if (additionalProps.size() == 0) {
            additionalProps.insertElementAt("0.0", 0);
            Properties.dirtyFlag=true;
            ProjectMgr.getInstance().setPrjModified(true);
        }
        // add encryption property
        if (additionalProps.size() == 1) {
            // default encryption is private option
            additionalProps.insertElementAt("private", 1);
            Properties.dirtyFlag=true;
            ProjectMgr.getInstance().setPrjModified(true);
        }
        // add 'remote' option standard
        if (additionalProps.size() == 2) {
            additionalProps.insertElementAt(DEFAULT_REMOTING_OPTION, 2);
            Properties.dirtyFlag=true;
            ProjectMgr.getInstance().setPrjModified(true);
        }
        return additionalProps;
    }
    
    /**
     * Writes the controls into the three slots. If shared is chosen but the trimmed key text is
     * empty, it shows an error, focuses the field and returns false before writing any slot. Slots
     * are compared case-insensitively, so a change only in letter case is not written and does not
     * set dirtyFlag.
     */
    public boolean updateProperty()
    {
        Vector<String> additionalProps = getAdditionalProperties();

        String val = (String)m_comboMSFrameWork.getSelectedItem();
        // Maps the localized default label back to the stored "0.0"; "2.0" is stored as is.
        if(val.compareToIgnoreCase(Utils.sRes.getString("default"))==0)
            val = "0.0";
        String newAssemblyKey;
        if (m_privateAssembly.isSelected()) {
            newAssemblyKey = "private";
        }
        else {
            newAssemblyKey = m_txtEncrypt.getText().trim();
        }
        if (newAssemblyKey.length() == 0) {// user want to use public assembly,
            // but no key is provided.

            MJOptionPane
                    .showMessageDialog(this, new MJMultilineLabel(Utils.sRes
                            .getString("DotNetProperties.noSharedKeyUsePrivate"), true), Utils.sRes
                            .getString("Error"), MJOptionPane.ERROR_MESSAGE);
            m_txtEncrypt.requestFocus();
            return false;
        }
        if (val.compareToIgnoreCase(additionalProps.elementAt(0)) != 0) {
            dirtyFlag = true;
            additionalProps.setElementAt(val, 0);
        }

        if (newAssemblyKey.compareToIgnoreCase(additionalProps
                .elementAt(1)) != 0) {
            dirtyFlag = true;
            additionalProps.setElementAt(newAssemblyKey, 1);
        }

        // Compares the checkbox with whether slot 2 reads "remote". For example, checked with slot
        // 2 holding the default writes "remote", and unchecked with "REMOTE" writes the default.
        if (m_remote
                .isSelected() != (additionalProps.elementAt(2)
                .compareToIgnoreCase("remote") == 0)) {
            dirtyFlag = true;
            additionalProps.setElementAt(m_remote.isSelected()?"remote":DEFAULT_REMOTING_OPTION,2);
        }
        return true;
    }

    public boolean getDirtyFlag()
    {
        return dirtyFlag;
    }
    public void setDirtyFlag(boolean flag)
    {
        dirtyFlag=flag;
    }
    /**
     * Shows defaults when there is no project. Otherwise it selects the default entry, then looks
     * for slot 0 among the remaining combo items: "2.0" selects index 1, while "0.0" or an
     * unlisted value such as "4.0" keeps index 0.
     */
    public void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException
    {
        if (m_prj == null) {
            setDefaultValues();
            return;
        }

        Vector<String> addProps = getAdditionalProperties();
        m_comboMSFrameWork.setSelectedIndex(0);
        for(int i=1;i<m_comboMSFrameWork.getItemCount();i++){
            if( addProps.elementAt(0).compareToIgnoreCase(m_supportedMSFrameWork.elementAt(i))==0){
                m_comboMSFrameWork.setSelectedIndex(i);
                break;
            }
        }
        
        // For "private", the key field keeps whatever text it had but is disabled; any other value
        // is taken as the key-file path. Setting that text fires the document listener, which
        // raises the shared flag during load.
        if (addProps.elementAt(1).compareToIgnoreCase("private") == 0) {
            m_privateAssembly.setSelected(true);
            m_txtEncrypt.setEnabled(false);
            m_btnBrowse.setEnabled(false);
        }
        else {
            m_publicAssembly.setSelected(true);
            m_txtEncrypt.setText(addProps.elementAt(1));
            m_txtEncrypt.setEnabled(true);
            m_btnBrowse.setEnabled(true);
        }
        // restore remoting option
        m_remote.setSelected(addProps.elementAt(2).compareToIgnoreCase("remote") == 0);

        // Cleared last, so a freshly loaded panel reports no local change even if padding marked
        // the project modified.
        dirtyFlag = false;

    }

    /**
     * Used when there is no project or loading fails. It sets dirtyFlag true, so getDirtyFlag
     * reports the defaults as a change.
     */
    private void setDefaultValues()
    {
        m_comboMSFrameWork.setSelectedIndex(0);
        m_privateAssembly.setSelected(true);

        m_txtEncrypt.setEnabled(false);
        m_btnBrowse.setEnabled(false);
        m_remote.setSelected(false);
        dirtyFlag = true;
    }

    /**
     * manual test for DotNetProperties Panel
     */
    public static void main(String[] args)
    {
        // Shows the panel in a frame for manual checking, passing null as the project.
        MJFrame mainFrame = new MJFrame();
        mainFrame.setDefaultCloseOperation(MJFrame.EXIT_ON_CLOSE);
        mainFrame.setSize(new Dimension(400, 400));
        mainFrame.add(new DotNetProperties(null));
        mainFrame.pack();
        mainFrame.setVisible(true);

    }
}
