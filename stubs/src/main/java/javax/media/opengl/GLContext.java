// Stand-in for JOGL 1.x's GLContext: the context of a canvas (see GLCanvas), current on a thread
// while the canvas runs its listeners there. No OpenGL state is behind it.
package javax.media.opengl;

public class GLContext {
    private static final ThreadLocal<GLContext> current = new ThreadLocal<GLContext>();

    GLContext() {
    }

    public static GLContext getCurrent() {
        return current.get();
    }

    /** Makes this context current on this thread; returns the one that was. */
    GLContext makeCurrent() {
        GLContext previous = current.get();
        current.set(this);
        return previous;
    }

    static void setCurrent(GLContext context) {
        current.set(context);
    }
}
