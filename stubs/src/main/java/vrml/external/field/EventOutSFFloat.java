// Stand-in for the VRML browser's EAI: the readable side of an SFFloat field (see EventOut).
package vrml.external.field;

public class EventOutSFFloat extends EventOut {
    public float getValue() {
        return (Float) value;
    }
}
