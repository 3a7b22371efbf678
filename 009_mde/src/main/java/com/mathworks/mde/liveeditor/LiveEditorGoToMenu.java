/*
 * Builds the Live Editor's Go To toolstrip dropdown, whose popup lists the document's functions
 * and sections plus a go-to-line entry. populate registers a dropdown tool and a line tool on the
 * tool set, both driven by the action manager's "rtc_goTo_dialog" action. It must run before
 * createPopupContent, which reads that action. Each time the popup opens, createPopupContent
 * rebuilds the function and section models from the live editor client, records whether each has
 * entries, and picks which list to show. Choosing a function or section entry runs an action whose
 * callback focuses the editor and moves the caret to the stored line and column.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.gotomenu.AbstractGoToMenu;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class LiveEditorGoToMenu extends AbstractGoToMenu {

    /**
     * Keys read from each section or function map; the values under LINE and COLUMN are read as
     * Double and truncated to int.
     */
    private static final String LABEL = "label";
    private static final String LINE = "line";
    private static final String COLUMN = "column";
    private static final String SECTION = "section";
    private static final String FUNCTION = "function";

    /**
     * Preference that decides whether functions or sections are shown when the document has both,
     * or neither.
     */
    private static final String SHOW_FUNCTIONS_PREF = "LiveEditor.GoToMenu.ShowFunctions";
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(LiveEditorGoToMenu.class.getPackage().getName() + ".resources.RES_LiveEditor_Toolstrip");
    private static final String LINE_LABEL = BUNDLE.getString("Tool.goto_line_group.Label");
    private static final String LINE_DESCRIPTION = BUNDLE.getString("Tool.goto_line.Description");
    private static final String SECTIONS_LABEL = BUNDLE.getString("Tool.goto_sections_group.Label");
    private static final String EMPTY_SECTION_LABEL_PREFIX = BUNDLE.getString("Tool.goto_empty_section.Label");
    private static final String SHOW_SECTIONS_LABEL = BUNDLE.getString("Tool.goto_show_sections.Label");
    private static final String FUNCTIONS_LABEL = BUNDLE.getString("Tool.goto_functions_group.Label");
    private static final String SHOW_FUNCTIONS_LABEL = BUNDLE.getString("Tool.goto_show_function.Label");

    private static final String GOTO_DROPDOWN_TOOL = "goto";
    private static final String GOTO_LINE_TOOL = "goto_line";
    private static final String EDITOR_TOOLSET_PREFIX = "liveeditor_toolset";

    private final TSToolSet fToolSet;
    private final ActionManager fActionManager;
    /**
     * Set by populate and null until then, so the dropdown action and the go-to-line model both
     * rely on populate having run first.
     */
    private MJAbstractAction fGoToAction;
    /**
     * Recomputed by createSectionsModel and createFunctionsModel on every popup build; false until
     * the first build.
     */
    private boolean hasSections;
    private boolean hasFunctions;

    /**
     * Both arguments are required; a null one throws NullPointerException with the given message.
     */
    public LiveEditorGoToMenu(TSToolSet toolSet, ActionManager actionManager) throws NullPointerException {
        fToolSet = Objects.requireNonNull(toolSet, "'toolSet' cannot be null");
        fActionManager = Objects.requireNonNull(actionManager, "'actionManager' cannot be null");
        hasSections = false;
        hasFunctions = false;
    }

    public void populate() {

        fGoToAction = fActionManager.getAction("rtc_goTo_dialog");

        MJAbstractAction goToDropDownAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The dropdown's own click forwards to the go-to dialog action only while that
                // action is enabled; otherwise the click does nothing.
                if (fGoToAction.isEnabled()) {
                    fGoToAction.actionPerformed(evt);
                }
            }
        };

        // The popup listener is stored on the action before configureAndAdd, so it is already
        // present when the tool is configured.
        goToDropDownAction.putValue("PopupListener", createPopupListener());

        fToolSet.configureAndAdd(GOTO_DROPDOWN_TOOL, goToDropDownAction);
        fToolSet.configureAndAdd(GOTO_LINE_TOOL, fGoToAction);

    }

    @Override
    public MJPanel createPopupContent() {
        // A fresh panel and fresh models are built on each call, so the lists reflect the
        // document's functions and sections at the moment the popup content is created.
        fPanel = createDropdownPanel();
        initializeModels();

        // The header and the function/section list are added only when there is at least one
        // function or more than one section; otherwise the panel holds just the go-to-line list.
        if (eitherModelNotEmpty()) {
            fPanel.add(createFunctionsAndSectionsHeader(
                    SHOW_FUNCTIONS_PREF,
                    FUNCTIONS_LABEL,
                    SECTIONS_LABEL,
                    SHOW_FUNCTIONS_LABEL,
                    SHOW_SECTIONS_LABEL),
                    BorderLayout.NORTH);

            fPanel.add(createFunctionsAndSectionsPopupList(
                    EDITOR_TOOLSET_PREFIX,
                    FUNCTIONS_LABEL,
                    SECTIONS_LABEL,
                    SHOW_FUNCTIONS_LABEL,
                    SHOW_SECTIONS_LABEL),
                    BorderLayout.CENTER);

            setFocus(fFunctionsSectionsPopupList);
        }

        // The go-to-line list always goes in the south area, and takes focus only when the
        // function/section list did not, e.g. for a document with one section and no functions.
        PopupList list = createGotoLinePopup();
        if (getFocusedComponent() == null) {
            setFocus(list);
        }
        fPanel.add(list, BorderLayout.SOUTH);


        return fPanel;
    }

    private boolean eitherModelNotEmpty() {
        return hasSections || hasFunctions;
    }

    /**
     * Both flags are set by the two model builders before the view is chosen. If only one kind has
     * entries it is shown whatever the preference says; with both or neither, the saved preference
     * decides, defaulting to functions. For example, no functions and three sections forces the
     * sections view.
     */
    private void initializeModels() {
        fFunctionsModel = createFunctionsModel();
        fSectionsModel = createSectionsModel();
        if (hasSections && !hasFunctions) {
            fShowingFunctions = false;
        }
        else if (!hasSections && hasFunctions) {
            fShowingFunctions = true;
        }
        else {
            fShowingFunctions = Prefs.getBooleanPref(SHOW_FUNCTIONS_PREF, true);
        }
    }


    private PopupList createGotoLinePopup() {
        PopupList popupList = new PopupList(createGoToLineModel());
        popupList.setName(EDITOR_TOOLSET_PREFIX + ":gotoLinePopupList");
        popupList.addListActionListener(createListActionListener());

        return popupList;
    }

    /**
     * A header plus one entry that wraps the go-to dialog action under the line description.
     */
    private ListModel createGoToLineModel() {
        DefaultListModel<ListItem> listModel = new DefaultListModel<>();
        listModel.addElement(ListItem.newHeader(LINE_LABEL));
        addToModel(listModel, LINE_DESCRIPTION, fGoToAction);
        return listModel;
    }

    private ListModel createSectionsModel() {
        Map<String, Object>[] sections = fActionManager.getLiveEditorClient().getSectionsInfo().getSections();
        DefaultListModel<ListItem> listModel = new DefaultListModel<>();

        // A single section counts as none, so the section list appears only for two or more
        // sections; functions need just one (see createFunctionsModel).
        hasSections = sections.length > 1;

        if (hasSections) {
            for (Action action : getGotoSectionActions(sections)) {
                listModel.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
            }
        }

        return listModel;
    }

    /**
     * Builds one action per section, in array order; the array index is needed to number untitled
     * sections.
     */
    private List<Action> getGotoSectionActions(final Map<String, Object>[] sections) throws NullPointerException {
        Objects.requireNonNull(sections, "'sections' can not be null");
        PopupCallback callback = new PopupCallback(fActionManager.getLiveEditorClient());
        List<Action> gotoSectionsActions = new ArrayList<>();

        for (int i = 0; i < sections.length; i++) {
            Map<String, Object> section = sections[i];
            String sectionLabel = (String) section.get(LABEL);

            // give the section a number if it was untitled
            if (sectionLabel.trim().isEmpty()) {
                // The number is the 1-based position in the whole array, not among untitled
                // sections only: a blank label at index 2 becomes the prefix followed by " 3".
                sectionLabel = EMPTY_SECTION_LABEL_PREFIX + " " + (i + 1);
            }

            // Line and column arrive as Double; intValue truncates, so 12.0 becomes 12.
            final int lineNumber = ((Double) section.get(LINE)).intValue();
            final int columnNumber = ((Double) section.get(COLUMN)).intValue();

            gotoSectionsActions.add(new LiveEditorPopupAction(callback,
                    sectionLabel,
                    SECTION + ":" + lineNumber + ":" + columnNumber + ":" + sectionLabel,
                    lineNumber,
                    columnNumber));
        }

        return gotoSectionsActions;
    }

    /**
     * Like getGotoSectionActions, but labels are used as they are, with no numbering of blank
     * ones.
     */
    private List<Action> getGotoFunctionActions(final Map<String, Object>[] functions) throws NullPointerException {
        Objects.requireNonNull(functions, "'functions' can not be null");
        PopupCallback callback = new PopupCallback(fActionManager.getLiveEditorClient());
        List<Action> gotoFunctionActions = new ArrayList<>();

        for (Map<String, Object> function : functions) {
            final String functionLabel = (String) function.get(LABEL);

            final int lineNumber = ((Double) function.get(LINE)).intValue();
            final int columnNumber = ((Double) function.get(COLUMN)).intValue();

            gotoFunctionActions.add(new LiveEditorPopupAction(callback,
                    functionLabel,
                    FUNCTION + ":" + lineNumber + ":" + columnNumber + ":" + functionLabel,
                    lineNumber,
                    columnNumber));
        }

        return gotoFunctionActions;
    }

    private ListModel createFunctionsModel() {
        Map<String, Object>[] functions = fActionManager.getLiveEditorClient().getFunctionsInfo().getFunctions();
        DefaultListModel<ListItem> listModel = new DefaultListModel<>();

        hasFunctions = functions.length > 0;

        if (hasFunctions) {
            for (Action action : getGotoFunctionActions(functions)) {
                listModel.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
            }
        }

        return listModel;
    }

    // When a ListItem in this popup list is pressed, the associated action needs a way to communicate
    // with Live Editor in order to goto the correct line and column. This Callback implementation
    // is specific to Live Editor and invoked by nestled actions (LiveEditorPopupAction) when
    // their associated ListItem is clicked
    private static class PopupCallback implements LiveEditorPopupAction.Callback {
        /**
         * One callback instance is shared by all actions built in a single pass and holds the
         * client it was created from.
         */
        private final LiveEditorClient fLiveEditorClinet;

        private PopupCallback(LiveEditorClient liveEditorClient) {
            fLiveEditorClinet = liveEditorClient;
        }

        @Override
        public void gotoLineColumn(final int line, final int column) {
            // Focus goes to the editor before the caret moves; line and column are passed on
            // exactly as the action stored them.
            fLiveEditorClinet.requestFocus();
            fLiveEditorClinet.getRichTextComponent().goToDocumentLineColumn(line, column);
        }
    }
}
