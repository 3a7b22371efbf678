// Stand-in for the maker's function-hint library MFunctionCall: the call of a function that a piece of
// code stands in (the name before the last parenthesis left open), and its signature, read from the
// declaration line of the function's file, which the engine's which finds.
package com.mathworks.mlwidgets.help.functioncall;

import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MFunctionCall {
    private static final Pattern NAME_BEFORE_PAREN = Pattern.compile("([A-Za-z][\\w.]*)\\s*$");

    private final String fName;

    private MFunctionCall(String name) {
        fName = name;
    }

    /** The call that the code ends inside; null where it ends inside none. */
    public static MFunctionCall getInstance(String code) throws ParseException {
        int depth = 0;
        for (int i = code.length() - 1; i >= 0; i--) {
            char c = code.charAt(i);
            if (c == ')') {
                depth++;
            } else if (c == '(') {
                if (depth == 0) {
                    Matcher m = NAME_BEFORE_PAREN.matcher(code.substring(0, i));
                    if (!m.find()) {
                        throw new ParseException(code, i);
                    }
                    return new MFunctionCall(m.group(1));
                }
                depth--;
            }
        }
        return null;
    }

    public String getFunctionName() {
        return fName;
    }

    /** The signature, as "out = name(a, b)"; null where the engine finds no file of the function. */
    public String createSignatureString() throws Exception {
        Object path = Matlab.mtFeval("which", new Object[] {fName}, 1);
        if (path == null || path.toString().trim().isEmpty() || !new File(path.toString().trim()).isFile()) {
            return null;
        }
        MTree tree;
        try {
            tree = MTree.parse(new File(path.toString().trim()));
        } catch (IOException e) {
            return null;
        }
        for (MTree.Node function : tree.findAsList(MTree.NodeType.FUNCTION)) {
            MTree.Node name = function.getFunctionName();
            if (name != null && name.getText().equals(fName.substring(fName.lastIndexOf('.') + 1))) {
                return function.getText().replaceFirst("^function\\s+", "");
            }
        }
        return null;
    }
}
