// Stand-in for the VRML browser's EAI: the readable side of an SFString field (see EventOut).
package vrml.external.field;

public class EventOutSFString extends EventOut {
    public String getValue() {
        return (String) value;
    }
}
