/*
 * Static helpers shared across the editor: localized strings from the editor resource bundle, the
 * editor title and icons, one process-wide MATLAB connection that is null when MATLAB is not
 * available, a standalone flag, and a counter for untitled buffer names. The text-scanning helpers
 * read MATLAB source through an STPModelInterface. getFullLineText joins a logical line across
 * "..." continuations, and getFunctionName and getClassName scan that joined text for the name
 * after "function" or "classdef". runOnEDT and invokeAndWait run work synchronously on the AWT
 * event thread, calling it directly when already on that thread.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.STPModelInterface;
import com.mathworks.widgets.text.mcode.CmdManager;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTokenUtils;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;

public final class EditorUtils {

    // Use Editor resource bundle
    private static final ResourceBundle BUNDLE = 
            ResourceBundle.getBundle(EditorUtils.class.getPackage().getName() + ".resources.RES_Editor"); 

    /**
     * Set in the static block from the "MATLABEditor" key.
     */
    public static final String EDITOR_TITLE;

    /**
     * 32x32 on Windows and 48x48 elsewhere, chosen once in the static block.
     */
    static final Icon EDITOR_ICON;

    static final Icon SMALL_ICON;

    /**
     * getClassName matches only lines that begin with this marker after leading whitespace, and
     * uses its length as the lower bound when scanning back for the name.
     */
    private static final String CLASS_MARKER = "classdef";

    /**
     * Any occurrence in a physical line, even inside another word or a comment, makes
     * getFunctionName try to parse that line.
     */
    static final String FUNCTION_MARKER = "function";

    // Counter for the names of untitled buffers
    private static int sUntitledCount;

    /**
     * Read by MRUFileAction, which opens files directly instead of asking MATLAB when this is
     * true.
     */
    private static boolean sIsStandalone = false;

    /**
     * Null when MATLAB was not available at class load, so callers of getMatlab must check
     * isMatlabAvailable first.
     */
    private static EditorMatlab sMatlab;

    public static final String DOT_M = ".m";

    static {
        sMatlab = Matlab.isMatlabAvailable() ? new RealMatlab() : null;
        // BUNDLE is already set here because static field initializers and static blocks run in
        // textual order.
        EDITOR_TITLE = lookup("MATLABEditor");

        if (PlatformInfo.isWindows()) {
            EDITOR_ICON = ApplicationIcon.EDITOR_32x32.getIcon();
        } else {
            EDITOR_ICON = ApplicationIcon.EDITOR_48x48.getIcon();
        }

        SMALL_ICON = ApplicationIcon.EDITOR.getIcon();

        // The first call to getNextUntitledFilename raises this to 1 and so returns the bare name.
        sUntitledCount = 0;
    }

    public static EditorMatlab getMatlab() {
        return sMatlab;
    }

    private static void setMatlab(EditorMatlab matlab) {
        // Passing null makes isMatlabAvailable report false from then on.
        sMatlab = matlab;
    }

    static boolean isMatlabAvailable() {
        return sMatlab != null;
    }

    /**
     * @require isMatlabAvailable()
     */
    static void exitDebugMode() {
        // Checked only when assertions are enabled; otherwise a missing connection fails at the
        // getMatlab() call below.
        assert isMatlabAvailable() : "MATLAB not available";
        getMatlab().eval("dbquit all", 
                (CompletionObserver) null, 
                1024);
    }

    private EditorUtils() {
    }

    public static String lookup(String key) {
        // ResourceBundle.getString throws MissingResourceException when the key is absent.
        return BUNDLE.getString(key);
    }

    /** 
     * Get the name of the next Untitled.m buffer.  The first such buffer has 
     * no number associated with its name.  Set the appearance prior to 
     * calling this method to get the correct name.
     * 
     * @return untitled name
     */
    static String getNextUntitledFilename() {
        // An appearance value of 1 selects the PC name; every other value selects the Unix name.
        String untitled = (PlatformInfo.getAppearance() == 1) ?
                EditorUtils.lookup("name.untitled.pc") : EditorUtils.lookup("name.untitled.unix");

        ++sUntitledCount;
        // Example: successive calls return the base name, then base+"2", then base+"3"; no name
        // ever ends in "1".
        if (sUntitledCount > 1) {
            untitled = untitled + sUntitledCount;
        }

        return untitled;
    }

    static CompletionObserver getShowErrorDialogCompletionObserver(final Frame frame){

        return new CompletionObserver() {
            public void completed(int status, Object result) {
                // The dialog appears only for a non-empty result, and the status is ignored; a
                // non-null result that is not a String throws ClassCastException here.
                if ((result != null) && (((String) result).length() != 0)) {
                    // The completion callback hands the dialog to the event dispatch thread so the
                    // Swing dialog is built there.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run(){
                            dispatch((String)result);
                        }
                    });
                }
            }
            private void dispatch(String msg) {
                DialogFactory.showErrorMessage(frame, msg);
            }
        };

    }

    static void setStandalone(boolean isStandalone) {
        sIsStandalone = isStandalone;
    }

    static boolean isMFile(String filename) {
        // Case-insensitive, so "foo.M" counts as an M-file.
        return filename.toLowerCase().endsWith(DOT_M);
    }

    static boolean isMFileOrBuffer(File file) {
        // A null file, as for an unsaved buffer, counts as an M-file.
        return (file == null) || isMFile(file.getAbsolutePath());
    }

    static File convertToCanonicalFile(File fileIn){
        return FileUtils.absoluteFile(fileIn);
    }

    static boolean isStandalone() {
        return sIsStandalone;
    }

    /**
     * Returns null when the line has no "function" text or on BadLocationException, a single space
     * when no name follows, otherwise the name. Example: "function [a,b] = foo(x) % y=1" finds the
     * "=" before the comment, skips one space and captures "foo".
     */
    static String getFunctionName(STPModelInterface stpmi,
            int offset) {
        try {
            // Cheap check on the physical line before building the full logical line.
            String lineText = stpmi.getLineText(offset);
            // check for function
            if (lineText.indexOf(FUNCTION_MARKER) != -1) {
                lineText = getFullLineText(stpmi, offset);
                // account for possibility that "function" not last word
                // an "=" inside the trailing comment is not an output list
                int start = stripContinuesAndComments(lineText).indexOf("=");
                // Stripping only cuts off the tail, so an index found in the stripped text is the
                // same index in lineText.
                if (start != -1) {
                    start++; // move just past the "="
                } else {
                    // it should be right after FUNCTION_MARKER
                    start = lineText.indexOf(FUNCTION_MARKER) + FUNCTION_MARKER.length();
                }
                int length = 0;
                int len = lineText.length();
                // scan forward, passing whitespaces
                while (start < len && Character.isWhitespace(lineText.charAt(start))) {
                    start++;
                }
                // scan forward, capturing the [a-z|0-9|_] forming the function's name
                int funcStart = start;
                // Name characters are letters, digits and underscore; scanning stops at "(",
                // whitespace or the end of the line.
                while (start < len
                        && (Character.isLetterOrDigit(lineText.charAt(start)) || lineText.charAt(start) == '_')) {
                    length++;
                    start++;
                }
                // handle empty function
                if (length == 0) {
                    // Example: a bare "function" line yields " ", not an empty string.
                    return " ";
                }

                String functionName = lineText.substring(funcStart, funcStart + length);
                return functionName;
            }
            return null;
        } catch (BadLocationException ble) {
            // Can't really do anything about this.
            return null;
        }
    }

    /**
     * Scans from the top until a classdef line or the first executable line. Returns the class
     * name, "" when no name follows the marker, or null otherwise. Example: "classdef Foo <
     * handle" is cut at "<" to "classdef Foo ", trimmed to "classdef Foo", and the back scan stops
     * at the space before "Foo".
     */
    static String getClassName(STPModelInterface stpmi,
            CmdManager mgr) {

        final int numLines = stpmi.getNumLines();
        try {
            for (int i = 0; i < numLines; i++) {
                String lineText = getFullLineText(stpmi, i);
                int start = 0;

                if (lineText != null) {
                    // Skips leading whitespace so an indented classdef still matches the marker.
                    for (; start < lineText.length() && Character.isWhitespace(lineText.charAt(start)); ++start);
                    lineText = start > 0 ? lineText.substring(start) : lineText;
                }

                // The prefix test alone is not enough; the tokenizer must also report a CLASS
                // token on this line.
                if (lineText.startsWith(CLASS_MARKER) && isClassLine(stpmi, i)) {
                    int endIdx = lineText.length() - 1;
                    // A "<" or "=" that comes before the last ")" lies inside the attribute list,
                    // such as "classdef (Sealed = true) Foo", and is ignored.
                    int conditionPos = lineText.lastIndexOf(")");
                    int baseClassPos = lineText.lastIndexOf("<");

                    if (baseClassPos == -1) {
                        baseClassPos = lineText.lastIndexOf("=");
                    }

                    if ((baseClassPos != -1) && baseClassPos > conditionPos) {
                        lineText = lineText.substring(0, baseClassPos);
                        endIdx = baseClassPos - 1;
                    }

                    int commentIdx = -1;
                    if (conditionPos != -1) {
                        // The comment search starts past the last ")" when there is one.
                        commentIdx = lineText.indexOf("%", conditionPos);
                    } else {
                        commentIdx = lineText.indexOf("%");
                    }

                    if (commentIdx != -1) {
                        lineText = lineText.substring(0, commentIdx);
                        endIdx = commentIdx - 1;
                    }

                    // Trims trailing whitespace but never moves below the marker length.
                    while (Character.isWhitespace(lineText.charAt(endIdx)) && (endIdx >= CLASS_MARKER.length())) {
                        --endIdx;
                    }

                    String endStripped = lineText.substring(0, endIdx + 1);

                    // Walks back to the whitespace just before the name; everything after it is
                    // the name.
                    while (endIdx >= CLASS_MARKER.length()) {
                        if (Character.isWhitespace(endStripped.charAt(endIdx))) {
                            return endStripped.substring(endIdx + 1);
                        }
                        --endIdx;
                    }

                    return "";
                } else if (mgr.isExecutableLine(i)) {
                    // A classdef must come before any executable code, so scanning stops at the
                    // first executable line.
                    break;
                }
            }
        } catch (BadLocationException ble) {
            // Boolean.getBoolean prints only when the property is exactly "true".
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ble.printStackTrace();
            }
        }

        return null;
    }

    private static boolean isClassLine(STPModelInterface stpmi, int i) {
        try {
            TokenID[] classToken = { MTokenContext.CLASS };
            return stpmi.getTokenLocations(stpmi.getLineStart(i),
                                           stpmi.getLineEnd(i),
                                           classToken).length > 0;
        } catch (BadLocationException ble) {
            // Here any value of the property turns printing on; the line is then treated as not a
            // class line.
            if (System.getProperty("netbeans.debug.exceptions") != null) {
                ble.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Get the full logical line containing the given line, with continuations
     * and comments stripped from all but its last physical line.
     *
     * @return String the full line
     * @throws BadLocationException
     */
    static String getFullLineText(STPModelInterface stpmi, int line)
    throws BadLocationException {
        assert stpmi.getDocument() instanceof BaseDocument;
        // The end of the given line anchors MTokenUtils, which extends the range backward and
        // forward over continued lines.
        int startOffset = stpmi.getLineEndNoEOL(line);
        int lineStart = MTokenUtils.getMLineStart((BaseDocument) stpmi.getDocument(), startOffset);
        int lineEnd = MTokenUtils.getMLineEnd((BaseDocument) stpmi.getDocument(), startOffset);
        final StringBuffer returnBuff = new StringBuffer();

        // Every physical line except the last loses its "..." and comment; the last is kept whole.
        // Example: "function y = ...\n foo(x)" becomes "function y =  foo(x)".
        String[] contLines = stpmi.getTextStartEnd(lineStart, lineEnd).split("\n");

        for (int i = 0; i < contLines.length - 1; i++) {
            returnBuff.append(stripContinuesAndComments(contLines[i]));
        }
        if (contLines.length > 0) {
            returnBuff.append(contLines[contLines.length - 1]);
        }
        return returnBuff.toString();
    }

    /*
     * Remove the continuation token (...) and comments (%).
     */
    private static String stripContinuesAndComments(String line) {
        // Cuts at whichever marker appears first. Example: "a = 1 % x ... y" has "%" at 6 and
        // "..." at 10, so "a = 1 " is returned.
        final int ellipsesPos = line.indexOf("...");
        final int commentPos = line.indexOf("%");
        if (ellipsesPos == -1 && commentPos == -1) {
            return line;
        }
        final int trimPos;
        if (ellipsesPos == -1 || commentPos == -1) {
            // With only one marker present, the other index is -1, so max picks the one found.
            trimPos = Math.max(ellipsesPos, commentPos);
        } else {
            trimPos = Math.min(ellipsesPos, commentPos);
        }
        return line.substring(0, trimPos);
    }
    
    static void runOnEDT(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            // Blocks the calling thread until the runnable has finished on the event dispatch
            // thread.
            AWTUtilities.invokeAndWait(runnable);
        }
    }
    

    static Object invokeAndWait(AWTUtilities.InvocationRunnable runnable) {
        // Returns the runnable's output in both cases, so callers get a value whichever thread
        // they call from.
        return EventQueue.isDispatchThread() ? runnable.runWithOutput() : AWTUtilities.invokeAndWait(runnable);
    }
    
}
