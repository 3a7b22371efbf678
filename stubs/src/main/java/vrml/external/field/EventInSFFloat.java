// Stand-in for the VRML browser's EAI: the writable side of an SFFloat field (see EventIn).
package vrml.external.field;

public class EventInSFFloat extends EventIn {
    public void setValue(float value) {
        set(value);
    }
}
