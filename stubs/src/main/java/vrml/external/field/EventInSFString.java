// Stand-in for the VRML browser's EAI: the writable side of an SFString field (see EventIn).
package vrml.external.field;

public class EventInSFString extends EventIn {
    public void setValue(String value) {
        set(value);
    }
}
