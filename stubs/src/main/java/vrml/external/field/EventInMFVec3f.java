// Stand-in for the VRML browser's EAI: the writable side of an MFVec3f field (see EventIn).
package vrml.external.field;

public class EventInMFVec3f extends EventIn {
    public void setValue(float[][] value) {
        set(value.clone());
    }
}
