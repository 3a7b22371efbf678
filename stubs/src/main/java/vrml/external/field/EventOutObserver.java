// Stand-in for the VRML browser's External Authoring Interface (EAI, see vrml.external.Browser): told
// of each new value of a field that it was advised of (EventOut.advise), with the time in seconds and
// the data it was advised with.
package vrml.external.field;

public interface EventOutObserver {
    void callback(EventOut value, double timeStamp, Object userData);
}
