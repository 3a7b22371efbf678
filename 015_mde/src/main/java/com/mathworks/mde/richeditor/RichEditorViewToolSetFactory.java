/*
 * Builds the rich editor's toolstrip View tool sets and View tab layout. The constructor reads one
 * tool set from an XML resource, gets the desktop's default view tool set, and fills three
 * sections. The first is a line-number toggle kept in step with a preference. The second is a
 * clear-results button, and the third is two layout buttons made mutually exclusive by a
 * ButtonGroup. Callers ask for tool sets and tab configuration per client component, and that
 * component's docked state decides whether desktop-level controls appear. dispose must be called
 * to detach the preference listener registered during construction.
 */
package com.mathworks.mde.richeditor;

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
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

final class RichEditorViewToolSetFactory {

    /**
     * Obtained once per factory from the desktop's default view tab factory, keyed by the rich
     * editor group name.
     */
    private final TSToolSet fDefaultToolSet;
    /**
     * Field initializers run before the constructor body, so this tool set already exists when the
     * populate methods add tools to it.
     */
    private final TSToolSet fToolSet = new TSToolSet(
            TSToolSetContents.readToolSetContents(RichEditorViewToolSetFactory.class, "resources/ViewToolset.xml"));
    /**
     * Assigned before the preference listener is registered and before the first sync, because
     * both dereference this field.
     */
    private MJAbstractAction fShowLineNumbersAction;
    private PrefListener fPrefListener;

    RichEditorViewToolSetFactory(final ActionManager actionManager) {
        fDefaultToolSet =
                MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().createToolSet(RichEditorGroup.getGroupName());

        // The display section registers a preference listener that stays registered until dispose
        // is called.
        populateDisplaySection();
        populateResultsSection(actionManager);
        populateLayoutSection(actionManager);
    }

    TSToolSet[] getToolSets(final Component clientComponent) {
        // The default view tool set is only offered when the client is (or will be) docked
        final boolean includeDockedControls = includeDockedControls(clientComponent);
        return includeDockedControls ? new TSToolSet[] {fToolSet, fDefaultToolSet} : new TSToolSet[] {fToolSet};
    }

    private void populateDisplaySection() {
        // A click writes the toggle's new selected state to the line-number preference, and the
        // preference listener then reads that value back into the toggle.
        fShowLineNumbersAction = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                LiveEditorPreferences.setPreference(Preference.LINE_NUMBERS, fShowLineNumbersAction.isSelected());
            }
        };
        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);
        fPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                updateToggleButton();
            }
        };
        Prefs.addListener(fPrefListener, LiveEditorPreferences.getKey(Preference.LINE_NUMBERS));
        // Sets the toggle from the stored preference at construction instead of waiting for a
        // change event.
        updateToggleButton();
    }

    private void populateLayoutSection(final ActionManager actionManager) {
        // Decorators add each layout button to this group as the toolstrip builds it, so selecting
        // one layout deselects the other.
        final ButtonGroup layoutButtonGroup = new ButtonGroup();

        fToolSet.configureAndAdd("results_on_right", new ChildAction(actionManager.getAction("rtc_on_right_view")) {
            public void actionPerformed(ActionEvent e) {
                // Asks the action manager to mark the on-right layout as selected; the inline
                // button below does the same for its own action id.
                final Map<String, Object> map = new HashMap<>();
                map.put("selected", true);
                actionManager.updateAction("rtc_on_right_view", map);
            }
        });
        addActionToButtonGroup("results_on_right", layoutButtonGroup, fToolSet);

        fToolSet.configureAndAdd("results_inline", new ChildAction(actionManager.getAction("rtc_inline_view")) {
            public void actionPerformed(final ActionEvent e) {
                final Map<String, Object> map = new HashMap<>();
                map.put("selected", true);
                actionManager.updateAction("rtc_inline_view", map);
            }
        });
        addActionToButtonGroup("results_inline", layoutButtonGroup, fToolSet);
    }

    /**
     * Expects the stored preference to be a Boolean; a null value or another type fails at the
     * cast or the unboxing.
     */
    private void updateToggleButton() {
        Object pref = LiveEditorPreferences.getValue(Preference.LINE_NUMBERS);
        fShowLineNumbersAction.setSelected(((Boolean) pref).booleanValue());
    }

    private void populateResultsSection(final ActionManager actionManager) {
        fToolSet.configureAndAdd("clear_results", new ChildAction(actionManager.getAction("rtc_clear_all_output")));
    }

    /**
     * Removes the listener added in populateDisplaySection, so the toggle no longer follows
     * preference changes.
     */
    public void dispose() {
        Prefs.removeListener(fPrefListener);
    }

    private static void addActionToButtonGroup(final String id, final ButtonGroup layoutButtonGroup, final TSToolSet fToolSet) {
        fToolSet.addDecorator(id, new TSToolSet.ToolDecorator() {
            public void decorateTool(JComponent component, TSToolSet.ToolLocation toolLocation) {
                // Only buttons can join a ButtonGroup; any other component the toolstrip builds
                // for this id is left out of the group.
                if (component instanceof AbstractButton)
                    layoutButtonGroup.add((AbstractButton) component);
            }
        });
    }

    /**
     * A client already on the desktop reports its actual docked state. A new client counts as
     * docked if new documents would dock in either the rich editor group or the plain editor
     * group.
     */
    private boolean includeDockedControls(final Component clientComponent) {
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        return desktop.hasClient(clientComponent) ?
                desktop.isClientDocked(clientComponent) :
                desktop.willDockNewDocumentInGroup(RichEditorGroup.getGroupTitle())
                        || desktop.willDockNewDocumentInGroup(EditorUtils.getEditorGroupTitle());
    }

    /**
     * The tab layout is reread from the resource on every call, so removing sections changes only
     * the copy returned to this caller.
     */
    TSTabConfiguration getTabConfig(final Component clientComponent) {
        try {
            TSTabConfiguration viewTabConfig = new TSTabConfiguration(
                    SimpleDOMUtils.read(RichEditorToolstripTabFactory.class.getResource("resources/ViewTab.xml")));
            // Undocked clients get no tiles or document bar sections
            if (!includeDockedControls(clientComponent)) {
                viewTabConfig.removeSection("tiles");
                viewTabConfig.removeSection("document_bar");
            }
            return viewTabConfig;
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
