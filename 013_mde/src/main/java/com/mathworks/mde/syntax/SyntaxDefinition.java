package com.mathworks.mde.syntax;

import java.util.Hashtable;

/**
   Class to provide palatable structure for passing on basis syntax
   definitions for a given language.  This class as been designed
   to support a single language with the idea that the complexity of
   having to transform between simplified syntax identification and
   language-specific syntax identification would add more complexity
   than the reusability it offers would be worth.
   <P>
   The concept is that a subclass will be written for each language
   whose syntax is to be identified.  That subclass would merely
   set up the structure of this class, not leaving this class the job
   of in any way discerning the syntax for a given program.
   <P>
   As an example, if some language doesn't support strings enclosed by
   an alternate delimiter the entry for fAltStringStart could be left
   as zero to indicate this fact.
   <P>
   For the given language, files are broken into each of their
   constituent symbols so that different lexical elements can be
   identified and displayed accordingly.
   @see SyntaxScanner
 */
public class SyntaxDefinition {

    /**
     * Indent kinds stored in KeywordData.fIndent.
     */
    public static final int NO_INDENT = 0;
    public static final int START_INDENT = 1;
    public static final int MIDDLE_INDENT = 2;
    public static final int END_INDENT = 3;

    public static final int SCOPE_NA = 0;
    public static final int NEXT_SCOPE = 1;
    public static final int BLOCK_SCOPE = 2;

    /**
     * Every entry starts with NEXT_SCOPE until fScope is set.
     */
    public static class KeywordData {
        public int fIndent;
        public int fScope;

        public KeywordData(int aIndent) {
            fIndent = aIndent;
            fScope = NEXT_SCOPE;
        }
    }

    /**
     * This single instance is shared. Its fields are public, so a change made through it is seen
     * by every user.
     */
    public static final KeywordData sDefaultKeywordData = new KeywordData(NO_INDENT);

    /**
       Character used to mark the beginning of a string or character
       literal.  Zero value means that language doesn't support
       strings.
     */
    public char fStringStart;
    /**
       Character used to mark the end of a string or character
       literal.
     */
    public char fStringEnd;
    /**
       Character used to mark the beginning of an alternate string.
     */
    public char fAltStringStart;
    /**
       Character used to mark the end of an alternate string.
     */
    public char fAltStringEnd;
    /**
       Character used to escape char or string delimeters.
     */
    public char fStringEscape;
    /**
       Character used to mark the beginning of a character literal.
     */
    public char fCharStart;
    /**
       Character used to mark the end of a character literal.
     */
    public char fCharEnd;
    /**
       Character used to escape special characters.
     */
    public char fCharEscape;
    /**
       Character used to mark the beginning of a markup region.  Zero
       value means that language doesn't support markup regions.
     */
    public char fMarkupStart;
    /**
       Character used to mark the end of a markup region.  Zero
       values means that language doesn't support markup regions.
     */
    public char fMarkupEnd;
    /**
       Character used to mark the start of a preprocessor
       instruction.
     */
    public char fPreprocessorStart;
    /**
       Character used to mark the continuation of a preprocessor
       instruction.
     */
    public char fPreprocessorContinue;
    /**
       Character used mark start of system commands or invocations.
     */
    public char fSystemEscape;
    /**
       Character or series of characters used to mark the beginning
       of a single-line comment.
     */
    public char[] fSingleLineCommentStart;
    /**
       Character or series of characters used to mark the beginning
       of a multi-line comment.
     */
    public char[] fMultiLineCommentStart;
    /**
       Character or series of characters used to mark the end of a
       multi-line comment.
     */
    public char[] fMultiLineCommentEnd;
    /**
       Opening and closing bracket characters.
     */
    public char[] fOpenBracketChars;
    /**
     * Paired with fOpenBracketChars as documented above.
     */
    public char[] fCloseBracketChars;
    /**
       Characters that make up language operators such as '+', '^',
       '=', etc.
     */
    public char[] fOperatorChars;
    /**
       Valid postfix characters for numbers such as 'f' or 'i'.
     */
    public char[] fNumberSuffixChars;
    /**
       Characters that might be allowed in identifiers in special
       cases, such as MDL or XML which allow dashes in identifiers.
     */
    public char[] fOtherValidChars;
    /**
       Limit for the number of identifier characters to be tested
       against keywords.  Equal to negative value if there is no such
       limit.
     */
    public int fIdentifierLengthLimit = -1;
    /**
       Flag used to designate that strings may span multiple lines.
     */
    public boolean fStringsSpanLines;
    /**
       Flag used to designate case-sensitive language (true) or case-
       insensitive language (false).
     */
    public boolean fIsCaseSensitive = true;
    // Set this flag to allow use of a keyword as a member variable:
    //  "yolk.color"
    public boolean fPermitKeywordAsMember;
    // If it the keywords are to be used to indent subsequent code
    public boolean fUseKeywordsToIndent;
    /**
       Identifier tables, indexed by table type.
     */
    protected Hashtable[] fIdentifierTable = new Hashtable[MAX_TABLE_COUNT];

    // store maximum length for each identifier table
    protected int[] fMaxIdentifierLength = new int[MAX_TABLE_COUNT];

    // constants to indicate the type of stored table; used to index the above table array
    protected static final int KEYWORD_TABLE = 0;
    protected static final int KNOWN_TABLE = 1;
    protected static final int DIRECTIVE_TABLE = 2;
    protected static final int TAG_TABLE = 3;
    protected static final int ATTRIBUTE_TABLE = 4;
    /**
     * Sizes both per-table arrays. Any new table index must stay below this value.
     */
    protected static final int MAX_TABLE_COUNT = 5;

    /**
       Method to initialize the keyword table so that it can be so that keywords 
       can be added later.
     */
    public final void allocateKeywordTable() {
        // Replaces any existing table and its entries. The recorded maximum length for the table
        // is left unchanged.
        fIdentifierTable[KEYWORD_TABLE] = new Hashtable();
    }

    /**
       Method to initialize the known table so that it can be so that identifiers
       can be added later.
     */
    public final void allocateKnownTable() {
        fIdentifierTable[KNOWN_TABLE] = new Hashtable();
    }

    /**
       Method to initialize the directive table so that it can so it can be used 
       for identifcation of special program directives such as preprocessor 
       macros in C.
     */
    public final void allocateDirectiveTable() {
        fIdentifierTable[DIRECTIVE_TABLE] = new Hashtable();
    }

    /**
       Method to initilize the tag table for syntax definitions that have markup
       regions.
     */
    public final void allocateTagTable() {
        fIdentifierTable[TAG_TABLE] = new Hashtable();
    }

    /**
       Method to initialize the attribute table
     */
    public final void allocateAttributeTable() {
        fIdentifierTable[ATTRIBUTE_TABLE] = new Hashtable();
    }

    /**
       @return instance of the keyword table for this language.
     */
    public final Hashtable getKeywordTable() {
        // The table getters return null until the table is allocated or addIdentifier first
        // creates it.
        return fIdentifierTable[KEYWORD_TABLE];
    }

    /**
       @return instance of the known table for this language.
     */
    public final Hashtable getKnownTable() {
        return fIdentifierTable[KNOWN_TABLE];
    }

    /**
       @return instance of the directive table for this language.
     */
    public final Hashtable getDirectiveTable() {
        return fIdentifierTable[DIRECTIVE_TABLE];
    }

    /**
       @return instance of the tag table for this language.
     */
    public final Hashtable getTagTable() {
        return fIdentifierTable[TAG_TABLE];
    }

    /**
       @return instance of the attribute table for this language.
     */
    public final Hashtable getAttributeTable() {
        return fIdentifierTable[ATTRIBUTE_TABLE];
    }

    /**
       Method that returns the maximum length of a keyword for this language.

       @return maximum length of a keyword for this language.
     */
    public final int maxKeywordLength() {
        // The maximum lengths are 0 until an entry is added. They only ever grow; removing an
        // identifier never lowers them.
        return fMaxIdentifierLength[KEYWORD_TABLE];
    }

    /**
       Method that returns the maximum length of a known identifier for this language.

       @return maximum length of a known identifier for this language.
     */
    public final int maxKnownLength() {
        return fMaxIdentifierLength[KNOWN_TABLE];
    }

    /**
       Method that returns the maximum length of a directive for this language.

       @return maximum length of a directive for this language.
     */
    public final int maxDirectiveLength() {
        return fMaxIdentifierLength[DIRECTIVE_TABLE];
    }

    /**
       Method that returns the maximum length of a tag for this language.

       @return maximum length of a tag for this language.
     */
    public final int maxTagLength() {
        return fMaxIdentifierLength[TAG_TABLE];
    }

    /**
       Method that returns the maximum length of a attribute for this language.

       @return maximum length of a attribute for this language.
     */
    public final int maxAttributeLength() {
        return fMaxIdentifierLength[ATTRIBUTE_TABLE];
    }

    /**
       Get longest length of any identifier for this syntax.

       @return longest length of any identifier for this syntax.
     */
    public int maxIdentifierLength() {
        // Gives the largest maximum across all tables, or 0 when every table is empty.
        int maxIden = 0;
        for (int i = 0; i < MAX_TABLE_COUNT; i++) {
            if (fMaxIdentifierLength[i] > maxIden) {
                maxIden = fMaxIdentifierLength[i];
            }
        }

        return maxIden;
    }

    /**
       Test to determine if some table is empty and therefore still needs to be initialized.

       @return true if some identifier table is empty, false otherwise.
     */
    public boolean needToReadTable() {
        // Unallocated tables are ignored. The method is true only when an allocated table has no
        // entries, so with every table null it returns false.
        boolean emptyFlag = false;
        int i = 0;
        while (!emptyFlag && i < fIdentifierTable.length) {
            emptyFlag = fIdentifierTable[i] != null && fIdentifierTable[i].isEmpty();
            i++;
        }
        return emptyFlag;
    }

    /**
       Test for markup language such as the HTML's and various SGML's.
       A non-zero value of <CODE>fMarkupStart</CODE> is determined to signify presence of a language 
       having a markup region.

       @return true if language is a markup language.
     */
    public final boolean isMarkupLanguage() {
        // A char field defaults to '\0', so markup support stays off unless fMarkupStart is set.
        return fMarkupStart != '\0';
    }

    /**
       Test for valid characters and lengths of identifiers for use a
       variable or a pre-defined identifier in this language.

       @param identifier identifier to test for validity.

       @return true if identifier is valid for use in this language,
       false otherwise.
     */
    public boolean isValidIdentifier(String identifier) {
        // test for identifier being too long to be part of keyword table
        if (fIdentifierLengthLimit > 0 && identifier.length() > fIdentifierLengthLimit) {
            // A limit of zero or below means no length limit applies.
            return false;
        }
        // The name must be non-null and non-empty; charAt(0) throws on "". Letters, digits, '_'
        // and any characters in fOtherValidChars are allowed, but the first character must be a
        // letter or '_'.
        char ch = identifier.charAt(0);
        boolean valid = Character.isLetter(ch) || ch == '_';
        for (int i = 1; i < identifier.length() && valid; i++) {
            ch = identifier.charAt(i);
            valid = Character.isLetterOrDigit(ch) || ch == '_' || isOtherValidChar(ch);
        }
        return valid;
    }

    private boolean isOtherValidChar(char ch) {
        if (fOtherValidChars != null) {
            for (int j = 0; j < fOtherValidChars.length; j++) {
                if (fOtherValidChars[j] == ch) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
       Method to add identifier to the known table.  Identifiers are added in their original case.

       @param name name of identifier to be added.
       @return true if identifier was added to table, false otherwise
     */
    public boolean addIdentifier(String name) {
        return addIdentifier(name, KNOWN_TABLE);
    }

    /**
       Method to add identifier to the table of the specified type.

       @param name  name of identifier to be added. @param tableType type of identifier table in
       which to insert this new identifier.
       @return true if identifier was added to table, false otherwise
     */
    public boolean addIdentifier(String name, int tableType) {
        if (!isValidIdentifier(name)) {
            return false;
        }
        // The table is created on first use, without needing its allocate method.
        if (fIdentifierTable[tableType] == null) {
            fIdentifierTable[tableType] = new Hashtable();
        }
        // A duplicate returns false and changes nothing. Keys are compared exactly, so case
        // matters.
        if (fIdentifierTable[tableType].containsKey(name)) {
            return false;
        }
        fIdentifierTable[tableType].put(name, name);
        // This raises the table's maximum length, which lets the scanner skip lookups for longer
        // names.
        if (name.length() > fMaxIdentifierLength[tableType]) {
            fMaxIdentifierLength[tableType] = name.length();
        }
        return true;
    }

    /**
       Method to remove an identifier from the known table.  The passed identifier
       is required to exactly match the identifier in the known table.

       @param name identifier to be removed.

       @return true if identifier was successfully removed,
       false if identifier was not in table and couldn't be
       removed.
     */
    public boolean removeIdentifier(String name) {
        return removeIdentifier(name, KNOWN_TABLE);
    }


    /**
       Method to remove identifier from the identifier table of the specified type.

       @param name identifier to be removed. @param tableType type of identifier table from 
       which to remove this identifier.
       @return true if identifier was successfully removed from table, false otherwise
     */
    public boolean removeIdentifier(String name, int tableType) {
        // The table must already exist; an unallocated table throws NullPointerException. The
        // maximum length is not recomputed.
        return (fIdentifierTable[tableType].remove(name) != null);
    }
} // SyntaxDefinition
