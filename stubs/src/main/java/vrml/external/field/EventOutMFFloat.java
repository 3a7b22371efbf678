// Stand-in for the VRML browser's EAI: the readable side of an MFFloat field (see EventOut).
package vrml.external.field;

public class EventOutMFFloat extends EventOut {
    public float[] getValue() {
        return (float[]) value;
    }
}
