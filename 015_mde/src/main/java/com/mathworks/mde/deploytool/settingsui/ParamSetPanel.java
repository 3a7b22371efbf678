/*
 * Builds the Swing settings UI for a project's parameter set and keeps it in step with the
 * project's configuration in both directions. The constructor registers two project listeners and
 * requests a first validation pass. It then builds either one PanelComponent or a subset list with
 * one PanelComponent per subset. PanelComponent.rebuild creates widgets lazily into the shared
 * fWidgets map, which the listeners, the validator and the string-group selectors all read. A
 * widget edit writes back to the configuration while fChangingParamKeys holds its key, so the
 * echoed change event does not push the value back into that widget. dispose removes both
 * listeners and disposes every widget on the event thread.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.deploytool.ParamWidget;
import com.mathworks.matlab.api.deploytool.ProjectComponent;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mde.deploytool.model.Configuration;
import com.mathworks.mde.deploytool.model.Param;
import com.mathworks.mde.deploytool.model.ParamSet;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.tree.TreeUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Generates panel for a param set. Each instance of this class corresponds to a parameter set of a
 * project's target and holds a reference to the project it was created for.
 */
public final class ParamSetPanel implements ProjectComponent
{
    private final Project fProject;
    private final ParamSet fSet;
    private final MJPanel fComponent;
    /**
     * One widget per param, shared by every PanelComponent of this instance. It is filled lazily
     * by rebuild and emptied by dispose.
     */
    private final Map<Param, ParamWidget<?>> fWidgets;
    /**
     * Each PanelComponent registers itself here in its constructor, so a visibility change can
     * find and rebuild the panels that hold the affected param.
     */
    private final List<PanelComponent> fPanelComponents;
    /**
     * Its runnable validates the whole target and then shows or clears a message on each widget in
     * fWidgets. It is triggered through request().
     */
    private final RequestFilter fValidator;
    private final PropertyChangeListener fConfigurationListener;
    private final PropertyChangeListener fParamListener;
    /**
     * Keys whose widget is currently writing its value into the configuration. The value-change
     * branch of fParamListener skips these widgets, so a widget is not reset by its own edit.
     */
    private Stack<String> fChangingParamKeys;
    /**
     * Used only to give each string-group selector a component name. Any PanelComponent's rebuild
     * resets it to zero, and layoutStringGroupPanel pre-increments it.
     */
    private int fStringGroupCount;
    
    /**
     * @param project    The current project.
     * @param paramKeys  The keys of the parameters to add to the panel.
     * @return A panel containing widgets for the parameters corresponding to the given keys.
     * @throws IllegalArgumentException  If any of the parameter keys is not a recognized param key
     *                                   in the target.
     */
    public static ParamSetPanel create(Project project, List<String> paramKeys)
    {
        // Indexes every param of every set in the target, so the requested keys may come from
        // different sets. For example, keys [a, b] taken from sets S1 and S2 yield one combined
        // set, with a's category and string group read from S1 and b's from S2.
        Target target = project.getConfiguration().getTarget();
        List<Param> params = new ArrayList<Param>();
        Map<Param, String> categoryNames = new HashMap<Param, String>();
        Map<Param, Set<Param>> stringGroups = new HashMap<Param, Set<Param>>();
        Map<String, Param> paramMapping = new HashMap<String, Param>();
        Map<Param, ParamSet> setMapping = new HashMap<Param, ParamSet>();
        
        // Build parameter mappings for this target.
        for (ParamSet set : target.getParamSets())
        {
            for (Param param : set.getParams())
            {
                paramMapping.put(param.getKey(), param);
                setMapping.put(param, set);
            }
        }
        
        // Filter for the given param keys.
        for (String key : paramKeys)
        {
            Param param = paramMapping.get(key);
            if (param == null)
            {
                throw new IllegalArgumentException("Unrecognized param key: '" + key + "'");
            }
            
            params.add(param);
            // The category and string group are looked up in the param's own set, because the
            // combined set has no other source for them.
            categoryNames.put(param, setMapping.get(param).getCategoryName(param));
            
            Set<Param> existingGroup = setMapping.get(param).getStringGroup(param);
            if (existingGroup != null)
            {
                stringGroups.put(param, existingGroup);
            }
        }
        
        // Create the param set.
        ParamSet set = new ParamSet(UNNAMED_PARAM_SET_KEY, UNNAMED_PARAM_SET_KEY, "", null, null, params, categoryNames, stringGroups);
        // The key list passed on is empty, so filterParams keeps all params of the combined set in
        // the order of paramKeys.
        return new ParamSetPanel(project, set, true);
    }
    
    /**
     * Generates panel for the given param set and project.
     * 
     * @param project       The current project.
     * @param set           The parameter set.
     * @param include       Passed to the settings panel builder as its inline flag.
     */
    public ParamSetPanel(Project project, ParamSet set, boolean include)
    {
        // An empty key list means no filtering: filterParams returns the set's params unchanged.
        this(project, set, include, new ArrayList<String>(0));
    }
    
    /**
     * Generates a panel for the param set and project with results filtered to include only those
     * parameters whose keys are present in the given list of keys.
     * 
     * @param project   The current project.
     * @param set       The parameter set.
     * @param include   Passed to the settings panel builder as its inline flag.
     * @param keys      The list of keys for which parameters to display in the panel.
     */
    public ParamSetPanel(Project project, ParamSet set, boolean include, List<String> keys)
    {
        fProject = project;
        fSet = set;
        fWidgets = new HashMap<Param, ParamWidget<?>>();
        fChangingParamKeys = new Stack<String>();
        fPanelComponents = new ArrayList<PanelComponent>();
        
        // Handles each event in up to three steps. An enable change toggles the matching widget,
        // and a visibility change instead rebuilds each PanelComponent holding the param. Any
        // value change is then copied into its widget, and every event finally requests
        // validation.
        fParamListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e)
            {
                if (Configuration.isParamEnabledChange(e))
                {
                    final Param enabledOrDisabled = fProject.getConfiguration().getParamWithAffectedState(e);
                    if (enabledOrDisabled != null)
                    {
                        // The widget is looked up only when the runnable runs. A null widget, for
                        // a param this panel never built or after dispose cleared the map, is
                        // skipped.
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run()
                            {
                                ParamWidget widget = fWidgets.get(enabledOrDisabled);
                                if (widget != null)
                                {
                                    widget.setEnabled((Boolean) e.getNewValue());
                                }
                            }
                        });
                    }
                }
                else if (Configuration.isParamVisibilityChange(e))
                {
                    final Param affectedParam = fProject.getConfiguration().getParamWithAffectedState(e);
                    if (affectedParam != null)
                    {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run()
                            {
                                for (PanelComponent panel : fPanelComponents)
                                {
                                    if (panel.hasParam(affectedParam))
                                    {
                                        panel.rebuild();
                                        // Focus goes to the component chosen by rebuild: the first
                                        // enabled widget, or an enabled widget that had focus.
                                        panel.requestFocus();
                                    }
                                }
                            }
                        });
                    }
                }
                
                final Param changed = fProject.getConfiguration().getChangedParam(e);
                if (changed != null)
                {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run()
                        {
                            // Skips the widget whose own change listener caused this event, so the
                            // value being edited is not overwritten.
                            if (!fChangingParamKeys.contains(changed.getKey()))
                            {
                                ParamWidget widget = fWidgets.get(changed);
                                if (widget != null)
                                {
                                    widget.setData(e.getNewValue());
                                }
                            }
                        }
                    });
                }
                
                fValidator.request();
            }
        };
        fProject.addPropertyChangeListener(fParamListener);
        
        // Validation messages are computed in the runnable and then applied on the event thread.
        // Each widget either shows the message for its param key or has its message cleared, so
        // messages from earlier passes disappear.
        fValidator = new RequestFilter(new Runnable() {
            public void run()
            {
                final List<ValidationMessage> messages = fProject.getConfiguration().getTarget().validate(fProject);
                final Map<String, ValidationMessage> messagesByParameter = map(messages);
                
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run()
                    {
                        for (Map.Entry<Param, ParamWidget<?>> entry : fWidgets.entrySet())
                        {
                            ValidationMessage message = messagesByParameter.get(entry.getKey().getKey());
                            if (message != null)
                            {
                                entry.getValue().showValidationMessage(message);
                            }
                            else
                            {
                                entry.getValue().clearValidationMessage();
                            }
                        }
                    }
                });
            }
        }, 10);
        fValidator.setName("DeployTool settings validator");
        
        // Revalidate whenever the project changes.
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event)
            {
                fValidator.request();
            }
        };
        fProject.addPropertyChangeListener(fConfigurationListener);
        // Requests a first pass so messages appear before any project change arrives.
        fValidator.request();

        // Create the panel UI.
        Map<String, List<Param>> subsets = fSet.getSubsets();
        // With no subsets, one PanelComponent shows the filtered params. Otherwise a list selects
        // which subset's panel is shown.
        if (subsets == null)
        {
            fComponent = new PanelComponent(include, filterParams(fProject.getConfiguration().getTarget(), fSet.getParams(), keys));
        }
        else
        {
            fComponent = layoutSubsetSelectionPanel(subsets, keys);
        }
    }
    
    /** Returns the actual panel for this parameter set. */
    public JComponent getComponent()
    {
        return fComponent;
    }
    
    /**
     * Disposes of the panel's widgets and removes its configuration listener.
     */
    public void dispose()
    {
        // Both listeners are removed before the widgets are disposed, so no later event reaches a
        // disposed widget. Afterwards fWidgets is empty.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                fProject.removePropertyChangeListener(fConfigurationListener);
                fProject.removePropertyChangeListener(fParamListener);
                for (ParamWidget<?> widget : fWidgets.values())
                {
                    widget.dispose();
                }
                fWidgets.clear();
            }
        });
    }
    
    /** Returns the param set for this panel. */
    public ParamSet getParamSet()
    {
        return fSet;
    }
    
    /**
     * Panel showing the widgets for a list of params; rebuilt when the visibility of one of its
     * params changes.
     */
    private class PanelComponent extends MJPanel
    {
        /**
         * A copy of the params given at construction, hidden ones included, so a param that
         * becomes visible again shows up on a later rebuild.
         */
        private final List<Param> iParams;
        private final boolean iInline;
        /**
         * The target of requestFocus. It holds the first enabled widget seen, or is replaced by
         * any enabled widget that has focus. It is not cleared between rebuilds.
         */
        private Component iFirstComponent;
        
        PanelComponent(boolean inline, List<Param> params)
        {
            setLayout(new BorderLayout(0, 0));
            setOpaque(false);
            iInline = inline;
            iParams = new ArrayList<Param>(params);
            
            // Registering here lets fParamListener rebuild this panel when one of its params
            // changes visibility.
            fPanelComponents.add(this);
            rebuild();
        }
        
        @Override
        public void requestFocus()
        {
            if (iFirstComponent != null)
            {
                iFirstComponent.requestFocus();
            }
        }
        
        boolean hasParam(Param param)
        {
            return iParams.contains(param);
        }
        
        /**
         * Clears the panel and lays out every visible param again through a new
         * SettingsPanelBuilder. Widgets already in fWidgets are reused with their existing
         * listeners. Only params without a widget get a new widget and a new change listener.
         */
        void rebuild()
        {
            // The counter is shared by all PanelComponents, so group names restart at 1 within
            // whichever panel is rebuilt.
            fStringGroupCount = 0;
            removeAll();
            
            SettingsPanelBuilder builder = new SettingsPanelBuilder(iInline);
            
            // Remove non-visible parameters.
            List<Param> filteredParams = new ArrayList<Param>(iParams);
            // Hidden params are left out of the layout, but any widget they already have stays in
            // fWidgets.
            for (Iterator<Param> iter = filteredParams.iterator(); iter.hasNext();)
            {
                if (!fProject.getConfiguration().isParamVisible(iter.next().getKey()))
                {
                    iter.remove();
                }
            }

            // Build widgets for all visible parameters.
            boolean padding = true;
            Set<Param> createdParams = new HashSet<Param>();
            for (Param param : filteredParams)
            {
                if (!fWidgets.containsKey(param))
                {
                    ParamWidget<?> widget = param.getType().createWidget(param, fProject);
                    fWidgets.put(param, widget);
                    createdParams.add(param);
                    // Padding is turned off when a newly created widget contains a scroll pane but
                    // no JTextArea or JEditorPane anywhere inside it. Only widgets created in this
                    // pass are checked, so a rebuild that reuses every widget keeps padding on.
                    if (TreeUtils.findComponent(widget.getComponent(), JScrollPane.class) != null
                            && TreeUtils.findComponent(widget.getComponent(), JTextArea.class) == null
                            && TreeUtils.findComponent(widget.getComponent(), JEditorPane.class) == null)
                    {
                        padding = false;
                    }
                }
            }
            
            Set<Set<Param>> processedStringGroups = new HashSet<Set<Param>>();
            
            // Add the parameters' widgets to the panel.
            for (Param param : filteredParams)
            {
                final Param p = param;
                final ParamWidget widget = fWidgets.get(p);
                // A reused widget may still sit in the previous layout or in a string-group
                // container, so it is detached from that parent first.
                if (widget.getComponent().getParent() != null)
                {
                    widget.getComponent().getParent().remove(widget.getComponent());
                }
                
                boolean enabled = true;
                // Only disables here. Enabling a widget again is done by the enable-change branch
                // of fParamListener.
                if (!fProject.getConfiguration().isParamEnabled(p.getKey()))
                {
                    enabled = false;
                    widget.setEnabled(false);
                }
                
                if (enabled && (iFirstComponent == null || widget.getComponent().hasFocus()))
                {
                    iFirstComponent = widget.getComponent();
                }
                
                // Loads the current configuration value on every rebuild, so reused widgets also
                // show the latest value.
                widget.setData(fProject.getConfiguration().getParamAsObject(p.getKey()));
                if (createdParams.contains(p))
                {
                    // Pushing the key before the write lets fParamListener recognize the echoed
                    // change and leave this widget alone. The pop afterwards removes the key
                    // again.
                    widget.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent event)
                        {
                            fChangingParamKeys.push(p.getKey());
                            fProject.getConfiguration().setParamAsObject(p.getKey(), widget.getData());
                            fChangingParamKeys.pop();
                        }
                    });
                }

                String category = fSet.getCategoryName(p);
                Set<Param> associatedParams = fSet.getStringGroup(p);
                // A string group is laid out once, at its first visible member. Later members only
                // had their widget's state and data prepared above.
                if (associatedParams != null && processedStringGroups.contains(associatedParams))
                {
                    // Already handled.
                    continue;
                }
                
                // The XOR is true when exactly one of the param's category and the builder's open
                // category is null. For example, null followed by 'Output' starts a category, and
                // 'Output' followed by null ends it. Two different non-null names start the new
                // category directly.
                if ((category == null) ^ (builder.getCurrentCategoryName() == null))
                {
                    if (category != null)
                    {
                        builder.startCategory(category);
                    }
                    else
                    {
                        builder.endCategory();
                    }
                }
                else if (category != null
                        && !builder.getCurrentCategoryName().equals(category))
                {
                    builder.startCategory(category);
                }
                
                // A string group becomes one selector panel built from the shared widgets. A
                // widget that draws its own label is added bare, and any other widget gets the
                // param's name and description from the builder.
                if (associatedParams != null)
                {
                    builder.addComponent(layoutStringGroupPanel(associatedParams, fWidgets));
                    processedStringGroups.add(associatedParams);
                }
                else if (!widget.isExternalLabelRequired())
                {
                    builder.addComponent(widget.getComponent());
                }
                else
                {
                    builder.addComponent(p.getName(), p.getDescription(), widget.getComponent());
                }
            }
            
            if (builder.getCurrentCategoryName() != null)
            {
                builder.endCategory();
            }
            
            // Padding is added last, after any open category has been closed, and only when no
            // newly created widget had a scroll pane of the kind checked above.
            if (padding)
            {
                builder.addPadding();
            }
            
            add(builder.getComponent());
            revalidate();
            repaint();
        }
    }
    
    /**
     * Generates a panel with a list of parameter subsets and a container showing the selected subset.
     * 
     * @param subsets    A map of subset labels to the parameters in that subset.
     * @param keys       The list of keys for which parameters to display in the panel.
     * @return A panel containing widgets for the parameters in the subsets.
     */
    private MJPanel layoutSubsetSelectionPanel(Map<String, List<Param>> subsets, List<String> keys)
    {
        // A form with 3dlu margins: the subset list sits in column 2 at its preferred width, and
        // the selected subset's panel fills the growing column 4.
        MJPanel panel = new MJPanel(new FormLayout(
            "3dlu, d, 3dlu, fill:d:grow, 3dlu", // columns
            "3dlu, fill:d:grow, 3dlu"));        // rows
                
        // Create subset panels. These are displayed or hidden as a subset is
        // selected or deselected from the subset list.
        final MJList subsetList = new MJList(subsets.keySet().toArray());
        final Map<String, MJPanel> subsetPanels = new LinkedHashMap<String, MJPanel>();
        CellConstraints c = new CellConstraints();
        for (String s : subsets.keySet())
        {
            // A PanelComponent is built for every subset up front. Rebuilding each one creates
            // widgets for all of their visible params, so events and validation reach subsets that
            // are not shown.
            subsetPanels.put(s, new PanelComponent(true, filterParams(fProject.getConfiguration().getTarget(), subsets.get(s), keys)));
        }
        
        // Container for subset panels.
        final MJPanel subsetContainer = new MJPanel(new BorderLayout(0, 0)) {
            // Reports the largest width and the largest height over all subset panels, so
            // switching subsets does not change the size. For example, panels of 200×80 and
            // 150×120 give 200×120.
            public Dimension getPreferredSize()
            {
                Dimension max = new Dimension();
                double width = 0;
                double height = 0;
                for (MJPanel subsetPanel : subsetPanels.values())
                {
                    Dimension size = subsetPanel.getPreferredSize();
                    width = Math.max(width, size.getWidth());
                    height = Math.max(height, size.getHeight());
                }
                
                max.setSize((int) width, (int) height);
                return max;
            }
        };
        
        // Swap subset panels as list selection changes.
        subsetList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // A cleared selection keeps the current panel instead of emptying the container.
                if (subsetList.getSelectedValue() == null)
                {
                    return;
                }
                subsetContainer.removeAll();
                subsetContainer.add(subsetPanels.get(subsetList.getSelectedValue()));
                subsetContainer.revalidate();
                subsetContainer.repaint();
            }
        });
        // Shows the first subset in key order before any selection event. The list is built from
        // the same key order, so this panel matches index 0. An empty subsets map makes next()
        // throw NoSuchElementException.
        subsetContainer.add(subsetPanels.values().iterator().next());
        
        // Add the list and container to the panel.
        panel.add(new MJScrollPane(subsetList), c.xy(2, 2));
        panel.add(subsetContainer, c.xy(4, 2));
        // The selection event re-adds the same first panel, so the list and the container agree
        // from the start.
        subsetList.setSelectedIndex(0);
        return panel;
    }
    
    /**
     * Generates a string group panel based on the provided set of corresponding parameters and
     * existing widgets.
     * 
     * @param params  {@code Set} of parameters in the string group.
     * @param widgets {@code Map} of parameter objects to widget implementations.
     * 
     * @return The String Group panel component.
     */
    private MJPanel layoutStringGroupPanel(Set<Param> params, final Map<Param, ParamWidget<?>> widgets)
    {
        // A two-row form: the combobox and a description label on the first row, and below them
        // the selected param's widget spanning all three columns.
        MJPanel panel = new MJPanel(new FormLayout("fill:d, 3dlu, fill:d:grow", "fill:d, 3dlu, fill:d"));
        final MJComboBox selector = new MJComboBox();
        for (Param param : params)
        {
            // The Param objects themselves are the items, in the iteration order of the given set.
            selector.addItem(param);
        }
        // With pre-increment, the first group in a rebuild is named selector.stringgroup.1 and the
        // second selector.stringgroup.2.
        selector.setName("selector.stringgroup." + (++fStringGroupCount));
        
        // Container for the selected param's widget.
        final MJPanel textAreaContainer = new MJPanel(new BorderLayout());
        final MJLabel selectorLabel = new MJLabel();
        
        // Puts the selected param's widget in the container and scrolls its text component to the
        // top-left. It shows the description in brackets, so a description of Main becomes (Main),
        // or an empty label when there is none.
        final ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                Param selectedParam = (Param) selector.getSelectedItem();
                Component component = widgets.get(selectedParam).getComponent();
                textAreaContainer.removeAll();
                textAreaContainer.revalidate();
                textAreaContainer.repaint();
                textAreaContainer.add(component);
                JTextComponent text = TreeUtils.findComponent(component, JTextComponent.class);
                if (text != null)
                {
                    text.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                }
                
                if (selectedParam.getDescription() != null)
                {
                    selectorLabel.setText("(" + selectedParam.getDescription() + ")");
                }
                else
                {
                    selectorLabel.setText("");
                }
                
                // fComponent is still null while the constructor builds the first layout, so that
                // initial call skips this step. Later selections revalidate the whole panel after
                // the current event.
                if (fComponent != null)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            fComponent.revalidate();
                            fComponent.repaint();
                        }
                    });
                }
            }
        };
        
        // Update visible widget when user updates drop-down selection
        selector.addItemListener(listener);
        
        // Make the initial UI selection.
        listener.itemStateChanged(null);
        
        CellConstraints constraints = new CellConstraints();
        panel.setOpaque(false);
        panel.add(selector, constraints.xy(1, 1));
        panel.add(selectorLabel, constraints.xy(3, 1));
        panel.add(textAreaContainer, constraints.xyw(1, 3, 3));
        return panel;
    }
    
    /**
     * Indexes messages by param key. Messages without a key are dropped, and for a repeated key
     * the last message wins. A key unknown to the target throws IllegalStateException.
     */
    private Map<String, ValidationMessage> map(List<ValidationMessage> messages)
    {
        Map<String, ValidationMessage> map = new HashMap<String, ValidationMessage>();
        for (ValidationMessage message : messages)
        {
            if (message.getParamKey() != null)
            {
                Param param = fProject.getConfiguration().getTarget().getParam(message.getParamKey());
                if (param == null)
                {
                    throw new IllegalStateException("Validator generated message '" + message.getText()
                            + "' directed to unrecognized param key: " + message.getParamKey()
                            + ". This is probably a misspelling in the validation code.");
                }
                map.put(message.getParamKey(), message);
            }
        }
        return map;
    }
    
    /**
     * Null or empty keys return the given list itself. Otherwise the result follows the order of
     * keys and keeps only params contained in params. For example, keys [c, a] over params [a, b,
     * c] give [c, a].
     */
    private static List<Param> filterParams(Target target, List<Param> params, List<String> keys)
    {
        if (keys == null || keys.isEmpty())
        {
            return params;
        }
        List<Param> filteredParams = new ArrayList<Param>();
        for (String key : keys)
        {
            Param param = target.getParam(key);
            if (params.contains(param))
            {
                filteredParams.add(param);
            }
        }
        return filteredParams;
    }

    /**
     * Passed as both of the first two ParamSet constructor arguments when create builds the
     * combined set.
     */
    private static final String UNNAMED_PARAM_SET_KEY = "__unnamed";
}
