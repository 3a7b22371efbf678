/*
 * Builds the file-browser panel: an address bar with optional toolbars on top, and a split pane
 * holding the document table above a detail viewer. Selecting a row in the table shows its first
 * document in the detail viewer, and navigating elsewhere clears the viewer. The split-pane
 * divider position is stored in ExplorerPrefs as a collapsed flag, a pixel size and a percentage
 * ratio. It is restored on the panel's first layout and again in a deferred task. Saving is
 * disabled until that first restore, so the divider moves made during startup never overwrite the
 * stored values.
 */
package com.mathworks.mde.explorer;

import com.mathworks.api.explorer.NewFileTemplate;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.actions.ContextMenuSections;
import com.mathworks.mde.explorer.actions.DocumentActions;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.control.PathMonitor;
import com.mathworks.mde.explorer.datatransfer.FileTransferHandler;
import com.mathworks.mde.explorer.datatransfer.VariableTransferHandler;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentHistory;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mde.explorer.providers.MATFileMenuContributor;
import com.mathworks.mde.explorer.util.PrefUtils;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mde.explorer.widgets.AddressBar;
import com.mathworks.mde.explorer.widgets.DetailViewer;
import com.mathworks.mde.explorer.widgets.SearchCriteria;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTableColumns;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableColumn;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTablePair;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableSelectionListener;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.DynamicMenuContributor;
import com.mathworks.widgets.DynamicMenuSection;
import com.mathworks.widgets.DynamicMenuUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExplorerView
{
    /**
     * Runs once, when the class loads, so JIDE is set up before any instance builds its table.
     */
    static
    {
        // The Explorer view is made up of Jide components that require explicit
        // initialization.
        MJUtilities.initJIDE();
    }

    private final DocumentTable fTable;
    private final MJPanel fTop;
    private final MJPanel fComponent;
    private final MJSplitPane fSplitPane;
    private final DetailViewer fDetailViewer;
    private final AddressBar fAddressBar;
    private final WorkMonitor fWorkMonitor;

    /**
     * Stays false until the first doLayout of fComponent has restored the divider from prefs.
     * While it is false, divider moves are not saved.
     */
    private boolean fDividerSavingEnabled;
    /**
     * Holds a single permit. The divider listener only tries to take it, so a divider event that
     * arrives while a save pass holds the permit is dropped instead of waiting.
     */
    private final Semaphore fDetailViewerChangeLock;
    /**
     * When false, no divider position or collapsed flag is ever written to prefs, though stored
     * values are still read.
     */
    private final boolean fSaveDetailViewerSizeEnabled;

    /**
     * Null until setLowerToolBar is called. fTop's fixed height includes this toolbar only when it
     * is set.
     */
    private JToolBar fLowerToolbar;
    private JToolBar fUpperToolbar;

    public ExplorerView(
            final DocumentContext context,
            final PathMonitor pathMonitor,
            final DocumentHistory history,
            final WorkMonitor workMonitor,
            final boolean saveDetailViewerSizeEnabled,
            final GroupingTableColumn<Document>... columns)
    {
        fWorkMonitor = workMonitor;

        fSaveDetailViewerSizeEnabled = saveDetailViewerSizeEnabled;

        // The three callbacks let the viewer expand itself from the saved ratio, collapse itself,
        // or grow by a pixel amount.
        fDetailViewer = new DetailViewer(
                context,
                new Runnable()
        {
            public void run()
            {
                expandDetailViewer(true);
            }
        },
                new Runnable()
        {
            public void run()
            {
                collapseDetailViewer();
            }
        },
                new ParameterRunnable<Integer>()
        {
            public void run(final Integer px)
            {
                // Moves the divider up by px, growing the viewer, and clamps it between the table
                // header height and the collapsed location. With the divider at 400, px 50, header
                // 20 and max 500, the result is 350. With px -150 the raw value is 550, which is
                // clamped to 500, fully collapsed.
                fSplitPane.setDividerLocation(
                        Math.min(
                                getCollapsedLocation(),
                                Math.max(
                                        fTable.getTableHeader().getHeight(),
                                        fSplitPane.getDividerLocation() - px)));
            }
        }
        );
        fDetailViewer.getComponent().setName("DetailViewer");
        fDetailViewerChangeLock = new Semaphore(1);

        fAddressBar = new AddressBar(context, history, fWorkMonitor);
        fAddressBar.getComponent().setName("AdressBar");

        // Empty, so the table starts with no locked columns.
        final Vector<GroupingTablePair<Document>> lockedColumns = new Vector<GroupingTablePair<Document>>();

        fTable = new DocumentTable(context, fWorkMonitor, Arrays.asList(columns), lockedColumns);
        fTable.setName("DocumentTable");

        // Overriding setBorder means any border set later on the scroller is replaced by null.
        final MJScrollPane scroller = new MJScrollPane(fTable)
        {
            @Override
            public void setBorder(final Border border)
            {
                // The scroller never shows a border.
                super.setBorder(null);
            }
        };

        // The table goes in as the first component and the viewer as the second. The divider
        // location is the table's extent, and max minus location is the viewer's size.
        fSplitPane = new MJSplitPane(SwingConstants.HORIZONTAL, true);
        fSplitPane.add(scroller);
        fSplitPane.add(fDetailViewer.getComponent());
        fSplitPane.setDividerSize(2);
        fSplitPane.setBorder(null);

        fComponent = new MJPanel(new BorderLayout(0, 0))
        {
            // Restore the detail viewer size on the first layout.
            @Override
            public void doLayout()
            {
                super.doLayout();
                // Runs after super.doLayout, so the split pane already has its real size and
                // getMaximumDividerLocation is meaningful when the prefs are applied. Saving is
                // switched on only after this first restore.
                if (!fDividerSavingEnabled)
                {
                    syncDetailViewerSizeFromPrefs();
                    fDividerSavingEnabled = true;
                }
            }
        };

        // The height is fixed, with minimum, preferred and maximum all equal. It is the address
        // bar height plus the lower toolbar height when one is set, while the width follows the
        // superclass maximum. The upper toolbar's height is not counted.
        fTop = new MJPanel(new BorderLayout(0, 0))
        {
            @Override
            public Dimension getMaximumSize()
            {
                if (fLowerToolbar != null)
                {
                    return new Dimension(
                            (int) super.getMaximumSize().getWidth(),
                            (int) (fAddressBar.getComponent().getPreferredSize().getHeight()
                                    + fLowerToolbar.getPreferredSize().getHeight()));
                }
                else
                {
                    return new Dimension(
                            (int) super.getMaximumSize().getWidth(),
                            (int) fAddressBar.getComponent().getPreferredSize().getHeight());
                }
            }

            @Override
            public Dimension getMinimumSize()
            {
                return getMaximumSize();
            }

            @Override
            public Dimension getPreferredSize()
            {
                return getMaximumSize();
            }

        };

        fTop.add(fAddressBar.getComponent(), BorderLayout.CENTER);

        fComponent.add(fTop, BorderLayout.NORTH);
        fComponent.add(fSplitPane, BorderLayout.CENTER);
        // Focus traversal into the panel starts at the table's scroller, not at the address bar.
        fComponent.setFocusTraversalPolicy(
                new DefaultFocusTraversalPolicy()
        {
            @Override
            public Component getFirstComponent(Container cont)
            {
                return scroller;
            }
        });

        // No borders on the scroller or the split pane
        scroller.setBorder(null);
        scroller.setViewportBorder(null);
        fSplitPane.setBorder(null);

        // Give the TableViewer all the extra size during a window resize.
        fSplitPane.setResizeWeight(1.0);

        fTable.addSelectionListener(
                new GroupingTableSelectionListener<Document>()
        {
            public void valueChanged(final List<Document> docs)
            {
                // An empty selection leaves the previous document in the viewer. With several rows
                // selected, only the first is shown.
                if (docs.size() > 0)
                {
                    fDetailViewer.setDocument(docs.get(0));
                }
            }
        }
        );

        fSplitPane.addPropertyChangeListener(
                "dividerLocation",
                new PropertyChangeListener()
        {

            public void propertyChange(PropertyChangeEvent e)
            {
                // At the collapsed location only the flag is set, and the old size and ratio are
                // kept so a later expand can restore them. Any other position clears the flag and
                // stores both size and ratio.
                if (fDividerSavingEnabled && fSaveDetailViewerSizeEnabled)
                {
                    if (fDetailViewerChangeLock.tryAcquire())
                    {
                        try
                        {
                            if (fSplitPane.getDividerLocation() == getCollapsedLocation())
                            {
                                ExplorerPrefs.DETAIL_VIEWER_COLLAPSED.setBoolean(true);
                            }
                            else
                            {
                                ExplorerPrefs.DETAIL_VIEWER_COLLAPSED.setBoolean(false);
                                saveDetailViewerSize();
                            }
                        }
                        finally
                        {
                            fDetailViewerChangeLock.release();
                        }
                    }
                }
            }
        }
        );

        context.addNavigationListener(
                new DocumentNavigationListener()
        {
            // Each navigation clears the viewer, so a document from the previous list is not left
            // on display.
            public void navigationChange(DocumentList fromList, DocumentList toList)
            {
                // we don't want to keep around the old selection
                fDetailViewer.setDocument(null);
            }
        }
        );

        fTable.addMouseListener(
                new PopupListener()
        {
            public void showPopup(MouseEvent mouseEvent)
            {
                @SuppressWarnings("unchecked")
                List<Document> selectedItems = fTable.getSelectedItems();
                // The MAT-file contributor is added ahead of the document actions. The comparator
                // then orders the menu sections by their ContextMenuSections index.
                DynamicMenuContributor docActions = DocumentActions.getContributor();
                final List<DynamicMenuContributor> contributors = new LinkedList<DynamicMenuContributor>();
                contributors.add(new MATFileMenuContributor());
                contributors.add(docActions);
                // getGroupRows keys are row indices. A right-click on a group header row shows no
                // menu at all.
                if (!fTable.getGroupingModel().getGroupRows().keySet().contains(
                        fTable.rowAtPoint(mouseEvent.getPoint())))
                {
                    //Let's not bother putting up a menu if the
                    //user right clicks on a group row.
                    DynamicMenuUtils.showPopupMenu(
                            fTable,
                            mouseEvent.getPoint(),
                            contributors,
                            selectedItems.toArray(new Document[selectedItems.size()]),
                            new Comparator<DynamicMenuSection>()
                    {
                        @Override
                        public int compare(DynamicMenuSection a, DynamicMenuSection b)
                        {
                            return ContextMenuSections.indexOf(a) - ContextMenuSections.indexOf(b);
                        }
                    },
                            new DynamicMenuSection[0]);
                }
            }
        }
        );

        // Without a path monitor, no icon or main-file affordances are registered and no repaint
        // follows path changes.
        if (pathMonitor != null)
        {
            for (final GroupingTableColumn<Document> column : columns)
            {
                // The icon column gets two overlays: a path warning when the monitor reports one
                // for the file, and an error icon when the document's file does not exist.
                if (column.equals(DocumentTableColumns.ICON.getColumn()))
                {
                    column.registerAffordance(
                            DocumentIcon.PATH_WARNING.getIcon(),
                            new Predicate<Document>()
                    {
                        public boolean accept(Document f)
                        {
                            return pathMonitor.hasWarning(f.getFile());
                        }
                    }
                    );

                    column.registerAffordance(
                            DocumentIcon.ERROR.getIcon(),
                            new Predicate<Document>()
                    {
                        public boolean accept(Document f)
                        {
                            return !f.exists();
                        }
                    }
                    );
                }
                else if (column.equals(DocumentTableColumns.NAME.getColumn()))
                {
                    // The predicate looks up the current project on every call, so the bold font
                    // and the designation text follow the project as navigation changes. It only
                    // matches when both the project and its main file are non-null.
                    final Predicate<Document> mainFileFilter = new Predicate<Document>()
                    {
                        public boolean accept(Document doc)
                        {
                            Project project = DocumentUtils.getProject(fTable.getContext().getCurrent());
                            return project != null && project.getMainFile() != null && project.getMainFile().equals(doc.getFile());
                        }
                    };

                    column.registerAffordance(new Font("SansSerif", Font.BOLD, 10), mainFileFilter);
                    column.registerAffordance(ExplorerResources.getString("project.mainfile.designation"), mainFileFilter);
                }
            }

            // A path change can alter hasWarning for any row, so the whole table is revalidated
            // and repainted.
            pathMonitor.addChangeListener(
                    new ChangeListener()
            {
                public void stateChanged(ChangeEvent ce)
                {
                    fTable.revalidate();
                    fTable.repaint();
                }
            }
            );
        }

        // This is a second restore, queued on the event thread after construction finishes. It
        // applies the same prefs as the first-layout restore.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                syncDetailViewerSizeFromPrefs();
            }
        });

        // The default sort applies only if the NAME column is among those passed in.
        for (final GroupingTableColumn<Document> column : columns)
        {
            // Sort by name by default
            if (DocumentTableColumns.NAME.getColumn().equals(column))
            {
                fTable.getGroupingModel().sort(column);
            }
        }
        PrefUtils.manageFonts(fDetailViewer.getComponent());
        PrefUtils.manageFonts(getTable());
        PrefUtils.manageTextColor(fDetailViewer.getComponent());
        PrefUtils.manageTextColor(getTable());
        PrefUtils.manageBackgroundColor(fDetailViewer.getComponent());
        PrefUtils.manageBackgroundColor(getTable());

        // Key bindings are installed later on the event thread, not during construction.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                DocumentActions.installKeyBindings(fTable, false);
            }
        });

        // One handler serves both dragging files out and dropping files in. The variable handler
        // only receives drops.
        FileTransferHandler fileHandler = new FileTransferHandler();
        fTable.addSendHandler(fileHandler);
        fTable.addReceiveHandler(fileHandler);

        VariableTransferHandler varHandler = new VariableTransferHandler();
        fTable.addReceiveHandler(varHandler);

        fTable.getAccessibleContext().setAccessibleName(
                "MATLAB Current Directory Browser");
    }

    /**
     * The size is the viewer's pixel height, max minus location, and the ratio is the divider
     * location as a truncated percentage of max. With max 500 and location 350, size is 150 and
     * ratio is 70.
     */
    private void saveDetailViewerSize()
    {
        if (fSaveDetailViewerSizeEnabled)
        {
            ExplorerPrefs.DETAIL_VIEWER_SIZE.setInt(
                    fSplitPane.getMaximumDividerLocation()
                    - fSplitPane.getDividerLocation());
            ExplorerPrefs.DETAIL_VIEWER_RATIO.setInt(
                    (int)(100*((double)fSplitPane.getDividerLocation() /
                                fSplitPane.getMaximumDividerLocation())));
        }
    }

    public WorkMonitor getWorkMonitor()
    {
        return fWorkMonitor;
    }

    /**
     * Replaces any earlier upper toolbar and places the new one to the east of the address bar.
     */
    public void setUpperToolBar(final JToolBar upperToolbar)
    {
        if (fUpperToolbar != null)
        {
            fTop.remove(fUpperToolbar);
        }
        fUpperToolbar = upperToolbar;
        fTop.add(fUpperToolbar, BorderLayout.EAST);
    }

    /**
     * Replaces any earlier lower toolbar and places the new one below the address bar. Because
     * fTop's fixed height includes it, setting one makes the top area taller.
     */
    public void setLowerToolBar(final JToolBar lowerToolbar)
    {
        if (fLowerToolbar != null)
        {
            fTop.remove(fLowerToolbar);
        }
        fLowerToolbar = lowerToolbar;
        fTop.add(fLowerToolbar, BorderLayout.SOUTH);
    }

    /**
     * Used as the viewer's height when no size or ratio has been saved.
     */
    private int getDefaultExpandedSize()
    {
        return (int) fDetailViewer.getComponent().getPreferredSize().getHeight();
    }

    /**
     * At the maximum divider location, the viewer is given no height.
     */
    private int getCollapsedLocation()
    {
        // Collapse so that the detail viewer is hidden.
        return fSplitPane.getMaximumDividerLocation();
    }

    public void setSearchCriteria(final SearchCriteria criteria)
    {
        fTable.setFilter(criteria);
    }

    /**
     * Reads only the collapsed flag to pick the branch. Non-auto expand then prefers the saved
     * pixel size over the ratio.
     */
    private void syncDetailViewerSizeFromPrefs()
    {
        MJUtilities.runOnEventDispatchThread(
                new Runnable()
        {
            public void run()
            {
                if (ExplorerPrefs.DETAIL_VIEWER_COLLAPSED.getBoolean())
                {
                    collapseDetailViewer();
                }
                else
                {
                    expandDetailViewer(false);
                }
            }
        }
        );
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void renameNewFile(Document doc, NewFileTemplate template)
    {
        fTable.renameNewFile(doc, template);
    }

    public void renameNewDirectory(Document newDir)
    {
        fTable.renameNewDirectory(newDir);
    }

    /**
     * With autoExpand and a saved ratio, the ratio wins: ratio 70 and max 500 put the divider at
     * 350, but never above the header height. Otherwise a saved size gives max minus size, so size
     * 150 and max 500 also give 350. With neither saved, the viewer's preferred height is used.
     */
    public void expandDetailViewer(final boolean autoExpand)
    {
        if (autoExpand && ExplorerPrefs.DETAIL_VIEWER_RATIO.getInt() > 0)
        {
            fSplitPane.setDividerLocation((int)Math.max(
                        fTable.getTableHeader().getHeight(),
                        (ExplorerPrefs.DETAIL_VIEWER_RATIO.getInt() / 100.0) *
                        fSplitPane.getMaximumDividerLocation()));
        }
        else if (ExplorerPrefs.DETAIL_VIEWER_SIZE.getInt() > 0)
        {
            fSplitPane.setDividerLocation(Math.max(
                        fTable.getTableHeader().getHeight(),
                        fSplitPane.getMaximumDividerLocation() -
                        ExplorerPrefs.DETAIL_VIEWER_SIZE.getInt()));
        }
        else
        {
            int expandedSize = getDefaultExpandedSize();

            // Only on a restore, not on an auto expand, a default height above 35% of the pane
            // collapses the viewer instead. For example, a preferred height of 200 against a max
            // of 500 exceeds the 175 threshold, so the viewer collapses. An auto expand in the
            // same case would put the divider at 300.
            if (!autoExpand && expandedSize > (0.35 * fSplitPane.getMaximumDividerLocation()))
            {
                // Collapse the detail viewer if the default size is a significant percentage
                // of the split pane.
                collapseDetailViewer();
            }
            else
            {
                fSplitPane.setDividerLocation(fSplitPane.getMaximumDividerLocation() - expandedSize);
            }
        }
    }

    /**
     * When saving is enabled, the divider listener records this position as the collapsed flag and
     * keeps the stored size.
     */
    public void collapseDetailViewer()
    {
        fSplitPane.setDividerLocation(getCollapsedLocation());
    }

    public DocumentTable getTable()
    {
        return fTable;
    }
}
