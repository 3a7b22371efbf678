/*
 * Builds a project tab by turning each ProjectSectionDefinition into one SectionPanel section,
 * testing four cases in order: a component class named by the definition and created by
 * reflection, a FileSetEditor for a file-set key, a ParamSetPanel for a param-set key, or a
 * ParamSetPanel built from param keys alone. One shared listener maps property events from
 * file-set editors and registered custom components back to a section key, so header text and
 * tooltip changes reach the panel. File-set editors are reached through fFileSetGroup, other
 * components through fCustomComponents, and dispose detaches the listener from both and disposes
 * them.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.matlab.api.deploytool.ProjectComponent;
import com.mathworks.matlab.api.deploytool.ProjectComponentWithSelection;
import com.mathworks.matlab.api.deploytool.SectionComponentWithPropertySupport;
import com.mathworks.matlab.api.deploytool.WritableConfiguration;
import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.filesetui.FileSetEditorGroup;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mde.deploytool.model.ParamSet;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mde.deploytool.model.ProjectSectionDefinition;
import com.mathworks.mde.deploytool.settingsui.ParamSetPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * This class builds three kinds of section - those managed by a FileSetEditor, those controlled by a ParamSetPanel,
 * and those defined by an arbitrary ProjectComponent. It is unaware of the ParamSet definitions
 * used in a target; all it knows is: use panel X in a section, use panel Y to handle paramSet P, but delegate panel Z.
 */
public class SectionedProjectTab implements ProjectComponent {

    private final SectionPanel fPanel;
    /**
     * Passed to every FileSetEditor, and custom components that support selection join it as
     * peers.
     */
    private final FileSetEditorGroup fFileSetGroup = new FileSetEditorGroup();
    private final PropertyChangeListener fHeaderChangeListener;
    private final java.util.List<ProjectComponent> fCustomComponents;
    /**
     * Filled only for reflectively created components, so the listener can turn their events into
     * section keys.
     */
    private final Map<ProjectComponent, String> fCustomComponentSectionKeys;

    /**
     * Builds the tab by creating a custom component, a FileSetEditor or a ParamSetPanel for each section definition.
     */
    public SectionedProjectTab(Project project, List<ProjectSectionDefinition> definitions) {
        fPanel = new SectionPanel();
        fCustomComponents = new ArrayList<>();
        fCustomComponentSectionKeys = new HashMap<>();

        fHeaderChangeListener = new PropertyChangeListener() {
            // A FileSetEditor source gives the key of its file set's definition; any other source
            // must be a component registered in fCustomComponentSectionKeys.
            private String getSectionKey(final PropertyChangeEvent ev) {
                if (ev.getSource() instanceof FileSetEditor) {
                    return ((FileSetEditor)ev.getSource()).getFileSet().getDefinition().getKey();
                } else if ((ev.getSource() instanceof ProjectComponent) && fCustomComponentSectionKeys.containsKey((ProjectComponent)ev.getSource())) {
                    return fCustomComponentSectionKeys.get((ProjectComponent)ev.getSource());
                }
                // Any other source fails here, including a component whose PropertyChangeSupport
                // was built with some object other than the component itself.
                throw new IllegalStateException("Custom ProjectComponent fired a PropertyChangeEvent with " +
                                                "unrecognized source; be sure to pass 'this' to the " +
                                                "PropertyChangeSupport constructor.");
            }

            @Override public void propertyChange(final PropertyChangeEvent ev) {
                // The key is resolved before the property name is checked, so an unknown source
                // throws even for properties that would be ignored.
                String sectionKey = getSectionKey(ev);
                if (ev.getPropertyName().equals("header-text")) {
                    fPanel.setDisplayName(sectionKey, (String)ev.getNewValue());
                } else if (ev.getPropertyName().equals("header-tooltip")) {
                    fPanel.setToolTip(sectionKey, (String)ev.getNewValue());
                }
            }
        };

        // Read once and shared as the help map path of every section header.
        final String targetHelpMapPath = project.getConfiguration().getTarget().getHelpMapPath();

        for (ProjectSectionDefinition sectionDefinition: definitions) {
            // The implementation class is checked first, so it takes precedence even if the
            // definition also names a file-set or param-set key.
            if (sectionDefinition.getImplementationClassName() != null) {
                try {
                    Class<? extends ProjectComponent> clazz;
                    clazz = (Class<? extends ProjectComponent>)Class.forName(sectionDefinition.getImplementationClassName());
                    // The class must have a public constructor taking a single
                    // WritableConfiguration, or getConstructor throws.
                    Constructor<? extends ProjectComponent> constructor = clazz.getConstructor(WritableConfiguration.class);
                    ProjectComponent component = constructor.newInstance(project.getConfiguration());
                    fCustomComponents.add(component);
                    // The key is stored before the listener is attached, so any event the
                    // component fires can already be resolved.
                    fCustomComponentSectionKeys.put(component, sectionDefinition.getKey());
                    fPanel.addSection(sectionDefinition.getKey(), sectionDefinition.getName(), targetHelpMapPath, sectionDefinition.getHelpKey(), component.getComponent());

                    if (component instanceof ProjectComponentWithSelection) {
                        fFileSetGroup.addPeer((ProjectComponentWithSelection)component);
                    }

                    if (component instanceof SectionComponentWithPropertySupport) {
                        ((SectionComponentWithPropertySupport)component).addPropertyChangeListener(fHeaderChangeListener);
                        // The initial tooltip is read once here; later changes come through the
                        // header-tooltip event.
                        fPanel.setToolTip(sectionDefinition.getKey(), ((SectionComponentWithPropertySupport)component).getHeaderToolTipText());
                    }
                } catch (Exception x) {
                    // Any loading, cast or construction failure aborts the whole tab as an
                    // unchecked IllegalStateException.
                    throw new IllegalStateException(x);
                }
            } else if (sectionDefinition.getFileSetKey() != null) {
                FileSetInstance fileSet = project.getConfiguration().getFileSet(sectionDefinition.getFileSetKey());
                FileSetEditor fileSetEditor = new FileSetEditor(project, fileSet, fFileSetGroup);
                // The header text comes from the editor, and the help key from the definition,
                // falling back to the file set's own help key.
                fPanel.addSection(sectionDefinition.getFileSetKey(), fileSetEditor.getHeaderText(),
                                  targetHelpMapPath,
                                  (sectionDefinition.getHelpKey() != null) ? sectionDefinition.getHelpKey() : fileSet.getDefinition().getHelpKey(),
                                  fileSetEditor.getComponent());
                fPanel.setToolTip(sectionDefinition.getFileSetKey(), fileSetEditor.getHeaderToolTipText());
                // The listener is attached after the section exists, so header events always find
                // a registered key.
                fileSetEditor.addPropertyChangeListener(fHeaderChangeListener);
            } else if (sectionDefinition.getParamSetKey() != null) {
                // The section is registered under the param set's own key, not the definition key.
                ParamSet paramSet = project.getConfiguration().getTarget().getParamSet(sectionDefinition.getParamSetKey());

                ParamSetPanel paramSetPanel = new ParamSetPanel(project, paramSet, true, sectionDefinition.getParamKeys());
                fPanel.addSection(paramSet.getKey(), paramSet.getName(),
                                  targetHelpMapPath,
                                  ((sectionDefinition.getHelpKey() != null) ? sectionDefinition.getHelpKey() : paramSet.getHelpTopicKey()),
                                  paramSetPanel.getComponent());
                // Tracked only so dispose reaches it; it gets no header listener or key mapping.
                fCustomComponents.add(paramSetPanel);
            } else {
                // Reached when no class, file-set or param-set key is given; the panel is built
                // from the definition's param keys alone.
                ParamSetPanel paramSetPanel = ParamSetPanel.create(project, sectionDefinition.getParamKeys());
                fPanel.addSection(sectionDefinition.getKey(), sectionDefinition.getName(),
                                  targetHelpMapPath,
                                  sectionDefinition.getHelpKey(),
                                  paramSetPanel.getComponent());
                fCustomComponents.add(paramSetPanel);
            }
        }
    }

    /** @return the top-level GUI */
    @Override public JComponent getComponent() {
        return fPanel.getComponent();
    }

    /** Dispose of all held resources */
    @Override public void dispose() {
        // Each editor is detached from the shared listener before being disposed.
        for (FileSetEditor editor: fFileSetGroup.getEditors()) {
            editor.removePropertyChangeListener(fHeaderChangeListener);
            editor.dispose();
        }
        // Editors are removed from the group before the group itself is destroyed.
        fFileSetGroup.removeAll();
        fFileSetGroup.destroy();
        for (ProjectComponent component: fCustomComponents) {
            if (component instanceof SectionComponentWithPropertySupport) {
                ((SectionComponentWithPropertySupport)component).removePropertyChangeListener(fHeaderChangeListener);
            }
            component.dispose();
        }
    }

    /** Returns the filesets */
    public FileSetEditorGroup getFileSetGroup() {
        return fFileSetGroup;
    }

    /**
     * Scan any FileSetEditors seeking a paricular one by its key
     *
     * @param key The fileset's key
     * @return The fileset panel in question, or null if it can't be found.
     */
    public FileSetEditor getFileSetEditor(String key) {
        // Linear scan returning the first editor whose definition key matches.
        for (FileSetEditor editor: fFileSetGroup.getEditors()) {
            if (editor.getFileSet().getDefinition().getKey().equals(key)) {
                return editor;
            }
        }
        return null;
    }

    /**
     * @return the most recent fileset editor, or null if they all have been deleted.
     */
    public FileSetEditor getLastEditor() {
        List editors = fFileSetGroup.getEditors();
        // The last entry in the group's editor list, or null when it is empty; the raw list needs
        // the cast.
        return editors.isEmpty() ? null : (FileSetEditor)editors.get(editors.size() - 1);
    }
}
