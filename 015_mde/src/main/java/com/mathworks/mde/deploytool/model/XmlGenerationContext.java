package com.mathworks.mde.deploytool.model;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The settings of one generation of a configuration's XML: its flags, the parameters left out,
 * the generated references that stand for files, and the parts already written, which later
 * writes with the same context reuse.
 */
public final class XmlGenerationContext {
    private final Set<XmlGenerationFlag> fFlags = EnumSet.noneOf(XmlGenerationFlag.class);
    private final Set<String> fExcludedParameterKeys = new HashSet<String>();
    private final GeneratedReferenceSet fReferenceSet;
    private final Map<String, String> fXml = new HashMap<String, String>();
    private String fMatlabSection;

    public XmlGenerationContext(XmlGenerationFlag... flags) {
        fReferenceSet = null;
        fFlags.addAll(Arrays.asList(flags));
    }

    public XmlGenerationContext(GeneratedReferenceSet referenceSet) {
        fReferenceSet = referenceSet;
    }

    /**
     * A context like the given one that also leaves out the parameter, as when the parameter's
     * default is computed from the others.
     */
    public XmlGenerationContext(XmlGenerationContext context, String excludedParameterKey) {
        fReferenceSet = context.fReferenceSet;
        fFlags.addAll(context.fFlags);
        fExcludedParameterKeys.addAll(context.fExcludedParameterKeys);
        fExcludedParameterKeys.add(excludedParameterKey);
    }

    public XmlGenerationContext withFlags(XmlGenerationFlag... flags) {
        fFlags.addAll(Arrays.asList(flags));
        return this;
    }

    public boolean hasFlag(XmlGenerationFlag flag) {
        return fFlags.contains(flag);
    }

    public boolean isParameterKeyExcluded(String key) {
        return fExcludedParameterKeys.contains(key);
    }

    public String getXML(String key) {
        return fXml.get(key);
    }

    public void setXML(String key, String xml) {
        fXml.put(key, xml);
    }

    public String getMatlabSection() {
        return fMatlabSection;
    }

    public void setMatlabSection(String xml) {
        fMatlabSection = xml;
    }

    /**
     * The generated reference that stands for the file, or the file itself when there is none.
     */
    public File getReferenceFile(FileSetDefinition fileSet, File file) {
        return fReferenceSet == null ? file : fReferenceSet.getReferenceFile(fileSet, file);
    }
}
