// Stand-in for the VRML browser's EAI: the readable side of an SFImage field (see EventOut), whose
// value is {width, height, components, pixels}.
package vrml.external.field;

public class EventOutSFImage extends EventOut {
    public int getWidth() {
        return (Integer) ((Object[]) value)[0];
    }

    public int getHeight() {
        return (Integer) ((Object[]) value)[1];
    }

    public int getNumComponents() {
        return (Integer) ((Object[]) value)[2];
    }

    public byte[] getPixels() {
        return (byte[]) ((Object[]) value)[3];
    }
}
