/*
 * Base class for the tool's actions. The constructor stores the given key under ACTION_NAME, then
 * fills the standard Swing action values, a mnemonic and a keystroke from resource strings named
 * key plus a suffix such as "Label" or "Tip". Each lookup sits in its own try block, so a missing
 * resource leaves only that value unset. Subclasses implement init to receive the window they act
 * on.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

abstract class DiscAction extends MJAbstractAction
{
  // properties
  public static final String ACTION_NAME = "action_name";
  public static final String STATE = "state";
  public static final String MNEMONIC = "mnemonic";
  public static final String SHORTCUT = "shortcut";

  // methods
  public DiscAction( String name)
  {
    super();

    putValue( ACTION_NAME,	name);

    try
    {
      putValue( Action.NAME, MdlDisc.getString( name + "Label"));
    } catch (MissingResourceException ex)
      {}

    try
    {
      String icon = MdlDisc.getString( name + "Icon");
      // The icon path is resolved relative to the concrete subclass's class through getClass().
      putValue( Action.SMALL_ICON,
          new ImageIcon( getClass().getResource( icon)));
    } catch (MissingResourceException ex)
      {}

    try
    {
      putValue( Action.SHORT_DESCRIPTION, MdlDisc.getString( name + "Tip"));
    } catch (MissingResourceException ex)
      {}

    try
    {
      putValue( Action.LONG_DESCRIPTION, MdlDisc.getString( name + "Flyby"));
    } catch (MissingResourceException ex)
      {}

    try
    {
      String tmp = MdlDisc.getString( name + "Mnemonic");
      // Only a one-character resource becomes a mnemonic; empty or longer values are ignored.
      if (tmp.length() == 1)
      {
        putValue( MNEMONIC, new Character( tmp.charAt( 0)));
      }
    } catch (MissingResourceException ex)
      {}

    try
    {
      String keys[];
      String tmp = MdlDisc.getString( name + "Shortcut");
      // The shortcut text lists modifiers joined by '+' with the key last. For example,
      // "CTRL+SHIFT+S" ORs the CTRL_MASK and SHIFT_MASK values read by reflection, then uses VK_S
      // as the key code.
      keys = Util.tokenize( tmp, "+");
      int keystroke = 0;
      if (keys.length > 0)
      {
        // This throwaway KeyEvent only supplies a Class object and an instance for the field
        // reads; the fields are static, so the instance's values do not matter.
        KeyEvent kevnt = new KeyEvent( new MJButton(),
            0, 0L, 0,
            KeyEvent.VK_UNDEFINED);
        Class kcl = kevnt.getClass();
        for (int i = 0; i < keys.length - 1; i++)
        {
          keystroke |= kcl.getField( keys[i] + "_MASK").getInt( kevnt);
        }

        putValue( SHORTCUT, KeyStroke.getKeyStroke(
            kcl.getField( "VK_" + keys[keys.length - 1]).getInt( kevnt),
            keystroke));
      }
    } catch (MissingResourceException | NoSuchFieldException | IllegalAccessException ex)
    {}
  }

  public void actionPerformed( ActionEvent e)
  {
    // ActionEvent does not implies anything for the static instances
  }

  public abstract void init( MdlDiscWindow fMdlDiscWindow);

}
