package com.mathworks.mde.deploytool.model;

import com.mathworks.mwswing.FilePatternFilter;

/**
 * A package option whose file pattern is derived from its extension.
 */
public final class PackageType extends FilePatternFilter
{
    private final String fKey;

    private final String fName;

    private final String fExtension;

    private final DynamicTargetAttribute fEnabled;

    public PackageType(String key, String name, String extension, DynamicTargetAttribute enabled)
    {
        // Parameters must be non-null and non-empty:
        if (key == null || key.length() == 0) { throw new IllegalArgumentException("The key cannot be null or empty"); }
        if (name == null || name.length() == 0) { throw new IllegalArgumentException("The name cannot be null or empty"); }
        if (extension == null || extension.length() == 0) { throw new IllegalArgumentException("The extension cannot be null or empty"); }

        fKey = key;
        fName = name;
        // ensure the extension starts with a dot.
        final String dot = extension.startsWith(".") ? "" : ".";
        fExtension = dot + extension;
        // May be null, which makes the package always enabled.
        fEnabled = enabled;
    }

    public String getKey()
    {
        return fKey;
    }

    public String getName()
    {
        return fName;
    }

    public String getExtension()
    {
        return fExtension;
    }

    /** Returns the name of the package including the extension */
    public String getDescription()
    {
        // Example: name Archive with extension .zip gives "Archive (*.zip)".
        return fName + " (*" + fExtension + ")";
    }

    public String[] getPatterns()
    {
        // Example: ".zip" gives the single pattern "*.zip".
        return new String[] { '*' + fExtension };
    }

    /**
     * Evaluate the state of this package option under supplied project.
     *
     * @param project
     * @return True if this packaging option should be enabled. True by default
     */
    public boolean isEnabled(Project project)
    {
        // A null attribute means the package is always enabled. Otherwise the attribute is
        // evaluated against the project's XSL input.
        return fEnabled == null || fEnabled.evaluateBoolean(project.getXslInput());
    }

}
