package com.mathworks.widgets.text.mcode;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Syntax scanner used for M files
 */
public class MSyntax extends Syntax {


    public MSyntax() {
        super();
        // Tokens returned by parseToken are resolved against the M token context.
        tokenContextPath = MTokenContext.contextPath;
    }

    private MState fStartState;
    private MState fLoadStartState;

    // Variables related to the load / relocate of buffer
    private char[] fLoadBuffer = null;
    /**
     * True by default, so load copies the text and defers tokenizing.
     */
    private boolean fCopyLoadBuffer = true;
    private int fStartLoadOffset = -1;
    /**
     * -1 means no token of the copied buffer has been returned yet; relocate uses this to choose
     * how to restart.
     */
    private int fScannedOffset = -1;
  
    // Variables for tokenize runs
    private MTokenInfo fTokenInfo;

    private boolean fUseCommandLineInitialState = false;

    private boolean fLoadDidntScan = false;

    /**
     * Dropping the copy when copying is turned off keeps relocate from joining new text to stale
     * text.
     */
    public void setCopyLoadBufferState(boolean flag) {
	fCopyLoadBuffer = flag;
	if (!fCopyLoadBuffer) {
	    verifyLoadScanned();
	    fLoadBuffer = null;
	}
    }

    public void setUseCommandLineInitialState(boolean flag) {
	fUseCommandLineInitialState = flag;
    }

    /** Load the state so that syntax scanner can continue scanning.
     * @param state previously stored state
     *  which should be applied prior the new buffer will be scanned.
     */
    public void loadState(StateInfo state) {

	super.loadState(state);

	// The cast relies on the state having come from createStateInfo.
	fStartState = ((MStateInfo)state).getStateInfo();
    }


    /**
     * Load the buffer that will be scanned. When the load buffer is
     * copied, tokenizing is deferred until the first token is requested
     * or until the buffer is relocated; otherwise the text is tokenized
     * right away.
     */
    public void load(StateInfo stateInfo, char[] buffer, int offset, int len,
	    boolean lastBuffer, int stopPosition) {
	super.load(stateInfo, buffer, offset, len, lastBuffer, stopPosition);
	if (len > 0) {
	    if (fCopyLoadBuffer) {
		// Kept so that deferred or restarted tokenizing begins from the same lexer state as this
		// buffer.
		fLoadStartState = fStartState;
		fLoadBuffer = new char[len];
		fStartLoadOffset = offset;
		fScannedOffset = -1;
		// The copy keeps the loaded text available after the caller's array is changed or
		// relocated.
		System.arraycopy(buffer, offset, fLoadBuffer, 0, len); 
		fLoadDidntScan = true;
	    } else {
		fTokenInfo = MLexer.tokenizeLines(fStartState,buffer,offset, len);
		// Advances the start state to the lexer state at the end of this buffer.
		fStartState = fTokenInfo.getNewState();
		fLoadDidntScan = false;
	    }
	}
	else {
	    // An empty load leaves fTokenInfo and fStartState unchanged.
	    fLoadBuffer = null;
	    fLoadDidntScan = false;
	}	    
    }

    /**
     * Relocate the char buffer that will continue to be scanned.
     * If part of the previously loaded buffer was already scanned, the
     * tokenizing continues from the start of the loaded buffer so that
     * the scanned part and the new text are tokenized together.
     *
     * @see #load
     */
    public void relocate(char[] buffer, int offset, int len,
	    boolean lastBuffer, int stopPosition) {
	super.relocate(buffer, offset, len, lastBuffer, stopPosition);
	// After a relocate, the loaded text is either re-tokenized here or discarded, so no deferred
	// run is pending.
	fLoadDidntScan = false;
	if (len > 0){
	    // Offsets come back relative to the joined text (scanned prefix plus new text). Example:
	    // fStartLoadOffset 100, fScannedOffset 130, offset 0 gives a shift of -30, so the first
	    // new character maps to 0.
	    if (fLoadBuffer != null && fScannedOffset > fStartLoadOffset) {
		fTokenInfo = MLexer.tokenizeLines(fLoadStartState,fLoadBuffer,0, fScannedOffset - fStartLoadOffset,buffer,offset,len);
		int[] tokenOffsetArray = fTokenInfo.getTokenOffset();
		for (int i = 0; i < tokenOffsetArray.length; i++){
		    tokenOffsetArray[i] = tokenOffsetArray[i] + (offset - fScannedOffset + fStartLoadOffset);
		}
	    } else if (fLoadBuffer != null && fScannedOffset == -1) {
		fTokenInfo = MLexer.tokenizeLines(fLoadStartState,buffer,offset, len);
	    } else 
		fTokenInfo = MLexer.tokenizeLines(fStartState,buffer,offset, len);
	    
	    // The copy is used for at most one relocate.
	    fLoadBuffer = null;
	    fStartState = fTokenInfo.getNewState();
	}
    }

    /**
     * Runs the tokenizing that load deferred. Offsets within the copy are shifted to buffer
     * positions. Example: fStartLoadOffset 100 turns 0 into 100.
     */
    private void verifyLoadScanned() {
      if (fLoadDidntScan) {
	  fTokenInfo = MLexer.tokenizeLines(fLoadStartState,fLoadBuffer,0, fLoadBuffer.length);	      
	  int[] tokenOffsetArray = fTokenInfo.getTokenOffset();
	  for (int i = 0; i < tokenOffsetArray.length; i++)
	      tokenOffsetArray[i] += fStartLoadOffset;
	  fStartState = fTokenInfo.getNewState();
	  fLoadDidntScan = false;
      }
    }

    /**
     * Store internal state info into given store.
     */
    public void storeState(StateInfo info) {
	super.storeState(info);

	((MStateInfo)info).setStateInfo(fStartState);

	// Diagnostic only; the state is still stored when offset is not at stopOffset.
	if (offset != stopOffset) {
	    System.out.println("Error case in store state.  Offset:" + offset + " StopOffset:" + stopOffset + " Please report.");
	    Thread.dumpStack();
	}
    }

    /**
     * Compare given state info with the internal state.
     * If the states are equal the method returns 0.
     *
     * @param info state which will be compared with the internal state.
     */
    public int compareState(StateInfo info) {
	// A null state or a different lexer state returns 1 without the base comparison.
	if (info == null || !((MStateInfo)info).getStateInfo().isEqual(fStartState))
	    return 1;
	return super.compareState(info);
    }

    /**
     * This is called to reset the syntax scanner so it starts
     * scanning a new buffer.
     */
    public void loadInitState() {
	super.loadInitState();
	fStartState = MLexer.getInitialTokenizerState(fUseCommandLineInitialState);
    }

    /** Create state info object appropriate for corresponding syntax. */
    public StateInfo createStateInfo() {
	return new MStateInfo();
    }



    /** State info holding the M lexer state. */
    public static class MStateInfo extends BaseStateInfo {
        private MState fMStateInfo;  
        public void setStateInfo(MState stateInfo) { fMStateInfo = stateInfo;}
        public MState getStateInfo(){ return fMStateInfo;}
    }

    protected TokenID parseToken() {
	// Deferred tokens must exist before the offset lookup.
	verifyLoadScanned();

	if (offset < stopOffset) {
            if (fTokenInfo == null) { 
	      throw new IllegalArgumentException("in parse token but fTokenInfo null");
	    }
            int[] offsetArray = fTokenInfo.getTokenOffset();
	    int[] lengthArray = fTokenInfo.getTokenLength();
	    int tokenNum = fTokenInfo.getNumTokens();
	    // Linear search for the token that covers offset.
	    for (int i = 0; i < tokenNum; i++){
		int start =  offsetArray[i];
		int end = start + lengthArray[i];
		if (start <= offset &&  end > offset ) {
		    int id = fTokenInfo.getTokenArray()[i];
		    offset = end;
		    // Progress is recorded only while a copy is held, because relocate needs it to join
		    // the scanned part.
		    if (fLoadBuffer != null)
			fScannedOffset = offset;
		    return (MTokenContext.getTokenID(id));
		}
	    }
	    System.out.println("Error case in syntax highlighting-- please report this.");
            if (fTokenInfo.getNumTokens() >=1) {
	      System.out.println("Offset: " + offset + "  StopOffset: " + stopOffset + 
			       "  Last token (offset, length, total num tokens): " + fTokenInfo.getTokenOffset()[fTokenInfo.getNumTokens() - 1]+
			       "," + fTokenInfo.getTokenLength()[fTokenInfo.getNumTokens()-1] +"," + fTokenInfo.getNumTokens());
	    }
	    else {
	      System.out.println("Offset: " + offset + "  StopOffset: " + stopOffset + 
			       " NO TOKENS! ");
	    }
	    
	    Thread.dumpStack();
            // No token covers offset. Advancing one character still guarantees progress.
            offset++;
	    return(MTokenContext.IDENTIFIER);
        }

	// Null once offset has reached stopOffset.
	return null;

    }

}
