// Stand-in for the VRML browser's EAI: the readable side of an SFBool field (see EventOut).
package vrml.external.field;

public class EventOutSFBool extends EventOut {
    public boolean getValue() {
        return (Boolean) value;
    }
}
