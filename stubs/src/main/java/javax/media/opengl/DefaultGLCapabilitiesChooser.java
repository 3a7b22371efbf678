// Stand-in for JOGL 1.x's DefaultGLCapabilitiesChooser, which picks the OpenGL surface closest to
// the GLCapabilities asked for. The GLCanvas stand-in has no OpenGL surfaces to pick from.
package javax.media.opengl;

public class DefaultGLCapabilitiesChooser {
}
