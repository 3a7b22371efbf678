// Stand-in for the VRML browser's EAI: the readable side of an MFColor field (see EventOut).
package vrml.external.field;

public class EventOutMFColor extends EventOut {
    public float[][] getValue() {
        return (float[][]) value;
    }
}
