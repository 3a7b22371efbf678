/*
 * Shows a scrollable list of checkboxes, one for each distinct compilable toolbox directory found
 * among the installed products' file locations, and keeps the project's toolbox-on-path setting in
 * step with it. The constructor loads the product list, jbInit lays out the panel, and
 * createProductPanel builds the checkboxes and then calls setValuesFromPropertiesStructure to load
 * the current selection from the project. The counter numOfSelected is kept by updateCount and
 * setAllTbxes. It decides which of the Select all and Clear all buttons are enabled, and it picks
 * the "none", "all" or "custom" shortcut that updateProperty writes back. Any edit sets
 * localDirtyFlag and the shared static Properties.dirtyFlag, and updateProperty clears only the
 * local flag.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

public class ToolboxOnPathPanel
    extends MJPanel
    implements ActionListener, DeploymentProperty
{

    public String
    getHelpAnchorID()
    {
        return HELP_ANCHOR_ID;
    }



    /**
     * String ID representing help information for this panel.
     */
    public static final String HELP_ANCHOR_ID = "toolboxes_to_search_dialog";

    /**
     * Parent Project's reference.
     */
     Project m_prj;

    /**
     * Controls to select/unselect all toolboxes.
     */
    MJButton m_btnCheckAll = new MJButton(Utils.sRes.getString("ToolboxOnPath.selectAll"));
    /**
     * Both buttons route their clicks to this panel's actionPerformed, and their enabled states
     * follow numOfSelected.
     */
    MJButton m_btnClearAll = new MJButton(Utils.sRes.getString("ToolboxOnPath.clearAll"));

    /**
     * All MATLAB products.
     */
    com.mathworks.mlwidgets.util.productinfo.Product[] products;

    /**
     * All MATLAB toolboxes.
     */
    MJPanel m_pnlButtons = new MJPanel();
    MJScrollPane m_pnlTbx = new MJScrollPane();
    /**
     * Parallel arrays in which checkbox i and directory i describe the same toolbox; only the
     * first numOfCompilableToolboxes slots are filled, out of a fixed capacity of 100.
     */
    MJCheckBox[] m_tbxChk = new MJCheckBox[100];
    String[] m_tbxDirs = new String[100];
    /**
     * Number of distinct compilable toolbox directories listed; every loop over the two arrays
     * stops here.
     */
    int numOfCompilableToolboxes = 0;

    /**
     * Root directory path of MATLAB.
     */
    private static final String MLROOT = Matlab.matlabRoot();

    /**
     * Root directory for toolbox files.
     */
    private static final String TBXDIR = MLROOT + File.separator + "toolbox"
                                         + File.separator;
    /**
     * A possibly dirty flag for this panel
     */
    boolean localDirtyFlag = false;

    /**
     *The number of selected toolboxes
     */
    int numOfSelected = 0;


    public String getPropertyTitle()
    {
        return Utils.sRes.getString("Properties.tbxOnPath");
    }

    /**
     * Constructs the panel.
     */
    public ToolboxOnPathPanel(Project proj)
                                throws DeploymentProjectManagerException
    {
        // These checks run only when assertions are enabled; the methods below dereference
        // get_TbxOnPath() with no null checks of their own.
        assert(proj != null);
        assert(proj.getFlags() != null);
        assert(proj.getFlags().get_TbxOnPath() != null);

        m_prj = proj;
        // The product list must be loaded before jbInit, because createProductPanel walks it.
        products = ProductInfoUtils.getAllProductsInfo();

        jbInit();
    }

    /**
     * Initializes this panel.
     */
    private void jbInit()
    {

        this.setName("autopilot.pnl.prj.settings.toolbox_on_path");
        this.setLayout(new GridBagLayout());

        m_pnlButtons.add(m_btnCheckAll);
        m_pnlButtons.add(m_btnClearAll);

        m_btnCheckAll.addActionListener(this);
        m_btnClearAll.addActionListener(this);

        MJTextArea txtInfo = new MJTextArea(Utils.sRes.getString("ToolboxOnPath.info"));
        txtInfo.setLineWrap(true);
        txtInfo.setWrapStyleWord(true);
        txtInfo.setEditable(false);
        // Gives the read-only text the panel's background so that it reads as a label rather than
        // as an input field.
        txtInfo.setBackground(UIManager.getColor("control"));

        // Building the list here also loads the project's current selection and sets the button
        // states before the panel is shown.
        createProductPanel();

        this.add(txtInfo, new GridBagConstraints(0, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 10, 5, 10), 0, 0));
        // The scroll pane is the only row with vertical weight 1, so it takes all extra height
        // while the text and the buttons keep their natural height.
        this.add(m_pnlTbx, new GridBagConstraints(0, 1, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(5, 10, 5, 10), 0, 0));
        this.add(m_pnlButtons, new GridBagConstraints(0, 2, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 10, 10, 10), 0, 0));


        this.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Creates a member panel for the toolbox list.
     */
    public void createProductPanel()
    {
        MJPanel tbxPanel = new MJPanel(new GridBagLayout());
        m_pnlTbx.getViewport().add(tbxPanel);
        m_pnlTbx.setViewportBorder(BorderFactory.createEmptyBorder());
        m_pnlTbx.setBorder(BorderFactory.createEmptyBorder());

        /*
         * Fill toolbox list based on the products directory list. Make sure
         * there is no duplicated directory going into toolbox list.
         */
        int numOfProducts = products.length;
        boolean sameTbx = false;

        for (int i = 0; i < numOfProducts; ++i)
        {
            // Null means the product's file is not under the toolbox root or not in a compilable
            // toolbox directory.
            String toolboxDir = compilableProductDir(products[i].getFilename());

            sameTbx = false;
            if (toolboxDir != null)
            {
                // Case-insensitive linear search of the directories already listed; two products
                // in the same directory give one checkbox, which is labelled with the first
                // product's name.
                for (int j = 0 ; j < numOfCompilableToolboxes; ++j)
                {
                    if (m_tbxDirs[j].compareToIgnoreCase(toolboxDir) == 0)
                    {
                        sameTbx = true;
                        break;
                    }
                }

                if (!sameTbx)
                {
                    m_tbxChk[numOfCompilableToolboxes] = new MJCheckBox(products[i].getName());;
                    m_tbxDirs[numOfCompilableToolboxes] =  toolboxDir;
                    // Checkbox rows start at gridy 1 and follow discovery order.
                    tbxPanel.add(m_tbxChk[numOfCompilableToolboxes],
                         new GridBagConstraints(0, numOfCompilableToolboxes + 1, 1, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 0, 5, 5), 0, 0));

                    // With at least one toolbox and nothing selected yet, only Select all is
                    // enabled; setValuesFromPropertiesStructure may change this at the end.
                    m_btnCheckAll.setEnabled(true);
                    m_btnClearAll.setEnabled(false);

                    //Keep track of the change for each one
                    m_tbxChk[numOfCompilableToolboxes].addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Each user toggle moves the selected count by exactly one and marks
                            // both the local and the shared dirty flags.
                            updateCount(((MJCheckBox) e.getSource()).isSelected());
                            localDirtyFlag = true;
                            Properties.dirtyFlag = true;

                        }

                    });

                    numOfCompilableToolboxes++;
                }
            }

        }

        // With no compilable toolbox, a message takes the place of the list and Select all is
        // disabled.
        if (numOfCompilableToolboxes <= 0)
        {
            m_btnCheckAll.setEnabled(false);
            MJTextPane txtDefaultMessage = new MJTextPane();
            txtDefaultMessage.setText(Utils.sRes.getString("ToolboxOnPath.noCompilableTbx"));
            txtDefaultMessage.setWrapping(true);
            txtDefaultMessage.setEditable(false);
            txtDefaultMessage.setBackground(UIManager.getColor("control"));

            tbxPanel.add(txtDefaultMessage,
                         new GridBagConstraints(0, numOfCompilableToolboxes + 2, 1, 1, 1, 1,
                                                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(10, 10, 10, 10), 0, 0));

        }
        else
        {
            // An empty label with weighty 1 after the last checkbox takes the spare height, so the
            // checkboxes stay packed at the top.
            tbxPanel.add(new MJLabel(""),
                         new GridBagConstraints(0, numOfCompilableToolboxes + 1, 1, 1, 1, 1,
                                                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 0, 0, 0), 0, 0));

        }

        setValuesFromPropertiesStructure();
    }

    /**
     * Return the directory name for a compilable toolbox according to
     * MCCCompilableToolboxes.compilableToolboxes[], or null if directory name is not
     * a compilable toolbox.
     * @param p_name The name of a directory.
     */
    public String compilableProductDir(String p_name)
    {
        // Rejects null names, names shorter than TBXDIR, and names whose leading part does not
        // match TBXDIR under Utils.StrcmpPerPlatform.
        if ((p_name == null) || (p_name.length() < TBXDIR.length())
             || (Utils.StrcmpPerPlatform(p_name.substring(0, TBXDIR.length()), TBXDIR) != 0))
        {
            return null;
        }

        String suffix = p_name.substring(TBXDIR.length());
        for (int i = 0; i < MCCCompilableToolboxes.compilableToolboxes.length; i++)
        {
            // The entry must be followed by a separator. With entry "abc", a suffix of "abc/x.m"
            // (where '/' is the separator) matches and returns "abc", but "abcd/x.m" does not. The
            // first entry that matches, in array order, wins.
            if (suffix.startsWith(MCCCompilableToolboxes.compilableToolboxes[i] + File.separatorChar))
            {
                return MCCCompilableToolboxes.compilableToolboxes[i];
            }
        }

        return null;
    }

    /**
     * Handle all the actionPerformed.
     * @param event ActionEvent
     */
    public void actionPerformed( ActionEvent event)
    {
        if (event.getSource() == m_btnCheckAll)
        {
            setAllTbxes(true);
        }
        else if (event.getSource() == m_btnClearAll)
        {
            setAllTbxes(false);
        }

        // Both dirty flags are set for every event that reaches this handler, not only for the two
        // buttons.
        localDirtyFlag = true;
        Properties.dirtyFlag = true;
    }

    /**
     * Select or unselect all toolboxes.
     * @param p_bSelectAll If true, select; otherwise, unselect.
     */
    private void setAllTbxes(boolean p_bSelectAll)
    {
        for (int j = 0 ; j < numOfCompilableToolboxes; ++j)
        {
            m_tbxChk[j].setSelected(p_bSelectAll);
        }

        // Only the button that can still change something stays enabled.
        m_btnCheckAll.setEnabled(!p_bSelectAll);
        m_btnClearAll.setEnabled(p_bSelectAll);

        // The count is set directly. Swing's setSelected does not fire the checkboxes'
        // ActionListeners, so updateCount is not also run for these changes.
        numOfSelected = p_bSelectAll? numOfCompilableToolboxes : 0;
    }

    /**
     * Generates the toolbox on path string for a project.
     * @return true if project is updated successfully.
     */
    public boolean updateProperty()
    {
        // The shortcut comes from the count. For 5 toolboxes, 0 checked gives "none", 5 gives
        // "all" and 2 gives "custom". With no toolboxes at all the count is 0, which gives "none".
        String path = "custom";

        if (numOfSelected == 0)
        {
            path = "none";
        }
        else if (numOfSelected == numOfCompilableToolboxes)
        {
            path = "all";
        }

        // The shortcut is written only when it differs, ignoring case, from the stored one.
        if (m_prj.getFlags().get_TbxOnPath().getShortcut().compareToIgnoreCase(path) != 0)
        {
            m_prj.getFlags().get_TbxOnPath().setShortcut(path);
        }

        // Directories are added or removed one by one only in custom mode; for "all" or "none" the
        // stored directory list is left untouched.
        if (path.compareToIgnoreCase("custom") == 0)
        {
            for (int i = 0; i < numOfCompilableToolboxes; ++i)
            {
                if (m_tbxChk[i].isSelected() && !m_prj.getFlags().get_TbxOnPath().isOnPath(m_tbxDirs[i]))
                {
                    m_prj.getFlags().get_TbxOnPath().add(m_tbxDirs[i]);
                }
                else if (!m_tbxChk[i].isSelected() && m_prj.getFlags().get_TbxOnPath().isOnPath(m_tbxDirs[i]))
                {
                    m_prj.getFlags().get_TbxOnPath().remove(m_tbxDirs[i]);
                }
            }
        }

        // Always reports success.
        localDirtyFlag = false;
        return true;
    }

    /**
     * Helper function to initialize toolboxes' selection state
     */
    public void setValuesFromPropertiesStructure()
    {
        //if the toolbox on path setting is 'all', turn each checkbox on
        if (m_prj.getFlags().get_TbxOnPath().getShortcut().compareToIgnoreCase("all") == 0)
        {
            // The "all" and "none" shortcuts override whatever directory list is stored.
            setAllTbxes(true);
            return;
        }
        else if (m_prj.getFlags().get_TbxOnPath().getShortcut().compareToIgnoreCase("none") == 0)
        {
            setAllTbxes(false);
            return;
        }

        //for a custom list, determine for each toolbox directory
        //whether it is on the path or not

        for (int i  = 0; i < numOfCompilableToolboxes; ++i)
        {
            // Only checkboxes whose state differs from the project are changed, each one followed
            // by a one-step count update. This keeps numOfSelected equal to the number of checked
            // boxes, provided it was equal before.
            if (m_prj.getFlags().get_TbxOnPath().isOnPath(m_tbxDirs[i]) != m_tbxChk[i].isSelected())
            {
                m_tbxChk[i].setSelected(m_prj.getFlags().get_TbxOnPath().isOnPath(m_tbxDirs[i]));
                updateCount(m_prj.getFlags().get_TbxOnPath().isOnPath(m_tbxDirs[i]));
            }
        }


        localDirtyFlag = false;
    }


    /**
     * Helper function for increase/decrease the number of selected items
     */
    private void updateCount( boolean b)
    {
        // Keeps the buttons in step with the count. With 4 of 5 checked, checking one more gives 5
        // and disables Select all. Going from 1 to 0 disables Clear all.
        if (b)
        {
           numOfSelected++;

           m_btnClearAll.setEnabled(true);
           if (numOfSelected == numOfCompilableToolboxes)
           {
               m_btnCheckAll.setEnabled(false);
           }
        }
        else
        {
            numOfSelected--;

            m_btnCheckAll.setEnabled(true);
            if (numOfSelected <= 0)
            {
                m_btnClearAll.setEnabled(false);
            }
        }
    }


    /**
     * Has the GUI changed something that has not yet been applied to the
     * project.
     * @return True if the gui has been changed, false otherwise.
     */
    public boolean getDirtyFlag()
    {
        return localDirtyFlag;
    }

    //Sets the dirty flag to specific value
    public void setDirtyFlag(boolean updatedFlag)
    {
        // Lets callers clear or force the local flag without touching Properties.dirtyFlag.
        localDirtyFlag = updatedFlag;
    }


}
