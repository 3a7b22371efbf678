/*
 * Sets up the toolstrip publish button for one editor and builds its dropdown of publish
 * configurations. populate takes the publish action from MatlabMenuContributor, points its
 * observer at running the file's default publish configuration, and attaches a popup listener and
 * a tooltip provider. It then adds the action to the tool set, with a decorator that registers
 * each created button with Swing's ToolTipManager. Every popup event builds a fresh list model
 * from the current configurations, and the tooltip is recomputed on each request from the same
 * most-recent lookup.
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

public class PublishMenu
{

    /**
     * Supplies the labels for the configuration items and the options entry; the bundle is
     * resolved from ConfigurationUtils' package, not this one.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ConfigurationUtils.class.getPackage().getName() + ".resources.RES_Config_Editor");//NOI18N
    /**
     * Supplies the tooltip text used when the editor is not backed by a file.
     */
    private static final ResourceBundle CODEPAD_BUNDLE = ResourceBundle.getBundle(PublishMenu.class.getPackage().getName() + ".resources.RES_Codepad_Toolstrip");//NOI18N
    public static final String PUBLISH_MENU_POPUP = "PublishMenuPopup"; //NOI18N

    private final TSToolSet fToolSet;
    private final Editor fEditor;

    /**
     * Both arguments are required; Validate.notNull throws IllegalArgumentException on null before
     * any field is set.
     */
    public PublishMenu(@NotNull Editor editor , @NotNull TSToolSet toolSet)
    {
        Validate.notNull(editor , "'editor' cannot be null");//NOI18N
        Validate.notNull(toolSet , "'toolSet' cannot be null");//NOI18N

        fEditor = editor;
        fToolSet = toolSet;
    }

    public void populate()
    {
        EditorAction.ObservableAction publishAction = MatlabMenuContributor.PUBLISH .getAction();
        // On notification the observer runs the default publish configuration for this editor,
        // passing null as the third argument.
        publishAction.setObserver(new Observer()
        {

            public void update(Observable o , Object arg)
            {
                MatlabPluginUtils.executeDefaultConfiguration(fEditor , PublishConfiguration.TYPE, null);
            }

        });
        // The enabled state is read once, when populate runs, and nothing here updates it later if
        // debugging starts or stops.
        publishAction.setEnabled(!DebuggerManager.isDebugging());
        // The toolstrip reads these keys; the popup itself is built later, on demand, by the
        // listener.
        publishAction.putValue("PopupListener" , createPopupListener()); //NOI18N
        publishAction.putValue("toolTipProvider" , createToolTipProvider()); //NOI18N

        fToolSet.configureAndAdd("publish" , publishAction); //NOI18N

        // The decorator runs for each component the tool set creates for the "publish" tool, so
        // every location gets tooltip registration.
        fToolSet.addDecorator("publish" , new TSToolSet.ToolDecorator()
        {
            public void decorateTool(final JComponent toolComponent , TSToolSet.ToolLocation location)
            {
                //Register the button with ToolTipManager for initial tooltip text to appear
                ToolTipManager.sharedInstance().registerComponent(toolComponent);

                //Unregister from ToolTipManager when the tool is disposed
                toolComponent.putClientProperty("disposable", new Disposable() //NOI18N
                {

                    public void dispose()
                    {
                        ToolTipManager.sharedInstance().unregisterComponent(toolComponent);
                    }

                });
            }

        });
    }

    private PopupListener createPopupListener()
    {
        return new PopupListener()
        {
            public void onPopupEvent(JComponent jc , PopupListener.PopupCallback callback)
            {
                // A new popup is built on every event, so the list reflects the configurations
                // that exist at that moment.
                callback.show(createPopup());
            }
        };
    }

    private ToolTipProvider createToolTipProvider()
    {
        return new ToolGroupEditorToolTipProvider();
    }

    private PopupList createPopup()
    {
        PopupList popup = new PopupList(createModel());
        popup.addListActionListener(new TSFactory.ListListenerBridge());
        popup.setName(PUBLISH_MENU_POPUP);
        return popup;
    }

    private ListModel createModel()
    {
        final DefaultListModel model = new DefaultListModel();
        // Only file-backed documents have configurations; for any other document the model ends up
        // holding just the options entry.
        if(StorageLocationUtils.isBackedByFile(fEditor.getStorageLocation()))
        {
            File backingFile = MatlabPluginUtils.getBackingFile(fEditor);
            // The most recent configuration is added first so it heads the list, and the loop
            // skips it by equals so it is not listed twice. For configurations A, B and C with B
            // most recent, the list reads B, A, C, then the options entry.
            AbstractFileConfiguration mostRecentConfig = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(backingFile, PublishConfiguration.TYPE);
            addConfigToModel(model, mostRecentConfig);
            for(Iterator iterator = ConfigurationManager.getInstance().getConfigurationsForFile(backingFile, PublishConfiguration.TYPE).iterator(); iterator.hasNext();)
            {
                PublishConfiguration config = (PublishConfiguration) iterator.next();
                if(!config.equals(mostRecentConfig))
                {
                    addConfigToModel(model, config);
                }
            }
        }

        // Marks the last configuration item with a separator to divide it from the options entry;
        // when there are no configurations, no separator is added.
        if(!model.isEmpty())
        {
            ListItem lastItem = (ListItem)model.get(model.size() - 1);
            lastItem.setAttribute(ListItem.HAS_SEPARATOR, true);
        }

        String menuTitle = BUNDLE.getString("edit.configurations.menuItem.publishOptions");
        // This entry is always appended last and opens the configuration editor for publish
        // configurations.
        ListItem fileConfigItems = TSFactory.createListItemFromAction(new MJAbstractAction(menuTitle) {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                EditorSaveRunAndPublishUtils.showConfigurationEditor(fEditor, PublishConfiguration.TYPE);
            }
        }, ListStyle.TEXT_ONLY);
        model.addElement(fileConfigItems);
        return model;
    }

    /**
     * Each item saves the file and then runs its own configuration when chosen.
     */
    private void addConfigToModel(final DefaultListModel model, final AbstractFileConfiguration config) {
        Action action = new MJAbstractAction(createLabel(config)) {
            public void actionPerformed(ActionEvent e) {
                EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(fEditor, config, PublishConfiguration.TYPE, null);
            }
        };
        // Checked when the popup is built, so items are disabled if debugging is active at that
        // moment.
        action.setEnabled(!DebuggerManager.isDebugging());
        model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
    }

    /**
     * The bundle pattern is filled by MessageFormat with the configuration's name as its first
     * argument.
     */
    private static String createLabel(AbstractFileConfiguration config)
    {
        String message = BUNDLE.getString("edit.configurations.menuItem.publish"); //NOI18N
        return MessageFormat.format(message, config.getName()); //NOI18N
    }

    private class ToolGroupEditorToolTipProvider implements ToolTipProvider
    {

        /**
         * For a file-backed editor this returns the same label as the first popup item; otherwise
         * it returns the generic publish description.
         */
        public String getToolTipText()
        {
            if(StorageLocationUtils.isBackedByFile(fEditor.getStorageLocation()))
            {
                File backingFile = MatlabPluginUtils.getBackingFile(fEditor);
                AbstractFileConfiguration mostRecentConfig = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(backingFile, PublishConfiguration.TYPE);
                return createLabel(mostRecentConfig); 
            }

            return CODEPAD_BUNDLE.getString("Tool.publish.Description");//NOI18N
        }

        /**
         * The tooltip does not depend on the mouse position, so the event is ignored.
         */
        public String getToolTipText(MouseEvent event)
        {
            return getToolTipText();
        }

    }

}
