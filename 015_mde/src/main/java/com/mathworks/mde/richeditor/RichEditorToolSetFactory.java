/*
 * Builds the live editor toolstrip tool set by reading its layout from a resource XML file and
 * binding each named tool to an action from the ActionManager. Most tools wrap the manager's
 * action in a ChildAction that also copies its short description into the tooltip. The save tool's
 * icon follows the document's dirty state through a listener that dispose() removes. The open
 * tool's popup lists recently opened live editor files. The nested Registrar registers the tab
 * configuration and the tool set with the toolstrip registry.
 */
package com.mathworks.mde.richeditor;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLToolstripFactory;
import com.mathworks.mde.richeditor.widget.FeedbackDialog;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public final class RichEditorToolSetFactory
{
    /**
     * Source of every bound action, looked up either by ActionID or by action name string.
     */
    private final ActionManager fActionManager;

    private TSToolSet fToolSet;
    
    /**
     * Set by populateFileSection during construction; dispose() uses it to detach the dirty-state
     * listener.
     */
    private Disposable fSaveActionDisposable;
    
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor_Toolstrip");
    private static final ResourceBundle BUNDLE_GENERAL = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");
    
    // Registers the tab configuration and tool set read from the resource files.
    public static class Registrar
        implements ToolstripInfoRegistrar
    {
        @Override
        public void registerToolstripInfo(TSRegistry registry)
        {
            // readTabConfiguration turns parse and I/O failures into RuntimeException, so a
            // missing or malformed tab file makes registration throw.
            TSTabConfiguration tabConfiguration = readTabConfiguration("RichEditorTab.xml");
            registry.addTabConfiguration(tabConfiguration);
            
            // This tool set is parsed separately from the one each factory instance builds in its
            // constructor; each reads the XML file on its own.
            TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(RichEditorToolSetFactory.class,
                                                                                    "resources/RichEditorToolset.xml"));
            registry.addToolSetContents(toolSet.getContents());
            registry.addToolSet(toolSet);
        }
    }
    
    public RichEditorToolSetFactory(ActionManager actionManager,
                                    DirtyStateSupport dirtyStateSupport)
    {
        fActionManager = actionManager;
        // fToolSet must exist before the populate calls below, since each of them adds actions to
        // it.
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(RichEditorToolSetFactory.class,
                                                                       "resources/RichEditorToolset.xml"));
        // populateFileSection sets fSaveActionDisposable, which dispose() calls without a null
        // check.
        populateFileSection(dirtyStateSupport);
        populateNavigateSection();
        populateFormatSection();
        populateStyleSection();
        populateRunSection();
        populateUndoRedo();
        populateCutCopyPaste();
        populateFeedbackSection();
    }
    
    TSToolSet getToolSet()
    {
        return fToolSet;
    }
    
    void dispose()
    {
        // Detaches only the dirty-state listener added in populateSaveAction; the other actions in
        // the tool set are left as they are.
        fSaveActionDisposable.dispose();
    }
    
    private void populateFileSection(final DirtyStateSupport dirtyStateSupport) {

        populateToolSetWithAction(ActionID.NEW);
        populateToolSetWithAction(ActionID.NEW_RICH_SCRIPT);
        
        // Lets MLToolstripFactory add the desktop's new-file actions to this tool set, passing
        // "new" as the key.
        MLToolstripFactory.populateNewEditorFileActions(fToolSet,
                            (MLDesktop)MatlabDesktopServices.getDesktop(),
                            "new");
        
        populateToolSetWithAction(ActionID.FIND_FILES);
        populateToolSetWithAction(ActionID.PRINT);
        
        populateToolSetWithAction(ActionID.COMPARE);

        populateOpenAction();
        fSaveActionDisposable = populateSaveAction(dirtyStateSupport);
    }

    private void populateOpenAction()
    {
        populateToolSetWithAction(ActionID.OPEN);
        
        // Separate copy of the open action for the default open button.
        fToolSet.configureAndAdd("default_open", new ChildAction(fActionManager.getAction(ActionID.OPEN)));

        // Runs each time the open tool's popup list is decorated, so the recent files are read
        // fresh on every build.
        fToolSet.addListDecorator(ActionID.OPEN.getId(), new TSToolSet.ListDecorator()
        {
            public void decorateList(PopupList list)
            {
                // Reopen actions for files recent in the "Editor" group. When the list is empty,
                // the popup gets no header or items; with two recent files it gains one header
                // followed by two single-line entries.
                List actions = MatlabDesktopServices.getDesktop().getRecentFiles().getReopenActions(RichEditorGroup.getGroupName());
                if (!actions.isEmpty()) {
                    
                    DefaultListModel model = (DefaultListModel)list.getModel();
                    model.addElement(ListItem.newHeader(BUNDLE.getString("Tool.recent_group.Label")));
                    
                    TSFactory.addToPopupList(list, (List)actions, ListStyle.SINGLE_LINE_DESCRIPTION);
                }
            }
        });
    }

    private void populateUndoRedo()
    {
        // The first argument is the tool key from the XML layout; the second is the action's name
        // in the ActionManager.
        populateToolSetWithAction("undo", "rtc_undo");
        populateToolSetWithAction("redo", "rtc_redo");
    }
        
    private void populateCutCopyPaste()
    {
        populateToolSetWithAction("copy", "rtc_copy");
        populateToolSetWithAction("cut", "rtc_cut");
        populateToolSetWithAction("paste", "rtc_paste");
    }

    private void populateStyleSection()
    {
        populateToolSetWithAction("code", "rtc_paraformat_code");
        populateToolSetWithAction("text", "rtc_paraformat_text");
        populateToolSetWithAction("heading", "rtc_paraformat_heading");
        populateToolSetWithAction("title", "rtc_paraformat_title");
        populateToolSetWithAction("bulleted_list", "rtc_unordered_list");
        populateToolSetWithAction("numbered_list", "rtc_ordered_list");
    }

    private void populateRunSection()
    {
        // The "run" tool is bound to the action that refreshes all outputs.
        populateToolSetWithAction("run","rtc_refresh_all_outputs");
        populateToolSetWithAction("run_section_advance","rtc_run_section_advance");
        populateToolSetWithAction("run_section_end","rtc_run_section_end");
        populateToolSetWithAction("run_section","rtc_run_section");
    }

    private void populateNavigateSection()
    {
        populateToolSetWithAction("goto", "rtc_goTo_dialog");
        populateToolSetWithAction("find", "rtc_find_dialog");
        
        // Search forwards
        populateToolSetWithAction("find_next", "rtc_find_dialog_find_next_key");

        // Search backwards
        populateToolSetWithAction("find_previous", "rtc_find_dialog_find_previous_key");
        
        populateToolSetWithAction("find_selection", "rtc_find_dialog_find_selection_key");
        
        populateToolSetWithAction("previous_section", "rtc_navigate_previous_section");
        populateToolSetWithAction("next_section", "rtc_navigate_next_section");
        
        // Separate copy of the find action for the default find button.
        populateToolSetWithAction("default_find", "rtc_find_dialog");
    }
    
    private void populateFormatSection()
    {
        populateToolSetWithAction("bold", "rtc_toggle_bold");
        populateToolSetWithAction("italic", "rtc_toggle_italic");
        populateToolSetWithAction("underline", "rtc_toggle_underline");
        populateToolSetWithAction("monospace", "rtc_toggle_monospace");
        populateToolSetWithAction("hyperlink", "rtc_hyperlink");
        populateToolSetWithAction("equation", "rtc_equation_editor");
        // "equation" and "default_equation" each get their own ChildAction wrapping the same
        // editor action.
        populateToolSetWithAction("default_equation", "rtc_equation_editor");
        populateToolSetWithAction("tex_equation", "rtc_equation");
        populateToolSetWithAction("image","rtc_image");

        populateToolSetWithAction("comment", "rtc_comment");
        populateToolSetWithAction("uncomment", "rtc_uncomment");
        
        populateToolSetWithAction("indent","rtc_indent");
        populateToolSetWithAction("unindent","rtc_unindent");
        populateToolSetWithAction("smart_indent","rtc_smart_indent");

        populateToolSetWithAction("insert_section_break","rtc_insert_sectionbreak");
        populateToolSetWithAction("insert_code","rtc_insert_code");
        populateToolSetWithAction("insert_text","rtc_insert_text");
    }
    
    private void populateFeedbackSection()
    {
        // Unlike the other tools, the feedback action is built here rather than taken from the
        // ActionManager.
        fToolSet.configureAndAdd("send_feedback", new ChildAction(
                new MJAbstractAction() {
                    
                    // Cached dialog that stays reusable until it is closed; a click after that
                    // builds a new one.
                    private JDialog iCacheFeebackDialog = null;

                    public void actionPerformed(ActionEvent e) {
                        
                        if (iCacheFeebackDialog == null) {
                            
                            // Six topics, taken from the general bundle in this order, are passed
                            // to the dialog.
                            List<String> distinctTopicsList = new ArrayList<String>();
                            distinctTopicsList.add(BUNDLE_GENERAL.getString("FeedbackDialog.Topic.RichFormatting"));
                            distinctTopicsList.add(BUNDLE_GENERAL.getString("FeedbackDialog.Topic.Evaluation"));
                            distinctTopicsList.add(BUNDLE_GENERAL.getString("FeedbackDialog.Topic.OutputOnRight"));
                            distinctTopicsList.add(BUNDLE_GENERAL.getString("FeedbackDialog.Topic.MLXFile"));
                            distinctTopicsList.add(BUNDLE_GENERAL.getString("FeedbackDialog.Topic.FigureBehavior"));
                            distinctTopicsList.add(BUNDLE_GENERAL.getString("FeedbackDialog.Topic.Other"));
                            
                            iCacheFeebackDialog = new FeedbackDialog(BUNDLE_GENERAL.getString("FeedbackDialog.Title"), 
                                    BUNDLE_GENERAL.getString("FeedbackDialog.FeedbackLabel"), 
                                    distinctTopicsList);
                            
                            // Swing fires windowClosed when the dialog is disposed, which clears
                            // the cache; hiding the dialog without disposing it keeps the same
                            // instance.
                            iCacheFeebackDialog.addWindowListener(new WindowAdapter() 
                            {
                                @Override
                                public void windowClosed( WindowEvent event ) 
                                {
                                    iCacheFeebackDialog = null;
                                }
                            });
                        }
                        
                        iCacheFeebackDialog.setVisible(true);
                    }
                }));
    }

    
    private Disposable populateSaveAction(final DirtyStateSupport dirtyStateSupport)
    {
        // One ChildAction is registered under both "default_save" and the SAVE id, so an icon
        // change appears on both tools.
        final ChildAction saveAction = new ChildAction(fActionManager.getAction(ActionID.SAVE));
        fToolSet.configureAndAdd("default_save", saveAction);
    
        // Sets the icon from the current dirty state before the listener is attached, so the first
        // change event is not needed to show it.
        updateSaveIcon(saveAction, dirtyStateSupport.isDirty());
        
        // Names "buttonIcon" as the property handed to ContextTargetingManager for this action.
        ContextTargetingManager.setPropertiesToInject(saveAction, new String[] {"buttonIcon", 
                                                                                });
        
        fToolSet.configureAndAdd(ActionID.SAVE.getId(), saveAction);
        
        populateToolSetWithAction(ActionID.SAVE_AS);
        populateToolSetWithAction(ActionID.SAVE_AS_PDF);        
        populateToolSetWithAction(ActionID.SAVE_AS_HTML);
                
        final DirtyStateSupport.DirtyStateListener listener = new DirtyStateSupport.DirtyStateListener()
        { 
            @Override
            public void handleDirtyStateChanged(final boolean isDirty)
            {
                // The icon change is queued on the Swing event thread rather than applied on the
                // thread that reports the dirty change.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        updateSaveIcon(saveAction, isDirty);
                    }
                });
            }
        };
        dirtyStateSupport.addDirtyListener(listener);
        
        // The returned Disposable is the only handle that removes this listener.
        return new Disposable()
        {
            public void dispose()
            {
                dirtyStateSupport.removeDirtyListener(listener);
            }
        };
    }

    private void populateToolSetWithAction(final ActionID actionId)
    {
        final String key = actionId.getId();
        populateToolSetWithAction(key, fActionManager.getAction(actionId));
    }
    
    private void populateToolSetWithAction(String key, String actionName)
    {
        populateToolSetWithAction(key, fActionManager.getAction(actionName));
    }
    
    private void populateToolSetWithAction(String key, MJAbstractAction mainAction)
    {
        // After the usual forwarding, a non-empty ShortDescription becomes the tool's tip; a null
        // or empty description leaves the current tip unchanged.
        ChildAction action = new ChildAction(mainAction) {
            public void propertyChange(PropertyChangeEvent evt)
            {
                super.propertyChange(evt);
                Object newValue = evt.getNewValue();
                if (evt.getPropertyName().equals("ShortDescription")) {
                    if (newValue != null && !((String)newValue).isEmpty()) {
                        setTip((String)newValue);
                    }
                }
            }
        };

        fToolSet.configureAndAdd(key, action);
    }
    
    private static void updateSaveIcon(Action saveAction, boolean dirty)
    {
        // The value is an IconSet rather than a single Icon; for example, dirty=true stores the
        // set holding the 16 and 24 pixel dirty save icons.
        saveAction.putValue("buttonIcon", getSaveIcon(dirty));
    }
    
    private static Icon getSaveIcon(boolean dirty)
    {
        // Both sets are built on each call, and only the one selected by the flag is returned.
        IconSet dirtyIcons = new IconSet(Arrays.asList(new Icon[] {ProvisionalIcon.SAVE_DIRTY_16.getIcon(), 
                ProvisionalIcon.SAVE_DIRTY_24.getIcon()}));

        IconSet cleanIcons = new IconSet(Arrays.asList(new Icon[] {ProvisionalIcon.SAVE_16.getIcon(), 
                ProvisionalIcon.SAVE_24.getIcon()}));
        
        return dirty ? dirtyIcons : cleanIcons;
    }
    
    private static TSTabConfiguration readTabConfiguration(final String pathName)
    {
        try {
            // The path resolves against this class's package, under its resources folder.
            return new TSTabConfiguration(SimpleDOMUtils.read(RichEditorToolSetFactory.class.getResource("resources/" + pathName)));
        } catch (DataFormatException e) {
            throw new RuntimeException(e);           
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
