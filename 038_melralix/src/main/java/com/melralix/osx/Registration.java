/*
 * Builds a fixed-size registration window holding a username field, six key fields and two
 * buttons, and passes the entered values to a native library's setRegistration when submitted. A
 * single instance is built once when the class loads and hidden; the static show method only makes
 * it visible. LimitField listeners chain the fields together: a full field hands focus to the next
 * field and finally to the submit button. Each visible string and layout name passes through
 * unscramble first.
 */
package com.melralix.osx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class Registration extends JFrame {
    /**
     * Sets the length of the key array and the bounds of every loop over it, so changing it also
     * changes how many fields the key row holds.
     */
    protected final int KEYS = 6;
    protected JTextField username = new JTextField(8);
    protected JTextField[] key = new JTextField[KEYS];
    protected JButton submit;
    protected JButton cancel;

    /** 
     * Cached dialog instance 
     */
    protected static Registration singleton = null;
    static {
        // Runs at class load, so the whole frame is built before annoyThePoorOldUser can show it,
        // and repeated calls reuse the same window.
        singleton = new Registration();
    }

    protected Registration() {
        int x;

        // Initialise controls
        for (x = 0; x < KEYS; x++) {
            // The key fields and buttons are created before any panel is built, because
            // usernameComponents wires its listener to key[0] and keyPanel wires the last key
            // field to submit.
            key[x] = new JTextField(4);
        }
        submit = new JButton(unscramble(""));
        cancel = new JButton(unscramble(""));

        // Create panel holding details components
        JPanel detailsPanel = new JPanel(new BorderLayout());
        // With BorderLayout the first argument is the constraint name, so every unscrambled name
        // must come out as one BorderLayout accepts.
        detailsPanel.add(unscramble(""), usernameComponents());
        detailsPanel.add(unscramble(""), keyPanel());
        detailsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), unscramble("")));
        // Giving the same minimum, preferred and maximum size keeps the details panel at 200 by
        // 160 whatever layout it sits in.
        detailsPanel.setMinimumSize(new Dimension(200, 160));
        detailsPanel.setPreferredSize(new Dimension(200, 160));
        detailsPanel.setMaximumSize(new Dimension(200, 160));

        // Create panel holding buttons
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(unscramble(""), buttonPanel());

        JPanel root = new JPanel(new BorderLayout());
        root.add(unscramble(""), detailsPanel);
        root.add(unscramble(""), buttons);

        // Create frame
        setTitle(unscramble(""));
        getContentPane().add(root);
        setBackground(Color.lightGray);
        setSize(400, 240);
        setResizable(false);

        // Hide dialog to start with
        setVisible(false);
    }

    protected JPanel usernameComponents() {
        JPanel container = new JPanel(new BorderLayout());
        JPanel labelRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel label = new JLabel(unscramble(""));
        label.setFont(new Font(unscramble(""), Font.PLAIN, 11));
        labelRow.add(label);
        JPanel fieldRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        fieldRow.add(username);
        // When the username reaches 8 characters, further typing moves focus to the first key
        // field.
        username.addKeyListener(new LimitField(8, key[0]));
        container.add(unscramble(""), labelRow);
        container.add(unscramble(""), fieldRow);
        return container;
    }

    private JPanel keyPanel() {
        JPanel container = new JPanel(new BorderLayout());
        JPanel labelRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel label = new JLabel(unscramble(""));
        label.setFont(new Font(unscramble(""), Font.PLAIN, 11));
        labelRow.add(label);
        JPanel keyRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        for (int i = 0; i < KEYS; i++) {
            keyRow.add(key[i]);
            if (i != KEYS-1) {
                // Each key field holds 4 characters and then passes focus on, so a full key is
                // typed as one continuous run across the six fields.
                key[i].addKeyListener(new LimitField(4, key[i+1]));
                // An empty label is added only between fields, not after the last one, as a
                // spacer.
                keyRow.add(new JLabel(""));
            } else {
                // The last field sends focus to submit, so a finished key leaves the user on the
                // submit button.
                key[i].addKeyListener(new LimitField(4, submit));
            }
        }
        container.add(unscramble(""), labelRow);
        container.add(unscramble(""), keyRow);
        return container;
    }

    private JPanel buttonPanel() {
        JPanel container = new JPanel(new BorderLayout());
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.CENTER));

        submit.setFont(new Font(unscramble(""), Font.PLAIN, 11));
        cancel.setFont(new Font(unscramble(""), Font.PLAIN, 11));
        submit.setPreferredSize(new Dimension(100, 25));
        cancel.setPreferredSize(new Dimension(100, 25));
        buttonRow.add(submit);
        buttonRow.add(cancel);
        submit.addActionListener(new da(this));
        cancel.addActionListener(new db(this));
        container.add(unscramble(""), buttonRow);
        return container;
    }

    public static void annoyThePoorOldUser() {
        singleton.setVisible(true);
    }

    /**
     * Joins the six fields in order, so six full fields of 4 characters give a 24-character key.
     */
    void submitRegistration() {
        NativeMozillaLibrary.setRegistration(username.getText(),
                              key[0].getText()+
                              key[1].getText()+key[2].getText()+key[3].getText()+
                              key[4].getText()+key[5].getText());
    }

    /**
     * XORs each character with one of five values chosen by its position modulo 5; position 7, for
     * example, uses 7 % 5 = 2 and so 113. XOR is its own inverse, so running the result through
     * again gives back the input.
     */
    private static String unscramble(String s) {
        char[] c = s.toCharArray();
        int count = c.length;
        char b;
        for (int i = 0; i < count; ++i) {
            switch (i % 5) {
                case 0:
                    b = 80;
                    break;
                case 1:
                    b = 92;
                    break;
                case 2:
                    b = 113;
                    break;
                case 3:
                    b = 114;
                    break;
                default:
                    b = 63;
            }
            c[i] ^= b;
        }
        return new String(c);
    }

    protected class LimitField extends KeyAdapter {
        private int m_noChars;
        private Component autoMove = null;

        public LimitField(int noChars, Component toMove) {
            m_noChars = noChars;
            autoMove = toMove;
        }
        /**
         * Keys outside the accepted set are swallowed by zeroing both their character and their
         * code.
         */
        public void keyPressed(KeyEvent ke) {
            JTextField j = (JTextField)ke.getComponent();
            if (((ke.getKeyChar() > 'a') && (ke.getKeyChar() < 'z'))
              || ((ke.getKeyChar() > 'A') && (ke.getKeyChar() < 'Z'))
              || ((ke.getKeyChar() > '0') && (ke.getKeyChar() < '9'))
              || (ke.getKeyChar() == KeyEvent.VK_BACK_SPACE)
              || (ke.getKeyChar() == KeyEvent.VK_DELETE)
              || (ke.getKeyChar() == KeyEvent.VK_UP)
              || (ke.getKeyChar() == KeyEvent.VK_DOWN)
              || (ke.getKeyChar() == KeyEvent.VK_LEFT)
              || (ke.getKeyChar() == KeyEvent.VK_RIGHT)) {
                // Ok to insert
                if ((j.getText().length() >= m_noChars)
                  && (ke.getKeyChar() != KeyEvent.VK_BACK_SPACE)
                  && (ke.getKeyChar() != KeyEvent.VK_UP)
                  && (ke.getKeyChar() != KeyEvent.VK_DOWN)
                  && (ke.getKeyChar() != KeyEvent.VK_LEFT)
                  && (ke.getKeyChar() != KeyEvent.VK_RIGHT)) {
                    // At the limit, a typing or delete key is swallowed and focus moves on, so the
                    // key that hit the limit is dropped rather than carried into the next field.
                    // For example, typing 'C' into a key field holding "AB12" leaves that field
                    // unchanged and focuses the next one. With no target, the key is not swallowed
                    // here.
                    if (autoMove != null) {
                        ke.setKeyChar((char)0);
                        ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                        autoMove.requestFocus();
                    }
                }
            } else {
                // Not a valid key
                ke.setKeyChar((char)0);
                ke.setKeyCode(KeyEvent.VK_UNDEFINED);
            }
        }
    }
}
