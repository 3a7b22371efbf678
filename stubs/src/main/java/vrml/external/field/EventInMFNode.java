// Stand-in for the VRML browser's EAI: the writable side of an MFNode field (see EventIn).
package vrml.external.field;

import vrml.external.Node;

public class EventInMFNode extends EventIn {
    public void setValue(Node[] value) {
        set(value.clone());
    }
}
