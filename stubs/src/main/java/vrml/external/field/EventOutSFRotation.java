// Stand-in for the VRML browser's EAI: the readable side of an SFRotation field (see EventOut).
package vrml.external.field;

public class EventOutSFRotation extends EventOut {
    public float[] getValue() {
        return (float[]) value;
    }
}
