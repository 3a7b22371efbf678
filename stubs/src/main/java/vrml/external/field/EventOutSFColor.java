// Stand-in for the VRML browser's EAI: the readable side of an SFColor field (see EventOut).
package vrml.external.field;

public class EventOutSFColor extends EventOut {
    public float[] getValue() {
        return (float[]) value;
    }
}
