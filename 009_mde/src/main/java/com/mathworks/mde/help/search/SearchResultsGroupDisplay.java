/*
 * Shows grouped search results as a vertical stack of SingleGroupDisplay panels, one per
 * ResultsGroup taken from the container, followed by vertical glue. The outer panel takes focus
 * and forwards focus and key events to the selected group. Groups report selection through
 * setSelectedGroup, which clears the selection of the previously selected group. Scrolling finds a
 * y offset by summing the preferred heights of the groups above the target and moves the nearest
 * JViewport ancestor. Colours, fonts and mouse listeners set here are passed on to every group
 * display.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class SearchResultsGroupDisplay implements SearchResultsDisplay {
    private MJPanel fPanel;

    private final SearchResultsContainer fContainer;
    private final SearchCriteria fCriteria;
    private final HelpPageDisplayHandler fHandler;

    private List<SingleGroupDisplay> fAllLists = new ArrayList<SingleGroupDisplay>();

    private SingleGroupDisplay fSelectedGroup;

    public SearchResultsGroupDisplay(SearchCriteria aCriteria, SearchResultsContainer aContainer, HelpPageDisplayHandler aHandler) {
        fPanel = new MJPanel();
        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
        fPanel.setFocusable(true);

        fContainer = aContainer;
        fCriteria = aCriteria;
        fHandler = aHandler;
        fPanel.setName("SearchResultsGroupedList");
        // Group displays must exist before addListeners, because addMouseListener reaches only the
        // groups already in fAllLists.
        addGroupDisplays();

        addListeners();
    }

    private void addListeners() {
        fPanel.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                final SingleGroupDisplay selectedGroup = getSelectedGroup();
                if (selectedGroup != null) {
                    selectedGroup.handleFocusGained();
                }
                // Repainting lets the panel redraw the selection for its new focus state.
                fPanel.repaint();
            }

            public void focusLost(FocusEvent e) {
                final SingleGroupDisplay selectedGroup = getSelectedGroup();
                if (selectedGroup != null) {
                   selectedGroup.handleFocusLost();
                }
                fPanel.repaint();
            }
        });
        fPanel.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                handleKeyEvent(e);
            }

            public void keyPressed(KeyEvent e) {
                handleKeyEvent(e);
            }

            public void keyReleased(KeyEvent e) {
                handleKeyEvent(e);
            }

            private void handleKeyEvent(KeyEvent e) {
                final SingleGroupDisplay selectedGroup = getSelectedGroup();
                if (selectedGroup != null) {
                    selectedGroup.handleKeyEvent(e);
                }
            }
        });
        // Clicking the panel gives it focus so that later key events reach the selected group
        // through the key listener above.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                fPanel.requestFocusInWindow();
            }
        });
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public int getNumResults() {
        return fContainer.getSize();
    }

    public void afterReversal() {
        fPanel.setFocusCycleRoot(true);
        // Every child, including the trailing glue, is removed here and re-added in reversed order
        // by reverseGroups.
        fPanel.removeAll();

        reverseGroups();
    }

    private void reverseGroups() {
        fPanel.invalidate();
        // The container has already reversed the group data; this flips the display order to
        // match, and the glue is added last again so the groups stay packed at the top.
        Collections.reverse(fAllLists);
        for (SingleGroupDisplay aDisplay : fAllLists) {
            fPanel.add(aDisplay.getComponent());
        }
        fPanel.add(Box.createVerticalGlue());

        fPanel.setFocusCycleRoot(false);
        SwingUtilities.invokeLater(new Runnable() {  // Layout is redone on the event thread.
            public void run() {
                fPanel.revalidate();
                fPanel.repaint();
            }
        });
    }

    public SearchPanelActionFactory getActionFactory() {
        return new GroupDisplayActionFactory();
    }

    private class GroupDisplayActionFactory extends SearchPanelActionFactory {
        private GroupDisplayActionFactory() {
            super(SearchResultsGroupDisplay.this);
        }

        protected Action getExpandAllAction() {
            return new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    expandAll();
                }

                public boolean isEnabled() {
                    // Enabled only while at least one group is collapsed and the action's own
                    // enabled flag is set.
                    return isAnyPanelCollapsed() && super.isEnabled();
                }
            };
        }

        protected Action getCollapseAllAction() {
            return new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    collapseAll();
                }

                public boolean isEnabled() {
                    return isAnyPanelExpanded() && super.isEnabled();
                }
            };
        }
    }

    private boolean isAnyPanelExpanded() {
        for (SingleGroupDisplay aList : fAllLists) {
            if (aList.isExpanded()) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnyPanelCollapsed() {
        for (SingleGroupDisplay aList : fAllLists) {
            if (!aList.isExpanded()) {
                return true;
            }
        }
        return false;
    }

    private void addGroupDisplays() {
        // The container must already be grouped: getGroups returns null otherwise, and this loop
        // would throw NullPointerException.
        for (final ResultsGroup aGroup : fContainer.getGroups()) {
            SingleGroupDisplay aDisplay = new SingleGroupDisplay(fCriteria, aGroup, fHandler, this);
            JComponent aComponent = aDisplay.getComponent();
            fPanel.add(aComponent);
            addList(aDisplay);
        }

        // Reapplying the panel's colours and font now that the group displays exist pushes them
        // down to each group.
        setBackground(fPanel.getBackground());
        setForeground(fPanel.getForeground());
        setFont(fPanel.getFont());

        fPanel.add(Box.createVerticalGlue());
    }

    public void scrollToSelectedResult() {
        // Deferred to the event thread so that sizes are current. The target y is the height of
        // all groups above plus the result's offset: groups of heights 100 and 80 and a result at
        // y 20, height 16, in the third group give top 200 and bottom 216.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final SingleGroupDisplay selectedGroup = getSelectedGroup();
                if (selectedGroup == null) {
                    return;
                }
                final int positionOfSelectedGroup = getHeightAboveGroup(getSelectedGroup());
                final Rectangle selectedResultRectangle = selectedGroup.getSelectedResultRectangle();
                if (selectedResultRectangle != null) {
                    final int resultTop = positionOfSelectedGroup + selectedResultRectangle.y;
                    final int resultBottom = resultTop + selectedResultRectangle.height;
                    scrollToPosition(resultTop, resultBottom);
                }
            }
        });
    }

    void scrollToGroupHeader(SingleGroupDisplay aDisplay) {
        final int groupTop = getHeightAboveGroup(aDisplay);
        final Rectangle headerRectangle = aDisplay.getHeaderRectangle();
        if (headerRectangle != null) {
            scrollToPosition(groupTop, groupTop + headerRectangle.height);
        }
    }

    void scrollToGroup(SingleGroupDisplay aDisplay) {
        final int groupTop = getHeightAboveGroup(aDisplay);
        // Uses the group's full preferred height, so an expanded group is brought into view as a
        // whole where it fits.
        final int groupBottom = groupTop + aDisplay.getComponent().getPreferredSize().height;
        scrollToPosition(groupTop, groupBottom);
    }

    private int getHeightAboveGroup(SingleGroupDisplay aDisplay) {
        // Works on a copy of the list. If aDisplay is not found, the sum covers every group.
        List<SingleGroupDisplay> displays = getDisplays();
        int positionOfSelectedGroup = 0;
        for (final SingleGroupDisplay thisGroup : displays) {
            if (thisGroup.equals(aDisplay)) {
                break;
            }
            positionOfSelectedGroup += thisGroup.getPreferredHeight();
        }
        return positionOfSelectedGroup;
    }

    private void scrollToPosition(int top, int bottom) {
        JViewport viewportAncestor = getViewportAncestor();
		// If we're not contained in a viewport, no need to care whether we're scrolled or
		// not.
		if (viewportAncestor != null) {
			final Rectangle viewRect = viewportAncestor.getViewRect();
			// Scrolls only when needed. A span starting above the view is aligned to the top. A
			// span ending below the view is aligned to the bottom, or to the top when it is taller
			// than the view. Example: view y 0, height 100, span 150 to 170 gives view position
			// 70.
			if (top < viewRect.y) {
				viewportAncestor.setViewPosition(new Point(0, top));
			} else if (bottom > viewRect.y + viewRect.height) {
				if (bottom - top > viewRect.height) {
					viewportAncestor.setViewPosition(new Point(0, top));
				} else {
					viewportAncestor.setViewPosition(new Point(0, bottom - viewRect.height));
				}
			}
		}
    }

    private JViewport getViewportAncestor() {
		Component parent = fPanel.getParent();
		// Climbs the parent chain; null when the panel is not inside a viewport, in which case
		// scrollToPosition does nothing.
		while(parent != null && !(parent instanceof JViewport)) {
			parent = parent.getParent();
		}
		return (JViewport)parent;
	}

    public boolean requestFocusInWindow() {
        return fPanel.requestFocusInWindow();
    }

    public HelpBrowserSearchResult getSelectedResult() {
        final SingleGroupDisplay aDisplay = getSelectedGroup();
        if (aDisplay != null) {
            return aDisplay.getSelectedValue();
        }
        return null;
    }

    public void selectResult(int i) {
        // Maps a flat index onto groups by their sizes: with groups of 3 and 5 results, i = 4
        // selects index 1 of the second group. An index past the end selects nothing.
        int totalResults = 0;
        for (final SingleGroupDisplay aDisplay : fAllLists) {
            if (i < totalResults + aDisplay.getNumResults()) {
                aDisplay.setSelectedIndex(i - totalResults);
                break;
            }
            totalResults += aDisplay.getNumResults();
        }
    }

    void clearSelection() {
        final SingleGroupDisplay selectedGroup = getSelectedGroup();
        if (selectedGroup != null) {
            selectedGroup.clearSelection();
        }
    }

    void jumpToNextGroup() {
        final SingleGroupDisplay selectedGroup = getSelectedGroup();

        final int index = fAllLists.indexOf(selectedGroup);
        // With no selected group, indexOf gives -1. Nothing happens in that case or when the last
        // group is already selected.
        if (index > -1 && index + 1 < fAllLists.size()) {
            final SingleGroupDisplay target = fAllLists.get(index + 1);
            selectedGroup.clearSelection();
            target.selectHeader();
        }
    }

    void jumpToPreviousGroup() {
        final SingleGroupDisplay selectedGroup = getSelectedGroup();

        final int index = fAllLists.indexOf(selectedGroup);
        // index > 0 also means a group is selected. An expanded previous group gets its last
        // result selected, so moving up looks like a continuous list; a collapsed one gets its
        // header selected.
        if (index > 0) {
            final SingleGroupDisplay target = fAllLists.get(index - 1);
            selectedGroup.clearSelection();
            if (target.isExpanded()) {
                target.selectResult(target.getNumResults() - 1);
            } else {
                target.selectHeader();
            }
        }
    }

    public void setForeground(Color fg) {
        fPanel.setForeground(fg);
        for (final SingleGroupDisplay aDisplay : fAllLists) {
            aDisplay.setForeground(fg);
        }
    }

    public void setBackground(Color bg) {
        fPanel.setBackground(bg);
        for (final SingleGroupDisplay aDisplay : fAllLists) {
            aDisplay.setBackground(bg);
        }
    }

    public void setFont(Font f) {
        fPanel.setFont(f);
        for (final SingleGroupDisplay aDisplay : fAllLists) {
            aDisplay.setFont(f);
        }
    }

    void collapseAll() {
        // Collapse from the last group to the first.
        for (int i = fAllLists.size(); i > 0; i--) {
            // The loop runs from size down to 1, so i-1 covers every index from the last group to
            // the first.
            fAllLists.get(i-1).collapse();
        }
    }

    void expandAll() {
        for (final SingleGroupDisplay aDisplay : fAllLists) {
            aDisplay.expand(false);
        }
        // After expanding, the selected group is scrolled into view, because the groups above it
        // may have grown.
        SingleGroupDisplay selectedGroup = getSelectedGroup();
        if (selectedGroup != null) {
            scrollToGroup(selectedGroup);
        }
    }

    public void addMouseListener(MouseListener l) {
        fPanel.addMouseListener(l);
        for (SingleGroupDisplay aDisplay : fAllLists) {
            // Only groups present at call time receive the listener.
            aDisplay.addGlobalMouseListener(l);
        }
    }

    SingleGroupDisplay getSelectedGroup() {
        return fSelectedGroup;
    }

    void setSelectedGroup(SingleGroupDisplay aDisplay) {
        // Only a switch to a different group clears the old one, so at most one group holds a
        // selection, and reselecting the same group keeps its state.
        if (fSelectedGroup != null && !fSelectedGroup.equals(aDisplay)) {
            fSelectedGroup.clearSelection();
        }
        fSelectedGroup = aDisplay;
    }

    SingleGroupDisplay getDisplay(int i) {
        return fAllLists.get(i);
    }

    List<SingleGroupDisplay> getDisplays() {
        // Returns a copy, so callers cannot change the group order or membership.
        return new ArrayList<SingleGroupDisplay>(fAllLists);
    }

    void addList(SingleGroupDisplay aDisplay) {
        fAllLists.add(aDisplay);
    }
}
