package examples;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.profiler.Profiler;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop the way the engine does, then opens the tools that the engine's scripts open: the
 * Workspace browser (workspace), the Profiler (profile viewer) and the Array Editor on a variable
 * (openvar x). The engine reaches the Array Editor's package-level entry point directly; this example does
 * the same through reflection. Each request that reaches the engine is printed (engine: ...); the engine's
 * profile command is answered as the engine tells the Profiler: "profile on" starts its clock, "profile off"
 * and "profile viewer" stop it. The profile itself is the engine's numeric work: the printed requests (the
 * code typed in Run this code among them) are the result.
 */
public class MdeTools {

    public static void main(String[] args) throws Exception {
        Matlab.setScript(MdeTools::engine);
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, true, false);
        SwingUtilities.invokeAndWait(() -> desktop.showWorkspaceBrowser());
        SwingUtilities.invokeAndWait(() -> Profiler.invoke());
        Method showEditor = Class.forName("com.mathworks.mde.array.ArrayEditor").getDeclaredMethod("showEditor", String.class);
        showEditor.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                showEditor.invoke(null, args.length > 0 ? args[0] : "x");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Prints the request and answers it as the engine does. */
    public static Object engine(Matlab.Call call) {
        System.out.println("engine: " + call);
        profile(call);
        return null;
    }

    /** The engine's profile command tells the Profiler that profiling starts (on) or stops (off, viewer). */
    static void profile(Matlab.Call call) {
        if (call.command.trim().equals("profile on")) {
            Profiler.start();
        } else if (call.command.trim().matches("profile (off|viewer)")) {
            Profiler.stop();
        }
    }
}
