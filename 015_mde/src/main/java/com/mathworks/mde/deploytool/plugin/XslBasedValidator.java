/*
 * Runs a plugin's validation stylesheet over a configuration's XML and turns each warning or error
 * element it emits into a ValidationMessage whose text comes from the plugin's resources. Each
 * emitted element must carry a key with a matching resource, and any param it names must exist in
 * the configuration; otherwise validation stops with an IllegalStateException.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.ConfigurationValidator;
import com.mathworks.matlab.api.deploytool.ReadableConfiguration;
import com.mathworks.matlab.api.deploytool.Severity;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class XslBasedValidator implements ConfigurationValidator {
    private final String fXsl;
    private final PluginReaderStack fReaderStack;

    XslBasedValidator(String xmlTransform, PluginReaderStack stack) {
        // The raw transform is completed into a full stylesheet once, at construction, and reused
        // for every validate call.
        this.fXsl = PluginManager.normalizeXsl(xmlTransform, true);
        this.fReaderStack = stack;
    }

    /**
     * Validates the configuration with the plugin's XSL validation logic
     * @param configuration ReadableConfiguration the configuration to validate
     * @return the generated warnings and errors, or null if the XSL output could not be read
     */
    @Override
    public List<ValidationMessage> validate(final ReadableConfiguration configuration) {
        String configurationXml = configuration.getXML();

        try {
            // The configuration's XML is the transform input, and the output is parsed back so its
            // problem elements can be walked.
            XmlReader validationErrors = XmlApi.getInstance().read(XMLUtils.transform(configurationXml, fXsl));
            final List<ValidationMessage> results = new ArrayList<ValidationMessage>();

            // Only elements named warning or error are visited, and the element name itself serves
            // as the severity.
            validationErrors.loop(new XmlLooper() {
                @Override
                public void iterate(XmlReader error) {
                    String resourceKey = error.readAttribute("key");
                    String severity = error.getCurrentElementName();
                    String paramKey = error.readAttribute("param");

                    //Crash for validations that forgot to have anything in them
                    if (resourceKey==null) {
                        throw new IllegalStateException("XSL validation logic generated a problem with no message");
                    }
                    if (severity==null) {
                        throw new IllegalStateException("XSL validation logic generated a problem with no severity");
                    }
                    // Upper-casing uses the English locale so the enum lookup does not depend on
                    // the default locale; for example, warning becomes WARNING. A name with no
                    // matching constant makes valueOf throw IllegalArgumentException.
                    Severity hadForSeverity = Severity.valueOf(severity.toUpperCase(Locale.ENGLISH));
                    // A null result is treated as a missing resource for that key.
                    String translatedMessage = fReaderStack.getResource(resourceKey);
                    if (translatedMessage==null) {
                        throw new IllegalStateException("XSL validation logic generated message key "+resourceKey+" with no corresponding text resource");
                    }
                    if (paramKey!=null) {
                        try {
                            // Serves only as an existence check: the reader is discarded, any
                            // exception counts as an unknown key, and the cause is not kept.
                            configuration.getParamReader(paramKey);
                        } catch (Exception ex) {
                            throw new IllegalStateException("XSL validation logic generated message against nonexistent param key "+paramKey);
                        }
                    }

                    //Create a new ValidationMessage to wrap the result.
                    results.add(new ValidationMessage(hadForSeverity, translatedMessage, paramKey));
                }
            }, "warning", "error");
            // Output with no warning or error elements gives an empty list, which callers must
            // tell apart from the null returned below.
            return results;
        } catch (IOException ex) {
            Log.logException(ex);
            // Only IOException is logged and mapped to null; the IllegalStateExceptions from the
            // looper propagate to the caller.
            return null;
        }
    }
}
