package com.mathworks.mde.examples;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example gallery opened from the desktop: an installed example chosen in the page goes to the
 * engine to open; one to download asks for a sign-in, which the sign-in service refuses, so nothing is
 * downloaded. The test publishes what the page's script publishes when an example is chosen.
 */
public class ExampleGalleryTest {
    private static ExampleGalleryViewer sViewer;

    @BeforeClass
    public static void openGallery() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        SwingUtilities.invokeAndWait(MLHelpServices::showExampleGallery);
        MdeTestSupport.until(() -> (sViewer = MdeTestSupport.named(MLDesktop.getInstance().getMainFrame(),
                                                                  ExampleGalleryViewer.EXAMPLE_GALLERY_VIEWER_NAME)) != null);
    }

    private static void choose(String event, String id) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("eventName", event);
        data.put("type", "em");
        data.put("id", id);
        data.put("url", "http://127.0.0.1/examples/" + id + ".zip");
        data.put("mainfile", id + ".m");
        com.mathworks.messageservice.MessageServiceFactory.getMessageService().publish("/example/events/" + sViewer.hashCode(), data);
    }

    @Test
    public void installedExampleOpensInTheEngine() throws Exception {
        Matlab.clearCalls();
        choose("open_example", "sinewave");
        MdeTestSupport.until(() -> Matlab.calls().toString().contains("internal.examples.open('sinewave')"));
    }

    @Test
    public void downloadWaitsForASignInThatIsRefused() throws Exception {
        Matlab.clearCalls();
        choose("download_and_open", "bounce");
        Thread.sleep(1000);
        Matlab.waitForEngine();
        assertFalse(Matlab.calls().toString(), Matlab.calls().toString().contains("downloadandopen"));
        assertTrue(sViewer.isShowing());
    }
}
