/*
 * Builds the editor toolstrip's Go To drop-down. populate adds a placeholder "goto" action that
 * carries a popup listener, plus go-to-line and bookmark actions wrapped from the action manager.
 * Each time the popup opens, createPopupContent builds new content. For M code this includes a
 * header and a scrolling list of either functions or sections; a toggle label switches between the
 * two lists and stores the choice in a preference. A go-to-line and bookmarks list is always
 * placed at the bottom. Each popup overwrites the panel, list, model and label fields, so they
 * describe the most recently built popup, and the bottom list reuses the action fields set by
 * populate.
 */
package com.mathworks.mde.editor;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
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
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.Validate;

public class GoToMenu {
    /**
     * Remembers which list was shown last; it is consulted only when both lists have entries or
     * both are empty.
     */
    private static final String SHOW_FUNCTIONS_PREF = "Editor.GoToMenu.ShowFunctions";
    /**
     * Caps the visible rows of the functions/sections list; longer lists scroll.
     */
    private static final int MAX_GOTO_ITEMS = 20;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(GoToMenu.class.getPackage().getName() + ".resources.RES_Editor_Toolstrip");

    /**
     * Pixel gaps used both by the header label's border and text position and by the toggle
     * label's right border.
     */
    private static final int RIGHT_HEADER_GAP = 10;
    private static final int LEFT_HEADER_GAP = RIGHT_HEADER_GAP;
    private static final int VERTICAL_HEADER_GAP = 7;

    private final Editor fEditor;
    private final TSToolSet fToolSet;
    private final ActionManager fActionManager;

    /**
     * true selects the functions list and false the sections list; set by initializeModels for
     * each popup and flipped by toggleList.
     */
    private boolean fShowingFunctions;
    private HeaderLabel fHeaderLabel;
    private CustomLabel fToggleLabel;
    private PopupList fFunctionsSectionsPopupList;

    private ListModel fFunctionsModel;
    private ListModel fSectionsModel;
    private MJPanel fPanel;
    private MJScrollPane fScrollPane;

    /**
     * Receives focus when the popup panel is asked for it; reset to null at the start of each
     * createPopupContent.
     */
    private JComponent fFocusComponent;

    private MJAbstractAction fToggleBookmarkAction;
    private MJAbstractAction fNextBookmarkAction;
    private MJAbstractAction fPreviousBookmarkAction;
    private MJAbstractAction fGoToAction;

    /**
     * Only stores the collaborators; nothing is added to the tool set until populate is called.
     */
    public GoToMenu(final Editor editor,
                    final TSToolSet toolSet,
                    final ActionManager actionManager) {
        Validate.notNull(editor, "'editor' cannot be null");
        Validate.notNull(toolSet, "'toolSet' cannot be null");
        Validate.notNull(actionManager, "'actionManager' cannot be null");

        fEditor = editor;
        fToolSet = toolSet;
        fActionManager = actionManager;
    }

    public void populate() {
        // A dummy action that only carries the PopupListener used to build the popup menu.
        MJAbstractAction choosingAction = new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {}
        };

        // The listener calls createPopupContent on every opening, so the function and section
        // lists reflect the document as it is at that moment.
        choosingAction.putValue("PopupListener", createPopupListener());
        fToolSet.configureAndAdd("goto", choosingAction);

        // The wrapped actions are kept in fields so createGoToLineAndBookmarksModel can reuse the
        // same instances as the toolstrip buttons.
        fGoToAction = getAction(EditorAction.GOTO);
        fToolSet.configureAndAdd("goto_line", fGoToAction);

        fToggleBookmarkAction = getAction(EditorAction.TOGGLE_BOOKMARK);
        fToolSet.configureAndAdd("toggle_bookmark", fToggleBookmarkAction);

        fPreviousBookmarkAction = getAction(EditorAction.PREVIOUS_BOOKMARK);
        fToolSet.configureAndAdd("previous_bookmark", fPreviousBookmarkAction);

        fNextBookmarkAction = getAction(EditorAction.NEXT_BOOKMARK);
        fToolSet.configureAndAdd("next_bookmark", fNextBookmarkAction);
    }

    /**
     * Wraps the manager's action in a ChildAction.
     */
    private ChildAction getAction(final EditorAction actionID) {
        return new ChildAction(fActionManager.getAction(actionID));
    }

    private PopupListener createPopupListener() {
        return new PopupListener() {
            @Override
            public void onPopupEvent(final JComponent designatedComponent,
                                     final PopupCallback popupCallback) {
                popupCallback.show( createPopupContent() );
            }
        };
    }

    /**
     * Example: for a non-M file, or an M file with no functions and no sections, only the bottom
     * list is added and it gets focus; otherwise the header and functions/sections list are added
     * above it and that list gets focus.
     */
    public MJPanel createPopupContent() {
        fFocusComponent = null;
        fPanel = new MJPanel(new BorderLayout(0, 0)) {
            @Override
            public void requestFocus() {
                // Pass focus on to the chosen component inside the popup.
                if (fFocusComponent != null) {
                    fFocusComponent.requestFocus();
                    return;
                }
                super.requestFocus();
            }

            // Same routing as requestFocus, for focus requests made within the window.
            @Override
            public boolean requestFocusInWindow() {
                if (fFocusComponent != null) {
                    return fFocusComponent.requestFocusInWindow();
                }
                return super.requestFocusInWindow();
            }
        };

        if (fEditor.isMCode()) {
            initializeModels();
            if (eitherModelNotEmpty()) {
                // The header must be added before the list, because
                // createFunctionsAndSectionsPopupList calls updateList, which writes to
                // fHeaderLabel.
                fPanel.add(createFunctionsAndSectionsHeader(), BorderLayout.NORTH);
                fPanel.add(createFunctionsAndSectionsPopupList(), BorderLayout.CENTER);
                fFocusComponent = fFunctionsSectionsPopupList;
            }
        }

        // Always added at the bottom (SOUTH), below any functions/sections list.
        final PopupList list = createGoToAndBookmarksPopup();
        if (fFocusComponent == null) {
            fFocusComponent = list;
        }
        fPanel.add(list, BorderLayout.SOUTH);

        return fPanel;
    }

    private PopupList createGoToAndBookmarksPopup() {
        final PopupList list = new PopupList(createGoToLineAndBookmarksModel());
        list.setName("editor_toolset:gotoPopupList");
        list.addListActionListener( createListActionListener() );
        return list;
    }

    /**
     * The left label names the list being shown. The right toggle label appears only when the
     * other list has entries; for example, when functions are shown and there are no sections, no
     * toggle is offered.
     */
    private JComponent createFunctionsAndSectionsHeader() {
        final JPanel panel = new HeaderPanel(new BorderLayout(0, 0));

        fHeaderLabel = new HeaderLabel();
        panel.add(fHeaderLabel, BorderLayout.WEST);

        if (getUnshownModel().getSize() > 0) {
            fToggleLabel = new CustomLabel();
            fToggleLabel.setName("gotoToggleButton");
            // Toggles on mouse press, not on a full click.
            fToggleLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent event) {
                    toggleList();
                }
            });
            panel.add(fToggleLabel, BorderLayout.EAST);
        }

        return panel;
    }

    /**
     * The list starts empty and updateList gives it its model. Scrolling is vertical only, and the
     * empty border keeps the pane flush with the header.
     */
    private JComponent createFunctionsAndSectionsPopupList() {
        fFunctionsSectionsPopupList = new PopupList();
        fFunctionsSectionsPopupList.setName("editor_toolset:functionSectionList");
        fFunctionsSectionsPopupList.addListActionListener( createListActionListener() );
        fScrollPane = new MJScrollPane(fFunctionsSectionsPopupList,
                                       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.setBorder(BorderFactory.createEmptyBorder());
        updateList();
        return fScrollPane;
    }

    /**
     * Each list item carries its Action under TSFactory.ACTION_ATTRIBUTE; selecting an item runs
     * that action with the list event as the action event. The method is static because it uses no
     * instance state.
     */
    private static ListActionListener createListActionListener() {
        return new ListActionListener() {
            @Override
            public void listItemSelected(final ListActionEvent event) {
                final Action action = (Action) event.getListItem().getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
                action.actionPerformed(event);
            }
        };
    }

    /**
     * Yields six entries in order: a header, go to line, a second header, then toggle, previous
     * and next bookmark.
     */
    private ListModel createGoToLineAndBookmarksModel() {
        final DefaultListModel model = new DefaultListModel();

        model.addElement(ListItem.newHeader( BUNDLE.getString("Tool.goto_line_group.Label") ));
        addToModel(model, "goto_line", fGoToAction);

        model.addElement(ListItem.newHeader( BUNDLE.getString("Tool.bookmarks_group.Label") ));
        addToModel(model, "toggle_bookmark", fToggleBookmarkAction);
        addToModel(model, "previous_bookmark", fPreviousBookmarkAction);
        addToModel(model, "next_bookmark", fNextBookmarkAction);

        return model;
    }

    /**
     * Replaces the item's description with the bundle text at "Tool.<key>.Description", so
     * "goto_line" reads "Tool.goto_line.Description"; a missing key makes ResourceBundle throw.
     */
    private void addToModel(final DefaultListModel model,
                            final String key,
                            final MJAbstractAction action) {
        final ListItem item = TSFactory.createListItemFromAction(action, ListStyle.SINGLE_LINE_DESCRIPTION );
        item.getAttributes().setAttribute(ListItem.DESCRIPTION, BUNDLE.getString("Tool." + key + ".Description"));
        model.addElement(item);
    }

    /**
     * Stores the new choice so the next popup with both lists available opens on the same one,
     * then refreshes this popup.
     */
    private void toggleList() {
        fShowingFunctions = !fShowingFunctions;
        Prefs.setBooleanPref(SHOW_FUNCTIONS_PREF, fShowingFunctions );
        updateList();
    }

    /**
     * The header names the current list and the toggle names the other one. The visible row count
     * is min(size, 20): for example, 35 functions show 20 rows with scrolling, while 3 show 3
     * rows.
     */
    private void updateList() {
        fHeaderLabel.setText(BUNDLE.getString(fShowingFunctions ? "Tool.functions_group.Label" : "Tool.sections_group.Label"));

        if (fToggleLabel != null) {
            fToggleLabel.setText(BUNDLE.getString(fShowingFunctions ? "showSections" : "showFunctions"));
        }

        fFunctionsSectionsPopupList.setModel(fShowingFunctions ? fFunctionsModel : fSectionsModel);
        fFunctionsSectionsPopupList.setVisibleRowCount(Math.min(fFunctionsSectionsPopupList.getModel().getSize(), MAX_GOTO_ITEMS));

        resizeScrollPane();

        // Repacks the popup so it fits the new list size; this is skipped while the panel is not
        // yet in an overlay, as during the first build.
        final OverlayManager overlayManager = OverlayManagers.get(fPanel);
        if (overlayManager != null) {
            overlayManager.packOverlay(fPanel);
        }
    }

    /**
     * Sizes the pane from the list's viewport, adding 2 pixels to the height, so the pane height
     * follows the visible row count.
     */
    private void resizeScrollPane() {
        final Dimension preferredScrollableViewportSize = fFunctionsSectionsPopupList.getPreferredScrollableViewportSize();
        fScrollPane.setPreferredSize(new Dimension(preferredScrollableViewportSize.width,
                                                   preferredScrollableViewportSize.height + 2));
    }

    /**
     * The list not being shown; its size decides whether a toggle label is created.
     */
    private ListModel getUnshownModel() {
        return fShowingFunctions ? fSectionsModel : fFunctionsModel;
    }

    private boolean eitherModelNotEmpty() {
        return fFunctionsModel.getSize() > 0 || fSectionsModel.getSize() > 0;
    }

    /**
     * Example: 3 functions and 0 sections shows functions; 0 functions and 2 sections shows
     * sections; when both lists have entries, or both are empty, the stored preference decides,
     * defaulting to functions.
     */
    private void initializeModels() {
        fFunctionsModel = createFunctionsModel();
        fSectionsModel = createSectionsModel();

        if (fFunctionsModel.getSize() > 0 && fSectionsModel.getSize() == 0) {
            fShowingFunctions = true;
        }
        else if (fFunctionsModel.getSize() == 0 && fSectionsModel.getSize() > 0) {
            fShowingFunctions = false;
        }
        else {
            fShowingFunctions = Prefs.getBooleanPref(SHOW_FUNCTIONS_PREF, true);
        }
    }

    private ListModel createFunctionsModel() {
        final DefaultListModel model = new DefaultListModel();
        final PopupAction[] actions = EditorViewUtils.createFunctionPopupActions(fEditor, false);
        for (final PopupAction action : actions) {
            model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
        }
        return model;
    }

    private ListModel createSectionsModel() {
        final DefaultListModel model = new DefaultListModel();

        // Sections come from the Codepad stored as the editor's "Codepad" property; with no
        // Codepad the model stays empty.
        final Codepad codepad = (Codepad) fEditor.getProperty("Codepad");
        if (codepad != null) {
            for (final Action action : codepad.getGoToCellActions()) {
                model.addElement(TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY));
            }
        }

        return model;
    }

    private static class HeaderPanel extends MJPanel {
        private HeaderPanel(final LayoutManager layoutManager) {
            super(layoutManager);
        }

        /**
         * Fills the panel with a vertical gradient between the theme's header colors and draws a
         * border line on the bottom pixel row. It then paints only the children, so the panel's
         * own border painting is skipped.
         */
        @Override
        public void paint(final Graphics graphics) {
            final Graphics2D g2 = (Graphics2D)graphics;

            final GradientPaint paint = new GradientPaint(0, 0, ToolstripTheme.getInstance().getPopupHeaderFromColor(),
                                                          0, getHeight(), ToolstripTheme.getInstance().getPopupHeaderToColor() );
            g2.setPaint(paint);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setColor(ToolstripTheme.getInstance().getPopupHeaderBorderColor());
            g2.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
            super.paintChildren(graphics);
        }
    }

    private static class HeaderLabel extends MJLabel {
        private HeaderLabel() {
            setBorder(BorderFactory.createEmptyBorder(0, LEFT_HEADER_GAP, VERTICAL_HEADER_GAP, RIGHT_HEADER_GAP));
        }

        /**
         * Draws the text itself in uppercase, in the theme header font, starting at
         * LEFT_HEADER_GAP. It centers the text vertically over the full height: at height 30, font
         * height 16 and ascent 12, the baseline is (30 - 16) / 2 + 12 = 19.
         */
        @Override
        public void paint(final Graphics graphics) {
            final Graphics2D g2 = (Graphics2D)graphics;
            g2.setFont(ToolstripTheme.getInstance().getPopupHeaderFont());
            g2.setColor(ToolstripTheme.getInstance().getPopupHeaderColor());

            final FontMetrics fontMetrics = g2.getFontMetrics();
            g2.drawString(getText().toUpperCase(Locale.getDefault()), LEFT_HEADER_GAP,
                          (getHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent());
        }
    }

    /**
     * Toggle label whose font is 3 points smaller than the header font. Its text is stored in
     * uppercase, and it brightens while the mouse is over it.
     */
    private static class CustomLabel extends MJLabel {
        /**
         * The theme header color with alpha 212 out of 255, so the label text is slightly
         * translucent until hovered.
         */
        private static final Color NORMAL_TEXT_COLOR = new Color(ToolstripTheme.getInstance().getPopupHeaderColor().getRed(),
                                                                 ToolstripTheme.getInstance().getPopupHeaderColor().getGreen(),
                                                                 ToolstripTheme.getInstance().getPopupHeaderColor().getBlue(),
                                                                 212);
        private static final Color MOUSEOVER_TEXT_COLOR = ToolstripTheme.getInstance().getPopupHeaderColor().brighter();

        private CustomLabel() {
            setForeground(NORMAL_TEXT_COLOR);

            Font font = ToolstripTheme.getInstance().getPopupHeaderFont();
            font = font.deriveFont(font.getSize() - 3.0f);
            setFont(font);

            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, RIGHT_HEADER_GAP));

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(final MouseEvent event) {
                    setForeground(MOUSEOVER_TEXT_COLOR);
                }

                @Override
                public void mouseExited(final MouseEvent event) {
                    setForeground(NORMAL_TEXT_COLOR);
                }
            });
        }

        @Override
        public void setText(String text) {
            super.setText(text.toUpperCase(Locale.getDefault()));
        }
    }
}
