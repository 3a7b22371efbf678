/*
 * Static registry that maps action keys to DiscAction objects and to the UI components ("tools")
 * bound to each key, and keeps those components in step with their action. Registering an action
 * attaches one shared listener instance to it. When that action fires a property change,
 * propertyChange looks up the tools stored under the action's ACTION_NAME value and pushes the
 * enabled flag, the selection state or the menu text onto them. Tools must therefore be registered
 * under the same string that the action holds as ACTION_NAME.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJMenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

class CommandRegistry
  implements PropertyChangeListener
{
  private static Hashtable cmds = new Hashtable();
  private static Hashtable tools = new Hashtable();
  /**
   * The single listener shared by every registered action; it holds no state of its own.
   */
  private static CommandRegistry listener = new CommandRegistry();

  public static void registerAction( String key, Action action)
  {
    cmds.put( key, action);
    // Registering a key again replaces the map entry, but the old action keeps this listener.
    action.addPropertyChangeListener( listener);
  }

  public static DiscAction lookUp( String key)
  {
    return((DiscAction) cmds.get( key));
  }

  /**
   * Appends by copying into an array one element longer, so registration order is kept.
   * Registering the same tool twice stores it twice. For example, two tools under a key give a
   * length-2 array, and a third gives length 3.
   */
  public static void registerTool( String key, Object tool)
  {
    Object newVec[];
    Object val[] = lookUpTool( key);
    if (val == null)
    {
      newVec = new Object[1];
      newVec[0] = tool;
    }
    else
    {
      newVec = new Object[val.length + 1];
      System.arraycopy( val, 0, newVec, 0, val.length);
      newVec[val.length] = tool;
    }
    tools.put( key, newVec);
  }

  public static Object[] lookUpTool( String key)
  {
    Object ret = tools.get( key);
    if (ret == null)
    {
      return( null);
    }
    else
    {
      return( (Object[])ret);
    }
  }

  /**
   * Enumerates the keys of the action table, cmds, not of the tool table.
   */
  public static Enumeration getToolKeys()
  {
    return( cmds.keys());
  }

  /**
   * The tool key comes from the source action's ACTION_NAME value, so events from actions with no
   * tools under that name are ignored. Property names other than the three handled below leave the
   * tools unchanged.
   */
  public void propertyChange( PropertyChangeEvent ev)
  {
    String property = ev.getPropertyName();
    DiscAction mc = (DiscAction) ev.getSource();
    String key = (String) mc.getValue( DiscAction.ACTION_NAME);
    Object val = ev.getNewValue();
    Object t[] = lookUpTool( key);
    if (t==null)
    {
      return;
    }

    for (int i = 0; i < t.length; i++)
    {
      Object tool = t[i];
      // Both "enabled" and STATE carry Boolean values. Their tools must be a JComponent or an
      // AbstractButton, or the cast throws.
      if (property.equals( "enabled"))
      {
        ((JComponent) tool).setEnabled( ((Boolean) val).booleanValue());
        continue;
      }

      if (property.equals( DiscAction.STATE))
      {
        ((AbstractButton) tool).setSelected( ((Boolean) val).booleanValue());
        continue;
      }

      // we only handle a changing name with menuitems.
      if (property.equals( "Name") && (tool instanceof MJMenuItem))
      {
        ((MJMenuItem) tool).setText( (String) val);
        continue;
      }
    }
  }

  /**
   * Builds an action by reflective no-argument construction. A missing class, a failed
   * instantiation or an access error is printed to standard error and yields null, so callers must
   * check the result. A class that is not a DiscAction throws ClassCastException instead.
   */
  public static DiscAction getAction( String className)
  {
    DiscAction discActObj = null;

    try
    {
      Class discActClass = Class.forName( className);
      discActObj = (DiscAction) discActClass.newInstance();
    } catch (ClassNotFoundException e)
      {
        System.err.println( "No such class " + className);
      } catch (InstantiationException e)
      {
        System.err.println( "Error instantiating " + className);
      } catch (IllegalAccessException e)
      {
        System.err.println( "Error accessing " + className);
      } // End try-catch

    return( discActObj);
  }
}
