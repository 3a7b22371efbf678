/*
 * Shows and edits a project's C/C++ compiler settings in a Swing panel: include directories,
 * library directories, libraries, defines, undefines and a debug checkbox. The constructor takes
 * the project's CompilerFlags, lays out the controls and fills them from those flags. Typing in a
 * field or using a "..." dialog sets both this panel's dirtyFlag and the shared
 * Properties.dirtyFlag. updateProperty writes the field text back into the flags, but only when
 * the panel's flag is set, and it handles the debug checkbox separately. Multi-valued fields keep
 * their entries in one string separated by semicolons.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel listens to its own buttons through actionPerformed and to its own text fields through
 * the DocumentListener methods, so every edit path ends in this class.
 */
public class C_CPP_Properties extends MJPanel 
    implements ActionListener, DeploymentProperty, DocumentListener
{
    /** Holds value of property anchor in help set. */
    public static final String HELP_ANCHOR_ID = "c_cpp_compiler_properties_dialog";

    /** getHelpAnchorID returns the help anchor ID of the property dialog. */
    public String getHelpAnchorID()
    {
        return HELP_ANCHOR_ID;
    }


    public String getPropertyTitle()
    {
        return Utils.sRes.getString("Properties.CProps");
    }

    /** C_CPP_Properties allows users to set the properties of the C/C++ compiler. */
    public C_CPP_Properties(Project p) throws DeploymentProjectManagerException {
        // A null project fails here, before any field is touched, so no panel is ever built
        // without flags.
        if (p == null)
            throw new DeploymentProjectManagerException(Utils.sRes.getString("CProp.noProj"));

        // m_flags has to be assigned before jbInit, because jbInit ends by reading every value
        // from it.
        m_flags    = p.getFlags();
        jbInit();
    }
    
    /**
     * Passes null to the public constructor, so this constructor always throws
     * DeploymentProjectManagerException.
     */
    private C_CPP_Properties() throws DeploymentProjectManagerException {
        this(null);
    }
    
    /** jbInit creates and initializes the user interface. */
        private void jbInit() 
        {           
            setName("autopilot.pnl.prj.settings.c_cpp");

            setLayout(new GridBagLayout());

            // A small preferred size keeps long text from widening the column. The width the
            // fields actually get comes from their HORIZONTAL fill and weightx of 1.0.
            m_txtInclDir.setPreferredSize(new Dimension(20, 20));
            m_txtLibDir.setPreferredSize(new Dimension(20, 20));
            m_txtLibs.setPreferredSize(new Dimension(20, 20));
            m_txtDefs.setPreferredSize(new Dimension(20, 20));
            m_txtUndefs.setPreferredSize(new Dimension(20, 20));

            // Any insert, remove or attribute change in these five documents reaches
            // changedUpdate, insertUpdate or removeUpdate below.
            m_txtInclDir.getDocument().addDocumentListener(this);
            m_txtLibDir.getDocument().addDocumentListener(this);
            m_txtLibs.getDocument().addDocumentListener(this);
            m_txtDefs.getDocument().addDocumentListener(this);
            m_txtUndefs.getDocument().addDocumentListener(this);

            m_txtInfo = new MJTextArea(Utils.sRes.getString("CProp.info"));
            m_txtInfo.setLineWrap(true);
            m_txtInfo.setWrapStyleWord(true);
            m_txtInfo.setEditable(false);
            m_txtInfo.setBackground(UIManager.getColor("control"));
            // The checkbox marks only the shared Properties flag, not this panel's dirtyFlag.
            // updateProperty detects a debug change by comparing against m_flags instead.
            m_chkDebug.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        Properties.dirtyFlag = true;
                    }
                }
            );
            
            /* For the purposes of the Testing Framework the 
             * controls have been assigned names
             */
            
            m_txtInclDir.setName("autopilot.txt.prj.settings.c.include_dir");
            m_txtLibDir.setName("autopilot.txt.prj.settings.c.lib_dir");
            m_txtLibs.setName("autopilot.txt.prj.settings.c.libs");
            m_txtDefs.setName("autopilot.txt.prj.settings.c.defs");
            m_txtUndefs.setName("autopilot.txt.prj.settings.c.undefs");
            m_chkDebug.setName("autopilot.txt.prj.settings.c.debug");
            ellipsesInclDirs.setName("autopilot.btn.prj.settings.c.include_dir");
            ellipsesLibDirs.setName("autopilot.btn.prj.settings.c.lib_dir");
            ellipsesLibs.setName("autopilot.btn.prj.settings.c.libs");
            ellipsesDefs.setName("autopilot.btn.prj.settings.c.defs");
            ellipsesUndefs.setName("autopilot.btn.prj.settings.c.undefs");
            
            // Row 0 holds the info text across both columns. Each setting then takes two rows: a
            // label across both columns, then its field in column 0 beside its "..." button in
            // column 1.
            add(m_txtInfo, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,10,5,10), 0, 0));

            add(new MJLabel(Utils.sRes.getString("CProp.inclDir"))
                ,new GridBagConstraints(0, 1, 2, 1, 0, 0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,0,10),0, 0));

            add(m_txtInclDir, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,5,5), 0, 0));	
            ellipsesInclDirs.addActionListener(this);
            add(ellipsesInclDirs, new GridBagConstraints(1, 2, 1, 1, 0, 0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,10),0, 0));

            add(new MJLabel(Utils.sRes.getString("CProp.libDirs"))
                ,new GridBagConstraints(0, 3, 2, 1, 0, 0
                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,0,10),0, 0));

            add(m_txtLibDir, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,5,5), 0, 0));
            ellipsesLibDirs.addActionListener(this);
            add(ellipsesLibDirs, new GridBagConstraints(1, 4, 1, 1, 0, 0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,10),0, 0));
            
            add(new MJLabel(Utils.sRes.getString("CProp.libs"))
                ,new GridBagConstraints(0, 5, 2, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,0,10), 0, 0));

            add(m_txtLibs, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,5,5), 0, 0));
            ellipsesLibs.addActionListener(this);
            add(ellipsesLibs, new GridBagConstraints(1, 6, 1, 1, 0, 0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,10),0, 0));

            add(new MJLabel(Utils.sRes.getString("CProp.defines"))
                ,new GridBagConstraints(0, 7, 2, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,0,10), 0, 0));

            add(m_txtDefs, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,5,5), 0, 0));
            ellipsesDefs.addActionListener(this);
            add(ellipsesDefs, new GridBagConstraints(1, 8, 1, 1, 0, 0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,10),0, 0));
            
            add(new MJLabel(Utils.sRes.getString("CProp.undefs"))
                ,new GridBagConstraints(0, 9, 2, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,0,10), 0, 0));

            add(m_txtUndefs, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,5,5), 0, 0));
            ellipsesUndefs.addActionListener(this);
            add(ellipsesUndefs, new GridBagConstraints(1, 10, 1, 1, 0, 0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,10),0, 0));

            // The debug checkbox spans both columns on row 11, below the last field row at 10.
            add(m_chkDebug, new GridBagConstraints(0, 11, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,10,5,10), 0, 0));

            // An empty label with weighty 1.0 and BOTH fill takes all spare vertical space, which
            // keeps the real rows packed at the top.
            add(new MJLabel(""), new GridBagConstraints(0, 12, 2, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

            setOpaque(true);
            setBackground(UIManager.getColor("control"));
            setBorder(BorderFactory.createEmptyBorder());
            // Runs last, after every listener and layout constraint is in place and m_flags is
            // set.
            setValuesFromPropertiesStructure();
	}

    /**
     * All three document callbacks do the same thing: mark both the shared flag and this panel's
     * flag so that updateProperty copies the lists.
     */
    public void changedUpdate(DocumentEvent e){
        Properties.dirtyFlag = true;
        dirtyFlag = true;
    }
    
    public void insertUpdate(DocumentEvent e){
        Properties.dirtyFlag = true;
        dirtyFlag = true;
    }

    public void removeUpdate(DocumentEvent e){
        Properties.dirtyFlag = true;
        dirtyFlag = true;
    }

    /** setValuesFromPropertiesStructure sets the user interface from the values
     store in the cached properties. */
    public void setValuesFromPropertiesStructure(){
        // The text of each list's toString is what the user edits. updateProperty later hands that
        // same text to populate.
        m_txtInclDir.setText(m_flags.get_CInclDirs().toString());
          // set the lib dirs
        m_txtLibDir.setText(m_flags.get_CLibDirs().toString());
          // set the libraries:
        m_txtLibs.setText(m_flags.get_CLibs().toString());
          // set defines
        m_txtDefs.setText(m_flags.get_CDefs().toString());
          // set undefs
        m_txtUndefs.setText(m_flags.get_CUnDefs().toString());
          // set debug flag
        m_chkDebug.setSelected(m_flags.get_debug());
    }

    /**
     * Runs the panel on its own in a frame. It uses the private no-argument constructor, which
     * throws, so the exception leaves main before setVisible is reached.
     */
    public static void main(String[] args) throws DeploymentProjectManagerException {
        MJFrame frm = new MJFrame();
        frm.getContentPane().add(new C_CPP_Properties());
        frm.setSize(600, 600);
        frm.pack();
        frm.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
        frm.setVisible(true);
    }

    /**
     *  Respond to button pushes for the following buttons:
     *    PathEntries for: include dirs, lib dirs, libs, defs, undefs
     *       ellipsesInclDirs
     *       ellipsesLibDirs
     *       ellipsesLibs
     *       ellipsesDefs
     *       ellipsesUndefs
     */
    public void actionPerformed(ActionEvent e){
        // Each branch splits its field's text on seperatorChar and opens a PathEntries dialog with
        // the field. For example, "a;b" becomes {"a","b"}, and an empty field becomes a single
        // empty entry {""}.
        if (e.getSource().equals(ellipsesInclDirs)){
            TextVector tv = new PathEntries(Utils.sRes.getString("CProp.inclDir"),
              m_txtInclDir.getText().split(""+seperatorChar), m_txtInclDir, 1).showDialog();
            m_txtInclDir.setText((tv == null)?null:tv.toString());
            // The panel is marked dirty after every dialog, whether or not the entries changed.
            dirtyFlag = true;
        } else if (e.getSource().equals(ellipsesLibDirs)){
            TextVector tv = new PathEntries(Utils.sRes.getString("CProp.libDirs"),
              m_txtLibDir.getText().split(""+seperatorChar), m_txtLibDir, 1).showDialog();
            m_txtLibDir.setText((tv == null)?null:tv.toString());
            dirtyFlag = true;
        } else if (e.getSource().equals(ellipsesLibs)){
            TextVector tv = new PathEntries(Utils.sRes.getString("CProp.libs"),
              m_txtLibs.getText().split(""+seperatorChar), m_txtLibs, 1).showDialog();
            m_txtLibs.setText((tv == null)?null:tv.toString());
            dirtyFlag = true;
        } else if (e.getSource().equals(ellipsesDefs)){
            TextVector tv = new PathEntries(Utils.sRes.getString("CProp.defines"),
              m_txtDefs.getText().split(""+seperatorChar), m_txtDefs, 1).showDialog();
            m_txtDefs.setText((tv == null)?null:tv.toString());
            dirtyFlag = true;
        } else if (e.getSource().equals(ellipsesUndefs)){
            TextVector tv = new PathEntries(Utils.sRes.getString("CProp.undefs"),
              m_txtUndefs.getText().split(""+seperatorChar), m_txtUndefs, 1).showDialog();
            m_txtUndefs.setText((tv == null)?null:tv.toString());
            dirtyFlag = true;
        }
    }
    
    /**
     * updates the flags structure from the GUI values as stored in the components
     * always returns true
     **/
    public boolean updateProperty()  {
            // The lists are repopulated only when some edit set dirtyFlag. A panel the user never
            // touched leaves the five lists in m_flags as they were.
            if (dirtyFlag)  {
                m_flags.get_CInclDirs().populate(m_txtInclDir.getText());
                m_flags.get_CLibDirs().populate(m_txtLibDir.getText());
                m_flags.get_CLibs().populate(m_txtLibs.getText());
                m_flags.get_CDefs().populate(m_txtDefs.getText());
                m_flags.get_CUnDefs().populate(m_txtUndefs.getText());
            }

            // set debug flag if it was changed:
            if (m_flags.get_debug() != m_chkDebug.isSelected()){
                m_flags.set_debug(m_chkDebug.isSelected());            
                dirtyFlag = true;
            }
            // There is no failing path; the return is true whichever branches ran.
            return true;
    }

      // accessor method
    public boolean getDirtyFlag(){
        // True after any text edit, any "..." dialog or a debug change found by updateProperty,
        // until the caller resets it.
        return dirtyFlag;
    }
      // set method
    public void setDirtyFlag(boolean flag){
        // Setting false makes the next updateProperty skip copying the five lists unless another
        // edit occurs first.
        dirtyFlag = flag;
    }

    /**
     * The flags object obtained from the project. setValuesFromPropertiesStructure reads from it
     * and updateProperty writes into it.
     */
    CompilerFlags m_flags;
    MJTextArea m_txtInfo;
    MJTextField m_txtInclDir = new MJTextField();
    MJTextField m_txtLibDir = new MJTextField();
    MJTextField m_txtLibs = new MJTextField();
    MJTextField m_txtDefs = new MJTextField();
    MJTextField m_txtUndefs = new MJTextField();
    MJCheckBox m_chkDebug = new MJCheckBox(Utils.sRes.getString("CProp.debug"));

    MJButton   ellipsesInclDirs = new MJButton("..."),
               ellipsesLibDirs = new MJButton("..."),
               ellipsesLibs = new MJButton("..."),
               ellipsesDefs = new MJButton("..."), 
               ellipsesUndefs = new MJButton("...");
    
    /**
     * Gates the list copy in updateProperty. The document listeners, the button handler and the
     * debug comparison set it; only setDirtyFlag clears it.
     */
    boolean dirtyFlag = false;
    /**
     * Separates entries within one text field when they are split for the PathEntries dialog.
     */
    public static final char seperatorChar = ';'; 

}
