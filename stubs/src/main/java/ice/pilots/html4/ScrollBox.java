// Stand-in for the HTML renderer's box of a nested scrolled document (the renderer's own classes
// are absent): it wraps the object box whose painter shows that document. The layout stand-in
// nests no documents, so it makes none.
package ice.pilots.html4;

class ScrollBox extends CSSBox {
    private final ObjectBox objectBox;

    ScrollBox(CSSLayout layout, ObjectBox objectBox) {
        super(layout);
        this.objectBox = objectBox;
    }

    ObjectBox getObjectBox() {
        return objectBox;
    }
}
