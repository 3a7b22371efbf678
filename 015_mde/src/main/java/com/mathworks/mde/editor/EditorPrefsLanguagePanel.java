/*
 * Builds the editor's language preferences page: a language combo box above a card area holding
 * one sub-panel per language. getPanels finds the language panels through the OSGi manager and
 * sorts them, and the constructor and the combo box each call it separately. A language's
 * sub-panel is created the first time it is shown, and commit and dispose reach only sub-panels
 * created that way. Validation always passes, cancel does nothing, and pending edits are never
 * tracked.
 */
package com.mathworks.mde.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguagePreferencesPanel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class EditorPrefsLanguagePanel implements PrefsEditorPanelV1 {

    public static final String PANEL_NAME = "EditorPrefsLanguagePanel";
    public static final String LANGUAGE_COMBOBOX_NAME = "LanguageComboBox";
    public static final String LANGUAGE_PANEL_SUFFIX = "Panel";

    private static final int VGAP = 5;
    private static final int HGAP = 6;

    /**
     * Holds the language panels whose components have already been built and added as cards.
     * commitChanges and dispose iterate only this set, and as a HashSet it visits them in no set
     * order.
     */
    private final Set<EditorLanguagePreferencesPanel> fCreatedPanels = new HashSet<EditorLanguagePreferencesPanel>();

    private final CardLayout fCardLayout;
    private final JComponent fLanguagesPanel;

    private final JComponent fPanel;

    /**
     * Copies the implementors into a new list and sorts it with
     * EditorLanguageUtils.compareLanguages, so the combo box order and the first card shown follow
     * that ordering. Each call queries the manager again.
     */
    public static List<EditorLanguagePreferencesPanel> getPanels() {
        Collection<EditorLanguagePreferencesPanel> panels = ClasspathOSGiManager.getInstance()
                .getImplementors(EditorLanguagePreferencesPanel.class);
        List<EditorLanguagePreferencesPanel> result
                = new ArrayList<EditorLanguagePreferencesPanel>(panels);
        Collections.sort(result, new Comparator<EditorLanguagePreferencesPanel>() {
            public int compare(EditorLanguagePreferencesPanel panel,
                               EditorLanguagePreferencesPanel other) {
                return EditorLanguageUtils.compareLanguages(panel.getLanguage(), other.getLanguage());
            }
        });
        return result;
    }

    public EditorPrefsLanguagePanel(Dimension dimension) {
        MJPanel languagePanel = new MJPanel(new FormLayout("pref 3dlu pref","pref")); //NON-NLS
        languagePanel.setBorder(BorderFactory.createEmptyBorder(0, HGAP, VGAP, 0));
        final CellConstraints cc = new CellConstraints();
        MJLabel languageLabel = new MJLabel(EditorUtils.lookup("pref.language.Language")); //NON-NLS
        languageLabel.setName("LanguageLabel");
        languagePanel.add(languageLabel, cc.xy(1, 1));
        languagePanel.add(createLanguageComboBox(), cc.xy(3, 1));

        fCardLayout = new CardLayout();
        fLanguagesPanel = new MJPanel(fCardLayout);
        List<EditorLanguagePreferencesPanel> panels = getPanels();
        // Shows the first sorted panel so the card area is not blank when the page opens; if no
        // implementors are found, next() throws NoSuchElementException.
        showLanguage(panels.iterator().next());

        fPanel = new MJPanel(new MGridLayout(2, 1, 0, 0, 131072));
        fPanel.setName(PANEL_NAME);
        fPanel.add(languagePanel);
        fPanel.add(fLanguagesPanel);
    }

    private MJComboBox createLanguageComboBox() {
        final MJComboBox combo = new MJComboBox();
        combo.setName(LANGUAGE_COMBOBOX_NAME);
        combo.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.language.accLanguages")); //NON-NLS
        for (EditorLanguagePreferencesPanel panel : getPanels()) {
            combo.addItem(new ComboBoxItem(panel.getLanguage().getName(), panel));
        }
        // The listener is attached only after all items are added, so the selection change that
        // adding the first item can cause does not call showLanguage while fCardLayout and
        // fLanguagesPanel are still unassigned.
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                ComboBoxItem selectedItem = (ComboBoxItem) combo.getSelectedItem();
                EditorLanguagePreferencesPanel panel = (EditorLanguagePreferencesPanel) selectedItem.getValue();
                showLanguage(panel);
            }
        });
        return combo;
    }

    /**
     * The card key is the language's internal name and the component name adds the "Panel" suffix,
     * so an internal name "X" gives card "X" and component "XPanel". Only the first call for a
     * panel builds its component; later calls just flip to that card. The assert runs only when
     * assertions are enabled.
     */
    private void showLanguage(EditorLanguagePreferencesPanel panel) {
        if (!fCreatedPanels.contains(panel)) {
            Component component = panel.createPanel();
            assert component.getName() == null
                : "Panel for " + panel + " should not have a name; a name is automatically assigned";
            component.setName(panel.getLanguage().getInternalName()+LANGUAGE_PANEL_SUFFIX);
            fLanguagesPanel.add(component, panel.getLanguage().getInternalName());
            fCreatedPanels.add(panel);
        }
        fCardLayout.show(fLanguagesPanel, panel.getLanguage().getInternalName());
    }

    /**
     * The node is ignored. A language the user never selected has no created panel, so nothing is
     * committed for it.
     */
    public void commitChanges(PrefsNode node) {
        for (EditorLanguagePreferencesPanel panel : fCreatedPanels) {
            panel.commit();
        }
    }

    public boolean validateChanges(PrefsNode node) {
        return true;
    }

    public void cancelChanges(PrefsNode node) {
    }

    /**
     * Returning false says pending edits cannot be detected, so the false from hasPendingEdits
     * carries no information.
     */
    public boolean canDetectPendingEdits(PrefsNode node) {
        return false;
    }

    public boolean hasPendingEdits(PrefsNode node) {
        return false;
    }

    public JComponent getComponent(PrefsNode node) {
        return fPanel;
    }

    public PrefsHelp getHelp() {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_editorlanguage_prefs");
    }

    public void doHelp() {
        PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    /**
     * Calls cleanup on created panels only. The set is not cleared afterward, so a later
     * commitChanges would still reach these panels.
     */
    public void dispose() {
        for (EditorLanguagePreferencesPanel panel : fCreatedPanels) {
            panel.cleanup();
        }
    }
}
