/*
 * Holds the fixed definition of a deployment target: identity and help texts, icon, parameter
 * sets, file sets, build and package scripts, package types, validator, resources, XSL names,
 * deliverables and workflow. The constructor copies the lists and the attribute map, and the list
 * getters return fresh copies, so the definition cannot be altered through them. Queries that
 * depend on a project, such as whether the target or a package type is enabled, evaluate their
 * conditions against that project. Validation is delegated to the optional validator.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.ConfigurationValidator;
import com.mathworks.matlab.api.deploytool.Severity;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.matlab.api.deploytool.XmlReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Represents information specific to the target environment.
 */
public final class Target {

    private final String fKey;
    private final String fName;
    private final String fProductName;
    private final String fLicenseName;
    private final String fHelpMapPath;
    private final String fHelpTopicKey;
    private final String fPluginDefinition;
    private final DynamicTargetScript fBuildScript;
    private final DynamicTargetScript fPackageScript;
    private final DynamicTargetAttribute fEnable;
    private final List<PackageType> fPackageTypes;
    private final Icon fIcon;
    private final List<ParamSet> fParameters;
    private final List<FileSetDefinition> fFileSets;
    private final Map<String,String> fExtraAttributes;
    private final ConfigurationValidator fValidator;
    private final ResourceStringProvider fResources;

    private final String fProjectXslOut;
    private final String fProjectXslIn;
    private final DynamicFileSubset fBuildDeliverables;
    private final Workflow fWorkflow;

    public Target(String key,
                  String name,
                  String productName,
                  String licenseName,
                  String helpMapPath,
                  String helpTopicKey,
                  String pluginDefinition,
                  Icon icon,
                  DynamicTargetAttribute enabled,
                  List<ParamSet> parameters,
                  List<FileSetDefinition> fileSets,
                  Map<String, String> extraAttributes,
                  DynamicTargetScript buildScript,
                  List<PackageType> packageTypes,
                  DynamicTargetScript packageScript,
                  ConfigurationValidator validator,
                  ResourceStringProvider resources,
                  String projectXslOut,
                  String projectXslIn,
                  DynamicFileSubset kits,
                  Workflow workflow) {

        fKey = key;
        fName = name;
        fIcon = icon;
        fLicenseName = licenseName;
        fHelpMapPath = helpMapPath;
        fHelpTopicKey = helpTopicKey;
        fPluginDefinition = pluginDefinition;
        fEnable = enabled;
        fProductName = productName;

        fProjectXslOut = projectXslOut;
        fProjectXslIn = projectXslIn;
        fBuildScript = buildScript;

        // Copies into Vectors, so the source lists must be non-null, and later changes to the
        // caller's lists do not reach the target.
        fParameters = new Vector<>(parameters);
        fFileSets = new Vector<>(fileSets);
        // A TreeMap keeps the extra attributes sorted by key, and getExtraAttributes returns them
        // in that order.
        fExtraAttributes = new TreeMap<>(extraAttributes);

        fPackageTypes = new Vector<>(packageTypes);
        fPackageScript = packageScript;
        fValidator = validator;
        fResources = resources;
        fBuildDeliverables = kits;
        fWorkflow = workflow;
    }

    public String getPluginDefinition() { return fPluginDefinition; }
    /**
     * A target without an enable condition is always enabled; otherwise the condition is evaluated
     * as a boolean against the project XML.
     */
    public boolean isEnabled(XmlReader projectData) { return fEnable == null ? true : fEnable.evaluateBoolean(projectData); }
    public String getProjectXslOut() { return fProjectXslOut; }
    public String getProjectXslIn() { return fProjectXslIn; }
    public Icon getIcon() { return fIcon; }
    public String getKey() { return fKey; }
    public String getName() { return fName; }
    public DynamicFileSubset getBuildDeliverables() { return fBuildDeliverables; }
    /**
     * The steps that the workflow dialog takes the project through; a target without a workflow
     * has one without steps.
     */
    public Workflow getWorkflow() { return fWorkflow; }

    /**
     * Searches every param set in order, then each set's params, and returns the first param whose
     * key equals the argument, or null when none does. The comparison is against Param.getKey as
     * it stands.
     */
    public Param getParam(String fullyQualifiedParamKey) {
        for (ParamSet ps : getParamSets()) {
            for (Param param : ps.getParams()) {
                if (param.getKey().equals(fullyQualifiedParamKey)) {
                    return param;
                }
            }
        }
        return null;
    }

    public String getProductName() { return fProductName; }
    public String getLicenseName() { return fLicenseName; }
    public String getHelpMapPath() { return fHelpMapPath; }
    public String getHelpTopicKey() { return fHelpTopicKey; }

    public List<ParamSet> getParamSets() { return new Vector<>(fParameters); }

    /**
     * Returns null when no param set has the key.
     */
    public ParamSet getParamSet(String key) {
        for (ParamSet paramSet : fParameters) {
            if (paramSet.getKey().equals(key)) {
                return paramSet;
            }
        }
        return null;
    }
    public List<FileSetDefinition> getFileSets() { return new Vector<>(fFileSets); }

    /**
     * Returns the first file set whose key equals the argument, or null when none matches.
     */
    public FileSetDefinition getFileSet(String key) {
        for (FileSetDefinition fileSet : fFileSets) {
            if (fileSet.getKey().equals(key)) {
                return fileSet;
            }
        }
        return null;
    }

    public DynamicTargetScript getBuildScript() { return fBuildScript; }
    public DynamicTargetScript getPackageScript() { return fPackageScript; }

    /**
     * Builds a new list on each call, keeping the declared order of the package types that report
     * themselves enabled for the project.
     */
    public List<PackageType> getSupportedPackageTypes(Project project) {
        List<PackageType> supportedPackageTypes = new ArrayList<>();
        for (PackageType packageType : fPackageTypes) {
            if (packageType.isEnabled(project)) {
                supportedPackageTypes.add(packageType);
            }
        }
        return supportedPackageTypes;
    }

    /**
     * Only enabled package types are searched, so the key of a disabled type gives null just like
     * an unknown key.
     */
    public PackageType getPackageTypeByKey(Project project, String key) {
        for (PackageType packageType : getSupportedPackageTypes(project)) {
            if (packageType.getKey().equals(key)) {
                return packageType;
            }
        }
        return null;
    }

    public List<ValidationMessage> validate(Project project) {
        // Without a validator the result is an empty list, never null; otherwise the validator
        // checks the project's configuration.
        return fValidator == null ? new ArrayList<ValidationMessage>(0) : fValidator.validate(project.getConfiguration());
    }

    /**
     * Validates the given configuration rather than the project's own, and the project argument is
     * not consulted. The result is true when there is no validator, when the validator returns
     * null, or when no message has ERROR severity. A single ERROR makes it false, while warnings
     * and other severities do not.
     */
    public boolean isValid(Project project, Configuration config) {
        if (fValidator == null) {
            return true;
        }
        List<ValidationMessage> messages = fValidator.validate(config);
        if (messages == null) {
            return true;
        }
        for(ValidationMessage message : messages) {
            if (message.getSeverity() == Severity.ERROR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a sorted copy, so callers may modify it without touching the target.
     */
    public Map<String, String> getExtraAttributes() { return new TreeMap<>(fExtraAttributes); }
    /**
     * Requires a non-null resource provider; what a missing key returns is left to the provider.
     */
    public String getResourceString(String key) { return fResources.getResource(key); }

    @Override
    public String toString() {
        // The string form is the name alone.
        return getName();
    }

}
