// Stand-in for JOGL 1.x's GLCanvas, the AWT canvas that OpenGL draws into. The served JOGL 1.x jar
// brings no native libraries for this machine's processors, so there is no OpenGL behind this
// canvas: it runs its GLEventListeners as JOGL does (init once, reshape when its size has changed,
// then display, on each repaint and each display() call once it is on screen), with its context
// current during the calls. Nothing is drawn, so there are no buffers to swap.
package javax.media.opengl;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GLCanvas extends Canvas implements GLAutoDrawable {
    private final List<GLEventListener> listeners = new CopyOnWriteArrayList<GLEventListener>();
    private final GLContext context = new GLContext();
    private boolean initialized;
    private int drawnWidth = -1;
    private int drawnHeight = -1;

    /** The capabilities, chooser, shared context and device choose an OpenGL surface, which there is none of here. */
    public GLCanvas(GLCapabilities capabilities, DefaultGLCapabilitiesChooser chooser, GLContext shareWith, GraphicsDevice device) {
    }

    public void addGLEventListener(GLEventListener listener) {
        listeners.add(listener);
    }

    public GLContext getContext() {
        return context;
    }

    public void setAutoSwapBufferMode(boolean onOrOff) {
    }

    public void swapBuffers() {
    }

    public void display() {
        if (!isDisplayable())
            return;
        GLContext previous = context.makeCurrent();
        try {
            if (!initialized) {
                initialized = true;
                for (GLEventListener listener : listeners)
                    listener.init(this);
            }
            if (getWidth() != drawnWidth || getHeight() != drawnHeight) {
                drawnWidth = getWidth();
                drawnHeight = getHeight();
                for (GLEventListener listener : listeners)
                    listener.reshape(this, 0, 0, drawnWidth, drawnHeight);
            }
            for (GLEventListener listener : listeners)
                listener.display(this);
        } finally {
            GLContext.setCurrent(previous);
        }
    }

    @Override
    public void paint(Graphics g) {
        display();
    }

    @Override
    public void update(Graphics g) {
        paint(g);
    }
}
