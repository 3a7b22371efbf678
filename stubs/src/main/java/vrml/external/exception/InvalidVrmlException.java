// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): VRML text that cannot be read, or a node type the viewer does not know.
package vrml.external.exception;

public class InvalidVrmlException extends RuntimeException {
    public InvalidVrmlException(String message) {
        super(message);
    }
}
