// Stand-in for JOGL 1.x's GLEventListener: what a canvas (see GLCanvas) calls when it draws.
package javax.media.opengl;

public interface GLEventListener {
    void init(GLAutoDrawable drawable);

    void display(GLAutoDrawable drawable);

    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
