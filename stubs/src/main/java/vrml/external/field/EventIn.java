// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): the
// writable side of a node's field. The field's EventOut keeps the value; each typed subclass sets it.
package vrml.external.field;

public class EventIn {
    EventOut field;

    void set(Object value) {
        field.set(value);
    }
}
