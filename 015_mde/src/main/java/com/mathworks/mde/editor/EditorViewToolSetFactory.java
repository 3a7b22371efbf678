/*
 * Builds the editor's View toolstrip tab. The static Registrar publishes the tab layout and tool
 * set contents, which are read once from XML resources. Each instance then fills a tool set for
 * one editor with split-screen, code-folding and display actions. The display check boxes write
 * editor options when clicked, and a preference listener added in the constructor keeps them in
 * sync, so dispose must be called to remove that listener. getTabConfig and getToolSets both ask
 * whether the editor is, or will be, docked: only then are the desktop's default view tools and
 * the "tiles" and "document_bar" sections kept.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.text.EditorKit;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.ext.ExtKit;

public class EditorViewToolSetFactory {
    private static final String TAB_RESOURCE = "ViewTab.xml";
    private static final String TOOLSET_RESOURCE = "resources/ViewToolset.xml";

    /**
     * Read once when the class loads and shared by every instance and the Registrar; a failure in
     * readTabConfiguration surfaces as an error during class initialization.
     */
    private static final TSTabConfiguration TAB_CONFIG = readTabConfiguration(TAB_RESOURCE);
    private static final TSToolSetContents CONTENTS = TSToolSetContents.readToolSetContents(EditorViewToolSetFactory.class, TOOLSET_RESOURCE);

    private final ActionManager fActionManager;
    private final Editor fEditor;
    private TSToolSet fToolSet;

    private MJAbstractAction fHighlightAction;
    private MJAbstractAction fShowLineNumbersAction;
    private MJAbstractAction fEnableDataTipsAction;

    private PrefListener fPrefListener;

    private TSToolSet fDefaultToolSet;

    /**
     * Registers the shared tab configuration and tool set contents, plus tool sets from
     * contributors to the VIEW tab, with the toolstrip registry.
     */
    public static class Registrar implements ToolstripInfoRegistrar {
        @Override
        public void registerToolstripInfo(final TSRegistry registry) {
            registry.addTabConfiguration(TAB_CONFIG);
            registry.addToolSetContents(CONTENTS);
            EditorUtils.registerEditorTabContributorToolsets( registry, TAB_CONFIG, EditorToolstripTabContributor.Tab.VIEW );

        }
    }

    /**
     * fToolSet must exist before the populate calls, which add to it; populateDisplaySection also
     * registers the preference listener that dispose later removes.
     */
    public EditorViewToolSetFactory(final Editor editor,
                                    final ActionManager actionManager) {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");

        fEditor = editor;
        fActionManager = actionManager;

        // Created for every instance but returned by getToolSets only while includeDockedControls
        // is true.
        fDefaultToolSet
            = MLDesktop.getInstance().getDefaultViewTabFactory().createToolSet( EditorUtils.getEditorGroupName() );

        fToolSet = new TSToolSet(CONTENTS);

        populateSplitSection();
        populateCodeFoldingSection();
        populateDisplaySection();
    }

    public TSTabConfiguration getTabConfig() {
        // Reads a fresh copy rather than using TAB_CONFIG, so the section removals below never
        // alter the configuration the Registrar registered.
        final TSTabConfiguration configuration = readTabConfiguration(TAB_RESOURCE);

        // Matches getToolSets: when the editor is undocked, the default tool set is omitted, so
        // the sections that would show its controls are dropped too.
        if (!includeDockedControls()) {
            configuration.removeSection("tiles");
            configuration.removeSection("document_bar");
        }

        return configuration;
    }

    public TSToolSet[] getToolSets() {
        if (includeDockedControls()) {
            return new TSToolSet[]{fToolSet, fDefaultToolSet};
        }
        return new TSToolSet[]{fToolSet};
    }

    /**
     * If the desktop already holds the editor component, its current docked state decides;
     * otherwise the result is whether a new document in the editor group would be docked.
     */
    private boolean includeDockedControls() {
        final Component component = fEditor.getComponent();
        final Desktop desktop = MLDesktop.getInstance();
        return desktop.hasClient(component)
                ? desktop.isClientDocked(component)
                : desktop.willDockNewDocumentInGroup(EditorGroup.getTitle());
    }

    public void dispose() {
        // Until this runs, every change to the watched preferences keeps calling updateCheckBoxes
        // on this instance.
        Prefs.removeListener(fPrefListener);
    }

    private void populateSplitSection() {
        fToolSet.configureAndAdd("split_left_right", new ChildAction(fActionManager.getSplitScreenActions().getSplitLeftRightAction()));
        fToolSet.configureAndAdd("split_top_bottom", new ChildAction(fActionManager.getSplitScreenActions().getSplitTopBottomAction()));
        fToolSet.configureAndAdd("split_none", new ChildAction(fActionManager.getSplitScreenActions().getSplitNoneAction()));
    }

    private void populateCodeFoldingSection() {
        // Assumes the editor component is an EditorViewClient, or the cast throws. Folding is
        // enabled only for an ExtKit with folding turned on, and this is checked once here, so a
        // later change is not reflected in these buttons.
        final EditorKit editorKit = ((EditorViewClient)fEditor.getComponent()).getEditorView()
            .getSyntaxTextPane().getEditorKit();
        final boolean enabled = editorKit instanceof ExtKit && ((ExtKit)editorKit).isCodeFoldingEnabled();
        populateCodeFoldingAction("fold_expand", ActionID.EXPAND_FOLD, enabled);
        populateCodeFoldingAction("fold_collapse", ActionID.COLLAPSE_FOLD, enabled);
        populateCodeFoldingAction("fold_expand_all", ActionID.EXPAND_ALL_FOLDS, enabled);
        populateCodeFoldingAction("fold_collapse_all", ActionID.COLLAPSE_ALL_FOLDS, enabled);
    }

    private void populateCodeFoldingAction(final String id,
                                           final ActionID actionID,
                                           final boolean enabled) {
        final Action action = new ChildAction(fActionManager.getAction(actionID), false);
        // The enabled state is set on the wrapper only, and it is fixed at construction.
        action.setEnabled(enabled);
        fToolSet.configureAndAdd(id, action);
    }

    private void populateDisplaySection() {
        fHighlightAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent event) {
                // Writes the new check state to the options and keeps the current highlight color
                // unchanged.
                EditorOptions.setCaretRowHighlightingOptions(isSelected(), EditorOptions.getHighlightCaretRowColor());
            }
        };

        fToolSet.configureAndAdd("highlight_line", fHighlightAction);

        fShowLineNumbersAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent event) {
                EditorOptions.setShowLineNumbers(isSelected());
            }
        };

        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);

        fEnableDataTipsAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                EditorOptions.setDataTips(isSelected());
            }
        };

        fToolSet.configureAndAdd("enable_datatips", fEnableDataTipsAction);

        // Any change to one of the four watched keys re-reads all three check states, so edits
        // made elsewhere also show on the toolstrip.
        fPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                updateCheckBoxes();
            }
        };

        Prefs.addListener(fPrefListener, "EditorShowLineNumbers" );
        Prefs.addListener(fPrefListener, "Editorhighlight-caret-row-boolean" );
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");
        Prefs.addListener(fPrefListener, "CodepadModeOn2");

        // Initial sync, so the boxes show the current options before any preference changes.
        updateCheckBoxes();
    }

    private void updateCheckBoxes() {
        fHighlightAction.setSelected(
            EditorOptions.isCaretRowHighlightingOn()
        );

        fShowLineNumbersAction.setSelected(
            EditorOptions.getShowLineNumbers()
        );

        fEnableDataTipsAction.setSelected(
            EditorOptions.getDataTips()
        );
    }

    /**
     * The resource is resolved relative to this class under "resources/", so "ViewTab.xml" becomes
     * "resources/ViewTab.xml"; both checked read failures are rethrown unchecked.
     */
    private static TSTabConfiguration readTabConfiguration(final String tabResource) {
        try {
            return new TSTabConfiguration( SimpleDOMUtils.read(EditorViewToolSetFactory.class.getResource("resources/" + tabResource) ) );
        }
        catch (final DataFormatException e) {
            throw new RuntimeException(e);
        }
        catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }
}
