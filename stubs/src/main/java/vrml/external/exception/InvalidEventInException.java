// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): the node has no field or eventIn of that name to write.
package vrml.external.exception;

public class InvalidEventInException extends RuntimeException {
    public InvalidEventInException(String message) {
        super(message);
    }
}
