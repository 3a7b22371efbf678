// Stand-in for JOGL 1.x's GLCapabilities: the OpenGL surface a GLCanvas asks for. The canvas's
// stand-in has no OpenGL surface, so no capability is set here.
package javax.media.opengl;

public class GLCapabilities {
}
