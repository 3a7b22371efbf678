// Stand-in for JOGL 1.x's GLAutoDrawable: the drawable (a GLCanvas here) handed to its GLEventListeners.
package javax.media.opengl;

public interface GLAutoDrawable {
}
