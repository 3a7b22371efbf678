/*
 * Static factory with no public constructor that builds the proxy dialog for a wizard, along with
 * the URL its proxy test uses.
 */
package com.mathworks.instwiz.proxy;

import com.mathworks.instwiz.InstWizard;

public class ProxyUIFactory {

    //
    // Constructors
    //

    private ProxyUIFactory() {
    }


    //
    // Public methods
    //

    public static AbstractProxyDialog createProxyDialog(InstWizard app, String url)
    {
        return new DefaultProxyDialog(app,url);
    }
}
