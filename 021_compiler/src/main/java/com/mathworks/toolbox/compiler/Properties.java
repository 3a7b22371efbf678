/*
 * Builds a per-project settings window: a tree on the left lists setting pages, and selecting a
 * node swaps the matching panel into the right-hand scroll pane. PROPERTIES labels and propPanels
 * are parallel arrays indexed alike; the last slot is filled only when the project's wrapper type
 * maps to a registered Target naming a panel class, which is built by reflection. Every non-null
 * panel is treated as a DeploymentProperty: OK pushes each panel's edits to the project, while
 * Cancel or closing reloads the panels from the project when the shared static dirtyFlag is set.
 * getInstance creates the single window, and showProperties refuses to run until it exists.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * UI panel for viewing and editing a <code>Project</code>'s properties.
 */
public class Properties extends MJFrame implements TreeSelectionListener, ActionListener
{   
    /**
     * Prefix only; the constructor appends the project name in parentheses to form the window
     * title.
     */
    public static String TITLE = Utils.sRes.getString("Properties.title");
  /**
   * Static, so one flag is shared by every Properties instance; this class only reads and clears
   * it, and while it is true, Cancel, closing the window and showProperties reload the panels from
   * the project.
   */
  protected static boolean dirtyFlag=false;

    MJPanel m_pnlMain = new MJPanel ();
    /**
     * getInstance compares this by reference to decide whether the window must be rebuilt for a
     * different project.
     */
    Project m_prj;
    GeneralProperties m_genProps;  
    ToolboxOnPathPanel m_tbxOnPath;  
    C_CPP_Properties m_cProps;     
    WarningProperties m_warnProps;
    PackagingProperties m_packProps;
    JTree m_propTree;
    MJPanel m_propPanel;
    MJPanel m_pnlButtons = new MJPanel ();
    MJButton m_btnHelp;  
    JButton m_btnCancel = new JButton ();
    JButton m_btnOK = new JButton ();
    MJScrollPane m_propPane = new MJScrollPane();
    /**
     * Labels used as tree node text; valueChanged and showProperty find a page by exact,
     * case-sensitive comparison against these, so with two equal labels the first one always wins.
     */
    String [] PROPERTIES = { 
        Utils.sRes.getString("Properties.general"), 
        Utils.sRes.getString("Properties.tbxOnPath"), 
        Utils.sRes.getString("Properties.CProps"), 
        Utils.sRes.getString("Properties.warning"),   
        Utils.sRes.getString("Properties.packaging"), 
        // Last property may be filled in the constructor to be the component properties
        "", 
    };
    /**
     * Same length and order as PROPERTIES; null slots are skipped when building the tree,
     * updating, reloading and checking dirty state.
     */
    MJPanel [] propPanels = new MJPanel[PROPERTIES.length];
    MJLabel m_settingLabel = new MJLabel ("");
    
    /**
     * Single window, replaced by getInstance whenever a different project is requested.
     */
    static Properties m_sInstance;

    private Properties(Project prj) throws DeploymentProjectManagerException
    {
        // The assert only runs with assertions enabled; otherwise a null project fails with
        // NullPointerException at prj.getName() below.
        assert(prj != null);
        m_prj = prj;
        setTitle(TITLE+" ("+prj.getName()+")");
        setName("Deployment Project Settings");

        // The order of slots 0 to 4 fixes the order of the tree nodes and must match the order of
        // the labels in PROPERTIES.
        m_genProps = new GeneralProperties(m_prj);
        m_tbxOnPath = new ToolboxOnPathPanel(m_prj);
        m_cProps = new C_CPP_Properties(m_prj);
        m_warnProps = new WarningProperties(m_prj);
        m_packProps = new PackagingProperties(m_prj);
        propPanels[0] = m_genProps;
        propPanels[1] = m_tbxOnPath;
        propPanels[2] = m_cProps;
        propPanels[3] = m_warnProps;
        propPanels[4] = m_packProps;

        // The Target registry is keyed by wrapper string; with no registered target the last slot
        // keeps its default null and its label stays empty, so jbInit adds no node for it.
        if (Target.getTarget(m_prj.getFlags().getWrapperType())!=null) {
          String propPanelString = Target.getTarget(m_prj.getFlags().getWrapperType()).getPropertyPanelString();
          if (propPanelString != null && propPanelString.length() > 0) {
            try {
              java.lang.Class[] ctorParams1 = { Project.class } ;
              // The named class is looked up in this package and must have a public constructor
              // taking a Project; any failure, including a cast to MJPanel that does not hold, is
              // logged and leaves the slot null.
              java.lang.reflect.Constructor ctor = Class.forName("com.mathworks.toolbox.compiler." + propPanelString).getConstructor(ctorParams1);
              java.lang.Object[] initParams1 = { m_prj };
              propPanels[PROPERTIES.length - 1] = 
                  (MJPanel)ctor.newInstance(initParams1);
            } catch (Exception e) {
              Log.logException(e);
              propPanels[PROPERTIES.length - 1] = null;
            }
          } else {
            propPanels[PROPERTIES.length - 1] = null;
          }

          if (propPanels[PROPERTIES.length - 1] != null) {
            // The title comes from the Target's own panel instance, built by setPropPanel, not
            // from the instance just created here; if that one is not a DeploymentProperty the
            // fixed fallback title is used.
            MJPanel p = Target.getTarget(m_prj.getFlags().getWrapperType()).getPropPanel();
            if (p instanceof DeploymentProperty) {
              PROPERTIES[PROPERTIES.length - 1] = 
                  ((DeploymentProperty)p).getPropertyTitle();
            } else {
              PROPERTIES[PROPERTIES.length - 1] = "Component Properties";
            }
          }
        }
        
        // Must run last, because the tree is built from the final contents of PROPERTIES and
        // propPanels.
        jbInit();
    }

    private void jbInit() 
    {
	// setup main window
    	m_pnlMain.setLayout(new GridBagLayout());

	// setup tree
	DefaultMutableTreeNode top = new DefaultMutableTreeNode(Utils.sRes.getString("Properties.projectProps"));
	// Slots 0 to 4 are always filled by the constructor and only the last may be null, so tree row
	// i+1 always corresponds to PROPERTIES[i], which showProperty relies on.
	for (int i = 0; i < PROPERTIES.length; i++) 
          if (propPanels[i] != null)
            top.add(new DefaultMutableTreeNode(PROPERTIES[i]));
        
	m_propTree = new JTree(top);
	// Row 0 is the root, so expanding it shows the pages and row 1 selects the first page,
	// matching the panel placed on the right below.
	m_propTree.expandRow(0);
    	m_propTree.setSelectionRow(1);
    	// The listener is attached after the initial selection, so that selection does not trigger
    	// valueChanged.
    	m_propTree.addTreeSelectionListener(this);

    	// set background color of the tree to white
        DefaultTreeCellRenderer renderer =  new DefaultTreeCellRenderer();
        renderer.setBackgroundNonSelectionColor(Color.WHITE);
    	m_propTree.setCellRenderer(renderer);   	
    	
    	// set the names, for the testing
    	m_btnCancel.setName("autopilot.btn.prj.settings.Cancel");
    	m_btnOK.setName("autopilot.btn.prj.settings.OK");
    	m_propTree.setName("autopilot.tree.prj.settings.settings_tree");
    	
    	// setup right panel
    	m_propPanel = propPanels[0];
        // The heading reads as the page title followed by the localized word for settings, and is
        // rebuilt the same way in valueChanged.
        String settingProperties= ((DeploymentProperty)(propPanels[0])).getPropertyTitle()+" "+
             Utils.sRes.getString("settings");
    	
        m_propPane.getViewport().add(m_propPanel);
      
        m_propPane.setViewportBorder(BorderFactory.createEmptyBorder());
        m_propPane.setBorder(BorderFactory.createEmptyBorder());
        
        // setup buttons
        m_btnCancel.setText(Utils.sRes.getString("Cancel"));
        m_btnOK.setText(Utils.sRes.getString("OK"));
    	// The help button is bound to the first page's anchor here; valueChanged later changes
    	// only its action command.
    	m_btnHelp=Utils.getHelpButton("compiler"+File.separator+"compiler.map", ((DeploymentProperty)m_propPanel).getHelpAnchorID()); 
        m_btnHelp.setName("autopilot.btn.prj.settings.help");
        m_btnCancel.addActionListener(this);
        m_btnOK.addActionListener(this);
        m_pnlButtons.add(m_btnOK);
        m_pnlButtons.add(m_btnCancel);
        m_pnlButtons.add(m_btnHelp);               

        MJPanel pnlPropPanels = new MJPanel();
                
        Font f = UIManager.getFont("Panel.font");
        m_settingLabel.setFont(f.deriveFont(Font.BOLD));
                
        MJPanel pnlSettingLabel = new MJPanel(new FlowLayout (FlowLayout.LEFT));
        pnlSettingLabel.setOpaque(true);
        Color bkg=this.getBackground();
        Color bar;
        // A very dark background (every channel below 50) gets a brighter bar; otherwise each
        // channel is scaled to 7/8 with integer division, e.g. 238 becomes 7*238/8 = 208.
        if (bkg.getRed()<50 && bkg.getGreen()<50 && bkg.getBlue()<50) {
            pnlSettingLabel.setForeground(Color.white);
            bar=bkg.brighter();
        } else {
            int r, g, b;
            r=7*bkg.getRed()/8;
            g=7*bkg.getGreen()/8;
            b=7*bkg.getBlue()/8;
            bar=new Color(r, g, b);
        }     
        pnlSettingLabel.setBackground(bar);    
        
        pnlSettingLabel.add(m_settingLabel);
        m_settingLabel.setText(settingProperties);
        
        pnlPropPanels.setLayout(new GridBagLayout());
        // The heading row has no vertical weight, so the scroll pane in row 1 takes all extra
        // height.
        pnlPropPanels.add(pnlSettingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        pnlPropPanels.add(m_propPane, new GridBagConstraints(0, 1, 1, 1, 1.0
                , 1.0,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5
                , 5, 5), 0, 0));

        // The tree gets a quarter of the extra width and the settings area three quarters; the
        // buttons span both columns in row 1.
        m_pnlMain.add(new MJScrollPane(m_propTree), new GridBagConstraints(0, 0
                , 1, 1, 0.25, 1.0,GridBagConstraints.WEST
                , GridBagConstraints.BOTH, new Insets(5, 5, 5, 0)
                , 0, 0));
        m_pnlMain.add(pnlPropPanels, new GridBagConstraints(1, 0, 1, 1
                , 0.75, 1.0, GridBagConstraints.WEST
                , GridBagConstraints.BOTH, new Insets(5, 5, 0, 5)
                , 0, 0));
        m_pnlMain.add(m_pnlButtons, new GridBagConstraints(0, 1, 2, 1
                , 1.0, 0.0,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL
                , new Insets(0, 5, 5, 5), 0, 0));
      
        getContentPane().add(m_pnlMain);
        // Hiding rather than disposing keeps the window and its panels alive for reuse by
        // getInstance.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        
        addWindowListener(new WindowAdapter()
            {
                /**
                 * hide the window without reset the project properties
                 */
                public void windowClosing(WindowEvent e)
                {
                    // Closing with pending edits discards them by reloading the panels from the
                    // project, the same as Cancel.
                    if (dirtyFlag) {
                        
                        try {
                            setValuesFromPropertiesStructure();
                        } catch (DeploymentProjectManagerException ee) {
                            Log.logException(ee);
                        }
                    }
                    dirtyFlag=false;                    
                }
            });
        
       
        // Centers a 550x550 window, e.g. on a 1920x1080 screen at x=(1920-550)/2=685,
        // y=(1080-550)/2=265.
        Dimension m_screenSize  = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension comp = new Dimension(550, 550);
        setBounds((m_screenSize.width - comp.width)/2, (m_screenSize.height - comp.height)/2
                , comp.width, comp.height);
      // showProperties calls pack(), which resizes the window from preferred sizes, so this
      // preferred size drives the final size while setBounds above sets the position.
      pnlPropPanels.setPreferredSize(comp);
    }

    /**
     * Get instance of Properties.
     * @return instance of the Properties
     * @throws DeploymentProjectManagerException if for some reasons, this is not instantiatable
     */
    public static Properties getInstance(Project prj) throws DeploymentProjectManagerException
    {
        // The project is compared by reference, so an equal but distinct Project object still
        // causes a rebuild; the old window is disposed first.
        if(m_sInstance == null || m_sInstance.m_prj != prj){
            if (m_sInstance != null) {
                m_sInstance.dispose();
            }
            m_sInstance = new Properties(prj);
        }
        return m_sInstance;
    }


    /**
     * Show the properties window.
     * 
     * @throws DeploymentProjectManagerException if the instance has not been created
     */
    public void showProperties() throws DeploymentProjectManagerException
    {
    	// Checks the static singleton, not this object, so this fails after closeProperties has
    	// cleared it.
    	if (m_sInstance == null)
            throw (new DeploymentProjectManagerException ("Properties panel is not instantiated."));
    	
        // Edits left over from an earlier session that was never confirmed are dropped before the
        // window reappears.
        if (dirtyFlag) {
            setValuesFromPropertiesStructure();
            dirtyFlag=false;
        }

	pack();

	// The packaging page recomputes its size text each time it is shown, because project contents
	// may have changed.
	if (m_propPanel instanceof PackagingProperties) {
	  ((PackagingProperties)m_propPanel).setPackageSizeStr();
	}


	this.setVisible(true);
    }

    /** 
     * shows the Properties dialog opening tree node specified by the key
     * @param key key of a tree node
     * @throws DeploymentProjectManagerException
     */
    public void showProperty(String key) throws DeploymentProjectManagerException{
        // Linear search by label; if nothing matches, i ends equal to PROPERTIES.length and the
        // current selection is kept.
        int i;
        for (i = 0; i < PROPERTIES.length; i++) {            
            if (PROPERTIES[i].compareTo(key) == 0) {
                break;
            }
    }
        if(i<PROPERTIES.length){
            // Row 0 is the root, so a key equal to PROPERTIES[2] selects row 3; the selection
            // fires valueChanged, which swaps in that panel.
            m_propTree.setSelectionRow(i+1);
    	}
    	showProperties();
        }
    
    /**
     * Close and null the singleton.
     */
    public void closeProperties() 
    {
        // Disposes this window and clears the singleton, so the next getInstance builds a fresh
        // one.
        if(m_sInstance != null) {
            dispose();
            m_sInstance = null;
        }
     }
    
    private boolean updateProperty()
    {
      // Stops at the first panel that refuses its values; panels earlier in the array have already
      // applied theirs.
      for (MJPanel p : propPanels) {
        if (p != null && !((DeploymentProperty)p).updateProperty()) {
          return false;
        }
      }
      return true;
    }    

    /**
     * For testing only
     */
    public static void main(String[] args) throws DeploymentProjectManagerException
    {
        MJFrame f = new MJFrame();	
        f.getContentPane().add(Properties.getInstance(null));
        f.setSize(600, 600);
        f.pack();
        f.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
        f.setVisible(true);
    }

    /**
     * Controls right component when tree selection changes value.
     */
    public void valueChanged (TreeSelectionEvent e)
    {

        // The node's user object is the label string, which is matched against PROPERTIES; a label
        // that matches no entry leaves the current panel in place.
        String selectedNode = ((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject().toString();
        
      for (int i = 0; i < PROPERTIES.length; i++) {            
            if (PROPERTIES[i].compareTo(selectedNode) == 0) {
                // The old panel is taken out before the new one is added, so the viewport holds
                // only the selected page.
                m_propPane.getViewport().remove(m_propPanel);
                m_propPanel = propPanels[i];
                m_settingLabel.setText(((DeploymentProperty)(propPanels[i])).getPropertyTitle()+" "+
                    Utils.sRes.getString("settings"));         
                m_propPane.getViewport().add(m_propPanel);
                m_propPane.setViewportBorder(BorderFactory.createEmptyBorder());
                m_propPane.setBorder(BorderFactory.createEmptyBorder());

                //update help command
                m_btnHelp.setActionCommand(getHelpCommandString(((DeploymentProperty)m_propPanel).getHelpAnchorID()));
                if (m_propPanel instanceof PackagingProperties) {
                  ((PackagingProperties)m_propPanel).setPackageSizeStr();
                }                

                // revalidate and repaint make the newly added panel lay out and draw right away.
                m_propPanel.revalidate();
                m_propPanel.repaint();

                break;                            
            }
        }
        }
    

    /**
     * Handles the OK and Cancel buttons, then hides the window.
     */
    public void actionPerformed(ActionEvent e)
    {
      // When nothing is dirty, both buttons simply hide the window.
      if (dirtyFlag) {
        if (e.getSource().equals(m_btnCancel)) {
          // reset the panels from the project's properties
          try { 
            setValuesFromPropertiesStructure();
	  } catch(DeploymentProjectManagerException excep) {
          Log.logException(excep);
	  }
        } else if (e.getSource().equals(m_btnOK)) {
          // reflect all the settings to the project
          if (!updateProperty()) {
            // A panel rejected its values, so the window stays open and dirtyFlag stays set for
            // another try.
            return;
          }
          // Marks the project as modified through the shared ProjectMgr so that the change is
          // recorded.
          ProjectMgr.getInstance().setPrjModified(true);
        }
      }
      dirtyFlag = false;
      setVisible(false);
    }

    /**
     * Independent of the static dirtyFlag: returns true as soon as any non-null panel reports its
     * own flag set.
     */
    public boolean getDirtyFlag(){
        
        for (MJPanel p : propPanels) {
          if (p != null) {
            if (((DeploymentProperty)p).getDirtyFlag()) {
              return true;
            }
          }
        }
        return false;
    }

    /**
     * Pushes the flag to every non-null panel; the static dirtyFlag is left unchanged.
     */
    public void setDirtyFlag(boolean flag){
      for (MJPanel p : propPanels) {
        if (p != null) {
          ((DeploymentProperty)p).setDirtyFlag(flag);
        }
      }
    }


    /**
     * Set values of the menus and fields according to the internal structure
     * of the <tt>PropertyPanel</tt> and the <tt>prj</tt> object.  
     */
    public void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException { 
      // An exception from one panel stops the loop, so later panels keep their current values.
      for (MJPanel p : propPanels) {
        if (p != null) {
          ((DeploymentProperty)p).setValuesFromPropertiesStructure();
        }        
      }
    }


    /**
     * Builds a MATLAB helpview command; for anchor "x" on a system whose separator is "/" it gives
     * helpview (fullfile(docroot,'toolbox','compiler/compiler.map'), 'x', 'CSHelpWindow');
     */
    public String getHelpCommandString(String mappingFileInFuture, String anchor) {
	String s="helpview (fullfile(docroot,'toolbox','" + mappingFileInFuture+ "'), '" +
          anchor+"', 'CSHelpWindow'" + ");";
	return s;
    }
    
    public String getHelpCommandString(String anchor) {
	return getHelpCommandString("compiler"+File.separator+"compiler.map",anchor);
    }

    public void setVerbose(boolean bln) {
	;
    }

}
