// Stand-in for the maker's logging of its embedded Chromium browser engine, which is not rebuilt (pages show in a
// Swing HTML pane): each log type is a java.util.logging logger of its own, whose handler and level are set here.
package com.mathworks.html.jxbrowser.chromium.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JxBrowserChromiumLogger {
    public enum LogType {
        BROWSER("Browser"),
        PROCESS("Browser Process");

        private final String fDisplayName;
        private final Logger fLogger;
        private Handler fHandler;

        LogType(String displayName) {
            fDisplayName = displayName;
            fLogger = Logger.getLogger("jxbrowser." + name().toLowerCase());
            fLogger.setUseParentHandlers(false);
        }

        public String getDisplayName() {
            return fDisplayName;
        }

        /** The handler that the log's records go to, in place of the one set before; null for none. */
        public synchronized void setHandler(Handler handler) {
            if (fHandler != null) {
                fLogger.removeHandler(fHandler);
            }
            fHandler = handler;
            if (handler != null) {
                fLogger.addHandler(handler);
            }
        }

        public void setLevel(Level level) {
            fLogger.setLevel(level);
        }
    }
}
