/*
 * Shows a single settings window for a deployment project, with one tab for each param set of the
 * configuration's target and an editor widget for each visible param. Edits go from a widget's
 * change listener into the configuration. Configuration property events come back through
 * fParamListener, which updates the matching widget's enabled state or data on the event dispatch
 * thread and requests validation. fValidator runs the target's validation, groups the messages by
 * param key, and shows or clears a message on every widget. invoke builds the singleton on first
 * use and shows it; close detaches both listeners, disposes the frame and clears the singleton.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.deploytool.ParamWidget;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.model.Param;
import com.mathworks.mde.deploytool.model.ParamSet;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectSettingsDialog {

    /**
     * The one open dialog. invoke sets it and close clears it, both inside event-dispatch-thread
     * runnables.
     */
    private static ProjectSettingsDialog sInstance;
    private final MJFrame fDialog;

    private final Project fProject;
    /**
     * Holds the widget for each visible param across all tabs. It is filled by createPanel during
     * construction and read by the param listener and the validator.
     */
    private final Map<Param, ParamWidget<?>> fWidgets;

    /**
     * Wraps the validation run. It is requested once at the end of construction and again from
     * both project listeners on every property event.
     */
    private final RequestFilter fValidator;
    private final PropertyChangeListener fConfigurationListener;
    private final PropertyChangeListener fParamListener;
    private final MJTabbedPane fTabs;
    private final MJButton fHelpButton;
    /**
     * Holds the keys of params whose own widget is writing into the configuration. A widget's
     * change listener pushes the key before the write and pops it after. The param listener does
     * not call setData on a widget whose key is on this stack.
     */
    private Stack<String> fChangingParamKeys;

    /**
     * Builds every tab and widget, lays out the frame, and then registers the listeners and
     * requests the first validation. The assertions require a project whose target has at least
     * one param set, so at least one tab exists.
     */
    private ProjectSettingsDialog(Project project) {
        assert project != null;
        assert !project.getConfiguration().getTarget().getParamSets().isEmpty();

        fProject = project;
        fDialog = new MJFrame();
        fDialog.setName("settings.dialog");
        fWidgets = new HashMap<Param, ParamWidget<?>>();
        fChangingParamKeys = new Stack<String>();

        CellConstraints cc = new CellConstraints();
        fTabs = new MJTabbedPane();
        fTabs.setName("settings.tabs");

        // The first tab created receives initial focus; see the requestFocus override in
        // createPanel.
        JComponent initialFocus = null;
        for (ParamSet paramSet : project.getConfiguration().getTarget().getParamSets()) {
            JComponent tab = createPanel(paramSet);
            fTabs.addTab(paramSet.getName(), tab);
            if (initialFocus == null) {
                initialFocus = tab;
            }
        }

        MJButton closeButton = new MJButton(BuiltInResources.getString("button.close"));
        closeButton.setName("settings.close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ProjectSettingsDialog.close();
            }
        });

        fHelpButton = new MJHelpButton();
        fHelpButton.setName("settings.help");
        fHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The selected index is -1 when no tab is selected. Otherwise it matches the param
                // set's position, because tabs were added in getParamSets order.
                int tabIndex = fTabs.getSelectedIndex();
                if (tabIndex >= 0) {
                    Target target = fProject.getConfiguration().getTarget();
                    String helpMapPath = PluginManager.resolveHelpMapPath(target.getHelpMapPath());
                    ParamSet paramSet = target.getParamSets().get(tabIndex);
                    String helpTopic = paramSet.getHelpTopicKey();
                    MLHelpServices.cshDisplayTopic(fDialog, helpMapPath, helpTopic);
                }
            }
        });

        fTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                updateHelpEnabledState();
            }
        });
        // Sets the help state for the tab selected at start; the change listener above only covers
        // later switches.
        updateHelpEnabledState();

        JPanel buttonPanel;
        // The help and close buttons are passed in a different order on Macintosh than on other
        // platforms.
        if (PlatformInfo.isMacintosh()) {
            buttonPanel = ButtonBarFactory.buildHelpBar(fHelpButton, closeButton);
        } else {
            buttonPanel = ButtonBarFactory.buildCloseHelpBar(closeButton, fHelpButton);
        }

        int border = 3;
        // One growing column with 3dlu margins. The rows are a 2dlu top gap, the growing tab area,
        // a 3dlu gap, the button bar and a 3dlu bottom gap.
        fDialog.setLayout(new FormLayout("3dlu, fill:d:grow, 3dlu",
            "2dlu, fill:d:grow, " + border + "dlu, d, " + border + "dlu"));
        fDialog.add(fTabs, cc.xy(2, 2));
        fDialog.add(buttonPanel, cc.xy(2, 4));
        fDialog.setTitle(BuiltInResources.getString("projectsettings.title"));
        fDialog.pack();
        // The packed preferred size becomes the minimum, so the window cannot be shrunk below its
        // content.
        fDialog.setMinimumSize(fDialog.getPreferredSize());
        setWidthToHeightRatio(1.25);
        WindowUtils.centerWindowOnParent(fDialog);

        // This calls the panel's requestFocus override, which passes focus on to the first enabled
        // widget of the first tab.
        if (initialFocus != null) {
            initialFocus.requestFocus();
        }

        fDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }

        });

        fParamListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // A non-null result means the event toggles that param's enabled state, and the
                // new value is cast to Boolean.
                final Param enabledOrDisabledParam = fProject.getConfiguration().getEnabledOrDisabledParam(e);
                if (enabledOrDisabledParam != null) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            final ParamWidget<?> widget = fWidgets.get(enabledOrDisabledParam);
                            if (widget != null) {
                                widget.setEnabled((Boolean)e.getNewValue());
                            }
                        }
                    });
                }

                // A non-null result means the event carries new data for that param, and that data
                // is pushed into its widget.
                final Param changedParam = fProject.getConfiguration().getChangedParam(e);
                if (changedParam != null) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // An event caused by the widget's own edit is not written back into
                            // the same widget while its key is on the stack.
                            if (!fChangingParamKeys.contains(changedParam.getKey())) {
                                final ParamWidget widget = fWidgets.get(changedParam);
                                if (widget != null) {
                                    widget.setData(e.getNewValue());
                                }
                            }
                        }
                    });
                }

                // Every property event requests validation, whatever its kind.
                fValidator.request();
            }
        };
        fProject.addPropertyChangeListener(fParamListener);

        // Computes all messages for the project and then applies them to the widgets on the event
        // dispatch thread. A widget with no message under its param key has its message cleared.
        fValidator = new RequestFilter(new Runnable() {
            public void run() {
                final Map<String, ValidationMessage> messagesByParameter = map(fProject.getConfiguration().getTarget().validate(fProject));
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        for (Map.Entry<Param, ParamWidget<?>> entry : fWidgets.entrySet()) {
                            ValidationMessage message = messagesByParameter.get(entry.getKey().getKey());
                            if (message != null) {
                                entry.getValue().showValidationMessage(message);
                            } else {
                                entry.getValue().clearValidationMessage();
                            }
                        }
                    }
                });
            }
        }, 10);
        fValidator.setName("DeployTool settings validator");

        // Only requests validation. It is kept in a field so that close can remove it.
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                fValidator.request();
            }
        };
        fProject.addPropertyChangeListener(fConfigurationListener);

        // The first validation is requested so that messages show when the window opens.
        fValidator.request();
    }

    /**
     * Help is enabled only if three things hold: the target has a help map path, a tab is
     * selected, and that tab's param set has a help topic key.
     */
    private void updateHelpEnabledState() {
        Target target = fProject.getConfiguration().getTarget();
        int tabIndex = fTabs.getSelectedIndex();
        fHelpButton.setEnabled(target.getHelpMapPath() != null && fTabs.getSelectedIndex() >= 0 && target.getParamSets().get(tabIndex).getHelpTopicKey() != null);
    }

    private Project getProject() {
        return fProject;
    }

    private MJFrame getDialog() {
        return fDialog;
    }


    /**
     * Builds one tab. It drops invisible params, creates and registers their widgets, writes
     * FormLayout row specs for the main panel and for each category sub-panel, then places labels
     * and editors. Example: A is uncategorized, B and C are in category "Files", and only C holds
     * a scroll pane. The main rows become "8dlu, center:d, 3dlu, center:d, 3dlu, fill:5dlu:grow".
     * A goes in row 2 and the Files sub-panel in row 4. B goes in sub-panel row 2 and C in
     * sub-panel row 4.
     */
    private JComponent createPanel(ParamSet settings) {
        // Works on a copy, so removing invisible params leaves the param set's own list untouched.
        List<Param> params = new ArrayList<Param>(settings.getParams());
        Iterator<Param> paramIterator = params.iterator();
        while (paramIterator.hasNext()) {
            Param param = paramIterator.next();
            if (!fProject.getConfiguration().isParamVisible(param.getKey())) {
                paramIterator.remove();
            }
        }

        for (Param param : params) {
            ParamWidget<?> widget = param.getType().createWidget(param, fProject);
            fWidgets.put(param, widget);
        }

        // Each category gets its own row spec, keyed by category name. It starts with a 3dlu gap
        // and adds a content row plus a 3dlu gap for each param.
        Map<String, StringBuilder> rowSpecsPerSection = new TreeMap<String, StringBuilder>();
        StringBuilder rowSpecs = new StringBuilder();
        rowSpecs.append("8dlu, ");
        boolean containsScrollPanes = false;

        for (Param param : params) {
            // A widget that contains a scroll pane gets a growing fill row instead of a
            // fixed-height row.
            boolean containsScrollPane = TreeUtils.findComponent(fWidgets.get(param).getComponent(), JScrollPane.class) != null;
            String categoryName = settings.getCategoryName(param);
            if (categoryName != null) {
                StringBuilder categoryRowSpecs = rowSpecsPerSection.get(categoryName);
                if (categoryRowSpecs == null) {
                    // The first param of a category also adds a single row to the main panel,
                    // where the whole titled sub-panel will go.
                    categoryRowSpecs = new StringBuilder("3dlu, ");
                    rowSpecsPerSection.put(categoryName, categoryRowSpecs);
                    rowSpecs.append("center:d, 3dlu, ");
                }

                categoryRowSpecs.append(containsScrollPane ? "fill:d:grow, 3dlu, " : "d, 3dlu, ");
            } else {
                rowSpecs.append(containsScrollPane ? "fill:d:grow, 3dlu, " : "center:d, 3dlu, ");
            }

            if (containsScrollPane) {
                containsScrollPanes = true;
            }
        }
        // The final filler row grows only when some widget holds a scroll pane.
        rowSpecs.append(containsScrollPanes ? "fill:5dlu:grow" : "fill:5dlu");

        // The Holder lets the panel's requestFocus override read the first enabled component,
        // which is set later in the loop below.
        final Holder<Component> firstComponent = new Holder<Component>();
        firstComponent.set(null);

        // The main panel has the label at column 3 and the editor at column 5, with gaps and 5dlu
        // outer margins. A category sub-panel goes at column 2 and spans 5 columns.
        MJPanel panel = new MJPanel(new FormLayout("5dlu, 3dlu, d, 3dlu, fill:d:grow, 3dlu, 5dlu", rowSpecs.toString())) {
            // Sends initial focus on this panel to the first enabled widget.
            @Override
            public void requestFocus() {
                if (firstComponent.get() != null) {
                    firstComponent.get().requestFocus();
                }
            }
        };
        panel.setOpaque(false);

        CellConstraints cc = new CellConstraints();
        Map<String, MJPanel> categoryPanels = new TreeMap<String, MJPanel>();
        Map<String, Integer> categoryRows = new TreeMap<String, Integer>();
        // i is the next free main-panel row. Row 1 is the 8dlu top gap, so content rows are 2, 4,
        // 6 and so on, with gap rows in between.
        Integer i = Integer.valueOf(2);
        String categoryColumnSpecs = "3dlu, d, 3dlu, fill:d:grow, 3dlu";

        for (final Param param : params) {
            Integer j = i;

            final ParamWidget widget = fWidgets.get(param);
            boolean enabled = true;
            // A disabled param's widget starts disabled and is never chosen for initial focus.
            if (!fProject.getConfiguration().isParamEnabled(param.getKey())) {
                enabled = false;
                widget.setEnabled(false);
            }
            if (firstComponent.get() == null && enabled) {
                firstComponent.set(widget.getComponent());
            }

            // Data is loaded before the change listener is attached, so filling the widget does
            // not write back into the configuration.
            widget.setData(fProject.getConfiguration().getParamAsObject(param.getKey()));
            widget.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    fChangingParamKeys.push(param.getKey());
                    fProject.getConfiguration().setParamAsObject(param.getKey(), widget.getData());
                    fChangingParamKeys.pop();
                }
            });

            MJPanel addTo = panel;
            String categoryName = settings.getCategoryName(param);
            // A sub-panel's columns are "3dlu, d, 3dlu, fill:d:grow, 3dlu", so its label sits at
            // column 2 and its editor at column 4.
            int column = 3;
            if (categoryName != null) {
                column = 2;
                // Rows inside a sub-panel also start at 2 and step by 2. categoryRows keeps the
                // next free row for each category.
                j = categoryRows.get(categoryName);
                if (j == null) {
                    j = 2;
                }

                // The sub-panel is created and placed at main row i the first time its category
                // appears. This matches the single main row reserved for it while the row specs
                // were built, since both loops visit params in the same order.
                addTo = categoryPanels.get(categoryName);
                if (addTo == null) {
                    addTo = new MJPanel(new FormLayout(categoryColumnSpecs, rowSpecsPerSection.get(categoryName).toString()));
                    addTo.setOpaque(false);
                    addTo.setBorder(BorderFactory.createTitledBorder(categoryName));
                    categoryPanels.put(categoryName, addTo);
                    panel.add(addTo, cc.xyw(2, i, 5));
                    i += 2;
                }
                categoryRows.put(categoryName, j + 2);
            } else {
                i += 2;
            }

            // A widget that takes no external label spans the label column, the gap and the editor
            // column.
            if (widget.isExternalLabelRequired()) {
                MJLabel label = new MJLabel(param.getName() + ":");
                if (param.getDescription() != null) {
                    label.setToolTipText(param.getDescription());
                }
                addTo.add(label, cc.xy(column, j));
                addTo.add(widget.getComponent(), cc.xy(column + 2 /* editor column */, j));
            } else {
                addTo.add(widget.getComponent(), cc.xyw(column, j, 3 /* span editor column */));
            }
        }
        return panel;
    }

    /**
     * Keys validation messages by param key and drops messages that have no key. A key the target
     * does not know throws IllegalStateException. When several messages share a key, the last one
     * in the list wins.
     */
    private Map<String, ValidationMessage> map(List<ValidationMessage> messages) {
        Map<String, ValidationMessage> map = new HashMap<String, ValidationMessage>();
        for (ValidationMessage message : messages) {
            if (message.getParamKey() != null) {
                if (fProject.getConfiguration().getTarget().getParam(message.getParamKey()) == null) {
                    throw new IllegalStateException("Validator generated message '" + message.getText() +
                        "' directed to unrecognized param key: " + message.getParamKey() +
                        ". This is probably a misspelling in the validation code.");
                }

                map.put(message.getParamKey(), message);
            }
        }
        return map;
    }

    /**
     * Does nothing if no dialog exists. Removing both listeners stops project events from reaching
     * the disposed dialog.
     */
    static public void close() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (sInstance != null) {
                    sInstance.fProject.removePropertyChangeListener(sInstance.fConfigurationListener);
                    sInstance.fProject.removePropertyChangeListener(sInstance.fParamListener);
                    sInstance.getDialog().dispose();
                    sInstance = null;
                }
            }
        });
    }

    /**
     * A repeat call reuses the existing dialog and makes it visible again. The assertion allows
     * only the project the dialog was built for.
     */
    static public void invoke(final Project project) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                assert sInstance == null || sInstance.getProject().equals(project); // Multiple projects not currently supported
                if (sInstance == null) {
                    sInstance = new ProjectSettingsDialog(project);
                }
                sInstance.getDialog().setVisible(true);
            }
        });
    }

    /**
     * Widens the window or makes it taller to reach the given ratio, then caps the height. For
     * example, a packed 800x400 frame at ratio 1.25 gets height 640. That is more than the
     * preferred 400 and more than 490, so the height becomes max(490, 400) = 490 and the size is
     * set to 800x490. A packed 400x400 frame becomes 500x400 instead.
     */
    private void setWidthToHeightRatio(double ratio) {
        int width = fDialog.getWidth();
        int height = fDialog.getHeight();

        if (width < (int)(ratio * height)) {
            width = (int)(ratio * height);
        } else {
            height = (int)((double)width / ratio);
        }

        // The cap never drops below the preferred height, and it applies only when the
        // ratio-derived height is over both that height and 490.
        if ((height > fDialog.getPreferredSize().getHeight()) && (height > 490)) {
            height = (int)Math.max(490, fDialog.getPreferredSize().getHeight());
        }

        fDialog.setSize(width, height);
    }
}
