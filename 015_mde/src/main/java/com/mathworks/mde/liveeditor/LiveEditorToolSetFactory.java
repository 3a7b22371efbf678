/*
 * Builds the toolstrip tool set used while editing a live script. The tool layout is read from a
 * resource, and each tool ID is then bound to a ChildAction that wraps an action obtained from the
 * ActionManager. The constructor fills the sections in a fixed order, and the file section also
 * registers a dirty-state listener. That listener keeps the Save icon current by moving each
 * update onto the Swing event thread, and dispose removes it again. The nested Registrar
 * separately adds the tab configuration and the same tool set contents to a toolstrip registry.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLToolstripFactory;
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

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Creates the tool set which has controls for the live script being edited.
 */
public final class LiveEditorToolSetFactory {

    /**
     * Supplies every action wrapped here, looked up either by ActionID or by action name string.
     */
    private final ActionManager fActionManager;
    /**
     * Created once in the constructor; every populate method adds its tools to this instance,
     * which getToolSet hands out.
     */
    private TSToolSet fToolSet;
    /**
     * Assigned only inside populateFileSection, so dispose depends on the constructor having run
     * to completion.
     */
    private Disposable fSaveActionDisposable;
    /**
     * Used here only for the header label shown above the recent files in the Open popup.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor_Toolstrip");

    /**
     * Reads LiveEditorTab.xml through readTabConfiguration, so a bad resource surfaces as a
     * RuntimeException. It then registers the tool set contents before the tool set itself.
     */
    public static class Registrar implements ToolstripInfoRegistrar {
        public void registerToolstripInfo(TSRegistry registry) {
            TSTabConfiguration config = readTabConfiguration("LiveEditorTab.xml");
            registry.addTabConfiguration(config);
            // This TSToolSet is built from the same XML as the instance tool set, but no actions
            // are bound to it here.
            TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorToolSetFactory.class, "resources/LiveEditorToolset.xml"));
            registry.addToolSetContents(toolSet.getContents());
            registry.addToolSet(toolSet);
        }
    }

    public LiveEditorToolSetFactory(final ActionManager actionManager, final DirtyStateSupport dirtyStateSupport) {
        fActionManager = actionManager;
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorToolSetFactory.class, "resources/LiveEditorToolset.xml"));

        // The file section goes first because it creates fSaveActionDisposable; the remaining
        // sections only add tools.
        populateFileSection(dirtyStateSupport);
        populateNavigateSection();
        populateFormatSection();
        populateStyleSection();
        populateRunSection();
        populateUndoRedo();
        populateCutCopyPaste();

    }

    TSToolSet getToolSet() {
        return fToolSet;
    }

    void dispose() {
        // Removes the dirty-state listener added in populateSaveAction; the tools already added to
        // fToolSet are left as they are.
        fSaveActionDisposable.dispose();
    }

    private void populateFileSection(final DirtyStateSupport dirtyStateSupport) {
        populateToolSetWithAction(ActionID.NEW);
        populateToolSetWithAction(ActionID.NEW_LIVE_SCRIPT);
        // The desktop is cast to MLDesktop, so a desktop of any other type fails here with a
        // ClassCastException.
        MLToolstripFactory.populateNewEditorFileActions(fToolSet, (MLDesktop) MatlabDesktopServices.getDesktop(), "new");
        populateToolSetWithAction(ActionID.FIND_FILES);
        populateToolSetWithAction(ActionID.PRINT);
        populateToolSetWithAction(ActionID.COMPARE);
        populateOpenAction();
        fSaveActionDisposable = populateSaveAction(dirtyStateSupport);
    }

    private void populateOpenAction() {
        populateToolSetWithAction(ActionID.OPEN);
        // Binds a second tool, "default_open", to its own ChildAction over the same OPEN parent
        // action.
        fToolSet.configureAndAdd("default_open", new ChildAction(fActionManager.getAction(ActionID.OPEN)));
        // Runs each time the Open popup list is decorated, so the recent files are fetched fresh
        // for the Live Editor group on every decoration.
        fToolSet.addListDecorator(ActionID.OPEN.getId(), new TSToolSet.ListDecorator() {
            public void decorateList(PopupList list) {
                List<Action> actions = MatlabDesktopServices.getDesktop().getRecentFiles().getReopenActions(LiveEditorGroup.getGroupName());
                // The header and entries are added only when there are recent files, so an empty
                // list never shows a lone header.
                if (!actions.isEmpty()) {
                    ((DefaultListModel)list.getModel()).addElement(ListItem.newHeader(BUNDLE.getString("Tool.recent_group.Label")));
                    TSFactory.addToPopupList(list, actions, ListStyle.SINGLE_LINE_DESCRIPTION);
                }
            }
        });
    }

    private void populateUndoRedo() {
        // These overloads take the tool ID first and the ActionManager action name second.
        populateToolSetWithAction("undo", "rtc_undo");
        populateToolSetWithAction("redo", "rtc_redo");
    }

    private void populateCutCopyPaste() {
        populateToolSetWithAction("copy", "rtc_copy");
        populateToolSetWithAction("cut", "rtc_cut");
        populateToolSetWithAction("paste", "rtc_paste");
    }

    private void populateStyleSection() {
        populateToolSetWithAction("code", "rtc_paraformat_code");
        populateToolSetWithAction("text", "rtc_paraformat_text");
        populateToolSetWithAction("heading", "rtc_paraformat_heading");
        populateToolSetWithAction("title", "rtc_paraformat_title");
        populateToolSetWithAction("bulleted_list", "rtc_unordered_list");
        populateToolSetWithAction("numbered_list", "rtc_ordered_list");
    }

    private void populateRunSection() {
        populateToolSetWithAction("run", "rtc_refresh_all_outputs");
        populateToolSetWithAction("run_section_advance", "rtc_run_section_advance");
        populateToolSetWithAction("run_section_end", "rtc_run_section_end");
        populateToolSetWithAction("run_section", "rtc_run_section");
    }

    private void populateNavigateSection() {
        populateToolSetWithAction("goto", "rtc_goTo_dialog");
        populateToolSetWithAction("find", "rtc_find_dialog");
        populateToolSetWithAction("find_next", "rtc_find_dialog_find_next_key");
        populateToolSetWithAction("find_previous", "rtc_find_dialog_find_previous_key");
        populateToolSetWithAction("find_selection", "rtc_find_dialog_find_selection_key");
        populateToolSetWithAction("previous_section", "rtc_navigate_previous_section");
        populateToolSetWithAction("next_section", "rtc_navigate_next_section");
        // "default_find" and "find" wrap the same action through two separate ChildActions.
        populateToolSetWithAction("default_find", "rtc_find_dialog");
    }

    private void populateFormatSection() {
        populateToolSetWithAction("bold", "rtc_toggle_bold");
        populateToolSetWithAction("italic", "rtc_toggle_italic");
        populateToolSetWithAction("underline", "rtc_toggle_underline");
        populateToolSetWithAction("monospace", "rtc_toggle_monospace");
        populateToolSetWithAction("hyperlink", "rtc_hyperlink");
        populateToolSetWithAction("equation", "rtc_equation_editor");
        // "default_equation" shares the equation editor action with "equation", while
        // "tex_equation" uses a different action.
        populateToolSetWithAction("default_equation", "rtc_equation_editor");
        populateToolSetWithAction("tex_equation", "rtc_equation");
        populateToolSetWithAction("image", "rtc_image");
        populateToolSetWithAction("comment", "rtc_comment");
        populateToolSetWithAction("uncomment", "rtc_uncomment");
        populateToolSetWithAction("indent", "rtc_indent");
        populateToolSetWithAction("unindent", "rtc_unindent");
        populateToolSetWithAction("smart_indent", "rtc_smart_indent");
        populateToolSetWithAction("insert_section_break", "rtc_insert_sectionbreak");
        populateToolSetWithAction("insert_code", "rtc_insert_code");
        populateToolSetWithAction("insert_text", "rtc_insert_text");
    }

    private Disposable populateSaveAction(final DirtyStateSupport dirtyStateSupport) {
        // A single ChildAction serves both "default_save" and the SAVE tool, so one icon update
        // reaches both.
        final ChildAction saveAction = new ChildAction(fActionManager.getAction(ActionID.SAVE));
        fToolSet.configureAndAdd("default_save", saveAction);
        // Sets the initial icon from the current dirty state before any listener exists. For
        // example, a script that is already modified starts with the dirty icon.
        updateSaveIcon(saveAction, dirtyStateSupport.isDirty());
        // "buttonIcon" is the same key that updateSaveIcon writes, which ties the injected
        // property to the icon changes.
        ContextTargetingManager.setPropertiesToInject(saveAction, new String[]{"buttonIcon"});
        fToolSet.configureAndAdd(ActionID.SAVE.getId(), saveAction);

        populateToolSetWithAction(ActionID.SAVE_AS);
        populateToolSetWithAction(ActionID.SAVE_AS_PDF);
        populateToolSetWithAction(ActionID.SAVE_AS_HTML);


        final DirtyStateSupport.DirtyStateListener listener = new DirtyStateSupport.DirtyStateListener() {
            @Override
            public void handleDirtyStateChanged(final boolean dirty) {
                // Dirty notifications may arrive on any thread; the icon change is queued with
                // invokeLater, so the action is only touched on the event dispatch thread. Each
                // queued update uses the dirty value captured at the moment of notification.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateSaveIcon(saveAction, dirty);
                    }
                });
            }
        };
        dirtyStateSupport.addDirtyListener(listener);

        // The caller keeps this Disposable, and disposing it is the only place the listener is
        // removed.
        return new Disposable() {
            @Override
            public void dispose() {
                dirtyStateSupport.removeDirtyListener(listener);
            }
        };

    }

    private void populateToolSetWithAction(final ActionID actionID) {
        // Uses the ActionID's ID both as the tool ID and as the key for looking up the action.
        populateToolSetWithAction(actionID.getId(), fActionManager.getAction(actionID));
    }

    private void populateToolSetWithAction(final String toolID, final String actionID) {
        populateToolSetWithAction(toolID, fActionManager.getAction(actionID));
    }

    private void populateToolSetWithAction(final String toolID, final MJAbstractAction mjAbstractAction) {
        // Every tool gets a fresh ChildAction subclass. After the parent's change is forwarded, a
        // non-null, non-empty ShortDescription becomes the tool tip. A null or empty value leaves
        // the previous tip in place, and a non-String value would throw a ClassCastException.
        fToolSet.configureAndAdd(toolID, new ChildAction(mjAbstractAction) {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                super.propertyChange(evt);
                final Object newValue = evt.getNewValue();
                if (evt.getPropertyName().equals("ShortDescription") && newValue != null && !((String) newValue).isEmpty()) {
                    setTip((String) newValue);
                }
            }
        });
    }


    private static void updateSaveIcon(final Action saveAction, final boolean isDirty) {
        saveAction.putValue("buttonIcon", getSaveIcon(isDirty));
    }

    private static Icon getSaveIcon(final boolean isDirty) {
        // Each call builds both the 16- and 24-pixel icon sets and returns one of them. True
        // selects the dirty pair, false the normal pair.
        final IconSet dirtySaveIcon = new IconSet(Arrays.asList(new Icon[]{ProvisionalIcon.SAVE_DIRTY_16.getIcon(), ProvisionalIcon.SAVE_DIRTY_24.getIcon()}));
        final IconSet normalSaveIcon = new IconSet(Arrays.asList(new Icon[]{ProvisionalIcon.SAVE_16.getIcon(), ProvisionalIcon.SAVE_24.getIcon()}));
        return isDirty ? dirtySaveIcon : normalSaveIcon;
    }


    /**
     * Resolves the name under "resources/" relative to this class. Parse and I/O failures are
     * rethrown unchecked, so registration fails loudly instead of continuing without a tab.
     */
    private static TSTabConfiguration readTabConfiguration(final String source) {
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolSetFactory.class.getResource("resources/" + source)));
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
