/*
 * Shows a single shared dialog for viewing and editing the build configurations of the Explorer's
 * current project. The left column lists configurations grouped by product, with a bold header and
 * a single-selection list for each product, and is rebuilt from BuildController by
 * rebuildSelector. The right column shows tabs from the selected configuration's target settings
 * panels, filled by selectConfiguration. The add, remove and copy buttons change configurations
 * through BuildController and then call rebuildSelector and usually selectConfiguration. Both of
 * those methods run their work through MJUtilities.runOnEventDispatchThread and share fLists,
 * which each rebuild replaces, and fListener, which each rebuild moves to the newly listed
 * configurations.
 */
package com.mathworks.mde.explorer.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.BuildSettingsPanel;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.BuildController;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.Holder;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BuildConfigurationDialog extends MJDialog {
    /**
     * Resource bundle that supplies the dialog title, button labels and tooltips.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer"); //$NON-NLS-1$
    private final MJPanel fSettingsPanel;
    private final MJPanel fSelectorPanel;
    /**
     * Single permit taken with tryAcquire in selectConfiguration, so a selection request that
     * arrives while another is still being applied is dropped instead of nesting. This can happen
     * when the list selection listener fires because selectConfiguration itself sets a list's
     * selected index.
     */
    private final Semaphore fSelectionChangeLock = new Semaphore(1);
    /** Repaints the selector lists whenever a watched configuration changes. */
    private final ChangeListener fListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent argEvent) {
            // fLists stays null until the first rebuildSelector run, so a change event before then
            // does nothing.
            if (fLists != null) {
                for (MJList list : fLists) {
                    list.revalidate();
                    list.repaint();
                }
            }
        }
    };
    /**
     * Enabled by selectConfiguration only when the selected configuration's target has more than
     * one configuration.
     */
    private final MJButton fRemoveButton;
    /**
     * One list per product, in the product map's iteration order. Each rebuild assigns a new
     * Vector, so a reference to an older list no longer points at what is shown.
     */
    private List<MJList> fLists;
    /**
     * Created lazily by getInstance and then reused, so the layout is built once while the list
     * contents are refreshed on every show.
     */
    private static BuildConfigurationDialog sInstance;

    /**
     * Builds only the fixed layout and buttons. The configuration lists stay empty until show
     * calls rebuildSelector.
     */
    private BuildConfigurationDialog() {
        super((Frame) SwingUtilities.windowForComponent(Explorer.getInstance()), sRes.getString("dialog.buildconfig"));
        setSize(702, 496);
        // Centering relies on the size set on the line above.
        WindowUtils.centerWindowOnParent(this);
        setLayout(new GridBagLayout());

        fSettingsPanel = new MJPanel(new BorderLayout());

        fSelectorPanel = new MJPanel();
        final LineBorder selectorBorder = new LineBorder(new Color(169, 167, 188));
        fSelectorPanel.setBorder(selectorBorder);
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        MJButton closeButton = new MJButton(sRes.getString("button.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides the dialog rather than disposing of it, so the singleton can be shown
                // again.
                setVisible(false);
            }
        });
        // Use Forms to build the button bar
        JPanel buttonBar = ButtonBarFactory.buildOKCancelHelpBar(
                closeButton, new MJButton(sRes.getString("button.build")),
                new MJButton(sRes.getString("button.help")));
        // The dropdown's popup is filled by the customizer below, so the menu lists the targets
        // available when it is opened.
        DropdownButton addButton = new DropdownButton(MiscellaneousIcon.ADD_ENTRY.getIcon()) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(36, 24);
            }
        };
        addButton.setToolTipText(sRes.getString("button.add.config"));
        addButton.setPopupMenuCustomizer(new PopupMenuCustomizer() {
			@Override
			public void customize(JPopupMenu popupMenu) {
				// Clears the menu first so entries from an earlier opening do not pile up.
				popupMenu.removeAll();
				// One menu group per product, separated from each other
				for (Iterator iterator = BuildController.getAvailableTargetsByProduct().values().iterator(); iterator.hasNext();) {
					// The iterator is raw, so each product's value is cast to its list of targets.
					for (final BuildTarget target : (List<BuildTarget>) iterator.next()) {
			            popupMenu.add(new MJAbstractAction(target.getName()) {
			                public void actionPerformed(ActionEvent e) {
			                    Project project = Explorer.getInstance().getCurrentProject();
			                    String targetBaseName = target.getName();
			                    String uniqueTargetName = targetBaseName;
			                    // Appends 1, 2, … to the target name until the name is unused
			                    // within that target. For example, if "Foo" and "Foo1" exist, the
			                    // loop tries "Foo", then "Foo1", then settles on "Foo2".
			                    for (int i = 1; BuildController.hasConfigurationByName(target, project, uniqueTargetName); i++) {
			                        uniqueTargetName = (targetBaseName + i);
			                    }
			                    BuildConfiguration newConfig = target.createConfiguration(project, uniqueTargetName);
			                    BuildController.addConfiguration(project, newConfig);
			                    // The selector is rebuilt before selecting, so the new
			                    // configuration is already in a list. Passing editName true then
			                    // starts name editing on its first settings tab.
			                    rebuildSelector();
			                    selectConfiguration(project, newConfig, true);
			                }
			            });
					}
					// A separator goes only between product groups, never after the last one.
					if (iterator.hasNext()) {
						popupMenu.addSeparator();
					}
		        }
			}
        });
        fRemoveButton = new MJButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon()) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(25, 24);
            }
        };
        fRemoveButton.setToolTipText(sRes.getString("button.delete.config"));
        fRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each list before the selected one adds its full size, and the selected list adds
                // its selected index. The result is the position to reselect after the deletion.
                int overallIndex = 0;
                Project project = Explorer.getInstance().getCurrentProject();

                // Only the first list with a selection counts. For example, with lists of sizes 3
                // and 2 and index 1 selected in the second list, overallIndex becomes 3 + 1 = 4.
                // If no list is selected, nothing is deleted and overallIndex ends up as the total
                // entry count.
                for (MJList list : fLists) {
                    if (list.getSelectedIndex() >= 0) {
                        overallIndex += list.getSelectedIndex();
                        BuildController.deleteConfiguration(project, (BuildConfiguration) list.getSelectedValue());
                        break;
                    } else {
                        overallIndex += list.getModel().getSize();
                    }
                }
                rebuildSelector();
                // Select the same overall index, or the last entry if it no longer exists
                int runningCount = 0;
                boolean selected = false;
                MJList lastList = null;
                for (MJList list : fLists) {
                    // Continuing the example: after the deletion the second list holds 1 entry.
                    // The check 3 + 1 > 4 fails, runningCount becomes 4 and the loop ends without
                    // a match, so the fallback below selects index 0 of the last list.
                    if (runningCount + list.getModel().getSize() > overallIndex) {
                        // The element we want falls in this list
                        list.setSelectedIndex(overallIndex - runningCount);
                        selected = true;
                        break;
                    }
                    runningCount += list.getModel().getSize();
                    lastList = list;
                }
                // Also covers the case where nothing was selected, because an overallIndex equal
                // to the total count always falls past the end.
                if (!selected && lastList != null) {
                    lastList.setSelectedIndex(lastList.getModel().getSize() - 1);
                }
            }
        });
        MJButton copyButton = new MJButton(CommonIcon.COPY.getIcon()) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(25, 24);
            }
        };
        copyButton.setToolTipText(sRes.getString("button.copy.config"));
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Project project = Explorer.getInstance().getCurrentProject();
                BuildConfiguration newConfig = null;

                // Copies from the first list that has a selection. When no list has one, newConfig
                // stays null, so the selector is rebuilt and nothing is selected.
                for (MJList list : fLists) {
                    if (list.getSelectedIndex() < 0) {
                        continue;
                    }
                    BuildConfiguration config = (BuildConfiguration) list.getSelectedValue();
                    BuildTarget target = config.getTarget();
                    String targetBaseName = target.getName();
                    String uniqueTargetName = targetBaseName;
                    for (int i = 1; BuildController.hasConfigurationByName(target, project, uniqueTargetName); i++) {
                        // Need to ensure we're unique within this target
                        uniqueTargetName = (targetBaseName + i);
                    }
                    // The copy is named from the target's base name, not from the source
                    // configuration's name. Copying any "Foo" configuration while "Foo" exists
                    // yields "Foo1", or the next free number.
                    newConfig = target.copyConfiguration(config, uniqueTargetName);
                    BuildController.addConfiguration(project, newConfig);
                    break;
                }

                rebuildSelector();
                if (newConfig != null) {
                    selectConfiguration(project, newConfig, true);
                }
            }
        });
        buttonPanel.add(addButton);
        buttonPanel.add(fRemoveButton);
        buttonPanel.add(copyButton);

        // Grid layout: row 0 holds the selector (fixed width) and the settings panel (takes the
        // extra width). Row 1 holds the add, remove and copy buttons next to a filler. Row 2 holds
        // the button bar across both columns.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 1d;
        c.weightx = 0d;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 4, 8);
        // Reports the selector panel's preferred size as both preferred and minimum size, so the
        // left column always takes the width of its widest list. Horizontal scrolling is turned
        // off for the same reason.
        MJScrollPane scrollPane = new MJScrollPane(fSelectorPanel) {
            @Override
            public Dimension getPreferredSize() {
                return fSelectorPanel.getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                return fSelectorPanel.getPreferredSize();
            }
        };
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        add(scrollPane, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.insets = new Insets(10, 0, 4, 10);
        add(fSettingsPanel, c);
        c.gridy = 1;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0d;
        c.weighty = 0d;
        c.insets = new Insets(0, 10, 4, 8);
        add(buttonPanel, c);
        c.gridx = 1;
        // Transparent empty panel that fills the cell beside the small button row.
        MJPanel intermediatePanel = new MJPanel();
        intermediatePanel.setOpaque(false);
        add(intermediatePanel, c);
        c.gridy = 2;
        c.gridx = 0;
        c.gridwidth = 2;
        c.insets = new Insets(16, 0, 9, 10);
        add(buttonBar, c);
    }

    @Override
    public void show() {
        super.show();
        rebuildSelector();
        Project project = Explorer.getInstance().getCurrentProject();
        BuildConfiguration initialConfig = BuildController.getDefaultBuildConfiguration(project);
        selectConfiguration(project, initialConfig, false);
    }
    
    /**
     * Replaces the settings tabs with one tab per entry in the configuration's target settings
     * panels, pointing each panel at this project and configuration. It then makes the lists'
     * selection match, can start name editing, and updates the remove button.
     */
    public void selectConfiguration(final Project project, final BuildConfiguration config, final boolean editName) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Ignore this request if a prior request is still in progress
                if (!fSelectionChangeLock.tryAcquire()) {
                    return;
                }

                // Clears the previous tabs before the new tabbed pane is built.
                fSettingsPanel.removeAll();
                fSettingsPanel.revalidate();
                fSettingsPanel.repaint();
                MJTabbedPane tabbedPane = new MJTabbedPane();
                // Holder keeps the first panel in map order reachable from the later Runnable,
                // which can only capture a final variable.
                final Holder<BuildSettingsPanel> firstPanel = new Holder<BuildSettingsPanel>();
                for (Map.Entry<String, BuildSettingsPanel> entry : config.getTarget().getSettingsPanels().entrySet()) {
                    entry.getValue().setConfiguration(project, config);
                    tabbedPane.addTab(entry.getKey(), entry.getValue().getComponent());
                    if (firstPanel.get() == null) {
                        firstPanel.set(entry.getValue());
                    }
                }
                fSettingsPanel.add(tabbedPane, BorderLayout.CENTER);
                fSettingsPanel.revalidate();
                fSettingsPanel.repaint();
                // Make sure this config is selected in the lists
                for (MJList list : fLists) {
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        // Skipping an index that is already selected avoids firing the selection
                        // listener again for no change.
                        if (list.getModel().getElementAt(i).equals(config) && list.getSelectedIndex() != i) {
                            list.setSelectedIndex(i);
                        }
                    }
                }
                // A target with no settings panels leaves firstPanel empty, so no name edit is
                // requested.
                if (editName && firstPanel.get() != null) {
                    // Request edit of name once the current event has been processed
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            firstPanel.get().editConfigurationName();
                        }
                    });
                }
                // Disabling removal at one configuration ensures a target cannot be left without
                // configurations through this button.
                fRemoveButton.setEnabled(BuildController.getConfigurationsByTarget(config.getTarget(), project).size() > 1);

                fSelectionChangeLock.release();
            }
        });
    }

    /**
     * Detaches fListener from the configurations listed before, clears the selector panel, and
     * then adds a header and a list for each product. It ends with a filler panel and attaches
     * fListener to every configuration now listed.
     */
    private void rebuildSelector() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Detaching first stops configurations from the old lists from repainting stale
                // lists, and stops a configuration that is listed again from receiving the
                // listener twice.
                if (fLists != null) {
                    for (MJList list : fLists) {
                        for (int i = 0; i < list.getModel().getSize(); i++) {
                            ((BuildConfiguration) list.getModel().getElementAt(i)).removeChangeListener(fListener);
                        }
                    }
                }
                fSelectorPanel.removeAll();
                fSelectorPanel.revalidate();
                fSelectorPanel.repaint();
                fSelectorPanel.setLayout(new GridBagLayout());
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.weightx = 1.0d;
                gridBagConstraints.weighty = 0d;
                gridBagConstraints.anchor = GridBagConstraints.NORTH;
                gridBagConstraints.insets = new Insets(0, 0, 0, 0);
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                // Stays white if the project has no products. Otherwise it takes the last list's
                // background, so the filler below matches the lists.
                Color listColor = Color.WHITE;
                fLists = new Vector<MJList>();
                final Project project = Explorer.getInstance().getCurrentProject();
                Map<String, List<BuildConfiguration>> productMap = BuildController.getOrInitConfigurationsByProduct(project);
                for (final Map.Entry<String, List<BuildConfiguration>> configEntry : productMap.entrySet()) {
                    MJLabel productLabel = new MJLabel(" " + configEntry.getKey()) { //$NON-NLS-1$
                        @Override
                        public Dimension getPreferredSize() {
                            // A leading space indents the product name. The height is stretched by
                            // 1.5, so a natural height of 16 becomes 24.
                            return new Dimension((int) super.getPreferredSize().getWidth(), (int) (super.getPreferredSize().getHeight() * 1.5));
                        }

                        @Override
                        public Dimension getMinimumSize() {
                            return getPreferredSize();
                        }
                    };
                    productLabel.setBackground(new Color(206, 215, 222));
                    productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD));
                    fSelectorPanel.add(productLabel, gridBagConstraints);
                    gridBagConstraints.gridy += 1;
                    final MJList list = new MJList() {
                        @Override
                        public Dimension getPreferredSize() {
                            // Adds 10 pixels to the width the list would otherwise request.
                            return new Dimension((int) (super.getPreferredSize().getWidth() + 10), (int) super.getPreferredSize().getHeight());
                        }
                    };
                    listColor = list.getBackground();
                    list.setBorder(null);
                    list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    list.setCellRenderer(new ConfigurationRenderer());
                    list.setListData(configEntry.getValue().toArray(new BuildConfiguration[0]));
                    // Choosing an entry loads it and clears every other list, so at most one list
                    // holds a selection, which the remove and copy handlers depend on. The
                    // clearSelection calls fire this listener with index -1, and the check on the
                    // next line ignores those events.
                    list.addListSelectionListener(new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent event) {
							if (list.getSelectedIndex() > -1) {
								BuildConfigurationDialog.this.selectConfiguration(project, (BuildConfiguration) list.getSelectedValue(), false);
								// Now clear any selection from other lists
								for (MJList controlList : fLists) {
									if (controlList != list) {
										controlList.clearSelection();
									}
								} 
							}
						}
                    });
                    fLists.add(list);
                    fSelectorPanel.add(list, gridBagConstraints);
                    gridBagConstraints.gridy += 1;
                }
                // The filler takes all remaining height (weighty 1), so the headers and lists stay
                // packed at the top.
                MJPanel padPanel = new MJPanel();
                padPanel.setBackground(listColor);
                gridBagConstraints.weighty = 1d;
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                fSelectorPanel.add(padPanel, gridBagConstraints);
                // The listener is attached only after all lists exist, so a change event triggers
                // revalidation of the complete set.
                for (MJList list : fLists) {
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        ((BuildConfiguration) list.getModel().getElementAt(i)).addChangeListener(fListener);
                    }
                }
                fSelectorPanel.revalidate();
                fSelectorPanel.repaint();
                repaint();
            }
        });
    }

    /**
     * Creates the dialog on the first call and returns that same instance afterwards.
     */
    public static BuildConfigurationDialog getInstance() {
        if (sInstance == null) {
            sInstance = new BuildConfigurationDialog();
        }
        return sInstance;
    }

    /**
     * Draws each entry as its configuration's name with its target's icon, using 2-pixel padding
     * and the list's selection or normal colors.
     */
    private static class ConfigurationRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            BuildConfiguration config = (BuildConfiguration) value;
            setText(config.getName());
            setIcon(config.getTarget().getIcon());
            setIconTextGap(6);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setOpaque(true);
            // The renderer returns itself, so one component is reconfigured for every cell it
            // draws.
            return this;
        }
    }
}
