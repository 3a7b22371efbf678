package com.mathworks.widgets.text.mcode;

import com.mathworks.jmi.Matlab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The code analyzer's messages about M code. The analysis is the engine's: the code goes to its mlint
 * function (with the settings file, "-id" and the content type's options), whose report has one message
 * a line, as "L 3 (C 5-7): NOPRT: text of the message" (a message of the whole line gives "(C 5)"); lines
 * of another form are skipped.
 */
public final class MLint {
    private static final Pattern REPORT_LINE = Pattern.compile("L (\\d+) \\(C (\\d+)(?:-(\\d+))?\\): (\\w+): (.*)");

    private MLint() {
    }

    /** What kind of content the code comes from, which the analysis is told of. */
    public interface CodeAnalyzerContentType {
        /** The options the analysis gets for this content; none for plain M code. */
        String[] getOptions();
    }

    /** Plain M code; a subclass names another kind of content, which the analysis gets as "-<name>". */
    public static class DefaultCodeAnalyzerContentType implements CodeAnalyzerContentType {
        private final boolean fNamed;
        private final String fName;

        public DefaultCodeAnalyzerContentType() {
            this(false, null);
        }

        public DefaultCodeAnalyzerContentType(boolean named, String name) {
            fNamed = named;
            fName = name;
        }

        public String[] getOptions() {
            return fNamed ? new String[] {"-" + fName} : new String[0];
        }
    }

    /** A change that fixes a message: the text to put in place of the range. */
    public static final class AutoFixChange {
        private final int fLine;
        private final int fStartColumn;
        private final int fEndColumn;
        private final String fText;

        public AutoFixChange(int line, int startColumn, int endColumn, String text) {
            fLine = line;
            fStartColumn = startColumn;
            fEndColumn = endColumn;
            fText = text;
        }

        public int getLine() {
            return fLine;
        }

        public int getStartColumn() {
            return fStartColumn;
        }

        public int getEndColumn() {
            return fEndColumn;
        }

        public String getText() {
            return fText;
        }
    }

    /** One message: its text, its tag (as "NOPRT"), and where it stands (lines and columns from 1). */
    public static final class Message {
        private final String fMessage;
        private final String fTag;
        private final int fLine;
        private int fStartColumn;
        private int fEndColumn;

        public Message(String message, String tag, int line, int startColumn, int endColumn) {
            fMessage = message;
            fTag = tag;
            fLine = line;
            fStartColumn = startColumn;
            fEndColumn = endColumn;
        }

        public String getMessage() {
            return fMessage;
        }

        public String getTag() {
            return fTag;
        }

        /** 0 for a warning, which is all that the report tells. */
        public int getSeverity() {
            return 0;
        }

        public int getLineNumber() {
            return fLine;
        }

        public int getStartColumn() {
            return fStartColumn;
        }

        public int getEndColumn() {
            return fEndColumn;
        }

        public void setColumns(int startColumn, int endColumn) {
            fStartColumn = startColumn;
            fEndColumn = endColumn;
        }

        /** The report carries no fixes. */
        public boolean hasAutoFix() {
            return false;
        }

        public String getAutoFixMessage() {
            return null;
        }

        public List<AutoFixChange> getAutoFixChanges() {
            return Collections.emptyList();
        }
    }

    /** What the code analyzer says about a message tag beyond the message. */
    public static final class MessageDefinition {
        private final String fTag;

        public MessageDefinition(String tag) {
            fTag = tag;
        }

        public String getTag() {
            return fTag;
        }
    }

    /**
     * The messages about the code, from the engine (asked on its own thread, waited for here); none when
     * the engine answers nothing.
     */
    public static List<Message> getMessagesUsingMainThread(String code, String filePath, MLintConfiguration configuration,
                                                           CodeAnalyzerContentType contentType) {
        List<Object> args = new ArrayList<Object>();
        args.add(code);
        args.add(filePath == null ? "" : filePath);
        args.add("-id");
        if (configuration != null) {
            args.add("-config=" + configuration.getFile().getPath());
        }
        Collections.addAll(args, contentType.getOptions());
        Object report;
        try {
            report = Matlab.mtFeval("mlint", args.toArray(), 1);
        } catch (Exception e) {
            return new ArrayList<Message>();
        }
        List<Message> messages = parseReport(report == null ? "" : report.toString());
        if (configuration != null) {
            messages.removeIf(m -> configuration.isMessageDisabled(m.getTag()));
        }
        return messages;
    }

    static List<Message> parseReport(String report) {
        List<Message> messages = new ArrayList<Message>();
        for (String line : report.split("\r?\n")) {
            Matcher m = REPORT_LINE.matcher(line.trim());
            if (m.matches()) {
                int start = Integer.parseInt(m.group(2));
                int end = m.group(3) == null ? start : Integer.parseInt(m.group(3));
                messages.add(new Message(m.group(5), m.group(4), Integer.parseInt(m.group(1)), start, end));
            }
        }
        return messages;
    }

    /** The definition of a message tag. */
    public static MessageDefinition getMessageDefinition(String tag) {
        return tag == null ? null : new MessageDefinition(tag);
    }
}
