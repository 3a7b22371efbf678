/*
 * Builds the toolstrip publish tool for one editor: a button that runs the file's default publish
 * configuration, a popup listing the file's publish configurations plus an item that opens the
 * configuration editor, and a tooltip naming the configuration a click would run. populate() wires
 * these together. It takes the action from MatlabMenuContributor.PUBLISH, attaches an observer, a
 * popup listener and a tooltip provider to it, and then adds it to the toolset. The popup and the
 * tooltip are rebuilt from ConfigurationManager each time they are requested, so they follow the
 * file's current configurations. The enabled state of each action comes from whether the debugger
 * was active when that action was built.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.plugins.matlab.EditorSaveRunAndPublishUtils;
import com.mathworks.mde.editor.plugins.matlab.MatlabMenuContributor;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.debug.DebuggerManager;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

public class PublishMenu {
    /**
     * Supplies the label patterns for the configuration items and the options item. CODEPAD_BUNDLE
     * below supplies only the tooltip text used when the editor has no backing file.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
        ConfigurationUtils.class.getPackage().getName() + ".resources.RES_Config_Editor"); //NOI18N
    private static final ResourceBundle CODEPAD_BUNDLE = ResourceBundle.getBundle(
        PublishMenu.class.getPackage().getName() + ".resources.RES_Codepad_Toolstrip"); //NOI18N

    /**
     * Set as the component name of each popup list this class builds.
     */
    public static final String PUBLISH_MENU_POPUP = "PublishMenuPopup";
    private final TSToolSet fToolSet;
    private final Editor fEditor;

    /**
     * Validate throws IllegalArgumentException when either argument is null, so the fields are
     * never null after construction.
     */
    public PublishMenu(@NotNull final Editor editor, @NotNull final TSToolSet toolSet) {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(toolSet, "'toolSet' cannot be null");

        fEditor = editor;
        fToolSet = toolSet;
    }

    public void populate() {
        final EditorAction.ObservableAction action = MatlabMenuContributor.PUBLISH.getAction();

        // The observer reacts to the action's notifications by executing the default publish
        // configuration for this editor.
        action.setObserver(new Observer() {
            public void update(final Observable observable, final Object o) {
                MatlabPluginUtils.executeDefaultConfiguration(fEditor, PublishConfiguration.TYPE, null);
            }
        });
        // The enabled state is read once, here; nothing in this class updates it later when
        // debugging starts or stops.
        action.setEnabled(!DebuggerManager.isDebugging());
        // Both values are stored as action properties under these keys. Each one builds its
        // content lazily, when it is asked for it.
        action.putValue("PopupListener", createPopupListener());
        action.putValue("toolTipProvider", createToolTipProvider());

        fToolSet.configureAndAdd("publish", action);
        // Registering with the shared ToolTipManager lets the dynamic tooltip appear. The
        // Disposable stored under "disposable" unregisters the same component, so the registration
        // ends when that component is disposed.
        fToolSet.addDecorator("publish", new TSToolSet.ToolDecorator() {
            public void decorateTool(final JComponent component, final TSToolSet.ToolLocation toolLocation) {
                ToolTipManager.sharedInstance().registerComponent(component);
                component.putClientProperty("disposable", new Disposable() {
                    public void dispose() {
                        ToolTipManager.sharedInstance().unregisterComponent(component);
                    }
                });
            }
        });
    }

    /**
     * A new PopupList is built on every popup event, so the list reflects the configurations that
     * exist at that moment.
     */
    private PopupListener createPopupListener() {
        return new PopupListener() {
            public void onPopupEvent(final JComponent component,
                                     final PopupCallback callback) {
                callback.show( createPopup());
            }
        };
    }

    private ToolTipProvider createToolTipProvider() {
        return new ToolTipProvider() {
            public String getToolTipText() {
                // A file-backed editor shows the label of the most recently actioned
                // configuration, or of the default one, for that file. Any other editor falls back
                // to the generic description.
                if (StorageLocationUtils.isBackedByFile(fEditor.getStorageLocation())) {
                    final File file = MatlabPluginUtils.getBackingFile(fEditor);
                    return createLabel(ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file,
                        PublishConfiguration.TYPE));
                }

                return CODEPAD_BUNDLE.getString("Tool.publish.Description");
            }

            // Delegates so that the mouse-position variant always returns the same text as the
            // plain variant.
            public String getToolTipText(final MouseEvent mouseEvent) {
                return getToolTipText();
            }
        };
    }

    private PopupList createPopup() {
        final PopupList list = new PopupList( createModel());
        // The bridge is the list's action listener. The items themselves carry the actions that
        // createModel gives them.
        list.addListActionListener(new TSFactory.ListListenerBridge());
        list.setName(PUBLISH_MENU_POPUP);

        return list;
    }

    /**
     * Items come in this order: the most recently actioned or default configuration, then the
     * file's other publish configurations, then the options item after a separator. Example: if a
     * file has configurations A, B and C and B was run last, the list is B, then A and C in the
     * manager's order, a separator, and the options item. An editor with no backing file shows
     * only the options item.
     */
    private ListModel createModel() {
        final DefaultListModel model = new DefaultListModel();

        if (StorageLocationUtils.isBackedByFile(fEditor.getStorageLocation())) {
            final File file = MatlabPluginUtils.getBackingFile(fEditor);
            final AbstractFileConfiguration defaultForFile = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file,
                PublishConfiguration.TYPE);

            addConfigToModel(model, defaultForFile);

            for (final Iterator iterator = ConfigurationManager.getInstance().getConfigurationsForFile(file, PublishConfiguration.TYPE).iterator(); iterator.hasNext();) {
                // Each element is cast to PublishConfiguration, which is the type passed to the
                // lookup.
                final PublishConfiguration configuration = (PublishConfiguration) iterator.next();
                // Skipping the first entry by equals keeps the configuration already at the top
                // from appearing twice.
                if (!configuration.equals(defaultForFile)) {
                    addConfigToModel(model, configuration);
                }
            }
        }

        // The separator flag goes on the last configuration item so that a divider sits above the
        // options item. When there are no configurations the check is skipped and the options item
        // stands alone.
        if (!model.isEmpty()) {
            ((ListItem)model.get(model.size() - 1)).setAttribute(ListItem.HAS_SEPARATOR, true);
        }

        final String name = BUNDLE.getString("edit.configurations.menuItem.publishOptions"); //NOI18N
        model.addElement(TSFactory.createListItemFromAction(new MJAbstractAction(name) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                EditorSaveRunAndPublishUtils.showConfigurationEditor(fEditor, PublishConfiguration.TYPE);
            }
        }, ListStyle.TEXT_ONLY));

        return model;
    }

    /**
     * The item saves the file and then runs its own configuration rather than the default one. Its
     * enabled state reflects the debugger state at the time the popup is built.
     */
    private void addConfigToModel(final DefaultListModel model, final AbstractFileConfiguration config) {
        final Action action = new MJAbstractAction(createLabel(config)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(fEditor, config, PublishConfiguration.TYPE, null);
            }
        };

        action.setEnabled(!DebuggerManager.isDebugging());
        model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
    }

    /**
     * Formats the bundle pattern with the configuration name. The popup items and the tooltip both
     * use it, so their text matches.
     */
    private static String createLabel(final AbstractFileConfiguration configuration) {
        return MessageFormat.format(BUNDLE.getString("edit.configurations.menuItem.publish"), configuration.getName());
    }
}
