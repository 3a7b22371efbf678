/*
 * Adapts an object of unknown type to LicenseActions by calling public methods of the same name on
 * it through reflection. Each method looks up its target by name and exact parameter types on the
 * wrapped object's runtime class, invokes it, and keeps the result only if it has the expected
 * type. A missing method, an access failure or an exception thrown by the target is logged at fine
 * level. The method then returns its default, false or an empty action array.
 */
package com.mathworks.mde.vrd;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;

final class ProxyLicenseActions implements LicenseActions
{
    private static final Logger log = Logger.getLogger(ProxyLicenseActions.class.getName());

    private final Object real;
    private final Class realClazz;

    ProxyLicenseActions( Object real )
    {
        this.real = real;
        // The runtime class is taken once here; a null real would make getClass throw.
        this.realClazz = real.getClass();
    }

    public boolean isEnabled()
    {
        boolean enabled = false;

        try
        {
            Method method = realClazz.getMethod("isEnabled");
            Object o = method.invoke(real);
            // A null or non-Boolean result leaves the false default.
            if (o instanceof Boolean)
            {
                enabled = ((Boolean)o).booleanValue();
            }
        }
        catch (IllegalAccessException e)
        {
            log.fine(e.getMessage() );
        }
        catch (InvocationTargetException e)
        {
            log.fine(e.getMessage() );
        }
        catch (NoSuchMethodException e)
        {
            log.fine(e.getMessage() );
        }

        return enabled;
    }

    public boolean startup(Frame owner)
    {
        boolean success = false;

        try
        {
            // getMethod matches parameter types exactly, so the target must declare startup(Frame)
            // itself, not startup with a supertype or subtype of Frame.
            Method method = realClazz.getMethod("startup", new Class[]{Frame.class});
            Object o = method.invoke(real, new Object[]{owner});
            if (o instanceof Boolean)
            {
                success = ((Boolean)o).booleanValue();
            }
        }
        catch (IllegalAccessException e)
        {
            log.fine(e.getMessage() );
        }
        catch (InvocationTargetException e)
        {
            log.fine(e.getMessage() );
        }
        catch (NoSuchMethodException e)
        {
            log.fine(e.getMessage() );
        }

        return success;
    }

    public Action[] getActions(ResourceBundle localizer)
    {
        Action[] actions = new Action[0];

        try
        {
            Method method = realClazz.getMethod("getActions", new Class[]{ResourceBundle.class});
            Object o = method.invoke(real, new Object[]{localizer});
            // Accepts an array of Action or of any Action subtype, and returns that array itself,
            // not a copy.
            if (o instanceof Action[])
            {
                actions = (Action[])o;
            }
        }
        catch (IllegalAccessException e)
        {
            log.fine(e.getMessage() );
        }
        catch (InvocationTargetException e)
        {
            log.fine(e.getMessage() );
        }
        catch (NoSuchMethodException e)
        {
            log.fine(e.getMessage() );
        }

        return actions;
    }

    public boolean doesSeparatorFollow(Action action)
    {
        boolean follows = false;

        try
        {
            // Same lookup, invoke and type-check pattern as isEnabled, passing the action as the
            // single argument.
            Method method = realClazz.getMethod("doesSeparatorFollow", new Class[]{Action.class});
            Object o = method.invoke(real, new Object[]{action});
            if (o instanceof Boolean)
            {
                follows = ((Boolean)o).booleanValue();
            }
        }
        catch (IllegalAccessException e)
        {
            log.fine(e.getMessage() );
        }
        catch (InvocationTargetException e)
        {
            log.fine(e.getMessage() );
        }
        catch (NoSuchMethodException e)
        {
            log.fine(e.getMessage() );
        }

        return follows;
    }
}
