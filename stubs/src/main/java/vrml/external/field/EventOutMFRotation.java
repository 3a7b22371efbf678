// Stand-in for the VRML browser's EAI: the readable side of an MFRotation field (see EventOut).
package vrml.external.field;

public class EventOutMFRotation extends EventOut {
    public float[][] getValue() {
        return (float[][]) value;
    }
}
