// Stand-in for the VRML browser's EAI: the readable side of an MFInt32 field (see EventOut).
package vrml.external.field;

public class EventOutMFInt32 extends EventOut {
    public int[] getValue() {
        return (int[]) value;
    }
}
