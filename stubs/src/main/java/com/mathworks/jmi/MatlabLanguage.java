// Stand-in for the engine's Java interface: MatlabLanguage, facts about the language: whether a word is one
// of its keywords, as its lexer marks them.
package com.mathworks.jmi;

import com.mathworks.widgets.text.mcode.MLexer;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTokenInfo;

public class MatlabLanguage {
    private MatlabLanguage() {
    }

    public static boolean isKeyword(String word) {
        MTokenInfo tokens = MLexer.tokenizeLines(MLexer.getInitialTokenizerState(), word.toCharArray(), 0, word.length());
        return tokens.getNumTokens() >= 1 && tokens.getTokenArray()[0] == MTokenContext.KEYWORD.getNumericID()
            && tokens.getTokenLength()[0] == word.length();
    }
}
