// Stand-in for the VRML browser's EAI: the writable side of an SFImage field (see EventIn).
package vrml.external.field;

public class EventInSFImage extends EventIn {
    public void setValue(int width, int height, int components, byte[] pixels) {
        set(new Object[] {width, height, components, pixels.clone()});
    }
}
