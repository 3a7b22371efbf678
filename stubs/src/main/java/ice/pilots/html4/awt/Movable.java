// Stand-in for the HTML renderer's interface of a component placed in the document (the
// renderer's own classes are absent): the panel moves it to where its box is laid out.
package ice.pilots.html4.awt;

import ice.pilots.html4.ObjectBox;

interface Movable {

    ObjectBox getBox();

    /** x and y are panel coordinates. */
    void syncDom(int x, int y, boolean visible);
}
