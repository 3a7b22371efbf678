// Stand-in for the VRML browser's EAI: the readable side of an MFString field (see EventOut).
package vrml.external.field;

public class EventOutMFString extends EventOut {
    public String[] getValue() {
        return (String[]) value;
    }
}
