package examples;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.profiler.Profiler;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop the way the engine does, then opens the tools that the engine's scripts open: the
 * Workspace browser (workspace), the Profiler (profile viewer) and the Array Editor on a variable
 * (openvar x). The engine reaches the Array Editor's package-level entry point directly; this example does
 * the same through reflection.
 */
public class MdeTools {

    public static void main(String[] args) throws Exception {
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
}
