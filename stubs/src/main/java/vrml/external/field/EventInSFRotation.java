// Stand-in for the VRML browser's EAI: the writable side of an SFRotation field (see EventIn).
package vrml.external.field;

public class EventInSFRotation extends EventIn {
    public void setValue(float[] value) {
        set(value.clone());
    }
}
