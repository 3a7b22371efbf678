// Stand-in for the VRML browser's EAI: the readable side of an MFVec3f field (see EventOut).
package vrml.external.field;

public class EventOutMFVec3f extends EventOut {
    public float[][] getValue() {
        return (float[][]) value;
    }
}
