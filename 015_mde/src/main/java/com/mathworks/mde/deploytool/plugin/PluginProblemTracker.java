package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.model.ParamType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects the problems found while a plugin is read, and the keys used so far by each kind of
 * element, which must not repeat until that kind's keys are flushed.
 */
final class PluginProblemTracker {
    /** What a build section may hold besides calls of its functions: what the build script runs or passes over. */
    private static final List<String> BUILD_ELEMENTS = Arrays.asList("validation", "function", "type", "output",
        "command-line-adapter", "matlab", "ant", "copy", "zip", "java");

    private final Map<String, Set<String>> fKeysByElement = new HashMap<String, Set<String>>();
    private final Map<String, PluginDiagnosticMessage> fMessages = new TreeMap<String, PluginDiagnosticMessage>();

    void addMessage(PluginDiagnosticMessage message) {
        if (!fMessages.containsKey(message.getText())) {
            fMessages.put(message.getText(), message);
        }
    }

    /**
     * The problems, sorted by their text; problems with the same text count once.
     */
    Collection<PluginDiagnosticMessage> getMessages() {
        return fMessages.values();
    }

    private void report(PluginReaderStack stack, String text) {
        addMessage(new PluginDiagnosticMessage(stack, text));
    }

    private static String withKey(String key) {
        return key == null ? "" : " with key '" + key + "'";
    }

    /**
     * The element needs a key that its kind has not used yet and that names a resource string.
     */
    void checkKey(PluginReaderStack stack, XmlReader element) {
        final String key = element.readAttribute("key");
        final String name = element.getCurrentElementName();
        if (key == null) {
            report(stack, "Missing key on " + name + " element");
            return;
        }
        Set<String> used = fKeysByElement.get(name);
        if (used == null) {
            used = new HashSet<String>();
            fKeysByElement.put(name, used);
        }
        if (!used.add(key)) {
            report(stack, "Duplicate " + name + " key: " + key);
        }
        if (stack.getResource(key) == null) {
            report(stack, "Missing resource string: '" + key + "' for " + name);
        }
    }

    void flushKeyNamespace(String elementName) {
        fKeysByElement.remove(elementName);
    }

    void checkRequiredAttribute(PluginReaderStack stack, XmlReader element, String attribute) {
        final String value = element.readAttribute(attribute);
        if (value == null || value.trim().length() == 0) {
            report(stack, "Missing required attribute '" + attribute + "' on " + element.getCurrentElementName()
                          + withKey(element.readAttribute("key")));
        }
    }

    void checkRequiredSection(PluginReaderStack stack, XmlReader parent, String section, XmlReader child) {
        if (!child.isPresent()) {
            report(stack, "Missing '" + section + "' section for " + parent.getCurrentElementName()
                          + withKey(parent.readAttribute("key")));
        }
    }

    /**
     * A param's type must name one of the parameter types, written in lower case with '-'.
     */
    void checkType(PluginReaderStack stack, XmlReader param) {
        final String type = param.readAttribute("type");
        if (type == null) {
            report(stack, "Missing type for param" + withKey(param.readAttribute("key")));
            return;
        }
        try {
            ParamType.valueOf(type.toUpperCase(Locale.ENGLISH).replace('-', '_'));
        } catch (IllegalArgumentException e) {
            report(stack, "Invalid type '" + type + "' for param" + withKey(param.readAttribute("key")));
        }
    }

    /**
     * A build section holds the elements that the build script knows and calls of the functions it
     * defines; an empty one is a problem of its own.
     */
    void checkBuildSection(final PluginReaderStack stack, final String targetKey, final XmlReader build) {
        if (!build.getChild().isPresent()) {
            report(stack, "Empty build section for target" + withKey(targetKey));
            return;
        }
        final Set<String> functions = new HashSet<String>();
        build.loop(function -> functions.add(function.readAttribute("name")), "function");
        build.loop(command -> {
            final String name = command.getCurrentElementName();
            if (!BUILD_ELEMENTS.contains(name) && !functions.contains(name)) {
                report(stack, "Build section should contain nothing but " + BUILD_ELEMENTS
                              + " elements or function invocations" + (targetKey == null ? "" : " for target with key '" + targetKey + "'"));
            }
        });
    }
}
