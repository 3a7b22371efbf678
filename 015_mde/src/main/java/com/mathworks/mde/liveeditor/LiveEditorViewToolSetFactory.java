/*
 * Builds the View tab tool set. It holds line-number and data-tip toggles that stay in step with
 * preferences, a clear-results tool, and two mutually exclusive layout buttons for where results
 * appear. A toggle click writes the preference, and a preference listener reads the value back
 * into the toggle, so the button follows changes from any source. The desktop's default view tools
 * and the tiles and document bar sections appear only when the group is, or would be, docked.
 * dispose removes both preference listeners.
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

final class LiveEditorViewToolSetFactory {

    /**
     * Comes from the desktop's default view tab factory for the Live Editor group, and is returned
     * only when docked controls are included.
     */
    private final TSToolSet fDefaultToolSet;
    /**
     * Field initializers run before the constructor body, so this tool set already exists when the
     * populate methods run.
     */
    private final TSToolSet fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorViewToolSetFactory.class, "resources/ViewToolset.xml"));
    private MJAbstractAction fShowLineNumbersAction;
    private MJAbstractAction fDataTipsAction;
    private PrefListener fPrefListener;
    private PrefListener fDataTipsPrefListener;

    LiveEditorViewToolSetFactory(final ActionManager actionManager) {
        fDefaultToolSet = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().createToolSet(LiveEditorGroup.getGroupName());

        populateDisplaySection();
        populateResultsSection(actionManager);
        populateLayoutSection(actionManager);
    }

    TSToolSet[] getToolSets(Component groupComponent) {
        if (includeDockedControls(groupComponent)) {
            // When docked controls are included, the Live Editor tools come first, followed by the
            // desktop's default view tools.
            return new TSToolSet[] { fToolSet, fDefaultToolSet };
        }
        return new TSToolSet[] { fToolSet };
    }

    private void populateDisplaySection() {
        fShowLineNumbersAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Writes the action's current selected state into the preference; the listener
                // below then sets the toggle from the stored value.
                LiveEditorPreferences.setPreference(Preference.LINE_NUMBERS, fShowLineNumbersAction.isSelected());
            }
        };

        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);
        fPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent prefEvent) {
                updateToggleButton();
            }
        };
        // Listens only for the line-number preference key. The call that follows sets the toggle's
        // initial state from the stored value.
        Prefs.addListener(fPrefListener, LiveEditorPreferences.getKey(Preference.LINE_NUMBERS));
        updateToggleButton();
        fDataTipsAction = new MJAbstractAction(){
            @Override
            public void actionPerformed(ActionEvent event) {
                LiveEditorPreferences.setPreference(Preference.DATATIPS, fDataTipsAction.isSelected());
            }
        };
        fToolSet.configureAndAdd("datatips", fDataTipsAction);
        fDataTipsPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent prefEvent) {
                updateDataTipsButton();
            }
        };
        // Follows the same listen-then-initialise pattern as line numbers, applied to the
        // data-tips preference.
        Prefs.addListener(fDataTipsPrefListener, LiveEditorPreferences.getKey(Preference.DATATIPS));
        updateDataTipsButton();
    }

    private void populateLayoutSection(final ActionManager actionManager) {
        final ButtonGroup buttonGroup = new ButtonGroup();

        // Clicking does not invoke the parent action; it asks the ActionManager to mark
        // "rtc_on_right_view" as selected.
        fToolSet.configureAndAdd("results_on_right", new ChildAction(actionManager.getAction("rtc_on_right_view")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Object> map = new HashMap<>();
                map.put("selected", true);
                actionManager.updateAction("rtc_on_right_view", map);
            }
        });
        // The shared ButtonGroup makes the two layout buttons exclusive, so selecting one clears
        // the other.
        addActionToButtonGroup("results_on_right", buttonGroup, fToolSet);

        fToolSet.configureAndAdd("results_inline", new ChildAction(actionManager.getAction("rtc_inline_view")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Map<String, Object> map = new HashMap<>();
                map.put("selected", true);
                actionManager.updateAction("rtc_inline_view", map);
            }
        });
        addActionToButtonGroup("results_inline", buttonGroup, fToolSet);
    }

    private void updateToggleButton() {
        // Casts the stored preference value to Boolean, so it assumes the preference holds a
        // Boolean.
        fShowLineNumbersAction.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.LINE_NUMBERS));
    }

    private void updateDataTipsButton() {
        fDataTipsAction.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.DATATIPS));
    }

    private void populateResultsSection(final ActionManager actionManager) {
        // A plain ChildAction over "rtc_clear_all_output", with no local state.
        fToolSet.configureAndAdd("clear_results", new ChildAction(actionManager.getAction("rtc_clear_all_output")));
    }

    public void dispose(){
        Prefs.removeListener(fPrefListener);
        Prefs.removeListener(fDataTipsPrefListener);
    }

    /**
     * If the desktop already hosts the component, its actual docked state decides. Otherwise,
     * docked controls are included when either the Live Editor group or the Editor group would
     * dock a new document.
     */
    private boolean includeDockedControls(Component groupComponent) {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        if(desktop.hasClient(groupComponent)) {
            return desktop.isClientDocked(groupComponent);
        }
        // if the group component is not yet open or docked/undocked, we use existing prefs to detect an editor or live editor group to determine whether to include controls
        return desktop.willDockNewDocumentInGroup(LiveEditorGroup.getGroupTitle()) || desktop.willDockNewDocumentInGroup(EditorUtils.getEditorGroupTitle());
    }

    TSTabConfiguration getTabConfig(Component groupComponent) {
        try {
            // Loads ViewTab.xml relative to LiveEditorToolstripTabFactory, which is in this same
            // package. The configuration is parsed fresh on each call, so removing sections from
            // it does not affect later calls.
            TSTabConfiguration config = new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/ViewTab.xml")));
            if (!includeDockedControls(groupComponent)) {
                config.removeSection("tiles");
                config.removeSection("document_bar");
            }
            return config;
        } catch (DataFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void addActionToButtonGroup(String toolId, final ButtonGroup layoutButtonGroup, TSToolSet toolSet) {
        // The decorator joins the button to the group when the tool's component is created.
        // Components that are not AbstractButtons are ignored and stay outside the group.
        toolSet.addDecorator(toolId, new TSToolSet.ToolDecorator() {
            public void decorateTool(JComponent jComponent, TSToolSet.ToolLocation toolLocation) {
                if(jComponent instanceof AbstractButton) {
                    layoutButtonGroup.add((AbstractButton) jComponent);
                }
            }
        });
    }
}
