// Stand-in for the maker's Swing library: the logger of UI gestures and state changes, which keeps the
// implementation that they go to. No component of this build reports one.
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.KeyStroke;

public class UIEventLogger {
    public interface Implementation {
        void logUserGesture(String id, Component source, String eventType, String elementType, Boolean selected,
                            KeyStroke... keyStrokes);

        void logStateChange(String id, Object source, String eventType, String elementType, String value);
    }

    private static Implementation sImplementation;

    public static void setImplementation(Implementation implementation) {
        sImplementation = implementation;
    }
}
