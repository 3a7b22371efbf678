/*
 * Builds a collapsible panel for one group of search results, with a gradient header row on top
 * and a viewport holding the results list below it. The parent display forwards key events through
 * handleKeyEvent, which sends them to the list when a result is selected and the group is
 * expanded, or else to the header when it is selected. The key listeners on those two components
 * move the selection between the header, the results and neighbouring groups by calling back into
 * the parent. Expansion state lives in fExpanded: collapse and expand add or remove the viewport
 * and reset the panel's maximum height. Any change of header or result selection is reported
 * through setSelectedGroup and followed by a scroll request.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.border.DashedBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays a single {@link ResultsGroup} object on a panel.  This is what {@link
 * SearchResultsGroupDisplay} delegates all results display to.
 */
class SingleGroupDisplay {

    /**
     * Component returned by getComponent; its BorderLayout holds the header at NORTH and, while
     * expanded, the viewport in the centre.
     */
    private MJPanel fPanel;
    private SearchResultsList fList;
    /**
     * Starts true because the constructor adds the viewport; collapse and expand check it, so a
     * repeated call does nothing.
     */
    private boolean fExpanded = true;
    private GroupHeader fHeader;
    /**
     * The list sits in a bare viewport with no scroll bars, and removing this viewport from fPanel
     * is how collapse hides the results.
     */
    private JViewport fViewport;
    private SearchResultsGroupDisplay fGroupDisplay;

    /**
     * The list is not focusable; keys reach it only through handleKeyEvent. The maximum height is
     * header plus list preferred height, e.g. 26 + 90 = 116, so a layout that honours maximum
     * sizes cannot stretch the group past its content.
     */
    SingleGroupDisplay(SearchCriteria criteria, ResultsGroup group, HelpPageDisplayHandler displayHandler, SearchResultsGroupDisplay parent) {
        fPanel = new MJPanel(new BorderLayout());
        fGroupDisplay = parent;
        fHeader = new GroupHeader(group);
        fList = new SearchResultsList(criteria, group, displayHandler);
        fList.setName("SearchResultsGroupList_" + group.getName());
        fList.setFocusable(false);
        fList.setFocusComponent(fGroupDisplay.getComponent());
        fViewport = new JViewport();
        fViewport.add(fList);
        fViewport.setViewSize(fList.getPreferredSize());
        fPanel.add(fHeader, BorderLayout.NORTH);
        fPanel.add(fViewport, BorderLayout.CENTER);
        fList.setVisibleRowCount(group.getSize());
        int totalHeight = fHeader.getPreferredSize().height + fList.getPreferredSize().height;
        fPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, totalHeight));
        addListeners();
    }

    private void addListeners() {
        addKeyListeners();
        fList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events and those with first index -1 are ignored. For a real selection
                // the header is unselected, so the header and a result are never highlighted
                // together.
                if (!e.getValueIsAdjusting() && e.getFirstIndex() > -1) {
                    fHeader.setSelected(false);
                    fGroupDisplay.setSelectedGroup(SingleGroupDisplay.this);
                    fGroupDisplay.scrollToSelectedResult();
                }
            }
        });
    }

    private void addKeyListeners() {
        fList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Holds because handleKeyEvent only sends events to the list under this condition.
                assert fList.getSelectedResult() != null && isExpanded() : "We should only dispatch key events to group lists when they are selected and expanded";
                // Down on the last row leaves the group, e.g. with 4 results at index 3; other
                // rows fall through to the list's own handling.
                if (event.getKeyCode() == KeyEvent.VK_DOWN && fList.getSelectedIndex() == getNumResults() - 1) {
                    fGroupDisplay.jumpToNextGroup();
                } else if (event.getKeyCode() == KeyEvent.VK_UP && fList.getSelectedIndex() == 0) {
                    // Clearing the list selection first matters, because handleKeyEvent checks the
                    // list before the header, so later keys now go to the header.
                    fList.clearSelection();
                    selectHeader();
                } else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
                    // Once collapsed, isExpanded is false, so handleKeyEvent routes later keys to
                    // the header even if a result is still selected.
                    collapse();
                    selectHeader();
                }
            }
        });
        fHeader.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                assert fHeader.isSelected() : "We should only dispatch key events to group headers when they are selected";
                if (event.getKeyCode() == KeyEvent.VK_LEFT) {
                    collapse();
                } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
                    expand(true);
                } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                    // Down from the header enters the first result, or skips to the next group
                    // when collapsed; consuming the event stops further handlers from acting on
                    // it.
                    if (isExpanded()) {
                        selectResult(0);
                    } else {
                        fGroupDisplay.jumpToNextGroup();
                    }
                    event.consume();
                } else if (event.getKeyCode() == KeyEvent.VK_UP) {
                    fGroupDisplay.jumpToPreviousGroup();
                    event.consume();
                }
            }
        });
    }

    /**
     * The list takes priority over the header. The source is rewritten so the target's listeners
     * see themselves as the source, and when neither is selected the event is dropped.
     */
    void handleKeyEvent(KeyEvent e) {
        if (fList.getSelectedResult() != null && isExpanded()) {
            e.setSource(fList);
            fList.dispatchEvent(e);
        } else if (fHeader.isSelected()) {
            e.setSource(fHeader);
            fHeader.dispatchEvent(e);
        }
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public HelpBrowserSearchResult getSelectedResult() {
        return fList.getSelectedResult();
    }

    void selectHeader() {
        // setSelected(true) also asks the parent to scroll the header into view.
        fHeader.setSelected(true);
        fGroupDisplay.setSelectedGroup(this);
    }

    public void selectResult(int index) {
        fList.selectResult(index);
    }

    public void addListSelectionListener(ListSelectionListener l) {
        fList.addListSelectionListener(l);
    }

    public void clearSelection() {
        fHeader.setSelected(false);
        fList.clearSelection();
    }

    public HelpBrowserSearchResult getSelectedValue() {
        return (HelpBrowserSearchResult) fList.getSelectedValue();
    }

    public int getNumResults() {
        // Counts rows in the list model, which key navigation uses to spot the last row.
        return fList.getModel().getSize();
    }

    public void setSelectedIndex(int index) {
        fList.setSelectedIndex(index);
    }

    void setForeground(Color c) {
        fPanel.setForeground(c);
        fList.setForeground(c);
    }

    void setBackground(Color c) {
        fPanel.setBackground(c);
        fList.setBackground(c);
    }

    void setFont(Font f) {
        fPanel.setFont(f);
        fList.setFont(f);
    }

    /**
     * Shrinking the maximum height to the header alone lets the parent layout reclaim the space,
     * and revalidate is needed before repaint for it to take effect.
     */
    void collapse() {
        if (fExpanded) {
            fHeader.setExpansionIcon(UIManager.getIcon("Tree.collapsedIcon"));
            fPanel.remove(fViewport);
            fPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, fHeader.getPreferredSize().height));
            fPanel.revalidate();
            fPanel.repaint();
            fExpanded = false;
        }
    }

    /**
     * With expandAll, the header becomes selected only if no result is selected, and this group
     * becomes the parent's selected group. After relayout the view scrolls to the selected result
     * if there is one, else to the group.
     */
    void expand(boolean expandAll) {
        if (!fExpanded) {
            fHeader.setExpansionIcon(UIManager.getIcon("Tree.expandedIcon"));
            // With no constraint, BorderLayout puts the viewport back in the centre slot it was
            // removed from.
            fPanel.add(fViewport);
            fPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, fHeader.getPreferredSize().height + fList.getPreferredSize().height));
            if (expandAll) {
                fHeader.setSelected(fList.getSelectedResult() == null);
                fGroupDisplay.setSelectedGroup(this);
            }
            fPanel.revalidate();
            fPanel.repaint();
            if (fList.getSelectedResult() == null) {
                fGroupDisplay.scrollToGroup(this);
            } else {
                fGroupDisplay.scrollToSelectedResult();
            }
            fExpanded = true;
        }
    }

    boolean isExpanded() {
        return fExpanded;
    }

    void addGlobalMouseListener(MouseListener ml) {
        fHeader.addMouseListener(ml);
        fList.addMouseListener(ml);
    }

    int getPreferredHeight() {
        return fPanel.getPreferredSize().height;
    }

    /**
     * Returns the selected cell in panel coordinates by shifting it below the header, e.g. cell y
     * 36 with a 26-pixel header gives 62, or null when nothing is selected.
     */
    Rectangle getSelectedResultRectangle() {
        int selectedResult = fList.getSelectedIndex();
        if (fList.getSelectedIndex() > -1) {
            int headerHeight = fHeader.getPreferredSize().height;
            Rectangle cellBounds = fList.getCellBounds(selectedResult, selectedResult);
            cellBounds.y += headerHeight;
            return cellBounds;
        }
        return null;
    }

    Rectangle getHeaderRectangle() {
        return fHeader.getBounds();
    }

    private void toggleExpansion() {
        if (fExpanded) {
            collapse();
        } else {
            expand(true);
        }
    }

    /**
     * A horizontal row: strut, expansion icon, strut, bold group label, then glue that pushes them
     * left.
     */
    private class GroupHeader extends MJPanel {

        private MJLabel iExpansionIcon;
        private MJLabel iGroupLabel;
        /**
         * The header's own selection flag, kept separately from the list selection.
         */
        private boolean iSelected = false;

        private GroupHeader(ResultsGroup group) {
            setName("SearchResultsGroupHeader_" + group.getName());
            doLayout(group);
            addMouseListener(new GroupHeaderMouseListener());
            setFocusable(false);
        }

        private void doLayout(ResultsGroup group) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            iGroupLabel = new MJLabel(group.getName(), group.getIcon(), SwingConstants.LEFT);
            iGroupLabel.setFont(getFont().deriveFont(Font.BOLD));
            add(Box.createHorizontalStrut(3));
            iExpansionIcon = new MJLabel(UIManager.getIcon("Tree.expandedIcon"));
            // Non-opaque so the header gradient shows behind the icon.
            iExpansionIcon.setOpaque(false);
            add(iExpansionIcon);
            add(Box.createHorizontalStrut(3));
            add(iGroupLabel);
            add(Box.createHorizontalGlue());
            setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
            // At least 16 pixels or the font's line height, plus 10 for the 5-pixel top and bottom
            // empty border; a font height of 15 gives 26.
            int maxHeight = Math.max(16, getFontMetrics(getFont()).getHeight());
            setMaximumSize(new Dimension(Integer.MAX_VALUE, maxHeight + 10));
        }

        @Override
        protected void paintComponent(Graphics g) {
            // The gradient is filled over the whole header after the superclass paint, and the
            // child labels are painted on top of it.
            super.paintComponent(g);
            Graphics2D g2D = (Graphics2D) g;
            Rectangle panelRect = new Rectangle(0, 0, getWidth(), getHeight());
            g2D.setPaint(getGroupHeaderGradient(panelRect));
            g2D.fill(panelRect);
        }

        private void setExpansionIcon(Icon icon) {
            iExpansionIcon.setIcon(icon);
        }

        /**
         * The border is recomputed on every change, and only selecting triggers a scroll.
         */
        private void setSelected(boolean selected) {
            iSelected = selected;
            handleBorder();
            if (selected) {
                fGroupDisplay.scrollToGroupHeader(SingleGroupDisplay.this);
            }
        }

        private void handleBorder() {
            // The dashed border appears only when the header is selected and the parent component
            // has focus; the focus handlers below call this again when focus changes.
            if (isSelected() && fGroupDisplay.getComponent().hasFocus()) {
                fHeader.setBorder(new CompoundBorder(new DashedBorder(Color.BLACK, Color.WHITE), BorderFactory.createEmptyBorder(4, 0, 4, 0)));
            } else {
                fHeader.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
            }
        }

        private boolean isSelected() {
            return iSelected;
        }

        @Override
        public void setFont(Font f) {
            super.setFont(f);
            if (iGroupLabel != null) {
                iGroupLabel.setFont(f.deriveFont(Font.BOLD));
            }
        }

        /**
         * In high contrast the header is a flat control colour; otherwise it fades vertically from
         * white at the top edge to a light tint, converted to the current colour scheme, at the
         * bottom edge.
         */
        private GradientPaint getGroupHeaderGradient(Rectangle panelRect) {
            Color controlColor = UIManager.getColor("control");
            Color topColor = controlColor;
            Color bottomColor = controlColor;
            if (!MJUtilities.isHighContrast()) {
                topColor = Color.WHITE;
                bottomColor = ColorUtils.convertToCurrentColorScheme(new Color(242, 241, 246), controlColor);
            }
            return new GradientPaint(new Point2D.Double(panelRect.getX(), panelRect.getY()), topColor, new Point2D.Double(panelRect.getX(), panelRect.getY() + panelRect.getHeight()), bottomColor);
        }
    }

    /**
     * Ensures that clicking a {@link SingleGroupDisplay} header toggles its expansion.
     */
    private class GroupHeaderMouseListener extends MouseAdapter {

        /**
         * Platforms differ on whether press or release is the popup trigger, so the press result
         * is remembered and checked at release.
         */
        private boolean iPopupTrigger;

        public void mousePressed(MouseEvent e) {
            iPopupTrigger = e.isPopupTrigger();
        }

        public void mouseReleased(MouseEvent e) {
            if (!iPopupTrigger && !e.isPopupTrigger()) {
                toggleExpansion();
                // A click that collapses the currently selected group moves the selection to its
                // header, since its results are now hidden.
                if (!isExpanded() && SingleGroupDisplay.this.equals(fGroupDisplay.getSelectedGroup())) {
                    fHeader.setSelected(true);
                }
            }
            // Reset so one popup press does not block the next click.
            iPopupTrigger = false;
        }
    }

    /**
     * Redraws the header border so the dashed focus outline follows the parent component's focus.
     */
    void handleFocusGained() {
        fHeader.handleBorder();
    }

    void handleFocusLost() {
        fHeader.handleBorder();
    }

    public String toString() {
        // The header's name comes from the group name set in its constructor.
        return "Search result group: " + fHeader.getName();
    }
}
