// Stand-in for the VRML browser's EAI: the readable side of an SFTime field (see EventOut).
package vrml.external.field;

public class EventOutSFTime extends EventOut {
    public double getValue() {
        return (Double) value;
    }
}
