/*
 * Drives a WizardFrame through a three-page IWizardContents on the event thread. Buttons are found
 * by their text, and the page on show is read from the labels in the content pane. Pages keeps a
 * counter that the next and previous panels move and that the availability methods read, so the
 * frame's button states follow it. It also records finish() and the listeners the frame registers,
 * so the test can check the frame hands them back.
 */
package com.mathworks.widgets.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardFrameTest {

    /** Three pages; finishing is possible on the last. */
    static class Pages implements IWizardContents {
        /**
         * Index of the page on show, from 0 to 2. Each panel labels itself with it, which is how
         * page() tells the pages apart.
         */
        int page;
        boolean finished;
        /**
         * Listeners the frame has added. The test expects this list to be empty after finishing,
         * so every add must be matched by a remove.
         */
        final List<ActionListener> listeners = new ArrayList<ActionListener>();

        private JPanel panel() {
            JPanel p = new JPanel();
            p.add(new JLabel("page " + page));
            return p;
        }

        public String getName() { return "Pages"; }
        public Dimension getPreferredSize() { return new Dimension(300, 200); }
        public JPanel getStartupPanel() { return panel(); }
        /**
         * The counter moves before the panel is built, so the returned panel carries the new page
         * number.
         */
        public JPanel getNextPanel() { page++; return panel(); }
        public JPanel getPreviousPanel() { page--; return panel(); }
        /**
         * Next is offered on pages 0 and 1, Back on 1 and 2, and Finish only on 2. With
         * needsBothNextAndFinish false, the test expects no Next button on the last page.
         */
        public boolean isNextAvailable() { return page < 2; }
        public boolean isBackAvailable() { return page > 0; }
        public boolean isFinishAvailable() { return page == 2; }
        public boolean needsBothNextAndFinish() { return false; }
        public boolean isHelpAvailable() { return false; }
        public void showHelp() { }
        public void cancel() { }
        public boolean finish() { finished = true; return true; }
        public void addActionListener(ActionListener l) { listeners.add(l); }
        public void removeActionListener(ActionListener l) { listeners.remove(l); }
    }

    /**
     * Depth-first search for the first button with exactly this text, descending into nested
     * containers. It returns null when none is found, which the test uses to check that a button
     * is absent.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Returns the texts of all labels in the content pane, in component order, as a list string
     * such as "[page 1]". The asserts expect exactly one panel's label to be present.
     */
    private static String page(WizardFrame f) {
        List<String> labels = new ArrayList<String>();
        collect(f.getContentPane(), labels);
        return labels.toString();
    }

    private static void collect(Container c, List<String> labels) {
        for (Component child : c.getComponents()) {
            // A JLabel is recorded and not searched further, while any other container is
            // searched.
            if (child instanceof JLabel) {
                labels.add(((JLabel) child).getText());
            } else if (child instanceof Container) {
                collect((Container) child, labels);
            }
        }
    }

    @Test
    public void stepsThroughItsPagesAndFinishes() throws Exception {
        final Pages pages = new Pages();
        SwingUtilities.invokeAndWait(() -> {
            WizardFrame f = new WizardFrame(pages);
            f.setVisible(true);
            // The frame holds the contents' 300x200 and, below them, the row of buttons.
            assertEquals(200 + button(f, "Cancel").getParent().getParent().getPreferredSize().height, f.getHeight());
            assertEquals("[page 0]", page(f));
            // On page 0, Back exists but is disabled.
            assertFalse(button(f, "< Back").isEnabled());
            button(f, "Next >").doClick();
            assertEquals("[page 1]", page(f));
            assertTrue(button(f, "< Back").isEnabled());
            button(f, "< Back").doClick();
            assertEquals("[page 0]", page(f));
            button(f, "Next >").doClick();
            button(f, "Next >").doClick();
            assertEquals("[page 2]", page(f));
            // On the last page Next is gone rather than disabled, since the search returns null.
            assertEquals(null, button(f, "Next >"));
            button(f, "Finish").doClick();
            assertTrue(pages.finished);
            // After Finish, the frame is no longer displayable and every listener it added to the
            // contents has been removed.
            assertFalse(f.isDisplayable());
            assertTrue(pages.listeners.isEmpty());
        });
    }
}
