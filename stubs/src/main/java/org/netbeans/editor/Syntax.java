// Stand-in for the old NetBeans editor library: the base of a syntax scanner. A subclass reads the loaded
// buffer from offset up to stopOffset in parseToken and returns each token's kind.
package org.netbeans.editor;

public class Syntax {
    public static final int EQUAL_STATE = 0;
    public static final int DIFFERENT_STATE = 1;
    public static final int INIT = -1;

    protected int state = INIT;
    protected char[] buffer;
    protected int offset;
    protected int tokenOffset;
    protected int tokenLength;
    protected TokenContextPath tokenContextPath;
    protected boolean lastBuffer;
    protected int stopOffset;
    protected int stopPosition;

    /** The next token; null when the loaded buffer is used up. */
    public TokenID nextToken() {
        tokenOffset = offset;
        TokenID id = parseToken();
        tokenLength = offset - tokenOffset;
        return id;
    }

    protected TokenID parseToken() {
        return null;
    }

    public void load(StateInfo stateInfo, char[] buffer, int offset, int len, boolean lastBuffer, int stopPosition) {
        this.buffer = buffer;
        this.offset = offset;
        this.tokenOffset = offset;
        this.stopOffset = offset + len;
        this.lastBuffer = lastBuffer;
        this.stopPosition = stopPosition;
        if (stateInfo != null) {
            loadState(stateInfo);
        } else {
            loadInitState();
        }
    }

    /** Continues in another buffer; offset is where the scanning goes on in it. */
    public void relocate(char[] buffer, int offset, int len, boolean lastBuffer, int stopPosition) {
        this.buffer = buffer;
        this.lastBuffer = lastBuffer;
        int delta = offset - this.offset;
        this.offset += delta;
        this.tokenOffset += delta;
        this.stopOffset = offset + len;
        this.stopPosition = stopPosition;
    }

    public void loadState(StateInfo stateInfo) {
        state = stateInfo.getState();
    }

    public void loadInitState() {
        state = INIT;
    }

    public void storeState(StateInfo stateInfo) {
        stateInfo.setState(state);
        stateInfo.setPreScan(offset - tokenOffset);
    }

    public int compareState(StateInfo stateInfo) {
        return (stateInfo != null && stateInfo.getState() == state) ? EQUAL_STATE : DIFFERENT_STATE;
    }

    public StateInfo createStateInfo() {
        return new BaseStateInfo();
    }

    public int getTokenOffset() {
        return tokenOffset;
    }

    public int getTokenLength() {
        return tokenLength;
    }

    public int getOffset() {
        return offset;
    }

    public TokenContextPath getTokenContextPath() {
        return tokenContextPath;
    }

    /** The state of a scanner between two buffers. */
    public interface StateInfo {
        int getState();

        void setState(int state);

        int getPreScan();

        void setPreScan(int preScan);
    }

    public static class BaseStateInfo implements StateInfo {
        private int state;
        private int preScan;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getPreScan() {
            return preScan;
        }

        public void setPreScan(int preScan) {
            this.preScan = preScan;
        }
    }
}
