/*
 * Runs the deployment project manager as one shared panel that is either docked in the MATLAB
 * desktop or placed in a standalone frame with its own toolbar and menu bar. The constructor wires
 * one actions object, the shared output window and a tree panel together, and shows an HTML info
 * text until a project is attached. Attaching a project goes through showMgr and
 * setProjectManager, which hands the Project to the tree panel, builds the property controls in
 * guiInit and revalidates the actions. Unsaved state is tracked by a static modified flag, which
 * drives the Save action, and by dirty flags kept in Properties and the tree panel. Opening
 * another project and closing the desktop client both offer to save a modified project before
 * closeProject disables the actions and drops the project.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ProjectMgr extends DTClientBase
{
    /**
     * Key under which the desktop knows this client (hasClient, removeClient, showClient,
     * addClient); it is also the standalone frame's title.
     */
    public static final String TITLE = Utils.sRes.getString("ProjectMgr.title");

    /**
     * Null while no project is open; set by setProjectManager and reset to null by closeProject,
     * so anything reading it must allow for null.
     */
    private Project m_prj;
    private ProjectMgrActions m_actions;
    /**
     * Fixed at construction; it is passed to every NewAction and back into showMgr from open(), so
     * a reopened project goes to the same host as before.
     */
    protected boolean m_startedFromMain;
    /**
     * The singleton. close() resets it to null, so the next getInstance call builds a fresh panel;
     * setPrjModified ignores calls while it is null.
     */
    private static ProjectMgr m_sInstance = null;

    private OutputWindow m_displayArea;
    private PrjTreePanel m_pnlPrjTree;
    /**
     * Created only when the first getInstance call asks for a standalone start; close() does not
     * clear it.
     */
    static MJFrame frameForMain;

    DefaultMutableTreeNode rootNode;

    MJPanel          m_propPanel = new MJPanel();
    MJCheckBox       m_chkBoxVerbose = new MJCheckBox();
    MJLabel          m_lblTbxToCompile = new MJLabel();
    /**
     * Clickable label for the toolbox-on-path setting; guiInit colours it blue and a click opens
     * that property.
     */
    MJLabel          m_lblTbxToCompileInfo = new MJLabelUnderlined();

    MJButton m_btnProperties = new MJButton(Utils.sRes.getString("ProjectMgr.moreProp"));   // more deploy properties

    MJScrollPane     m_scrlPaneTree = new MJScrollPane();    // container for the project tree

    MJTree           m_prjTree;
    DefaultTreeModel m_prjTreeModel;
    /**
     * Null until guiInit obtains a Properties instance for a project; getDirtyFlag, setDirtyFlag
     * and closeProject all check it for null first.
     */
    Properties       m_prop;
    MJTextPane       m_txtInfo;

    private FontListener m_fontListener;
    private FontListener m_infoFontListener;
    /**
     * guiInit runs once per attached project; this flag makes sure its listeners are attached only
     * the first time, so one click never fires several handlers.
     */
    private boolean m_guiListenersAdded = false;

    /**
     * Static, so it is shared across instances; it is changed only through setPrjModified, which
     * ignores calls while no instance exists.
     */
    private static boolean prjModified = false;

    /**
     * Constructor with no arguments: creates the project manager as a desktop client
     */
    public ProjectMgr()
    {
        // Public entry for the desktop; it always builds the docked variant, never the standalone
        // frame.
        this(false);
    }

    /**
     * Called only from getInstance. Order matters: the actions are created first because the tree
     * panel, toolbar and menu bars all take them, and the output window is set on the actions
     * before the tree panel is built.
     */
    private ProjectMgr(boolean startedFromMain)
    {
        m_startedFromMain = startedFromMain;

        // Posted to the event thread, so these lines are printed after the constructor has
        // returned.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               Log.printLn("=== MATHWORKS INTERNAL ONLY ===");
               Log.printLn("This window is a MathWorks internal only feature used for debugging purpose. Do not geck regular outputs seen in this window. If you see any stack trace, do bring them to the attention of the deployment team.\n\n\n");
            }
        });



        setFont(FontPrefs.getTextFont());
        // This listener goes through getInstance(); close() removes it, so it acts only while
        // this instance is current.
        m_fontListener = new FontListener() {
            public void fontChanged(Font f)
            {
                Log.printLn("resetting the font in ProjectMgr.java to " + f.toString());
                ProjectMgr.getInstance().setFont(f);
            }
        };
        FontPrefs.addTextFontListener(m_fontListener);

        // The second listener, which also restyles the info text, is registered only when MATLAB
        // is available; this matches createInfoPanel, which sets that font under the same
        // condition, and close() removes it only if it was created.
        if (Matlab.isMatlabAvailable()) {
            setFont(FontPrefs.getTextFont());

            m_infoFontListener = new FontListener() {
                public void fontChanged(Font f)
                {
                    ProjectMgr.getInstance().setFont(f);

                    // m_txtInfo is assigned by createInfoPanel, which runs further down this
                    // constructor.
                    m_txtInfo.setFont(f);
                }
            };
            FontPrefs.addTextFontListener(m_infoFontListener);
        }


        setName("autopilot.dtclient.prj.project_manager");
        putClientProperty(DTClientProperty.PERMIT_CLOSE_UPON_LAYOUT, Boolean.FALSE);
        putClientProperty(DTClientProperty.GUEST, Boolean.TRUE);

        m_chkBoxVerbose.setName("autopilot.chk.prj.project_manager.verbose");

        m_btnProperties.setName("autopilot.btn.prj.project_manager.settings");

        m_actions          = new ProjectMgrActions();    // create actions for menu and with-icons buttons
        m_displayArea      = OutputWindow.getInstance();
        m_actions.setOutputWindow(m_displayArea);
        // m_prj is still null here, so the tree panel starts without a project until
        // setProjectManager calls setProject.
        m_pnlPrjTree       = new PrjTreePanel(m_prj,
                                              m_displayArea,
                                              m_actions); // tree and its controls

        m_actions.setPrjTreePanel(m_pnlPrjTree);

        // Each call builds a new menu bar because a Swing component can belong to only one parent;
        // both bars share the same action objects, so enabling or disabling an action affects
        // both.
        m_displayArea.setMenuBar(createMenuBar());
        setLayout(new BorderLayout());
        // getInstance later reads the toolbar and menu bar back through the TOOL_BAR and MENU_BAR
        // client properties when it builds the standalone frame.
        setToolBar(getToolbar());
        setMenuBar(createMenuBar());


        // Added without a constraint, the info pane takes the BorderLayout centre; guiInit later
        // adds the tree container to the centre as well.
        add(new MJScrollPane(createInfoPanel()));

        setDontReopen(true);
        setMultipleInstances(false);
        // On desktop close, a modified project gets a Yes/No question with no Cancel, so closing
        // always goes ahead; the flags are cleared only if the save reports success.
        MatlabDesktopServices.getDesktop().addClientListener(this, new DTClientAdapter()
                                                   {
                                                      public void clientClosing(DTClientEvent event)
                                                      {
                                                          if ((m_prj != null) && isPrjModified()) {
                                                              MJLabel label = new MJLabel(Utils.sRes.getString("ProjectMgr.saveQ"));
                                                              int ans = MJOptionPane.showConfirmDialog(null, label, Utils.sRes.getString("ProjectMgr.saveTitle"),
                                                                                                       MJOptionPane.YES_NO_OPTION, MJOptionPane.QUESTION_MESSAGE);

                                                              if (ans == MJOptionPane.YES_OPTION) {
                                                                  if (m_prj.save()) {
                                                                      setPrjModified(false);
                                                                      setDirtyFlag(false);
                                                                  }
                                                              }
                                                          }
                                                          // Runs whatever the answer or the save result was,
                                                          // so unsaved changes are lost on No or on a failed
                                                          // save.
                                                          ProjectMgr.this.close();
                                                      }
                                                   }  );
    }

    /**
     * Mark that the current project was modified and not saved:
     */
    protected synchronized void setPrjModified(boolean b)
    {
        if (m_sInstance!=null) {
            prjModified = b;
            m_actions.getSaveAction().setEnabled(b);
        }
    }

    protected boolean isPrjModified()
    {
        return prjModified;
    }

    /**
     * Unlike isPrjModified, this is true only when a project is open, its Properties exist, and
     * either the properties or the tree report unsaved edits.
     */
    protected boolean getDirtyFlag()
    {
        if ( (m_prj != null) && (m_prop != null) && (m_prop.getDirtyFlag() || m_pnlPrjTree.getDirtyFlag()) )
            return true;
        else
            return false;
    }

    /**
     * Does nothing until m_prop exists; then it sets the properties flag and the tree panel flag
     * together, so the two stay in step.
     */
    protected void setDirtyFlag(boolean b)
    {
        if (m_prop != null) {
            m_prop.setDirtyFlag(b);
            m_pnlPrjTree.setDirtyFlag(b);
        }
    }

    /**
     * Builds the placeholder page by formatting a resource pattern with four img-tag strings as
     * arguments 0 to 3 (new, open, help, flowchart icons); each argument ends with the quote and
     * bracket that close the tag.
     */
    private MJPanel createInfoPanel()
    {
        // let's create a panel with helpful message :
        MJPanel pnl = new MJPanel();
        pnl.setLayout(new BorderLayout());
        pnl.setName("autopilot.pnl.prj.project_manager.information");

        // Let's add an explanatory text pane
        //
        final String sEmptyProjectInfo = Utils.sRes.getString("ProjectMgr.emptyProjectInfo");

        m_txtInfo = new MJTextPane();
        m_txtInfo.setName("autopilot.txt.prj.project_manager.information");

        // Now, need to read the html and images for initial printout ...
        MessageFormat msf = null;

        // Image icons
        String jar_file = "<img src=\"jar:file:";
        String matlabRoot = Matlab.matlabRoot();
        if (PlatformInfo.isWindows() && !matlabRoot.startsWith("\\")) {
            jar_file += "/";
        }
        jar_file += matlabRoot.replace(File.separatorChar, '/');
        jar_file += "/java/jar/";

        final String sToolboxRes            = jar_file + "toolbox/compiler.jar"      + "!/com/mathworks/toolbox/compiler/images/";
        // Three prefixes into the icon folders inside jars under the root; the common-icons prefix
        // is declared at the end of this same line.
        final String sMwswingRes            = jar_file + "mwswing.jar"               + "!/com/mathworks/mwswing/resources/";                                           final String sCommonRes             = jar_file + "common.jar"                + "!/com/mathworks/common/icons/resources/";

        Object[] listIcons = new Object[] {
                                     sCommonRes + "file_new.png\">",
                                     sCommonRes + "file_open.png\">",
                                     sMwswingRes + "help.gif\">",
                                     sToolboxRes + "flowchart.gif\">"
                                             };
        m_txtInfo.setContentType("text/html");
        m_txtInfo.setAutoscrolls(true);
        m_txtInfo.setEditable(false);
        m_txtInfo.setMargin(new Insets(5,5,5,5));
        // The pattern comes from the resources and the icon tags are substituted for its
        // placeholders by format().
        msf = new MessageFormat("");
        msf.applyPattern(Utils.sRes.getString("ProjectMgr.emptyProjectInfo"));
        String emptyProjectMessage = msf.format(listIcons);
        if (Matlab.isMatlabAvailable()) {
            m_txtInfo.setFont(FontPrefs.getTextFont());
        }
        m_txtInfo.setText(emptyProjectMessage);
        // Puts the caret at the start so the pane opens scrolled to the top of the text.
        m_txtInfo.setCaretPosition(0);

        pnl.add(m_txtInfo, BorderLayout.CENTER);
        return pnl;
    }

    /**
     * Gets the single instance of this class.
     *
     * @param bStartedFromMain: when started from main, a standalone frame is created for the instance
     */
    public static ProjectMgr getInstance(boolean bStartedFromMain)
    {
        if (m_sInstance == null) {

            // Create the singleton main instance
            m_sInstance = new ProjectMgr(bStartedFromMain );

            if (bStartedFromMain == true) {
                frameForMain = new MJFrame();
                frameForMain.getContentPane().setLayout(new BorderLayout());
                frameForMain.setDefaultCloseOperation(MJFrame.EXIT_ON_CLOSE);

                frameForMain.setTitle(TITLE);
                java.awt.Image img = Toolkit.getDefaultToolkit().getImage(ProjectMgr.class.getResource("/com/mathworks/mwswing/resources/matlabicon.gif"));
                frameForMain.setIconImage(img);

                frameForMain.setSize(300, 800);
                JToolBar tBar = (JToolBar)m_sInstance.getClientProperty(DTClientProperty.TOOL_BAR);
                frameForMain.getContentPane().add(tBar, BorderLayout.PAGE_START);

                JMenuBar mBar = (JMenuBar) m_sInstance.getClientProperty(DTClientProperty.MENU_BAR);
                frameForMain.setJMenuBar(mBar);
            }
        }

        return m_sInstance;
    }

    /**
     * Gets the single instance of this class.
     *
     * @return the single instance of this class
     */
    public static ProjectMgr getInstance()
    {
        // Passes false, so if no instance exists (for example after close()), this builds a new
        // docked one.
        return getInstance(false);
    }

    private boolean isStartedFromMain()
    {
        return m_startedFromMain;
    }

    /**
     * closeProject must run first, while m_sInstance is still set, because its
     * setPrjModified(false) is ignored once the singleton is cleared. Then the desktop client, the
     * output window and both font listeners are removed before the singleton is dropped.
     */
    protected synchronized void close()
    {
        closeProject();

        if (MatlabDesktopServices.getDesktop().hasClient(TITLE))
        {
            MatlabDesktopServices.getDesktop().removeClient(TITLE);
        }

        m_displayArea.closeWindow();

        FontPrefs.removeTextFontListener(m_fontListener);
        if (m_infoFontListener != null)
            FontPrefs.removeTextFontListener(m_infoFontListener);

        m_sInstance = null;
    }

    /**
     * Called from showMgr for a non-null project. guiInit needs m_prj, so the project is stored
     * and passed to the tree panel first, and the actions are revalidated only after the controls
     * exist.
     */
    protected void setProjectManager(Project prj)
    {
        m_prj = prj;
        m_pnlPrjTree.setProject(m_prj);
        guiInit();
        m_actions.validateActions();
        invalidate();
    }

    /**
     * Runs for every attached project and refreshes the checkbox, button and label from its flags.
     * Listeners are added only on the first run; they read m_prj and m_prop when an event fires,
     * so they always act on the current project.
     */
    private void guiInit()
    {
        final boolean addListeners = !m_guiListenersAdded;
        m_guiListenersAdded = true;

        // more properties button
        if (addListeners)
        m_btnProperties.addActionListener   (new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 try {
                     // After the properties dialog returns, the checkbox and the shortcut label
                     // are reloaded from the project flags.
                     m_prop.showProperties();
                     m_chkBoxVerbose.setSelected(m_prj.getFlags().get_verbose());
                     m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());
                 } catch (DeploymentProjectManagerException ex) {
                     m_displayArea.display(1,
                                           ex.getMessage() );
                 }
             }
        });

        // verbose checkbox
        m_chkBoxVerbose.setText(Utils.sRes.getString("GeneralProp.verbose"));

        m_chkBoxVerbose.setSelected(m_prj.getFlags().get_verbose());
        // Both controls stay disabled unless Properties.getInstance succeeds; on failure an error
        // line goes to the output window.
        m_chkBoxVerbose.setEnabled(false);        // it will be enabled as soon as properties are created
        m_btnProperties.setEnabled(false);        // it will be enabled as soon as properties are created
        try {
            m_prop = Properties.getInstance(m_prj);
            m_chkBoxVerbose.setEnabled(true);
            m_btnProperties.setEnabled(true);
        } catch (DeploymentProjectManagerException ex) {
            m_displayArea.display(1,
                                  Utils.sRes.getString("ProjectMgr.errorInitPropWindow") );
        }

        if (addListeners)
        m_chkBoxVerbose.addActionListener (new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 // Writes the new verbose value into the project flags, pushes the flags into the
                 // properties view, and marks both properties and project as changed, which
                 // enables Save.
                 m_prj.getFlags().set_verbose(m_chkBoxVerbose.isSelected());
                 try {
                     m_prop.setValuesFromPropertiesStructure();
                     m_prop.setDirtyFlag(true);
                     setPrjModified(true);
                 } catch (DeploymentProjectManagerException ex) {
                     Log.logException(ex);
                 }
                 m_prop.invalidate();
             }
        });


        //  Show toolbox to compile on the path
        //  (shortcut when clicking on the label to show property 'toolboxOnPath'
        //
        m_lblTbxToCompile.setText(Utils.sRes.getString("ToolboxOnPath.title"));
        m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());
        m_lblTbxToCompileInfo.setForeground(Color.BLUE);
        if (addListeners)
        m_lblTbxToCompileInfo.addMouseListener(new MouseInputAdapter() {
         public void mouseClicked(MouseEvent mouseEvent)
         {
            try {
                  m_prop.showProperty(m_prop.PROPERTIES[1]);
            } catch (DeploymentProjectManagerException ex) {
                m_displayArea.append(1, "<pre>\n " + ex.getMessage() + "\n </pre>");
            }
         }
        });

        // Grid rows: the checkbox takes row 0 and the button row 1, because of the
        // post-increments.
        int y_position= 0;

        // Container.add first removes a component from its current parent, so repeated guiInit
        // runs re-place these two controls instead of duplicating them.
        m_propPanel.setLayout(new GridBagLayout());
        m_propPanel.add(m_chkBoxVerbose,
                        new GridBagConstraints(0, y_position ++, 1, 1, 1.0, 0,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 5, 10), 0, 0));
        m_propPanel.add(m_btnProperties,
                        new GridBagConstraints(0, y_position++, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                               new Insets(5, 10, 10, 10), 0, 0));

        MJPanel pnlContainer = new MJPanel(new BorderLayout());
        pnlContainer.add(m_pnlPrjTree, BorderLayout.CENTER);
        pnlContainer.add(m_propPanel,  BorderLayout.SOUTH);

        // A new container is made on each run; open() calls removeAll before it reattaches a
        // project.
        add(pnlContainer, BorderLayout.CENTER);
    }

    /**
     * Gets or creates the singleton, attaches the project when one is given, then shows the panel
     * in its host.
     */
    public static void showMgr(Project prj, boolean bStartedFromMain)
    {
        getInstance(bStartedFromMain);
        if (prj != null) {
            m_sInstance.setProjectManager(prj);
        }

        if (bStartedFromMain)
        {
            // This relies on frameForMain, which exists only if the singleton was first created
            // with bStartedFromMain true.
            frameForMain.getContentPane().add(m_sInstance, BorderLayout.CENTER);
            frameForMain.setVisible(true);
        }
        else
        {
            Desktop desktop = MatlabDesktopServices.getDesktop();
            if (!desktop.hasClient(TITLE))
            {
                DTLocation loc = null;
                // If the desktop has held this client before, the location is passed as null;
                // otherwise an explicit location is created.
                if (desktop.hadClient(TITLE)) {
                    loc = null;
                } else {
                    loc = DTLocation.create("EE");
                }
                desktop.addClient(m_sInstance,
                                  TITLE, true,
                                  loc, true);
            }
            else
            {
                // Already docked, so it is only brought to the front.
                MatlabDesktopServices.getDesktop().showClient(TITLE);
            }
        }
    }

    public void updateProjectTreeName(String name)
    {
        m_pnlPrjTree.updateProjectTreeName(name);
    }

    /**
     * Gets the toolbar for this section's UI.
     *
     * @return the tool bar
     */
    private JToolBar getToolbar()
    {
        MJToolBar toolBar = new MJToolBar();

        toolBar.setFloatable(false);
        toolBar.add(new NewAction(m_startedFromMain));
        toolBar.add(new OpenAction()).setName("autopilot.tbar.prj.project_manager.toolbar.open");
        toolBar.add(m_actions.getSaveAction()).setName("autopilot.tbar.prj.project_manager.toolbar.save");
        toolBar.addSeparator();
        toolBar.add(m_actions.getAddClassAction()).setName("autopilot.tbar.prj.project_manager.toolbar.add_class");
        toolBar.add(m_actions.getAddFileAction()).setName("autopilot.tbar.prj.project_manager.toolbar.add_file");
        toolBar.add(m_actions.getDeleteAction()).setName("autopilot.tbar.prj.project_manager.toolbar.delete");
        toolBar.addSeparator();
        toolBar.add(m_actions.getPropertiesAction()).setName("autopilot.tbar.prj.project_manager.toolbar.settings");
        toolBar.addSeparator();
        toolBar.add(m_actions.getBuildPrjAction()).setName("autopilot.tbar.prj.project_manager.toolbar.build");
        toolBar.add(m_actions.getPackagePrjAction()).setName("autopilot.tbar.prj.project_manager.toolbar.package");
        toolBar.addSeparator();
        toolBar.add(m_actions.getHelpAction()).setName("autopilot.tbar.prj.project_manager.toolbar.help");
        return toolBar;
    }


    /**
     * Called twice by the constructor (once for the output window and once for this client); each
     * call builds new menus around the same shared actions. Merge tags mark the File, Edit and
     * Help menus and the new, open, save and close items.
     */
    private JMenuBar createMenuBar()
    {

        JMenuBar menubar = new MJMenuBar();
        menubar.setName("autopilot.mbar.prj.project_manager.menubar");

        // File menu (new, open, save etc):

        JMenu old_fileMenu = new MJMenu(Utils.sRes.getString("ProjectMgr.FileMenu"));
        DTMenuMergeTag.FILE.setTag(old_fileMenu);

        MJAbstractAction n = new NewAction(m_startedFromMain);
        DTMenuMergeTag.NEW.setTag(n);
        n.setName(Utils.sRes.getString("NewPrj.title"));
        old_fileMenu.add(n).setName("autopilot.mbar.prj.project_manager.menubar.new");
        OpenAction open = new OpenAction();
        DTMenuMergeTag.OPEN.setTag(open);
        old_fileMenu.add(open).setName("autopilot.mbar.prj.project_manager.menubar.add");
        MJAbstractAction save = m_actions.getSaveAction();
        DTMenuMergeTag.SAVE.setTag(save);
        old_fileMenu.add(save).setName("autopilot.mbar.prj.project_manager.menubar.save");
        MJAbstractAction close = m_actions.getCloseAction();
        DTMenuMergeTag.CLOSE.setTag(close);
        old_fileMenu.add(close).setName("autopilot.mbar.prj.project_manager.menubar.close");
        DTChildAction save_ws = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
        save_ws.putValue(DTChildAction.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
        old_fileMenu.add(save_ws);
        menubar.add(old_fileMenu);

        // 'Tools' menu:

        JMenu tools_menu = new MJMenu(Utils.sRes.getString("menu.tools"));
        tools_menu.setName("autopilot.mbar.prj.project_manager.menubar.tools_menu");
        tools_menu.add(m_actions.getBuildPrjAction()).setName("autopilot.mbar.prj.project_manager.menubar.build");
        tools_menu.add(m_actions.getPackagePrjAction()).setName("autopilot.mbar.prj.project_manager.menubar.package");
        menubar.add(tools_menu);

        // 'Project' menu:

        JMenu prjMenu = new MJMenu(Utils.sRes.getString("ProjectMgr.ProjectMenu"));
        prjMenu.setName("autopilot.mbar.prj.project_manager.menubar.project_menu");
        prjMenu.add(m_actions.getAddFileAction()).setName("autopilot.mbar.prj.project_manager.menubar.add_file");
        prjMenu.add(m_actions.getAddClassAction()).setName("autopilot.mbar.prj.project_manager.menubar.add_class");
        prjMenu.add(m_actions.getDeleteAction()).setName("autopilot.mbar.prj.project_manager.menubar.delete");
        prjMenu.add(m_actions.getRenameAction()).setName("autopilot.mbar.prj.project_manager.menubar.rename");
        prjMenu.add(m_actions.getRenameOutputAction()).setName("autopilot.mbar.prj.project_manager.menubar.rename_output");
        prjMenu.addSeparator();
        prjMenu.add(m_actions.getPropertiesAction()).setName("autopilot.mbar.prj.project_manager.menubar.settings");
        prjMenu.add(m_actions.getComponentInfoAction()).setName("autopilot.mbar.prj.project_manager.menubar.component_info");
        menubar.add(prjMenu);

        //  'Edit' menu:

        JMenu editMenu = new MJMenu("Edit");
        DTMenuMergeTag.EDIT.setTag(editMenu);
        editMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLEAR_WORKSPACE));
        editMenu.add(m_actions.getClearOutputWindow()).setName("autopilot.mbar.prj.project_manager.menubar.clear_output_window");
        menubar.add( editMenu );

        //  'Help' menu:
        JMenu helpMenu = new MJMenu(Utils.sRes.getString("ProjectMgr.HelpMenu"));
        DTMenuMergeTag.HELP.setTag(helpMenu);
        helpMenu.add(new DTMenuBoundary(MLMenuMergeTag.DESKTOP_HELP));
        // The shared help action is cast to HelpAction to set its map file and topic; the
        // separator depends on the platform, giving for example compiler\compiler.map on Windows.
        MJAbstractAction helpDeployment = m_actions.getHelpAction();
        ((ProjectMgrActions.HelpAction)helpDeployment).setParams("compiler" + File.separator + "compiler.map", "deployment_tool_project_open");
                helpMenu.add(helpDeployment).setName("autopilot.mbar.prj.project_manager.menubar.help");
        menubar.add(helpMenu);

        return menubar;
    }

    /**
     * Lets callers enable or disable the Clear Output Window item.
     */
    protected void setOutputWindowMenu(boolean enable)
    {
        m_actions.getClearOutputWindow().setEnabled(enable);
    }

    /**
     * These tree operations pass straight to the tree panel, which holds the tree and its
     * selection.
     */
    protected void renameNode()
    {
        m_pnlPrjTree.renameNode();
    }

    protected void addCategory()
    {
        m_pnlPrjTree.addCategory();
    }

    protected void deleteCurrentNode()
    {
        m_pnlPrjTree.deleteCurrentNode();
    }

    protected void deleteAllFilesFromCurrentNodes()
    {
        m_pnlPrjTree.deleteAllFilesFromCurrentNodes();
    }

    /**
     * The caller supplies the target node's path; adding the files is done by the tree panel.
     */
    protected void addFilesToNode(TreePath selectedPath, File[] files)
    {
        m_pnlPrjTree.addFilesToNode(selectedPath, files);
    }

    protected void addFileToProjectNode(File fileToCopy)
    {
        m_pnlPrjTree.addFileToProjectNode(fileToCopy);
    }

    protected void addFileToNode(TreePath selectedPath, File file)
    {
        m_pnlPrjTree.addFileToNode(selectedPath, file);
    }

    /**
     * Clears and hides the output window, disables the project actions, closes the properties
     * view, resets the modified flag and drops the project. It leaves the tree container in place
     * and does not clear the dirty flags.
     */
    private void closeProject()
    {
        if (m_displayArea != null) {
            m_displayArea.clear();
            m_displayArea.hideWindow();
        }

        // Disable couple of stuff:
        m_actions.getSaveAction().setEnabled(false);
        m_actions.getAddClassAction().setEnabled(false);
        m_actions.getAddFileAction().setEnabled(false);
        m_actions.getBuildPrjAction().setEnabled(false);
        m_actions.getComponentInfoAction().setEnabled(false);
        m_actions.getDeleteAction().setEnabled(false);
        m_actions.getCloseAction().setEnabled(false);
        m_actions.getComponentInfoAction().setEnabled(false);
        m_actions.getDeleteAction().setEnabled(false);
        m_actions.getPackagePrjAction().setEnabled(false);
        m_actions.getPropertiesAction().setEnabled(false);
        m_actions.getRenameAction().setEnabled(false);
        m_actions.getRenameOutputAction().setEnabled(false);
        m_actions.getSaveAction().setEnabled(false);
        m_actions.getEditFileAction().setEnabled(false);
        if (m_prop != null)
            m_prop.closeProperties();
        setPrjModified(false);

        m_prj = null;
    }

    /**
     * The panel is emptied at once, but the info page is added back later on the event thread;
     * createInfoPanel also replaces m_txtInfo.
     */
    protected void closeProjectAndDisplayInfo()
    {
        closeProject();
        removeAll();
        SwingUtilities.invokeLater(new Runnable() {
            public void run ()
            {
                add(new MJScrollPane(createInfoPanel()));
            }
        });
    }

    /**
     * For a modified project, Cancel leaves the current project open and returns; No discards the
     * changes; Yes saves and clears the flags only on success. Either way the old project is then
     * closed.
     */
    protected void open(final Project prj)
    {
        if (m_prj != null) {
            if (isPrjModified()) {
                MJLabel label = new MJLabel(Utils.sRes.getString("ProjectMgr.saveQ"));
                int ans = MJOptionPane.showConfirmDialog(null, label, Utils.sRes.getString("ProjectMgr.saveTitle"),
                                                         MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE);
                if (ans == MJOptionPane.CANCEL_OPTION) {
                    return;
                } else if (ans == MJOptionPane.YES_OPTION) {
                    if (m_prj.save()) {
                        setPrjModified(false);
                        setDirtyFlag(false);
                    }
                }
            }
            closeProject();
        }

        // The two runnables run in the order they are posted, so the panel is emptied before
        // showMgr rebuilds it for the new project.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                removeAll();
            }
        } );

        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                showMgr(prj, m_startedFromMain);
                // m_prop here is the Properties instance guiInit has just fetched for prj; the
                // modified flag is cleared last so the newly opened project starts with Save
                // disabled.
                m_prop.setDirtyFlag(false);
                try {
                    m_prop.setValuesFromPropertiesStructure();
                } catch (DeploymentProjectManagerException ex) {
                    Log.logException(ex);
                }
                setPrjModified(false);
                revalidate();
            }
        } );
    }

    /**
     * Returns the tree held by the tree panel.
     */
    private MJTree getProjectTree()
    {
        return m_pnlPrjTree.getProjectTree();
    }

    private void editFile()
    {
        m_pnlPrjTree.editFile();
    }

    protected Project getProject()
    {
        return m_prj;
    }

    /**
     * Forwards a message to the shared output window, using the same message-type codes the
     * handlers above use.
     */
    private void display(int msgType, String txt)
    {
        m_displayArea.display(msgType, txt);
    }

    /**
     * Returns the shared output window that the constructor got from OutputWindow.getInstance().
     */
    protected OutputWindow getOutputWindow()
    {
        return m_displayArea;
    }

}
