// Stand-in for the maker's widget library FindDialog: a small find dialog for a registered client, titled
// Find (Find & Replace where it replaces) and the client's title, with a labelled text field, the place
// searched (the client's first name), match-case, whole-word and wrap-around choices, and Find Next / Find
// Previous buttons that send FindEvents to the client. A client registered as one that can replace (value 1)
// also gets a labelled replace field and Replace / Replace All buttons. The dialog is the client's find
// parent listener while it is open: the client may change its search string, and closes it when it closes.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FindDialog extends JDialog implements FindParentListener {
    public static final int MATCH_CASE = 1;
    public static final int WHOLE_WORD = 2;
    public static final int WRAP_AROUND = 4;
    public static final int BACKWARD = 8;

    private static final Map<FindClientInterface, String> sRegistered = new HashMap<FindClientInterface, String>();
    private final JTextField fText = new JTextField(24);
    private final JCheckBox fMatchCase = new JCheckBox("Match case");
    private final JCheckBox fWholeWord = new JCheckBox("Whole word");
    private final JCheckBox fWrap = new JCheckBox("Wrap around");
    private final JTextField fReplace = new JTextField(24);
    private static final Map<String, FindClientInterface> sDynamic = new HashMap<String, FindClientInterface>();
    private static final Map<FindClientInterface, Integer> sReplacing = new HashMap<FindClientInterface, Integer>();
    private static final Map<FindClientInterface, String[]> sNames = new HashMap<FindClientInterface, String[]>();

    private FindDialog(Window owner, final FindClientInterface client, String text, int options) {
        super(owner, (replaces(client) ? "Find & Replace" : "Find")
              + (sRegistered.get(client) == null ? "" : " - " + sRegistered.get(client)), ModalityType.MODELESS);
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
        JPanel labels = new JPanel(new java.awt.GridLayout(0, 1, 0, 4));
        JPanel fields = new JPanel(new java.awt.GridLayout(0, 1, 0, 4));
        labels.add(label("Find what:", fText));
        fields.add(fText);
        if (replaces(client)) {
            fReplace.setName("ReplaceText");
            labels.add(label("Replace with:", fReplace));
            fields.add(fReplace);
            JButton replace = new JButton("Replace");
            replace.setName("ReplaceButton");
            replace.addActionListener(e -> client.replace(new FindEvent(this, fText.getText(), getOptions(), fReplace.getText())));
            JButton replaceAll = new JButton("Replace All");
            replaceAll.setName("ReplaceAllButton");
            replaceAll.addActionListener(e -> client.replaceAll(new FindEvent(this, fText.getText(), getOptions(), fReplace.getText())));
            buttons.add(replace);
            buttons.add(replaceAll);
        }
        String[] names = sNames.get(client);
        if (names != null && names.length > 0) {
            labels.add(new JLabel("Look in:"));
            fields.add(new JLabel(names[0]));
        }
        JPanel form = new JPanel(new BorderLayout(6, 0));
        form.add(labels, BorderLayout.WEST);
        form.add(fields, BorderLayout.CENTER);
        getContentPane().add(form, BorderLayout.NORTH);
        getContentPane().add(choices, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(next);
        pack();
        setLocationRelativeTo(owner);
        client.addFindParentListener(this);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent e) {
                client.removeFindParentListener(FindDialog.this);
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Whether the client was registered as one that can replace (value 1). */
    private static boolean replaces(FindClientInterface client) {
        return Integer.valueOf(1).equals(sReplacing.get(client));
    }

    private static JLabel label(String text, Component field) {
        JLabel label = new JLabel(text);
        label.setLabelFor(field);
        return label;
    }

    /** The text to find. */
    public String getText() {
        return fText.getText();
    }

    public void setSearchString(String text) {
        fText.setText(text);
    }

    public void closing(FindClientInterface client) {
        dispose();
    }

    public void docked(FindClientInterface client) {
    }

    public void undocked(FindClientInterface client) {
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

    public static void registerComponent(FindClientInterface client, String[] names, int options) {
        registerComponent(client, names, options, null);
    }

    public static void registerComponent(FindClientInterface client, String[] names, int options, String title) {
        sRegistered.put(client, title);
        sReplacing.put(client, options);
        sNames.put(client, names);
    }

    /** Registers a client under a key, in place of the one registered under it before. */
    public static void registerDynamicComponent(String key, FindClientInterface client, String[] names, int options, String title) {
        unregisterDynamicComponent(key);
        sDynamic.put(key, client);
        registerComponent(client, names, options, title);
    }

    public static void unregisterDynamicComponent(String key) {
        FindClientInterface client = sDynamic.remove(key);
        if (client != null) {
            unregister(client);
        }
    }

    public static void unregister(FindClientInterface client) {
        sRegistered.remove(client);
        sReplacing.remove(client);
        sNames.remove(client);
    }

    /** Whether the dialog is moving to another client's window: never here, the dialog stays with its client. */
    public static boolean isReparenting() {
        return false;
    }
}
