// Stand-in for the HTML renderer's painter of a replaced element, such as a form control (the
// renderer's own classes are absent): the members that the object box calls.
package ice.pilots.html4;

import java.awt.Graphics;

public interface ObjectPainter {

    void setBox(ObjectBox box);

    int getPrefWidth();

    int getPrefHeight();

    void setPainterSize(int width, int height);

    /** Paints the object with its top left corner at 0, 0. */
    void draw(Graphics g);

    void onElementAttrChange(DElement element, DAttr attr);

    void dispose();
}
