// Stand-in for the HTML renderer's text field of a text input (the renderer's own classes are
// absent). The viewer stand-in makes no text fields, so it has nothing but its kind.
package ice.pilots.html4.awt;

import java.awt.TextField;

class FormInputText extends TextField {
}
