package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.dataimport.CancelEvent;
import com.mathworks.mde.dataimport.FilePreviewEvent;
import com.mathworks.mde.dataimport.FinishEvent;
import com.mathworks.mde.dataimport.ImportProxy;
import com.mathworks.mde.dataimport.VariableListDelimiterEvent;
import com.mathworks.mde.dataimport.VariableListEvent;
import com.mathworks.mde.dataimport.VariablePreviewEvent;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.filebrowser.FileBrowser;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop the way the engine does: it gets the desktop and builds its main frame from a thread
 * other than the event thread (without a splash screen, restoring the saved layout, not minimized). With the
 * argument FileBrowser it then opens the older file-browser panel as the engine does (FileBrowser.invoke()).
 * It also plays the engine's uiimport script for the Import Wizard (File > Import Data, or uiimport typed in
 * the Command Window) on delimited text: it reads the file (or the clipboard), finds the column separator and
 * the text header lines, and reports the text, the numbers below the header lines as the variable "data" (the
 * last header line's names as its column names) and their values. Each request of the wizard is printed
 * (uiimport: ...), the request to create the variables among them. The file browser's Visual Directory asks
 * the engine's visdir for a page of the folder: it is printed (visdir: folder) and answered with the folder's
 * file names. The engine's profile command tells the Profiler when profiling starts and stops, as in
 * examples.MdeTools.
 */
public class Mde {

    /** What a wizard previews: the text, its column separator (null for none) and its text header lines. */
    private static final class Preview {
        final String text;
        final String separator;
        final int headerLines;

        Preview(String text, String separator, int headerLines) {
            this.text = text;
            this.separator = separator;
            this.headerLines = headerLines;
        }
    }

    /** The preview of each open wizard, by its proxy. */
    private static final Map<ImportProxy, Preview> sPreviews = new HashMap<ImportProxy, Preview>();

    public static void main(String[] args) {
        Matlab.setScript(call -> {
            if (call.command.equals("uiimportRequest")) {
                EventObject request = (EventObject) call.args.get(0);
                FinishEvent finish = request instanceof FinishEvent ? (FinishEvent) request : null;
                System.out.println("uiimport: " + request.getClass().getSimpleName() + (finish == null ? "" : " layout "
                    + finish.getColumnNum() + ": " + Arrays.toString(finish.getNewNames()) + " named " + Arrays.toString(finish.getClassNames())));
                SwingUtilities.invokeLater(() -> answer(request, (ImportProxy) request.getSource()));
            } else if (call.command.equals("visdir")) {
                // The older file browser's Visual Directory: the page of the folder's files, a name a line (none for no folder).
                System.out.println("visdir: " + call.args.get(0));
                String[] names = new File((String) call.args.get(0)).list();
                return names == null ? null : "<html><body>" + String.join("<br>", new TreeSet<String>(Arrays.asList(names))) + "</body></html>";
            }
            MdeTools.profile(call);
            return null;
        });
        MLDesktop.getInstance().initMainFrame(false, true, false);
        if (args.length > 0 && args[0].equals("FileBrowser")) {
            FileBrowser.invoke();
        }
    }

    private static void answer(EventObject request, ImportProxy proxy) {
        if (request instanceof FilePreviewEvent) {
            String text = read(((FilePreviewEvent) request).getFile());
            String[] lines = text.split("\r?\n");
            Preview preview = new Preview(text, null, -1);
            // The separator is the first of these that splits a line into numbers; the lines above it are header lines.
            for (String separator : new String[] {",", "\t", ";", " "}) {
                for (int i = 0; i < lines.length && preview.separator == null; i++) {
                    if (split(lines[i], separator).length > 1 && numbers(lines[i], separator) != null) {
                        preview = new Preview(text, separator, i);
                    }
                }
            }
            sPreviews.put(proxy, preview);
            proxy.reportFilePreview(text, preview.headerLines, preview.separator);
        } else if (request instanceof VariableListEvent || request instanceof VariableListDelimiterEvent) {
            boolean separatorChosen = request instanceof VariableListDelimiterEvent;
            if (separatorChosen) {
                VariableListDelimiterEvent e = (VariableListDelimiterEvent) request;
                sPreviews.put(proxy, new Preview(sPreviews.get(proxy).text, e.getDelimiter().replace("\\t", "\t"), e.getHeaderLines()));
            }
            Preview preview = sPreviews.get(proxy);
            List<double[]> rows = rows(preview);
            boolean none = rows.isEmpty();
            String[] names = none ? new String[0] : new String[] {"data"};
            String[] sizes = none ? new String[0] : new String[] {rows.size() + "x" + rows.get(0).length};
            long[] bytes = none ? new long[0] : new long[] {8L * rows.size() * rows.get(0).length};
            String[] classes = none ? new String[0] : new String[] {"double"};
            if (separatorChosen) {
                proxy.reportVariableListDelimiter(names, sizes, bytes, classes, columnNames(preview, rows), null, new String[0]);
            } else {
                proxy.reportVariableList(0, names, sizes, bytes, classes, columnNames(preview, rows), null, new String[0]);
            }
        } else if (request instanceof VariablePreviewEvent) {
            VariablePreviewEvent e = (VariablePreviewEvent) request;
            proxy.reportVariablePreview(e.getOwner(), e.getVariableName(), rows(sPreviews.get(proxy)).toArray(new double[0][]), null);
        } else if (request instanceof FinishEvent || request instanceof CancelEvent) {
            sPreviews.remove(proxy);
        }
    }

    /** The file's text, or the clipboard's for none; empty where it can't be read. */
    private static String read(File file) {
        try {
            return file == null ? (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)
                : new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            System.out.println("uiimport: " + e);
            return "";
        }
    }

    private static String[] split(String line, String separator) {
        return line.trim().split(separator == null || separator.equals(" ") ? "\\s+" : "\\s*" + Pattern.quote(separator) + "\\s*");
    }

    /** The line's numbers, or null where it holds something else. */
    private static double[] numbers(String line, String separator) {
        try {
            return Arrays.stream(split(line, separator)).mapToDouble(Double::parseDouble).toArray();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The rows of numbers below the header lines, up to the first line that is not a row of as many numbers. */
    private static List<double[]> rows(Preview preview) {
        List<double[]> rows = new ArrayList<double[]>();
        String[] lines = preview.text.split("\r?\n");
        for (int i = Math.max(preview.headerLines, 0); i < lines.length; i++) {
            double[] row = numbers(lines[i], preview.separator);
            if (row == null || !rows.isEmpty() && row.length != rows.get(0).length) {
                break;
            }
            rows.add(row);
        }
        return rows;
    }

    /** The names on the last header line, where there are as many as columns; else null. */
    private static String[] columnNames(Preview preview, List<double[]> rows) {
        String[] names = preview.headerLines > 0 && !rows.isEmpty()
            ? split(preview.text.split("\r?\n")[preview.headerLines - 1], preview.separator) : null;
        return names != null && names.length == rows.get(0).length ? names : null;
    }
}
