/*
 * Shows the wizard's modal message dialogs and returns the chosen option as an int. show wraps a
 * fixed-width WIEditorPane in a JOptionPane, gets its buttons from WIOptionPaneOptionsFactory
 * through the wizard's button factory, gives them equal widths, and puts the pane in a scrollable,
 * resizable dialog. Each button's action stores its option code as the pane's value, and show
 * reads that value back once the modal dialog closes. When the wizard is not interactive or not
 * visible, the default button's action is fired so that a value is still produced. Each call to
 * show overwrites the static wizard field.
 */
package com.mathworks.instwiz;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Wizard-specific implementation of Swing JOptionPane.
 */
public class WIOptionPane extends JOptionPane {

    /**
     * These wizard-specific option types and result codes lie above JOptionPane's stock constants,
     * which run from -1 to 2. The factory switches on the option types, and the buttons report the
     * result codes.
     */
    public static final int YES_TO_ALL_OPTION = 98;
    public static final int OK_SKIP_OPTION = 97;
    public static final int SKIP_OPTION = 96;
    public static final int NO_TO_ALL_OPTION = 95;
    public static final int YES_TO_ALL_NO_TO_ALL_OPTION = 94;
    public static final int RETRY_IGNORE_CANCEL_OPTION = 93;
    public static final int RETRY_OPTION = 92;
    public static final int IGNORE_OPTION = 91;

    /**
     * Rebuilt by each show call that runs on the event thread.
     */
    private static JOptionPane pane;

    /**
     * Read by paintComponent for the high-contrast setting; set by the constructor and by every
     * show overload.
     */
    private static InstWizard wizard;

    public WIOptionPane(InstWizard app) {
        WIOptionPane.wizard = app;
    }

    /**
     * An initialValue of -1 leaves the first button of the chosen option set as the default.
     */
    public static int show(InstWizard app, String message, String title,
            int messageType, int optionType) {
        WIOptionPane.wizard = app;
        return show(app, message, title, messageType, optionType, -1);
    }

    /**
     * With alwaysWaitForUser false, a non-interactive wizard lets the dialog close itself after
     * the timeout.
     */
    public static int show(InstWizard app, String message, String title,
            int messageType, int optionType, int initialValue) {
        WIOptionPane.wizard = app;
        return show(app, message, title, messageType, optionType, initialValue,
                false);
    }

    public static int show(InstWizard app, String message, String title,
            int messageType, int optionType, int initialValue,
            boolean alwaysWaitForUser) {

        // Swing is built and shown on the event thread only: a caller on another thread waits there.
        if (!SwingUtilities.isEventDispatchThread()) {
            // A one-element array lets the lambda hand the result back, because a lambda may only
            // capture effectively final locals.
            int[] result = new int[1];
            try {
                SwingUtilities.invokeAndWait(() -> result[0] = show(app, message, title, messageType,
                        optionType, initialValue, alwaysWaitForUser));
            } catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
                // An interrupt, or an exception thrown inside the nested call, is rethrown as
                // IllegalStateException with the original as its cause.
                throw new IllegalStateException(e);
            }
            return result[0];
        }
        WIOptionPane.wizard = app;

        WIEditorPane editorPane = new WIEditorPane(app, message) {

            // Only the width is fixed; the height still comes from the editor pane's own preferred
            // size.
            private static final int MAX_WIDTH = 475;

            @Override
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();
                preferredSize.width = MAX_WIDTH;

                return preferredSize;
            }
        };
        // No stock buttons are added, because the wizard's buttons are supplied through setOptions.
        pane = new JOptionPane(editorPane, messageType, JOptionPane.DEFAULT_OPTION, null) {
            @Override
            protected void paintComponent(Graphics g) {
                // WIUtilities paints the background first, and the pane is non-opaque, so the
                // standard painting adds to it.
                WIUtilities.paintComponent(g, this, app.highContrast());
                super.paintComponent(g);
            }
        };
        pane.setUI(new WIOptionPaneUI());
        pane.setOpaque(false);

        WIButtonFactory factory = app.getButtonFactory();
        WIOptions options = new WIOptionPaneOptionsFactory(pane, factory)
                .createOptions(optionType, initialValue);
        AbstractButton[] optionButtons = options.getOptions();

        // give all option buttons the width of the widest one
        int maxWidth = 0;
        // For example, widths of 60, 80 and 75 all become 80, while each button keeps its own
        // height.
        for (AbstractButton next : optionButtons) {
            int width = next.getPreferredSize().width;
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        for (AbstractButton next : optionButtons) {
            Dimension size = next.getPreferredSize();
            next.setPreferredSize(new Dimension(maxWidth, size.height));
        }

        pane.setOptions(optionButtons);
        AbstractButton defaultOption = options.getDefaultOption();
        // Passing the default button here makes it the component that gets focus when the dialog
        // opens.
        pane.setInitialValue(defaultOption);
        final JDialog dialog = pane.createDialog(app, title);
        dialog.setResizable(true);

        /* Add scrollbar support. */
        JScrollPane scroller = new JScrollPane(pane);
        scroller.setBorder(null);
        dialog.setContentPane(scroller);

        // The pane becomes a focus cycle root, and its policy is given the option buttons in
        // display order.
        pane.setFocusCycleRoot(true);
        WIFocusTraversalPolicy focusTraversalPolicy = new WIFocusTraversalPolicy();
        for (AbstractButton next : optionButtons) {
            focusTraversalPolicy.addComponent(next);
        }
        pane.setFocusTraversalPolicy(focusTraversalPolicy);
        // Closing the window does nothing, so the dialog ends only when a button sets the pane's
        // value or the timer disposes it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();

        // When the wizard frame is iconified, the dialog is centered on the screen instead of over
        // the frame.
        if (app.getState() == Frame.ICONIFIED) {
            dialog.setLocationRelativeTo(null);
        } else {
            dialog.setLocationRelativeTo(app);
        }
        dialog.setModal(true);

        boolean visibleFlag = app.getVisibleFlag();

        // If the visible flag is off, the dialog is never shown, and control goes straight to the
        // default-option handling below.
        if (visibleFlag) {
            /*
             * when not interactive, the dialog is disposed automatically
             * after the wizard's timeout has elapsed.
             */
            if (!app.isInteractive() && !alwaysWaitForUser) {
                int visibleMillis = app.getTimeout();
                ActionListener taskPerformer = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        dialog.dispose();
                    }
                };
                // A single-shot Swing timer with the wizard's timeout as its delay in
                // milliseconds. It is started before setVisible blocks, and it fires on the event
                // thread.
                Timer t = new Timer(visibleMillis, taskPerformer);
                t.setRepeats(false);
                t.start();
            }

            // setVisible blocks here until the modal dialog is closed or disposed.
            dialog.setVisible(true);
        }

        // Log the displayed message.
        app.getLogger().log(Level.INFO, message);
        // The value is null or UNINITIALIZED_VALUE when no button was pressed, for example after
        // the timer disposed the dialog or when the dialog was never shown.
        Object selectedValue = pane.getValue();
        if ((selectedValue == null || selectedValue
                .equals(JOptionPane.UNINITIALIZED_VALUE))
                && (!visibleFlag || !app.isInteractive())) {
            // If we're non-interactive, then fire event for default option.
            Action defaultAction = defaultOption.getAction();
            // Firing the default button's action with a null event stores its code on the pane.
            // For example, a YES_NO dialog with initialValue -1 then returns YES_OPTION (0).
            defaultAction.actionPerformed(null);
            selectedValue = pane.getValue();
        }
        // OptionPaneAction stores boxed Integers; any other value, including one still unset,
        // yields -1.
        return (selectedValue instanceof Integer) ? ((Integer) selectedValue)
                .intValue() : -1;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // High contrast counts as off while no wizard has been recorded.
        WIUtilities
                .paintComponent(g, this, wizard != null
                        && wizard.highContrast());
        super.paintComponent(g);
    }
}
