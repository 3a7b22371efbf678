// Stand-in for the VRML browser's EAI: the writable side of an SFBool field (see EventIn).
package vrml.external.field;

public class EventInSFBool extends EventIn {
    public void setValue(boolean value) {
        set(value);
    }
}
