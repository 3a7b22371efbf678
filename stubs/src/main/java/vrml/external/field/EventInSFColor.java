// Stand-in for the VRML browser's EAI: the writable side of an SFColor field (see EventIn).
package vrml.external.field;

public class EventInSFColor extends EventIn {
    public void setValue(float[] value) {
        set(value.clone());
    }
}
