// Stand-in for the VRML browser's EAI: the writable side of an MFInt32 field (see EventIn).
package vrml.external.field;

public class EventInMFInt32 extends EventIn {
    public void setValue(int[] value) {
        set(value.clone());
    }
}
