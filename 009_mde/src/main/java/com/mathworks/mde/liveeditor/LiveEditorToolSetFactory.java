/*
 * Builds the live editor's toolstrip tool set by binding each tool id from a shared toolset
 * description to an action from the ActionManager, wrapped in a child action. It also adds
 * decorators that keep the buttons in step with those actions. The description CONTENTS is read
 * once from an XML resource, with pause and continue tools added, and each factory instance and
 * the Registrar build TSToolSet objects from it. The save button's icon follows the document's
 * dirty state through a listener whose removal is tied to dispose. The Registrar adds the tab
 * layout, the contents and a tool set to a TSRegistry.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLToolstripFactory;
import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.TSButton;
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

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class LiveEditorToolSetFactory extends AbstractLiveEditorToolSet {
    /**
     * Supplies the run and continue labels, the continue description and the recent-files header
     * text.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor_Toolstrip");
    /**
     * Built during class initialization, so a failure to read the XML shows up when the class
     * loads.
     */
    private static final TSToolSetContents CONTENTS = getContents();
    private final ActionManager fActionManager;
    /**
     * Removes the dirty-state listener added by populateSaveAction; kept so that dispose can
     * release it.
     */
    private Disposable fSaveActionDisposable;

    /**
     * Each section adds tools to fToolSet, so the tool set is created from CONTENTS before any
     * populate call; every action looked up must already be available from actionManager.
     */
    public LiveEditorToolSetFactory(ActionManager actionManager, DirtyStateSupport dirtyStateSupport, EditorToolstripOptions toolstripOptions) {
        this.fActionManager = actionManager;
        this.fToolSet = new TSToolSet(CONTENTS);
        this.populateFileSection(dirtyStateSupport);
        this.populateNavigateSection();
        this.populateFormatSection();
        this.populateControlSection();
        this.populateStyleSection();
        this.populateRunSection();
        this.populateUndoRedo();
        this.populateCutCopyPaste();
    }

    TSToolSet getToolSet() {
        return this.fToolSet;
    }

    /**
     * After the superclass cleanup, unregisters the save-icon listener and clears the field, so a
     * second call does nothing more here.
     */
    protected void dispose() {
        super.dispose();
        if (this.fSaveActionDisposable != null) {
            this.fSaveActionDisposable.dispose();
            this.fSaveActionDisposable = null;
        }
    }

    private void populateFileSection(DirtyStateSupport dirtyStateSupport) {
        this.populateToolSetWithAction(ActionID.NEW);
        this.populateToolSetWithAction(ActionID.NEW_LIVE_SCRIPT);
        // Lets MLToolstripFactory add the desktop's new-file actions under the "new" id, next to
        // the live-script entry.
        MLToolstripFactory.populateNewEditorFileActions(this.fToolSet, (MLDesktop)MatlabDesktopServices.getDesktop(), "new");
        this.populateToolSetWithAction(ActionID.FIND_FILES);
        this.populateToolSetWithAction(ActionID.PRINT);
        this.populateToolSetWithAction(ActionID.COMPARE);
        this.populateOpenAction();
        this.fSaveActionDisposable = this.populateSaveAction(dirtyStateSupport);
    }

    /**
     * Both "open" and "default_open" use the open action; the list decorator fills the open tool's
     * popup with recent files.
     */
    private void populateOpenAction() {
        this.populateToolSetWithAction(ActionID.OPEN);
        this.fToolSet.configureAndAdd("default_open", new ChildAction(this.fActionManager.getAction(ActionID.OPEN)));
        this.fToolSet.addListDecorator(ActionID.OPEN.getId(), getSaveListDecorator());
    }

    /**
     * Undo/redo and cut/copy/paste tools are bound by tool id to the matching "rtc_" actions.
     */
    private void populateUndoRedo() {
        this.populateToolSetWithAction("undo", "rtc_undo");
        this.populateToolSetWithAction("redo", "rtc_redo");
    }

    private void populateCutCopyPaste() {
        this.populateToolSetWithAction("copy", "rtc_copy");
        this.populateToolSetWithAction("cut", "rtc_cut");
        this.populateToolSetWithAction("paste", "rtc_paste");
    }

    /**
     * The five paragraph styles are kept in one map, so the same pairs drive both tool
     * registration and the style decorator that relabels the style button.
     */
    private void populateStyleSection() {
        Map<String, String> stylesJavaIdToJSId = new HashMap();
        stylesJavaIdToJSId.put("text", "rtc_paraformat_text");
        stylesJavaIdToJSId.put("heading", "rtc_paraformat_heading");
        stylesJavaIdToJSId.put("heading2", "rtc_paraformat_heading2");
        stylesJavaIdToJSId.put("heading3", "rtc_paraformat_heading3");
        stylesJavaIdToJSId.put("title", "rtc_paraformat_title");
        Iterator styleIterator = stylesJavaIdToJSId.keySet().iterator();

        while(styleIterator.hasNext()) {
            String javaId = (String)styleIterator.next();
            this.populateToolSetWithAction(javaId, (String)stylesJavaIdToJSId.get(javaId));
        }

        // Added after the style tools are registered, since the decorator reads their labels and
        // icons when a style becomes checked.
        this.fToolSet.addDecorator("style", this.createStyleDecorator(stylesJavaIdToJSId));
        this.populateToolSetWithAction("code", "rtc_paraformat_code");
        this.populateToolSetWithAction("bulleted_list", "rtc_unordered_list");
        this.populateToolSetWithAction("numbered_list", "rtc_ordered_list");
        this.populateToolSetWithAction("align_left", "rtc_align_left");
        this.populateToolSetWithAction("align_center", "rtc_align_center");
        this.populateToolSetWithAction("align_right", "rtc_align_right");
    }

    /**
     * The style button follows the enabled state of the plain-text action rather than an action of
     * its own. Each style action gets a listener that copies that style tool's label and icon onto
     * the button when its "checked" property turns true; a false value leaves the button
     * unchanged. Auto mnemonics are turned off and "H" is fixed as the mnemonic.
     */
    private TSToolSet.ToolDecorator createStyleDecorator(final Map<String, String> stylesJavaIdToJSId) {
        final MJAbstractAction rtc_paraformat_text = this.fActionManager.getAction("rtc_paraformat_text");
        return new TSToolSet.ToolDecorator() {
            public void decorateTool(final JComponent component, TSToolSet.ToolLocation location) {
                component.setEnabled(rtc_paraformat_text.isEnabled());
                // Listeners are registered through the inherited addPropertyChangeListener rather
                // than on the action directly.
                LiveEditorToolSetFactory.this.addPropertyChangeListener(rtc_paraformat_text, new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("enabled")) {
                            component.setEnabled((Boolean)evt.getNewValue());
                        }

                    }
                });
                // The decorated "style" component must be a TSButton, or the cast fails.
                TSButton tsButton = (TSButton)component;
                tsButton.setAutoMnemonicEnabled(false);
                tsButton.setButtonMnemonic("H");
                Iterator styleIterator = stylesJavaIdToJSId.keySet().iterator();

                while(styleIterator.hasNext()) {
                    String javaId = (String)styleIterator.next();
                    LiveEditorToolSetFactory.this.addListener((AbstractButton)component, javaId, (String)stylesJavaIdToJSId.get(javaId));
                }

            }
        };
    }

    /**
     * Looks up the tool by javaId each time the event fires, so the label and icon come from the
     * current contents.
     */
    private void addListener(final AbstractButton component, final String javaId, String jsId) {
        MJAbstractAction action = this.fActionManager.getAction(jsId);
        this.addPropertyChangeListener(action, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("checked")) {
                    Boolean state = (Boolean)evt.getNewValue();
                    if (state) {
                        component.setText(LiveEditorToolSetFactory.this.fToolSet.getContents().getTool(javaId).getLabel());
                        component.setIcon(LiveEditorToolSetFactory.this.fToolSet.getContents().getTool(javaId).getIcon());
                    }
                }

            }
        });
    }

    /**
     * Run, pause and continue each get a decorator built from the same four labels (run, pause,
     * pausing and continue), so these buttons are sized from one common set of texts. Pause uses a
     * name-changing child action and also gets the tooltip registration decorator.
     */
    private void populateRunSection() {
        this.populateToolSetWithAction("run", "rtc_refresh_all_outputs");
        this.fToolSet.addDecorator("run", createRunContinueAndPauseDecorator());
        this.populateToolSetWithNameChangingAction("pause_execution", "rtc_pause");
        this.fToolSet.addDecorator("pause_execution", createRunContinueAndPauseDecorator());
        this.fToolSet.addDecorator("pause_execution", EditorToolSetFactory.createToolTipRegistrationDecorator());
        this.populateToolSetWithAction("continue", "rtc_continue");
        this.fToolSet.addDecorator("continue", createRunContinueAndPauseDecorator());
        this.populateToolSetWithAction("step", "rtc_step");
        this.populateToolSetWithAction("exit_debug", "rtc_stop_execution");
        this.populateToolSetWithAction("run_section_advance", "rtc_run_section_advance");
        this.populateToolSetWithAction("run_section_end", "rtc_run_section_end");
        this.populateToolSetWithAction("run_section", "rtc_run_section");
    }

    private static TSToolSet.ToolDecorator createRunContinueAndPauseDecorator() {
        return EditorToolSetFactory.createMatchingWidthDecorator(new String[]{BUNDLE.getString("Tool.run.Label"), EditorToolSetFactory.getPauseLabel(), EditorToolSetFactory.getPausingLabel(), BUNDLE.getString("Tool.continue.Label")});
    }

    /**
     * LiveEditorGoToMenu fills the "goto" tool, and its decorator only mirrors the enabled state
     * of the go-to dialog action; "find" and "default_find" share one action.
     */
    private void populateNavigateSection() {
        (new LiveEditorGoToMenu(this.fToolSet, this.fActionManager)).populate();
        this.fToolSet.addDecorator("goto", this.createToolDecorator("rtc_goTo_dialog"));
        this.populateToolSetWithAction("find", "rtc_find_dialog");
        this.populateToolSetWithAction("find_next", "rtc_find_dialog_find_next_key");
        this.populateToolSetWithAction("find_previous", "rtc_find_dialog_find_previous_key");
        this.populateToolSetWithAction("find_selection", "rtc_find_dialog_find_selection_key");
        this.populateToolSetWithAction("previous_section", "rtc_navigate_previous_section");
        this.populateToolSetWithAction("next_section", "rtc_navigate_next_section");
        this.populateToolSetWithAction("default_find", "rtc_find_dialog");
    }

    /**
     * Maps each formatting and insert tool to its action; "equation" and "default_equation" both
     * use the equation editor action.
     */
    private void populateFormatSection() {
        this.populateToolSetWithAction("bold", "rtc_toggle_bold");
        this.populateToolSetWithAction("italic", "rtc_toggle_italic");
        this.populateToolSetWithAction("underline", "rtc_toggle_underline");
        this.populateToolSetWithAction("monospace", "rtc_toggle_monospace");
        this.populateToolSetWithAction("hyperlink", "rtc_hyperlink");
        this.populateToolSetWithAction("equation", "rtc_equation_editor");
        this.populateToolSetWithAction("default_equation", "rtc_equation_editor");
        this.populateToolSetWithAction("tex_equation", "rtc_equation");
        this.populateToolSetWithAction("image", "rtc_image");
        this.populateToolSetWithAction("comment", "rtc_comment");
        this.populateToolSetWithAction("uncomment", "rtc_uncomment");
        this.populateToolSetWithAction("indent", "rtc_indent");
        this.populateToolSetWithAction("unindent", "rtc_unindent");
        this.populateToolSetWithAction("smart_indent", "rtc_smart_indent");
        this.populateToolSetWithAction("insert_section_break", "rtc_insert_sectionbreak");
        this.populateToolSetWithAction("insert_code", "rtc_insert_code");
        this.populateToolSetWithAction("insert_text", "rtc_insert_text");
        this.populateToolSetWithAction("table_of_contents", "rtc_table_of_contents");
        this.populateToolSetWithAction("code_example", "rtc_codeexample");
        this.populateToolSetWithAction("code_example_matlab", "rtc_codeexample_matlab");
        this.populateToolSetWithAction("code_example_plain", "rtc_codeexample_plain");
    }

    /**
     * "insert_live_control" is only decorated here and takes its enabled state from its action.
     */
    private void populateControlSection() {
        this.populateToolSetWithAction("insert_combo_box", "rtc_insert_combo_box");
        this.populateToolSetWithAction("insert_slider", "rtc_insert_slider");
        this.fToolSet.addDecorator("insert_live_control", this.createToolDecorator("rtc_insert_live_control"));
    }

    /**
     * Fetches the action when the tool is decorated, copies its current enabled state to the
     * component, then follows each "enabled" change. The listener is added straight on the action,
     * one for each decorated component.
     */
    private TSToolSet.ToolDecorator createToolDecorator(final String action) {
        return new TSToolSet.ToolDecorator() {
            public void decorateTool(final JComponent component, TSToolSet.ToolLocation location) {
                final MJAbstractAction jsAction = LiveEditorToolSetFactory.this.fActionManager.getAction(action);
                component.setEnabled(jsAction.isEnabled());
                jsAction.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("enabled")) {
                            component.setEnabled((Boolean)evt.getNewValue());
                        }

                    }
                });
            }
        };
    }

    /**
     * One ChildAction backs both "save" and "default_save", so changing its "buttonIcon" updates
     * both. The icon is first set from the current dirty state, then updated by a listener that
     * uses invokeLater, so the change runs on the event dispatch thread whichever thread reports
     * it. The returned Disposable removes that listener.
     */
    private Disposable populateSaveAction(final DirtyStateSupport dirtyStateSupport) {
        final ChildAction saveAction = new ChildAction(this.fActionManager.getAction(ActionID.SAVE));
        this.fToolSet.configureAndAdd("save", saveAction);
        this.fToolSet.configureAndAdd("default_save", saveAction);
        updateSaveIcon(saveAction, dirtyStateSupport.isDirty());
        // Marks "buttonIcon" as the property that ContextTargetingManager injects for this action.
        ContextTargetingManager.setPropertiesToInject(saveAction, new String[]{"buttonIcon"});
        this.populateToolSetWithAction(ActionID.SAVE_AS);
        this.populateToolSetWithAction(ActionID.SAVE_AS_PDF);
        this.populateToolSetWithAction(ActionID.SAVE_AS_HTML);
        this.populateToolSetWithAction(ActionID.SAVE_AS_LATEX);
        final DirtyStateSupport.DirtyStateListener listener = new DirtyStateSupport.DirtyStateListener() {
            public void handleDirtyStateChanged(final boolean dirty) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        LiveEditorToolSetFactory.updateSaveIcon(saveAction, dirty);
                    }
                });
            }
        };
        dirtyStateSupport.addDirtyListener(listener);
        return new Disposable() {
            public void dispose() {
                dirtyStateSupport.removeDirtyListener(listener);
            }
        };
    }

    /**
     * The ActionID overload uses the id's own string as the tool id.
     */
    private void populateToolSetWithAction(ActionID actionId) {
        this.populateToolSetWithAction(actionId.getId(), this.fActionManager.getAction(actionId));
    }

    private void populateToolSetWithAction(String id, String jsId) {
        this.populateToolSetWithAction(id, this.fActionManager.getAction(jsId));
    }

    /**
     * Works like populateToolSetWithAction but wraps the action with the name-changing child
     * action; only pause uses it.
     */
    private void populateToolSetWithNameChangingAction(String id, String jsId) {
        MJAbstractAction action = this.fActionManager.getAction(jsId);
        this.fToolSet.configureAndAdd(id, getChildNameChangingJSAction(action));
    }

    private void populateToolSetWithAction(String id, MJAbstractAction action) {
        this.fToolSet.configureAndAdd(id, getChildJSAction(action));
    }

    private static void updateSaveIcon(Action saveAction, boolean dirty) {
        saveAction.putValue("buttonIcon", getSaveIcon(dirty));
    }

    /**
     * Builds a 16- and 24-pixel icon set on each call: the dirty variant when there are unsaved
     * changes, the plain one otherwise.
     */
    private static Icon getSaveIcon(boolean dirty) {
        IconSet dirtyIconSet = new IconSet(Arrays.asList(ProvisionalIcon.SAVE_DIRTY_16.getIcon(), ProvisionalIcon.SAVE_DIRTY_24.getIcon()));
        IconSet normalIconSet = new IconSet(Arrays.asList(ProvisionalIcon.SAVE_16.getIcon(), ProvisionalIcon.SAVE_24.getIcon()));
        return (Icon)(dirty ? dirtyIconSet : normalIconSet);
    }

    /**
     * Adds a header and the reopen actions for the live editor group's recent files to a popup
     * list; with no recent files the list is left unchanged.
     */
    private static TSToolSet.ListDecorator getSaveListDecorator() {
        return new TSToolSet.ListDecorator() {
            public void decorateList(PopupList list) {
                List reopenActions = MatlabDesktopServices.getDesktop().getRecentFiles().getReopenActions(LiveEditorGroup.getGroupName());
                if (!reopenActions.isEmpty()) {
                    ((DefaultListModel)list.getModel()).addElement(ListItem.newHeader(LiveEditorToolSetFactory.BUNDLE.getString("Tool.recent_group.Label")));
                    TSFactory.addToPopupList(list, reopenActions, ListStyle.SINGLE_LINE_DESCRIPTION);
                }

            }
        };
    }

    /**
     * Reads a tab layout from this package's resources folder; read or format errors are rethrown
     * unchecked, so registration fails outright.
     */
    private static TSTabConfiguration readTabConfiguration(String fileName) {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolSetFactory.class.getResource("resources/" + fileName)));
        } catch (IOException | DataFormatException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the base tools from the XML, then adds pause_execution and continue as plain buttons
     * with no dependencies; continue gets this bundle's description.
     */
    private static TSToolSetContents getContents() {
        TSToolSetContents contents = TSToolSetContents.readToolSetContents(LiveEditorToolSetFactory.class, "resources/LiveEditorToolset.xml");
        contents.addTool(EditorToolSetFactory.createPauseExecutionToolParameters("pause_execution").setType(TSToolSetContents.ToolType.BUTTON), new TSToolSetContents.Dependency[0]);
        contents.addTool(EditorToolSetFactory.createContinueToolParameters("continue").setType(TSToolSetContents.ToolType.BUTTON).setDescription(BUNDLE.getString("Tool.continue.Description")), new TSToolSetContents.Dependency[0]);
        return contents;
    }

    /**
     * Registers the tab layout, the shared contents, and a tool set built from those contents with
     * none of this factory's actions bound.
     */
    public static class Registrar implements ToolstripInfoRegistrar {
        public Registrar() {
        }

        public void registerToolstripInfo(TSRegistry registry) {
            registry.addTabConfiguration(LiveEditorToolSetFactory.readTabConfiguration("LiveEditorTab.xml"));
            TSToolSet set = new TSToolSet(LiveEditorToolSetFactory.CONTENTS);
            registry.addToolSetContents(set.getContents());
            registry.addToolSet(set);
        }
    }
}
