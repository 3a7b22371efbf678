package com.mathworks.mde.syntax;

import java.io.IOException;
import java.io.Reader;

/**
 * A single-token scanner for the syntax described by a SyntaxDefinition.  The token types the
 * scanner looks for can be turned on or off with setScanFor.  A scanner keeps state about the
 * source it is reading, so each user needs its own scanner.
 */
public class SyntaxScanner implements SyntaxTokenType {
    
    protected SyntaxDefinition fSyntaxDefinition;
    
    /**
     * An array set by setScanFor during configuration.  Used to determine what to do when
     * a token is recognized.
     */
    protected boolean[] fScanFor = new boolean[TOKEN_TYPE_COUNT];
    
    /**
     * Whether a period can start an operator.
     */
    protected boolean fPeriodCanStartOperator;
    
    /**
     * Whether the string start character is also an operator character.
     */
    protected boolean fStringStartCanBeOperator;
    
    /** 
     * Shared char array for building Strings.
     */
    protected char[] fIdentifierChar;

    /** 
     * Maximum identifier length, capped at the size of fIdentifierChar.
     */
    protected int fIdentifierLengthLimit;

    /**
     * The current Reader for the scanner.
     */
    protected Reader fReader;

    /** 
     * The number of characters read so far.
     */
    protected int fReadCount;
    
    /**
     * Lookahead character.  \uFFFF if not active.  It's used to look ahead when we aren't sure
     * if we've hit a multi-character operator.
     */
    protected char fWaitingChar = '\uFFFF';
    
    /**
     * Buffer for matching the end of a multi-line comment.
     */
    protected char[] fBuffer;

    /**
     * The current token type.
     */
    protected int fTokenType;
    
    /**
     * The start of the current token.
     */
    protected int fTokenStart;
    
    /**
     * The length of the current token.
     */
    protected int fTokenLength;
    
    /**
     * KeywordData for the current token, if any.
     */
    protected SyntaxDefinition.KeywordData fKeywordData;
    
    protected static final int NO  = 0;
    protected static final int YES = 1;
    protected static final int MAYBE = 2;

    /**
     * Whether a preprocessor statement could begin on the next token.  Reset by newline and
     * setSource().
     */
    protected int fIsPreprocess = MAYBE;
    
    /** The current preprocessor statement is an include directive. */
    protected boolean fIsIncludeDirective; 

    /** A preprocessor statement was started on the current line. */
    protected boolean fHadPreprocess;

    /**
     * Markup definitions get a MarkupScanner; all others get this class.
     */
    public static SyntaxScanner create(SyntaxDefinition definition) {
        if (definition.isMarkupLanguage()) {
            return new MarkupScanner(definition);
        } else {
            return new SyntaxScanner(definition);
        }
    }
    
    /**
     * Constructor.
     */
    protected SyntaxScanner(SyntaxDefinition definition) {
        // This scanner is configured to find all token types as the default.
        fSyntaxDefinition = definition;
        // The index is a token type; the array covers types 0 to 20.
        for (int i = 0; i < TOKEN_TYPE_COUNT; i++) {
            fScanFor[i] = true;
        }
        
        for (int i = 0; i < fSyntaxDefinition.fOperatorChars.length; i++) {
            if ('.' == fSyntaxDefinition.fOperatorChars[i]) {fPeriodCanStartOperator = true;}
            if (fSyntaxDefinition.fStringStart == fSyntaxDefinition.fOperatorChars[i]) {
                fStringStartCanBeOperator = true;
            }
        }
        
        // Always leave room for identifiers of at least 128 characters.
        fIdentifierChar = new char[Math.max(128, definition.fIdentifierLengthLimit)];
        // One slot longer than the comment end, because the shift in readMultiLineComment copies
        // fBuffer[j+1] for every j up to the end length minus one.
        fBuffer = new char[definition.fMultiLineCommentEnd.length + 1];
    }

    /**
     * Initialize the scanner to the beginning of a Reader.
     */
    public void setSource(Reader reader) {
        setSource(reader, 0);
    }
    
    /** 
     * Initialize the scanner to the beginning of a Reader, with an offset.
     */
    public void setSource(Reader reader, int offset) {
        fReader = reader;
        // Positions count from offset. With offset 100, the first token starts at 100.
        fReadCount = offset;
        // Nothing carries over from the previous source. fTokenType 0 lets a leading string start
        // open a string.
        fWaitingChar = '\uFFFF';
        fIsPreprocess = MAYBE;
        fHadPreprocess = false;
        fTokenType = NO_TOKEN;
        
        // Cap the identifier length limit at the size of the identifier buffer.
        fIdentifierLengthLimit = fSyntaxDefinition.maxIdentifierLength();
        // readIdentifier stores characters only into fIdentifierChar, so the limit can't exceed
        // its length.
        if (fIdentifierLengthLimit > fIdentifierChar.length) {
            fIdentifierLengthLimit = fIdentifierChar.length;
        }
    }

    /**
     * Sets whether the scanner should look for tokens of the given token type.
     */
    public void setScanFor(int tokenType, boolean scanForThis) {
        // tokenType must be within 0 to 20.
        fScanFor[tokenType] = scanForThis;
    }
    
    boolean getScanFor(int tokenType) { return fScanFor[tokenType]; }
    
    /**
     * @return the current token type
     */
    public int getTokenType() {
        return fTokenType;
    }

    /**
     * @return the length of the current token
     */
    public int getTokenLength() {
        return fTokenLength;
    }

    /**
     * @return the start the current token
     */
    public int getTokenStart() {
        return fTokenStart;
    }
    
    /**
     * @return the index where the next token starts.
     */
    public int getNextStart() {
        // While a lookahead is pending, fReadCount already includes it, so the next token starts
        // one position earlier.
        return fWaitingChar == '\uFFFF' ? fReadCount : fReadCount - 1;
    }
    
    /**
     * Returns the KeywordData associated with the current token, if any.  fKeywordData is a live
     * reference.  Only meaningful when the current token is a keyword.
     */
    public SyntaxDefinition.KeywordData getKeywordData() {
        return fKeywordData;
    }

    /**
     * Retrieve the next token.  getTokenType(), getTokenStart, and getTokenLength will describe
     * the type, start, and length of this token.  Returns the token type.
     */
    public int getNextToken() throws IOException {
        // Decides below whether a string start character opens a string or acts as an operator.
        int lastType = fTokenType;
        fTokenType = NO_TOKEN;
        char twoChar = '\uFFFF';
        char nextChar;
        if (fWaitingChar == '\uffff') {
            nextChar = (char)fReader.read(); 
            fReadCount++;
        } else {
            nextChar = fWaitingChar;
            fWaitingChar = '\uFFFF';
        }
        // Type 0 means end of input; fTokenStart and fTokenLength still describe the previous
        // token.
        if (nextChar == '\uFFFF') return NO_TOKEN;
        fTokenStart = fReadCount - 1;
        fTokenLength = 1;

        // Read whitespace, and handle its side effects.
        while (nextChar == ' ' || nextChar == '\t' || nextChar == '\r' || nextChar == '\n') {
            if (nextChar == '\r' || nextChar == '\n') {
                fIsPreprocess = MAYBE;
                fHadPreprocess = false;
            }

            nextChar = (char)fReader.read(); 
            fReadCount++;
            fTokenLength++;
        }

        // fTokenLength exceeds 1 only when the first character was whitespace, since the loop then
        // counted at least one more read. The character that ended the run becomes the lookahead
        // and comes back off the length: "  x" gives a whitespace token of length 2 with 'x'
        // waiting.
        if (fTokenLength > 1) {
            fWaitingChar = nextChar;
            fTokenLength--;
            fTokenType = WHITESPACE; // Whitespace.
            return WHITESPACE;
        } else if (nextChar == ',' || nextChar == ':' || nextChar == ';') {
            fTokenType = DELIMITER; // Punctuation.
        } else if (Character.isLetter(nextChar) || nextChar == '_') {
            // The action starts differently if we start with a letter, digit, or something else.
            readIdentifier(nextChar);
        } else if (Character.isDigit(nextChar)) {
            readNumber(nextChar, false);
            
        // A string start that can also be an operator only starts a string after whitespace,
        // punctuation, an opening bracket or at the start.
        } else if ((nextChar == fSyntaxDefinition.fStringStart
                    || nextChar == fSyntaxDefinition.fAltStringStart)
                   && (!fStringStartCanBeOperator
                       || lastType == WHITESPACE || lastType == NO_TOKEN
                       || lastType == DELIMITER || lastType == OPEN_PARENTHESIS)) {
            // lastType 0 also covers the first token after setSource, which resets fTokenType.
            readString(nextChar == fSyntaxDefinition.fAltStringStart);
        } 
        else if (nextChar == fSyntaxDefinition.fCharStart) {
            readCharLiteral();
        }

        // Check for a preprocessor token.
        else if (fIsPreprocess == MAYBE && nextChar == fSyntaxDefinition.fPreprocessorStart) {
            fTokenType = PREPROCESSOR;

            fIsPreprocess = YES;
            fIsIncludeDirective = false;
            fHadPreprocess = true;
        } else if ((fIsPreprocess == YES || fHadPreprocess)
                   && nextChar == fSyntaxDefinition.fPreprocessorContinue) {
            fTokenType = PREPROCESSOR;
            readRestOfLine();
            // readRestOfLine resets the state to MAYBE for the new line. Setting YES afterwards
            // makes the continued line part of the same directive.
            fIsPreprocess = YES;
            
        // Check for a system escape token.
        } else if (nextChar == fSyntaxDefinition.fSystemEscape) {
            fTokenType = ESCAPE;
            readRestOfLine();
            
        // Check for a single-line comment.  If its start is two characters, read a lookahead.
        } else if (fSyntaxDefinition.fSingleLineCommentStart != null
                   && nextChar == fSyntaxDefinition.fSingleLineCommentStart[0]) {
            if (fSyntaxDefinition.fSingleLineCommentStart.length == 1) {
                fTokenType = SINGLE_COMMENT;
                readRestOfLine();
            } else {
                // If this character doesn't complete the comment start, it stays in twoChar and
                // the checks below reuse it rather than read again.
                twoChar = (char)fReader.read(); 
                fReadCount++;
                
                if (twoChar == fSyntaxDefinition.fSingleLineCommentStart[1]) {
                    fTokenType = SINGLE_COMMENT;
                    fTokenLength++;
                    
                    readRestOfLine();
                    twoChar = '\uFFFF';
                }
            }
        }
        
        // Check for the start of a multi-line comment.
        if ( fTokenType == NO_TOKEN && fSyntaxDefinition.fMultiLineCommentStart != null
            && nextChar == fSyntaxDefinition.fMultiLineCommentStart[0]) {
            // Reuse any lookahead the single-line comment check already read. The start is taken
            // to be two characters long.
            if (twoChar == '\uFFFF') {
                twoChar = (char)fReader.read(); 
                fReadCount++;
            }
            if (twoChar == fSyntaxDefinition.fMultiLineCommentStart[1]) {
                fTokenType = MULTI_COMMENT;
                // A multi-line comment rules out a preprocessor statement for the rest of the
                // line.
                fIsPreprocess = NO;
                fTokenLength++;
                readMultiLineComment();
                twoChar = '\uFFFF';
            }
        }
        
        // Check openers and closers.
        if (fTokenType == NO_TOKEN && fSyntaxDefinition.fOpenBracketChars != null) {
            for (int i = 0; i < fSyntaxDefinition.fOpenBracketChars.length; i++) {
                if (nextChar == fSyntaxDefinition.fOpenBracketChars[i]) {
                    fTokenType = OPEN_PARENTHESIS;
                    break;
                }
            }
        }
        
        if (fTokenType == NO_TOKEN && fSyntaxDefinition.fCloseBracketChars != null) {
            for (int i = 0; i < fSyntaxDefinition.fCloseBracketChars.length; i++) {
                if (nextChar == fSyntaxDefinition.fCloseBracketChars[i]) {
                    fTokenType = CLOSE_PARENTHESIS;
                    break;
                }
            }
        }
        
        // Test for a number starting with a period, or an operator starting with a period.
        if (fTokenType == NO_TOKEN && nextChar == '.') {
            if (twoChar == '\uFFFF') {
                twoChar = (char)fReader.read(); 
                fReadCount++;
            }
            // A period before end of input or a letter is punctuation.
            if (twoChar == '\uFFFF' || Character.isLetter(twoChar)) {
                fTokenType = DELIMITER;
            }
            if (Character.isDigit(twoChar)) {
                // readNumber consumes twoChar and sets its own lookahead, so twoChar must not be
                // restored below.
                fTokenLength++;
                readNumber(twoChar, true);
                twoChar = '\uFFFF';
            } else if (fPeriodCanStartOperator) {
                for (int i = 0; i < fSyntaxDefinition.fOperatorChars.length; i++) {
                    if (twoChar == fSyntaxDefinition.fOperatorChars[i]) {
                        fTokenLength++;
                        fTokenType = OPERATOR;
                        twoChar = '\uFFFF';
                        break;
                    }
                }
            } else if (twoChar == '*') {
                // ".*" is type 19 only when a period can't start an operator.
                fTokenType = OTHER;
                twoChar = '\uFFFF';
            }
        }
        
        if (fTokenType == NO_TOKEN && fSyntaxDefinition.fOperatorChars != null) {
            for (int i = 0; i < fSyntaxDefinition.fOperatorChars.length; i++) {
                if (nextChar == fSyntaxDefinition.fOperatorChars[i]) {
                    fTokenType = OPERATOR;
                    break;
                }
            }
        }
        
        if (fTokenType == NO_TOKEN && fSyntaxDefinition.fOtherValidChars != null) {
            for (int i = 0; i < fSyntaxDefinition.fOtherValidChars.length; i++) {
                if (nextChar == fSyntaxDefinition.fOtherValidChars[i]) {
                    fTokenType = OTHER;
                    break;
                }
            }
        }
        
        //-- If the lookahead doesn't break a two-character token, then use it.
        if (twoChar != '\uFFFF') fWaitingChar = twoChar;
        
        // A preprocessor statement can only start with the first non-comment token on a line.
        if (fIsPreprocess == MAYBE && fTokenType != SINGLE_COMMENT) {
            fIsPreprocess = NO;
        } else if (fIsPreprocess == YES && fIsIncludeDirective
                   && fTokenType != SINGLE_COMMENT && fTokenType != MULTI_COMMENT) {
            // On an include line, every token except comments is marked as part of the directive.
            fTokenType = PREPROCESSOR;
        }
        
        // Anything unrecognized becomes type 18.
        if (fTokenType == NO_TOKEN) {
            fTokenType = ERROR;
        }
        
        return fTokenType;
    }
    
    /**
     * This routine begins from some point in the middle of a multiline comment, and returns the
     * index of the last character of that comment.
     */
    public int getEndOfComment() throws IOException {
        // Mark the token as a multi-line comment.
        fTokenType = MULTI_COMMENT;
        // Resumes inside a comment whose start isn't in the input. Any pending lookahead is
        // dropped. The return value is the index of the last character read: the final character
        // of the end marker, or the last character before end of input.
        fTokenStart = fReadCount;
        fTokenLength = 0;
        fWaitingChar = '\uFFFF';
        // Find the end of the comment.
        readMultiLineComment();
        return fReadCount - 1;
    }

    /**
     * Returns whether the token type is something for which the configuration file might
     * add behavior.
     */
    public static boolean isRelevantType(SyntaxDefinition definition, int tokenType) {
        // Character settings use '\0' for "not defined" and table or array settings use null.
        // Types outside 0 to 19 return false.
        switch (tokenType) {
        case NO_TOKEN: return true;
        case WHITESPACE: return true;
        case DELIMITER: return true;
        case KEYWORD: return (definition.getKeywordTable() != null);
        case IDENTIFIER: return true;
        case KNOWN_IDENTIFIER: return (definition.getKnownTable() != null);
        case SINGLE_COMMENT: return (definition.fSingleLineCommentStart != null);
        case MULTI_COMMENT: return (definition.fMultiLineCommentStart != null);
        case STRING: return (definition.fStringStart != '\0'
                        || definition.fCharStart != '\0');
        // Unterminated strings.
        case UNTERM_STRING: return (definition.fStringStart != '\0'
                        || definition.fCharStart != '\0');
        case NUMBER: return true;
        case OPERATOR: return (definition.fOperatorChars != null);
        case OPEN_PARENTHESIS: return (definition.fOpenBracketChars != null);
        case CLOSE_PARENTHESIS: return (definition.fCloseBracketChars != null);
        case PREPROCESSOR: return (definition.fPreprocessorStart != '\0');
        case TAG: return definition.isMarkupLanguage();
        case ATTRIBUTE: return definition.isMarkupLanguage();
        case ESCAPE: return (definition.fSystemEscape != '\0');
        case ERROR: return true;
        case OTHER: return (definition.fOtherValidChars != null);
        default: return false;
        }
    }

    /**
     * readIdentifier reads the rest of an identifier, and reads the lookahead character. 
     * If the identifiers is a keyword, its type may be recognized.
     */
    protected void readIdentifier(char c) throws IOException {
        fTokenType = IDENTIFIER;
        // fTokenLength is already 1; count the characters from 0.
        fTokenLength--;
        // fTokenLength counts from 0, and the loop always reads one character past the identifier,
        // which becomes the lookahead. For "ab ", 'a' and 'b' are stored at 0 and 1, and ' ' ends
        // the loop with fTokenLength at 2.
        while (Character.isLetterOrDigit(c) || c == '_') {
            // Add the character to the stored identifierChar array.  If its too big, that's OK,
            // we'll not use the array.
            if (fTokenLength < fIdentifierLengthLimit) fIdentifierChar[fTokenLength] = c;
            c = (char)fReader.read(); 
            fReadCount++;
            fTokenLength++;
        }
        // Only the first fIdentifierLengthLimit characters are stored, so a string built from
        // fIdentifierChar is complete only when fTokenLength is within that limit.
        String identifierString = null;
        // Directive names are looked up only after a preprocessor start on this line, and they
        // take precedence over keywords and known names.
        if (fIsPreprocess == YES && fScanFor[PREPROCESSOR]
                && fTokenLength <= fSyntaxDefinition.maxKeywordLength()) {
            identifierString = new String(fIdentifierChar, 0, fTokenLength);
            // In a case-insensitive syntax the tables are looked up in upper case.
            if (!fSyntaxDefinition.fIsCaseSensitive)
                identifierString = identifierString.toUpperCase();
            if (fSyntaxDefinition.getDirectiveTable().containsKey(identifierString)) {
                fTokenType = PREPROCESSOR;
                // After define, the rest of the line is scanned as ordinary tokens. After include,
                // getNextToken marks every non-comment token on the line as type 14.
                if (identifierString.equals("define"))
                    fIsPreprocess = NO;
                fIsIncludeDirective = identifierString.equals("include");
            }
        }
        if (fTokenType == IDENTIFIER && fScanFor[KEYWORD]
                && fTokenLength <= fSyntaxDefinition.maxKeywordLength()) { 
            identifierString = new String(fIdentifierChar, 0, fTokenLength);
            if (!fSyntaxDefinition.fIsCaseSensitive)
                identifierString = identifierString.toUpperCase();
            Object keywordFound =
                fSyntaxDefinition.getKeywordTable().get(identifierString);
            if (keywordFound != null) {
                fTokenType = KEYWORD;
                // fKeywordData is set only for keywords that carry KeywordData and is otherwise
                // left as it was, so it is meaningful only right after such a keyword.
                if (keywordFound instanceof SyntaxDefinition.KeywordData) {
                    fKeywordData = (SyntaxDefinition.KeywordData)keywordFound;
                }
            }
        }
        if (fTokenType == IDENTIFIER && fScanFor[KNOWN_IDENTIFIER]
                && fTokenLength <= fSyntaxDefinition.maxKnownLength()) { 
            if (identifierString == null) {
                identifierString = new String(fIdentifierChar, 0, fTokenLength);
                if (!fSyntaxDefinition.fIsCaseSensitive)
                    identifierString = identifierString.toUpperCase();
            }
            if (fSyntaxDefinition.getKnownTable().containsKey(identifierString)) {
                fTokenType = KNOWN_IDENTIFIER;
            }
        }
        // A limit of 0 means no limit. The definition's own limit applies here, not the capped
        // one, and it overrides a keyword or known type.
        if (fSyntaxDefinition.fIdentifierLengthLimit > 0) {
            if (fTokenLength > fSyntaxDefinition.fIdentifierLengthLimit) {
                fTokenType = ERROR;
            }
        }
        fWaitingChar = c;
    }

    /**
     * readNumber reads a numeric literal, and reads the lookahead character.  Hexadecimal
     * numbers, exponents and number suffix characters are recognized.
     *
     * @param c
     *            The first character in the number to be examined.
     * @param hadPeriod
     *            Whether a period was already read as part of the number.
     */
    protected void readNumber(char c, boolean hadPeriod) throws IOException {
        boolean hadExponent = false;
        boolean hadHex = false;
        char lastChar = '\uFFFF';
        while (c != '\uFFFF' && fTokenType != NUMBER) {
            // Once hex is seen, this branch takes 'e' and 'E' as hex digits before the exponent
            // branch can, so "0x1e" stays one number.
            if (Character.isDigit(c)
                || (hadHex && (c == 'a' || c == 'A'
                               || c == 'b' || c == 'B'
                               || c == 'c' || c == 'C'
                               || c == 'd' || c == 'D'
                               || c == 'e' || c == 'E'
                               || c == 'f' || c == 'F'))) {
                // A digit is always valid, and doesn't change the state in any way.
            } else if (c == 'x' || c == 'X') {
                if (hadHex || hadExponent || hadPeriod) {
                    // The character that makes the number invalid is already counted. It ends the
                    // type 18 token and isn't kept as lookahead.
                    fTokenType = ERROR;
                    break; // This can't be a number.
                }
                hadHex = true;
            } else if (c == '.') {
                if (hadPeriod || hadHex) {
                    fTokenType = ERROR;
                    break; // This can't be a number
                }
                hadPeriod = true;
            } else if (c == 'e' || c == 'E') {
                if (hadExponent) {
                    fTokenType = ERROR;
                    break; //  This can't be a number.
                }
                hadExponent = true;
            } else if (c == '+' || c == '-') {
                // A sign continues the number only right after e or E, as in 1e-5; in 1-5 the '-'
                // ends the number.
                if (lastChar == 'e' || lastChar == 'E') {
                    // A sign right after an exponent belongs to the number.
                } else {
                    // Any other sign ends the number.
                    fTokenType = NUMBER;
                    break;
                }
            } else {
                fTokenType = NUMBER;
                break;
            }
            lastChar = c;
            // Each character is counted as it is read, including the one that will end the number,
            // which is taken back below. For "12;" the count reaches 3 at ';' and ends at 2.
            c = (char)fReader.read(); 
            fReadCount++;
            fTokenLength++;
        }
        // Only a number that ended on a non-number character can have suffix characters.
        if (fTokenType == NUMBER) {
            if (fSyntaxDefinition.fNumberSuffixChars != null) {
                // Allow number to have the specified sets of suffixes.
                while (c != '\uFFFF') {
                    boolean gotMatch = false;
                    // The update expression sets gotMatch before the condition is tested, so every
                    // suffix character is tried until one matches. Suffixes may repeat in any
                    // order, as in 10UL when U and L are both listed.
                    for (int i = 0; i < fSyntaxDefinition.fNumberSuffixChars.length && !gotMatch;
                         gotMatch = (c == fSyntaxDefinition.fNumberSuffixChars[i]), i++) {}
                    if (gotMatch)  {
                        c = (char)fReader.read();
                        fReadCount++;
                        fTokenLength++;
                    } else {
                        break;
                    }
                }
            }
            if (c != '\uFFFF') {
                // Put back the character that ended the number.
                fTokenLength--;
                fWaitingChar = c;
            }
        }
        // A number ended by end of input arrives here with type 0 and becomes type 10.
        if (fTokenType != ERROR) {
            fTokenType = NUMBER;
        }
    }
    
    /**
     * The first quote character is already read.  This method reads to the end of the string,
     * plus possibly one escaped character.  When the method returns, fTokenLength is the length
     * of the string. 
     */
    protected void readString(boolean isAltString) throws IOException {
        // Grab the appropriate string start and end.
        char stringEnd;
        stringEnd = isAltString ? fSyntaxDefinition.fAltStringEnd : fSyntaxDefinition.fStringEnd;

        // The string counts as unterminated until its end is found.
        fTokenType = UNTERM_STRING;
        char nextChar;
        while ( (nextChar = (char)fReader.read()) != '\uFFFF') {
            fReadCount++;
            fTokenLength++;
            // The escape character always escapes the following character. 
            if (nextChar == fSyntaxDefinition.fStringEscape) {
                nextChar = (char)fReader.read(); 
                fReadCount++;
                // The escaped character is consumed even if it is the end character or a line
                // break.
                fTokenLength++;
            } else if (nextChar == stringEnd) {
                fTokenType = STRING;
                break;
            } else if (!fSyntaxDefinition.fStringsSpanLines
                       && (nextChar == '\n' || nextChar == '\r')) {
                // Without fStringsSpanLines, a line break ends the string as unterminated type 9,
                // and the break itself is counted in the token.
                break;
            }
        }
    }

    /**
     * The first quote is already read.  This method reads to the end of the character literal,
     * plus possibly one escaped character.  When the method returns, fTokenLength is the length
     * of the string. 
     */
    protected void readCharLiteral() throws IOException {
        fTokenType = UNTERM_STRING; // Character literals hilite like strings.
        char nextChar;
        while ((nextChar = (char)fReader.read()) != '\uFFFF') {
            fReadCount++;
            fTokenLength++;
            // The escape character always escapes the following character. 
            if (nextChar == fSyntaxDefinition.fCharEscape) {
                nextChar = (char)fReader.read(); 
                fReadCount++;
                fTokenLength++;
            } else if (nextChar == fSyntaxDefinition.fCharEnd) {
                fTokenType = STRING;
                break;
            } else if (nextChar == '\n' || nextChar == '\r') {
                // Unlike strings, character literals never span lines.
                break;
            }
        }
    }

    /**
     * Reads to the end of the current line.  Returns false if the input ends first.
     */
    protected boolean readRestOfLine() throws IOException {
        char nextChar;
        while ( (nextChar = (char)fReader.read()) != '\uFFFF') {
            fReadCount++;
            if (nextChar == '\n' || nextChar == '\r') {
                // The line break is consumed but not counted in the token length.
                break;
            }
            fTokenLength++;
        }
        if (nextChar == '\uFFFF') {
            return false;
        }
        // Eat the second character of a CR LF or LF CR pair; otherwise keep it as lookahead.
        char followingChar = (char)fReader.read(); 
        fReadCount++;
        if ((nextChar == '\n' && followingChar == '\r')
            || (nextChar == '\r' && followingChar == '\n')) {
            fTokenLength++;
        } else {
            fWaitingChar = followingChar;
        }

        // The next line starts fresh, so a preprocessor statement may begin on it.
        fIsPreprocess = MAYBE;
        fHadPreprocess = false;

        return true;
    }

    /**
     * Reads until it hits the end of a multi-line comment.  Returns false if the input ends
     * first.  This routine assumes the start of the comment has already been read.
     */
    protected boolean readMultiLineComment() throws IOException {
        int i = 0;
        boolean matched = true;

        while (true) {
            fBuffer[i] = (char)fReader.read(); 
            if (fBuffer[i] == '\uFFFF') {
                // If input ends inside the comment, the token stays type 7 and the read that hit
                // the end isn't counted in fReadCount.
                return false;
            }
            i++;
            fReadCount++;
            fTokenLength++;
            // See if we filled up the buffer yet, match if we did.
            if (i == fSyntaxDefinition.fMultiLineCommentEnd.length) {
                matched = true;
                for (int j = 0; j < fSyntaxDefinition.fMultiLineCommentEnd.length; j++) {
                    if (fBuffer[j] != fSyntaxDefinition.fMultiLineCommentEnd[j]) matched = false;
                    fBuffer[j] = fBuffer[j+1];
                }
                if (!matched) {
                    i--;
                } else {
                    return true;
                }
            }
        }
    }
}
