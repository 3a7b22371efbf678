// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): the node has no field or eventOut of that name to read.
package vrml.external.exception;

public class InvalidEventOutException extends RuntimeException {
    public InvalidEventOutException(String message) {
        super(message);
    }
}
