/*
 * Supplies the proxy settings and validation consumer that the login dialog validation logic asks
 * for. Proxy settings are rebuilt on every call from the web service endpoint when one is set, and
 * otherwise from the adapter's no-argument form. The consumer and the factory that makes it are
 * each created on first use and cached per instance, so later calls return the same consumer.
 */
package com.mathworks.mde.login;

import com.mathworks.login.AbstractDialogValidationStrategy;
import com.mathworks.login.LoginProxyConfigurationToProxySettingsAdapter;
import com.mathworks.login.ProxySettings;
import com.mathworks.login.ValidationConsumer;
import com.mathworks.login.ValidationConsumerFactory;

/**
 * Common base for the MATLAB validation strategies.
 */
public abstract class AbstractMatlabValidationStrategy extends AbstractDialogValidationStrategy {

    private ValidationConsumerFactory fValidationConsumerFactory;
    private ValidationConsumer fValidationConsumer;

    public ProxySettings getProxySettings() {
        // The endpoint decides which adapter constructor runs; a null endpoint selects the
        // no-argument adapter.
        LoginProxyConfigurationToProxySettingsAdapter proxySettingsAdapter =
            getWsEndpoint() != null ?
                new LoginProxyConfigurationToProxySettingsAdapter(getWsEndpoint()) :
                new LoginProxyConfigurationToProxySettingsAdapter();
        return proxySettingsAdapter.adaptProxyConfiguration();
    }

    public ValidationConsumer getValidationConsumer() {
        // Once cached, the consumer's headless or graphical kind stays fixed for this strategy,
        // even if the environment changes later.
        if (fValidationConsumer == null) {
            fValidationConsumer = getValidationConsumerFactory().createValidationConsumer();
        }
        return fValidationConsumer;
    }

    private ValidationConsumerFactory getValidationConsumerFactory() {
        if (fValidationConsumerFactory == null) {
            fValidationConsumerFactory = createValidationConsumerFactory();
        }
        return fValidationConsumerFactory;
    }

    private static ValidationConsumerFactory createValidationConsumerFactory() {
        return new MatlabValidationConsumerFactory();
    }

}
