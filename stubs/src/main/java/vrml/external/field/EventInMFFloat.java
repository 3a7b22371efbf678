// Stand-in for the VRML browser's EAI: the writable side of an MFFloat field (see EventIn).
package vrml.external.field;

public class EventInMFFloat extends EventIn {
    public void setValue(float[] value) {
        set(value.clone());
    }
}
