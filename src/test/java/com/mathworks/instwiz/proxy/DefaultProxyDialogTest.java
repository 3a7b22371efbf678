/*
 * Drives the installer's proxy dialog in its window form and its console form against a wizard
 * that is never shown. A log handler collects the wizard's messages into a list. A one-shot local
 * server plays the proxy, so the dialog's test fetch succeeds, while a closed port makes it fail.
 * After each test the wizard is disposed, and the default uncaught-exception handler and locale
 * are put back.
 */
package com.mathworks.instwiz.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The proxy settings dialog tests the proxy it is given by fetching a page through it; a local
 * server plays the proxy, so no outside host is reached.
 */
public class DefaultProxyDialogTest {

    /**
     * Messages published by the wizard's logger. It is a copy-on-write list because records may be
     * added from threads other than the test's.
     */
    private final List<String> shown = new CopyOnWriteArrayList<String>();
    // the wizard sets these for the whole JVM; other tests get them back
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private final java.util.Locale locale = java.util.Locale.getDefault();
    /**
     * Set by wizard(), so that restore can dispose it.
     */
    private InstWizard app;

    @After
    public void restore() throws Exception {
        onEdt(app::dispose);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        java.util.Locale.setDefault(locale);
    }

    /**
     * Builds the wizard on the event thread. The anonymous subclass runs setupGUI from its
     * initializer and reports no machine info. The wizard is kept hidden and its logger is
     * started, with a handler that copies every message into shown.
     */
    private InstWizard wizard() throws Exception {
        final InstWizard[] app = new InstWizard[1];
        SwingUtilities.invokeAndWait(() -> {
            app[0] = new InstWizard() {
                {
                    setupGUI();
                }

                public MachineInfo getMachineInfo() {
                    return null;
                }
            };
            app[0].setVisibleFlag(false);
            app[0].getLogger().start("proxy dialog test");
            app[0].getLogger().addHandler(new Handler() {
                public void publish(LogRecord r) {
                    shown.add(r.getMessage());
                }

                public void flush() {
                }

                public void close() {
                }
            });
        });
        this.app = app[0];
        return app[0];
    }

    /** Answers one HTTP request as a proxy would. */
    private static ServerSocket proxy() throws Exception {
        // Port 0 takes a free port. The backlog is 1, and only the loopback address is bound.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                // Reads a single chunk of up to 4096 bytes, not the whole request, then answers
                // 200 with an empty body. Closing the socket ends the exchange.
                s.getInputStream().read(new byte[4096]);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) {
                // the test then fails on the dialog's outcome
            }
        });
        // A daemon thread, so an accept that never returns does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void windowKeepsAWorkingProxyAndRestoresAfterAFailingOne() throws Exception {
        InstWizard app = wizard();
        // Outside command-line mode the factory returns the window form, hence the cast.
        DefaultProxyDialog dialog = (DefaultProxyDialog) ProxyUIFactory.createProxyDialog(app, "http://www.vendor.example/");
        MWTransportClientProperties tcp = app.getTransportClientProperties();
        try (ServerSocket server = proxy()) {
            String port = Integer.toString(server.getLocalPort());
            // Fields are filled and OK pressed on the event thread. invokeAndWait returns only
            // after the click, including the test fetch, has run.
            onEdt(() -> {
                dialog.getServerTextField().setText("127.0.0.1");
                dialog.getPortTextField().setText(port);
                dialog.getOkButton().doClick();
            });
            // The fetch through the local server worked, so host and port were kept.
            assertEquals("127.0.0.1", tcp.getProxyHost());
            assertEquals(port, tcp.getProxyPort());
        }
        String kept = tcp.getProxyPort();
        // Opening and closing a socket yields a port where nothing listens, so the next fetch
        // fails.
        ServerSocket closed = new ServerSocket(0);
        String deadPort = Integer.toString(closed.getLocalPort());
        closed.close();
        onEdt(() -> {
            dialog.getPortTextField().setText(deadPort);
            dialog.getOkButton().doClick();
        });
        // The failed attempt left the earlier working port in place.
        assertEquals(kept, tcp.getProxyPort());
        // The failure was reported with the resource text proxy.error.text.
        assertTrue(shown.contains(app.getResources().getString("proxy.error.text")));
    }

    @Test
    public void consoleFormReadsTheSettingsLineByLine() throws Exception {
        InstWizard app = wizard();
        app.setCommandLine(true);
        ProxyDialog dialog = ProxyUIFactory.createProxyDialog(app, "http://www.vendor.example/");
        InputStream in = System.in;
        try (ServerSocket server = proxy()) {
            // Answers in order: host, port, user, password, one per line.
            String lines = "127.0.0.1\n" + server.getLocalPort() + "\nann\nsecret\n";
            System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.US_ASCII)) {
                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    int n = 0;
                    int c;
                    while (n < len && (c = read()) != -1) {
                        b[off + n++] = (byte) c;
                        if (c == '\n') {
                            break;
                        }
                    }
                    return n == 0 ? -1 : n;
                }
            });
            // The console form reads from the replaced System.in.
            onEdt(dialog::doCommandLine);
            MWTransportClientProperties tcp = app.getTransportClientProperties();
            assertEquals("127.0.0.1", tcp.getProxyHost());
            assertEquals(Integer.toString(server.getLocalPort()), tcp.getProxyPort());
            assertEquals("ann", tcp.getProxyUser());
            assertEquals("secret", tcp.getProxyPassword());
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void consoleFormAtTheEndOfInputClearsTheProxy() throws Exception {
        InstWizard app = wizard();
        app.setCommandLine(true);
        // A host is set first, so the test can see it cleared.
        app.getTransportClientProperties().setProxyHost("127.0.0.1");
        ProxyDialog dialog = ProxyUIFactory.createProxyDialog(app, "http://www.vendor.example/");
        InputStream in = System.in;
        try {
            // Empty input: the very first read sees end of input.
            System.setIn(new ByteArrayInputStream(new byte[0]));
            onEdt(dialog::doCommandLine);
        } finally {
            System.setIn(in);
        }
        // At end of input the proxy host is cleared to an empty string.
        assertEquals("", app.getTransportClientProperties().getProxyHost());
    }
}
