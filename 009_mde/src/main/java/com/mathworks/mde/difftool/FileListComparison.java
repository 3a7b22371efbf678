/*
 * Waits until both file lists are ready, then pairs their entries by name in sorted order. It
 * builds an XML DOM with one entry element per name, recording the size and date, or the word
 * folder, for each side. Pairs present on both sides and of the same kind go to a ComparisonQueue,
 * which calls updateReport as each comparison moves on. A pending counter, guarded by the object's
 * lock, triggers the HTML report when it reaches zero. The report or a load error reaches the
 * listener on the Swing event thread, and destroy suppresses both.
 */
package com.mathworks.mde.difftool;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Compares two file lists: which names stand on one side only, and for the names on both sides
 * whether their contents are the same. The contents are compared one pair at a time in the
 * background; the report goes to the listener once every pair is done. In a flat list (a
 * manifest, an archive) the entries are files; in a folder list a sub-folder on both sides is
 * compared entry by entry.
 */
public class FileListComparison {
    private final FileListSource fLeft;
    private final FileListSource fRight;
    private final FileComparisonListener fListener;
    private final boolean fFlat;
    private final ComparisonQueue fQueue = new ComparisonQueue(this);
    private Document fReport;
    /**
     * Count of queued pairs not yet finished; raised in start and lowered in updateReport, both
     * under the object's lock.
     */
    private int fPending;
    /**
     * Volatile because destroy may run on another thread than start and the event-thread callbacks
     * that read it.
     */
    private volatile boolean fDestroyed;

    public FileListComparison(FileListSource left, FileListSource right, FileComparisonListener listener, boolean flat) {
        fLeft = left;
        fRight = right;
        fListener = listener;
        fFlat = flat;
        // Nested so that start runs only after the left list and then the right list have reported
        // ready.
        left.notifyWhenReady(new FileListSource.FileListListener() {
            public void notify(FileListSource source) {
                fRight.notifyWhenReady(new FileListSource.FileListListener() {
                    public void notify(FileListSource source) {
                        start();
                    }
                });
            }
        });
    }

    /** Stops the comparisons still to run; the listener hears nothing more. */
    public void destroy() {
        fDestroyed = true;
        fQueue.cancelAll();
    }

    /**
     * Synchronized with updateReport, so a queued comparison that finishes early cannot lower
     * fPending before every pair has been counted.
     */
    private synchronized void start() {
        if (fDestroyed) {
            return;
        }
        if (fLeft.hasError() || fRight.hasError()) {
            // When both lists failed, only the left list's message is shown.
            final String message = fLeft.hasError() ? fLeft.getErrorMessage() : fRight.getErrorMessage();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (!fDestroyed) {
                        fListener.showText(message);
                    }
                }
            });
            return;
        }
        try {
            fReport = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            // A parser configuration failure is treated as fatal, not shown as a report message.
            throw new IllegalStateException(e);
        }
        Element root = fReport.createElement("comparison");
        fReport.appendChild(root);
        // Keying by name in a TreeMap gives the report rows in sorted name order; index 0 holds
        // the left entry and index 1 the right.
        TreeMap<String, FileSource[]> pairs = new TreeMap<String, FileSource[]>();
        addSide(pairs, fLeft.getFileList(), 0);
        addSide(pairs, fRight.getFileList(), 1);
        for (FileSource[] pair : pairs.values()) {
            Element entry = fReport.createElement("entry");
            // Either side may be null but never both, since a pair is created only when one side
            // adds itself to it.
            entry.setAttribute("name", (pair[0] != null ? pair[0] : pair[1]).getName());
            describe(entry, "left", pair[0]);
            describe(entry, "right", pair[1]);
            root.appendChild(entry);
            // A name that is a file on one side and a folder on the other gets no identical
            // attribute, which render reports as the types differing.
            if (pair[0] != null && pair[1] != null && pair[0].isDirectory() == pair[1].isDirectory()) {
                // The attribute's presence marks the entry as queued; render relies on it to tell
                // a queued pair from one whose kinds differ.
                entry.setAttribute("identical", "");
                fPending++;
                fQueue.add(pair[0], pair[1], entry);
            }
        }
        // When nothing was queued, for example because no name appears on both sides, the report
        // is shown at once, since no updateReport call would ever bring the count to zero.
        if (fPending == 0) {
            showReport();
        }
    }

    private void addSide(TreeMap<String, FileSource[]> pairs, Collection<FileSource> list, int side) {
        for (FileSource source : list) {
            // In a flat list, folders are skipped, so only files are paired.
            if (fFlat && source.isDirectory()) {
                continue;
            }
            FileSource[] pair = pairs.get(source.getName());
            if (pair == null) {
                pair = new FileSource[2];
                pairs.put(source.getName(), pair);
            }
            // A name repeated on the same side overwrites the earlier entry for that side.
            pair[side] = source;
        }
    }

    private static void describe(Element entry, String side, FileSource source) {
        if (source != null) {
            // A file is described by its size followed by its last-modified time in the default
            // locale's date-time format; a folder is described by the localized folder word.
            entry.setAttribute(side, source.isDirectory() ? DiffToolUtils.intlString("fileList.folder")
                    : source.getSize() + " " + DateFormat.getDateTimeInstance().format(source.getLastModifiedDate()));
        }
    }

    /** The state of an entry's content comparison: comparing, then yes, no or skipped. */
    public synchronized void updateReport(String name, String status, Element elem) {
        elem.setAttribute("identical", status);
        // The intermediate comparing status leaves the counter alone, and every other status
        // counts one pair as done. For example, with three queued pairs fPending goes 3, 2, 1, 0,
        // and the report is rendered on the third final status.
        if (!status.equals("comparing") && --fPending == 0) {
            showReport();
        }
    }

    private void showReport() {
        // Rendered on the calling thread while the lock is held, from start or updateReport, so
        // the HTML holds the final statuses before it goes to the event thread.
        final String html = render();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!fDestroyed) {
                    fListener.showHTML(html);
                }
            }
        });
    }

    private String render() {
        StringBuilder rows = new StringBuilder();
        NodeList entries = fReport.getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            // The status key is chosen in order: no left side, no right side, no identical
            // attribute (the kinds differ), and otherwise the comparison's own status appended to
            // fileList.status.
            String status = !entry.hasAttribute("left") ? "fileList.onlyRight"
                    : !entry.hasAttribute("right") ? "fileList.onlyLeft"
                    : !entry.hasAttribute("identical") ? "fileList.typesDiffer"
                    : "fileList.status." + entry.getAttribute("identical");
            // Every row except an identical pair is shaded.
            boolean same = status.equals("fileList.status.yes");
            rows.append("<tr").append(same ? "" : " bgcolor=\"#ffe0e0\"").append("><td>")
                .append(StringEscapeUtils.escapeHtml(entry.getAttribute("name"))).append("</td><td>")
                .append(entry.getAttribute("left")).append("</td><td>").append(entry.getAttribute("right"))
                .append("</td><td>").append(DiffToolUtils.intlString(status)).append("</td></tr>");
        }
        // Builds the title from both location names, the column headers from the short names, and
        // then the rows; the names taken from the lists are HTML-escaped.
        return "<html><body><p>" + StringEscapeUtils.escapeHtml(MessageFormat.format(DiffToolUtils.intlString("fileList.title"),
                fLeft.getLocationName(), fRight.getLocationName())) + "</p><table cellspacing=\"0\" cellpadding=\"2\"><tr><th>"
                + DiffToolUtils.intlString("fileList.name") + "</th><th>" + StringEscapeUtils.escapeHtml(fLeft.getShortName())
                + "</th><th>" + StringEscapeUtils.escapeHtml(fRight.getShortName()) + "</th><th>"
                + DiffToolUtils.intlString("fileList.contents") + "</th></tr>" + rows + "</table></body></html>";
    }
}
