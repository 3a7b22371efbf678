/*
 * Extends the desktop's multi-client frame so that plot gallery managers follow the variable
 * selection of the plotable client that was last selected, and so that client menu bars can get a
 * debug menu. The overrides for adding and removing clients and groups, and the property-change
 * events, keep fLastPlotableClient current. Each change that matters calls updatePlots, which
 * pushes that client's variable names and classes to every registered manager.
 * augmentClientMenuBar and restoreClientMenuBar work as a pair on the same bar: the first may
 * insert a debug menu and installs a container listener, and the second removes both.
 */
package com.mathworks.mde.desk;

import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTMenu;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMenuOmission;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class MLMultipleClientFrame extends DTMultipleClientFrame
{
    // Debug menu.
    private DTMenu fDebugMenu;

    // List of PlotGalleryManagers that are managed by this instance.
    private List<PlotGalleryManager> fPlotGalleryManagers;

    // The client that was last selected and was a PlotableClientBase.
    private DTClient fLastPlotableClient;

    /**
     * Client-property key under which a bar stores the container listener from
     * augmentClientMenuBar, so each bar gets at most one such listener and restoreClientMenuBar
     * can find it again.
     */
    private static final String MENU_CONTAINER_LISTENER_KEY = "MLMultipleClientFrame - Menu ContainerListener";

    public MLMultipleClientFrame(Desktop desktop,
                                 String title,
                                 Icon icon,
                                 DTGroup stack,
                                 boolean visible)
    {
        super(desktop, title, icon, stack, visible);
    }

    /**
     * Managers are notified in insertion order, and there is no duplicate check, so a manager
     * added twice is notified twice. A newly added manager gets the current selection only at the
     * next updatePlots.
     */
    void addPlotGalleryManager(PlotGalleryManager plotGalleryManager)
    {
        if (fPlotGalleryManagers == null)
        {
            fPlotGalleryManagers = new ArrayList<PlotGalleryManager>();
        }

        fPlotGalleryManagers.add(plotGalleryManager);
    }

    @Override
    public void removeClient(DTClient client)
    {
        // The tracked client is cleared and the managers are notified before the superclass
        // removes it, so no manager is left with a selection source that has left the frame.
        if (client == fLastPlotableClient)
        {
            fLastPlotableClient = null;
            updatePlots();
        }

        super.removeClient(client);
    }

    @Override
    public void addClient(DTClient client, DTLocation where)
    {
        // Runs after the superclass add, so the client is in the frame before it becomes the
        // source. An unselected plotable client is tracked only later, when its Occupant Selected
        // property becomes true.
        super.addClient(client, where);

        if (client.getComponent() instanceof PlotableClientBase
            && client.isSelected())
        {
            fLastPlotableClient = client;
            updatePlots();
        }
    }

    @Override
    public void addGroup(DTGroup group, DTLocation where)
    {
        super.addGroup(group, where);

        // fMergedClient comes from the superclass; if it is plotable and belongs to the group just
        // added, it becomes the selection source.
        if (fMergedClient != null
            && fMergedClient.getComponent() instanceof PlotableClientBase
            && fMergedClient.getGroup() == group)
        {
            fLastPlotableClient = fMergedClient;
            updatePlots();
        }
    }

    @Override
    public void removeGroup(DTGroup group)
    {
        // If the tracked client belongs to the group being removed, it stops being the source
        // before the group leaves the frame.
        if (fLastPlotableClient != null &&
            group == fLastPlotableClient.getGroup())
        {
            fLastPlotableClient = null;
            updatePlots();
        }

        super.removeGroup(group);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);

        Object src = evt.getSource();
        if (src instanceof DTClient)
        {
            DTClient client = (DTClient)src;

            if (client.getComponent() instanceof PlotableClientBase)
            {
                // Only a true new value is acted on. Deselection leaves the last plotable client
                // in place, so the plots keep following it until another plotable client is
                // selected or it is removed.
                if ("Occupant Selected".equals(evt.getPropertyName()))
                {
                    // Keep track of which editor is focused, i.e., currently
                    // handling variable selections.
                    if ((Boolean)evt.getNewValue())
                    {
                        // Reselecting the current source causes no update.
                        if (client != fLastPlotableClient)
                        {
                            fLastPlotableClient = client;
                            updatePlots();
                        }
                    }
                }

                else if (client == fLastPlotableClient &&
                         PlotableClientBase.VARIABLES_TO_PLOT.toString().equals(evt.getPropertyName()))
                {
                    // updatePlots() will update the variable selection mode
                    updatePlots();
                }

                else if (PlotableClientBase.VARIABLES_TO_PLOT_OVERFLOW.toString().equals(evt.getPropertyName()))
                {
                    // Overflow is forwarded from any plotable client, not just the tracked one,
                    // and no variable data is passed with it.
                    updatePlotsOverflow();
                }
            }
        }
    }

    private void updatePlotsOverflow()
    {
        if (fPlotGalleryManagers == null)
        {
            return;
        }
        
        for (PlotGalleryManager plotGalleryMgr : fPlotGalleryManagers) {
            plotGalleryMgr.variableSelectionOverflow();
        }
    }

    /**
     * Reads names and classes once and sends the same arrays to every manager; the source is set
     * on each manager after its selection update, and only when a client is tracked.
     */
    private void updatePlots()
    {
        if (fPlotGalleryManagers == null)
        {
            return;
        }

        String[] varnames = null;
        String[] varclasses = null;
        if (fLastPlotableClient != null)
        {
            PlotableClientBase p = ((PlotableClientBase) fLastPlotableClient.getComponent());
            varnames = p.getVariablesToPlot();
            varclasses = p.getVariableClasses();
        }

        for (PlotGalleryManager plotGalleryMgr : fPlotGalleryManagers) {
            plotGalleryMgr.variableSelectionUpdated(varnames, varclasses);

            if (fLastPlotableClient != null)
            {
                plotGalleryMgr.setVariableSelectionSource((PlotableClientBase)fLastPlotableClient.getComponent());
            }
        }
    }

    @Override
    protected void augmentClientMenuBar(JMenuBar ownMenu)
    {
        super.augmentClientMenuBar(ownMenu);

        // Stays true when there is no group, when the group has no menu bar, or when no DEBUG
        // omission is found on it.
        boolean shouldAddDebug = true;
        if (fGroup != null)
        {
            // Look through the group and ask
            // if it has a menu that has a tag "MLMenuMergeTag.DEBUG".  If it
            // does, then we don't want to add a debug menu... The debug menu has
            // essentially become reserved for group members that implement this
            // tag.
            JMenuBar groupMenu = (JMenuBar)fGroup.getProperty(DTProperty.MENU_BAR);
            if (groupMenu != null)
            {
                for (int i = 0; i < groupMenu.getComponentCount(); ++i)
                {
                    Component comp = groupMenu.getComponent(i);
                    if (comp instanceof DTMenuOmission)
                    {
                        // Tags are compared by identity, so only the MLMenuMergeTag.DEBUG instance
                        // itself matches.
                        if (((DTMenuOmission)comp).getTag() == MLMenuMergeTag.DEBUG)
                        {
                            shouldAddDebug = false;
                            break;
                        }
                    }
                }
            }
        }

        if (shouldAddDebug)
        {
            // The loop has no break, so debugIndex ends at the last DESKTOP-tagged menu, and the
            // debug menu is inserted at that index, just before it. For example, with the DESKTOP
            // menu at index 3 the debug menu takes index 3 and that menu moves to 4. With no
            // DESKTOP tag the debug menu is appended.
            int debugIndex = -1;
            for (int i = 0; i < ownMenu.getMenuCount(); ++i)
            {
                Object menuTag = DTMenuMergeTag.getTag(ownMenu.getMenu(i));
                if (menuTag == DTMenuMergeTag.DESKTOP)
                {
                    debugIndex = i;
                }
            }

            fDebugMenu = new MLMenuBar.DebugMenu();
            if (debugIndex >= 0)
            {
                ownMenu.add(fDebugMenu, debugIndex);
            }
            else
            {
                ownMenu.add(fDebugMenu);
            }
        }

        // When a menu with the same text as fClientMenuInfo.fTrueDesktopMenu is
        // added to the menu bar, remove the desktop, window and debug menus and
        // augment the menu bar again.
        if (ownMenu.getClientProperty(MENU_CONTAINER_LISTENER_KEY) == null)
        {
            // Because the key is still set when the listener calls augmentClientMenuBar again,
            // that nested call installs no second listener.
            final JMenuBar clientBar = ownMenu;
            ContainerAdapter clientBarMenuListener = new ContainerAdapter()
            {
                public void componentAdded(ContainerEvent e)
                {
                    Component child = e.getChild();

                    if (child instanceof JMenu)
                    {
                        // Matching is by menu text, ignoring case, against the frame's true
                        // desktop menu.
                        if (((JMenu)fClientMenuInfo.fTrueDesktopMenu).getText()
                            .equalsIgnoreCase(((JMenu)child).getText()))
                        {
                            // Deferred with invokeLater, so the rebuild runs after the current add
                            // has finished rather than inside the container event.
                            EventQueue.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    // Every container listener on the bar is detached for the
                                    // rebuild, because removing menus and augmenting again would
                                    // otherwise fire componentAdded back into this listener. The
                                    // same array is reattached at the end.
                                    ContainerListener[] listeners = clientBar.getContainerListeners();
                                    for (ContainerListener l : listeners)
                                    {
                                        clientBar.removeContainerListener(l);
                                    }

                                    clientBar.remove(fClientMenuInfo.fTrueDesktopMenu);
                                    clientBar.remove(fClientMenuInfo.fTrueWindowMenu);
                                    if (fDebugMenu != null)
                                    {
                                        clientBar.remove(fDebugMenu);
                                        fDebugMenu.dispose();
                                        fDebugMenu = null;
                                    }

                                    fClientMenuInfo.fClientDesktopMenu = null;
                                    fClientMenuInfo.fClientWindowMenu = null;

                                    // Runs the full augment again, including the group DEBUG check
                                    // and the insertion of a new debug menu.
                                    augmentClientMenuBar(clientBar);

                                    for (ContainerListener l : listeners)
                                    {
                                        clientBar.addContainerListener(l);
                                    }
                                }
                            });
                        }
                    }
                }
            };

            clientBar.addContainerListener(clientBarMenuListener);
            clientBar.putClientProperty(MENU_CONTAINER_LISTENER_KEY,
                                        clientBarMenuListener);
        }
    }

    @Override
    protected void restoreClientMenuBar(JMenuBar ownMenu)
    {
        // De-install the ContainerListener used in augmentClientMenuBar().
        ContainerListener clientBarMenuListener = (ContainerListener)ownMenu.getClientProperty(MENU_CONTAINER_LISTENER_KEY);
        // The listener is removed and its key cleared before the superclass restore, so it is not
        // active while the bar is restored, and a later augment installs a fresh one.
        if (clientBarMenuListener != null)
        {
            ownMenu.putClientProperty(MENU_CONTAINER_LISTENER_KEY, null);
            ownMenu.removeContainerListener(clientBarMenuListener);
        }

        super.restoreClientMenuBar(ownMenu);
        // Runs after the superclass restore; the menu is disposed and the field cleared, so a
        // later augment creates a new debug menu.
        if (fDebugMenu != null)
        {
            ownMenu.remove(fDebugMenu);
            fDebugMenu.dispose();
            fDebugMenu = null;
        }
    }
}
