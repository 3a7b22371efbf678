/*
 * Compares two texts line by line using the diff utils library and renders them as an HTML table
 * with five columns: left line number, left text, marker, right line number and right text.
 * compareTexts walks the deltas in order, writing unchanged rows up to each delta's start and then
 * pairing the delta's removed and added lines row by row. readLines and compareTexts are static so
 * the unsaved changes report can reuse them. Lines longer than the character count set through
 * NumCharsSupported are cut off.
 */
package com.mathworks.mde.difftool;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The root kind of file, text: the two files side by side, line by line, with the lines that
 * differ marked (x: changed, &lt;: only on the left, &gt;: only on the right). Any file whose
 * extension no other kind claims is compared as text.
 */
public class TextFileComparison implements FileTypeComparison, NumCharsSupported {
    /**
     * A mutable list, exposed only through an unmodifiable view.
     */
    private final ArrayList<String> fExtensions = new ArrayList<String>(Arrays.asList(".m", ".txt", ".xml", ".html", ".c", ".h", ".java"));

    private int fNumChars = DiffReport.DEFAULT_NUM_CHARS;

    public Collection<String> getExtensions() {
        return Collections.unmodifiableCollection(fExtensions);
    }

    public String getDataTypeName() {
        return "Text";
    }

    public String getParentDataTypeName() {
        // Null marks Text as a root of the kind tree.
        return null;
    }

    public void setNumChars(int numChars) {
        fNumChars = numChars;
    }

    public void compareFiles(String leftFile, String rightFile, FileComparisonListener listener) {
        try {
            listener.showHTML(compareTexts(readLines(new File(leftFile)), readLines(new File(rightFile)),
                                           leftFile, rightFile, fNumChars));
        } catch (IOException e) {
            // A read failure is shown as plain text carrying the exception's message, instead of a
            // page.
            listener.showText(MessageFormat.format(DiffToolUtils.intlString("textFileDiff.error"), e.getMessage()));
        }
    }

    static List<String> readLines(File file) throws IOException {
        // The whole file is decoded as UTF-8 and split on LF or CRLF. The -1 limit keeps trailing
        // empty strings, so a file that ends with a newline yields a final empty line, and an
        // empty file yields one empty line.
        return Arrays.asList(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n", -1));
    }

    /** The report page of two texts: a row for each line, the rows that differ marked. */
    public static String compareTexts(List<String> left, List<String> right, String leftTitle, String rightTitle, int numChars) {
        StringBuilder rows = new StringBuilder();
        int leftIndex = 0;
        int rightIndex = 0;
        int differences = 0;
        // Deltas come in order of position, so leftIndex and rightIndex only move forward.
        for (AbstractDelta<String> delta : DiffUtils.diff(left, right).getDeltas()) {
            int leftStart = delta.getSource().getPosition();
            // Unchanged lines before the delta advance both sides together; the right index is
            // already offset by any earlier insertions or deletions.
            while (leftIndex < leftStart) {
                row(rows, leftIndex, left.get(leftIndex), rightIndex, right.get(rightIndex), "", numChars);
                leftIndex++;
                rightIndex++;
            }
            List<String> removed = delta.getSource().getLines();
            List<String> added = delta.getTarget().getLines();
            // Removed and added lines are paired by position, and the longer side fills the
            // remaining rows alone. For example, 2 removed and 3 added lines give two rows marked
            // x, then one right-only row marked with &gt;.
            for (int i = 0; i < Math.max(removed.size(), added.size()); i++) {
                boolean onLeft = i < removed.size();
                boolean onRight = i < added.size();
                String rowMarker = onLeft && onRight ? "x" : onLeft ? "&lt;" : "&gt;";
                // Each index advances only on the side that has a line, and -1 leaves that number
                // cell blank.
                row(rows, onLeft ? leftIndex++ : -1, onLeft ? removed.get(i) : "",
                    onRight ? rightIndex++ : -1, onRight ? added.get(i) : "", rowMarker, numChars);
            }
            // Counts deltas, not lines, so the example above counts as one difference.
            differences++;
        }
        // Both sides advance together through the unchanged lines after the last delta.
        while (leftIndex < left.size() && rightIndex < right.size()) {
            row(rows, leftIndex, left.get(leftIndex), rightIndex, right.get(rightIndex), "", numChars);
            leftIndex++;
            rightIndex++;
        }
        // Zero deltas give the identical message; otherwise the delta count is formatted into the
        // message.
        String summary = differences == 0 ? DiffToolUtils.intlString("textFileDiff.identical")
                : MessageFormat.format(DiffToolUtils.intlString("textFileDiff.differences"), differences);
        return "<html><body><p>" + summary + "</p><table cellspacing=\"0\" cellpadding=\"1\"><tr><th colspan=\"2\">"
                + StringEscapeUtils.escapeHtml(leftTitle) + "</th><th></th><th colspan=\"2\">"
                + StringEscapeUtils.escapeHtml(rightTitle) + "</th></tr>" + rows + "</table></body></html>";
    }

    private static void row(StringBuilder rows, int leftLine, String leftText, int rightLine, String rightText,
                            String marker, int numChars) {
        // Changed rows get one background colour and one-sided rows another; unmarked rows keep
        // the default.
        String colour = marker.isEmpty() ? "" : " bgcolor=\"" + (marker.equals("x") ? "#ffe0e0" : "#e0e0ff") + "\"";
        // Line numbers are shown one-based, and -1 leaves the cell empty.
        rows.append("<tr").append(colour).append("><td>").append(leftLine < 0 ? "" : leftLine + 1)
            .append("</td><td><pre>").append(cell(leftText, numChars)).append("</pre></td><td><b>").append(marker)
            .append("</b></td><td>").append(rightLine < 0 ? "" : rightLine + 1).append("</td><td><pre>")
            .append(cell(rightText, numChars)).append("</pre></td></tr>");
    }

    private static String cell(String text, int numChars) {
        // Text is cut to numChars before escaping, so the limit counts source characters, not
        // entities. For example, with numChars 3, a<bc becomes a&lt;b.
        return StringEscapeUtils.escapeHtml(text.length() > numChars ? text.substring(0, numChars) : text);
    }
}
