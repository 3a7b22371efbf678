// Stand-in for the HTML renderer's box of a positioned element (the renderer's own classes are
// absent). The layout stand-in places every box in the flow, so it makes none.
package ice.pilots.html4;

class PositionedBox extends CSSBox {

    PositionedBox(CSSLayout layout) {
        super(layout);
    }
}
