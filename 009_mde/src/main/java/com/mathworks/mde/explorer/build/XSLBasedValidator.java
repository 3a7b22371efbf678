/*
 * Checks a build configuration by running an XSL stylesheet over its build input XML and turning
 * each "false" element in the output into a validation message. The stylesheet is wrapped once at
 * construction. The reader stack saved then resolves message keys to text when validate runs.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.DynamicBuildConfiguration;
import com.mathworks.api.explorer.DynamicBuildConfigurationValidator;
import com.mathworks.api.explorer.DynamicBuildValidationMessage;
import com.mathworks.api.explorer.Project;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.xml.XMLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.SAXException;

final class XSLBasedValidator implements DynamicBuildConfigurationValidator {
    private final String fXsl;
    private final PluginReaderStack fReaderStack;

    XSLBasedValidator(String xsl, PluginReaderStack argReaderStack) {
        // Wrapping happens once here, so each validate call reuses the full stylesheet.
        fXsl = XMLBuildTargetReader.normalizeXsl(xsl);
        fReaderStack = argReaderStack;
    }

    public List<DynamicBuildValidationMessage> validate(Project argProject,
                                                        final DynamicBuildConfiguration argConfiguration) {
        // The configuration must be a DynamicBuildConfigurationImpl, or this cast throws
        // ClassCastException.
        String xml = DynamicBuildUtils.createBuildInput(argProject, (DynamicBuildConfigurationImpl)argConfiguration);

        try {
            XMLReader validatorOutput = new XMLReaderImpl(XMLUtils.transform(xml, fXsl));
            final List<DynamicBuildValidationMessage> result = new Vector<DynamicBuildValidationMessage>();

            validatorOutput.loop(new ParameterRunnable<XMLReader>() {
                public void run(XMLReader argReader) {
                    String keyStr = argReader.readAttribute("message");
                    String severityStr = argReader.readAttribute("severity");
                    String param = argReader.readAttribute("param");

                    // A malformed output element throws IllegalStateException, which is not caught
                    // below, so it reaches the caller.
                    if (keyStr == null)
                        throw new IllegalStateException("XSL validation logic generated a problem with no message");

                    if (severityStr == null)
                        throw new IllegalStateException("XSL validation logic generated a problem with no severity");

                    // severity="warning" maps to WARNING. An unknown name makes valueOf throw
                    // IllegalArgumentException, which is also not caught here.
                    DynamicBuildValidationMessage.Severity severity = DynamicBuildValidationMessage.Severity.valueOf(severityStr.toUpperCase(Locale.ENGLISH));

                    // The message text comes from the resource for the key, looked up through the
                    // stack saved at construction.
                    String message = fReaderStack.getResource(keyStr);
                    if (message == null)
                        throw new IllegalStateException("XSL validation logic generated message key " + keyStr + " with no corresponding text resource");

                    // A param named in the output must exist on the configuration's target.
                    if (param != null && DynamicBuildUtils.findParameterByKey(((DynamicBuildConfigurationImpl)argConfiguration).getTarget(), param) == null)
                        throw new IllegalStateException("XSL validation logic generated message against nonexistent param key " + param);

                    result.add(new DynamicBuildValidationMessage(severity, message, param));
                }
            }, "false");

            return result;
        } catch (IOException ex) {
            Log.logException(ex);
            return null;
        } catch (SAXException ex) {
            Log.logException(ex);
            return null;
        }
    }
}
