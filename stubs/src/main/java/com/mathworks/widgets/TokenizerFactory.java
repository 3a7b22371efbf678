// Stand-in for the maker's widgets library: the tokenizers of the languages the desktop shows.
package com.mathworks.widgets;

/**
 * Each getter returns the same shared Tokenizer, built once for its named language.
 */
public final class TokenizerFactory {
    private static final Tokenizer M = new Tokenizer("M");
    private static final Tokenizer PLAIN = new Tokenizer("Plain");
    private static final Tokenizer JAVA = new Tokenizer("Java");
    private static final Tokenizer C = new Tokenizer("C");
    private static final Tokenizer XML = new Tokenizer("XML");

    private TokenizerFactory() {
    }

    public static Tokenizer getMTokenizer() {
        return M;
    }

    public static Tokenizer getPlainTokenizer() {
        return PLAIN;
    }

    public static Tokenizer getJavaTokenizer() {
        return JAVA;
    }

    public static Tokenizer getCTokenizer() {
        return C;
    }

    public static Tokenizer getXMLTokenizer() {
        return XML;
    }
}
