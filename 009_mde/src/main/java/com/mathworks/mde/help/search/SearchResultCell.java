/*
 * Builds the Swing panel that shows one search result: its type icon, a title that is bold where
 * it is the title and may carry a summary, the product name and, when the highlight preference is
 * on, a preview of matched text fragments. The constructor only names the panel and makes it
 * opaque. Callers then set font and colors and call getComponent, which lays out child components
 * that copy the panel's font and background at that moment, so the setters must come first. The
 * preference chooses a three-row layout with highlights or a single-row layout without them, and
 * getCellHeight returns the matching height. Highlight text styles come from static attribute sets
 * shared by all cells and filled by updateColors.
 */
package com.mathworks.mde.help.search;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SearchResultCell
{
    /**
     * Goes between the title and the summary line in the title label.
     */
    private static final String TITLE_SUMMARY_DIVIDER = " - "; //$NON-NLS$
    /**
     * Shared by every cell and empty until updateColors fills it, so inserted text has no color
     * until then.
     */
    private static final SimpleAttributeSet BASE_ATTRIBUTES = new SimpleAttributeSet();
    private static final SimpleAttributeSet HIGHLIGHT_ATTRIBUTES = new SimpleAttributeSet();
    private final HelpBrowserSearchResult fResult;
    private MJPanel fPanel = new MJPanel();
    private HighlightProvider fHighlightProvider;

    SearchResultCell(HelpBrowserSearchResult result,HighlightProvider highLightProvider) {
        // Gives the panel a name like "SearchResult_<product>_<section>_<title>".
        fPanel.setName("SearchResult_" + result.getProductName() + "_" + result.getSection() + "_" + result.getTitle());
        this.fHighlightProvider = highLightProvider;
        fResult = result;
        setOpaque(true);
    }

    public HelpBrowserSearchResult getResult() {
        return fResult;
    }

    /**
     * Children are built here and not in the constructor, so they pick up the font and colors
     * already set on the panel.
     */
    JComponent getComponent() {
        renderResultInPanel(fResult);
        return fPanel;
    }

    /**
     * Both sets use the same foreground color and differ only in that highlighted text is bold.
     */
    static void updateColors() {
        StyleConstants.setForeground(BASE_ATTRIBUTES, SearchResultCellColors.getHighlightsForeground());
        StyleConstants.setBold(HIGHLIGHT_ATTRIBUTES, true);
        StyleConstants.setForeground(HIGHLIGHT_ATTRIBUTES, SearchResultCellColors.getHighlightsForeground());
    }

    static boolean shouldShowHighlights() {
        return HelpBrowserSearchPrefs.shouldShowHighlights(true);
    }

    static void setShouldShowHighlights(boolean shouldShow) {
        HelpBrowserSearchPrefs.setShouldShowHighlights(shouldShow);
    }

    /**
     * With highlights a row height of 15 gives 4*15+4 = 64; without them it gives max(15,16)+4 =
     * 20, while a row height of 20 gives 24.
     */
    static int getCellHeight(int singleRowHeight) {
        if (shouldShowHighlights()) {
            return 4 * singleRowHeight + 4;
        } else {
            return Math.max(singleRowHeight, 16) + 4;
        }
    }

    void setFont(Font font) {
        fPanel.setFont(font);
    }

    void setBackground(Color background) {
        fPanel.setBackground(background);
    }

    void setForeground(Color foreground) {
        fPanel.setForeground(foreground);
    }

    void setOpaque(boolean isOpaque) {
        fPanel.setOpaque(isOpaque);
    }

    private void renderResultInPanel(HelpBrowserSearchResult result) {
        if (shouldShowHighlights()) {
            this.renderWithHighlights(result);
        } else {
            this.renderWithoutHighlights(result);
        }
    }

    private void renderWithHighlights(HelpBrowserSearchResult result) {
        // Columns are a 16px icon, a 5px gap, a growing title column, a product column and a 5px
        // right margin, with three rows sized to their content.
        fPanel.setLayout(new FormLayout("16px, 5px, default:grow, default, 5px", "pref, pref, pref"));
        CellConstraints cc = new CellConstraints();
        Icon icon = getIcon(result);
        if (icon != null) {
            MJLabel iconLabel = new MJLabel(icon);
            // The icon spans all three rows and is aligned to the top.
            fPanel.add(iconLabel, cc.xywh(1, 1, 1, 3, CellConstraints.FILL, CellConstraints.TOP));
        }

        JComponent titleLabel = this.getTitleComponent(result);
        JComponent highlights = this.getHighlightsComponent(result);
        // Title and highlights span columns 3 to 5, while the product sits only in column 4 of the
        // third row, to the right of the growing column.
        fPanel.add(titleLabel, cc.xyw(3, 1, 3));
        fPanel.add(highlights, cc.xyw(3, 2, 3));

        JComponent prodLabel = this.getProdComponent(result);
        fPanel.add(prodLabel, cc.xy(4, 3));
    }

    private void renderWithoutHighlights(HelpBrowserSearchResult result) {
        // Single row: the icon, a gap, a growing title column, a gap, then the product at its
        // preferred width.
        fPanel.setLayout(new FormLayout("16px, 5px, 5px:grow, 5px, pref", "pref"));
        CellConstraints cc = new CellConstraints();
        Icon icon = getIcon(result);
        if (icon != null) {
            MJLabel iconLabel = new MJLabel(icon);
            fPanel.add(iconLabel, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        }

        JComponent titleLabel = this.getTitleComponent(result);
        fPanel.add(titleLabel, cc.xy(3, 1));

        JComponent prodLabel = this.getProdComponent(result);
        fPanel.add(prodLabel, cc.xy(5, 1));
    }

    private static Icon getIcon(HelpBrowserSearchResult result) {
        return SearchIconUtils.getIconForResultType(result.getType());
    }

    private JComponent getTitleComponent(HelpBrowserSearchResult result) {
        String title = result.getTitle();
        String summaryLine = result.getSummaryLine();
        // A null summary leaves only the title; otherwise the text is "title - summary".
        String titleWord = summaryLine == null ? title : (title + TITLE_SUMMARY_DIVIDER + summaryLine);
        StyledLabel titleLabel = new StyledLabel(titleWord);
        titleLabel.setName("Title");
        // Only the title's characters are bold and use the title color; for the title "plot",
        // characters 0 to 4 are styled and " - summary" is not.
        titleLabel.addStyleRange(new StyleRange(0, title.length(), Font.BOLD, SearchResultCellColors.getTitleForeground()));
        this.setFontAndColors(titleLabel);
        return titleLabel;
    }

    private JComponent getHighlightsComponent(HelpBrowserSearchResult result) {
        JComponent toReturn;
        try {
            // Any exception while building the preview, such as a BadLocationException from
            // insertion or an index error from substring, falls back to the no-preview label.
            Collection highlights = getHighlightsToDisplay(result);
            if (highlights.isEmpty()) {
                toReturn = getNoHighlightsComponent();
            } else {
                MJTextPane highlightsPane = new MJTextPane();
                StyledDocument doc = highlightsPane.getStyledDocument();
                for (Iterator it = highlights.iterator(); it.hasNext();) {
                    SearchHighlight highlight = (SearchHighlight) it.next();
                    insertHighlights(doc, highlight);
                }
                toReturn = highlightsPane;
            }
        } catch (Exception e) {
            toReturn = getNoHighlightsComponent();
        }

        toReturn.setFont(fPanel.getFont());
        toReturn.setBackground(fPanel.getBackground());
        // The height is two text lines plus 2 pixels, so a font height of 15 gives 32; the maximum
        // and preferred height are both set to it, so the preview takes up two lines.
        int height = toReturn.getFontMetrics(toReturn.getFont()).getHeight();
        height = 2 * height + 2;
        toReturn.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
        toReturn.setPreferredSize(new Dimension(toReturn.getPreferredSize().width, height));
        toReturn.setName("Highlights");
        return toReturn;
    }

    /**
     * Drops highlights whose text already appears in the title or summary; with the title "plot",
     * "plot" is dropped and "line plot" is kept. If every highlight is dropped, the collection
     * from the result is returned unfiltered.
     */
    public static Collection<SearchHighlight> getHighlightsToDisplay(HelpBrowserSearchResult result) {
        Collection<SearchHighlight> highlights = result.getHighlights();
        Collection<SearchHighlight> highlightsToDisplay = new ArrayList<SearchHighlight>();
        for (Iterator<SearchHighlight> iterator = highlights.iterator(); iterator.hasNext();) {
            SearchHighlight highlight = iterator.next();
            String text = highlight.getHighlightText();
            String summaryLine = result.getSummaryLine();
            // A null summary is treated as empty so that contains can be called on it.
            if (summaryLine == null) {
                summaryLine = "";
            }
            if (!(result.getTitle().contains(text) || summaryLine.contains(text))) {
                highlightsToDisplay.add(highlight);
            }
        }
        if (highlightsToDisplay.isEmpty()) {
            return highlights;
        } else {
            return highlightsToDisplay;
        }
    }

    /**
     * Appends one fragment to the end of the document, putting " ... " before it unless it is the
     * first one. Extents are taken in order as start and end offsets into the text; each gap is
     * written in the base style and each extent in the highlight style, then the rest of the text.
     * For the text "a fast fft" with the extent 7 to 10, "a fast " is plain and "fft" is bold.
     */
    private static void insertHighlights(Document doc, SearchHighlight highlight) throws BadLocationException {
        if (doc.getLength() > 0) {
            doc.insertString(doc.getLength(), " ... ", BASE_ATTRIBUTES); //$NON-NLS-1$
        }
        String text = highlight.getHighlightText();
        int currentPosition = 0;
        for (Iterator iter = highlight.getExtents().iterator(); iter.hasNext(); ) {
            SearchHighlight.Extent extent = (SearchHighlight.Extent) iter.next();
            doc.insertString(doc.getLength(), text.substring(currentPosition, extent.getStart()), BASE_ATTRIBUTES);
            doc.insertString(doc.getLength(), (text.substring(extent.getStart(), extent.getEnd())), HIGHLIGHT_ATTRIBUTES);
            currentPosition = extent.getEnd();
        }
        doc.insertString(doc.getLength(), text.substring(currentPosition), BASE_ATTRIBUTES);
    }

    private static JComponent getNoHighlightsComponent() {
        // Shown when there are no highlights or building them failed.
        MJLabel noHighlightsLabel = new MJLabel(HelpUtils.getLocalizedString("searchfilelist.no_preview")); //$NON-NLS-1$
        noHighlightsLabel.setForeground(SearchResultCellColors.getHighlightsForeground());
        noHighlightsLabel.setName("NoPreview");
        return noHighlightsLabel;
    }

    private JComponent getProdComponent(HelpBrowserSearchResult result) {
        MJLabel prodLabel = new MJLabel();
        prodLabel.setTipWhenTruncatedEnabled(true);
        // A new label has zero height, so this sets a minimum size of zero, which lets the layout
        // shrink the product name, and the tooltip enabled above shows the full name when it is
        // cut off.
        prodLabel.setMinimumSize(new Dimension(0, prodLabel.getHeight()));
        prodLabel.setText(result.getProductName());
        prodLabel.setBackground(fPanel.getBackground());
        prodLabel.setForeground(SearchResultCellColors.getProdSectForeground());
        prodLabel.setFont(fPanel.getFont());
        prodLabel.setName("Product");
        return prodLabel;
    }

    /**
     * Copies the panel's background, foreground and font onto a child component, here the title
     * label.
     */
    private void setFontAndColors(JComponent component) {
        component.setBackground(fPanel.getBackground());
        component.setForeground(fPanel.getForeground());
        component.setFont(fPanel.getFont());
    }
}
