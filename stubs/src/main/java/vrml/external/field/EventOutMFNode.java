// Stand-in for the VRML browser's EAI: the readable side of an MFNode field (see EventOut).
package vrml.external.field;

import vrml.external.Node;

public class EventOutMFNode extends EventOut {
    public Node[] getValue() {
        return (Node[]) value;
    }
}
