// Stand-in for the VRML browser's EAI: the writable side of an MFString field (see EventIn).
package vrml.external.field;

public class EventInMFString extends EventIn {
    public void setValue(String[] value) {
        set(value.clone());
    }
}
