/*
 * Supplies a LicenseActions implementation depending on whether a separately loaded factory class
 * is present. The static block loads that class by name and instantiates it once.
 * getLicenseActions then calls its public getInstance method reflectively and wraps the result in
 * ProxyLicenseActions. When loading, instantiation or the call fails, the exception message is
 * logged at fine level and a NoOpLicenseActions is returned instead.
 */
package com.mathworks.mde.vrd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

public class LicenseActionsFactory
{
    private static final Logger log = Logger.getLogger(LicenseActionsFactory.class.getName());
    private static final String realFactoryClassName =  "com.mathworks.vrd.matlab.LicenseActionsFactory";
    /**
     * Stays null when the class cannot be loaded, and getLicenseActions checks that before any
     * reflection.
     */
    private static Class realFactoryClass = null;
    private static Object realFactory;

    static
    {
        try
        {
            realFactoryClass = Class.forName(realFactoryClassName);
            realFactory = realFactoryClass.newInstance();
        }
        catch (InstantiationException e)
        {
            log.fine(e.getMessage() );
        }
        catch (IllegalAccessException e)
        {
            log.fine(e.getMessage() );
        }
        catch (ClassNotFoundException e)
        {
            log.fine(e.getMessage() );
        }
    }

    public static LicenseActions getLicenseActions()
    {
        // The default, kept on every failure path below.
        LicenseActions licenseActions = new NoOpLicenseActions();

        try
        {
            if (realFactoryClass != null)
            {
                // Looks up a public no-argument getInstance; if there is none, the
                // NoSuchMethodException is caught below and the no-op default is returned.
                Method method = realFactoryClass.getMethod("getInstance");
                if (method != null)
                {
                    Object o = method.invoke(realFactory);

                    licenseActions = new ProxyLicenseActions(o);
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            log.fine(e.getMessage() );
        }
        catch (IllegalAccessException e)
        {
            log.fine(e.getMessage() );
        }
        catch (InvocationTargetException e)
        {
            log.fine(e.getMessage() );
        }

        return licenseActions;
    }
}
