/*
 * Collects diagnostic messages while plugin XML is checked, instead of failing on the first
 * problem. Each check method reads attributes or children from an XMLReader and, on a problem,
 * appends a PluginDiagnosticMessage built with the PluginReaderStack as context. Key uniqueness is
 * tracked per element name in a map of sets that persists across calls until flushKeyNamespace
 * clears one name. getMessages returns a copy sorted by text, in which messages with identical
 * text collapse into one.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.XMLReader;
import com.mathworks.util.ParameterRunnable;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 *
 * Tracks diagnostic messages as well as unique key values for different
 * element types.
 *
 */
final class PluginProblemTracker {
    /**
     * Element name to the keys already seen under that name. The set for a name is created on the
     * first key seen for it.
     */
    private final Map<String, Set<String>> fKeysByElementName = new TreeMap<String, Set<String>>();
    /**
     * Messages in the order they were added; duplicates are kept here and only merged in
     * getMessages.
     */
    private final List<PluginDiagnosticMessage> fMessages = new Vector<PluginDiagnosticMessage>();

    /**
     * Check the 'key' attribute of a given element--make sure it exists,
     * and is unique for that element name (namespace per XML element name
     * type)
     * @param argStack context for the error message
     * @param argReader the element
     */
    public void checkKey(PluginReaderStack argStack, XMLReader argReader) {
        // A missing key yields one message and skips the uniqueness and resource checks. A present
        // key is checked for duplicates and for a resource string independently, so one element
        // can add two messages.
        String aKey = argReader.readAttribute("key");
        if (aKey == null) {
            fMessages.add(new PluginDiagnosticMessage(argStack, "Missing key on " + argReader.getCurrentElementName() + " element"));
        } else {
            String aElemName = argReader.getCurrentElementName();
            Set<String> aUnique = fKeysByElementName.get(aElemName);
            
            if (aUnique == null) {
                aUnique = new TreeSet<String>();
                fKeysByElementName.put(aElemName, aUnique);
            }
            // For example, a second target element with key "a" adds "Duplicate target key: a";
            // adding it again to the set changes nothing.
            if (aUnique.contains(aKey)) {
                fMessages.add(new PluginDiagnosticMessage(argStack, "Duplicate " + aElemName + " key: " + aKey));
            }
            aUnique.add(aKey);
            // getResource searches the stack's bundles in order and returns null when none has the
            // key, so this reports keys with no text in any bundle.
            if (argStack.getResource(aKey) == null) {
                fMessages.add(new PluginDiagnosticMessage(argStack, "Missing resource string: '" + aKey + "' for " + argReader.getCurrentElementName()));
            }
        }
    }
    
    /**
     * Check that a given attribute is present.
     * @param argStack
     * @param argReader
     * @param argAttribute
     */
    public void checkRequiredAttribute(PluginReaderStack argStack,
                                       XMLReader argReader,
                                       String argAttribute) {
        String aAttrVal = argReader.readAttribute(argAttribute);    
        // A value of only whitespace counts as missing; for example, name="  " trims to an empty
        // string and is reported. The element's key, when present, is added to identify it.
        if (aAttrVal == null || aAttrVal.trim().length() == 0) {
            fMessages.add(new PluginDiagnosticMessage(argStack, "Missing required attribute '" + argAttribute + "' on "
                + argReader.getCurrentElementName() + (argReader.readAttribute("key") != null ?
                        " with key '" + argReader.readAttribute("key") + "'" : "")));
        }
    }

    /**
     * Check that a given section is present.
     * @param argStack
     * @param argParent
     * @param argSection
     * @param argChild
     */
    public void checkRequiredSection(PluginReaderStack argStack, 
                                     XMLReader argParent,
                                     String argSection,
                                     XMLReader argChild) {
        // Only presence is checked; the parent's key, if any, names the element in the message.
        if (!argChild.isPresent()) {
            String aKey = argParent.readAttribute("key");
            fMessages.add(new PluginDiagnosticMessage(argStack, "Missing '"
                + argSection + "' section for " + argParent.getCurrentElementName() +
                (aKey == null ? "" : " with key '" + aKey + "'")));
        }
    }

    /**
     * Ensure the 'type' attribute for parameters is good.
     * @param argStack
     * @param argReader
     */
    public void checkType(PluginReaderStack argStack, XMLReader argReader) {
        String aType = argReader.readAttribute("type");
        String aKey = argReader.readAttribute("key");

        if (aType == null) {
            fMessages.add(new PluginDiagnosticMessage(argStack, "Missing type for param" +
                (aKey == null ? "" : " with key '" + aKey + "'")));
        } else {
            try {
                // The value is upper-cased in a fixed locale and hyphens become underscores before
                // the enum lookup, so "multi-line" is looked up as MULTI_LINE. An unknown name
                // makes valueOf throw, which is caught and falls through to the invalid-type
                // message.
                if (BuildTargetParameter.Type.valueOf(aType.toUpperCase(Locale.ENGLISH).replace('-', '_')) != null) {
                    return;
                }
            } catch (Exception x) {
            }
            fMessages.add(new PluginDiagnosticMessage(argStack, "Invalid type '" + aType + "' for param" +
                (aKey == null ? "" : " with key '" + aKey + "'")));
        }
    }

    /**
     * Ensure that the build section looks correct.
     * @param argStack
     * @param argTargetKey
     * @param argBuild
     */
    public void checkBuildSection(final PluginReaderStack argStack, final String argTargetKey,
                                  final XMLReader argBuild) {
        // An empty build section gives a single message, and the per-element loop is skipped.
        if (!argBuild.getChild().isPresent()) {
            fMessages.add(new PluginDiagnosticMessage(argStack,   "Empty build section for target" + (argTargetKey == null ? "" : " with key '" + argTargetKey + "'")));
            return;
        }
        argBuild.loop(
            new ParameterRunnable<XMLReader>() {
                public void run(final XMLReader argReader) {
                    String aElemName = argReader.getCurrentElementName();
                    if (aElemName.equals("validation")
                        || aElemName.equals("ant")
                        || aElemName.equals("matlab")
                        || aElemName.equals("function")) {
                        return;
                    } else {
                        // An element name outside the fixed list is accepted only if some function
                        // child of this same build section has a name attribute equal to it. For
                        // example, a compile element passes when a function with name="compile"
                        // exists. The scan walks the function siblings with next().
                        XMLReader aCandidate = argBuild.getChild("function");
                        while (aCandidate.isPresent()) {
                            if (aCandidate.readAttribute("name") != null && aCandidate.readAttribute("name").equals(aElemName)) {
                                return;
                            }
                            aCandidate = aCandidate.next();
                        }
                    }
                    // One message is added per offending element, but they all share the same
                    // text, so getMessages reports it once.
                    fMessages.add(new PluginDiagnosticMessage(argStack, "Build section should contain nothing but "
                        + "'validation', 'ant', 'matlab', 'function'" + " elements or function invocations"
                        + (argTargetKey == null ? "" : " for target with key '" + argTargetKey + "'")));
                }
            }, new String[0]
        );
    }

    /**
     * Flush everything for the element name.
     * @param argNamespace <tt>target</tt>, for example
     */
    public void flushKeyNamespace(String argNamespace) {
        // Later keys under this element name are then no longer reported as duplicates of earlier
        // ones.
        fKeysByElementName.remove(argNamespace);
    }

    /**
     * Add some other message.
     * @param argMessage the message
     */
    public void addMessage(PluginDiagnosticMessage argMessage) {
        fMessages.add(argMessage);
        
    }

    /**
     * Get messages in sorted order for printing
     *
     * @return everything we've got
     */
    public Collection<PluginDiagnosticMessage> getMessages() {
        // Comparing by text alone makes messages with equal text count as equal, so only one of
        // them is kept. The result is a new set, so changing it does not affect fMessages.
        Set<PluginDiagnosticMessage> sorted = new TreeSet<PluginDiagnosticMessage>(new Comparator<PluginDiagnosticMessage>() {
            public int compare(PluginDiagnosticMessage argM1, PluginDiagnosticMessage argM2) {
                return argM1.getText().compareTo(argM2.getText());
            }
        });
        sorted.addAll(fMessages);
        return sorted;
    }
}
