/*
 * Tests the shared LayoutClipboard in two setups. In the first, serialized Swing components are
 * pasted into a layout area that has no figure. In the second, a figure-backed area turns copy and
 * paste into engine calls. In both, each repeated paste of one copy is offset 10 pixels further
 * than the last. Without a figure, pastes start at the original position and a new copy starts
 * again there. With a figure, paste is enabled only once the engine's copy callback has delivered
 * the copied objects.
 */
package com.mathworks.ide.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class LayoutClipboardTest {

    @Test
    public void eachRepeatedPasteOfComponentsMovesTenPixelsFurther() throws Exception {
        JButton button = new JButton("OK");
        button.setBounds(5, 5, 40, 20);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The clipboard copies serialized bytes, so the button is written with an
        // ObjectOutputStream first.
        new ObjectOutputStream(bytes).writeObject(button);
        LayoutArea area = new LayoutArea(null);
        LayoutClipboard clipboard = LayoutClipboard.getClipboard();
        assertFalse(clipboard.canPaste(area));

        clipboard.copy(area, bytes.toByteArray());
        for (int i = 0; i < 3; i++) {
            clipboard.paste(area);
        }
        List<Integer> xs = new ArrayList<Integer>();
        for (Component c : area.getComponents()) {
            xs.add(c.getX());
            // The same offset is applied to both x and y.
            assertEquals(c.getX(), c.getY());
        }
        // The first paste keeps the original 5, and each later paste adds 10.
        assertEquals("[5, 15, 25]", xs.toString());

        clipboard.copy(area, bytes.toByteArray());
        clipboard.paste(area);
        assertEquals("a new copy starts again", 5, area.getComponent(3).getX());
    }

    /**
     * A proxy of the given engine object type whose component is a plain button.
     */
    private static class Control extends MObjectProxy {
        Control(int type) {
            init(type, 0);
        }

        protected Component buildComponent() {
            return new JButton();
        }
    }

    @Test
    public void figurePastesAskTheEngineWithGrowingOffsets() throws Exception {
        UDDObject figure = new UDDObject();
        LayoutArea area = new LayoutArea(figure);
        LOControlWrapper panel = new LOControlWrapper(new UDDObject(), new Control(MObjectProxy.ML_HG_UIPANEL), null);
        // The button's wrapper has the panel's wrapper as its parent, and the pastes below target
        // the panel's bean.
        LOControlWrapper button = new LOControlWrapper(new UDDObject(), new Control(MObjectProxy.ML_HG_UICONTROL), panel);
        LayoutClipboard clipboard = LayoutClipboard.getClipboard();
        Matlab.clearCalls();

        clipboard.copy(area, new Object[] {button});
        Matlab.waitForEngine();
        // The copy has only been sent to the engine as a "layoutCopy" call; nothing can be pasted
        // until its callback completes.
        assertFalse("the engine has not answered with the copy", clipboard.canPaste(area));
        Object[] copied = {new UDDObject()};
        Object buffer = new UDDObject();
        CompletionObserver copyDone = null;
        // Picks the callback of the last recorded "layoutCopy" call.
        for (Matlab.Call c : Matlab.calls()) {
            if (c.command.equals("layoutCopy")) {
                copyDone = (CompletionObserver) c.callback;
            }
        }
        // Completes the copy with the copied objects and a buffer as its result, which makes
        // pasting possible.
        copyDone.completed(0, new Object[] {copied, buffer});
        assertTrue(clipboard.canPaste(area));
        assertTrue(area.isPasteEnabled());

        for (int i = 0; i < 3; i++) {
            clipboard.paste(area);
        }
        List<String> pastes = new ArrayList<String>();
        for (Matlab.Call c : Matlab.calls()) {
            if (c.command.equals("layoutPaste")) {
                // Argument 1 of each "layoutPaste" call is the target bean and argument 2 is the
                // offset.
                pastes.add((c.args.get(1) == panel.getBean() ? "panel " : "other ") + c.args.get(2));
            }
        }
        // Engine pastes start at offset 0 and grow by 10, all into the copied button's parent
        // panel.
        assertEquals("[panel 0, panel 10, panel 20]", pastes.toString());
    }
}
