/*
 * Checks that DOMManager2 and DragManager, given an event and one of their own inner call objects
 * through propogate, invoke the matching method on each registered listener. A DOMAdapter that
 * overrides two methods writes into a shared list. The drag listener stores the dropped event in a
 * one-element array because the anonymous class cannot assign a local variable.
 */
package com.melralix.event.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.melralix.event.DOMAdapter;
import com.melralix.event.DOMEvent;
import com.melralix.event.DragEvent;
import com.melralix.event.DragListener;

import java.awt.Canvas;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The managers hand each event of the native side to the listener method it stands for. */
public class EventListenerManagerTest {

    @Test
    public void domAndDragEventsReachTheirListenerMethods() {
        final List<String> calls = new ArrayList<String>();
        DOMManager2 dom = new DOMManager2();
        DOMAdapter listener = new DOMAdapter() {
            public void onCheckBoxChecked(DOMEvent event) {
                calls.add("checked " + event.getID());
            }

            public void onButtonClicked(DOMEvent event) {
                calls.add("clicked " + event.getID());
            }
        };
        dom.addListener(listener);
        // A null listener is registered too, and later propagation must still reach the real
        // listener without failing.
        dom.addListener(null);
        DOMEvent event = new DOMEvent(this);
        event.setID("box");
        // One event object is reused, so its ID is set before each propogate call.
        dom.propogate(dom.new CheckBoxChecked(), event);
        event.setID("ok");
        dom.propogate(dom.new ButtonClicked(), event);
        // No unchecking method is overridden, so this call adds nothing to calls.
        dom.propogate(dom.new CheckBoxUnchecked(), event);

        DragManager drag = new DragManager();
        final DragEvent[] dropped = new DragEvent[1];
        drag.addListener(new DragListener() {
            public void onDragEnter(DragEvent e) {
                calls.add("enter");
            }

            public void onDragOver(DragEvent e) {
            }

            public void onDragExit(DragEvent e) {
            }

            public void onDragDrop(DragEvent e) {
                dropped[0] = e;
            }

            public void onDragGesture(DragEvent e) {
            }
        });
        // A drop event with a Canvas as its source. Only onDragDrop keeps anything, and
        // onDragEnter is never triggered because only the drop call is propagated.
        DragEvent drop = new DragEvent(new Canvas(), 4);
        drop.setDropUrl("file:///tmp/a.txt");
        drag.propogate(drag.new OnDragDrop(), drop);

        // Only the two overridden DOM methods have recorded calls, in the order they were
        // propagated.
        assertEquals(java.util.Arrays.asList("checked box", "clicked ok"), calls);
        assertSame(drop, dropped[0]);
        assertEquals("file:///tmp/a.txt", dropped[0].getDropUrl());

        dom.removeListener(listener);
        // After removal the same propagation records nothing, so the count stays at 2.
        dom.propogate(dom.new ButtonClicked(), event);
        assertEquals(2, calls.size());
    }
}
