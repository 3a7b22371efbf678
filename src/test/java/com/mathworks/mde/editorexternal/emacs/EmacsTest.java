/*
 * Tests that editor open requests reach an external Emacs link, which is chosen through
 * preferences, and checks what the link sends over a loopback socket. Class setup writes private
 * preferences that turn the built-in editor off, name the link class after -eei, and set a timeout
 * of 3. Each test picks a free port and a program path, then calls the editor services. The first
 * test takes the Emacs side itself by connecting to the port and reading one Lisp form per line.
 * The other two check that the link is not left running when nothing connects or the program is
 * missing.
 */
package com.mathworks.mde.editorexternal.emacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.Prefs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** With the Emacs link chosen as the editor, open requests reach Emacs as Lisp forms on the loopback port. */
public class EmacsTest {

    @BeforeClass
    public static void chooseEmacs() throws Exception {
        // Called before the preference writes below so that they land in the store it selects.
        MdeTestSupport.usePrivatePreferences();
        Prefs.setBooleanPref("EditorBuiltinEditor", false);
        Prefs.setStringPref("EditorOtherEditor", "-eei " + Emacs.class.getName());
        // Bounds how long an open request waits for Emacs to connect, which the second test relies
        // on to return at all.
        Prefs.setIntegerPref(Emacs.PREF_TIMEOUT_KEY, 3);
    }

    /** The preference store is shared by the test classes: the built-in editor is chosen again. */
    @AfterClass
    public static void chooseTheBuiltinEditor() {
        Prefs.setBooleanPref("EditorBuiltinEditor", true);
    }

    /**
     * Port 0 on the loopback address (getByName(null)) lets the system pick a free port; the probe
     * closes at the end of the try, so the port is only known to have been free a moment ago.
     */
    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getByName(null))) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void openRequestStartsTheLinkAndSendsTheLispForm() throws Exception {
        int port = freePort();
        Prefs.setIntegerPref(Emacs.PREF_PORT_KEY, port);
        // a program that exists stands in for emacs; this test connects in its place
        Prefs.setStringPref(Emacs.PREF_PATH_KEY, "true");
        // The open request runs on its own thread, so this thread can connect as the Emacs side
        // while the request waits for that connection.
        Thread open = new Thread(() -> MLEditorServices.openDocument("/tmp/some dir/f.m"));
        open.start();
        Socket client = null;
        // Up to 100 tries 50 ms apart, about 5 seconds, while the link's server socket is not
        // listening yet; a ConnectException means "not yet".
        for (int i = 0; i < 100 && client == null; i++) {
            try {
                client = new Socket(InetAddress.getByName(null), port);
            } catch (java.net.ConnectException notYet) {
                Thread.sleep(50);
            }
        }
        try (Socket emacs = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(emacs.getInputStream()));
            // Each request arrives as one line, and the path keeps its space inside the quoted
            // string.
            assertEquals("(matlab-eei-open-document \"/tmp/some dir/f.m\")", in.readLine());
            // Waits at most 5000 ms for the first open to return before a second request goes over
            // the same connection.
            open.join(5000);
            MLEditorServices.openDocumentToLine("/tmp/g.m", 7, true, true);
            // The two true flags are written as t; the expected text has two spaces between them,
            // so the test pins that exact spacing.
            assertEquals("(matlab-eei-open-document-to-line \"/tmp/g.m\" 7 t  t)", in.readLine());
            assertTrue(Emacs.getTheEditor().isRunning());
        } finally {
            // Quit runs in finally so that a failed assertion does not leave the link holding the
            // port for the next tests.
            Emacs.getTheEditor().quit();
        }
    }

    /** Emacs that never connects: the link gives up and frees its port for the next launch. */
    @Test
    public void aLinkThatEmacsNeverJoinedFreesItsPort() throws Exception {
        int port = freePort();
        Prefs.setIntegerPref(Emacs.PREF_PORT_KEY, port);
        Prefs.setStringPref(Emacs.PREF_PATH_KEY, "true");
        MLEditorServices.openDocument("/tmp/i.m");
        // The program "true" exits without ever connecting, so after the timeout the request
        // returns with the link not running.
        assertFalse(Emacs.getTheEditor().isRunning());
        // Binding the same port again succeeds only if the link let go of it; otherwise the
        // constructor throws and the test fails.
        new ServerSocket(port, 0, InetAddress.getByName(null)).close();
    }

    @Test
    public void withoutAnEmacsProgramTheLinkReportsItAndSendsNothing() throws Exception {
        Prefs.setIntegerPref(Emacs.PREF_PORT_KEY, freePort());
        Prefs.setStringPref(Emacs.PREF_PATH_KEY, "/nonexistent/emacs");
        // System.err is swapped for a buffer to capture the link's report, and restored in finally
        // even if openDocument throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            MLEditorServices.openDocument("/tmp/h.m");
        } finally {
            System.setErr(err);
        }
        // The captured text doubles as the failure message; the check looks for the resource text
        // under s010.
        assertTrue(printed.toString(), printed.toString().contains(Emacs.getRStr("s010")));
        assertFalse(Emacs.getTheEditor().isRunning());
    }
}
