/*
 * An OpenGL canvas whose drawing, setup, resizing and mouse input are passed to native code
 * through a per-instance native handle. createInstance builds each canvas, sharing one GL context
 * per integer index, then gets the native handle and adds the canvas to a static set. drawnow then
 * redraws every canvas in that set on the AWT event thread and waits for it to finish. Buffer
 * swapping is manual because automatic swapping is turned off. Mouse listeners are attached after
 * the first display, and full-screen mode works by moving the canvas into an undecorated frame.
 */
package com.mathworks.toolbox.vr.canvas;

import com.mathworks.jmi.MatlabMCR;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.media.opengl.DefaultGLCapabilitiesChooser;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;

public class VRGLCanvas extends GLCanvas implements
	GLEventListener, 
    MouseListener, MouseMotionListener, KeyListener{
	
	/**
	 * Handle returned by nativeCreateCanvas and passed first to each native call; it stays 0 until
	 * createInstance stores it after construction.
	 */
	private long pointerToNativeCanvas;
	
	 /**
	  * Only the ordinals of these constants reach native code, so reordering them changes the
	  * integers sent.
	  */
	 public enum eventType {
		 KEY_DOWN, MOUSE_MOVED, MOUSE_CLICKED, MOUSE_DRAGGED, MOUSE_RELEASED;
	    };
    public enum additionalEventType {
		 MOUSE_UNKNOWN, MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_EXITED, MOUSE_ENTERED;
	    };

	/**
	 * Makes addNotify register with native code only once; removeNotify does not clear it, so
	 * adding the canvas again does not register it again.
	 */
	private boolean	addedToContainer = false;
	/**
	 * Copy-on-write lets drawnow iterate while canvases are added or removed on other threads
	 * without a ConcurrentModificationException.
	 */
	private static CopyOnWriteArraySet<VRGLCanvas> allcanvas = new CopyOnWriteArraySet<VRGLCanvas>();
	/**
	 * Maps a createInstance index to the context of the first canvas built for it, so later
	 * canvases with that index share it.
	 */
	private static Hashtable<Integer,GLContext> contexts = new Hashtable<Integer,GLContext>();
	private JFrame fullscreenFrame = null;
	double setFuncHandle = 0;
    
    private VRGLCanvas(GLCapabilities caps, GLContext ctx, GraphicsDevice gd, Dimension d)
    {
    	this(caps,ctx,gd);
    	this.setSize(d);
    }
    
    private VRGLCanvas(GLCapabilities caps, GLContext ctx, GraphicsDevice gd)
    {
    	// A null GraphicsDevice is passed, and ctx is the context to share.
    	super(caps,new DefaultGLCapabilitiesChooser(),ctx,gd);
    	// With auto-swap off, display and reshape call swapBuffers themselves after native
    	// drawing.
    	this.setAutoSwapBufferMode(false);
    	this.addGLEventListener(this);
    	addKeyListener(this);
    }
    
    public static void loadLibraries(String[] dependencyLibraries)
    {
    	// A library that fails to link is reported and skipped, and the loop goes on with the
    	// rest.
    	for (int i = 0; i < dependencyLibraries.length; i++) {
            try
            {
            	System.load(dependencyLibraries[i]);
            }
            catch (UnsatisfiedLinkError e)
            {
            	System.out.println("Loading library "+dependencyLibraries[i]+" failed, printing stack trace ...");
            	e.printStackTrace();
            }
           }
    }
    
    public static VRGLCanvas createInstance(final int i, final double setFuncHandle, final int[] clearColor, final int[] pos, final boolean addTheListener)
    {	
    	
    	if(clearColor.length==4 && pos.length!=4)
    	{
    	}
    	GLCapabilities modernglcapabilities = new GLCapabilities();
    	// pos must hold at least four values, with width and height in slots 2 and 3; for example,
    	// {10, 20, 640, 480} gives a 640x480 canvas.
    	Dimension preferredSize = new Dimension(pos[2],pos[3]);
    	VRGLCanvas currcanvas = null;
    	
    	// one shared GL context per index
    	if(!contexts.containsKey(i))
    	{
    		// The first canvas for an index shares whatever context is current on this thread,
    		// which may be null, and its own new context is stored for later canvases.
    		GLContext ctx = GLContext.getCurrent();
    		currcanvas = new VRGLCanvas(modernglcapabilities,ctx,null,preferredSize);
    		contexts.put(i, currcanvas.getContext());
    	}
    	else
    	{
    		currcanvas = new VRGLCanvas(modernglcapabilities,contexts.get(i),null,preferredSize);
    	}
    	     	
    	// The native canvas is created only after the Java object exists, so the handle is 0 while
    	// the constructors run.
    	currcanvas.pointerToNativeCanvas = currcanvas.nativeCreateCanvas(i,clearColor,addTheListener);
    	currcanvas.setFuncHandle = setFuncHandle;
    	// drawnow only sees the canvas after this line.
    	allcanvas.add(currcanvas);
    	
    	return currcanvas;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	try {
    		allcanvas.remove(this);
        } finally {
            super.finalize();
        }
    }
    
    private static MatlabMCR sMatlab = new MatlabMCR();

    /**
     * Returns at once when no canvas exists; otherwise it blocks until every display call has run.
     * invokeAndWait throws an Error when called from the event thread itself.
     */
    public static void drawnow() throws InterruptedException, InvocationTargetException {
    	if(allcanvas.isEmpty())
    		return;
        EventQueue.invokeAndWait(new Runnable() {
        	public void run() {
        		for (Iterator iterator = allcanvas.iterator(); iterator.hasNext();) {
        			VRGLCanvas can = (VRGLCanvas) iterator.next();
        			can.display();
        		}
        	}
        });
    }
    
    /**
     * Only "on" and "off" have an effect, and only when the default screen supports full-screen
     * mode.
     */
    public void changeFullScreen(String state)
    {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        if (gd.isFullScreenSupported()) {
            // exit/leave full screen 
        	if(state.equals("off"))
        	{
        		if (gd.getFullScreenWindow() != null) {
        			gd.setFullScreenWindow(null);
        			if (fullscreenFrame != null) {
        				// The frame is disposed but the field keeps it, so the next "on" reuses
        				// it.
        				fullscreenFrame.dispose();
        			}
        		}
        	}
        	else if(state.equals("on"))
        	{
        		// enter Full Screen
        		if(gd.getFullScreenWindow() == null)
        		{
        			// create the new "Full Screen" Window
        			Dimension displaySize = Toolkit.getDefaultToolkit().getScreenSize();
        			// The native canvas is resized to the whole screen before the frame is shown.
        			this.nativeResizeCanvas(this.pointerToNativeCanvas, new int[] {(int)displaySize.getWidth(),(int)displaySize.getHeight()});
        			if(fullscreenFrame == null)
            		{
            			fullscreenFrame = new JFrame();
            			fullscreenFrame.setVisible(false);
            			fullscreenFrame.setUndecorated(true);
            			// The frame becomes full screen before its size is copied to the canvas,
            			// so the canvas gets the screen size.
            			gd.setFullScreenWindow(fullscreenFrame);
            			this.setSize(fullscreenFrame.getSize());
            			fullscreenFrame.getContentPane().add(this);
            			fullscreenFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            			fullscreenFrame.setVisible(true);
            			// Focus lets keyPressed receive Ctrl+F to leave full screen.
            			this.requestFocusInWindow();
            		}
        			// A frame kept from an earlier call is set as the full-screen window again and
        			// made visible.
        			gd.setFullScreenWindow(fullscreenFrame);
        			fullscreenFrame.setVisible(true);
            		
        		}
        	}
        }
    };
    
    public void onCanvasDelete()
    {
    }
    
    @Override
    public void addNotify() {
        if (!addedToContainer) {
            // This function is called either when the GLCanvas is added to a 
            // container or when its native peer is created. It's only during 
            // addition to a container that we're interested, so we make a note 
            // of that circumstance and send an extra "registration notification"
        	nativeRegisterCanvas(pointerToNativeCanvas);
            addedToContainer = true;
        }
        super.addNotify();
    }
    
    @Override
    public void removeNotify() {
    	// Unregisters each time the peer is removed, even though registration happened only once.
    	nativeUnregisterCanvas(pointerToNativeCanvas);
        super.removeNotify();
    }
    
    public long getPointerToNativeCanvas()
    {
    	return this.pointerToNativeCanvas;
    }
    
    @Override
	// Called back to perform rendering.
	public void display(GLAutoDrawable drawable) {
		this.nativeDisplay(pointerToNativeCanvas);
		swapBuffers();
		
		// Listeners are added on the first display, and only while none are attached, so the
		// canvas adds itself at most once. Any other listener already present stops this.
		if(getMouseListeners().length == 0)
		{
			this.addMouseListener(this);
		}
		
		if(getMouseMotionListeners().length == 0)
		{
			this.addMouseMotionListener(this);
		}
	}

	@Override
	// Called back immediately after the OpenGL context is initialized. Can be used 
	// to perform one-time initialization.
	public void init(GLAutoDrawable drawable) {
		this.nativeInit(pointerToNativeCanvas);
	}
	
	@Override
	// Called back when the canvas is resized; redraws the scene.
	public void reshape(GLAutoDrawable arg0, int x, int y, int width, int height) {
		// A resize redraws at once and swaps, because auto-swap is off.
		this.nativeDisplay(pointerToNativeCanvas);
		this.swapBuffers();
	}

	/**
     * Queues up an asynchronous request for new frame
     */
    public void requestRedraw() {
        // Returns at once; the frame is drawn later, when AWT handles the repaint.
        this.repaint();
    }
	
	@Override
	public void displayChanged(GLAutoDrawable arg0, boolean arg1, boolean arg2) {
		
	}
	
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		// A press is sent with the MOUSE_CLICKED kind and the MOUSE_PRESSED subtype; moves and
		// drags send MOUSE_UNKNOWN as the subtype.
		nativePropagateMouseAction(pointerToNativeCanvas,eventType.MOUSE_CLICKED.ordinal(),arg0.getX(),arg0.getY(),arg0.getButton(),additionalEventType.MOUSE_PRESSED.ordinal());		
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		nativePropagateMouseAction(pointerToNativeCanvas,eventType.MOUSE_RELEASED.ordinal(),arg0.getX(),arg0.getY(),arg0.getButton(),additionalEventType.MOUSE_RELEASED.ordinal());		
	}

	@Override
	public void mouseDragged(MouseEvent arg0) {
		nativePropagateMouseAction(pointerToNativeCanvas,eventType.MOUSE_DRAGGED.ordinal(),arg0.getX(),arg0.getY(),arg0.getButton(),additionalEventType.MOUSE_UNKNOWN.ordinal());		
		
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
		// For a plain move, getButton gives MouseEvent.NOBUTTON (0).
		nativePropagateMouseAction(pointerToNativeCanvas,eventType.MOUSE_MOVED.ordinal(),arg0.getX(),arg0.getY(),arg0.getButton(),additionalEventType.MOUSE_UNKNOWN.ordinal());		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Ctrl+F only leaves full screen; entering it needs changeFullScreen("on").
		if(e.getKeyCode()== KeyEvent.VK_F && (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)>0)
		{
			changeFullScreen("off");
		}
		
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
		
	}
	
	/**
	 * Each native method except nativeCreateCanvas takes the canvas handle as its first argument.
	 */
	private native int nativeDisplay(long s);
	private native int nativePropagateMouseAction(long s, int i, int x, int y, int b, int eventsubtype);
	private native long nativeCreateCanvas(int i, int[] clearColor, boolean addListener);
	private native void nativeResizeCanvas(long s, int[] newSize);
	private native void nativeRegisterCanvas(long s);
	private native void nativeUnregisterCanvas(long s);
	private native void nativeInit(long s);
}
