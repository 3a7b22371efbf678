// Stand-in for the HTML renderer's image-map area element (the renderer's own classes are absent):
// its box is the rectangle of its coords attribute ("left,top,right,bottom").
package ice.pilots.html4;

import java.awt.Rectangle;

public class DAreaElement extends DElement {

    DAreaElement(DDocument doc) {
        super(doc, "area", 0);
    }

    int getNameId() {
        return 6;
    }

    void findBoundingBox(Rectangle rect) {
        String coords = getAttribute("coords");
        String[] c = coords == null ? new String[0] : coords.split(",");
        if (c.length == 4) {
            int left = Integer.parseInt(c[0].trim());
            int top = Integer.parseInt(c[1].trim());
            rect.setBounds(left, top, Integer.parseInt(c[2].trim()) - left,
                           Integer.parseInt(c[3].trim()) - top);
        }
    }
}
