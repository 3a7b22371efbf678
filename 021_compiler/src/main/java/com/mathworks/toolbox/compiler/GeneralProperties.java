/*
 * Builds the Swing panel of project-wide build settings for one Project and copies values between
 * its controls and the project's flags in both directions. The constructor lays out the controls
 * and wires their listeners, then calls setValuesFromPropertiesStructure to fill the controls from
 * the project and clear this panel's own dirty flag. Later user edits set the shared static
 * Properties.dirtyFlag. When updateProperty runs, it writes changed values back to the project,
 * fills in defaults for empty fields, checks the output name, and sets the instance flag. The
 * project's wrapper type string decides which controls are enabled and which values are forced.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GeneralProperties - helps build the 'General' tab for the project
 * properties. This panel deals with settings that are applicable to
 * all targets.
 *
 */
public class GeneralProperties extends MJPanel
    implements DeploymentProperty, DocumentListener

{

    public final static String HELP_ANCHOR_ID = "general_properties_dialog";
    /**
     * Choices for both version combo boxes, holding the values 0 to 9 in order, so each entry's
     * index equals its value; a parsed version digit can therefore be passed straight to
     * setSelectedIndex.
     */
    static final Integer[] numbers = { new Integer(0), new Integer(1),
                                       new Integer(2), new Integer(3),
                                       new Integer(4), new Integer(5),
                                       new Integer(6), new Integer(7),
                                       new Integer(8), new Integer(9) };

    /**
     * The project whose flags this panel reads and writes; every handler and both sync methods
     * dereference it, so it must be set before jbInit runs.
     */
    Project              m_prj               = null;

    MJPanel     m_mcrPanel        = new MJPanel();
    MJPanel     m_pnlPrjType     = new MJPanel();
    MJLabel     m_lblPrjType     = new MJLabel();
    MJLabel     m_lblOutputTitle = new MJLabel(Utils.sRes.getString("GeneralProp.outputName"));
    MJPanel     m_directoryPanel = new MJPanel();

    private MJTextField     m_txtIntermedDir = new MJTextField("");
    private MJTextField     m_txtOutputDir   = new MJTextField("");
    private MJButton        m_btnIntermedDir = new MJButton(Utils.sRes.getString("browse"));
    private MJButton        m_btnOutputDir   = new MJButton(Utils.sRes.getString("browse"));

    private MJTextField     m_txtOutputName = new MJTextField("");
    private MJComboBox      m_comboMajorVer = new MJComboBox(numbers);
    private MJComboBox      m_comboMinorVer = new MJComboBox(numbers);
    MJCheckBox  m_verboseOutput  = new MJCheckBox(Utils.sRes.getString("GeneralProp.verbose"));
    MJCheckBox  m_embedCTF       = new MJCheckBox(Utils.sRes.getString("GeneralProp.embed"));
    /**
     * These three check boxes are created in jbInit rather than here, just before they are named
     * and wired.
     */
    MJCheckBox  m_chkShareMCR;
    MJCheckBox  m_chkJVMOn;
    MJCheckBox  m_chkLogFile;
    MJTextField m_txtLogFile     = new MJTextField("");
    MJButton    m_btnLogFile     = new MJButton(Utils.sRes.getString("browse"));
    MJPanel    m_pnlOptsFile    = new MJPanel();
    MJTextField m_txtOptsFile    = new MJTextField();
    MJButton   m_btnOptFile     = new MJButton(Utils.sRes.getString("browse"));

    /**
     * Set by updateProperty only when a value was actually copied into the project, and reset to
     * false at the end of setValuesFromPropertiesStructure; it is separate from the static
     * Properties.dirtyFlag that the UI listeners set.
     */
    boolean              dirtyFlag           = false;

    /**
     * Builds the whole UI and loads the project's current values in one step, so the panel is
     * ready to show as soon as the constructor returns.
     */
    public GeneralProperties(Project prj) {
        m_prj = prj;

        jbInit();
    }

    public String getHelpAnchorID() {
        return HELP_ANCHOR_ID;
    }

    public String getPropertyTitle() {
        return Utils.sRes.getString("Properties.general");
    }

    /**
     * Runs in four stages: size, name and create controls; attach the browse and document
     * listeners; lay out the nested panels top to bottom; then load values from the project. The
     * load comes last because it reads and sets the controls created here.
     */
    private void jbInit() {
        setLayout(new GridBagLayout());

        setName("autopilot.pnl.prj.settings.general");

        // A tiny preferred size lets the GridBag HORIZONTAL fill and weightx decide the field
        // widths, so a long path in a field cannot widen the panel.
        m_txtIntermedDir.setPreferredSize(new Dimension(20, 20));
        m_txtOutputDir.setPreferredSize(new Dimension(20, 20));
        m_txtOutputName.setPreferredSize(new Dimension(20, 20));
        m_txtLogFile.setPreferredSize(new Dimension(20, 20));

        m_txtOptsFile.setPreferredSize(new Dimension(20, 20));
        m_chkShareMCR = new MJCheckBox(Utils.sRes.getString("GeneralProp.shareMCR"));
        m_chkJVMOn = new MJCheckBox(Utils.sRes.getString("GeneralProp.disableJVM"));
        m_chkLogFile = new MJCheckBox(Utils.sRes.getString("GeneralProp.logFile"));

        // Each control gets a fixed, unique name so it can be found by name at run time.
        m_txtIntermedDir.setName("autopilot.txt.prj.settings.general.intermediate_dir");
        m_txtOutputDir.setName("autopilot.txt.prj.settings.general.output_dir");
        m_btnIntermedDir.setName("autopilot.btn.prj.settings.general.intermediate_dir");
        m_btnOutputDir.setName("autopilot.btn.prj.settings.general.output_dir");
        m_txtOutputName.setName("autopilot.txt.prj.settings.general.output_name");
        m_comboMajorVer.setName("autopilot.combo.prj.settings.general.major_ver");
        m_comboMinorVer.setName("autopilot.combo.prj.settings.general.minor_ver");
        m_verboseOutput.setName("autopilot.chk.prj.settings.general.verbose");
        m_embedCTF.setName("autopilot.chk.prj.settings.general.embed");
        m_chkShareMCR.setName("autopilot.chk.prj.settings.general.share_mcr");
        m_chkJVMOn.setName("autopilot.chk.prj.settings.general.nojvm");
        m_txtOptsFile.setName("autopilot.txt.prj.settings.general.options_file");
        m_btnOptFile.setName("autopilot.btn.prj.settings.general.options_file");

        // Picks a folder for intermediate files, starting the chooser at the project location
        // unless the field already holds a path that exists.
        m_btnIntermedDir.addActionListener(new ActionListener()   {
            public void actionPerformed(ActionEvent e)  {
                String browseDir = m_prj.getLocation();

                if (new File(m_txtIntermedDir.getText()).exists())
                {
                    browseDir = m_txtIntermedDir.getText();
                }

                // 1: Open folder
                String _dirpath = Utils.browseFor(Utils.sRes.getString("GeneralProp.intermedDir"), browseDir,
                                                  JFileChooser.DIRECTORIES_ONLY, null, true);
                // A null or empty result is treated as a cancel, leaving the field unchanged; only
                // an accepted choice marks the settings as modified.
                if ((_dirpath != null) && (_dirpath.length() > 0)) {
                    m_txtIntermedDir.setText(_dirpath);
                    Properties.dirtyFlag = true;
                }
            }
        });

        // Same flow as the intermediate folder button, but for the output folder field.
        m_btnOutputDir.addActionListener(new ActionListener()   {
            public void actionPerformed(ActionEvent e)  {
                String browseDir = m_prj.getLocation();

                if (new File(m_txtOutputDir.getText()).exists()) {
                    browseDir = m_txtOutputDir.getText();
                }

                // 1: Open folder
                String _dirpath = Utils.browseFor(Utils.sRes.getString("GeneralProp.outputDir"), browseDir,
                                               JFileChooser.DIRECTORIES_ONLY, null, true);
                if ((_dirpath != null) && (_dirpath.length() > 0)) {
                    m_txtOutputDir.setText(_dirpath);
                    Properties.dirtyFlag = true;
                }
            }
        });

        // Unlike the folder buttons, this always starts at the project location, selects files
        // only, and passes false as the last argument where the folder choosers pass true.
        m_btnLogFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String browseDir = m_prj.getLocation();


                String _dirpath = Utils.browseFor(Utils.sRes.getString("GeneralProp.mcrLogFile"),
                    browseDir, JFileChooser.FILES_ONLY, null, false);
                if ((_dirpath != null) && (_dirpath.length() > 0)) {
                    m_txtLogFile.setText(_dirpath);
                    Properties.dirtyFlag = true;
                }
            }
        });

        // Chooses the start folder for the options file chooser: the preference directory when the
        // field is blank, otherwise the parent of the named file when that file exists.
        m_btnOptFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String browseDir = "";

                if ((m_txtOptsFile.getText() == null) || (m_txtOptsFile.getText().trim().length() == 0))
                {
                    browseDir = Prefs.getPropertyDirectory();
                }
                else
                {
                    // isFile is used here rather than exists, so a folder path in the field does
                    // not become the start folder; in that case browseDir keeps its initial value.
                    if (new File(m_txtOptsFile.getText().trim()).isFile())
                    {
                        browseDir = new File(m_txtOptsFile.getText().trim()).getParent();
                    }
                    // Any start folder that does not exist on disk is replaced by the preference
                    // directory, so the chooser never opens on a missing folder.
                    if (!new File(browseDir).exists())
                    {
                        browseDir = Prefs.getPropertyDirectory();
                    }
                }

                String _dirpath = Utils.browseFor(Utils.sRes.getString("GeneralProp.optsFile"),
                    browseDir, JFileChooser.FILES_ONLY, null, true);
                if ((_dirpath != null) && (_dirpath.length() > 0)) {
                    m_txtOptsFile.setText(_dirpath);
                    Properties.dirtyFlag = true;
                }
            }
        });

        // All five text fields report every document change to this panel, and each change sets
        // Properties.dirtyFlag; the check boxes and browse buttons set the same flag in their own
        // listeners.
        m_txtOutputName.getDocument().addDocumentListener(this);
        m_txtIntermedDir.getDocument().addDocumentListener(this);
        m_txtLogFile.getDocument().addDocumentListener(this);
        m_txtOptsFile.getDocument().addDocumentListener(this);
        m_txtOutputDir.getDocument().addDocumentListener(this);
        // The top block holds the project name and type label, the output name field, and the
        // major.minor version pickers on rows 0 to 2 of a five-column grid.
        m_pnlPrjType.setLayout(new GridBagLayout());
        int y = 0;
        m_pnlPrjType.add(new MJLabel(Utils.sRes.getString("GeneralProp.name")),
            new GridBagConstraints(0, y, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                                   new Insets(10, 10, 5, 5), 0, 0));
        m_pnlPrjType.add(m_lblPrjType,
            new GridBagConstraints(1, y, 4, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(10, 5, 5, 10), 0, 0));

        ++y;
        m_pnlPrjType.add(m_lblOutputTitle,
            new GridBagConstraints(0, y, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 5, 5), 0, 0));
        m_pnlPrjType.add(m_txtOutputName,
            new GridBagConstraints(1, y, 4, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 5, 5, 10), 0, 0));
        ++y;
        m_pnlPrjType.add(new MJLabel(Utils.sRes.getString("GeneralProp.version")),
            new GridBagConstraints(0, y, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 5, 5), 0, 0));
        m_pnlPrjType.add(m_comboMajorVer,
            new GridBagConstraints(1, y, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0));
        m_pnlPrjType.add(new MJLabel("."),
            new GridBagConstraints(2, y, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 0, 5, 0), 0, 0));
        m_pnlPrjType.add(m_comboMinorVer,
            new GridBagConstraints(3, y, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 10), 0, 0));
        // An empty label in column 4 takes all spare width (weightx 1.0), which keeps the two
        // combos and the dot packed against the left.
        m_pnlPrjType.add(new MJLabel(""),
            new GridBagConstraints(4, y, 1, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(0, 0, 0, 0), 0, 0));

        MJTextArea m_description = new MJTextArea(Utils.sRes.getString("GeneralProp.info"));
        m_description.setLineWrap(true);
        m_description.setWrapStyleWord(true);
        m_description.setEditable(false);
        m_description.setBackground(UIManager.getColor("control"));

        // The main panel stacks its sections in rows, with y incremented after each add: type
        // block, directories, verbose, embed, runtime options, options file, then a filler.
        y = 0;
        add(m_pnlPrjType,
            new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0
                                   ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 10, 5, 10), 0, 0));
        add(m_directoryPanel,
            new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0
                                   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 10, 5, 10), 0, 0));

        m_directoryPanel.setLayout(new GridBagLayout());
        m_directoryPanel.add(new MJLabel(Utils.sRes.getString("GeneralProp.intermed")),
                                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                                   new Insets(10, 10, 5, 5), 0, 0));

        m_directoryPanel.add(m_txtIntermedDir,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(10, 5, 5, 10), 0, 0));
        m_directoryPanel.add(m_btnIntermedDir,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(10, 5, 5, 10), 0, 0));
        m_directoryPanel.add(new MJLabel(Utils.sRes.getString("GeneralProp.output")),
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 10, 5), 0, 0));
        m_directoryPanel.add(m_txtOutputDir,
            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 5, 10, 5), 0, 0));
        m_directoryPanel.add(m_btnOutputDir,
            new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 10, 10), 0, 0));
        m_directoryPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Utils.sRes.getString("GeneralProp.outputDirs")));


        // Mirrors the verbose choice to the matching check box owned by ProjectMgr so both views
        // stay in step, then redraws that window.
        m_verboseOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Make sure the verbose control is keept up to date.
                ProjectMgr.getInstance().m_chkBoxVerbose.setSelected(m_verboseOutput.isSelected());
                Properties.dirtyFlag = true;
                ProjectMgr.getInstance().revalidate();
                ProjectMgr.getInstance().repaint();
            }
        });
        add(m_verboseOutput,
            new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 5, 10), 0, 0));

        // The embed choice reaches the project only in updateProperty; this handler just marks the
        // settings modified and redraws.
        m_embedCTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Properties.dirtyFlag = true;
                ProjectMgr.getInstance().revalidate();
                ProjectMgr.getInstance().repaint();
            }
        });
        add(m_embedCTF,
            new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 5, 10), 0, 0));

        add(m_mcrPanel,
            new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0
                                   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                   new Insets(10, 10, 5, 10), 0, 0));

        // The log file path and its browse button can be used only while the check box is ticked;
        // the button copies the field's enabled state, so the two always match.
        m_chkLogFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_txtLogFile.setEnabled(m_chkLogFile.isSelected());
                m_btnLogFile.setEnabled(m_txtLogFile.isEnabled());
                Properties.dirtyFlag = true;
            }
        });

        m_mcrPanel.setLayout(new GridBagLayout());
        m_mcrPanel.add(m_chkShareMCR,
            new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(10, 10, 5, 10), 0, 0));
        // Sharing the runtime can be changed only for the com and java wrapper types;
        // setValuesFromPropertiesStructure later sets its value, and for other types its tooltip,
        // per wrapper type.
        m_chkShareMCR.setEnabled( (m_prj.getFlags().getWrapperType().compareTo("com") == 0) ||
                                  (m_prj.getFlags().getWrapperType().compareTo("java") == 0));
        // The JVM option is enabled only for the main and WinMain wrapper types. Its ticked state
        // maps directly to the NoJVM runtime flag.
        m_chkJVMOn.setEnabled( (m_prj.getFlags().getWrapperType().compareTo("main") == 0) ||
                                  (m_prj.getFlags().getWrapperType().compareTo("WinMain") == 0));
        m_chkJVMOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Properties.dirtyFlag = true;
            }
        });
        m_chkShareMCR.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Properties.dirtyFlag = true;
            }
        });

        m_mcrPanel.add(m_chkJVMOn,
            new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 5, 10), 0, 0));
        m_mcrPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Utils.sRes.getString("GeneralProp.mcrOpts")));

        m_pnlOptsFile.setLayout(new GridBagLayout());
        m_pnlOptsFile.add(new MJLabel(Utils.sRes.getString("GeneralProp.optsFile")),
            new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 10, 0, 10), 0, 0));
        m_pnlOptsFile.add(m_txtOptsFile,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                   ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 10, 10, 5), 0, 0));
        m_pnlOptsFile.add(m_btnOptFile,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                                   new Insets(5, 5, 10, 10), 0, 0));
        add(m_pnlOptsFile,
            new GridBagConstraints(0, y++, 2, 1, 1.0, 0.0
                                   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(0, 0, 0, 0), 0, 0));
        // The last row has weighty 1.0, so it soaks up any extra height and keeps every section
        // above pinned to the top.
        add(new MJPanel(),
            new GridBagConstraints(0, y++, 2, 1, 1.0, 1.0
                                   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0));
        setOpaque(true);
        setBackground(UIManager.getColor("control"));
        setBorder(BorderFactory.createEmptyBorder());
        // A project whose wrapper type has no Target makes loading throw; the exception is logged
        // and the controls keep the defaults set above.
        try {
            this.setValuesFromPropertiesStructure();
        } catch (DeploymentProjectManagerException e) {
            Log.logException(e);
        }
    }

    /**
     * Opens the panel in a 400x400 frame, constructed with a null project.
     */
    public static void main(String[] args) {
        com.mathworks.mwswing.MJFrame frame = new com.mathworks.mwswing.MJFrame();
        frame.getContentPane().add(new GeneralProperties(null));
        frame.setSize(400, 400);
        frame.setVisible(true);
    }

    /**
     * Copies each control back into the project's flags and returns false if the output name was
     * rejected or the project's directory check fails. A rejected name does not stop the remaining
     * fields from being saved. The instance dirtyFlag becomes true only for fields whose value
     * really changed.
     */
    public boolean updateProperty() {
        boolean sucess = true;
        String temp;

        // A blank output name falls back to the project name before the comparison, so the project
        // never stores an empty name from this panel.
        if ((m_txtOutputName.getText() == null) || (m_txtOutputName.getText().length() == 0)) {
            m_txtOutputName.setText(m_prj.getName());
        }
        temp = m_txtOutputName.getText().trim();
        if (m_prj.getFlags().get_outputName().compareTo(temp) != 0) {
            // The name is checked against the rules of the target looked up from the wrapper type;
            // only a valid name is stored and pushed to the project tree label.
            if (isComponentNameValid(Target.getTarget(m_prj.getFlags().getWrapperType()).getName(), temp))  {

                m_prj.getFlags().set_outputName(temp);
                ProjectMgr.getInstance().updateProjectTreeName(temp);
                dirtyFlag = true;

            }  else {
                // On an invalid name the user sees an error dialog, and the field reverts to the
                // stored name, so the panel and the project agree again.
                MJOptionPane.showMessageDialog(null, new MJLabel(Utils.sRes.getString("GeneralProp.invalidComponentName")), Utils.sRes.getString("Error"), MJOptionPane.ERROR_MESSAGE);

                m_txtOutputName.setText(m_prj.getFlags().get_outputName());
                sucess = false;
            }
        }

        // An empty intermediate folder defaults to the src folder under the project location; for
        // example, a project at /work/p gets /work/p/src.
        if ((m_txtIntermedDir.getText() == null) || (m_txtIntermedDir.getText().length() == 0)) {
            m_txtIntermedDir.setText(new File(m_prj.getLocation(), "src").getAbsolutePath());
        }
        // Paths are compared with StrcmpPerPlatform and written only when it reports a difference,
        // so an unchanged path leaves the dirty flag alone.
        if (Utils.StrcmpPerPlatform(m_prj.getFlags().get_intermediateDir(),
                                    m_txtIntermedDir.getText().trim()) != 0) {
            m_prj.getFlags().set_intermediateDir(m_txtIntermedDir.getText().trim());
            dirtyFlag = true;
        }

        // An empty output folder defaults to the distrib folder under the project location, built
        // the same way as the src default above.
        if ((m_txtOutputDir.getText() == null) || (m_txtOutputDir.getText().length() == 0)) {
            m_txtOutputDir.setText(new File(m_prj.getLocation(), "distrib").getAbsolutePath());
        }
        if (Utils.StrcmpPerPlatform(m_prj.getFlags().get_outputDir(),
                                    m_txtOutputDir.getText().trim()) != 0) {
            m_prj.getFlags().set_outputDir(m_txtOutputDir.getText().trim());
            dirtyFlag = true;
        }
        // The log file path is written only while its check box is ticked; with the box clear, the
        // stored path is left as it is.
        if (m_chkLogFile.isSelected() && (Utils.StrcmpPerPlatform(m_prj.getFlags().get_MCRRuntimeOptions().getLogFile(), m_txtLogFile.getText().trim()) != 0)) {
            m_prj.getFlags().get_MCRRuntimeOptions().setLogFile(m_txtLogFile.getText().trim());
            dirtyFlag = true;
        }
        if (m_prj.getFlags().get_MCRRuntimeOptions().getNoJVM() != m_chkJVMOn.isSelected()) {
            m_prj.getFlags().get_MCRRuntimeOptions().setNoJVM(m_chkJVMOn.isSelected());
            dirtyFlag = true;
        }
        // Sharing the runtime is written only while the check box is enabled, so the forced-ticked
        // state shown for excel and dotnet is never copied to the project.
        if ( m_chkShareMCR.isEnabled() &&
            (m_prj.getFlags().get_MCRRuntimeOptions().getShareMCR() != m_chkShareMCR.isSelected())) {
            m_prj.getFlags().get_MCRRuntimeOptions().setShareMCR(m_chkShareMCR.isSelected());
            dirtyFlag = true;
        }

        if (Utils.StrcmpPerPlatform(m_txtOptsFile.getText(), m_prj.getFlags().get_optsFilePath()) != 0) {
            m_prj.getFlags().set_optsFilePath(m_txtOptsFile.getText().trim());
            dirtyFlag = true;
        }

        if (m_prj.getFlags().get_verbose() != m_verboseOutput.isSelected()) {
            m_prj.getFlags().set_verbose(m_verboseOutput.isSelected());
            dirtyFlag = true;
        }
        // The check box means embed while the flag means external, so the two disagree when they
        // are equal. For example, embed ticked (true) and externalCTF true match here, and
        // externalCTF becomes false.
        if (m_prj.getFlags().get_externalCTF() == m_embedCTF.isSelected()) {
            m_prj.getFlags().set_externalCTF(!m_embedCTF.isSelected()); // mcc parameter is inverted.
            dirtyFlag = true;
        }

        // The version is kept as the first additional property of the wrapper, stored only when
        // that list exists and is non-empty.
        if ((m_prj.getFlags().getWrapper().getAdditionalProps() != null) && (m_prj.getFlags().getWrapper().getAdditionalProps().size() > 0)){
            // Joins the two combo values with a dot; for example, major 2 and minor 0 give "2.0".
            temp = m_comboMajorVer.getSelectedItem().toString() + "." + m_comboMinorVer.getSelectedItem().toString();
            if (m_prj.getFlags().getWrapper().getAdditionalProps(0).compareTo(temp) != 0) {
                m_prj.getFlags().getWrapper().setAdditionalProp(0, temp);
                dirtyFlag = true;
            }
        }

        // All project should have intermediate & output directories.
        if (!m_prj.validateDirectories())
            sucess = false;

        return sucess;
    }

    /**
     * Fills every control from the project's flags and wrapper type, then clears the instance
     * dirty flag so freshly loaded values count as unchanged. It throws before touching any
     * control when no Target matches the wrapper type.
     */
    public void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException {
        if (Target.getTarget(m_prj.getFlags().getWrapperType()) == null) {
            throw new DeploymentProjectManagerException(Utils.sRes.getString("GeneralProp.invalidWrapperType") + m_prj.getName());
        }
        // The header shows the project name with the target's display name in brackets. The
        // output-name label text also comes from the target.
        m_lblPrjType.setText(m_prj.getName() + " (" + Target.getTarget(m_prj.getFlags().getWrapperType()).getName() + ")");
        m_lblOutputTitle.setText(Target.getTarget(m_prj.getFlags().getWrapperType()).getOutputLabel());

        m_txtOutputName.setText(m_prj.getFlags().get_outputName());
        m_txtIntermedDir.setText(m_prj.getFlags().get_intermediateDir());
        m_txtOutputDir.setText(m_prj.getFlags().get_outputDir());

        // The version pickers are editable only for the com and excel wrapper types; the branch
        // below disables them again when no version is stored.
        if ((m_prj.getFlags().getWrapperType().compareTo("com") == 0) ||
            (m_prj.getFlags().getWrapperType().compareTo("excel") == 0)) {
            m_comboMajorVer.setEnabled(true);
            m_comboMinorVer.setEnabled(true);
        }
        else {
            m_comboMajorVer.setEnabled(false);
            m_comboMinorVer.setEnabled(false);
        }
        if ((m_prj.getFlags().getWrapper().getAdditionalProps() != null) && (m_prj.getFlags().getWrapper().getAdditionalProps().size() > 0)) {

            // FileParts splits the stored version string, and elements 1 and 2 are parsed as the
            // major and minor numbers, which are also the combo indexes.
            String[] temp = Utils.FileParts(m_prj.getFlags().getWrapper().getAdditionalProps().elementAt(0).toString());
            try  {
                m_comboMajorVer.setSelectedIndex(Integer.parseInt(temp[1]));
            }  catch (NumberFormatException e)  {
                // A part that is not a number falls back to major 1; the minor falls back to 0
                // below, giving 1.0.
                m_comboMajorVer.setSelectedIndex(1);
            }
            try  {
                m_comboMinorVer.setSelectedIndex(Integer.parseInt(temp[2]));
            }  catch (NumberFormatException e)  {
                m_comboMinorVer.setSelectedIndex(0);
            }
        }
        else  {
            // With no stored version the pickers show 1.0, are disabled whatever the wrapper type,
            // and get an explanatory tooltip.
            m_comboMajorVer.setSelectedIndex(1);
            m_comboMinorVer.setSelectedIndex(0);
            m_comboMajorVer.setEnabled(false);
            m_comboMinorVer.setEnabled(false);
            m_comboMajorVer.setToolTipText(Utils.sRes.getString("GeneralProp.featureNotAvailable"));
            m_comboMinorVer.setToolTipText(m_comboMajorVer.getToolTipText());
        }

        // A null or empty options path shows as an empty field; otherwise the trimmed path is
        // shown.
        if ((m_prj.getFlags().get_optsFilePath() != null) && (m_prj.getFlags().get_optsFilePath().length() > 0)) {
            m_txtOptsFile.setText(m_prj.getFlags().get_optsFilePath().trim());
        }
        else {
            m_txtOptsFile.setText("");
        }
        // The verbose flag is shown both here and in ProjectMgr's check box, matching what the
        // verbose handler keeps in step.
        m_verboseOutput.setSelected(m_prj.getFlags().get_verbose());
        ProjectMgr.getInstance().m_chkBoxVerbose.setSelected(m_prj.getFlags().get_verbose());
        // For java the embed box is forced ticked and locked. Other types show the inverse of the
        // externalCTF flag and stay editable.
        if (m_prj.getFlags().getWrapperType().compareTo("java") == 0) {
            m_embedCTF.setSelected(true);
            m_embedCTF.setEnabled(false);
        }
        else {
            m_embedCTF.setSelected(!m_prj.getFlags().get_externalCTF());
            m_embedCTF.setEnabled(true);
        }

        // Sharing the runtime is shown as always on and locked for excel and dotnet, follows the
        // stored flag for com and java, and is cleared, locked and given a tooltip for every other
        // type.
        if ((m_prj.getFlags().getWrapperType().compareTo("excel") == 0) ||
            (m_prj.getFlags().getWrapperType().compareTo("dotnet") == 0)) {
            m_chkShareMCR.setSelected(true);
            m_chkShareMCR.setEnabled(false);
        }
        else if ( (m_prj.getFlags().getWrapperType().compareTo("com") == 0) ||
                  (m_prj.getFlags().getWrapperType().compareTo("java") == 0)) {
            m_chkShareMCR.setSelected(m_prj.getFlags().get_MCRRuntimeOptions().getShareMCR());
        }
        else  {
            m_chkShareMCR.setSelected(false);
            m_chkShareMCR.setEnabled(false);
            m_chkShareMCR.setToolTipText(Utils.sRes.getString("GeneralProp.featureNotAvailable"));
        }
        // Ticked means the runtime is started without a JVM, read straight from the NoJVM flag.
        m_chkJVMOn.setSelected(m_prj.getFlags().get_MCRRuntimeOptions().getNoJVM());

        // A stored log file path ticks the box and fills the field; a null or empty path leaves
        // the box clear.
        String _log = m_prj.getFlags().get_MCRRuntimeOptions().getLogFile();
        if ( (_log == null) || (_log.length() == 0) ){
            m_chkLogFile.setSelected(false);
        }
        else {
            m_chkLogFile.setSelected(true);
            m_txtLogFile.setText(m_prj.getFlags().get_MCRRuntimeOptions().getLogFile());
        }
        // The field and button enabling is repeated here because setSelected does not fire the
        // check box's action listener.
        m_txtLogFile.setEnabled(m_chkLogFile.isSelected());
        m_btnLogFile.setEnabled(m_txtLogFile.isEnabled());

        // well ... we haven't changed anything yet.
        dirtyFlag = false;
    }

    // DeploymentProperty:
    public boolean getDirtyFlag()  {
        // Reports whether updateProperty has copied any change into the project since the last
        // load or reset.
        return dirtyFlag;
    }
    public void setDirtyFlag(boolean dirty)  {
        dirtyFlag = dirty;
    }

    /**
     * Checks an output name against the naming rule for a project type display name; it is static
     * and touches no panel state. Returns false for an empty name, since both patterns need at
     * least one character.
     */
    public static boolean isComponentNameValid(String prjtype_name, String compName)  {
        boolean response = true;
        // The dotnet and java display names select the dotted package rules; every other target
        // uses the plain identifier rule.
        if (prjtype_name.equals(Utils.sRes.getString("ProjectDefn.dotnet")) ||
            prjtype_name.equals(Utils.sRes.getString("ProjectDefn.java"))
            )  {
            // Java and C# packaging names can contain (1..n) period separated
            // admissible tokens. A period does not start the name, or end
            // or be consecutive.
            final String tokenScheme = "[\\p{Alpha}_][\\p{Alnum}._]*";
            // Three tests: start with a letter or underscore and use only letters, digits, dots
            // and underscores; end with a letter, digit or underscore; contain no run of two or
            // more dots. For example, "com.foo_1" passes, while "a..b", "a." and "1abc" fail.
            if (!Pattern.matches(tokenScheme, compName) ||
                !Pattern.matches(".*[\\p{Alnum}_]$", compName) ||
                Pattern.matches("[\\p{Alpha}\\p{Alnum}._]*\\.{2,}[\\p{Alpha}\\p{Alnum}._]*", compName))  {
                response = false;
            }
        }
        else  {
            // For every target but .NET/Java, component name should consist only
            // of ascii alphanumeric and '_' characters (must start with alpha, _).
            final String alphaScheme = "[\\p{Alpha}_][\\p{Alnum}_]*";
            // Letters, digits and underscores only, starting with a letter or underscore; for
            // example, "my_comp1" and "_x" pass, while "my.comp" and "2x" fail.
            if (!Pattern.matches(alphaScheme, compName))    {
                response = false;
            }
        }
        return response;
    }


    /**
     * Every document change in the five text fields lands here, whether typed or set with setText,
     * and marks the shared settings as modified.
     */
    public void insertUpdate(DocumentEvent e) {
        Properties.dirtyFlag = true;
    }

    public void removeUpdate(DocumentEvent e) {
        Properties.dirtyFlag = true;
    }

    public void changedUpdate(DocumentEvent e) {
        Properties.dirtyFlag = true;
    }
}
