// Stand-in for the old NetBeans editor library: the token kinds of one language, under a name prefix.
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;

public class TokenContext {
    private final String namePrefix;
    private final List<TokenID> tokenIDs = new ArrayList<TokenID>();
    private TokenContextPath contextPath;

    public TokenContext(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    protected void addTokenID(TokenID tokenID) {
        tokenIDs.add(tokenID);
    }

    public TokenID[] getTokenIDs() {
        return tokenIDs.toArray(new TokenID[0]);
    }

    public synchronized TokenContextPath getContextPath() {
        if (contextPath == null) {
            contextPath = new TokenContextPath(this);
        }
        return contextPath;
    }
}
