/*
 * Builds the View tab of the Live Editor toolstrip and the tools behind it. These are line number
 * and data tip toggles bound both ways to preferences, a clear-results button, and a pair of
 * layout buttons that behave like radio buttons. Actions from the shared action manager are
 * wrapped in child actions so the buttons forward to them. One desktop docking check decides
 * whether docked-window controls appear; it is used both for the tab's sections and for which tool
 * sets are returned. dispose removes the preference listeners added at construction.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.SwingUtilities;

final class LiveEditorViewToolSetFactory extends AbstractLiveEditorToolSet {

    private MJAbstractAction fShowLineNumbersAction;
    private MJAbstractAction fDataTipsAction;
    private PrefListener fPrefListener;
    private PrefListener fLineNumberPrefListener;
    /**
     * The desktop's standard view tools for the Live Editor group. They are returned alongside
     * this tool set only when docked controls are included.
     */
    private final TSToolSet fDefaultToolSet;

    /**
     * Builds every tool at construction, so the preference listeners stay registered from here
     * until dispose.
     */
    LiveEditorViewToolSetFactory(final ActionManager actionManager) {
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorViewToolSetFactory.class, "resources/ViewToolset.xml"));
        fDefaultToolSet = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().createToolSet(LiveEditorGroup.getGroupName());
        populateDisplaySection();
        populateResultsSection(actionManager);
        populateLayoutSection(actionManager);
    }

    /**
     * On each call, adds the full-screen action for the given parent when the desktop supplies
     * one. It then returns one or two tool sets, using the same docked test that getTabConfig uses
     * to drop the tiles and document_bar sections.
     */
    TSToolSet[] getToolSets(Component parent) {
        Action fullScreenAction = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().getFullScreenAction(parent);
        if (fullScreenAction != null) {
            fToolSet.configureAndAdd("fullscreen", fullScreenAction);
        }
        if (includeDockedControls(parent)) {
            return new TSToolSet[]{fToolSet, fDefaultToolSet};
        }
        return new TSToolSet[]{fToolSet};
    }

    private void populateDisplaySection() {
        fShowLineNumbersAction = createLineNumberAction();
        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);
        fLineNumberPrefListener = new LineNumberPrefListener(fShowLineNumbersAction);
        Prefs.addListener(fLineNumberPrefListener, "EditorShowLineNumbers");
        // The listener ignores its event, so passing null syncs the button once with the current
        // preference.
        fLineNumberPrefListener.prefChanged(null);

        fDataTipsAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A click writes the button state to the data tips preference. The listener below
                // reads it back, which keeps button and preference in step even when the
                // preference changes elsewhere.
                LiveEditorPreferences.setPreference(Preference.DATATIPS, fDataTipsAction.isSelected());
            }
        };
        fToolSet.configureAndAdd("datatips", fDataTipsAction);

        fPrefListener = new PrefListener() {

            @Override
            public void prefChanged(PrefEvent value) {
                updateDataTipsButton();
            }
        };
        Prefs.addListener(fPrefListener, LiveEditorPreferences.getKey(Preference.DATATIPS));
        updateDataTipsButton();
    }

    /**
     * Each layout button forwards to an action from the action manager, and a click only asks to
     * select its own action. The listeners added at the end keep one of the pair selected.
     */
    private void populateLayoutSection(final ActionManager actionManager) {
        ChildAction resultsOnRightAction = new ChildAction(actionManager.getAction("rtc_on_right_view")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Boolean> map = new HashMap<>();
                map.put("selected", true);
                actionManager.updateAction("rtc_on_right_view", map);
            }
        };
        fToolSet.configureAndAdd("results_on_right", resultsOnRightAction);
        ChildAction resultsInlineAction = new ChildAction(actionManager.getAction("rtc_inline_view")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Boolean> map = new HashMap<>();
                map.put("selected", true);
                actionManager.updateAction("rtc_inline_view", map);
            }
        };
        fToolSet.configureAndAdd("results_inline", resultsInlineAction);
        addLayoutSectionButtonListener(resultsOnRightAction, resultsInlineAction);
        addLayoutSectionButtonListener(resultsInlineAction, resultsOnRightAction);
    }

    /**
     * Watches the checked property of one layout action and, on a later event-queue turn,
     * reconciles it with its partner. Example: inline becomes checked while right is selected, so
     * right is cleared. Right becomes unchecked while inline is not selected, so right is selected
     * again. As a result, a selected layout button cannot be switched off by clicking it.
     */
    private void addLayoutSectionButtonListener(final MJAbstractAction action,
                                                final MJAbstractAction otherButtonAction) {
        addPropertyChangeListener(action, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (!evt.getPropertyName().equals("checked")) {
                    return;
                }
                final Boolean isChecked = (Boolean) evt.getNewValue();
                // Deferred, so the partner's selection is read after the current event has
                // finished dispatching.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (otherButtonAction.isSelected() || isChecked) {
                            if (otherButtonAction.isSelected() && isChecked) {
                                otherButtonAction.setSelected(false);
                            }
                        } else {
                            action.setSelected(true);
                        }
                    }
                });
            }
        });
    }

    private void updateToggleButton() {
    }

    private void updateDataTipsButton() {
        fDataTipsAction.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.DATATIPS));
    }

    private void populateResultsSection(ActionManager actionManager) {
        fToolSet.configureAndAdd("clear_results", new ChildAction(actionManager.getAction("rtc_clear_all_output")));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Both preference listeners are removed, so later preference changes no longer reach these
        // actions.
        Prefs.removeListener(fPrefListener);
        fPrefListener = null;
        Prefs.removeListener(fLineNumberPrefListener);
        fLineNumberPrefListener = null;
        fShowLineNumbersAction = null;
        fDataTipsAction = null;
    }

    /**
     * Uses the parent's actual docked state if the desktop already hosts it. Otherwise it predicts
     * whether a new document would dock in either the Live Editor group or the Editor group.
     */
    private boolean includeDockedControls(Component parent) {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        return desktop.hasClient(parent) ? desktop.isClientDocked(parent) : desktop.willDockNewDocumentInGroup(LiveEditorGroup.getGroupTitle()) || desktop.willDockNewDocumentInGroup(EditorUtils.getEditorGroupTitle());
    }

    /**
     * Loads the View tab layout. Without docked controls, the tiles and document_bar sections are
     * removed to match the single tool set from getToolSets. Read failures are rethrown unchecked.
     */
    TSTabConfiguration getTabConfig(Component parent) {
        try {
            TSTabConfiguration viewTab = new TSTabConfiguration(
                    SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/ViewTab.xml")));
            if (!includeDockedControls(parent)) {
                viewTab.removeSection("tiles");
                viewTab.removeSection("document_bar");
            }
            return viewTab;
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static, so the action holds no factory state; it writes the line number preference from its
     * own selected state.
     */
    private static MJAbstractAction createLineNumberAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Prefs.setBooleanPref("EditorShowLineNumbers", isSelected());
            }
        };
    }

    /**
     * Kept as a field so dispose can remove it. It sets the action from the current preference,
     * not from the event's contents.
     */
    private static class LineNumberPrefListener implements PrefListener {
        private MJAbstractAction fLineNumberAction;

        LineNumberPrefListener(MJAbstractAction lineNumberAction) {
            fLineNumberAction = lineNumberAction;
        }

        @Override
        public void prefChanged(PrefEvent value) {
            fLineNumberAction.setSelected(Prefs.getBooleanPref("EditorShowLineNumbers"));
        }
    }
}
