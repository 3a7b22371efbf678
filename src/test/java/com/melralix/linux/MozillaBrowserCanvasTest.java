/*
 * Drives one browser canvas, created once by BrowserFactory and shown in a 320x240 AWT frame,
 * through navigation, page size, streamed HTML and native events. Results arrive after the
 * triggering call returns, so each step is followed by settle() before its assertions. Event tests
 * call NativeMozillaLibrary's static callbacks with the canvas pointer and check what the
 * registered listeners saw. All tests share the canvas, so its history, size and listeners carry
 * over from one test to the next.
 */
package com.melralix.linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melralix.BrowserFactory;
import com.melralix.IMozillaBrowserCanvas;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.event.DOMAdapter;
import com.melralix.event.DOMEvent;
import com.melralix.event.DragAdapter;
import com.melralix.event.DragEvent;
import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;
import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseMotionAdapter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser canvas on Linux, spawned by the factory in a frame on the native library's
 * stand-in: its navigation, and the events that the native side sends to its listeners.
 */
public class MozillaBrowserCanvasTest {

    /**
     * Set once in spawn and used by every test.
     */
    static IMozillaBrowserCanvas canvas;

    @BeforeClass
    public static void spawn() throws Exception {
        // The library location comes from the melralix.library system property when it is set,
        // otherwise from the default path. The library and browser paths are given as empty files.
        BrowserFactory.setHomeDirectory(new File(System.getProperty("melralix.library", "target/native/lib.so")));
        BrowserFactory.setLibraryPath(new File(""));
        BrowserFactory.setMozillaPath(new File(""));
        canvas = BrowserFactory.spawnMozilla();
        Frame frame = new Frame();
        frame.add(canvas.getCanvas());
        frame.setSize(320, 240);
        frame.setVisible(true);
        // Lets the frame's first showing finish before any test runs.
        settle();
    }

    /** Lets the control queue and then the event thread run what is pending. */
    static void settle() throws Exception {
        // The sleep gives pending work time to run. The empty invokeAndWait then returns only
        // after every event queued ahead of it on the event thread has been handled.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Writes a throwaway HTML page titled with the given text and returns its file URI, so
     * navigation can be checked by URL and by title.
     */
    static String page(String title) throws Exception {
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<html><head><title>" + title + "</title></head></html>");
        return file.toURI().toString();
    }

    @Test
    public void historyAddressTitleAndPageSizeComeBackThroughTheLibrary() throws Exception {
        final List<String> network = new ArrayList<String>();
        NetworkListener listener = new NetworkListener() {
            public void onProgressChange(NetworkEvent event) {
            }

            public void onDocumentLoad(NetworkEvent event) {
                network.add("load");
            }

            public void onDocumentComplete(NetworkEvent event) {
                network.add("complete " + event.getURL());
            }

            public void onNetworkStatus(NetworkEvent event) {
            }

            public void onNetworkError(NetworkEvent event) {
            }

            public void onHTTPResponse(NetworkEvent event) {
            }

            public void onHTTPInterceptHeaders(NetworkEvent event) {
            }
        };
        String first = page("First");
        String second = page("Second");
        canvas.addNetworkListener(listener);
        // both pages load before the first one's events are delivered; each page's done event names it
        SwingUtilities.invokeAndWait(() -> {
            canvas.loadURL(first);
            canvas.loadURL(second);
            try {
                // Sleeping inside the task holds the event thread, which is how delivery of the
                // first page's events is held back until both loads have been issued.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        settle();
        // Each page yields a load event followed by a complete event naming its own URL, in page
        // order.
        assertEquals(java.util.Arrays.asList("load", "complete " + first, "load", "complete " + second), network);
        canvas.removeNetworkListener(listener);
        network.clear();
        // After two loads the current page is the second, with one entry behind it and none ahead.
        assertEquals(second, canvas.getURL());
        assertEquals("Second", canvas.getTitle());
        assertTrue(canvas.canGoBack());
        assertFalse(canvas.canGoForward());

        canvas.goBack();
        settle();
        assertEquals(first, canvas.getURL());
        assertEquals("First", canvas.getTitle());
        assertTrue(canvas.canGoForward());
        canvas.goForward();
        settle();
        assertEquals(second, canvas.getURL());
        // Going back and forward moves within the two entries and adds none.
        assertEquals(2, canvas.getHistory().length());

        // The page size first matches the canvas's own size.
        Dimension size = canvas.getPageSize();
        assertEquals(canvas.getCanvas().getSize(), size);
        // a size that is not positive is not passed on
        canvas.getCanvas().setSize(0, 0);
        settle();
        assertEquals(size, canvas.getPageSize());

        canvas.addNetworkListener(listener);
        // stopLoad and reload(0) together should produce a complete event for the current page,
        // followed by another load and complete, with the URL unchanged.
        canvas.stopLoad();
        canvas.reload(0);
        settle();
        canvas.removeNetworkListener(listener);
        assertEquals(java.util.Arrays.asList("complete " + second, "load", "complete " + second), network);
        assertEquals(second, canvas.getURL());
    }

    @Test
    public void listenersReceiveTheEventsTheNativeSideSends() throws Exception {
        MozillaBrowserCanvas browser = (MozillaBrowserCanvas) canvas;
        // The pointer names this canvas to NativeMozillaLibrary's static callbacks, which take it
        // as their first argument.
        int id = browser.getPointer();
        IDocument document = canvas.getDocument();
        // An input element with id agree and value yes is created in the canvas's document. Its
        // own pointer names it as the target in the callbacks below.
        IElement box = document.createElement("input");
        box.putId("agree");
        box.setValue("yes");

        final List<String> dom = new ArrayList<String>();
        canvas.addDOMListener(new DOMAdapter() {
            public void onCheckBoxChecked(DOMEvent event) {
                dom.add("checked " + event.getID() + "=" + event.getNewValue());
            }

            public void onCheckBoxUnchecked(DOMEvent event) {
                dom.add("unchecked " + event.getID());
            }
        });
        final DragEvent[] dropped = new DragEvent[1];
        canvas.addDragListener(new DragAdapter() {
            public void onDragDrop(DragEvent event) {
                dropped[0] = event;
            }
        });
        canvas.addPromptListener(new PromptListener() {
            public void onPrompt(PromptEvent event) {
                // Only confirm prompts are answered: Cancel is chosen and the dialog is blocked.
                // Other kinds of prompt are left alone.
                if (event.getDialogType() == PromptEvent.AllowConfirm) {
                    event.setButtonResult(PromptEvent.BUTTON_CANCEL);
                    event.blockPromptDialog();
                }
            }
        });

        int element = ((com.melralix.dom.linux.Element) box).getPointer();
        // A state of 1 reports the box as checked and 0 as unchecked. The checked event carries
        // the element's value as its new value.
        NativeMozillaLibrary.onCheckBoxChange(id, 1, element);
        NativeMozillaLibrary.onCheckBoxChange(id, 0, element);
        NativeMozillaLibrary.onDragDrop(id, element, "file:///tmp/dropped.txt");
        // createPromptEvent builds prompt events for this canvas. onPromptDialog returns whether a
        // listener blocked the dialog, so the confirm should return true and the alert false.
        PromptEvent confirm = NativeMozillaLibrary.createPromptEvent(id, PromptEvent.AllowConfirm, "Leave", "Leave the page?");
        PromptEvent alert = NativeMozillaLibrary.createPromptEvent(id, PromptEvent.AllowAlert, "Note", "Saved");
        boolean confirmBlocked = NativeMozillaLibrary.onPromptDialog(id, confirm);
        boolean alertBlocked = NativeMozillaLibrary.onPromptDialog(id, alert);
        settle();

        assertEquals(java.util.Arrays.asList("checked agree=yes", "unchecked agree"), dom);
        assertEquals("file:///tmp/dropped.txt", dropped[0].getDropUrl());
        // The drop event names its target element through the element's pointer, and its source is
        // the canvas interface rather than its AWT component.
        assertEquals("agree", dropped[0].getTargetElement().getId());
        assertSame(canvas, dropped[0].getSource());
        assertTrue(confirmBlocked);
        // The button chosen by the listener is written into the same event object that was passed
        // to the callback.
        assertEquals(PromptEvent.BUTTON_CANCEL, confirm.getButtonResult());
        assertFalse(alertBlocked);
    }

    @Test
    public void htmlFromAStreamIsLoadedWhole() throws Exception {
        // the stream has only its first part ready, as a network or piped stream may
        ((MozillaBrowserCanvas) canvas).loadHTML(new SequenceInputStream(new ByteArrayInputStream("<html><head><title>".getBytes()),
            new ByteArrayInputStream("Streamed</title></head></html>".getBytes())), "file:///tmp/streamed.html");
        // The title can only be read correctly if the text from the second stream was loaded too.
        settle();
        // The streamed page is taken out of the shared history, so it does not add to the entries
        // other tests count.
        canvas.getHistory().removePage("file:///tmp/streamed.html");
        assertEquals("Streamed", canvas.getTitle());
    }

    @Test
    public void aMouseMoveReachesTheMotionListenersAndNoMouseUpListener() throws Exception {
        MozillaBrowserCanvas browser = (MozillaBrowserCanvas) canvas;
        final List<String> mouse = new ArrayList<String>();
        MouseListener page = new MouseListener() {
            public void onClick(MouseEvent event) {
            }

            public void onDoubleClick(MouseEvent event) {
            }

            public void onMouseDown(MouseEvent event) {
            }

            public void onMouseUp(MouseEvent event) {
                mouse.add("up");
            }
        };
        MouseMotionAdapter motion = new MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent event) {
                mouse.add("moved");
            }
        };
        canvas.addMouseListener(page);
        browser.addMouseMotionListener(motion);
        // MouseEvents runs on the event thread with the mouse-move type. The move must reach the
        // AWT motion listener and never the page listener's onMouseUp.
        SwingUtilities.invokeAndWait(new MouseEvents(browser, MouseEvents.DOMMOUSEMOVE, 0, 10, 10));
        // Both listeners are removed before asserting, so the shared canvas keeps neither of them.
        canvas.removeMouseListener(page);
        browser.removeMouseMotionListener(motion);
        assertEquals(java.util.Arrays.asList("moved"), mouse);
    }
}
