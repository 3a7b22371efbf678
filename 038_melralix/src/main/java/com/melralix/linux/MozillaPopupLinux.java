/*
 * Browser canvas used for popups, in two modes: a dialog mode built by the int constructor, and a
 * windowed mode that belongs to an owning browser and gets its own AWT frame. The windowed
 * constructor schedules an InitPopupWindow on the Swing event thread. initWindow builds the frame
 * and wires the title, load and window listeners, createBrowser spawns the native browser on the
 * calling thread, and showWindow sizes the frame, adds this canvas and shows it. The closing flag
 * is shared with CanvasWindowListener, so a close from the window skips finalize().
 */
package com.melralix.linux;

import com.melralix.IBrowserCanvas;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class MozillaPopupLinux extends MozillaBrowserCanvas implements IPopup
{

    /**
     * Dialog-mode constructor: the int argument is not used and no frame is created, so close()
     * returns at once and setPopupSize only records the size.
     */
    MozillaPopupLinux(ControlQueue controlqueue, int i)
    {  
        super(controlqueue);
        dialog = true;
        closing = false;
        dontClose = false;
    }
  
    MozillaPopupLinux( ControlQueue controlqueue, MozillaBrowserCanvas owner)
    {
        super(controlqueue);
        owningBrowser = owner;
        dialog = false;
        started = false;
        closing = false;
        dontClose = false;
        attached = false;
        // Window setup is deferred to the Swing event thread through invokeLater, so window may
        // still be null right after construction.
        SwingUtilities.invokeLater( new InitPopupWindow(this));
    }

    void initWindow()
    {
        window = new Frame();
        window.setLayout(new BorderLayout());
        // When the user closes the frame, CanvasWindowListener destroys this canvas and calls
        // close().
        window.addWindowListener(new CanvasWindowListener(this));
        attached = false;
        addBrowserListener(new PopupTitleListener(this));
        addNetworkListener(new PopupLoadListener(this));
        addWindowListener(new PopupWindowListener(this));
    }

    void createBrowser()
    {
        firstTime = false;
        // The task runs directly on the calling thread rather than through the queue, with both
        // offscreen flags set. Because isPopup() returns true, it does not place the browser into
        // this canvas. Its Integer result is the native handle kept in mozptr.
        SpawnBrowserTask spawnbrowsertask = new SpawnBrowserTask(this, true, true);
        spawnbrowsertask.task(null);
        mozptr = ((Integer)spawnbrowsertask.getResult()).intValue();
        firstTime = false;
    }

    public void close()
    {
        if(dialog)
            return;
        try
        {
            // finalize() runs only when the close did not come from the window listener, which
            // sets closing first. Any Throwable is swallowed, so the frame is still hidden and
            // disposed.
            if(!closing)
                finalize();
        }
        catch(Throwable throwable) { }
        window.setVisible(false);
        window.dispose();
    }

    public boolean isPopup()
    {
        return true;
    }

    public boolean isDialog()
    {
        return dialog;
    }

    void showWindow()
    {
        window.setSize(width, height);
        // The canvas is added under a constraint string produced by unscramble.
        window.add(unscramble(""), this);
        window.show();
    }

    void setPopupSize(int newWidth, int newHeight)
    {
        // Adds 16 pixels to the width and 24 to the height of the requested content size, so
        // 600x400 becomes 616x424. Dialogs only record the numbers.
        width = newWidth + 16;
        height = newHeight + 24;
        if(!dialog)
        {
            setSize(width, height);
            window.setSize(width, height);
            window.setSize(width, height);
        }
    }

    public IBrowserCanvas getOwningBrowser()
    {
        return owningBrowser;
    }

    /**
     * Static setter that records the title on the given popup.
     */
    static void setTitle(MozillaPopupLinux popup, String title)
    {
        popup.title = title;
    }

    /**
     * XORs each character with one of five fixed keys picked by its index mod 5, so the same call
     * turns an encoded string back into text.
     */
    private static String unscramble(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
            ac[j] = (char)(ac[j] ^ 
                    ((j % 5 == 0 ? 57 : 
                    j % 5 == 1 ? 4 : 
                    j % 5 == 2 ? 81 : 
                    j % 5 == 3 ? 116 : 
                    105)));

        return new String(ac);
    }

    private boolean started;
    private boolean attached;
    private boolean dialog;
    boolean closing;
    public boolean dontClose;
    private MozillaBrowserCanvas owningBrowser;
    private String title;
    /**
     * Default frame size that showWindow uses until setPopupSize changes it.
     */
    private int width = 600;
    private int height = 400;
    protected Frame window;
}
