/*
 * Swing frame that collects a user name and a six-part key and passes them to the native library.
 * A single hidden instance is built in the static initializer and shown through
 * annoyThePoorOldUser. The constructor assembles the user-name row, the key row of six four-column
 * fields and the submit and cancel buttons. registerUser joins the six key fields in order and
 * calls NativeMozillaLibrary.setRegistration with them and the user name.
 */
package com.melralix.linux;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class Registration extends JFrame
{

  /**
   * Shows the singleton frame, which the static initializer has already created when the class
   * loaded.
   */
  public static void annoyThePoorOldUser()
  {
    Registration.singleton.setVisible(true);
  }

  protected Registration()
  {

    // The key fields and the submit button must exist before keyComponents runs, because its
    // listeners are given key[i + 1] and, for the last field, submit.
    for (int i = 0; i < 6; i++)
      key[i] = new JTextField(4);

    submit = new JButton(unscramble(""));
    cancel = new JButton(unscramble(""));

    JPanel panel = new JPanel(new BorderLayout());

    JPanel panel2 = usernameComponents();
    JPanel panel1 = keyComponents();

    // Panels are added through add(String, Component), with region strings produced by unscramble.
    panel.add(unscramble(""), panel2);
    panel.add(unscramble(""), panel1);

    panel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), unscramble("")));

    // Minimum, preferred and maximum sizes are all 200x160, which fixes the size of the entry area
    // inside the 400x240 frame that cannot be resized.
    panel.setMinimumSize(new Dimension(200, 160));
    panel.setPreferredSize(new Dimension(200, 160));
    panel.setMaximumSize(new Dimension(200, 160));

    JPanel panel4 = new JPanel(new BorderLayout());
    JPanel panel5 = buttonComponents();
    panel4.add(unscramble(""), panel5);

    JPanel panel6 = new JPanel(new BorderLayout());
    panel6.add(unscramble(""), panel);
    panel6.add(unscramble(""), panel4);

    setTitle(unscramble(""));
    getContentPane().add(panel6);
    setBackground(Color.lightGray);
    setSize(400, 240);
    setResizable(false);

    setVisible(false);
    return;
  }

  protected JPanel usernameComponents()
  {
    JPanel panel1 = new JPanel(new BorderLayout());
    JPanel panel3 = new JPanel(new FlowLayout(1));
    JPanel panel5 = new JPanel(new FlowLayout(1));

    JLabel label2 = new JLabel(unscramble(""));

    // Font style 0 is plain, and the size is 11 points.
    label2.setFont(new Font(unscramble(""), 0, 11));
    panel3.add(label2);
    panel5.add(username);
    // The listener gets a limit of 8, matching the 8-column user-name field, with key[0] as its
    // target.
    username.addKeyListener(new Registration$LimitField(this, 8, key[0]));

    panel1.add(unscramble(""), panel3);
    panel1.add(unscramble(""), panel5);
    return panel1;
  }

  private JPanel keyComponents()
  {
    JPanel panel1 = new JPanel(new BorderLayout());
    JPanel panel3 = new JPanel(new FlowLayout(1));
    JLabel label2 = new JLabel(unscramble(""));

    label2.setFont(new Font(unscramble(""), 0, 11));
    panel3.add(label2);

    JPanel panel4 = new JPanel(new FlowLayout(1));
    // Each of the six fields gets a listener with limit 4. Fields 0 to 4 name the following field
    // and field 5 names the submit button, with an empty label placed between adjacent fields.
    for (int i = 0; i < 6; i++)
    {
      panel4.add(key[i]);
      if (i != 5)
      {
        key[i].addKeyListener(new Registration$LimitField(this, 4, key[i + 1]));
        panel4.add(new JLabel(""));
      } else
      {
        key[i].addKeyListener(new Registration$LimitField(this, 4, submit));
      }

    }


    panel1.add(unscramble(""), panel3);
    panel1.add(unscramble(""), panel4);
    return panel1;
  }

  private JPanel buttonComponents()
  {
    JPanel panel1 = new JPanel(new BorderLayout());
    JPanel panel2 = new JPanel(new FlowLayout(1));
    submit.setFont(new Font(unscramble(""), 0, 11));
    cancel.setFont(new Font(unscramble(""), 0, 11));

    submit.setPreferredSize(new Dimension(100, 25));
    cancel.setPreferredSize(new Dimension(100, 25));

    panel2.add(submit);
    panel2.add(cancel);

    submit.addActionListener(new df(this));
    cancel.addActionListener(new dg(this));

    panel1.add(unscramble(""), panel2);
    return panel1;
  }

  void registerUser()
  {
    // The key is the six field texts joined with no separator; for example, four characters in
    // each field give a 24-character key.
    NativeMozillaLibrary.setRegistration(
            username.getText(),
            key[0].getText() +
            key[1].getText() +
            key[2].getText() +
            key[3].getText() +
            key[4].getText() +
            key[5].getText());
    return;
  }

  static
  {
    singleton = null;
    // Building the frame here means the Swing components are created when the class is first
    // loaded, on whichever thread triggers that load.
    singleton = new Registration();
  }

  /**
   * XORs each character with one of five fixed keys chosen by its index mod 5, so the same call
   * reverses an encoded string.
   */
  private static String unscramble(String input)
  {
    char chars[] = input.toCharArray();
    int len = chars.length;
    for (int i = 0; i < len; i++)
      chars[i] = (char)(chars[i] ^
              ((i % 5 == 0 ? 5 :
                i % 5 == 1 ? 13 :
                i % 5 == 2 ? 18 :
                i % 5 == 3 ? 118 :
                107)));
    return new String(chars);
  }
  /**
   * Matches the literal 6 used for the key array and the field loops.
   */
  protected final int KEYS = 6;

  protected JTextField username = new JTextField(8);

  protected JTextField key[] = new JTextField[6];

  protected JButton submit;

  protected JButton cancel;

  protected static Registration singleton;

}
