// Stand-in for the VRML browser's EAI: the writable side of an SFVec3f field (see EventIn).
package vrml.external.field;

public class EventInSFVec3f extends EventIn {
    public void setValue(float[] value) {
        set(value.clone());
    }
}
