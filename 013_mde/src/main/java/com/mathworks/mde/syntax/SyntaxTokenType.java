package com.mathworks.mde.syntax;

/**
 * The SyntaxTokenType interface is used to encode all the different types
 * of tokens used in the syntax highlighting.
 * @see SyntaxLibrary
 */
public interface SyntaxTokenType {

	/** no token type */
	public static final int NO_TOKEN = 0;

	/** simple whitespace */
	public static final int WHITESPACE = 1;

	/** simple delimiter */
	public static final int DELIMITER = 2;

	/** reserved keyword */
	public static final int KEYWORD = 3;

	/** identifier or symbol */
	public static final int IDENTIFIER = 4;

	/** a known identifier such as function name */
	public static final int KNOWN_IDENTIFIER = 5;

	/** comment that goes to end of line */
	public static final int SINGLE_COMMENT = 6;

	/** multiple line comment */
	public static final int MULTI_COMMENT = 7;

	/** terminated string */
	public static final int STRING = 8;

	/** non-terminated string */
	public static final int UNTERM_STRING = 9;

	/** integer, long, float number */
	public static final int NUMBER = 10;

	/** mathematical operator */
	public static final int OPERATOR = 11;

	/** open parenthesis */
	public static final int OPEN_PARENTHESIS = 12;

	/** close parenthesis */
	public static final int CLOSE_PARENTHESIS = 13;

	/** preprocessor directive */
	public static final int PREPROCESSOR = 14;

	/** markup language tag */
	public static final int TAG = 15;

	/** markup language tag attribute value */
	public static final int ATTRIBUTE = 16;

	/** escape sequence inside of string */
	public static final int ESCAPE = 17;

	/** a lexical/syntax error token */
	public static final int ERROR = 18;

	/** a currently non-utilized token type */
	public static final int OTHER = 19;

	/** marker for fake or synthetic token requests (not for use) */
	public static final int NON_SYNTAX = 20;

	/** total number of token types */
	public static final int TOKEN_TYPE_COUNT = 21;

}
