// Stand-in for the VRML browser's EAI: the writable side of an SFTime field (see EventIn).
package vrml.external.field;

public class EventInSFTime extends EventIn {
    public void setValue(double value) {
        set(value);
    }
}
