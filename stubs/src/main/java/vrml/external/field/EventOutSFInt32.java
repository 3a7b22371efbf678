// Stand-in for the VRML browser's EAI: the readable side of an SFInt32 field (see EventOut).
package vrml.external.field;

public class EventOutSFInt32 extends EventOut {
    public int getValue() {
        return (Integer) value;
    }
}
