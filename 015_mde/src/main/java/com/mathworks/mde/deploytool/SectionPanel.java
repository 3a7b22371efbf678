/*
 * Stacks titled sub-panels vertically inside a scroll pane that never scrolls sideways, each under
 * a bold header strip with an optional help button. addSection rebuilds the whole grid on every
 * call: one row per section in insertion order, then a stretchy filler row that keeps the sections
 * packed at the top. Sections are held both in a list, which fixes row order, and in a map by key,
 * so setDisplayName and setToolTip can update a header after it is built. Every header except the
 * first gets a one-pixel top rule from TopBorder that separates it from the section above.
 */
package com.mathworks.mde.deploytool;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Special implementation of the group presentation, where each entry is a titled sub-panel.
 */
public final class SectionPanel {

    /**
     * GroupComponent implements Scrollable and tracks the viewport width, so the content is
     * squeezed to fit rather than scrolled horizontally.
     */
    private final MJPanel fComponent = new GroupComponent();
    /**
     * Insertion order of this list is the row order used each time the grid is rebuilt.
     */
    private final java.util.List<Section> fSections;
    /**
     * Adding a second section under an existing key replaces the map entry, but both sections stay
     * in the list and on screen.
     */
    private final Map<String, Section> fSectionsByKey;
    private final MJScrollPane fScroller;

    // Colors
    private final static Color BACKGROUND = UIManager.getColor("TextArea.background");
    /**
     * These colors are static finals, so they are computed once when the class loads; a later
     * look-and-feel change does not refresh them.
     */
    private final static Color HEADER_BACKGROUND = ColorUtils.convertToCurrentColorScheme(new Color(242, 243, 248), UIManager.getColor("MenuBar.background"));
    private final static Color HEADER_FOREGROUND = ColorUtils.convertToCurrentColorScheme(new Color(78, 78, 97), UIManager.getColor("Label.foreground"));
    private final static Color BORDER = ColorUtils.convertToCurrentColorScheme(new Color(0x80, 0x80, 0x80), UIManager.getColor("control"));

    /** Construct a new section panel manager */
    public SectionPanel() {
        fComponent.setBackground(BACKGROUND);
        fSections = new ArrayList<Section>();
        fSectionsByKey = new HashMap<String, Section>();
        fScroller = new MJScrollPane(fComponent);
        // Pairs with getScrollableTracksViewportWidth returning true, so only vertical scrolling
        // ever appears.
        fScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScroller.setBorder(null);
    }

    /** Returns the GUI presentation component */
    public JComponent getComponent() {
        return fScroller;
    }

    /**
     * Add a section.
     *
     * @param key the key relative to what is returned from {@link ProjectSectionDefinition#getKey()}.
     * @param title the the displayed label
     * @param helpMapPath the ID of the help map to which helpKey refers
     * @param helpKey the HelpTopicKey of the desired topic within the Help infrastructure
     * @param panel the GUI panel
     */
    public void addSection(String key, String title, String helpMapPath, String helpKey, Component panel) {
        // All children are cleared because the grid is rebuilt from fSections on every add, rather
        // than appended to.
        fComponent.removeAll();
        fComponent.revalidate();
        fComponent.repaint();
        // isEmpty is true only for the very first section added, so only that header is built
        // without the top rule.
        Section section = new Section(fSections.isEmpty(), title, helpMapPath, helpKey, panel);
        fSections.add(section);
        fSectionsByKey.put(key, section);
        fComponent.setLayout(new GridBagLayout());
        Insets insets = new Insets(0, 0, 0, 0);
        int i;
        for (i = 0; i < fSections.size(); i++) {
            Section section2 = fSections.get(i);
            // weighty 0 keeps each section at its preferred height, and weightx 1 with fill BOTH
            // stretches it to the full width.
            fComponent.add(section2.getComponent(), new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
        }
        // After the loop i equals the section count, so the filler takes the next free row; with
        // three sections, rows 0 to 2 hold them and row 3 the filler, whose weighty 1 absorbs all
        // spare height.
        fComponent.add(new MJPanel(), new GridBagConstraints(0, i, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
        fComponent.revalidate();
        fComponent.repaint();
    }

    /** Sets a new display name for the given section */
    public void setDisplayName(String key, String displayName) {
        // An unregistered key makes get return null, so this call throws NullPointerException.
        fSectionsByKey.get(key).setDisplayName(displayName);
    }

    /** Sets the tooltip */
    public void setToolTip(String key, String tip) {
        fSectionsByKey.get(key).setToolTipText(tip);
    }

    // -------------------------------------------------------------------------
    private static class Section {

        private final JComponent fComponent;
        private final HeaderLabel fHeaderLabel;

        Section(boolean first, String title, String helpMapPath, String helpKey, Component panel) {
            fHeaderLabel = new HeaderLabel(first, title, helpMapPath, helpKey);
            // Column one is an 8dlu indent; the rows are header, a 3dlu gap, the content, then a
            // 6dlu gap before the next section.
            fComponent = new MJPanel(new FormLayout("8dlu, d:grow", "p, 3dlu, d, 6dlu"));
            fComponent.setBackground(BACKGROUND);
            CellConstraints cc = new CellConstraints();
            // The header spans both columns while the content sits in column 2, so the content is
            // indented by 8dlu under the header.
            fComponent.add(fHeaderLabel, cc.xyw(1, 1, 2));
            fComponent.add(panel, cc.xy(2, 3));
        }

        /** Sets the displayed label */
        public void setDisplayName(String displayName) {
            fHeaderLabel.setText(displayName);
        }

        /** Sets the tooltip of the header */
        public void setToolTipText(String tip) {
            fHeaderLabel.setToolTipText(tip);
        }

        /** Returns the root component for this section */
        public Component getComponent() {
            return fComponent;
        }
    }

    // -------------------------------------------------------------------------
    private static class HeaderLabel extends MJPanel {

        private final MJLabel fLabel;

        HeaderLabel(final boolean first, final String title, final String targetHelpMapPath, final String helpKey) {
            super();
            fLabel = new MJLabel(title);
            // The third column exists only when a help key is given; the 0dlu:grow middle column
            // takes up the slack and pushes the help button to the right edge.
            setLayout(new FormLayout("fill:d, 0dlu:grow, " + (helpKey != null ? " fill:d, " : ""), "fill:p"));
            fLabel.setFont(fLabel.getFont().deriveFont(Font.BOLD));

            MJToolBar toolBar = new MJToolBar() {

                @Override public Dimension getPreferredSize() {
                    // Height is clamped to the help icon's height so the toolbar cannot make the
                    // header taller than the icon.
                    return new Dimension((int)super.getPreferredSize().getWidth(), CommonIcon.HELP.getIcon().getIconHeight());
                }
            };

            toolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            toolBar.setBackground(HEADER_BACKGROUND);
            toolBar.setFloatable(false); // prevent the tool bar from being dragged off
            if (helpKey != null) {
                MJAbstractAction helpAction = new MJAbstractAction(BuiltInResources.getString("button.help"), CommonIcon.HELP.getIcon()) {

                    public void actionPerformed(ActionEvent ae) {
                        // The help map path is resolved through PluginManager at click time, not
                        // when the header is built.
                        MLHelpServices.cshDisplayTopic(this, PluginManager.resolveHelpMapPath(targetHelpMapPath), helpKey);
                    }
                };
                Component c = toolBar.add(helpAction);
                c.setBackground(HEADER_BACKGROUND);
            }

            setBackground(HEADER_BACKGROUND);
            setForeground(HEADER_FOREGROUND);
            Border b = BorderFactory.createEmptyBorder(4, 4, 4, 4);
            // Non-first headers draw the top rule outside the 4-pixel padding; the first has the
            // padding only.
            setBorder(!first ? new CompoundBorder(new TopBorder(), b) : b);
            setOpaque(true);
            CellConstraints cc = new CellConstraints();
            add(fLabel, cc.xy(1, 1));
            if (helpKey != null) {
                add(toolBar, cc.xy(3, 1));
            }
        }

        public void setText(String text) {
            fLabel.setText(text);
        }

        /**
         * The argument is ignored, so every caller, including look-and-feel updates, ends up with
         * the header foreground.
         */
        public void setForeground(Color c) {
            super.setForeground(HEADER_FOREGROUND);
        }

        /**
         * Likewise any background request is turned into the header background, which also covers
         * the explicit call in the constructor.
         */
        public void setBackground(Color b) {
            super.setBackground(HEADER_BACKGROUND);
        }

        /**
         * Whatever font is set is turned bold, so font resets from the look and feel keep the
         * header bold.
         */
        public void setFont(Font font) {
            super.setFont(font.deriveFont(Font.BOLD));
        }
    }

    // -------------------------------------------------------------------------
    private static class TopBorder implements Border {

        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            g.setColor(BORDER);
            // Draws only the top edge; the 1-pixel top inset below reserves room for this line.
            g.drawLine(x, y, x + w, y);
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(1, 0, 0, 0);
        }

        public boolean isBorderOpaque() {
            // Not opaque because only the single line is painted and the rest of the inset area is
            // left alone.
            return false;
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Class that ensures the scroll pane behaves reasonably.
     */
    private static class GroupComponent extends MJPanel implements Scrollable {

        private Integer fBlockIncrement;
        private Integer fUnitIncrement;

        /**
         * Minimum width 0 lets the scroll pane shrink the content to any width, while the minimum
         * height is kept.
         */
        public Dimension getMinimumSize() {
            return new Dimension(0, (int)super.getMinimumSize().getHeight());
        }

        public Dimension getPreferredScrollableViewportSize() {
            return new Dimension(0, (int)getPreferredSize().getHeight());
        }

        /**
         * The increment is taken once from a fresh MJScrollPane's vertical bar and cached, so the
         * value for the first direction asked is reused for both directions and orientations.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            if (fUnitIncrement == null) {
                fUnitIncrement = new MJScrollPane().getVerticalScrollBar().getUnitIncrement(direction);
            }
            return fUnitIncrement.intValue();
        }

        /**
         * Cached the same way as the unit increment.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            if (fBlockIncrement == null) {
                fBlockIncrement = new MJScrollPane().getVerticalScrollBar().getBlockIncrement(direction);
            }
            return fBlockIncrement.intValue();
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        /**
         * Height is not tracked, so content taller than the viewport scrolls vertically.
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
