// Stand-in for the VRML browser's EAI: the readable side of an SFNode field (see EventOut).
package vrml.external.field;

public class EventOutSFNode extends EventOut {
}
