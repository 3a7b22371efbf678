package com.mathworks.mde.deploytool.model;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.deploytool.InvalidFormatException;
import com.mathworks.matlab.api.deploytool.ProjectApi;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.DeployToolPrefs;
import com.mathworks.mde.deploytool.plugin.PluginManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.MRUList;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Manages Deployment Project instances and related project resources, like the recently opened project list.
 */
public final class ProjectManager {
    private static SaveErrorHandler sSaveErrorHandler;

    private final static Map<Project, AutoSaveHandler> sAutoSaveHandlers = new HashMap<Project, AutoSaveHandler>();
    private static final Map<Project, PrefsWatcher> sPrefWatchers = new HashMap<Project, PrefsWatcher>();

    private static final MRUList<File> sRecentProjectList = new MRUList<File>(100);
    /**
     * Guarded by the sRecentProjectList monitor, as are the list itself and its saving.
     */
    private static final List<ChangeListener> sRecentProjectListListeners = new ArrayList<ChangeListener>();

    private static final String PROJECT_ROOT_TAG = "deployment-project";

    static {
        // Runs on first use of the class. init is public and can run again, which clears the list
        // and reloads it from prefs.
        init(); // Populate the recent project list as soon as the class is loaded.
    }

    private ProjectManager() {}

    public static void init() {
        PluginManager.init();

        // Assign the project API instance to grant plugins access to model objects:
        ProjectApi.setInstance(new ProjectApiImpl());

        synchronized (sRecentProjectList) {
            sRecentProjectList.clear();
            String[] recentPaths = DeployToolPrefs.RECENT_PROJECTS.get();
            // Re-adds the stored paths from last to first, the reverse of the iteration order in
            // which saveRecentProjectList writes them. The first stored path is therefore the last
            // one added.
            for (int i = recentPaths.length - 1; i >= 0; i--) {
                sRecentProjectList.add(new File(recentPaths[i]));
            }
        }
    }

    /**
     * Waits on the auto-saver to be not busy.
     */
    public static void waitForSave(Project project) {
        // The project must have an auto-save handler, which means it came from create or from load
        // with autoSave and has not been closed. Otherwise get returns null.
        sAutoSaveHandlers.get(project).waitForIdle();
    }

    /**
     * Forces a save of the given project and waits for it to complete.
     */
    public static void forceSave(Project project) {
        // The same precondition applies as in waitForSave.
        AutoSaveHandler saver = sAutoSaveHandlers.get(project);
        saver.requestSave();
        saver.waitForIdle();
    }

    /**
     * Adds the given change listener to the list of listeners.
     */
    public static void addRecentProjectListListener(ChangeListener listener) {
        synchronized (sRecentProjectList) {
            sRecentProjectListListeners.add(listener);
        }
    }

    /**
     * Removes the given ChangeListener from the listener list. A no-op if it is not in the list.
     */
    public static void removeRecentProjectListListener(ChangeListener listener) {
        synchronized (sRecentProjectList) {
            sRecentProjectListListeners.remove(listener);
        }
    }

    /**
     * Adds a file to the recent project list.
     */
    public static void addRecentProject(File project) {
        synchronized (sRecentProjectList) {
            sRecentProjectList.add(project);
            saveRecentProjectList();
        }
    }

    /**
     * Removes a file from the recent project list.
     */
    public static void removeRecentProject(File project) {
        synchronized (sRecentProjectList) {
            sRecentProjectList.remove(project);
            saveRecentProjectList();
        }
    }

    /**
     * Saves the current state of the recent project list to persistent storage and informs listeners about the
     * change.
     */
    private static void saveRecentProjectList() {
        synchronized (sRecentProjectList) {
            // The lock keeps the size and the iteration consistent, so the iterator yields exactly
            // masterList.length files.
            final String[] masterList = new String[sRecentProjectList.size()];
            Iterator<File> iter = sRecentProjectList.iterator();
            for (int i = 0; i < masterList.length; i++) {
                masterList[i] = iter.next().getAbsolutePath();
            }
            DeployToolPrefs.RECENT_PROJECTS.set(masterList);
            for (ChangeListener listener : sRecentProjectListListeners) {
                // Listeners run on the caller's thread while the list lock is held. Each one
                // receives a new event whose source is the ProjectManager class.
                listener.stateChanged(new ChangeEvent(ProjectManager.class));
            }
        }
    }

    /**
     * Returns a list of at most maxCount recent projects that still exist on disk.
     */
    public static List<File> getRecentProjects(int maxCount) {
        synchronized (sRecentProjectList) {
            int count = 0;
            List<File> projectList = new ArrayList<File>();
            for (File file : sRecentProjectList) {
                if (!file.exists()) {
                    continue; // Exclude files that have been deleted
                }
                projectList.add(file);
                count++;
                // The check happens only after an increment, so a maxCount of zero or less never
                // matches and every existing file is returned.
                if (count == maxCount) {
                    break;
                }
            }
            return projectList;
        }
    }

    public static List<Document> getRecentProjectDocuments(int maxCount) {
        List<File> files = getRecentProjects(maxCount);
        return DocumentUtils.filesToDocumentsSynchronously(files);
    }

    /**
     * Sets the handler for failed project saves.
     *
     * @param saveErrorHandler the save error handler
     */
    public static void setSaveErrorHandler(SaveErrorHandler saveErrorHandler) {
        sSaveErrorHandler = saveErrorHandler;
    }

    public static SaveErrorHandler getSaveErrorHandler() {
        return sSaveErrorHandler;
    }

    static PrefsWatcher getPrefsWatcher(Project project) {
        synchronized(sPrefWatchers) {
            return sPrefWatchers.get(project);
        }
    }

    /**
     * Returns the name of the configuration for a particular project file: the file name minus the extension.
     */
    public static String getConfigurationName(File file) {
        // For example, "app.prj" gives "app", "a.b.prj" gives "a.b" and ".prj" gives an empty
        // name. A name without a dot is returned whole.
        final int dotIndex = file.getName().lastIndexOf('.');
        if (dotIndex >= 0) {
            return file.getName().substring(0, dotIndex);
        }
        return file.getName();
    }

    /**
     * Creates and returns a new project specialized for the provided target and file location. Persists the new
     * project to disk.
     *
     * @return the project instance, or null if it could not be saved to disk
     */
    public static Project create(File projectFile, Target target) {
        Project project = new Project(projectFile);
        installPrefsWatcher(project, target);
        Configuration configuration = new Configuration(getConfigurationName(projectFile), target, project);

        // Ensure all well-formed files are represented in normal form:
        for (FileSetDefinition fileSetDefinition : target.getFileSets()) {
            FileSetInstance fileSet = configuration.getFileSet(fileSetDefinition.getKey());
            fileSet.normalize();
        }

        try {
            // Saving comes before installAutoSave, so a project that fails to save never gets an
            // auto-saver.
            save(project);
        } catch (IOException e) {
            // A save error handler must already be set, or this call fails on null.
            getSaveErrorHandler().saveFailed(project, e);
            close(project);
            return null;
        }

        installAutoSave(project);

        return project;
    }

    /**
     * Detaches listeners and destroys resources associated with the given project, with the assumption that the caller
     * no longer intends to use this instance again.
     */
    public static void close(Project project) {
        // Notify the AutoSaveHandler that it should shut itself and all related
        // resources down.
        synchronized (sAutoSaveHandlers) {
            // Removing the handler first means waitForSave and forceSave no longer find this
            // project.
            final AutoSaveHandler autoSaver = sAutoSaveHandlers.remove(project);
            if (autoSaver != null) {
                autoSaver.destroy();
            }
        }

        synchronized (sPrefWatchers) {
            final PrefsWatcher watcher = sPrefWatchers.remove(project);
            if (watcher != null) {
                watcher.destroy();
            }
        }
    }

    /**
     * Returns the project-specific FileInfo for the given project file, or null if there is none.
     */
    public static FileInfo getProjectFileInfo(File projectFile) {
        // Unlike load, this considers unlicensed targets too, so such files can still get an icon
        // and description.
        XmlReader xml = getStandardProjectXml(projectFile, false);
        return xml != null ? getFileInfoForStandardProject(xml) : null;
    }

    /**
     * Identifies whether the given project is in a non-standard format. If the given file is in a non-standard format,
     * but, none-the-less, can be read and identified as a project file, then true is returned. If the file is in a
     * readable, standard format, then false is returned. Otherwise, a InvalidFormatException is thrown.
     */
    public static boolean isNonStandardProjectFormat(File projectFile) throws IOException, InvalidFormatException {
        XmlReader reader = XmlApi.getInstance().read(projectFile);
        if (reader.getCurrentElementName().equals("deployment-project")) {
            return false; // Standard
        }

        // Otherwise look for a target capable of converting it:
        for (Target target : PluginManager.getTargets()) {
            // Each target with an input transform is tried in turn, and the first whose output has
            // the standard root wins. Transform failures are logged and the next target is tried.
            if (target.getProjectXslIn() != null) {
                try {
                    XmlReader targetResult =
                        XmlApi.getInstance().read(XMLUtils.transform(reader.getXML(), target.getProjectXslIn()));
                    if (targetResult.getCurrentElementName().equals("deployment-project")) {
                        return true; // Non-standard
                    }
                } catch (Exception x) {
                    Log.logException(x);
                }
            }
        }

        // None of the targets accepted it:
        throw new InvalidFormatException("Unrecognized format", projectFile);
    }

    /**
     * Returns the UI-independent "Standard" XML for the given project file if the project has one, or null. The result
     * may not necessarily exactly match the structure of the XML actually present in the file; however, it will always
     * have a single root element named deployment-project.
     *
     * @param projectFile the project file to read, never null
     * @param licensedTargetsOnly whether only licensed targets should be evaluated
     * @return the standard XML reader, or null if there is none
     */
    private static XmlReader getStandardProjectXml(File projectFile, boolean licensedTargetsOnly) {
        XmlReader result;
        try {
            result = XmlApi.getInstance().read(projectFile);
        } catch (IOException e) {
            return null;
        }

        if (result.getCurrentElementName().equals(PROJECT_ROOT_TAG)) {
            return result;
        }

        // Otherwise, see if a target transform is able to read it:
        for (Target target : licensedTargetsOnly ? PluginManager.getLicensedTargets() : PluginManager.getTargets()) {
            if (target.getProjectXslIn() != null) {
                try {
                    XmlReader targetResult =
                        XmlApi.getInstance().read(XMLUtils.transform(result.getXML(), target.getProjectXslIn()));
                    if (targetResult.getCurrentElementName().equals(PROJECT_ROOT_TAG)) {
                        return targetResult;
                    }
                } catch (Exception x) {
                    Log.logException(x);
                }
            }
        }

        return null;
    }

    /**
     * Since the standard project root is known for a project, just return the target fileinfo and name for that.
     */
    private static FileInfo getFileInfoForStandardProject(XmlReader root) {
        XmlReader configElement = root.getChild("configuration");
        if (configElement.isPresent()) {
            String targetKey = configElement.readAttribute("target");
            if (targetKey != null) {
                Target target = PluginManager.getTarget(targetKey);
                if (target != null) {
                    return new FileInfo(target.getIcon(),
                                        MessageFormat.format(BuiltInResources.getString("fileinfo.description"),
                                                             target.getName()));
                }
            }
        }
        return null;
    }

    /**
     * Loads the XML file at the given path as a project. Returns a new project instance if successful. Throws a
     * InvalidFormatException if the file cannot be parsed as a project file.
     *
     * @param autoSave whether auto save functionality should be enabled
     */
    public static Project load(File projectFile,
                               boolean autoSave) throws InvalidFormatException, UnavailableTargetException {
        // Passes true so only licensed targets may convert a non-standard file.
        XmlReader result = getStandardProjectXml(projectFile, true);
        if (result == null) {
            throw new InvalidFormatException("Could not read file: ", projectFile);
        }

        if (!result.getCurrentElementName().equals(PROJECT_ROOT_TAG)) {
            throw new InvalidFormatException("Unrecognized root element: " + result.getCurrentElementName(),
                                             projectFile);
        }

        XmlReader configElement = result.getChild("configuration");
        if (!configElement.isPresent()) {
            throw new InvalidFormatException("Missing configuration element", projectFile);
        }
        final String targetName = configElement.readAttribute("target");
        if (targetName == null) {
            throw new InvalidFormatException("Missing target attribute on configuration", projectFile);
        }

        // Only licensed targets load. A known but unlicensed target raises
        // UnavailableTargetException rather than a format error.
        final Target target = PluginManager.getLicensedTarget(targetName);
        if (target == null) {
            throw new UnavailableTargetException(targetName);
        }

        final Project project = new Project(projectFile);
        installPrefsWatcher(project, target);
        Configuration configuration = new Configuration(getConfigurationName(projectFile), target, project);

        final String preferredPackageLocation = configElement.readAttribute("preferred-package-location");
        final String preferredPackageType = configElement.readAttribute("preferred-package-type");
        final String buildChecksum = configElement.readAttribute("build-checksum");

        // A location made only of whitespace is ignored, and the value is trimmed before use.
        if (preferredPackageLocation != null && preferredPackageLocation.trim().length() > 0) {
            configuration.setPreferredPackageLocation(new File(preferredPackageLocation.trim()));
        }

        // An unknown package type key is ignored and the preference is left unset.
        if (preferredPackageType != null && target.getPackageTypeByKey(project, preferredPackageType) != null) {
            configuration.setPreferredPackageType(target.getPackageTypeByKey(project, preferredPackageType));
        }
        
        if( buildChecksum != null ) {
            configuration.setBuildChecksum(buildChecksum);
        }

        final Set<String> unset = new TreeSet<String>();
        // Collects the names of the child elements under unset. Parameters named there are not
        // read back from their value elements, which mirrors how configurationToXml writes them.
        configElement.getChild("unset").loop(new XmlLooper() {
            public void iterate(XmlReader next) {
                unset.add(next.getCurrentElementName());
            }
        });

        for (ParamSet paramSet : target.getParamSets()) {
            for (Param param : paramSet.getParams()) {
                if (unset.contains(param.getKey())) {
                    continue;
                }
                XmlReader child = configElement.getChild(param.getKey());
                if (child.isPresent()) {
                    try {
                        Object value = param.getType().deserialize(project, param, child);
                        configuration.setParamAsObject(param.getKey(), value);
                    } catch (InvalidParameterValueException e) {
                        // A bad parameter value is logged and the parameter is skipped. Loading
                        // continues.
                        Log.logException(e);
                    }
                }
            }
        }

        for (FileSetDefinition fileSetDefinition : target.getFileSets()) {
            FileSetInstance fileSetInstance = configuration.getFileSet(fileSetDefinition.getKey());
            try {
                deserializeFileSet(projectFile, configuration, configElement, fileSetDefinition, fileSetInstance);
                fileSetInstance.normalize();
            } catch (InvalidFileSetException e) {
                // File set errors are fatal, unlike parameter errors, which are only logged.
                close(project);
                throw new InvalidFormatException(e, projectFile);
            }
        }

        // Without auto-save, waitForSave and forceSave cannot be used on this project.
        if (autoSave) {
            installAutoSave(project);
        }
        return project;
    }

    /**
     * Basic validation messages come first, followed by the target's own messages.
     */
    public static List<ValidationMessage> validate(Project project, boolean includeExtendedValidation) {
        final List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        messages.addAll(new BasicValidator(includeExtendedValidation).validate(project.getConfiguration()));
        messages.addAll(project.getConfiguration().getTarget().validate(project));
        return messages;
    }

    static void save(Project project) throws IOException {
        XmlWriter doc = XmlApi.getInstance().create(PROJECT_ROOT_TAG);
        // A project file is written with aliased paths and without prefs or command-line adapters,
        // so it stays portable between machines.
        configurationToXml(project, doc.createElement("configuration"),
                           new XmlGenerationContext(XmlGenerationFlag.USE_FILE_ALIASES,
                                                    XmlGenerationFlag.EXCLUDE_PREFS,
                                                    XmlGenerationFlag.EXCLUDE_COMMAND_LINE_ADAPTERS));

        PrintWriter writer = null;
        try {
            // Allow plugin to change the XML in the standard deployment project file before serialization:
            String xmlString = doc.getXML();
            String xsl = project.getConfiguration().getTarget().getProjectXslOut();
            // The target may rewrite the standard XML into its own format. Loading reverses this
            // through the target's input transform.
            if (xsl != null) {
                xmlString = XMLUtils.transform(doc.getXML(), xsl);
            }

            // Written as UTF-8. The PrintWriter constructor throws if the file cannot be opened,
            // and that surfaces as an IOException.
            writer = new PrintWriter(project.getFile(), "UTF8");
            writer.print(xmlString);
            writer.close();

        } finally {
            if (writer != null) {
                // Closing a second time after a normal close has no effect.
                writer.close(); // Just in case an exception occurred before this point.
            }
        }
    }

    /**
     * Converts the project's 'Configuration' settings to XML, returns the XML as a String.
     */
    static String configurationToXml(Project project) {
        return configurationToXml(project, (PackageType) null, null);
    }

    public static String configurationToXml(Project project, PackageType type, File packageLocation) {
        return configurationToXml(project, type, packageLocation, (GeneratedReferenceSet) null);
    }

    public static String configurationToXml(Project project, PackageType type, File packageLocation,
                                            GeneratedReferenceSet referenceSet) {
        final XmlWriter doc = XmlApi.getInstance().create("configuration");
        configurationToXml(project, type, packageLocation, doc, new XmlGenerationContext(referenceSet));
        return doc.getXML();
    }

    /**
     * Returns a dummy configuration and XML input suitable for computing a package name in the absence of an existing
     * project. Only MATLAB environment data will be available.
     */
    public static XmlReader createStaticXslInput() {
        return createStaticXslInput(null);
    }

    /**
     * Returns a dummy configuration and XML input suitable for computing a package name or function signature in the
     * absence of an existing project. Only MATLAB environment data and prefs, if a target is specified, will be
     * available.
     */
    public static XmlReader createStaticXslInput(Target target) {
        PrefsWatcher pref = null;
        if (target != null) {
            // This watcher exists only to produce the prefs XML. The finally block destroys it
            // once the document has been read.
            pref = new PrefsWatcher(target);
        }

        final XmlWriter doc = XmlApi.getInstance().create("configuration");
        writeMatlabSection(null, doc, new XmlGenerationContext());
        // A null watcher yields a prefs element holding only prefdir.
        writePrefsSection(pref, doc);
        writePlatformSection(doc);
        try {
            return XmlApi.getInstance().read(doc.getXML());
        } catch (IOException e) {
            // Infeasible -- this string is a return value from XML writer:
            throw new IllegalStateException(e);
        } finally {
            if (pref != null) {
                pref.destroy();
            }
        }
    }

    /**
     * Creates and returns an XML Reader representing the XML view of a loaded project.
     */
    static XmlReader configurationToXslInput(Project project) {
        try {
            return XmlApi.getInstance().read(configurationToXslInput(project,
                                                                     new XmlGenerationContext()));
        } catch (IOException e) {
            // Infeasible -- this string is a return value from XML writer:
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the XML representing the view of a loaded project.
     */
    public static String configurationToXslInput(Project project,
                                                 XmlGenerationContext context,
                                                 Map<String, String> params) {
        if (context == null) {
            context = new XmlGenerationContext();
        }
        
        final XmlWriter doc = XmlApi.getInstance().create("configuration");
        configurationToXml(project, doc, context);
        writeMatlabSection(project, doc, context);

        XmlWriter element = doc.createElement("function-params");
        // params must not be null. Each entry becomes a text element under function-params.
        for (Map.Entry<String, String> e : params.entrySet()) {
            element.writeText(e.getKey(), e.getValue());
        }
        return doc.getXML();
    }

    static String configurationToXslInput(Project project, XmlGenerationContext context) {
        return configurationToXslInput(project, context, new TreeMap<String, String>());
    }

    private static void configurationToXml(Project project, final XmlWriter mainElement,
                                           XmlGenerationContext context) {
        configurationToXml(project, null, null, mainElement, context);
    }

    static XmlWriter createXslInputRoot(Project project) {
        XmlWriter writer = XmlApi.getInstance().create("configuration");
        writeConfigurationHeader(writer, project);
        return writer;
    }

    private static void writeConfigurationHeader(XmlWriter mainElement, Project project) {
        final File projectLocation = project.getFile();
        final String configName = ProjectManager.getConfigurationName(projectLocation);
        final Configuration configuration = project.getConfiguration();

        // Target-specific extra attributes are written after the standard ones and can use any
        // attribute name.
        mainElement.writeAttribute("target", configuration.getTargetKey());
        mainElement.writeAttribute("target-name", configuration.getTargetName());
        mainElement.writeAttribute("name", configName);
        mainElement.writeAttribute("location", projectLocation.getParentFile());
        mainElement.writeAttribute("file", projectLocation.getAbsolutePath());

        for (Map.Entry<String, String> entry : project.getConfiguration().getTarget().getExtraAttributes().entrySet()) {
            mainElement.writeAttribute(entry.getKey(), entry.getValue());
        }
    }

    private static void configurationToXml(Project project, PackageType packageType, File packageFile,
                                           XmlWriter mainElement, XmlGenerationContext context) {
        final Configuration configuration = project.getConfiguration();
        final File projectLocation = project.getFile();
        if (context == null) {
            context = new XmlGenerationContext();
        }

        // Output order: header attributes, parameters, unset list, file sets, build deliverables,
        // then the MATLAB, platform and prefs sections.
        writeConfigurationHeader(mainElement, project);

        final Target target = project.getConfiguration().getTarget();

        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_PACKAGE_PREFS) && packageType != null) {
            mainElement.writeAttribute("package-type", packageType.getKey());
        }
        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_PACKAGE_PREFS) && packageFile != null) {
            mainElement.writeAttribute("package", packageFile.getAbsolutePath());
        }
        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_PACKAGE_PREFS) &&
            configuration.getPreferredPackageType() != null) {
            mainElement.writeAttribute("preferred-package-type", configuration.getPreferredPackageType().getKey());
        }
        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_CHECKSUMS) && configuration.getBuildchecksum() != null) {
            mainElement.writeAttribute("build-checksum", configuration.getBuildchecksum());
        }        
        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_PACKAGE_PREFS) &&
                configuration.getPreferredPackageLocation() != null) {
            mainElement.writeAttribute("preferred-package-location", configuration.getPreferredPackageLocation().getAbsolutePath());
        }
        for (ParamSet paramSet : target.getParamSets()) {
            for (Param param : paramSet.getParams()) {
                if (context.isParameterKeyExcluded(param.getKey())) { // Skip parameters intentionally to be excluded.
                    continue;
                } else if (!param.shouldSaveUnsetValue() && configuration.getUnsetParamKeys().contains(param.getKey())) { // Skip parameters conditionally excluded, if unset
                    continue;
                }

                // Cached parameter XML is reused across calls sharing the same context:
                String paramXml = context.getXML(param.getKey());
                if (paramXml == null) {
                    XmlWriter paramElement = XmlApi.getInstance().create(param.getKey());
                    final Object o = configuration.getParamAsObject(param.getKey(), context);
                    // A null value still produces an empty element named after the parameter.
                    if (o != null) {
                        param.getType().serialize(project, param, o, paramElement,
                                                  context.hasFlag(XmlGenerationFlag.USE_FILE_ALIASES));
                    }
                    paramXml = paramElement.getXML();
                    context.setXML(param.getKey(), paramXml);
                }
                mainElement.writeXML(paramXml);
            }
        }

        final XmlWriter unsetElement = mainElement.createElement("unset");
        for (String key : configuration.getUnsetParamKeys()) {
            // Every unset key must name a parameter of the target, since getParam's result is used
            // without a null check.
            if (target.getParam(key).shouldSaveUnsetValue()) {
                unsetElement.createElement(key); // Empty element naming an unset key.
            }
        }

        for (FileSetDefinition fileSetDefinition : target.getFileSets()) {
            FileSetInstance fileSetInstance = configuration.getFileSet(fileSetDefinition.getKey());
            serializeFileSet(projectLocation, configuration, mainElement, fileSetDefinition, fileSetInstance, context);
        }

        // Write last build deliverables:
        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_BUILD_DELIVERABLES)) {
            writeBuildDeliverables(project, mainElement, context);
        }

        // Add MATLAB and environment properties. They may not be in alphabetical order,
        // but it's acceptable.
        writeMatlabSection(project, mainElement, context);
        writePlatformSection(mainElement);

        if (!context.hasFlag(XmlGenerationFlag.EXCLUDE_PREFS)) {
            writePrefsSection(getPrefsWatcher(project), mainElement);
        }
    }

    static void deserializeFileSet(File projectLocation, Configuration configuration, XmlReader mainElement,
                                   FileSetDefinition fileSetDefinition,
                                   FileSetInstance fileSetInstance) throws InvalidFileSetException {
        XmlReader fileSetElement = mainElement.getChild(fileSetDefinition.getKey());

        // More than one hierarchy level means the file set is stored as nested entity elements
        // rather than a flat list of file elements.
        if (fileSetDefinition.getHierarchyLevels() > 1) { // Deserialize a hierarchical file set:
            for (XmlReader entityElement = fileSetElement.getChild();
                 entityElement.isPresent(); entityElement = entityElement.next()) {
                deserializeFileSetEntity(fileSetInstance, projectLocation, entityElement, null);
            }

        } else { // Deserialize a flat file set:
            // A TreeSet removes duplicate entries and sorts the files before they are validated.
            Set<File> files = new TreeSet<File>();
            for (XmlReader childElement = fileSetElement.getChild("file");
                 childElement.isPresent(); childElement = childElement.next()) {
                final SpecialFile sf = deserializeSpecialFile(configuration, childElement, fileSetDefinition);
                // If the special-file attribute is unknown or its configured location is null, the
                // element text is used as the path instead.
                final File sfLoc = sf == null ? null : configuration.getSpecialFileLocation(sf);
                if (sfLoc != null) {
                    files.add(sfLoc);
                    fileSetInstance.setReferenceMode(sfLoc, deserializeFileReferenceMode(childElement, sf));
                } else {
                    files.add(relativeLocationToFile(projectLocation, childElement.readText()));
                }
            }

            // The whole set is validated before anything is added. A single invalid entry rejects
            // the set and aborts the load.
            String error = fileSetInstance.validateAdd(files);
            if (error != null) {
                throw new InvalidFileSetException(fileSetDefinition.getKey(), error, fileSetElement);
            }
            fileSetInstance.add(files);
        }
    }

    /**
     * Deserializes the current element into a file set entity instance.
     */
    static void deserializeFileSetEntity(FileSetInstance fileSetInstance, File projectLocation,
                                         XmlReader entityElement,
                                         EntityInstance parent) throws InvalidFileSetException {
        String entityKey = entityElement.getCurrentElementName();
        final String name = entityElement.readAttribute("name");
        final EntityDefinition entityDefinition =
            parent != null ? parent.getDefinition().getChild(entityKey) :
            fileSetInstance.getDefinition().getRootLevelEntity(entityKey);

        // Entity keys are checked against the parent's definition, or against the root-level
        // entities at the top.
        if (entityDefinition == null) {
            throw new InvalidFileSetException(fileSetInstance.getDefinition().getKey(), "Invalid entity key: " +
                                              entityKey, entityElement);
        }

        if (name == null) {
            throw new InvalidFileSetException(fileSetInstance.getDefinition().getKey(), "Entity has no name attribute",
                                              entityElement);
        }

        EntityInstance entity = new EntityInstance(entityDefinition);
        entity.setName(name);

        // The entity is attached before its children and files are read, so recursive calls can
        // attach to it.
        if (parent != null) {
            fileSetInstance.addChild(parent, entity);
        } else {
            fileSetInstance.add(entity);
        }

        // Gather all files under this entity:
        Set<File> files = new TreeSet<File>();
        for (XmlReader child = entityElement.getChild(); child.isPresent(); child = child.next()) {
            if (child.getCurrentElementName().equals("file")) {
                files.add(relativeLocationToFile(projectLocation, child.readText()));
            } else {
                deserializeFileSetEntity(fileSetInstance, projectLocation, child, entity);
            }
        }

        // An entity with no files of its own is kept, and so are the children already read under
        // it.
        if (files.isEmpty()) {
            return;
        }
        String error = fileSetInstance.validateAdd(entity, files);
        if (error != null) {
            throw new InvalidFileSetException(fileSetInstance.getDefinition().getKey(), error, entityElement);
        }
        fileSetInstance.add(entity, files);
    }

    /**
     * Creates a file-set element containing file element children.
     */
    static void serializeFileSet(File projectLocation, Configuration configuration, XmlWriter mainElement,
                                 FileSetDefinition fileSetDefinition, FileSetInstance fileSetInstance,
                                 XmlGenerationContext context) {
        final XmlWriter fileSetElement = mainElement.createElement(fileSetDefinition.getKey());

        if (fileSetDefinition.getHierarchyLevels() > 1) {
            for (EntityInstance rootEntity : fileSetInstance.getRootEntities()) {
                serializeFileSetEntity(projectLocation, fileSetElement, fileSetInstance, rootEntity, context);
            }
        } else {
            Map<SpecialFile, File> allSpecialFileLocs = getSpecialFileLocations(fileSetDefinition, configuration);
            for (File f : fileSetInstance.getNonSubsetFiles()) {
                File refFile = f;
                XmlWriter childElement = fileSetElement.createElement("file");
                // Without aliases, the context may substitute a reference file. Its parent must be
                // non-null. The directory attribute reflects the disk at write time.
                if (!context.hasFlag(XmlGenerationFlag.USE_FILE_ALIASES)) {
                    refFile = context.getReferenceFile(fileSetDefinition, f);
                    childElement.writeAttribute("location", refFile.getParentFile().getAbsolutePath());
                    childElement.writeAttribute("name", refFile.getName());
                    childElement.writeAttribute("directory", refFile.isDirectory());
                }
                serializeSpecialFileLocation(childElement, allSpecialFileLocs, refFile,
                                             fileSetInstance.getReferenceMode(f));
                childElement.writeText(fileToRelativeLocation(projectLocation, refFile, context));
            }
        }
    }

    static Map<SpecialFile, File> getSpecialFileLocations(FileSetDefinition fileSetDefinition,
                                                          Configuration configuration) {
        Map<SpecialFile, File> all = new HashMap<SpecialFile, File>();
        // Only the package file set carries special files. Every other set gets an empty map, so
        // none of its files are tagged.
        if (!fileSetDefinition.getKey().equals("fileset.package")) {
            return all;
        }

        for (SpecialFile sf : fileSetDefinition.getSpecialFiles()) {
            all.put(sf, configuration.getSpecialFileLocation(sf));
        }
        return all;
    }

    static SpecialFile deserializeSpecialFile(Configuration configuration, XmlReader childElement,
                                              FileSetDefinition fileSetDefinition) {
        final String sfKey = childElement.readAttribute("special-file");
        return sfKey == null ? null : fileSetDefinition.getSpecialFile(sfKey);
    }

    static FileReferenceMode deserializeFileReferenceMode(XmlReader childElement, SpecialFile sf) {
        String referenceMode = childElement.readAttribute("reference-mode");
        FileReferenceMode frm = FileReferenceMode.DIRECT;
        if (referenceMode != null) {
            try {
                // Maps the saved text onto the enum name, so "on-path" becomes ON_PATH. A missing
                // or unknown value stays DIRECT.
                frm = FileReferenceMode.valueOf(referenceMode.toUpperCase(Locale.ENGLISH).replace('-', '_'));
            } catch (Exception x) {
                // unknown file reference mode
            }
        }
        // sf is never null here, because it is only called when sf resolved to a non-null
        // location. The mode is then narrowed to the nearest one that the special file supports.
        return frm.getNearestPlatformCounterpart(sf.getSupportedReferenceModes());
    }

    static void serializeSpecialFileLocation(XmlWriter childElement, Map<SpecialFile, File> allSpecialFileLocs,
                                             File f, FileReferenceMode frm) {
        // Only the first special file whose location equals f is tagged. Because this is a
        // HashMap, which one wins is unspecified when two special files share a location.
        for (Map.Entry<SpecialFile, File> e : allSpecialFileLocs.entrySet()) {
            if (e.getValue().equals(f)) {
                childElement.writeAttribute("special-file", e.getKey().getKey());
                // The inverse of the parsing in deserializeFileReferenceMode, so ON_PATH is
                // written as "on-path".
                childElement.writeAttribute("reference-mode",
                                            frm.toString().toLowerCase(Locale.ENGLISH).replace('_', '-'));
                break;
            }
        }
    }

    static void serializeFileSetEntity(File projectLocation, XmlWriter parent, FileSetInstance fileSetInstance,
                                       EntityInstance entity, XmlGenerationContext context) {
        XmlWriter entityElement = parent.createElement(entity.getDefinition().getKey());
        entityElement.writeAttribute("name", entity.getName());

        // Serialize all children of this entity:
        for (EntityInstance child : fileSetInstance.getChildren(entity)) {
            serializeFileSetEntity(projectLocation, entityElement, fileSetInstance, child, context);
        }

        // Serialize all files belonging to this entity:
        for (File f : fileSetInstance.getFilesForEntity(entity)) {
            XmlWriter childElement = entityElement.createElement("file");
            childElement.writeText(fileToRelativeLocation(projectLocation, f, context));
        }
    }

    static void writeBuildDeliverables(Project project, XmlWriter mainElement, XmlGenerationContext context) {
        XmlWriter buildDeliverablesElem = mainElement.createElement("build-deliverables");
        DynamicFileSubset deliverableSubset = project.getConfiguration().getTarget().getBuildDeliverables();
        if (deliverableSubset != null) {
            for (File f : project.getConfiguration().evaluateDynamicFileSubset(deliverableSubset)) {
                // Files with no parent directory are skipped. The build-deliverables element is
                // written even when it ends up empty.
                if (f == null || f.getParentFile() == null) {
                    continue;
                }

                XmlWriter fileElem = buildDeliverablesElem.createElement("file");
                fileElem.writeAttribute("name", f.getName());
                fileElem.writeAttribute("location", fileToRelativeLocation(project.getFile(), f.getParentFile(),
                                                                           context));
                fileElem.writeText(f.getAbsolutePath());
            }
        }
    }

    /**
     * Writes platform and operating system data to the given document.
     */
    static void writePlatformSection(XmlWriter doc) {
        final boolean is64Bit = PlatformInfo.isWindows64() || PlatformInfo.isLinux64() || PlatformInfo.isIntelMac64() || PlatformInfo.isSolaris64();
        String arch = "win32";
        // Later checks overwrite earlier ones, so their order matters. The 64-bit Linux check must
        // come after the general Linux check, and anything not recognised keeps win32.
        if (PlatformInfo.isWindows64()){
          arch = "win64";
        }
        if (PlatformInfo.isSolaris()){
          arch = "sol64";
        }
        if (PlatformInfo.isLinux()){
          arch = "glnx86";
        }
        if ( PlatformInfo.isLinux64() ){
            arch = "glnxa64";
        }
        if (PlatformInfo.isMacintosh() && PlatformInfo.is64Bit()){
          arch = "maci64";
        }
        if (PlatformInfo.isMacintosh() && !PlatformInfo.is64Bit()){
          arch = "maci";
        }

        XmlWriter envElement = doc.createElement("platform");
        envElement.writeText("unix", PlatformInfo.isUnix());
        envElement.writeText("mac", PlatformInfo.isMacintosh());
        envElement.writeText("windows", PlatformInfo.isWindows());
        envElement.writeText("win2k", PlatformInfo.isWindows2000());
        envElement.writeText("winxp", PlatformInfo.isWindowsXP());
        envElement.writeText("vista", PlatformInfo.isWindowsVista());
        envElement.writeText("linux", PlatformInfo.isLinux());
        envElement.writeText("solaris", PlatformInfo.isSolaris());
        envElement.writeText("osver", System.getProperty("os.version"));
        envElement.writeText("os32", !is64Bit);
        envElement.writeText("os64", is64Bit);
        envElement.writeText("arch", arch);
        envElement.writeText("matlab", Matlab.isMatlabAvailable());
    }

    /**
     * Writes supplied preferences data to the given document.
     */
    static void writePrefsSection(PrefsWatcher prefWatcher, XmlWriter doc) {
        if (prefWatcher != null) {
            doc.writeXML(prefWatcher.getPreferenceXml());
        } else {
            doc.createElement("prefs").writeText("prefdir", Prefs.getPropertyDirectory());
        }
    }

    static File getMatlabRoot() {
        return com.mathworks.mde.deploytool.util.Matlab.matlabRoot();
    }

    /**
     * Writes MATLAB section to the given doc.
     */
    static void writeMatlabSection(Project project, XmlWriter doc, XmlGenerationContext generationContext) {
        // The MATLAB section is built once per context and then reused. The project passed on the
        // first call decides how path entries are written for every later call with that context.
        String matlabXml = generationContext.getMatlabSection();
        if (matlabXml == null) {
            XmlWriter matlabElement = XmlApi.getInstance().create("matlab");

            final File matlabRoot = getMatlabRoot();
            // An unknown MATLAB root is written as an empty root element.
            matlabElement.writeText("root", matlabRoot == null ? "" : matlabRoot.getAbsolutePath());

            if (!generationContext.hasFlag(XmlGenerationFlag.EXCLUDE_PATH)) {
                XmlWriter pathElement = matlabElement.createElement("path");
                for (File f : (List<File>) (List) MatlabPath.getPathFiles()) {
                    // With a null project this only works when USE_FILE_ALIASES is off. Otherwise
                    // fileToRelativeLocation reads the parent of a null project file.
                    pathElement.writeText("directory", fileToRelativeLocation(project == null ? null : project.getFile(), f, generationContext));
                }
            }
            matlabXml = matlabElement.getXML();
            generationContext.setMatlabSection(matlabXml);
        }
        doc.writeXML(matlabXml);
    }

    static String fileToRelativeLocation(File projectFile, File file, XmlGenerationContext generationContext) {
        // A null file yields null. Without USE_FILE_ALIASES the absolute path is returned and
        // projectFile is not used.
        if (file == null) {
            return null;
        } else if (!generationContext.hasFlag(XmlGenerationFlag.USE_FILE_ALIASES)) {
            return file.getAbsolutePath(); // Just use the pathname verbatim
        }

        Map<File, String> anchors = new HashMap<File, String>();
        // projectFile must be non-null when aliases are in use.
        anchors.put(projectFile.getParentFile(), "${PROJECT_ROOT}");
        anchors.put(getMatlabRoot(), "${MATLAB_ROOT}");
        return applyAliases(anchors, file);
    }

    /**
     * Returns a MATLAB-relative location of the given file when applying aliases to certain root paths, independent from
     * a parent project location, if the path contains any of the MATLAB-related roots at the start of the path.
     */
    public static String fileToRelativeLocation(File file) {
        Map<File, String> anchors = new HashMap<File, String>();
        anchors.put(getMatlabRoot(), "${MATLAB_ROOT}");
        // If the prefs directory lies under the MATLAB root, files inside it get ${PREF_DIR}
        // because the nearer anchor wins.
        anchors.put(new File(Prefs.getPropertyDirectory()), "${PREF_DIR}");
        return applyAliases(anchors, file);
    }

    /**
     * Returns a path to the one and only file location to which the arguments refer to, assuming aliases are applied
     * where appropriate, and an absolute path is not used. Also handles the older $(PROJECTDIR) and $(MATLABROOT)
     * aliases, and path aliases followed by either forward or backward slashes.
     */
    public static File relativeLocationToFile(File projectFile, String location) {
        Map<String, File> aliases = new HashMap<String, File>();
        aliases.put("${PROJECT_ROOT}", projectFile.getParentFile());
        aliases.put("${MATLAB_ROOT}", getMatlabRoot());
        // The older $(PROJECTDIR) and $(MATLABROOT) forms are still read, but only the ${...}
        // forms are ever written.
        aliases.put("$(PROJECTDIR)", projectFile.getParentFile());
        aliases.put("$(MATLABROOT)", getMatlabRoot());
        return undoAliases(aliases, location);
    }

    /**
     * Returns a path to the one and only file location to which the arguments refer to, assuming aliases are applied
     * where appropriate, and an absolute path is not used.
     */
    public static File relativeLocationToFile(String location) {
        Map<String, File> aliases = new HashMap<String, File>();
        // ${PROJECT_ROOT} is not resolved here and is returned as a literal relative path.
        aliases.put("${MATLAB_ROOT}", new File(Matlab.matlabRoot()));
        aliases.put("${PREF_DIR}", new File(Prefs.getPropertyDirectory()));
        return undoAliases(aliases, location);
    }

    private static String applyAliases(Map<File, String> anchors, File file) {
        final Stack<String> pathParts = new Stack<String>();

        File target = file;
        // Walks upward from the file's parent, so the nearest matching anchor wins. For example,
        // with the project at /work/app.prj, the file /work/src/f.m becomes
        // ${PROJECT_ROOT}/src/f.m using File.separator, even if /work also lies under the MATLAB
        // root. A file equal to an anchor is never matched and keeps its absolute path.
        while (target.getParentFile() != null && target.getName() != null) {
            pathParts.push(target.getName());
            target = target.getParentFile();

            for (Map.Entry<File, String> entry : anchors.entrySet()) {
                // On Windows a case-insensitive path match also counts, so C:\Work and c:\work are
                // treated as the same anchor.
                if (target.equals(entry.getKey()) ||
                        (PlatformInfo.isWindows() &&
                                entry.getKey().getAbsolutePath().equalsIgnoreCase(target.getAbsolutePath()))) {
                    StringBuilder locationText = new StringBuilder(entry.getValue());
                    locationText.append(File.separator);
                    while (!pathParts.empty()) {
                        locationText.append(pathParts.pop());
                        if (!pathParts.empty()) {
                            locationText.append(File.separator);
                        }
                    }

                    return locationText.toString();
                }
            }
        }

        return file.getAbsolutePath();
    }

    private static File undoAliases(Map<String, File> aliases, String file) {
        for (Map.Entry<String, File> entry : aliases.entrySet()) {
            // An alias only matches when a slash or backslash follows it. A bare "${PROJECT_ROOT}"
            // is returned as a literal file name. For example, "${MATLAB_ROOT}\toolbox/x.m"
            // becomes matlabRoot + "toolbox" + separator + "x.m". Paths without an alias,
            // including absolute ones, pass through unchanged.
            if (file.startsWith(entry.getKey() + "/") || file.startsWith(entry.getKey() + "\\")) {
                file = file.substring(entry.getKey().length() + 1);
                // Both kinds of separator are converted to the platform one, so aliased paths
                // saved on one operating system resolve on another.
                file = file.replace('/', File.separatorChar);
                file = file.replace('\\', File.separatorChar);
                return new File(entry.getValue(), file);
            }
        }

        return new File(file);
    }

    /**
     * Convenience method designed to filter out files that are not readable project files. Project files carry a ".prj"
     * extension and are not directories.
     */
    public static boolean isProjectFile(File file) {
        // The match is case-insensitive, so "A.PRJ" is accepted. A name that does not exist on
        // disk is not a directory, so it also passes.
        return file.getName().toLowerCase().endsWith(".prj".toLowerCase()) &&
               !file.isDirectory();
    }

    private static void installAutoSave(Project project) {
        synchronized (sAutoSaveHandlers) {
            sAutoSaveHandlers.put(project, new AutoSaveHandler(project));
        }
    }

    private static void installPrefsWatcher(Project project, Target target) {
        synchronized(sPrefWatchers) {
            sPrefWatchers.put(project, new PrefsWatcher(target));
        }
    }
}
