// Stand-in for the VRML browser's EAI: the writable side of an SFNode field (see EventIn).
package vrml.external.field;

import vrml.external.Node;

public class EventInSFNode extends EventIn {
    public void setValue(Node value) {
        set(value);
    }
}
