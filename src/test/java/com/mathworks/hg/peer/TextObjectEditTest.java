/*
 * Places a text-object editor in a 400 by 300 figure and checks that it sits over the object's
 * text. The test then moves focus: it focuses the editor, sends focus to the axis canvas and
 * expects it back on the editor. Next it appends to the text and ends editing through the "Exit
 * Task" action. A listener collects UicontrolEvents, so the test can require none after the
 * unchanged focus round trip and exactly one after the edit.
 */
package com.mathworks.hg.peer;

import static com.mathworks.hg.util.HgTestSupport.drawnow;
import static com.mathworks.hg.util.HgTestSupport.onEdt;
import static com.mathworks.hg.util.HgTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.hg.peer.event.UicontrolEvent;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The in-place editor of a text object: over the object, and its text back to the engine. */
public class TextObjectEditTest {

    /**
     * Polls the focus owner up to 50 times at 100 ms and then asserts, so a timeout reports the
     * component that does hold focus.
     */
    private static void waitForFocus(Component c) throws Exception {
        for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != c; i++) {
            Thread.sleep(100);
        }
        assertEquals(c, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    @Test
    public void editorOpensOverTheTextAndSendsTheEditedTextWhenEditingEnds() throws Exception {
        FigurePeer figure = new FigurePeer("Text", false);
        figure.setFigurePosition(0, 0, 400, 300);
        TextObjectEdit title = new TextObjectEdit();
        title.addControl(figure, 0);
        title.setControlFont("Serif", 16, 0, 0);
        title.setControlString(new String[] {"Title"});
        title.EXTERNAL_SetPosition(100, 80, 120, 24);
        List<UicontrolEvent> sent = Collections.synchronizedList(new ArrayList<UicontrolEvent>());
        title.addUicontrolListener(sent::add);
        figure.setFigureVisible(true);
        drawnow();

        JComponent box = title.getComponentPeer();
        // fComponent is the text component inside the peer's box, and editing and focus checks act
        // on it directly.
        JTextComponent text = (JTextComponent) title.fComponent;
        onEdt(() -> {
            assertTrue(box.isShowing());
            assertEquals("Title", text.getText());
            Rectangle bounds = box.getParent().getBounds();
            // Left aligned at the object's x, centred on the middle of its 24 pixels above y = 80.
            assertEquals(100, bounds.x);
            // The one-pixel delta allows for the integer halving of the box's height.
            assertEquals(68, bounds.y + bounds.height / 2, 1);
        });

        title.EXTERNAL_RequestControlFocus();
        drawnow();
        waitForFocus(text);
        // The figure's first focus goes on to the editor; the text, left unchanged, is not sent.
        onEdt(() -> figure.getAxisCanvas().requestFocus());
        // settle lets the focus changes queued by the canvas request run before the editor's focus
        // is checked again.
        settle();
        waitForFocus(text);
        assertTrue(sent.isEmpty());

        onEdt(() -> {
            text.setCaretPosition(text.getDocument().getLength());
            text.replaceSelection(" 2");
            // Runs the editor's "Exit Task" action from its action map, as a bound key would,
            // which ends editing and returns focus to the canvas.
            text.getActionMap().get("Exit Task").actionPerformed(new ActionEvent(text, 0, "Exit Task"));
        });
        waitForFocus(figure.getAxisCanvas());
        settle();
        assertEquals(1, sent.size());
        // The control string now holds the edited text, "Title" plus " 2".
        assertArrayEquals(new String[] {"Title 2"}, title.getControlString());
    }
}
