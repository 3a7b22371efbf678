/*
 * Checks, end to end, how a checkbox input and its AWT Checkbox relate. The elements are built,
 * attached and shown in a frame on the event thread, and then the Checkbox that TheView made for
 * the input must sit at the element's laid-out position. Its checked and disabled state must
 * follow the element's, and a real mouse click on it must reach the element. Each DOM change runs
 * inside invokeAndWait, so it and the widget updates it causes finish before the assertions read
 * the Checkbox.
 */
package ice.pilots.html4.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.TheView;
import ice.storm.Storm;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.After;
import org.junit.Test;

/** A check box input shown in the document panel. */
public class FormInputCheckboxTest {
    private final Frame frame = new Frame();

    @After
    public void close() {
        // Disposing the frame frees its native window, so the next test starts without it.
        frame.dispose();
    }

    @Test
    public void checkBoxFollowsItsElementAndTheUsersClick() throws Exception {
        DocView docView = new DocView(new Storm());
        DDocument doc = docView.getPilot().getDocument();
        DInputElement input = (DInputElement) doc.createElement("input");
        DInputElement ticked = (DInputElement) doc.createElement("input");
        EventQueue.invokeAndWait(() -> {
            doc.getBody().appendChild(doc.createTextNode("Show the grid "));
            doc.getBody().appendChild(input);
            input.setAttribute("type", "checkbox");
            doc.getBody().appendChild(ticked);
            ticked.setAttribute("type", "checkbox");
            ticked.setChecked(true);
            frame.add(docView.getComponent());
            frame.setSize(300, 200);
            frame.setVisible(true);
            docView.getPilot().getView().reqReflow();
        });
        Robot robot = new Robot();
        // The idle waits and the pause give the reflow and the creation of native peers time to
        // finish, so the toolkit components exist when they are looked up.
        robot.waitForIdle();
        Thread.sleep(500);
        robot.waitForIdle();
        Checkbox checkbox = (Checkbox) TheView.getToolkitComponent(input);
        Point at = new Point();
        docView.getPilot().getView().findPosition(input, at);
        assertTrue(checkbox.isVisible());
        assertEquals(at, checkbox.getLocation());
        // A positive x shows that the box follows the text node rather than sitting at the panel's
        // left edge.
        assertTrue(at.x > 0);
        // a box made for an element that is checked already shows it checked
        assertTrue(((Checkbox) TheView.getToolkitComponent(ticked)).getState());

        EventQueue.invokeAndWait(() -> input.click());
        assertTrue(input.getChecked());
        assertTrue(checkbox.getState());
        EventQueue.invokeAndWait(() -> input.setChecked(false));
        assertFalse(checkbox.getState());

        // Setting disabled and clicking in one event-thread task means the click meets a disabled
        // input; the input was unchecked just above, so it must stay unchecked.
        EventQueue.invokeAndWait(() -> {
            input.setAttribute("disabled", "disabled");
            input.click();
        });
        assertFalse(checkbox.isEnabled());
        assertFalse(input.getChecked());
        EventQueue.invokeAndWait(() -> input.removeAttribute("disabled"));
        assertTrue(checkbox.isEnabled());

        // A real press and release at the box's centre goes through the native checkbox, so the
        // element must take its new state from the widget, the opposite way to the checks above.
        Point screen = checkbox.getLocationOnScreen();
        robot.mouseMove(screen.x + checkbox.getWidth() / 2, screen.y + checkbox.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        Thread.sleep(300);
        robot.waitForIdle();
        assertTrue(input.getChecked());
        assertTrue(checkbox.getState());
    }
}
