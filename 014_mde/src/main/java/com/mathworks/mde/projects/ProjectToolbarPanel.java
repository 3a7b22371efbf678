/*
 * Toolbar with a labelled combo box of recently used projects, followed by the run_main action.
 * The combo's items are the MRU actions themselves, and picking one runs that action on the event
 * thread once the popup has closed. The panel observes ProjectController for open and close events
 * and the MRU list for changes. An open event or the initial call selects the first item, a close
 * clears the selection, and an MRU change refills the combo. The fSelecting flag is raised around
 * every fill or select the panel makes itself, so those changes never open a project.
 */
package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

public class ProjectToolbarPanel extends MJToolBar implements Observer
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");

    private MJComboBox fCombo;
    private DefaultComboBoxModel fModel;
    /** Set while the panel itself fills the combo or selects in it: no project is opened then. */
    private boolean fSelecting;

    public ProjectToolbarPanel()
    {
        super();

        setInsideToolbarBorder();
        setMorePopupEnabled(false);

        // Capping the maximum size at the preferred size keeps the toolbar from stretching the
        // label and combo.
        MJPanel panel = new MJPanel(new BorderLayout()){
            public Dimension getMaximumSize()
            {
                return getPreferredSize();
            }
        };

        MJLabel label = new MJLabel(sRes.getString("toolbarwidget.label") + " "); //NON-NLS

        label.setName("ProjectMRULabel");
        label.getAccessibleContext().setAccessibleName(sRes.getString("toolbarwidget.label")); //NON-NLS

        fModel = new DefaultComboBoxModel(ProjectMRU.getMRUProjectActions());

        // Fixed 300-pixel width with the combo's own preferred height; longer paths are cut off,
        // and the tooltip then shows the full text.
        fCombo = new MJComboBox(fModel){
            public Dimension getPreferredSize()
            {
                return new Dimension(300, super.getPreferredSize().height);
            }
        };

        fCombo.setTipWhenTruncatedEnabled(true);
        fCombo.setName("ProjectMRUCombo");
        fCombo.getAccessibleContext().setAccessibleName("Project MRU combo"); //NON-NLS

        fCombo.addActionListener(new ComboActionListener());

        panel.add(label, BorderLayout.WEST);
        panel.add(fCombo, BorderLayout.CENTER);

        add(panel);
        addGap();

        add(ProjectActionManager.getActionByName("run_main"));
        addGap();

        // Registered before the first selection so that later open and close events reach update.
        ProjectController.getInstance().addObserver(this);

        // A null type is treated like an open event, so a project that is already open selects the
        // first item.
        selectProject(null);

        ProjectMRU.addMRUObserver(new Observer()
        {
            public void update(Observable aObservable, Object aObject)
            {
                updateActions();
            }
        });

        // Refills the model built above and sets the combo's enabled state.
        updateActions();
    }

    private void updateActions()
    {
        // Rebuilding the model changes the selection, which fires ComboActionListener; selectProject
        // ends the rebuild.
        fSelecting = true;
        fModel.removeAllElements();

        final ProjectMRU.MRUItem[] MRUItems = ProjectMRU.getMRUProjectActions();
        // The combo is disabled when no item is enabled, which includes an empty MRU list.
        boolean anyEnabled = false;
        for (ProjectMRU.MRUItem action : MRUItems)
        {
            fModel.addElement(action);
            if (action.isEnabled()) anyEnabled = true;
        }

        // Besides choosing the selection, this resets fSelecting to false, which ends the rebuild.
        selectProject(null);

        fCombo.setEnabled(anyEnabled);
    }

    private void selectProject(ProjectEvent.Type aType)
    {
        fSelecting = true;
        // Index 0 is chosen only when there are items, a project is open, and the call comes from
        // an open event or the initial call; otherwise -1 clears the selection.
        if ((fCombo.getItemCount() > 0) && (ProjectController.getCurrentProject() != null) && (aType == ProjectEvent.Type.PROJECT_OPENED || aType == null))
        {
            fCombo.setSelectedIndex(0);
        }
        else
        {
            fCombo.setSelectedIndex(-1);
        }
        fSelecting = false;
    }

    public void update(final Observable aObservable, final Object aObject)
    {
        // Each notification from ProjectController is expected to carry a ProjectEvent.
        final ProjectEvent pe = (ProjectEvent)aObject;

        // Notifications from other threads are posted again to the event thread with the same
        // arguments, so the Swing calls below always run there.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    update(aObservable, pe);
                }
            });

            return;
        }

        // Other event types leave the selection as it is.
        if (pe.getType() == ProjectEvent.Type.PROJECT_CLOSED || pe.getType() == ProjectEvent.Type.PROJECT_OPENED)
        {
            selectProject(pe.getType());
        }
    }

    private class ComboActionListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent aArgs)
        {
            // run the selected action later on the event thread, unless the panel made the selection
            if (!fSelecting)
            {
                SwingUtilities.invokeLater(new ComboboxActionPerformedThread(aArgs));
            }
        }
    }

    private class ComboboxActionPerformedThread implements Runnable
    {
        private ComboboxActionPerformedThread(final ActionEvent aArgs)
        {
            iEvent = aArgs;
        }

        private ActionEvent iEvent;

        public void run()
        {
            // only run the selected action once the popup has closed
            if (!fCombo.isPopupVisible() && fCombo.getSelectedItem() != null)
            {
                // Combo items are MRU actions; running one opens its project unless that project
                // is already current.
                MJAbstractAction action = (MJAbstractAction)fCombo.getSelectedItem();
                action.actionPerformed(iEvent);
            }
        }
    }
}
