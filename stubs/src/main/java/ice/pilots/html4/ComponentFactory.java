// Stand-in for the HTML renderer's maker of form components (the renderer's own classes are
// absent): the viewer makes the painter of each form element; parseButton reads a mouse-button
// setting ("0" the first button, "1" the third).
package ice.pilots.html4;

public interface ComponentFactory {

    ObjectPainter createObjectPainter(DElement element);

    static int parseButton(String value, int defaultButton) {
        try {
            return value == null ? defaultButton : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultButton;
        }
    }
}
