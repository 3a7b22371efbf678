// Stand-in for the maker's widget library FindDialog: a small find dialog for a registered client, with
// a text field, match-case, whole-word and wrap-around choices, and Find Next / Find Previous buttons
// that send FindEvents to the client.
package com.mathworks.widgets.find;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FindDialog extends JDialog {
    public static final int MATCH_CASE = 1;
    public static final int WHOLE_WORD = 2;
    public static final int WRAP_AROUND = 4;
    public static final int BACKWARD = 8;

    private static final Map<FindClientInterface, String> sRegistered = new HashMap<FindClientInterface, String>();
    private final JTextField fText = new JTextField(24);
    private final JCheckBox fMatchCase = new JCheckBox("Match case");
    private final JCheckBox fWholeWord = new JCheckBox("Whole word");
    private final JCheckBox fWrap = new JCheckBox("Wrap around");

    private FindDialog(Window owner, final FindClientInterface client, String text, int options) {
        super(owner, "Find", ModalityType.MODELESS);
        fText.setName("FindText");
        fText.setText(text == null ? "" : text);
        fMatchCase.setSelected((options & MATCH_CASE) != 0);
        fWholeWord.setSelected((options & WHOLE_WORD) != 0);
        fWrap.setSelected((options & WRAP_AROUND) != 0);
        JButton next = new JButton("Find Next");
        next.setName("FindNextButton");
        next.addActionListener(e -> client.findForward(new FindEvent(this, fText.getText(), getOptions())));
        JButton previous = new JButton("Find Previous");
        previous.setName("FindPreviousButton");
        previous.addActionListener(e -> client.findBack(new FindEvent(this, fText.getText(), getOptions())));
        JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choices.add(fMatchCase);
        choices.add(fWholeWord);
        choices.add(fWrap);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(previous);
        buttons.add(next);
        getContentPane().add(fText, BorderLayout.NORTH);
        getContentPane().add(choices, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(next);
        pack();
        setLocationRelativeTo(owner);
    }

    private int getOptions() {
        return (fMatchCase.isSelected() ? MATCH_CASE : 0) | (fWholeWord.isSelected() ? WHOLE_WORD : 0)
            | (fWrap.isSelected() ? WRAP_AROUND : 0);
    }

    /** Shows a find dialog for the client, filled with the text. */
    public static FindDialog invoke(FindClientInterface client, String text, int options) {
        Window owner = client instanceof Component ? SwingUtilities.getWindowAncestor((Component) client) : null;
        FindDialog dialog = new FindDialog(owner, client, text, options);
        dialog.setVisible(true);
        return dialog;
    }

    public static void registerComponent(FindClientInterface client, String[] names, int options, String title) {
        sRegistered.put(client, title);
    }

    public static void unregister(FindClientInterface client) {
        sRegistered.remove(client);
    }

    /** Whether the dialog is moving to another client's window: never here, the dialog stays with its client. */
    public static boolean isReparenting() {
        return false;
    }
}
