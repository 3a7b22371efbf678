package com.mathworks.mde.syntax;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
   Class to provide scanning functionality for markup languages.
   <P>
   Since markup languages like HTML and SGML have a fundamentally 
   different structure from programming languages, we have chosen to
   create a subclass of SyntaxScanner for markup language scanning.  
   Programming language syntax highlighting can, for the most part, be 
   implemented using a "use it or ignore it" approach.  In other words,
   if a particular feature is missing from a language there probably 
   isn't much harm in ignoring it (to be fair, string marks should be
   treated somehow).  On the other hand, if comment marks are ignored in
   a markup language great hardships can result.  For this reason, most
   of the handling of markup syntax is done in this class.
   <P>
   Much of this class is devoted to reading markup tags and attributes
   inside of markup regions.  If it isn't of interest to get this
   information, the customer of this class will use the super class
   getNextToken() method to get the next markup region and then they will 
   use this class' getEndOfMarkup() method to skip to and return the end of 
   the current markup region.
   <P>
   One important thing to note about this scanner is when it treats a 
   tag as being made up of two characters versus within one character of
   one another.  When the scan of an HTML file first starts out, it will 
   scan for a '<' character to find a markup offset.  When found, a token 
   will be returned consisting of a single '<' character. As a result, if 
   it turns out that the '<' character was part of '<<' token as is the 
   case with a right shift operator ">>", the '<' token will be 
   incorrectly identified as a tag.
   @see SyntaxScanner
   @see SyntaxHighlighter        
 */
public class MarkupScanner extends SyntaxScanner {
    // Use this as a flag to tell if we are currently in a markup region.
    protected boolean fInMarkupRegion;
    // Use this as a flag to know if we are at the start of a tag just before 
    // the first chracters after the start character that got us into the markup region.
    protected boolean fStartOfMarkup;
    // Use this as a flag to tell if we are currently in a char literal in the markup region.
    protected boolean fInChar;
    /**
       Standard constructor for creating a MarkupScanner for a specific language.
       @param syntaxDefinition basic syntax structure to be scanned.
     */
    public MarkupScanner(SyntaxDefinition syntaxDefinition) {
        // The superclass constructor has to run first. A definition that is not a markup language
        // is only reported on the console; the scanner is still built.
        super(syntaxDefinition);
        if (!syntaxDefinition.isMarkupLanguage()) {
            System.out.println("Error: Attempting to construct MarkupScanner for non-markup language");
        }
    }
    /**
       Overloaded superclass method (which sets source to new text file).  In this case
       be sure to reset flags to false after call to super.
       @param reader reader that provides character data
       @param length length of file in characters
     */
    public void setSource(Reader reader, int length) {
        super.setSource(reader, length);
        // These are cleared after the superclass call, so scanning of a new source starts outside
        // any markup region or character literal.
        fInMarkupRegion = false;
        fStartOfMarkup = false;
        fInChar = false;
    }
    /**
       Scanner to get the next token in the file.
       @return type of next token
       @throws IOException an I/O error occurred reading the file
     */
    public int getNextToken() throws IOException {
        // Zero means no type has been decided yet. Any path that leaves it at zero falls through
        // to type 18 at the end.
        fTokenType = NO_TOKEN;
        char ch;
        // Get next character to scan.  If there is one waiting just 
        // after the previous token, it should be the first one
        // scanned.
        if (fWaitingChar != '\uffff') {
            // A waiting character was already counted in fReadCount when it was first read, so
            // fReadCount is not incremented again here.
            ch = fWaitingChar;
            fWaitingChar = '\uffff';
        }
        else {
            ch = (char) fReader.read();
            fReadCount++;
        }
        // if at end of file, terminate loop
        if (ch == '\uffff') {
            return NO_TOKEN;
        }
        // token is at least a single character
        fTokenStart = fReadCount - 1;
        // fReadCount already includes this character, so the token starts at fReadCount - 1.
        fTokenLength = 1;
        // If not in markup region normally, look for a start of 
        // markup/character literal
        if (!fInMarkupRegion) {
            // Text outside markup is collected up to the next markup start or character-literal
            // start. At end of file the loop breaks before counting, so the failed read is never
            // added to fReadCount. For "ab<", the length reaches 3 on '<' and is cut back to 2
            // below, leaving '<' waiting.
            while (ch != fSyntaxDefinition.fMarkupStart && ch != fSyntaxDefinition.fCharStart) {
                ch = (char) fReader.read();
                if (ch == '\uffff') {
                    break;
                }
                fReadCount++;
                fTokenLength++;
            }
            if (ch == fSyntaxDefinition.fMarkupStart) {
                fInMarkupRegion = true;
                fStartOfMarkup = true;
            }
            else if (ch == fSyntaxDefinition.fCharStart) {
                fInChar = true;
            }
            // If the very first character is itself a markup or literal start, the length is still
            // 1. Scanning then falls through and handles that character in this same call.
            if (fTokenLength > 1 || ch == '\uffff') {
                // If the current character starts a markup region or a character literal,
                // back up one character to scan it next time in.
                if (fInMarkupRegion || fInChar) {
                    // The start character stays counted in fReadCount but is removed from this
                    // token, so the next call begins with it.
                    fWaitingChar = ch;
                    fTokenLength--;
                }
                // generic token identifier for all stuff outside of markup
                fTokenType = NON_SYNTAX;
                return fTokenType;
            }
        }
        if (fInChar) {
            // read to end of char literal
            readCharLiteral();
            // since at end of char literal, no longer in one
            fInChar = false;
        }
        // if currently in markup region, get next token in that region
        else if (fInMarkupRegion) {
            // if just at start of markup region, scan for start of comment
            if (fStartOfMarkup && ch == fSyntaxDefinition.fMarkupStart) {
                // index is the prefix position of the last character read. The loop stops on the
                // first mismatch or on the last prefix character. For a three-character prefix, a
                // full match ends with index 2.
                int index = -1;
                // Read the second character.  If it completes a multiline comment
                // start then ok.  If the next two characters are identifier chars
                // then a markup tag (such as '</c' or '<!NODOCTYPE') has been entered
                do {
                    ch = (char) fReader.read();
                    fReadCount++;
                    index++;
                } while (index < fSyntaxDefinition.fMultiLineCommentStart.length - 1
                            && ch == fSyntaxDefinition.fMultiLineCommentStart[index]);
                // if we have made it through the entire multi-line comment
                // prefix then we are at the beginning of a comment
                if (index == fSyntaxDefinition.fMultiLineCommentStart.length - 1
                        && ch == fSyntaxDefinition.fMultiLineCommentStart[index]) {
                    fTokenType = MULTI_COMMENT;
                    // The token now covers the start character plus the whole prefix. With a
                    // three-character prefix that is a length of 4.
                    fTokenLength += fSyntaxDefinition.fMultiLineCommentStart.length;
                    // scan for the end of the comment.  Since this method will
                    // handle everything including getting beyond the end of the 
                    // comment, it sets the markup region flag to false.
                    readMultiLineComment();
                    fInMarkupRegion = false;
                    // since comments can span many lines, return to scanner
                    // functions will handle it.
                    fWaitingChar = '\uffff';
                    return fTokenType;
                }
                // a letter, underscore, '/' or end of file directly after the
                // start character begins a tag
                else if (index == 0 && (Character.isLetter(ch) || ch == '_' || ch == '/' || ch == '\uffff')) {
                    // The first character after the start is not part of the prefix and begins a
                    // name. The token stays the single start character, and the name character
                    // waits for readIdentifier.
                    fTokenType = OPEN_PARENTHESIS;
                    // save character following start of markup
                    fWaitingChar = ch;
                    return fTokenType;
                }
                else if (index == 1 && (Character.isLetter(ch) || ch == '_' || ch == '\uffff')) {
                    // Exactly one prefix character matched and a name character follows it. The
                    // token covers the start character and the prefix character.
                    fTokenType = OPEN_PARENTHESIS;
                    fTokenLength++;
                    fWaitingChar = ch;
                    return fTokenType;
                }
                //check if we are at a processing instruction
                else if (index == 0 && ch == fSyntaxDefinition.fPreprocessorStart) {
                    // Only the preprocessor character directly after the start qualifies. The
                    // increment makes it part of the token.
                    fTokenType = PREPROCESSOR;
                    // '<?' start mark is part of token
                    fTokenLength++;
                    // scan for the end of the processing instruction.  Since this method will
                    // handle everything including getting beyond the end of the 
                    // instruction, it sets the markup region flag to false.
                    readProcessingInstruction();
                    fInMarkupRegion = false;
                    // since processing instructions can span many lines, return to
                    // scanner functions will handle it.
                    return fTokenType;
                }
                // This is a partial or failed prefix match. The token covers the start character
                // and every character read after it: with index 0 that is a length of 2. The
                // region is closed.
                fTokenType = ERROR;
                fTokenLength += index + 1;
                fInMarkupRegion = false;
                return fTokenType;
            }
            // skip to start of next non-whitespace character
            while (ch == 32 || ch == '\t' || ch == '\r' || ch == '\n') {
                // 32 is the space character. The first non-whitespace character is counted here
                // and removed again below.
                ch = (char) fReader.read();
                fReadCount++;
                fTokenLength++;
            }
            // If we skipped whitespace, save the current character as a
            // waiting character and return a whitespace token.
            if (fTokenLength > 1) {
                // The token is the run of whitespace only. The character after it waits, and any
                // name that follows is no longer treated as at the start of markup.
                fWaitingChar = ch;
                fTokenLength--;
                fStartOfMarkup = false;
                fTokenType = WHITESPACE;
                return fTokenType;
            }
            // check for markup region terminator
            if (ch == fSyntaxDefinition.fMarkupEnd) {
                // The end marker closes the region as a one-character token.
                fInMarkupRegion = false;
                fTokenType = CLOSE_PARENTHESIS;
                return fTokenType;
            }
            else if (ch == ',') {
                // comma inside of the markup region
                fTokenType = DELIMITER;
            }
            // read identifier if current character is an identifier character
            else if (Character.isLetter(ch) || ch == '_' || ch == '/' || ch == '!') {
                // readIdentifier expects to receive the first character of the name. It does not
                // read that character again.
                readIdentifier(ch);
            }
            // read number if at current character isa a digit
            else if (Character.isDigit(ch)) {
                readNumber(ch, false);
            }
            // found a string
            else if (ch == fSyntaxDefinition.fStringStart) {
                readString(false);
            }
            // found an alternate string
            else if (ch == fSyntaxDefinition.fAltStringStart) {
                readString(true);
            }
            // we have either an operator or some number postfix char or an HTML specific 
            // character like '?'
            else {
                // A null operator array means the language has no operators. An unmatched
                // character keeps type 0 and becomes type 18 below.
                if (fSyntaxDefinition.fOperatorChars != null) {
                    for (int i = 0; i < fSyntaxDefinition.fOperatorChars.length; i++) {
                        if (ch == fSyntaxDefinition.fOperatorChars[i]) {
                            fTokenType = OPERATOR;
                            break;
                        }
                    }
                }
            }
            // Once a token has been taken from the region, later names are tested as attributes
            // rather than tags.
            fStartOfMarkup = false;
        }
        if (fTokenType == NO_TOKEN) {
            fTokenType = ERROR;
        }
        return fTokenType;
    } // getNextToken
     /**
        Method used to skip to end of current markup region if no keywords
        inside are of interest.
        <P>
        End marker is assumed to be auto-generated (such as '>').
        @return end position of current markup region.
        @throws IOException an I/O error occurred reading the file.
     */
    public int getEndOfMarkup() throws IOException {
        char ch;
        // Only the end marker or end of file stops the skip. Markup start characters inside the
        // region are passed over.
        if (fWaitingChar != '\uffff') {
            ch = fWaitingChar;
            fWaitingChar = '\uffff';
        }
        else {
            ch = (char) fReader.read();
            fReadCount++;
        }
        // check for end of file or end of markup region; if neither, 
        // not yet at end of markup, keep looking.
        while ((ch != '\uffff' && ch != fSyntaxDefinition.fMarkupEnd)) {
            ch = (char) fReader.read();
            fReadCount++;
        }
        // if at end of markup region mark with a token
        if (ch == fSyntaxDefinition.fMarkupEnd) {
            fInMarkupRegion = false;
            fTokenType = CLOSE_PARENTHESIS;
            fTokenStart = fReadCount - 1;
            fTokenLength = 1;
        }
        // This is the offset of the last character read. It is the end marker when one was found,
        // or one past the last real character at end of file, because the failed read was also
        // counted.
        return (fReadCount - 1);
    }
    /**
       Static method that determines if the token type to which it passed
       is part of markup (versus text outside of markup).

       @param tokenType token type to test for membership in markup
    */
    public static boolean isMarkup(int tokenType) {
        // Only type 20 counts as outside markup. Every other value, including 0, is reported as
        // markup.
        switch (tokenType) {
            case NON_SYNTAX:
                return false;
            default:
                return true;
        }
    }
    /**
       Method to read identifier starting at the current character.
       Unlike the base class method of the same name, this method is
       always entered when the current character is the first character
       of the identifier.

       @param ch first character of identifier
       @throws IOException an I/O error occurred reading the file
     */
    protected void readIdentifier(char ch) throws IOException {
        // The first character was already counted in fTokenLength. Dropping it here lets the loop
        // count every character once. For "href=" the loop ends with length 4 and ch on '='.
        fTokenType = IDENTIFIER;
        fTokenLength--;
        // look for end of identifier, including '_', '-', '.', ':', and '/' for
        // HTML/XML tags.
        while (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.' || ch == ':' || ch == '!' || ch == '/') {
            // Characters beyond fIdentifierLengthLimit are not stored, but they still add to the
            // length.
            if (fTokenLength < fIdentifierLengthLimit) {
                fIdentifierChar[fTokenLength] = ch;
            }
            ch = (char) fReader.read();
            fReadCount++;
            fTokenLength++;
        }
        Hashtable table = null;
        // if we are at the start of the markup region, look for a markup tag or an end marker ("</") tag
        if (fStartOfMarkup) {
            // With no tag table, every name at the start of markup is given type 15.
            if (fSyntaxDefinition.getTagTable() == null) {
                fTokenType = TAG;
            }
            // the markup tag has already been stored in the tag table, check to see if this is one
            else if (fScanFor[TAG]) {
                // A name longer than the longest table entry cannot match, so the lookup is
                // skipped.
                if (fTokenLength <= fSyntaxDefinition.maxTagLength()) {
                    // skip the leading '/' of an end tag
                    String identifier;
                    // If the following character after '<' is a '/', this could be an ending tag token 
                    if (fIdentifierChar[0] == '/') {
                        // The leading '/' is dropped so that "/p" is looked up as "p".
                        identifier = new String(fIdentifierChar, 1, fTokenLength - 1);
                    }
                    else {
                        identifier = new String(fIdentifierChar, 0, fTokenLength);
                    }
                    if (!fSyntaxDefinition.fIsCaseSensitive) {
                        // For case-insensitive languages the table must hold uppercase keys, or
                        // the lookup never matches.
                        identifier = identifier.toUpperCase();
                    }
                    if (fSyntaxDefinition.getTagTable().containsKey(identifier)) {
                        fTokenType = TAG;
                    }
                }
            }
        }
        // what we are trying to find here are attributes; attribute regions that were encountered until
        // now inside of a markup region. attributes must end with an '=' character
        else {
            // A name is treated as an attribute only when '=' directly follows it. "name =" with a
            // space does not qualify.
            if (ch == '=') {
                if (fSyntaxDefinition.getAttributeTable() == null) {
                    fTokenType = ATTRIBUTE;
                }
                else if (fScanFor[ATTRIBUTE]) {
                    if (fTokenLength <= fSyntaxDefinition.maxAttributeLength()) {
                        String identifier = new String(fIdentifierChar, 0, fTokenLength);
                        if (!fSyntaxDefinition.fIsCaseSensitive) {
                            identifier = identifier.toUpperCase();
                        }
                        if (fSyntaxDefinition.getAttributeTable().containsKey(identifier)) {
                            fTokenType = ATTRIBUTE;
                        }
                    }
                }
            }
        }
        if ((fSyntaxDefinition.fIdentifierLengthLimit > 0) && (fTokenLength > fSyntaxDefinition.fIdentifierLengthLimit)) {
            // Names longer than the definition's positive limit become type 18, even if they were
            // found in a table.
            fTokenType = ERROR;
        }
        // save current character as a waiting character
        fWaitingChar = ch;
    } //readIdentifier
    /**
       Method to scan for the end of a processing instruction.
       @throws IOException an I/O error occurred reading the file
     */
    protected void readProcessingInstruction() throws IOException {
        char ch;
        do {
            // This consumes up to and including the first end marker. At end of file, the failed
            // read is also added to the length.
            ch = (char) fReader.read();
            fReadCount++;
            fTokenLength++;
        } while (ch != '\uffff' && ch != fSyntaxDefinition.fMarkupEnd);
    }
} // MarkupScanner
