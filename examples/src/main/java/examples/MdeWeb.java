package examples;

import com.mathworks.mde.desk.InfoXmlSourceViewer;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.webbrowser.HtmlPanelDebugConsole;
import com.mathworks.mde.webbrowser.WebBrowser;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

/**
 * Starts the desktop the way the engine does, then makes the calls that the engine's scripts make for the
 * web command (a web browser window on a page: the argument, a file or URL; by default a small page of its
 * own), for the Start menu's info-file viewer callback and for the browser debugging console (a log window per
 * browser log).
 */
public class MdeWeb {

    public static void main(String[] args) throws Exception {
        MLDesktop.getInstance().initMainFrame(false, true, false);
        String page = args.length > 0 ? args[0] : null;
        if (page == null) {
            File file = File.createTempFile("page", ".html");
            Files.write(file.toPath(), "<html><head><title>Web page</title></head><body><h1>A page</h1><a href=\"matlab:disp(1)\">disp(1)</a></body></html>".getBytes("UTF-8"));
            page = file.getPath();
        }
        WebBrowser.createBrowser().setCurrentLocation(page);
        SwingUtilities.invokeAndWait(() -> InfoXmlSourceViewer.invoke());
        SwingUtilities.invokeAndWait(() -> HtmlPanelDebugConsole.invoke());
    }
}
