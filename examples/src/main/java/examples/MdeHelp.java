package examples;

import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.mde.help.DocCenterBrowserInvoker;
import com.mathworks.mlservices.MLHelpServices;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the desktop the way the engine does, then opens a help tool as the engine's scripts or the
 * Command Window do: "functions", the function browser on the Command Window's text (as its button
 * does); "hints", the function hints for "plot(" typed there; "gallery", the example gallery; or a
 * page (a file or address), which the doc center invoker opens in the help browser.
 */
public class MdeHelp {

    public static void main(String[] args) throws Exception {
        MLDesktop.getInstance().initMainFrame(false, true, false);
        String what = args.length > 0 ? args[0] : "functions";
        SwingUtilities.invokeAndWait(() -> {
            JTextComponent commandWindow = find(CmdWin.getInstance());
            if (what.equals("functions")) {
                FunctionBrowser.open(commandWindow);
            } else if (what.equals("hints")) {
                commandWindow.setText("plot(");
                FunctionHints.openFunctionHintsSynchronously(commandWindow, "plot(");
            } else if (what.equals("gallery")) {
                MLHelpServices.showExampleGallery();
            } else {
                File page = new File(what);
                DocCenterBrowserInvoker.getInstance().setCurrentLocation(
                        page.exists() ? page.toPath().toAbsolutePath().normalize().toString() : what);
            }
        });
    }

    /** The Command Window's text. */
    private static JTextComponent find(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof XCmdWndView) {
                return (JTextComponent) child;
            }
            if (child instanceof Container && find((Container) child) != null) {
                return find((Container) child);
            }
        }
        return null;
    }
}
