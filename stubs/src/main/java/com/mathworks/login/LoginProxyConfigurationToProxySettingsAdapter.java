// Stand-in for the maker's sign-in framework: turns the proxy configuration into ProxySettings.
package com.mathworks.login;

public class LoginProxyConfigurationToProxySettingsAdapter {
    public LoginProxyConfigurationToProxySettingsAdapter() {
    }

    public LoginProxyConfigurationToProxySettingsAdapter(String endpoint) {
    }

    public ProxySettings adaptProxyConfiguration() {
        return new ProxySettings();
    }
}
