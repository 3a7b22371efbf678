// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): the
// readable side of a node's field, which here is the field itself. It keeps the value (in the form
// that vrml.external.Node gives for each field type) and, each time the value is set through the
// field's EventIn, calls the observers that advise() registered.
package vrml.external.field;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventOut {
    /** The field types at their EAI type codes: SFBool is 1 ... MFVec3f is 19. */
    private static final List<String> TYPES = Arrays.asList(null, "SFBool", "SFImage", "SFTime", "SFColor",
        "MFColor", "SFFloat", "MFFloat", "SFInt32", "MFInt32", "SFNode", "MFNode", "SFRotation", "MFRotation",
        "SFString", "MFString", "SFVec2f", "MFVec2f", "SFVec3f", "MFVec3f");

    private final List<Object[]> observers = new CopyOnWriteArrayList<Object[]>();
    private int type;
    private EventIn eventIn;
    Object value;

    /** A field of the named type ("SFVec3f") that holds the value, with its EventIn. */
    public static EventOut newField(String typeName, Object value) {
        try {
            EventOut field = (EventOut) Class.forName(EventOut.class.getName() + typeName).getDeclaredConstructor().newInstance();
            field.eventIn = (EventIn) Class.forName(EventIn.class.getName() + typeName).getDeclaredConstructor().newInstance();
            field.eventIn.field = field;
            field.type = TYPES.indexOf(typeName);
            field.value = value;
            return field;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field type " + typeName);
        }
    }

    public EventIn eventIn() {
        return eventIn;
    }

    public int getType() {
        return type;
    }

    public void advise(EventOutObserver observer, Object userData) {
        observers.add(new Object[] {observer, userData});
    }

    void set(Object newValue) {
        value = newValue;
        double now = System.currentTimeMillis() / 1000.0;
        for (Object[] observer : observers)
            ((EventOutObserver) observer[0]).callback(this, now, observer[1]);
    }
}
