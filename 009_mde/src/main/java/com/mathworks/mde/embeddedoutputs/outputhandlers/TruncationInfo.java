package com.mathworks.mde.embeddedoutputs.outputhandlers;

/**
 * 
 * The Data Model for storing information about possible truncations
 * 
 */
public final class TruncationInfo {
    public final boolean wasTruncatedMidLine;
    public final boolean wasTruncatedAtLineBreak;
    
    /**
     * @param wasTruncatedMidLine
     *            States whether the output was truncated in the middle of a line
     * @param wasTruncatedAtLineBreak
     *            States whether the output was truncated at a line break
     */
    private TruncationInfo(boolean wasTruncatedMidLine, boolean wasTruncatedAtLineBreak) {
        this.wasTruncatedMidLine = wasTruncatedMidLine;
        this.wasTruncatedAtLineBreak = wasTruncatedAtLineBreak;
       
    }
    
    /**
     * An instance where the output is truncated in the middle of a line
     */
    public static TruncationInfo createWithTruncationMidLine() {
    	return new TruncationInfo(true, false);
    }
    
    /**
     * An instance where the output is truncated at a line break
     */
    public static TruncationInfo createWithTruncationAtLineBreak() {
    	return new TruncationInfo(false, true);
    }
    
    /**
     * An instance where no text is truncated
     */
    public static TruncationInfo createWithNoTruncation() {
    	return new TruncationInfo(false, false);
    }
}
