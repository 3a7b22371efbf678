// Stand-in for the VRML browser's EAI: the writable side of an MFColor field (see EventIn).
package vrml.external.field;

public class EventInMFColor extends EventIn {
    public void setValue(float[][] value) {
        set(value.clone());
    }
}
