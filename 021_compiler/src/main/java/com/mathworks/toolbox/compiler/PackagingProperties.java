/*
 * A Swing panel that edits a project's packaging settings: the package name, whether the MCR
 * installer goes into the package and where it is, and a list of additional files. It also shows a
 * running estimate of the package size. The constructor takes the project's Packaging object, and
 * jbInit builds the controls and loads them from it. User edits only set the shared
 * Properties.dirtyFlag. updateProperty later validates the MCR location and copies each changed
 * value back into the Packaging object, setting the panel's own dirtyFlag. Change events from the
 * file browser recompute the size and mark the file list so that updateProperty will copy it.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PackagingProperties extends MJPanel implements DeploymentProperty, ListDataListener
{
    Project m_prj;
    Packaging m_pkg;

    MJTextField m_txtName = new MJTextField();
    MJTextField m_txtMCRLoc = new MJTextField();
    MJButton m_btnMcrLoc = new MJButton(Utils.sRes.getString("browse"));
    MJCheckBox m_chkMCRIncl = new MJCheckBox(Utils.sRes.getString("PackagingProp.includeMCR"), true);
    MWFileBrowser mFilesToPackagePanel;
    
    /**
     * Per-panel change flag, read through getDirtyFlag. updateProperty and the MCR handlers set
     * it. It is separate from the static Properties.dirtyFlag, which the document listeners set on
     * every keystroke.
     */
    private boolean dirtyFlag = false;      
    MJLabel m_txtPackageSize = new MJLabel("0KB");
    /**
     * Byte total of the additional files. updateAddnlFilesSize rebuilds it from zero on every
     * setPackageSizeStr call, so it is never added to incrementally.
     */
    long addnlFileSize = 0 ; 
    /**
     * Set by any list event from the file browser and never cleared in this class. Once the list
     * has changed, every later updateProperty rewrites the package's additional files.
     */
    boolean packageListUpdated = false;

    public static final String HELP_ANCHOR_ID = "packaging_properties_dialog";
    public String getHelpAnchorID(){return HELP_ANCHOR_ID;}
    public String getPropertyTitle(){return Utils.sRes.getString("Properties.packaging");}
    
    public PackagingProperties(Project prj)
    {
        // These asserts only run when assertions are enabled; otherwise a null project fails at
        // the next line instead.
        assert(prj != null);
        assert(prj.getPackageInfo() != null);
        
        m_prj = prj;
        m_pkg = m_prj.getPackageInfo();
        // Must run after m_pkg is assigned, because building the file browser and loading the
        // fields both read from the Packaging object.
        jbInit();
    }

    public void jbInit()
    {
        setName("autopilot.pnl.prj.settings.packaging");
        
        this.setLayout(new GridBagLayout());

        m_txtName.setPreferredSize(new Dimension(5, 20));
        m_txtMCRLoc.setPreferredSize(new Dimension(5, 20));
        
        m_btnMcrLoc.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent evt)
                                          {
                                              // The file chooser starts in the current directory
                                              // unless the field already names an existing path;
                                              // in that case it starts there.
                                              String tmpLocation = "."; 
                                              if(m_txtMCRLoc.getText() != null && m_txtMCRLoc.getText().length() > 0
                                                 && new File(m_txtMCRLoc.getText()).exists())
                                              {
                                                  tmpLocation = m_txtMCRLoc.getText();
                                              }
                                              String loc = Utils.browseFor("MCR",tmpLocation,0,null,true);
                                              // A null or empty result means nothing was chosen,
                                              // so the field and both dirty flags are left
                                              // unchanged.
                                              if(loc != null && loc.length() > 0)
                                              {
                                                  m_txtMCRLoc.setText(loc);
                                                  // Choosing a different installer changes the MCR
                                                  // part of the size total, so the label is recomputed
                                                  // at once.
                                                  setPackageSizeStr();
                                                  dirtyFlag = true; 
                                                  Properties.dirtyFlag = true;
                                              }
                                          }
                                      });
        
        m_chkMCRIncl.addActionListener(new ActionListener(){
                                           public void actionPerformed(ActionEvent evt)
                                           {
                                               if(m_chkMCRIncl.isSelected())
                                               {
                                                   m_txtMCRLoc.setEnabled(true);
                                                   m_btnMcrLoc.setEnabled(true);
                                                   //Need to fill in a value
                                                   if(m_txtMCRLoc.getText() != null && m_txtMCRLoc.getText().trim().length() == 0)
                                                   {
                                                       //Auto-populate the default MCR installer path
                                                       String MCRExe = (PlatformInfo.isWindows() ? ".exe" : ".zip");
                                                       m_txtMCRLoc.setText( Matlab.matlabRoot() + File.separator + "toolbox" 
                                                                            + File.separator + "compiler"
                                                                            + File.separator + "deploy" 
                                                                            + File.separator + Utils.getArch()
                                                                            + File.separator + "MCRInstaller" 
                                                                            + MCRExe);
                                                   }
                                               }
                                               else
                                               {
                                                   // Unchecking only disables the controls and keeps
                                                   // the text. The old location therefore comes back if
                                                   // the box is rechecked, and setPackageSizeStr stops
                                                   // counting the MCR.
                                                   m_txtMCRLoc.setEnabled(false);
                                                   m_btnMcrLoc.setEnabled(false);
                                               }
                                               setPackageSizeStr();            // that is if the MCR included size changes
                                               Properties.dirtyFlag = true;
                                               dirtyFlag = true;
                                           }
                                       });
        
        // These listeners mark only the shared static flag. The instance dirtyFlag for the name
        // and location is decided later in updateProperty, by comparing them with the stored
        // values.
        m_txtMCRLoc.getDocument().addDocumentListener(new DocumentListener()
                                                      {
                                                          public void changedUpdate(DocumentEvent evt){Properties.dirtyFlag = true;}
                                                          public void insertUpdate(DocumentEvent evt){Properties.dirtyFlag = true;}
                                                          public void removeUpdate(DocumentEvent evt){Properties.dirtyFlag = true;}
                                                      });
                
        m_txtName.getDocument().addDocumentListener(new DocumentListener()
                                                      {
                                                          public void changedUpdate(DocumentEvent evt){Properties.dirtyFlag = true;}
                                                          public void insertUpdate(DocumentEvent evt){Properties.dirtyFlag = true;}
                                                          public void removeUpdate(DocumentEvent evt){Properties.dirtyFlag = true;}
                                                      });
                MJTextArea lbl = new MJTextArea(Utils.sRes.getString("PackagingProp.info"));
                lbl.setLineWrap(true);
                lbl.setWrapStyleWord(true);
                lbl.setEditable(false);
                lbl.setBackground(UIManager.getColor("control"));

                m_txtName.setName("autopilot.txt.prj.settings.packaging.package_name");
                m_txtMCRLoc.setName("autopilot.txt.prj.settings.packaging.mcr_location");
                m_btnMcrLoc.setName("autopilot.btn.prj.settings.packaging.mcr_location");
                m_chkMCRIncl.setName("autopilot.chk.prj.settings.packaging.mcr_location");
                m_txtPackageSize.setName("autopilot.lbl.prj.settings.packaging.package_size");
                
                // Grid row counter. Row 0 holds the name, row 1 the checkbox across all three
                // columns, row 2 the MCR label, field and browse button, row 3 the file browser,
                // and row 4 the size line.
                int ctr = 0;
                // Name row
                this.add(new MJLabel(Utils.sRes.getString("PackagingProp.name")),       new GridBagConstraints(0, ctr, 1, 1, 0.0, 0.0,
                                                                                                               GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));  
                this.add(m_txtName,       new GridBagConstraints(1, ctr, 2, 1, 1.0, 0.0,
                                                                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 10), 0, 0));  
                ctr++;
                this.add(m_chkMCRIncl,     new GridBagConstraints(0, ctr, 3, 1, 1.0, 0.0,
                                                                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));    
                ctr++;
                this.add(new MJLabel(Utils.sRes.getString("PackagingProp.mcrLoc")),   new GridBagConstraints(0, ctr, 1, 1, 0.0, 0.0,
                                                                                                             GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));   
                this.add(m_txtMCRLoc,   new GridBagConstraints(1, ctr, 1, 1, 1.0, 0.0,
                                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));   
                this.add(m_btnMcrLoc,  new GridBagConstraints(2, ctr, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
                ctr++;
                // The file browser is rooted at the project location and seeded with the package's
                // current additional files. Registering this panel as its ListDataListener sends
                // every add, remove or change to the three interval and contents handlers below.
                mFilesToPackagePanel = new MWFileBrowser(m_prj.getLocation(),"", m_pkg.getAdditionalFiles());
                mFilesToPackagePanel.addListDataListener(this) ;
                mFilesToPackagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                                Utils.sRes.getString("PackagingProp.addFiles")));
                // The post-increment moves ctr so the size panel lands on the next row. The 0.5
                // vertical weight makes this the only component that grows when the panel is
                // taller.
                this.add(mFilesToPackagePanel, new GridBagConstraints(0, ctr++, 3, 1, 1.0, 0.5,
                                                                      GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));

                MJPanel pkgSizePanel = new MJPanel(new GridLayout(1, 2));
                pkgSizePanel.add(new MJLabel(Utils.sRes.getString("PackagingProperties.PkgSize")));      
                pkgSizePanel.add(m_txtPackageSize);
                this.add(pkgSizePanel,  new GridBagConstraints(0, ctr, 3, 1, 1.0, 0,
                                                               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
                
                this.setOpaque(true);
                this.setBackground(UIManager.getColor("control"));
                this.setBorder(BorderFactory.createEmptyBorder());
                
                // Values are loaded before the size is computed, because the size depends on the
                // checkbox and the MCR path. setValuesFromPropertiesStructure already recomputes
                // the size, so the next call repeats it.
                setValuesFromPropertiesStructure() ;
                setPackageSizeStr() ;
    }
    
    /**
     * Shows the panel alone in a frame, sized by pack.
     */
    public static void main(String args[])
    {
        MJFrame mf = new MJFrame();
        mf.getContentPane().add(new PackagingProperties(null));
        mf.setTitle("Packaging properties");
        mf.setSize(400,400);
        mf.pack();
        mf.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        mf.setVisible(true);
    }
    
    /**
     * Returns false and leaves the Packaging object untouched when the MCR is included but its
     * location is blank or fails validation. The path is accepted either as typed or resolved
     * against the project location. For example, "MCRInstaller.exe" in a project at /work/p is
     * also tried as /work/p/MCRInstaller.exe. On success, each field is written back only if it
     * differs from the stored value.
     */
    public boolean updateProperty()
    {
      //validate
        boolean included = m_chkMCRIncl.isSelected();
        if(included)
        {
            if(m_txtMCRLoc.getText().trim().length() == 0)
            {
                // Focus returns to the location field so the user can correct it straight away.
                MJOptionPane.showMessageDialog(PackagingProperties.this,
                                               new MJMultilineLabel(Utils.sRes.getString("PackagingProperties.noMCRSpecified"), true),
                                               Utils.sRes.getString("Error"),
                                               JOptionPane.ERROR_MESSAGE);
                m_txtMCRLoc.requestFocus() ;
                return false; 
            }

            //accept the MCRLocation text as is or with project path prefix pre-pended
            if(!Utils.validateMCR(m_txtMCRLoc.getText().trim()) &&
               !Utils.validateMCR(new File(m_prj.getLocation(), m_txtMCRLoc.getText()).getPath()))
            {
                MJOptionPane.showMessageDialog(PackagingProperties.this,
                                               new MJLabel(Utils.sRes.getString("PackagingProperties.invalidMCR")),
                                               Utils.sRes.getString("Error"),
                                               JOptionPane.ERROR_MESSAGE);
                m_txtMCRLoc.requestFocus() ;                
                return false;
            }

        }
        if(m_pkg.isMCRIncluded() != m_chkMCRIncl.isSelected())
        {
            m_pkg.setIncludeMCR(m_chkMCRIncl.isSelected());
            dirtyFlag = true;
        }
        // Uses Utils.StrcmpPerPlatform rather than equals, so whether two paths count as equal
        // depends on the platform.
        if(Utils.StrcmpPerPlatform(m_pkg.mcrLoc() , m_txtMCRLoc.getText()) != 0)
        {
            m_pkg.setMCRLocation(m_txtMCRLoc.getText());
            dirtyFlag = true;
        }
        
        // A blank name is replaced by the project name plus ".pkg", so project "demo" gets
        // "demo.pkg". The replacement then goes through the comparison below like a typed name.
        if(m_txtName.getText() == null || m_txtName.getText().trim().length() == 0)
            m_txtName.setText(m_prj.getName() + ".pkg");
        
        if(Utils.StrcmpPerPlatform(m_pkg.getName() , m_txtName.getText()) != 0)
        {
            m_pkg.setName(m_txtName.getText());
            Properties.dirtyFlag = true;
            dirtyFlag = true;
        }
        
        // The file list is copied only after at least one list event; otherwise the package's
        // stored list is kept as it is.
        if(packageListUpdated)
        {
            Vector addnlFiles = mFilesToPackagePanel.getPackageFiles() ; 
            m_pkg.setAdditionalFiles(addnlFiles);
            dirtyFlag = true;
        }
        return true;
    }
    
    public boolean getDirtyFlag(){return dirtyFlag;}

    /**
     * Loads the controls from the Packaging object. setText fires the document listeners, so the
     * shared dirty flag is saved first and restored afterwards; loading stored values must not
     * look like a user edit.
     */
    public void setValuesFromPropertiesStructure()
    {
        boolean wasDirty = Properties.dirtyFlag;
        m_txtName.setText(m_pkg.getName());
        m_chkMCRIncl.setSelected(m_pkg.isMCRIncluded());
        
        // A null stored location leaves whatever text the field already holds.
        if(m_pkg.mcrLoc() != null)
            m_txtMCRLoc.setText(m_pkg.mcrLoc());
        Properties.dirtyFlag = wasDirty;
        // setSelected does not fire the checkbox's ActionListener, so the enabled state of the MCR
        // controls has to be set here to match.
        if(!m_chkMCRIncl.isSelected()) {
            m_txtMCRLoc.setEnabled(false);
            m_btnMcrLoc.setEnabled(false);
        } else {
            m_txtMCRLoc.setEnabled(true);
            m_btnMcrLoc.setEnabled(true);
        }        
        mFilesToPackagePanel.setPackageFiles(m_pkg.getAdditionalFiles());
        setPackageSizeStr() ;
    }
    
    public void setDirtyFlag(boolean flag)
    {
        dirtyFlag = flag;
    }

    /**
     * Sums the sizes of the additional-file entries. A regular file adds its length, and a
     * directory adds Utils.getTotalFileSize of its listFiles result. An entry that does not exist
     * adds nothing. Paths are resolved by File against the working directory, not the project
     * location. For example, an existing 100-byte a.txt plus a missing b gives 100.
     */
    private void updateAddnlFilesSize()
    {
        addnlFileSize = 0L ; 
        Vector addnFiles = mFilesToPackagePanel.getPackageFiles() ; 
        for( int i = 0 ; i < addnFiles.size() ; i++)
        {
            String addnl = (String) addnFiles.elementAt(i) ; 
            File addnlFile = new File(addnl) ; 
            if(addnlFile.exists())
            {
                if(addnlFile.isFile())
                {
                    addnlFileSize = addnlFileSize + addnlFile.length() ; 
                }
                else
                {
                    File[] allFiles = addnlFile.listFiles() ; 
                    addnlFileSize = addnlFileSize + Utils.getTotalFileSize(allFiles) ; 
                }
            }
        }
    }

    /**
     * The three list callbacks do the same thing: refresh the size, mark the list for copying in
     * updateProperty, and flag the shared properties as changed.
     */
    public void contentsChanged(ListDataEvent e)
    {
        setPackageSizeStr() ;
        packageListUpdated = true ;
        Properties.dirtyFlag = true;
    }
    
    public void intervalAdded(ListDataEvent e)
    {
        setPackageSizeStr() ;
        packageListUpdated = true ;
        Properties.dirtyFlag = true;
    }
    
    public void intervalRemoved(ListDataEvent e) 
    {
        setPackageSizeStr() ;        
        packageListUpdated = true ;
        Properties.dirtyFlag = true;
    }

    //Updates the label showing the size of all the files that get packaged up.
    //Size = size of the generated files to distribute + size of the MCR{only if it is included} + files added by the user  
    public void setPackageSizeStr()
    {
        long mcrSize = 0L ; //ONLY IF THE MCR is checked into package
        if(m_chkMCRIncl.isSelected() && m_txtMCRLoc.getText().trim().length() >  0)
        {
            String MCRloc = m_txtMCRLoc.getText().trim() ;
            File mcrFile = new File(MCRloc) ;
            // A location that does not exist contributes zero instead of raising an error, so the
            // label can update while the user is still typing a path.
            if(mcrFile.exists())
                mcrSize = (new File(m_txtMCRLoc.getText().trim())).length() ; 
        }
        
        updateAddnlFilesSize();
        
        long totalBytes = 0L;     
        // The generated files come from the project on every call, so the total also follows
        // changes to the build output.
        File[] allFiles = m_prj.getGeneratedFiles2DistribArray();
        totalBytes = Utils.getTotalFileSize(allFiles);
        
        totalBytes += (addnlFileSize + mcrSize) ;
        
        NumberFormat nf= NumberFormat.getInstance(); 
        nf.setMaximumFractionDigits(3);
        double KBytes = ((double)totalBytes)/1024;
        m_txtPackageSize.setText(nf.format(KBytes) + " KB");
    }
}
