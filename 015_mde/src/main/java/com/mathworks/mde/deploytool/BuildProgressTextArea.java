/*
 * Shows a deployment process's command, output and error messages as an HTML log in a read-only
 * text pane, and keeps a plain-text copy alongside it. setProcess attaches the internal monitor to
 * a process, and the monitor's callbacks send each message to println. println cleans the message
 * with clean, wraps it in a font tag chosen by MessageType and appends it on the event dispatch
 * thread. A link whose href starts with "matlab:" runs the rest of the href as a MATLAB command
 * when it is clicked.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.deploytool.engine.DeploymentProcess;
import com.mathworks.mde.deploytool.engine.DeploymentProcessMonitor;
import com.mathworks.mde.deploytool.engine.SubProcessType;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FontPrefs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * BuildProgressTextArea handles the display of hyper-linked build logs and errors.
 */
public final class BuildProgressTextArea {

    private final MJTextPane fTextPane;
    /**
     * Holds the cleaned text of every shown message, one per line and without font tags;
     * getPlainText returns it and setProcess empties it.
     */
    private final StringWriter fPlainText = new StringWriter();
    private final PrintWriter fPlainTextWriter = new PrintWriter(fPlainText);
    private final DeploymentProcessMonitor fMonitor;
    private DeploymentProcess fProcess;

    /**
     * Replaced on each setProcess so the pane starts from a fresh document; println inserts
     * through this field, so it must be the kit that is installed on the pane.
     */
    private HTMLEditorKit fEditorKit = new HTMLEditorKit();
    private static final String HTML_PREFIX = "<html><body>";
    private static final String HTML_SUFFIX = "</body></html>";
    private static final String MATLAB_LINK_PREFIX = "matlab:";

    /**
     * Sets the color of each kind of message in the log; all three kinds use the code font from
     * FontPrefs.
     */
    private static enum MessageType {
        COMMAND(Color.BLACK, FontPrefs.getCodeFont()),
        OUTPUT(null, FontPrefs.getCodeFont()),
        ERROR(Color.RED, FontPrefs.getCodeFont());

        private final Font fFont;
        private final Color fColor;

        private MessageType(final Color argColor, final Font argFont) {
            fFont = argFont;
            fColor = argColor;
        }

        /**
         * Builds an opening tag such as <font size="10pt" face="..." color="#ff0000"> for an ERROR
         * line in a 10-point font; OUTPUT has no color, so its tag leaves color out and the pane's
         * default applies.
         */
        public String getFontTag() {
            StringBuilder fontTag = new StringBuilder();
            fontTag.append("<font");
            fontTag.append(" size=\"").append(fFont.getSize()).append("pt\"");
            fontTag.append(" face=\"").append(fFont.getName()).append("\"");
            if (fColor != null) {
                fontTag.append(" color=\"").append(getColorString()).append("\"");
            }
            fontTag.append(">");
            return fontTag.toString();
        }

        /**
         * Works only when a color is set; COMMAND gives "#000000" and ERROR gives "#ff0000".
         */
        public String getColorString() {
            StringBuilder colorString = new StringBuilder();
            colorString.append("#");
            colorString.append(getTwoDigitHex(fColor.getRed()));
            colorString.append(getTwoDigitHex(fColor.getGreen()));
            colorString.append(getTwoDigitHex(fColor.getBlue()));
            return colorString.toString();
        }

        /**
         * Pads single-digit values so each channel takes two characters: 5 becomes "05", and 255
         * stays "ff".
         */
        private static String getTwoDigitHex(final int argIntValue) {
            String result = Integer.toHexString(argIntValue);
            if (result.length() < 2) {
                return "0" + result;
            } else {
                return result;
            }
        }
    }

    public BuildProgressTextArea() {
        fTextPane = new MJTextPane();
        fTextPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // The anchor's attributes are stored on the clicked element under the A tag;
                    // an href of "matlab:disp(1)" runs "disp(1)", and any other href is ignored.
                    final AttributeSet a = (AttributeSet)e.getSourceElement().getAttributes().getAttribute(HTML.Tag.A);
                    final String href = a.getAttribute(HTML.Attribute.HREF).toString();
                    if (href.startsWith(MATLAB_LINK_PREFIX)) {
                        final Matlab m = new Matlab();
                        m.evalConsoleOutput(href.substring(MATLAB_LINK_PREFIX.length()));
                    }
                }
            }
        });
        fTextPane.setContentType("text/html");
        fTextPane.setText(HTML_PREFIX + HTML_SUFFIX);
        fTextPane.setEditorKit(fEditorKit);
        fTextPane.setName("progress.details.text");
        fTextPane.setEditable(false);
        fTextPane.setWrapping(false);

        // Only the three message callbacks write to the log; start, finish, failure and
        // cancellation leave it unchanged.
        fMonitor = new DeploymentProcessMonitor() {
            public void subProcessStarted(final SubProcessType subProcessType) {}
            public void commandStarted(final String command) { println(command, MessageType.COMMAND); }
            public void commandOutput(final String output) { println(output, MessageType.OUTPUT); }
            public void commandError(final String error) { println(error, MessageType.ERROR); }
            public void finished() {}
            public void failed() {}
            public void canceled() {}
        };
    }

    /**
     * argProcess must not be null, because a monitor is added to it right away; detaching from the
     * previous process first keeps its messages out of the new log.
     */
    public void setProcess(final DeploymentProcess argProcess) {
        if (fProcess != null) {
            fProcess.removeMonitor(fMonitor);
        }
        // clear the text
        fEditorKit = new HTMLEditorKit();
        fTextPane.setText(HTML_PREFIX + HTML_SUFFIX);
        fTextPane.setEditorKit(fEditorKit);
        // Flushing before truncating keeps buffered writer output from reappearing after the
        // buffer is emptied.
        fPlainTextWriter.flush();
        fPlainText.getBuffer().setLength(0);

        fProcess = argProcess;
        fProcess.addMonitor(fMonitor);
    }

    private void println(final String argText, final MessageType argMessageType) {
        // Document changes and the scroll run on the event dispatch thread, as Swing components
        // require.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
                try {
                    final String text = clean(argText);
                    // A message that is null after cleaning, or only whitespace, is skipped in
                    // both the HTML log and the plain text.
                    if (text != null && text.trim().length() > 0) {
                        fPlainTextWriter.println(text);
                        fEditorKit.insertHTML(doc, doc.getLength(), argMessageType.getFontTag() + text + "</font>", 0, 0, HTML.Tag.FONT);
                        // Each message ends with its own break so the next one starts on a new
                        // line.
                        fEditorKit.insertHTML(doc, doc.getLength(), "<br>\r\n", 0, 0, HTML.Tag.BR);
                    }
                } catch (Exception argE) {
                    // Insertion failures from insertHTML are rethrown unchecked instead of being
                    // swallowed.
                    throw new IllegalStateException(argE);
                }
                // Scrolling to a one-pixel rectangle at the bottom edge keeps the newest line in
                // view.
                fTextPane.scrollRectToVisible(new Rectangle(0, fTextPane.getHeight()-1, 1, 1));
            }
        });
    }

    /**
     * The loop repeats until no character-backspace pair is left, because removing one pair can
     * create another: "abc\b\bd" becomes "ab\bd" and then "ad".
     */
    private static String clean(String argString) {
        // drop every character that is erased by a following backspace
        final Pattern p = Pattern.compile("[^\b]\b");
        Matcher m = p.matcher(argString);
        while (m.find()) {
            argString = m.replaceAll("");
            m = p.matcher(argString);
        }
        // A single trailing newline is dropped so the break added by println is not doubled:
        // "done\n" becomes "done".
        if (argString != null && argString.endsWith("\n")) {
            argString = argString.substring(0, argString.length()-1);
        }

        // escape stray angle brackets and turn line breaks into HTML breaks
        if (argString != null) {
            argString = argString.replaceAll("[^\b]\b", "");
            argString = argString.replaceAll("\r", "");
            // A "<" is escaped unless it is followed by "a" or "/", so "x<3" becomes "x&lt;3",
            // while link tags such as <a href=...> and </a> pass through.
            argString = argString.replaceAll("\\Q<\\E([^a/])", "&lt;$1");
            // Likewise a ">" is escaped unless it follows "a" or a double quote, which keeps the
            // ends of "</a>" and of a quoted href; "x->y" becomes "x-&gt;y".
            argString = argString.replaceAll("([^a\"])\\Q>\\E", "$1&gt;");
            argString = argString.replaceAll("\n", "<br>");
        }
        return argString;
    }

    public JComponent getComponent() {
        return fTextPane;
    }

    /**
     * Flushes first so that everything println has written is included.
     */
    public String getPlainText() {
        fPlainTextWriter.flush();
        return fPlainText.toString();
    }
}
