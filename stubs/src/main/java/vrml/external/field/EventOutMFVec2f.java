// Stand-in for the VRML browser's EAI: the readable side of an MFVec2f field (see EventOut).
package vrml.external.field;

public class EventOutMFVec2f extends EventOut {
    public float[][] getValue() {
        return (float[][]) value;
    }
}
