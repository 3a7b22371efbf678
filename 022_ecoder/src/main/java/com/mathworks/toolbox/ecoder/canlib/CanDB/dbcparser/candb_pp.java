/*
 * Reads a whole .dbc stream into tokens, then walks them to build an ASTCANdb of ASTMessage
 * records, each holding its ASTSIGNAL children. Record boundaries come from each token's lineStart
 * flag. next refuses to cross into the following line's record, so a short record raises
 * ParseException instead of consuming its neighbour. tokens and pos form a cursor shared by CANdb,
 * signal, next and expect. Each stream is parsed by one CANdb call after the constructor or
 * ReInit.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parser of CAN database (.dbc) files. It reads the message (BO_), signal (SG_) and signal value
 * type (SIG_VALTYPE_) records; every other record is skipped. A record starts with the first token
 * of a line; quoted strings may span lines.
 */
public class candb_pp
{
    private InputStream in;
    /**
     * Filled by tokenize; pos is the index of the next token to consume.
     */
    private List tokens;
    private int pos;

    public candb_pp(InputStream in)
    {
        ReInit(in);
    }

    public void ReInit(InputStream in)
    {
        this.in = in;
        tokens = null;
        // Clears the cursor so the next CANdb call tokenizes the new stream from the start.
        pos = 0;
    }

    /** Iterates over the signals of a message. */
    public static class NodeIterator implements Iterator
    {
        /**
         * Walks the message's signals in the order they were added, which is file order.
         */
        private Iterator it;

        public NodeIterator(ASTMessage message)
        {
            it = message.signals.iterator();
        }

        public boolean hasNext() { return it.hasNext(); }

        public Object next() { return it.next(); }

        public void remove() { throw new UnsupportedOperationException(); }
    }

    private static class Token
    {
        String text;
        boolean quoted;
        /**
         * True only for the first token on its physical line; a token following a string that
         * spans lines is not counted as a line start.
         */
        boolean lineStart;
        /**
         * The line where the token begins, used in error messages.
         */
        int line;
    }

    public ASTCANdb CANdb() throws ParseException
    {
        tokenize();
        ASTCANdb db = new ASTCANdb();
        // The most recent BO_ record; each SG_ attaches to it.
        ASTMessage current = null;
        while (pos < tokens.size()) {
            Token t = (Token) tokens.get(pos++);
            // Only an unquoted first token of a line starts a record. Everything else, such as
            // transmitters, receivers and the bodies of unknown records, is stepped over one token
            // at a time.
            if (t.quoted || !t.lineStart)
                continue;
            if (t.text.equals("BO_")) {
                current = new ASTMessage();
                // Read as a double and then a long, so an extended identifier with bit 31 set, for
                // example 2147483748, stays exact. The transmitter after the length is skipped by
                // the main loop.
                current.id = number(next(t)).longValue();
                current.name = next(t).text;
                expect(t, ":");
                current.dlc = number(next(t)).intValue();
                db.messages.addElement(current);
            } else if (t.text.equals("SG_")) {
                // An SG_ record before any BO_ record is an error.
                if (current == null)
                    throw new ParseException("Line " + t.line + ": signal outside a message.");
                current.signals.addElement(signal(t));
            } else if (t.text.equals("SIG_VALTYPE_") && pos < tokens.size() && !((Token) tokens.get(pos)).lineStart) {
                long id = number(next(t)).longValue();
                String name = next(t).text;
                expect(t, ":");
                int type = number(next(t)).intValue();
                // Only messages already read are searched, matching both the identifier and the
                // signal name. For example, SIG_VALTYPE_ 100 Speed : 1 makes Speed a float (2),
                // while type 0 keeps the signed or unsigned type taken from the sign.
                for (int i = 0; i < db.messages.size(); i++) {
                    ASTMessage m = (ASTMessage) db.messages.get(i);
                    for (int j = 0; m.id == id && j < m.signals.size(); j++) {
                        ASTSIGNAL s = (ASTSIGNAL) m.signals.get(j);
                        // 1 is IEEE float and 2 IEEE double.
                        if (s.name.equals(name) && (type == 1 || type == 2))
                            s.dataType = type + 1;
                    }
                }
            }
        }
        return db;
    }

    // SG_ name [M|m<value>] : start|length@layout+|- (factor,offset) [min|max] "unit" receivers
    private ASTSIGNAL signal(Token start) throws ParseException
    {
        ASTSIGNAL s = new ASTSIGNAL();
        s.name = next(start).text;
        Token t = next(start);
        // M marks the multiplexor, and m followed by digits marks a multiplexed signal. For
        // example, m12 gives multiplexValue 12.
        if (t.text.equals("M")) {
            s.multiplexType = 1;
            t = next(start);
        } else if (t.text.matches("m\\d+")) {
            s.multiplexType = 2;
            s.multiplexValue = Integer.parseInt(t.text.substring(1));
            t = next(start);
        }
        // After the optional multiplex token, a colon must come next.
        if (!t.text.equals(":"))
            throw new ParseException("Line " + t.line + ": expected ':' but found '" + t.text + "'.");
        // For 0|16@1+, the start bit is 0 and the length is 16; intValue drops any fraction.
        s.startBit = number(next(start)).intValue();
        expect(start, "|");
        s.bitLength = number(next(start)).intValue();
        expect(start, "@");
        Token layout = next(start);
        // The layout digit and the sign are read as one token such as "1+" or "0-".
        if (!layout.text.matches("[01][+-]"))
            throw new ParseException("Line " + layout.line + ": bad byte order and sign '" + layout.text + "'.");
        s.byteLayout = layout.text.charAt(0) - '0';
        // For example, 1- gives byteLayout 1 and dataType 0 (signed), and 0+ gives 0 and 1
        // (unsigned).
        s.dataType = layout.text.charAt(1) == '-' ? 0 : 1;
        expect(start, "(");
        s.factor = number(next(start)).doubleValue();
        expect(start, ",");
        s.offset = number(next(start)).doubleValue();
        expect(start, ")");
        expect(start, "[");
        // The minimum and maximum must be numbers but are not kept.
        number(next(start));
        expect(start, "|");
        number(next(start));
        expect(start, "]");
        // The receivers after the unit are left for the main loop to skip.
        Token unit = next(start);
        if (!unit.quoted)
            throw new ParseException("Line " + unit.line + ": expected the unit in quotes.");
        s.units = unit.text;
        return s;
    }

    /**
     * Fails at the end of the tokens, or at an unquoted token that starts a new line, so a record
     * never runs into the next one.
     */
    private Token next(Token start) throws ParseException
    {
        if (pos >= tokens.size())
            throw new ParseException("Line " + start.line + ": the record is incomplete.");
        Token t = (Token) tokens.get(pos);
        if (t.lineStart && !t.quoted && t != start)
            throw new ParseException("Line " + start.line + ": the record is incomplete.");
        pos++;
        return t;
    }

    private void expect(Token start, String text) throws ParseException
    {
        Token t = next(start);
        // A quoted token never counts as punctuation, even when its text matches.
        if (t.quoted || !t.text.equals(text))
            throw new ParseException("Line " + t.line + ": expected '" + text + "' but found '" + t.text + "'.");
    }

    /**
     * Both integers and decimals with an exponent, such as 1e-5 or -40, are read as Double.
     * Callers convert the result to int or long.
     */
    private static Double number(Token t) throws ParseException
    {
        try {
            return Double.valueOf(t.text);
        } catch (NumberFormatException e) {
            throw new ParseException("Line " + t.line + ": expected a number but found '" + t.text + "'.");
        }
    }

    /**
     * Splits the text into words, numbers (with sign, decimals and exponent), quoted strings and
     * single punctuation characters. A "0+" style byte order and sign stays one token.
     */
    private void tokenize() throws ParseException
    {
        String src;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;)
                buf.write(b, 0, n);
            // ISO-8859-1 maps each byte to one character, so no byte sequence can fail to decode.
            src = buf.toString(StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
        tokens = new ArrayList();
        pos = 0;
        int line = 1;
        boolean lineStart = true;
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // A carriage return counts as plain whitespace, so lines ending in CR LF are counted
            // once.
            if (c == '\n') {
                line++;
                lineStart = true;
                i++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            Token t = new Token();
            t.line = line;
            t.lineStart = lineStart;
            lineStart = false;
            int j = i + 1;
            // A backslash keeps the next character as it is, so \" ends up as a quote inside the
            // text. Newlines inside the string advance the line count but do not set lineStart. An
            // unclosed string runs to the end of the input.
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                while (j < src.length() && src.charAt(j) != '"') {
                    if (src.charAt(j) == '\\' && j + 1 < src.length())
                        j++;
                    if (src.charAt(j) == '\n')
                        line++;
                    sb.append(src.charAt(j++));
                }
                t.text = sb.toString();
                t.quoted = true;
                // Steps past the closing quote.
                j++;
            } else if ((c == '0' || c == '1') && j < src.length() && (src.charAt(j) == '+' || src.charAt(j) == '-')
                       && i > 0 && src.charAt(i - 1) == '@') {
                t.text = src.substring(i, j + 1);
                j++;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == '+') {
                while (j < src.length()) {
                    char d = src.charAt(j);
                    // A sign continues the token only as an exponent sign: it must follow e or E
                    // in a token whose first character after an optional sign is a digit. So
                    // 1.5e-3 is one token, while Ve-3 splits into Ve and -3.
                    boolean exponentSign = (d == '-' || d == '+') && (src.charAt(j - 1) == 'e' || src.charAt(j - 1) == 'E')
                                           && Character.isDigit(src.charAt(i == j - 1 ? i : i + (src.charAt(i) == '-' || src.charAt(i) == '+' ? 1 : 0)));
                    if (Character.isLetterOrDigit(d) || d == '_' || d == '.' || exponentSign)
                        j++;
                    else
                        break;
                }
                t.text = src.substring(i, j);
            } else {
                // Any other character, such as :, |, @, (, ) or ',', becomes a token of its own.
                t.text = String.valueOf(c);
            }
            tokens.add(t);
            i = j;
        }
    }
}
