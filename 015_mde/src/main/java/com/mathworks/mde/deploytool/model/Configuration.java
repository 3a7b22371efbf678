/*
 * Binds one deployment target's definitions to a project and keeps every value the configuration
 * needs in a VariableGraph. That includes identity keys, params with their enabled and visible
 * flags, file sets, special file locations, preference mirrors and build deliverables. Derived
 * values come from generators that evaluate dynamic attributes against an XML rendering of the
 * graph itself. The constructor first registers generators, serializers and dependencies, and only
 * then assigns values; fInitialized is set last, so setName and setFile do nothing during
 * construction. Typed setters and getters check that the project file name starts with the
 * configuration name and that the param's declared type is allowed. Listeners receive events from
 * this object, the graph and each file set, and static helpers classify them by property-name
 * prefix.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.WarningState;
import com.mathworks.matlab.api.deploytool.WritableConfiguration;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.services.Prefs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The target supplies the param, file-set and special-file definitions, and each param key given
 * to a typed accessor is checked against it before the graph is touched.
 */
public final class Configuration implements WritableConfiguration {
    private final Target fTarget;

    private final Project fProject;

    /**
     * Keyed by plain strings; initializeData links each derived key to the keys its attributes
     * reference.
     */
    private final VariableGraph fData;

    /**
     * Fires only this object's own events: name, package preferences, checksum and workflow steps.
     * Param-value events come from fData, which addPropertyChangeListener also attaches to.
     */
    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);

    /**
     * Null until a checksum is recorded; while null, isBuildChecksumOutdated reports false.
     */
    private String fLastBuildChecksum;

    private File fPreferredPackageLocation;

    private PackageType fPreferredPackageType;

    /**
     * setName and setFile ignore calls while this is false.
     */
    private boolean fInitialized; // set to true at the end of the constructor

    public static final String NAME_PROPERTY = "name";

    public static final String PACKAGE_LOCATION_PROPERTY = "package-location";

    public static final String PACKAGE_TYPE_PROPERTY = "package-type";

    public static final String BUILD_CHECKSUM_PROPERTY = "build-checksum";

    private static final String PROJECT_FILE_KEY = "@file";

    private static final String PROJECT_NAME_KEY = "@name";

    private static final String PROJECT_LOCATION_KEY = "@location";

    /**
     * A param key with this prefix is the graph key of that param's enabled flag, and also the
     * property name of that flag's change events.
     */
    private static final String PARAM_ENABLED_PREFIX = "__enabled:";

    /**
     * Same scheme as the enabled prefix, for the param's visible flag.
     */
    private static final String PARAM_VISIBLE_PREFIX = "__visible:";

    /**
     * Registered in the graph only when the target defines build deliverables.
     */
    private static final String BUILD_DELIVERABLES_KEY = "__build_deliverables";

    /**
     * Prefix for the events of workflow step results; the rest of the name is the step key.
     */
    private static final String WORKFLOW_STEP_PREFIX = "__workflow-step:";

    /**
     * Keyed by WorkflowStep.getKey() and only touched under this object's monitor.
     */
    private final Map<String, WorkflowStepResult> fWorkflowStepResults = new HashMap<String, WorkflowStepResult>();

    // Prefix for variables mirroring preference values
    private static final String PREFS_PREFIX = "prefs/";

    /**
     * Order matters: the project is linked to this configuration before initializeData reads the
     * project's file and prefs watcher. The project file must be non-null, because initializeData
     * takes its parent directory.
     */
    public Configuration(final String name, final Target target, final Project project) {
        fTarget = target;
        fProject = project;
        fData = new VariableGraph();

        fProject.setConfiguration(this);

        initializeData(fProject.getFile(), name);

        // From here on, setName and setFile take effect.
        fInitialized = true;
    }

    /**
     * Compares the current CRC with the one stored at the last update; e.g. stored "123" and
     * current "456" means outdated. With nothing stored it returns false.
     */
    public boolean isBuildChecksumOutdated() {
        return (fLastBuildChecksum != null) && !generateChecksum().equals(fLastBuildChecksum);
    }

    public void updateBuildChecksum() {
        setBuildChecksum(generateChecksum());
    }

    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null, so
     * recording an unchanged checksum fires nothing.
     */
    void setBuildChecksum(final String checksum) {
        final String oldChecksum = fLastBuildChecksum;
        fLastBuildChecksum = checksum;
        fPropertySupport.firePropertyChange(BUILD_CHECKSUM_PROPERTY, oldChecksum, fLastBuildChecksum);
    }

    public String getBuildchecksum() {
        return fLastBuildChecksum;
    }

    /**
     * Checksums and package preferences are left out of the XSL input, so storing a checksum or
     * changing the package choice does not change the value. The CRC32 is returned as a decimal
     * string, computed over bytes in the platform default charset.
     */
    private String generateChecksum() {
        assert (fProject != null);

        final CRC32 crc = new CRC32();
        crc.update(ProjectManager.configurationToXslInput(fProject, new XmlGenerationContext(XmlGenerationFlag.EXCLUDE_CHECKSUMS,
            XmlGenerationFlag.EXCLUDE_PACKAGE_PREFS)).getBytes());
        return String.valueOf(crc.getValue());
    }

    /**
     * @return The preferred output location for this configuration or null in case no preferred
     *         location has been set yet.
     */
    public File getPreferredPackageLocation() {
        return fPreferredPackageLocation;
    }

    /**
     * @param preferredPackageLocation Sets the preferred package location for this configuration.
     */
    public void setPreferredPackageLocation(final File preferredPackageLocation) {
        final File oldValue = fPreferredPackageLocation;

        fPreferredPackageLocation = preferredPackageLocation;
        // Null is accepted and means no preferred location.
        fPropertySupport.firePropertyChange(PACKAGE_LOCATION_PROPERTY, oldValue, fPreferredPackageLocation);
    }

    /**
     * @return The preferred package type for this configuration or null in case no preferred type
     *         has been set yet.
     */
    public PackageType getPreferredPackageType() {
        return fPreferredPackageType;
    }

    /**
     * @param preferredPackageType Sets the preferred package type for this configuration.
     */
    public void setPreferredPackageType(final PackageType preferredPackageType) {
        final PackageType oldValue = fPreferredPackageType;

        fPreferredPackageType = preferredPackageType;
        fPropertySupport.firePropertyChange(PACKAGE_TYPE_PROPERTY, oldValue, fPreferredPackageType);
    }

    /**
     * No type or project-file check runs. The value normally comes from SpecialFileGenerator, so
     * reading it may evaluate the special file's location attributes.
     */
    public File getSpecialFileLocation(final SpecialFile specialFile) {
        return ((File)fData.getValue(specialFile.getKey()));
    }

    public String getName() {
        return ((String)fData.getValue(PROJECT_NAME_KEY));
    }

    /**
     * Fires NAME_PROPERTY rather than a separate file property. The location key is updated from
     * the file's parent directory only after that event has fired.
     */
    void setFile(final File file) {
        if (fInitialized) {
            final File oldValue = (File)fData.getValue(PROJECT_FILE_KEY);

            fData.setValue(PROJECT_FILE_KEY, file);
            fPropertySupport.firePropertyChange(NAME_PROPERTY, oldValue, fData.getValue(PROJECT_FILE_KEY));
            fData.setValue(PROJECT_LOCATION_KEY, file.getParentFile());
        }
    }

    /**
     * Renaming can make assertProjectFileValid fail for the typed accessors until the project file
     * name starts with the new name.
     */
    public void setName(final String name) {
        if (fInitialized) {
            final String oldValue = getName();

            fData.setValue(PROJECT_NAME_KEY, name);
            fPropertySupport.firePropertyChange(NAME_PROPERTY, oldValue, getName());
        }
    }

    public Target getTarget() {
        return fTarget;
    }

    /**
     * Each typed setter lists the param types it may write. Every setter except setParamAsWarnings
     * also accepts CUSTOM, so a custom param takes whatever representation the caller chooses.
     */
    public void setParamAsString(final String paramKey, final String string) {
        setParam(paramKey, string, ParamType.STRING, ParamType.CUSTOM);
    }

    public void setParamAsStringList(final String paramKey, final List<String> strings) {
        setParam(paramKey, strings, ParamType.STRING_LIST, ParamType.CUSTOM);
    }

    public void setParamAsInt(final String paramKey, final int integer) {
        setParam(paramKey, Integer.valueOf(integer), ParamType.INT, ParamType.CUSTOM);
    }

    public void setParamAsBoolean(final String paramKey, final boolean boolVal) {
        setParam(paramKey, Boolean.valueOf(boolVal), ParamType.BOOLEAN, ParamType.CUSTOM);
    }

    public void setParamAsFile(final String paramKey, final File dir) {
        // FILE and DIR params both hold a File.
        setParam(paramKey, dir, ParamType.FILE, ParamType.DIR, ParamType.CUSTOM);
    }

    public void setParamAsFileList(final String paramKey, final List<File> dirs) {
        setParam(paramKey, dirs, ParamType.FILE_LIST, ParamType.DIR_LIST, ParamType.CUSTOM);
    }

    public void setParamAsXml(final String paramKey, final String xml) {
        setParam(paramKey, xml, ParamType.CUSTOM);
    }

    public void setParamAsWarnings(final String paramKey, final Map<String, WarningState> config) {
        setParam(paramKey, config, ParamType.WARNINGS);
    }

    /**
     * Allows every ParamType, so only key existence and the project file are checked.
     */
    public void setParamAsObject(final String paramKey, final Object object) {
        setParam(paramKey, object, ParamType.values());
    }

    public String getResourceString(final String key) {
        return fTarget.getResourceString(key);
    }

    public String getTargetKey() {
        return fTarget.getKey();
    }

    public String getTargetName() {
        return fTarget.getName();
    }

    /**
     * Only the target's own build-deliverables subset is accepted, compared with equals. Its value
     * is read from BUILD_DELIVERABLES_KEY.
     */
    public Set<File> evaluateDynamicFileSubset(final DynamicFileSubset subset) {
        if (!subset.equals(fTarget.getBuildDeliverables())) {
            throw new IllegalArgumentException("Only the build deliverables subset is currently supported");
        }
        return ((Set<File>)fData.getValue(BUILD_DELIVERABLES_KEY));
    }

    /**
     * @param key The FileSetDefinition key
     * @return The FileSetInstance for a specified key
     * @throws IllegalArgumentException if the fileset-key is invalid w/r/t this configuration
     */
    public FileSetInstance getFileSet(final String key) {
        // File-set values are the FileSetInstance objects created in initializeData; a key whose
        // value is null throws IllegalArgumentException.
        final FileSetInstance value = ((FileSetInstance)fData.getValue(key));

        if (value == null) {
            throw new IllegalArgumentException("Invalid file-set key: " + key);
        }

        return value;
    }

    /**
     * Keys come in param-set order and then in param order within a set; the LinkedHashSet keeps
     * only the first occurrence of a duplicate key.
     */
    public Set<String> getParamKeys() {
        final Set<String> keys = new LinkedHashSet<String>();
        for (final ParamSet paramSet : getTarget().getParamSets()) {
            for (final Param param : paramSet.getParams()) {
                keys.add(param.getKey());
            }
        }
        return keys;
    }

    public Set<String> getFileSetKeys() {
        final Set<String> ret = new LinkedHashSet<String>();
        for (FileSetDefinition fileset : getTarget().getFileSets()) {
            ret.add(fileset.getKey());
        }
        return ret;
    }

    /**
     * Converts the internal enum to the public one by constant name, so the two enums must share
     * names or valueOf throws.
     */
    public com.mathworks.matlab.api.deploytool.ParamType getParamType(final String key) {
        return com.mathworks.matlab.api.deploytool.ParamType.valueOf(getTarget().getParam(key).getType().toString());
    }

    /**
     * Tries the attribute name first, then the same name with a leading underscore, e.g. "label"
     * then "_label". Returns null if neither is present.
     */
    public String getParamAttribute(final String paramKey, final String attribute) {
        final Map<String, String> attributes = getTarget().getParam(paramKey).getExtraAttributes();
        if (attributes.containsKey(attribute)) {
            return attributes.get(attribute);
        } else {
            return attributes.get("_" + attribute);
        }
    }

    public Object getParamAsObject(final String paramKey) {
        return getParamAsObject(paramKey, new XmlGenerationContext());
    }

    public Object getParamAsObject(final String paramKey, final XmlGenerationContext context) {
        assertProjectFileValid();
        assertExistenceAndType(paramKey, ParamType.values());
        return fData.getValue(paramKey);
    }

    /**
     * Accepts the scalar types and converts with toString, so an INT value 5 becomes "5"; a null
     * value stays null.
     */
    public String getParamAsString(final String paramKey) {
        final Object value = getParam(paramKey, ParamType.STRING, ParamType.INT, ParamType.BOOLEAN, ParamType.DIR,
            ParamType.ENUM, ParamType.FILE, ParamType.CUSTOM);
        return ((value == null) ? null : value.toString());
    }

    public List<String> getParamAsStringList(final String paramKey) {
        return ((List<String>)getParam(paramKey, ParamType.STRING_LIST, ParamType.CUSTOM));
    }

    /**
     * The value is unboxed, so a null value throws NullPointerException.
     */
    public int getParamAsInt(final String paramKey) {
        return (((Integer)getParam(paramKey, ParamType.INT, ParamType.CUSTOM)).intValue());
    }

    public boolean getParamAsBoolean(final String paramKey) {
        return (((Boolean)getParam(paramKey, ParamType.BOOLEAN, ParamType.CUSTOM)).booleanValue());
    }

    public File getParamAsFile(final String paramKey) {
        return ((File)getParam(paramKey, ParamType.FILE, ParamType.DIR, ParamType.CUSTOM));
    }

    public List<File> getParamAsFileList(final String paramKey) {
        return ((List<File>)getParam(paramKey, ParamType.FILE_LIST, ParamType.DIR_LIST, ParamType.CUSTOM));
    }

    /**
     * Any param type is allowed. The value's toString text is parsed as XML, and a parse failure
     * surfaces as IOException.
     */
    public XmlReader getParamReader(final String paramKey) throws IOException {
        return XmlApi.getInstance().read(getParam(paramKey, ParamType.values()).toString());
    }

    public Map<String, WarningState> getParamAsWarnings(final String paramKey) {
        final Object result = getParam(paramKey, ParamType.WARNINGS, ParamType.CUSTOM);

        @SuppressWarnings ("unchecked")
        final Map<String, WarningState> retVal = (Map<String, WarningState>)result;

        return retVal;
    }

    /**
     * Requires the same project-file check as the typed accessors.
     */
    public String getXML() {
        assertProjectFileValid();
        return ProjectManager.configurationToXml(fProject);
    }

    /**
     * Classifies by property name only, so it works for events fired by fData as well as by this
     * object.
     */
    public static boolean isBuildDeliverableChange(final PropertyChangeEvent pce) {
        return pce.getPropertyName().equals(BUILD_DELIVERABLES_KEY);
    }

    /**
     * Returns null for events whose name is not a param key, such as name or checksum events.
     */
    public Param getChangedParam(final PropertyChangeEvent pce) {
        return fTarget.getParam(pce.getPropertyName());
    }

    public static boolean isParamEnabledChange(final PropertyChangeEvent pce) {
        return pce.getPropertyName().startsWith(PARAM_ENABLED_PREFIX);
    }

    public static boolean isParamVisibilityChange(final PropertyChangeEvent pce) {
        return pce.getPropertyName().startsWith(PARAM_VISIBLE_PREFIX);
    }

    /**
     * The param whose enabled or visible state the event is about, or null for other events.
     */
    public Param getParamWithAffectedState(final PropertyChangeEvent pce) {
        // Visibility is checked first; an event with neither prefix falls through to
        // getEnabledOrDisabledParam, which returns null.
        if (isParamVisibilityChange(pce)) {
            return fTarget.getParam(pce.getPropertyName().substring(PARAM_VISIBLE_PREFIX.length()));
        }
        return getEnabledOrDisabledParam(pce);
    }

    public static boolean isWorkflowStepEvent(final PropertyChangeEvent pce) {
        return pce.getPropertyName().startsWith(WORKFLOW_STEP_PREFIX);
    }

    public static boolean isWorkflowStepEvent(final WorkflowStep step, final PropertyChangeEvent pce) {
        return pce.getPropertyName().equals(WORKFLOW_STEP_PREFIX + step.getKey());
    }

    /**
     * The result of the step's last run, or null when it has not run since it was reset.
     */
    public synchronized WorkflowStepResult getWorkflowStepResult(final WorkflowStep step) {
        return fWorkflowStepResults.get(step.getKey());
    }

    /**
     * The map is updated under the lock, but the event fires outside it, so listeners can call
     * getWorkflowStepResult. Passing null as the result makes the step read as not run.
     */
    public void setWorkflowStepResult(final WorkflowStep step, final WorkflowStepResult result) {
        final WorkflowStepResult oldResult;
        synchronized (this) {
            oldResult = fWorkflowStepResults.put(step.getKey(), result);
        }
        fPropertySupport.firePropertyChange(WORKFLOW_STEP_PREFIX + step.getKey(), oldResult, result);
    }

    /**
     * A step can be taken once every step it depends on has completed, with or without warnings.
     */
    public boolean isStepAccessible(final WorkflowStep step) {
        // Null dependencies means no prerequisites. A dependency that never ran has a null result,
        // which blocks access; e.g. with A=COMPLETED and B unset, the loop returns false at B.
        if (step.getDependencies() != null) {
            for (final WorkflowStep dependency : step.getDependencies()) {
                final WorkflowStepResult result = getWorkflowStepResult(dependency);
                if (result != WorkflowStepResult.COMPLETED && result != WorkflowStepResult.WARNING) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A step can be run when it has a script and can be taken.
     */
    public boolean isStepExecutable(final WorkflowStep step) {
        return step.getScript() != null && isStepAccessible(step);
    }

    public Param getEnabledOrDisabledParam(final PropertyChangeEvent pce) {
        if (pce.getPropertyName().startsWith(PARAM_ENABLED_PREFIX)) {
            return fTarget.getParam(pce.getPropertyName().substring(PARAM_ENABLED_PREFIX.length()));
        }
        return null;
    }

    /**
     * Attaches the listener to this object, to the graph and to each file set, all under
     * fPropertySupport's lock, so concurrent add and remove calls stay paired across the three
     * sources.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        synchronized (fPropertySupport) {
            fPropertySupport.addPropertyChangeListener(listener);
            fData.addPropertyChangeListener(listener);

            for (FileSetDefinition fileset : getTarget().getFileSets()) {
                getFileSet(fileset.getKey()).addPropertyChangeListener(listener);
            }
        }
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        synchronized (fPropertySupport) {
            fPropertySupport.removePropertyChangeListener(listener);
            fData.removePropertyChangeListener(listener);

            for (FileSetDefinition fileset : getTarget().getFileSets()) {
                getFileSet(fileset.getKey()).removePropertyChangeListener(listener);
            }
        }
    }

    /**
     * @return Keys of parameters which do not currently have explicit values.
     */
    public Set<String> getUnsetParamKeys() {
        final Set<String> ret = new LinkedHashSet<String>();
        // Holds fData's monitor while every param is checked.
        synchronized (fData) {
            for (final ParamSet paramSet : fTarget.getParamSets()) {
                for (final Param param : paramSet.getParams()) {
                    if (!fData.isExplicitlySet(param.getKey())) {
                        ret.add(param.getKey());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The visible flag is a derived graph value, true when the target gives no visible attribute.
     * Unlike the typed getters, no project-file check runs.
     */
    public boolean isParamVisible(final String paramKey) {
        assertExistenceAndType(paramKey, ParamType.values());
        return (Boolean)fData.getValue(PARAM_VISIBLE_PREFIX + paramKey);
    }

    public boolean isParamExplicitlySet(final String paramKey) {
        return fData.isExplicitlySet(paramKey);
    }

    public boolean shouldSaveImplicitValues(final String paramKey) {
        return getTarget().getParam(paramKey).shouldSaveUnsetValue();
    }

    public boolean isParamEnabled(final String paramKey) {
        assertExistenceAndType(paramKey, ParamType.values());
        return (Boolean)fData.getValue(PARAM_ENABLED_PREFIX + paramKey);
    }

    /**
     * Returns only an explicitly set value, not the generated default.
     */
    Object getSetParameterValue(final String key) {
        assertExistenceAndType(key, ParamType.values());
        return fData.getExplicitValue(key);
    }

    /**
     * @throws IllegalArgumentException if the param doesn't exist or if it does not have the
     *             specified type
     * @throws IllegalStateException if the project file has not been assigned
     */
    private void setParam(final String paramKey, final Object value, final ParamType... paramTypes) {
        // The project-file check runs first, so a misnamed project file gives
        // IllegalStateException even for an unknown key.
        assertProjectFileValid();
        assertExistenceAndType(paramKey, paramTypes);
        fData.setValue(paramKey, value);
    }

    /**
     * @throws IllegalArgumentException if the param doesn't exist or if it does not have the
     *             specified type
     * @throws IllegalStateException if the project file has not been assigned
     */
    private Object getParam(final String paramKey, final ParamType... paramTypes) {
        assertProjectFileValid();
        assertExistenceAndType(paramKey, paramTypes);
        return fData.getValue(paramKey);
    }

    /**
     * Matches the param's type by identity against each allowed type. The error message says "set"
     * even when a getter calls this.
     */
    private void assertExistenceAndType(final String paramKey, final ParamType... paramTypes) {
        final Param param = fTarget.getParam(paramKey);
        if (param == null) {
            throw new IllegalArgumentException("Invalid param key: " + paramKey);
        }
        final ParamType type = param.getType();
        for (final ParamType aType : paramTypes) {
            if (type == aType) {
                return;
            }
        }
        throw new IllegalArgumentException("Attempting to set param " + paramKey + " to invalid type");
    }

    private void assertProjectFileValid() {
        // Valid means a project file exists and its name starts with the configuration name. E.g.
        // with name "app", "app.prj" passes and "other.prj" fails; "app2.prj" also passes, since
        // only the prefix is compared.
        if ((fProject.getFile() == null) || !fProject.getFile().getName().startsWith(getName())) {
            throw new IllegalStateException("The project file has not been correctly assigned to " + "configuration " + getName());
        }
    }

    /**
     * First registers each variable's generator or serializer and collects known keys, then wires
     * dependencies, and only then assigns values. Each dependency scan sees only the keys
     * collected so far, so keys added later in the method cannot become dependencies of earlier
     * ones.
     */
    private void initializeData(final File file, final String name) {
        // Sorted, so dependency scans visit keys in a fixed order.
        final Set<String> keys = new TreeSet<String>();

        // Identity keys
        fData.setDefaultGenerator(PROJECT_FILE_KEY, VariableGraph.NULL_GENERATOR);
        fData.setDefaultGenerator(PROJECT_NAME_KEY, VariableGraph.NULL_GENERATOR);
        fData.setDefaultGenerator(PROJECT_LOCATION_KEY, VariableGraph.NULL_GENERATOR);
        keys.add(PROJECT_FILE_KEY);
        keys.add(PROJECT_NAME_KEY);
        keys.add(PROJECT_LOCATION_KEY);

        // Param keys
        for (final ParamSet paramSet : fTarget.getParamSets()) {
            for (final Param param : paramSet.getParams()) {
                // Each param yields three variables: its value, plus enabled and visible flags
                // under prefixed keys; only the value gets a serializer.
                keys.add(param.getKey());
                fData.setDefaultGenerator(param.getKey(), new ParamDefaultGenerator(param));
                fData.setSerializer(param.getKey(), new ParamSerializer(param));
                fData.setDefaultGenerator(PARAM_ENABLED_PREFIX + param.getKey(), new ParamBooleanAttributeGenerator(
                    param.getEnabledAttribute()));
                fData.setDefaultGenerator(PARAM_VISIBLE_PREFIX + param.getKey(), new ParamBooleanAttributeGenerator(
                    param.getVisibleAttribute()));
            }
        }

        final PrefsWatcher prefsWatcher = ProjectManager.getPrefsWatcher(fProject);

        if (prefsWatcher != null) {
            for (final String prefsKey : prefsWatcher.getUsedKeys()) {
                // Preference values are mirrored under "prefs/" keys so that attributes can
                // reference them like params. These keys only exist when the project has a prefs
                // watcher.
                keys.add(PREFS_PREFIX + prefsKey);
                fData.setDefaultGenerator(PREFS_PREFIX + prefsKey, VariableGraph.NULL_GENERATOR);
            }
        }

        // Register build-deliverables as a variable
        if (fTarget.getBuildDeliverables() != null) {
            fData.setDefaultGenerator(BUILD_DELIVERABLES_KEY, new DynamicFileSubsetGenerator(fTarget
                .getBuildDeliverables()));
            // At this point only identity, param and preference keys are known, so build
            // deliverables cannot depend on file-set keys.
            addDependencies(BUILD_DELIVERABLES_KEY, fTarget.getBuildDeliverables().getGenerator(), keys);
        }

        // Now add inter-parameter and inter-fileset dependencies for params watching other params
        for (final ParamSet paramSet : fTarget.getParamSets()) {
            for (final Param param : paramSet.getParams()) {
                // The default, enabled and visible attributes each get their own dependency edges,
                // so a flag can be recomputed independently of the value.
                addDependencies(param.getKey(), param.getDefaultValueAttribute(), keys);
                addDependencies(PARAM_ENABLED_PREFIX + param.getKey(), param.getEnabledAttribute(), keys);
                addDependencies(PARAM_VISIBLE_PREFIX + param.getKey(), param.getVisibleAttribute(), keys);
            }
        }

        // Add keys for fileset entries and special files
        for (final FileSetDefinition fileset : fTarget.getFileSets()) {
            // A file-set key is added before its special files are scanned, so special files can
            // depend on this and earlier file sets but not on later ones.
            keys.add(fileset.getKey());
            fData.setDefaultGenerator(fileset.getKey(), VariableGraph.NULL_GENERATOR);
            fData.setSerializer(fileset.getKey(), new FileSetSerializer());

            for (final SpecialFile specialFile : fileset.getSpecialFiles()) {
                // Special file keys never enter the key set, so nothing can depend on a special
                // file location.
                fData.setDefaultGenerator(specialFile.getKey(), new SpecialFileGenerator(specialFile));

                for (final DynamicTargetAttribute generator : specialFile.getLocationGenerators()) {
                    addDependencies(specialFile.getKey(), generator, keys);
                }
            }
        }

        // Now initialize the project-level attributes
        fData.setValue(PROJECT_FILE_KEY, file);
        fData.setValue(PROJECT_NAME_KEY, name);
        // The location is always the parent directory of the project file.
        fData.setValue(PROJECT_LOCATION_KEY, file.getParentFile());

        // Establish the initial fileset values
        for (FileSetDefinition fileset : fTarget.getFileSets()) {
            // A fresh instance per definition. The "fileset.package" set also receives the
            // build-deliverables subset when the target defines one.
            FileSetInstance instance = new FileSetInstance(fileset, fProject);
            fData.setValue(fileset.getKey(), instance);

            if (fileset.getKey().equals("fileset.package")
                && (fTarget.getBuildDeliverables() != null)) {
                instance.add(fTarget.getBuildDeliverables());
            }
        }

        // Register the special-file watchers only after all initial fileset values are set.
        for (FileSetDefinition fileset : fTarget.getFileSets()) {
            getFileSet(fileset.getKey()).addSpecialFileWatcher();
        }

        if (prefsWatcher != null) {
            for (final String prefsKey : prefsWatcher.getUsedKeys()) {
                // Copies each used preference into the graph once; the listener below repeats the
                // copy for all used keys on every change notification.
                fData.setValue(PREFS_PREFIX + prefsKey, Prefs.getPref(prefsKey));
            }

            // The watcher's listener keeps a reference to this configuration for as long as the
            // watcher holds it.
            prefsWatcher.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent event) {
                    for (final String prefsKey : prefsWatcher.getUsedKeys()) {
                        fData.setValue(PREFS_PREFIX + prefsKey, Prefs.getPref(prefsKey));
                    }
                }
            });
        }
    }

    /**
     * Builds the document that dynamic attributes are evaluated against: the graph's variables,
     * then the prefs, platform and writeMatlabSection sections, with the path excluded. The
     * document is rebuilt on each call, and an IOException becomes an unchecked
     * IllegalStateException.
     */
    private XmlReader evaluateXslInput(final VariableGraph variableGraph) {
        try {
            final XmlWriter writer = ProjectManager.createXslInputRoot(fProject);
            variableGraph.writeAllXml(writer);
            ProjectManager.writePrefsSection(ProjectManager.getPrefsWatcher(fProject), writer);
            ProjectManager.writePlatformSection(writer);
            ProjectManager.writeMatlabSection(fProject, writer, new XmlGenerationContext(XmlGenerationFlag.EXCLUDE_PATH));
            final String doc = writer.getXML();
            return (XmlApi.getInstance().read(doc));
        } catch (final IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void addDependencies(final String key, final DynamicTargetAttribute generator, final Set<String> ids) {
        if (generator != null) {
            for (final String id : ids) {
                if (generator.hasReference(id)) {
                    fData.addDependency(key, id);
                }
            }
        }
    }

    /**
     * A Generator implementation which evaluates an attribute which generates a file list.
     */
    private class DynamicFileSubsetGenerator implements VariableGraph.Generator {
        private final DynamicFileSubset fSubset;

        DynamicFileSubsetGenerator(final DynamicFileSubset subset) {
            fSubset = subset;
        }

        /**
         * The key is ignored; the subset is evaluated against the graph passed in.
         */
        public Object generateValue(final String key, final VariableGraph map) {
            return fSubset.evaluate(evaluateXslInput(map));
        }
    }

    /**
     * A Generator implementation which evaluates a special location path.
     */
    private class SpecialFileGenerator implements VariableGraph.Generator {
        private final SpecialFile fFile;

        SpecialFileGenerator(final SpecialFile file) {
            fFile = file;
        }

        /**
         * Evaluates the special file's location against XSL input built from the graph passed in.
         */
        public Object generateValue(final String key, final VariableGraph map) {
            return fFile.getLocation(evaluateXslInput(map));
        }
    }

    /**
     * A Generator implementation which evaluates a boolean attribute with a null check.
     */
    private class ParamBooleanAttributeGenerator implements VariableGraph.Generator {
        private final DynamicTargetAttribute fAttribute;

        ParamBooleanAttributeGenerator(final DynamicTargetAttribute attribute) {
            fAttribute = attribute;
        }

        /**
         * A missing attribute yields true, so params are enabled and visible unless the target
         * says otherwise.
         */
        public Object generateValue(final String key, final VariableGraph map) {
            return fAttribute == null
                || fAttribute.evaluateBoolean(evaluateXslInput(map));
        }
    }

    /**
     * A Generator implementation which evaluates a param default value.
     */
    private class ParamDefaultGenerator implements VariableGraph.Generator {
        private final Param fParam;

        ParamDefaultGenerator(final Param param) {
            fParam = param;
        }

        /**
         * With a default attribute, evaluates it and deserializes the result through the param's
         * type, turning an unacceptable result into IllegalStateException. Without one, the type's
         * default for the param is used.
         */
        public Object generateValue(final String key, final VariableGraph map) {
            final DynamicTargetAttribute generator = fParam.getDefaultValueAttribute();
            final ParamType pod = fParam.getType();
            if (generator != null) {
                XmlReader result = null;
                try {
                    result = generator.evaluate(evaluateXslInput(map));
                    return pod.deserialize(fProject, fParam, result);
                } catch (final InvalidParameterValueException ex) {
                    throw new IllegalStateException("The default parameter XSL for " + fParam.getKey()
                        + " generated the unacceptable result: " + result.getXML());
                }
            } else {
                return pod.getDefaultValue(fParam);
            }
        }
    }

    /**
     * A XmlSerializer implementation which serializes a param.
     */
    private class ParamSerializer implements VariableGraph.XmlSerializer {
        private final Param fParam;

        ParamSerializer(final Param param) {
            fParam = param;
        }

        /**
         * Wraps the value in an element named after the param key.
         */
        public String serialize(final Object value) {
            final XmlWriter writer = XmlApi.getInstance().create(fParam.getKey());
            fParam.getType().serialize(fProject, fParam, value, writer, false);
            return writer.getXML();
        }
    }

    /**
     * A XmlSerializer implementation which serializes a file set.
     */
    private class FileSetSerializer implements VariableGraph.XmlSerializer {
        /**
         * Writes the file set into a temporary "configuration" root, parses that back, and returns
         * only the child element named by the file-set key, so the wrapper is dropped.
         */
        public String serialize(final Object value) {
            final FileSetInstance instance = (FileSetInstance)value;
            final XmlWriter writer = XmlApi.getInstance().create("configuration");
            ProjectManager.serializeFileSet(fProject.getFile(),Configuration.this, writer, instance.getDefinition(), instance, new XmlGenerationContext());
            try {
                return XmlApi.getInstance().read(writer.getXML()).getChild(instance.getDefinition().getKey()).getXML();
            } catch (final IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
