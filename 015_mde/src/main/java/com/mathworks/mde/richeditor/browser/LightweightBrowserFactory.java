/*
 * Creates a LightweightBrowser by obtaining an implementation object and wrapping it in a dynamic
 * proxy. The object comes from a factory looked up by class name, or from a Chromium-backed
 * JxBrowser when that lookup fails. Each interface call on the proxy is forwarded by method name
 * and parameter types, so the object needs only matching methods, not the interface itself.
 */
package com.mathworks.mde.richeditor.browser;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.jxbrowser.chromium.JxBrowser4LightweightBrowser;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LightweightBrowserFactory {

    public static LightweightBrowser createLightweightBrowser() throws BrowserCreationException {
        Object browser = createLightweightBrowserImplementation();
        Class iface = LightweightBrowser.class;
        
        InvocationHandler handler = new LightweightBrowserInvocationHandler(browser);
        // The proxy implements only LightweightBrowser and is defined in that interface's class
        // loader.
        LightweightBrowser proxy = (LightweightBrowser) Proxy.newProxyInstance(iface.getClassLoader(),
                                                                               new Class[] { iface },
                                                                               handler);
        return proxy;
    }
    
    /**
     * InvocationHandler which redirects the method call to the real browser reflectively,
     * so the real browser never has to be cast to LightweightBrowser.
     */
    private static class LightweightBrowserInvocationHandler implements InvocationHandler {
        
        private final Object fRealBrowser;
        
        LightweightBrowserInvocationHandler(Object realBrowser) {
            fRealBrowser = realBrowser;
        }
        
        /**
         * {@inheritDoc}
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // getDeclaredMethod sees only methods declared directly on the object's runtime class,
            // not inherited ones. A method absent there throws NoSuchMethodException.
            return fRealBrowser.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes())
                                          .invoke(fRealBrowser, args);
        }
    }

    private static Object createLightweightBrowserImplementation() throws BrowserCreationException {
        
        try {
            // The target method is static, so invoke receives null. Any failure, from a missing
            // class to an exception inside the factory, is caught as a Throwable and triggers the
            // fallback.
            return Class.forName("com.mathworks.mlwidgets.html.LightweightBrowserFactory")
                        .getMethod("createLightweightBrowser")
                        .invoke(null);
        } catch (Throwable e) {
            // The reflective factory is unavailable; prepare the Chromium component
            // and create the JxBrowser implementation directly.
            HtmlComponentFactory.HtmlComponentType.CHROMIUM.beforeBrowserCreation();
            return new JxBrowser4LightweightBrowser();
        }
    }
}
