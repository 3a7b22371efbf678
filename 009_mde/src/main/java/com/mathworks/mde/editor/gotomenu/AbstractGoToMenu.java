package com.mathworks.mde.editor.gotomenu;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

/**
 * <p>
 * Baseclass for menus that provide 2 menus on the same dropdown, toggleable
 * by clicking a label on the right of the dropdown header bar.
 * </p>
 */
public abstract class AbstractGoToMenu {
    /** How many items to show at any one time. */
    private static final int MAX_GOTO_ITEMS = 20;
    /** Suffix for popup list name. */
    private static final String POPUPLIST_TOOL_SUFFIX = ":functionSectionList";

    /** Component that the dropdown should request focus on. */
    private JComponent fFocusComponent;
    /** The label the user clicks on to toggle between sections and functions. */
    private GoToCustomLabel fToggleLabel;
    /** The header label showing "Section Breaks" or "Functions". */
    private GoToMenuHeaderLabel fHeaderLabel;
    /** The scroll pane that the list is in. */
    private MJScrollPane fScrollPane;

    /** Panel embedded in overlay, for when there are both sections and functions to show. */
    protected MJPanel fPanel;
    /** The list of functions and sections. */
    protected PopupList fFunctionsSectionsPopupList;
    /** Model of function cells (for the function pane). */
    protected ListModel fFunctionsModel;
    /** Model for section cells (for the section pane). */
    protected ListModel fSectionsModel;
    /** Which is being displayed - functions or sections? */
    protected boolean fShowingFunctions;

    /**
     * Create the popup panel that shows all the sections and/or functions.
     *
     * @return The popup content - a single panel if there are only functions,
     * or the {@link AbstractGoToMenu#fPanel embedded panel} if there are both
     * functions and sections.
     */
    protected abstract MJPanel createPopupContent();

    /**
     * Set the component that the dropdown should request focus on.
     *
     * @param focusComponent Component to set focus on when the selection occurs.
     */
    protected void setFocus(JComponent focusComponent) {
        fFocusComponent = focusComponent;
    }

    /**
     * Return the component we are focused on currently.
     *
     * @return Component on focus.
     */
    protected JComponent getFocusedComponent() {
        return fFocusComponent;
    }

    /**
     * Creates a panel that will take focus when the dropdown is closed and control is returned to
     * the {@link #getFocusedComponent()}.
     *
     * @return A panel that will take focus when the dropdown is closed.
     */
    protected MJPanel createDropdownPanel() {
        // Focus requests on this panel are redirected to the focus component when one is set.
        // requestFocus asks only the component and never reaches the panel. requestFocusInWindow
        // returns the component's result and never reaches the panel.
        return new MJPanel(new BorderLayout(0, 0)) {
            @Override
            public void requestFocus() {
                if (fFocusComponent != null) {
                    fFocusComponent.requestFocus();
                    return;
                }
                super.requestFocus();
            }

            @Override
            public boolean requestFocusInWindow() {
                if (fFocusComponent != null) {
                    return fFocusComponent.requestFocusInWindow();
                }
                return super.requestFocusInWindow();
            }
        };
    }

    /**
     * Create the popup listener for this dropdown.
     *
     * @return Popup listener for this dropdown.
     */
    protected PopupListener createPopupListener() {
        return new PopupListener() {
            @Override
            public void onPopupEvent(JComponent jComponent, PopupCallback callback){
                // The content is built again on every popup event, so each open reflects whatever
                // the models and fShowingFunctions hold at that moment.
                callback.show(createPopupContent());
            }
        };
    }

    /**
     * <p>
     * Build the list to be shown in the lower pane that would show just functions, or just
     * sections, depending on the user's setting.
     * </p>
     * <p>
     * This list is not actually shown until the popup is called, and does not have to
     * be rebuilt per call.
     * </p>
     *
     * @param toolsetName        Prefix for the popup list name.
     * @param functionsLabel     Appears in header when showing functions.
     * @param sectionsLabel      Appears in header when showing sections.
     * @param showFunctionsLabel Option to show ony functions when currently showing sections.
     * @param showSectionsLabel  Option to show ony sections when currently showing functions.
     * @return component containing the functions/sections list, horizontal scrollbars, etc.
     * @throws NullPointerException if {@code toolsetName} is {@code null}.
     */
    protected JComponent createFunctionsAndSectionsPopupList(final String toolsetName,
                                                             final String functionsLabel,
                                                             final String sectionsLabel,
                                                             final String showFunctionsLabel,
                                                             final String showSectionsLabel) throws NullPointerException {
        // toolsetName becomes the prefix of the list's name; "editor" yields
        // "editor:functionSectionList".
        Objects.requireNonNull(toolsetName, "'editorToolsetPrefix' can not be null");
        fFunctionsSectionsPopupList = new PopupList();
        fFunctionsSectionsPopupList.setName(toolsetName + POPUPLIST_TOOL_SUFFIX);
        fFunctionsSectionsPopupList.addListActionListener(createListActionListener());
        // The horizontal scrollbar is never shown, so the pane's width comes from the list's
        // preferred width in resizeScrollPane.
        fScrollPane = new MJScrollPane(fFunctionsSectionsPopupList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // fScrollPane must be assigned before this call, because updateList resizes it.
        // fHeaderLabel must also exist, so createFunctionsAndSectionsHeader has to run before this
        // method.
        updateList(functionsLabel, sectionsLabel,
                   showFunctionsLabel, showSectionsLabel);

        return fScrollPane;
    }

    /**
     * Update the list based upon the section/functions toggle label.
     *
     * @param functionsLabel:     What to use for the header if we are showing functions.
     * @param sectionsLabel:      What to use for the header if we are showing sections.
     * @param showFunctionsLabel: What to use for the link to switch to only functions
     *                            (if currently showing sections).
     * @param showSectionsLabel:  What to use for the link to switch to only sections
     *                            (if currently showing functions).
     */
    private void updateList(String functionsLabel, String sectionsLabel,
                            String showFunctionsLabel, String showSectionsLabel) throws NullPointerException {
        // fHeaderLabel is always dereferenced here, so the header must be built first.
        // fToggleLabel stays null when the other list was empty at header time, so it is checked.
        fHeaderLabel.setText(fShowingFunctions ? functionsLabel : sectionsLabel);
        if (fToggleLabel != null) {
            fToggleLabel.setText(fShowingFunctions ? showSectionsLabel : showFunctionsLabel);
        }
        fFunctionsSectionsPopupList.setModel(fShowingFunctions ? fFunctionsModel : fSectionsModel);
        // The visible rows are capped at MAX_GOTO_ITEMS. A model of 35 items shows 20 rows with a
        // vertical scrollbar, 3 items shows 3 rows, and an empty model shows 0.
        fFunctionsSectionsPopupList.setVisibleRowCount(Math.min(fFunctionsSectionsPopupList.getModel().getSize(), MAX_GOTO_ITEMS));
        resizeScrollPane(fFunctionsSectionsPopupList, fScrollPane);
        // A repack happens only when a manager is found for fPanel, so an open overlay grows or
        // shrinks to the new list height after a toggle.
        OverlayManager manager = OverlayManagers.get(fPanel);
        if (manager != null) {
            manager.packOverlay(fPanel);
        }
    }

    /**
     * Build the "Functions" label at the top of the dropdown list, and possibly
     * the toggle to switch to showing section breaks (if there are both), and
     * then returns the completed component.
     *
     * @param showFunctionsPreference: To write a preference for what to show by default
     *                                 if using a toggle.
     * @param functionsLabel:          What to show as the menu label if showing functions.
     * @param sectionsLabel:           What to show as the menu label if showing sections.
     * @param showFunctionsLabel:      What to show for the toggle to functions when showing sections.
     * @param showSectionsLabel:       What to show for the toggle to sections when showing functions.
     * @return The completed panel.
     */
    protected JComponent createFunctionsAndSectionsHeader(final String showFunctionsPreference,
                                                          final String functionsLabel,
                                                          final String sectionsLabel,
                                                          final String showFunctionsLabel,
                                                          final String showSectionsLabel) throws NullPointerException {
        JPanel header = new GoToHeaderPanel(new BorderLayout(0, 0));
        fHeaderLabel = new GoToMenuHeaderLabel();
        header.add(fHeaderLabel, BorderLayout.WEST);
        // The toggle is offered only if the list not currently chosen has items, so both models
        // and fShowingFunctions must be set before the header is built. A null model here throws
        // NullPointerException.
        if (this.getUnshownModel().getSize() > 0) {
            fToggleLabel = new GoToCustomLabel();
            fToggleLabel.setName("gotoToggleButton");
            fToggleLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    toggleList(showFunctionsPreference, functionsLabel, sectionsLabel,
                               showFunctionsLabel, showSectionsLabel);
                }
            });
            header.add(fToggleLabel, BorderLayout.EAST);
        }
        return header;
    }

    /**
     * Get the model not currently being shown.
     *
     * @return Model not currently being shown.
     */
    private ListModel getUnshownModel() {
        return fShowingFunctions ? fSectionsModel : fFunctionsModel;
    }

    /**
     * Toggle which list we show (sections or functions).
     *
     * @param showFunctionsPreference: To write a preference for what to show by default
     *                                 if using a toggle.
     * @param functionsLabel:          What to show as the menu label if showing functions.
     * @param sectionsLabel:           What to show as the menu label if showing sections.
     * @param showFunctionsLabel:      What to show for the toggle to functions when showing sections.
     * @param showSectionsLabel:       What to show for the toggle to sections when showing functions.
     * @throws NullPointerException if {@code showFunctionsPreference} is {@code null}.
     */
    private void toggleList(String showFunctionsPreference, String functionsLabel,
                            String sectionsLabel,
                            String showFunctionsLabel, String showSectionsLabel) throws NullPointerException {
        Objects.requireNonNull(showFunctionsPreference,
                               "'showFunctionsPreference' can not be null");
        // The flag is flipped and persisted before the rebuild, so the next dropdown opens on the
        // same list the user last chose.
        fShowingFunctions = !fShowingFunctions;
        Prefs.setBooleanPref(showFunctionsPreference, fShowingFunctions);
        updateList(functionsLabel, sectionsLabel,
                   showFunctionsLabel, showSectionsLabel);
    }

    /**
     * Add an item to the specified list model.
     *
     * @param model          List model to add the item to.
     * @param functionOrSectionName Text of new list model item.
     * @param functionOrSectionAction Action to run when a list item is selected.
     * @throws NullPointerException if {@code model} or {@code functionOrSectionAction} is {@code null}.
     */
    protected static void addToModel(DefaultListModel model, String functionOrSectionName, MJAbstractAction functionOrSectionAction) throws NullPointerException {
        Objects.requireNonNull(model, "model can not be null");
        Objects.requireNonNull(functionOrSectionAction, "action can not be null");
        // The name is stored as the item's description and shown in the single-line style. It is
        // not checked for null.
        ListItem thisFunction = TSFactory.createListItemFromAction(functionOrSectionAction, ListStyle.SINGLE_LINE_DESCRIPTION);
        thisFunction.getAttributes().setAttribute(ListItem.DESCRIPTION, functionOrSectionName);
        model.addElement(thisFunction);
    }

    /**
     * Make sure the scrollPane is adequately sized.
     *
     * @throws NullPointerException if {@code popupList} or {@code scrollPane} is {@code null}.
     */
    private static void resizeScrollPane(PopupList popupList, MJScrollPane scrollPane) throws NullPointerException {
        Objects.requireNonNull(popupList, "popupList can not be null");
        Objects.requireNonNull(scrollPane, "scrollPane can not be null");
        Dimension popupPrefSize = popupList.getPreferredScrollableViewportSize();
        // The height gets two pixels over the list's viewport preference, so 200 becomes 202. The
        // width is kept as is.
        scrollPane.setPreferredSize(new Dimension(popupPrefSize.width, popupPrefSize.height + 2));
    }

    /**
     * Creates list action listener for passing to the pop-up list.
     *
     * @return listener to pass to the pop-up list.
     */
    protected static ListActionListener createListActionListener() {
        return new ListActionListener() {
            @Override
            public void listItemSelected(ListActionEvent listActionEvent) {
                // The action is read from the item's TSFactory.ACTION_ATTRIBUTE. If that attribute
                // is absent, this throws NullPointerException, and a value that is not an Action
                // throws ClassCastException. The list event itself is passed on as the
                // ActionEvent.
                Action action = (Action) listActionEvent.getListItem().getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
                action.actionPerformed(listActionEvent);
            }
        };
    }
}
