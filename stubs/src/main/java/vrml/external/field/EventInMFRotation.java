// Stand-in for the VRML browser's EAI: the writable side of an MFRotation field (see EventIn).
package vrml.external.field;

public class EventInMFRotation extends EventIn {
    public void setValue(float[][] value) {
        set(value.clone());
    }
}
