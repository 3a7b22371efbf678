// Stand-in for the HTML renderer's DOM event (the renderer's own classes are absent): its type
// (1: click) and the node it is aimed at.
package ice.pilots.html4;

public class DOMEvent {
    static final int CLICK = 1;

    final int type;
    final DNode target;

    DOMEvent(int type, DNode target) {
        this.type = type;
        this.target = target;
    }
}
