// Stand-in for the VRML browser's EAI: the writable side of an SFInt32 field (see EventIn).
package vrml.external.field;

public class EventInSFInt32 extends EventIn {
    public void setValue(int value) {
        set(value);
    }
}
