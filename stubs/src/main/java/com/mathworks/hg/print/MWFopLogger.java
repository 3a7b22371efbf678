// Stand-in for the maker's FOP logging switch: how much FOP reports while it renders (its messages go through
// java.util.logging): a level of 5 or more keeps it to errors; the level before is put back afterwards.
package com.mathworks.hg.print;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MWFopLogger {
    private final Logger fLogger = Logger.getLogger("org.apache.fop");
    private Level fSaved;

    public void saveLevel() {
        fSaved = fLogger.getLevel();
    }

    public void setLevel(int level) {
        fLogger.setLevel(level >= 5 ? Level.SEVERE : Level.INFO);
    }

    public void restoreLevel() {
        fLogger.setLevel(fSaved);
    }
}
