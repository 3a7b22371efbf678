/*
 * Shows a single two-tab window for starting the deployment tool. It either creates a new project
 * file from a name, a location and a licensed target, or opens a project picked from the
 * recent-projects list or a file browser. The public invoke methods do their work on the event
 * dispatch thread and keep at most one window alive through the static sInstance. Cancel, the
 * close box, doNew and doOpen each dispose the frame and clear sInstance, so the next invoke
 * builds a fresh one. ProjectNameValidator and ProjectLocationValidator decide whether the New
 * tab's OK button is enabled, while the Open tab's OK button follows the list selection.
 */
package com.mathworks.mde.deploytool;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mlwidgets.dialog.BrowseButton;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.validation.ValidationListener;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.FileUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.TextFieldWithBalloonTip;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the window and its widgets; instances come only from invoke through the private
 * constructor, and the other public entry point, browseForProject, is static.
 */
public final class NewOrOpenDialog
{
    /**
     * Project name, typed with or without the .prj suffix; it is validated against the folder
     * currently typed in fLocationField.
     */
    private final TextFieldWithBalloonTip fNameField;
    /**
     * Folder that will hold the new project; it may name folders that do not exist yet, which
     * ProjectLocationValidator reports as a warning rather than an error.
     */
    private final TextFieldWithBalloonTip fLocationField;
    /**
     * Holds the licensed Target objects drawn by TargetRenderer; the selected one is passed to
     * DeployTool.createAndInvoke.
     */
    private final MJComboBox fTargetSelector;
    /**
     * Holds Document entries for recent projects; the Open tab's OK button and a double-click both
     * act on its single selection.
     */
    private final MJList fRecentProjectList;
    private final MJTabbedPane fTabs;
    private final MJButton fNewOkButton;
    private final MJButton fOpenOkButton;
    /**
     * An MJFrame despite the field name; it is created with the instance and disposed whenever the
     * window closes.
     */
    private final MJFrame fDialog = new MJFrame();

    /**
     * The one live dialog, or null; invoke sets it and every dispose of fDialog clears it.
     */
    private static NewOrOpenDialog sInstance;

    /**
     * Builds and lays out both tabs, fills in defaults, then sizes and centres the frame without
     * showing it; invoke makes it visible.
     */
    private NewOrOpenDialog()
    {
        // Project location and name fields
        fLocationField = new TextFieldWithBalloonTip(new ProjectLocationValidator());
        fLocationField.getTextField().setName("newproject.location");
        fLocationField.getTextField().setColumns(35);
        fNameField = new TextFieldWithBalloonTip(new ProjectNameValidator(
            new ReturnRunnable<File>() {
                public File run()
                {
                    // Evaluated each time the name is validated, so the check uses whatever folder
                    // is typed at that moment rather than the one present at construction.
                    return new File(fLocationField.getText().trim());
                }
            }));
        fNameField.getTextField().setColumns(35);
        fNameField.getTextField().setName("newproject.name");

        // Browse button
        final MJButton browseLocationButton = BrowseButton.createFolderBrowseButton(fLocationField.getTextField(),
            BuiltInResources.getString("prompt.location"));
        browseLocationButton.setName("newproject.browse");

        // Target selector
        fTargetSelector = new MJComboBox();
        fTargetSelector.setName("newproject.target");
        fTargetSelector.setRenderer(new TargetRenderer());
        // Raw list from the plugin manager, cast to Target when iterated; it is reused further
        // down to pick a fallback default target.
        List targets = PluginManager.getLicensedTargets();
        for(Target target : (List<Target>)targets)
        {
            fTargetSelector.addItem(target);
        }

        // Recent projects list
        fRecentProjectList = new MJList();
        fRecentProjectList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fRecentProjectList.setName("openproject.recent");
        fRecentProjectList.setCellRenderer(new DocumentCellRenderer());
        // Integer.MAX_VALUE asks for every recent project, and the first one is preselected so OK
        // can open it straight away.
        fRecentProjectList.setListData(new Vector(ProjectManager.getRecentProjectDocuments(Integer.MAX_VALUE)));
        if(fRecentProjectList.getModel().getSize() > 0)
        {
            fRecentProjectList.setSelectedIndex(0);
        }
        fRecentProjectList.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent event)
                {
                    // The null check covers a double-click when no Document is selected, for
                    // example on an empty list.
                    if(MouseUtils.isDoubleClickEvent(event) && fRecentProjectList.getSelectedValue() != null)
                    {
                        doOpen(((Document)fRecentProjectList.getSelectedValue()).getFile());
                    }
                }
            });
        fRecentProjectList.setVisibleRowCount(6);
        // Give an empty list a fixed row height
        if(fRecentProjectList.getModel().getSize() == 0)
        {
            // With no rows to measure, an explicit height of 18 gives the list a definite size for
            // its six visible rows.
            fRecentProjectList.setFixedCellHeight(18);
        }

        // Shared by the Cancel buttons on both tabs; it hides and disposes the frame and clears
        // sInstance so a later invoke starts over.
        MJAbstractAction cancelAction = new MJAbstractAction(BuiltInResources.getString("button.cancel"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    fDialog.setVisible(false);
                    fDialog.dispose();
                    sInstance = null;
                }
            };

        // New project panel
        MJAbstractAction newAction = new MJAbstractAction(BuiltInResources.getString("button.ok"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    doNew();
                }

            };
        newAction.setTip(null);
        cancelAction.setTip(null);
        fNewOkButton = new MJButton(newAction);
        fNewOkButton.setName("newproject.ok");
        MJButton cancelNewButton = new MJButton(cancelAction);
        cancelNewButton.setName("newproject.cancel");
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(fNewOkButton,
                                                                 cancelNewButton);

        // Shared by both text fields: the New tab's OK button is disabled only when either field
        // is INVALID, so a WARNING such as an existing file or a folder to be created still lets
        // the user proceed.
        final ValidationListener validityListener = new ValidationListener()
            {
                public void validityChanged(Validity oldValidity, Validity newValidity)
                {
                    fNewOkButton.setEnabled(fNameField.getTextField().getValidity() != Validity.INVALID &&
                                            fLocationField.getTextField().getValidity() != Validity.INVALID);
                }
            };
        fNameField.getTextField().addValidationListener(validityListener);
        fLocationField.getTextField().addValidationListener(validityListener);

        // Open project panel
        final MJButton browseButton = new MJButton(BuiltInResources.getString("button.browse"));
        browseButton.setName("openproject.browse");
        browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A chosen file goes straight to doOpen, which hands it to DeployTool and
                    // closes this frame; cancelling the chooser leaves the dialog open.
                    browseForProject(fDialog, new ParameterRunnable<File>()
                        {
                            public void run(File file)
                            {
                                doOpen(file);
                            }
                        });
                }
            });
        MJAbstractAction openAction = new MJAbstractAction(BuiltInResources.getString("button.ok"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The selection listener below disables this button whenever nothing is
                    // selected, so a Document is present when this runs.
                    doOpen(((Document)fRecentProjectList.getSelectedValue()).getFile());
                }
            };
        openAction.setTip(null);
        fOpenOkButton = new MJButton(openAction);
        fOpenOkButton.setName("openproject.ok");
        final MJButton cancelOpenButton = new MJButton(cancelAction);
        cancelOpenButton.setName("openproject.cancel");
        JPanel openButtonBar = ButtonBarFactory.buildRightAlignedBar(browseButton,
                                                                     fOpenOkButton,
                                                                     cancelOpenButton);
        openButtonBar.setOpaque(false);
        fRecentProjectList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    fOpenOkButton.setEnabled(fRecentProjectList.getSelectedIndex() != -1);
                }
            });
        // Sets the initial state, because the listener only fires on later selection changes; it
        // is true exactly when the recent list had entries and row 0 was selected.
        fOpenOkButton.setEnabled(fRecentProjectList.getSelectedIndex() != -1);

        // Fill-in default values.
        File dir = MatlabPath.getCurrentDirectory();
        // Asks getNextNamedFile for a file built from Untitled and .prj inside the current MATLAB
        // folder; only its name goes into the name field, and the folder goes into the location
        // field.
        File file = FileUtils.getNextNamedFile(dir, "Untitled", ".prj", new FileFilter[0]);
        fLocationField.setText(dir.getAbsolutePath());
        fNameField.setText(file.getName());
        // Applies the same rule as validityListener to the defaults, so the initial state does not
        // depend on a validity change having been reported.
        fNewOkButton.setEnabled(fNameField.getTextField().getValidity() != Validity.INVALID &&
                                fLocationField.getTextField().getValidity() != Validity.INVALID);

        // Selected default target.
        final Target lastSelectedTarget = PluginManager.getLicensedTarget(DeployToolPrefs.LAST_SELECTED_TARGET_KEY.get());
        // Prefers the target remembered under LAST_SELECTED_TARGET_KEY if it is still licensed,
        // otherwise the first licensed target; invoke never builds the dialog when the list is
        // empty.
        if(lastSelectedTarget != null)
        {
            fTargetSelector.setSelectedItem(lastSelectedTarget);
        }
        else if(!targets.isEmpty())
        {
            fTargetSelector.setSelectedItem(targets.get(0));
        }

        // Final layout and setup

        // Main window listeners and settings
        fDialog.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    // Closing from the title bar disposes the frame and clears sInstance, just as
                    // Cancel does.
                    fDialog.dispose();
                    sInstance = null;
                }
            });

        CellConstraints cons = new CellConstraints();


        // One row: the location text field, which grows, then a 3dlu gap and the folder browse
        // button at its preferred width.
        MJPanel locationPanel = new MJPanel(new FormLayout("d:grow, 3dlu, p",
                                                           "center:p"));
        locationPanel.setOpaque(false);
        locationPanel.add(fLocationField.getTextField(), cons.xy(1, 1));
        locationPanel.add(browseLocationButton, cons.xy(3, 1));

        // Columns are a 10dlu indent, the labels, a gap and a growing field column. Rows hold
        // name, location and target separated by 2dlu, then a growing gap that pushes the button
        // bar to the bottom.
        MJPanel newProjectPanel = new MJPanel(new FormLayout("10dlu, d, 3dlu, fill:d:grow, 3dlu",
                                                             "10dlu, p, 2dlu, p, 2dlu, p, 8dlu:grow, p, 4dlu"));
        newProjectPanel.add(new MJLabel(BuiltInResources.getString("newproject.label.name")),
                            cons.xy(2, 2));
        newProjectPanel.add(fNameField.getTextField(), cons.xy(4, 2));
        newProjectPanel.add(new MJLabel(BuiltInResources.getString("newproject.label.location")),
                            cons.xy(2, 4));
        newProjectPanel.add(locationPanel, cons.xy(4, 4));
        newProjectPanel.add(new MJLabel(BuiltInResources.getString("newproject.label.target")),
                            cons.xy(2, 6));
        newProjectPanel.add(fTargetSelector, cons.xy(4, 6));
        newProjectPanel.add(buttonBar, cons.xyw(2, 8, 3));
        buttonBar.setOpaque(false);
        newProjectPanel.setOpaque(false);

        // Layout open project panel
        MJPanel openProjectPanel = new MJPanel(new FormLayout("3dlu, fill:d:grow, 3dlu",
                                                              "3dlu, d, 3dlu, fill:d:grow, 8dlu, p, 4dlu"));
        openProjectPanel.setOpaque(false);
        openProjectPanel.add(new MJLabel(BuiltInResources.getString("openproject.recent.prompt")),
                             cons.xy(2, 2));
        // The scroll pane sits in the growing row, so any extra height goes to the recent-projects
        // list.
        openProjectPanel.add(new MJScrollPane(fRecentProjectList), cons.xy(2, 4));
        openProjectPanel.add(openButtonBar, cons.xy(2, 6));

        // Tabs
        fTabs = new MJTabbedPane(SwingConstants.TOP)
            {
                // Sends focus into the visible tab: the name field with its text selected on the
                // New tab, otherwise the recent list.
                public void requestFocus()
                {
                    if(getSelectedIndex() == 0)
                    {
                        fNameField.getTextField().requestFocus();
                        fNameField.getTextField().selectAll();
                    }
                    else
                    {
                        fRecentProjectList.requestFocus();
                    }
                }
            };
        fTabs.setName("neworopen.tabs");
        // Tab titles are padded with spaces
        fTabs.addTab("  " + BuiltInResources.getString("tab.newproject") + "  ", newProjectPanel);
        // Index 0 is New and index 1 is Open; setAppropriateDefaultButton, requestFocus and invoke
        // all rely on this order.
        fTabs.addTab(" " + BuiltInResources.getString("tab.openproject") + " ", openProjectPanel);
        // Keeps Enter bound to the visible tab's OK button whenever the selected tab changes.
        fTabs.getModel().addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    setAppropriateDefaultButton();
                }
            });

        // Final composition
        fDialog.setLayout(new FormLayout("3dlu, fill:d:grow, 3dlu",
                                         "2dlu, fill:d:grow, 3dlu"));
        fDialog.add(fTabs, cons.xy(2, 2));
        fDialog.setTitle(BuiltInResources.getString("newproject.title"));
        fDialog.setName("dialog.newopen");

        // Default button and dialog setup
        setAppropriateDefaultButton();
        fDialog.pack();
        // The packed size becomes the minimum, so the frame can grow but cannot shrink below its
        // laid-out content.
        fDialog.setMinimumSize(fDialog.getSize());
        WindowUtils.centerWindowOnParent(fDialog);
        // Calls the override above; tab 0 is selected at this point, so the name field receives
        // focus with its text selected.
        fTabs.requestFocus();
    }

    /**
     * Index 0 makes the New tab's OK button the default; any other index makes the Open tab's OK
     * button the default.
     */
    private void setAppropriateDefaultButton()
    {
        if(fTabs.getSelectedIndex() == 0)
        {
            fDialog.getRootPane().setDefaultButton(fNewOkButton);
        }
        else
        {
            fDialog.getRootPane().setDefaultButton(fOpenOkButton);
        }
    }

    private void doNew()
    {
        // The frame is disposed and sInstance cleared first; the name, location and target are
        // still read from the widgets afterwards, because dispose releases the window but leaves
        // component values in place.
        fDialog.setVisible(false);
        fDialog.dispose();
        sInstance = null;
        // Now doing the actual work
        DeployTool.createAndInvoke(getSelectedNewProjectFile(), (Target)fTargetSelector.getSelectedItem());
    }

    private void doOpen(File projectFile)
    {
        // Unlike doNew, this hands the project to DeployTool before hiding and disposing the
        // frame.
        DeployTool.invoke(projectFile);
        fDialog.setVisible(false);
        fDialog.dispose();
        sInstance = null;
    }

    // Dialog creation and global management
    public static void invoke()
    {
        // Selects the New tab when a new dialog is built.
        invoke(false);
    }

    /**
     * Initialises DeployTool on the calling thread and does the rest on the EDT. openTab true
     * selects the Open tab and false the New tab, but only when a new dialog is built; an existing
     * one is just made visible with its current tab kept.
     */
    public static void invoke(final boolean openTab)
    {
        DeployTool.init();
        // Always show on Event Dispatch Thread (EDT)
        MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    // No targets: no dialog
                    if(PluginManager.getLicensedTargets().isEmpty())
                    {
                        // Without a licensed target, no dialog is built or shown.
                        return;
                    }
                    if(sInstance != null)
                    {
                        sInstance.getDialog().setVisible(true);
                    }
                    else
                    {
                        sInstance = new NewOrOpenDialog();
                        sInstance.getDialog().setVisible(true);
                        if(openTab)
                        {
                            // Selecting index 1 fires the tab change listener, which moves the
                            // default button; index 0 is already selected after construction.
                            sInstance.getTabs().setSelectedIndex(1);
                        }
                        else
                        {
                            sInstance.getTabs().setSelectedIndex(0);
                        }
                    }
                }
            });
    }

    private MJTabbedPane getTabs()
    {
        return fTabs;
    }

    private MJFrame getDialog()
    {
        return fDialog;
    }

    private File getSelectedNewProjectFile()
    {
        // Adds .prj when it is missing and joins the trimmed name onto the trimmed location; for
        // example, name " report " with location "/work " gives /work/report.prj.
        String name = fNameField.getText().trim();
        if(!name.endsWith(".prj"))
        {
            name = name + ".prj";
        }
        return new File(new File(fLocationField.getText().trim()), name);
    }

    /**
     * Shows each Target by its own name and icon; the base renderer still supplies the selection
     * colours and the returned component.
     */
    private static class TargetRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            Target target = (Target)value;
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(target.getName());
            setIcon(target.getIcon());
            return component;
        }
    }

    // Open browser convenience method.
    public static void browseForProject(Component parent, final ParameterRunnable<File> openFunction)
    {
        // In the simple-dialog mode of DeployToolTestUtils, a null selection means nothing was
        // picked, and selecting more than one file throws an exception.
        if(DeployToolTestUtils.isUsingSimpleFileDialogs())
        {
            File[] selection = DeployToolTestUtils.showSimpleFileChooser();
            if (selection != null)
            {
                if (selection.length != 1)
                {
                    throw new IllegalStateException("Only one file can be selected here");
                }

                openFunction.run(selection[0]);
            }
        }
        else
        {
            // Platform-friendly browser
            MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
            // Offers a *.prj filter and starts in the current MATLAB folder; openFunction runs
            // only when the chooser does not end in CANCEL_OPTION.
            fc.addChoosableFileFilter(new FilePatternFilter()
                {
                    public String getDescription()
                    {
                        return BuiltInResources.getString("filter.projectfile");
                    }

                    public String[] getPatterns()
                    {
                        return new String[] { "*.prj" };
                    }
                });
            fc.setCurrentDirectory(MatlabPath.getCurrentDirectory());
            fc.showOpenDialog(parent);
            if(fc.getState() != MJFileChooserPerPlatform.CANCEL_OPTION)
            {
                openFunction.run(fc.getSelectedFile());
            }
        }
    }
}
