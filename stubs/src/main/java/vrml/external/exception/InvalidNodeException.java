// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): no node of that name is in the scene.
package vrml.external.exception;

public class InvalidNodeException extends RuntimeException {
    public InvalidNodeException() {
    }

    public InvalidNodeException(String message) {
        super(message);
    }
}
