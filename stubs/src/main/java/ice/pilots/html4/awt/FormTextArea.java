// Stand-in for the HTML renderer's text area of a textarea element (the renderer's own classes are
// absent). The viewer stand-in makes no text areas, so it has nothing but its kind.
package ice.pilots.html4.awt;

import java.awt.TextArea;

class FormTextArea extends TextArea {
}
