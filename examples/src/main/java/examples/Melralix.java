package examples;

import com.melralix.BrowserFactory;
import com.melralix.IMozillaBrowserCanvas;
import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

/**
 * The browser component on Linux: a canvas spawned by the BrowserFactory in a frame, on the
 * native browser library's stand-in (target/native/lib.so unless an argument names another file).
 * Its names are hidden in the component, so the library is found as the component's home
 * directory, and the library and engine paths are left empty. The example loads two pages,
 * goes back and forward, stops and reloads, and prints the address, title and page size that come
 * back, the history, and the network events of each step. The licence data it sets (no name, a
 * made-up key) is refused by the library. Closing the frame ends the example.
 */
public class Melralix {

    public static void main(String[] args) throws Exception {
        File library = new File(args.length > 0 ? args[0] : "target/native/lib.so");
        BrowserFactory.setHomeDirectory(library);
        BrowserFactory.setLibraryPath(new File(""));
        BrowserFactory.setMozillaPath(new File(""));
        BrowserFactory.setLicenseData("", "MADE-UP-KEY");

        IMozillaBrowserCanvas canvas = BrowserFactory.spawnMozilla();
        canvas.addNetworkListener(new NetworkListener() {
            public void onProgressChange(NetworkEvent event) {
                System.out.println("progress " + event.getCurrentProgress() + "/" + event.getMaximumProgress());
            }

            public void onDocumentLoad(NetworkEvent event) {
                System.out.println("loading");
            }

            public void onDocumentComplete(NetworkEvent event) {
                System.out.println("done " + event.getURL());
            }

            public void onNetworkStatus(NetworkEvent event) {
            }

            public void onNetworkError(NetworkEvent event) {
            }

            public void onHTTPResponse(NetworkEvent event) {
            }

            public void onHTTPInterceptHeaders(NetworkEvent event) {
            }
        });
        Frame frame = new Frame("Browser canvas");
        frame.add(canvas.getCanvas(), BorderLayout.CENTER);
        frame.setSize(480, 320);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        frame.setVisible(true);

        String first = page("first", "First page");
        String second = page("second", "Second page");
        canvas.loadURL(first);
        canvas.loadURL(second);
        show(canvas, "loaded two pages");
        canvas.goBack();
        show(canvas, "back");
        canvas.goForward();
        show(canvas, "forward");
        canvas.stopLoad();
        canvas.reload(0);
        show(canvas, "stopped and reloaded");
        System.out.println("history:\n" + canvas.getHistory());
    }

    static String page(String name, String title) throws Exception {
        File file = File.createTempFile(name, ".html");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<html><head><title>" + title + "</title></head><body>" + title + "</body></html>");
        return file.toURI().toString();
    }

    static void show(IMozillaBrowserCanvas canvas, String step) throws InterruptedException {
        Thread.sleep(300);
        System.out.println(step + ": " + canvas.getURL() + " \"" + canvas.getTitle() + "\" page " + canvas.getPageSize().width
            + "x" + canvas.getPageSize().height + ", back " + canvas.canGoBack() + ", forward " + canvas.canGoForward());
    }
}
