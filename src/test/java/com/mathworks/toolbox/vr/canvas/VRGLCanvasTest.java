/*
 * Drives a canvas backed by a native renderer from end to end. It loads the renderer library found
 * on java.library.path, builds a canvas, shows it in a Swing frame, and then checks the renderer's
 * in-memory record to confirm that setup, redraws, mouse input and full-screen changes reached the
 * native side. The renderer helper reads that record straight from native memory at the canvas
 * pointer. Before each check, waitFor lets the robot's input and then the Swing event queue drain,
 * so the assertions see what the event dispatch thread has already handled.
 */
package com.mathworks.toolbox.vr.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sun.misc.Unsafe;

public class VRGLCanvasTest {
    /**
     * Reads the record that the renderer's stand-in (stubs/src/main/c/vrglcanvas.c) keeps of a
     * canvas: the int at the position given there (0 index, 1-4 clear colour, 5 listens, 6 width,
     * 7 height, 8 registered, 9 inits, 10 frames, 11 events, 12-16 the last event).
     */
    private static int renderer(VRGLCanvas canvas, int field) throws Exception {
        // Unsafe has no public constructor, so its single instance is read from the private static
        // field theUnsafe, which needs setAccessible before get(null) works.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // Each record entry is a 4-byte int, so entry n sits 4*n bytes past the native pointer;
        // for example, entry 6 (width) is read at pointer + 24. The long literal keeps the offset
        // arithmetic in long.
        return ((Unsafe) theUnsafe.get(null)).getInt(canvas.getPointerToNativeCanvas() + 4L * field);
    }

    private static void waitFor(Robot robot) throws Exception {
        // waitForIdle pushes the robot's input into the event queue; the empty invokeAndWait then
        // blocks until the dispatch thread has run everything queued before it, so listeners have
        // fired before the caller asserts.
        robot.waitForIdle();
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void drawsForwardsTheMouseAndSwitchesFullScreen() throws Exception {
        // Every folder on the library path is searched, and each copy of the library that exists
        // there is passed to loadLibraries; if none is found, nothing is loaded here.
        for (String folder : System.getProperty("java.library.path").split(File.pathSeparator)) {
            File library = new File(folder, System.mapLibraryName("vrglcanvas"));
            if (library.exists())
                VRGLCanvas.loadLibraries(new String[] {library.getAbsolutePath()});
        }
        // The arguments give index 3, a clear colour of 10,20,30,255 and a 320 by 240 rectangle at
        // the origin; the checks that follow read back the index, the blue component at entry 3,
        // the listens entry, and the Java-side width of 320.
        VRGLCanvas canvas = VRGLCanvas.createInstance(3, 0, new int[] {10, 20, 30, 255}, new int[] {0, 0, 320, 240}, true);
        assertEquals(3, renderer(canvas, 0));
        assertEquals(30, renderer(canvas, 3));
        assertEquals(1, renderer(canvas, 5));
        assertEquals(320, canvas.getWidth());

        JFrame figure = new JFrame();
        // Adding, packing and showing run on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            figure.add(canvas);
            figure.pack();
            figure.setVisible(true);
        });
        Robot robot = new Robot();
        waitFor(robot);
        // drawnow runs only after the frame is shown and the queues are idle, so the registered
        // and inits entries checked next reflect the canvas being in a visible frame.
        VRGLCanvas.drawnow();
        assertEquals("added to the figure, the canvas is registered", 1, renderer(canvas, 8));
        assertEquals(1, renderer(canvas, 9));
        // Earlier drawing may already have moved the frame count, so it is sampled first and the
        // redraw check only asks that it rose.
        int frames = renderer(canvas, 10);
        canvas.requestRedraw();
        waitFor(robot);
        assertTrue("a redraw reaches the renderer", renderer(canvas, 10) > frames);

        Point corner = canvas.getLocationOnScreen();
        // Robot coordinates are on the screen, offset from the canvas corner; the renderer is
        // expected to record them relative to the canvas, so a drag with button 1 held that ends
        // at corner + (90,70) appears as 90,70 in entries 13 and 14.
        robot.mouseMove(corner.x + 50, corner.y + 60);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(corner.x + 90, corner.y + 70);
        waitFor(robot);
        assertEquals(VRGLCanvas.eventType.MOUSE_DRAGGED.ordinal(), renderer(canvas, 12));
        assertEquals(90, renderer(canvas, 13));
        assertEquals(70, renderer(canvas, 14));
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor(robot);
        // A release sets both the main event type at entry 12 and the additional type at entry 16,
        // each compared by enum ordinal.
        assertEquals(VRGLCanvas.eventType.MOUSE_RELEASED.ordinal(), renderer(canvas, 12));
        assertEquals(VRGLCanvas.additionalEventType.MOUSE_RELEASED.ordinal(), renderer(canvas, 16));

        // After the switch, the canvas's window ancestor must be the default screen device's
        // full-screen window, and the renderer's width entry must equal the screen width.
        SwingUtilities.invokeAndWait(() -> canvas.changeFullScreen("on"));
        waitFor(robot);
        JFrame fullScreen = (JFrame) SwingUtilities.getWindowAncestor(canvas);
        assertSame(fullScreen, GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow());
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, renderer(canvas, 6));
        for (int press = 0; press < 2; press++) {
            // the second Ctrl+F, out of full screen, changes nothing
            robot.keyPress(KeyEvent.VK_CONTROL);
            robot.keyPress(KeyEvent.VK_F);
            robot.keyRelease(KeyEvent.VK_F);
            robot.keyRelease(KeyEvent.VK_CONTROL);
            waitFor(robot);
            assertNull(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow());
        }
        // Leaving full screen leaves that frame no longer displayable.
        assertTrue(!fullScreen.isDisplayable());

        // full screen again, in the same frame; then a canvas that never had a frame leaves it
        SwingUtilities.invokeAndWait(() -> canvas.changeFullScreen("on"));
        waitFor(robot);
        // assertSame shows that turning full screen on again reuses the very same frame object.
        assertSame(fullScreen, GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow());
        VRGLCanvas other = VRGLCanvas.createInstance(3, 0, new int[] {0, 0, 0, 255}, new int[] {0, 0, 32, 24}, false);
        // The second canvas has never been added to any frame and was created with false as its
        // last argument; this call must return without an exception while the first canvas is
        // still full screen.
        SwingUtilities.invokeAndWait(() -> other.changeFullScreen("off"));
    }
}
