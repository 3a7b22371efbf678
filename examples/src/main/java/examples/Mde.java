package examples;

import com.mathworks.mde.desk.MLDesktop;

/**
 * Starts the desktop the way the engine does: it gets the desktop and builds its main frame from a thread
 * other than the event thread (without a splash screen, restoring the saved layout, not minimized).
 */
public class Mde {

    public static void main(String[] args) {
        MLDesktop.getInstance().initMainFrame(false, true, false);
    }
}
