/*
 * Finds deployment targets by scanning a plugin root directory, splicing each plugin's plugin.xml,
 * product files and target files into one XML text, and then reading products, targets, parameter
 * sets, file sets and workflows from it into model objects. Loading is lazy and cached: init
 * clears the cache and installs the XML and process-wrapper implementations, and the first
 * getTargets call after that reads every plugin while holding the sTargets lock, which also guards
 * the messages and the plugin root. Problems found while reading are collected per plugin by a
 * problem tracker, and a plugin with any problem contributes no targets; its messages are kept and
 * written to a log file. License checks call the MATLAB license function on one of three paths and
 * wait on a latch for the answer.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.deploytool.ConfigurationValidator;
import com.mathworks.matlab.api.deploytool.ParamWidget;
import com.mathworks.matlab.api.deploytool.ProcessWrapperApi;
import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.mde.deploytool.BuiltInResources;
import com.mathworks.mde.deploytool.engine.ProcessWrapperImpl;
import com.mathworks.mde.deploytool.model.DynamicFileSubset;
import com.mathworks.mde.deploytool.model.DynamicTargetAttribute;
import com.mathworks.mde.deploytool.model.EntityDefinition;
import com.mathworks.mde.deploytool.model.FileReferenceMode;
import com.mathworks.mde.deploytool.model.FileSetDefinition;
import com.mathworks.mde.deploytool.model.FileSetFilter;
import com.mathworks.mde.deploytool.model.FileSetRule;
import com.mathworks.mde.deploytool.model.PackageType;
import com.mathworks.mde.deploytool.model.Param;
import com.mathworks.mde.deploytool.model.ParamSet;
import com.mathworks.mde.deploytool.model.ParamType;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mde.deploytool.model.SpecialFile;
import com.mathworks.mde.deploytool.model.Target;
import com.mathworks.mde.deploytool.model.Workflow;
import com.mathworks.mde.deploytool.model.WorkflowStep;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

/**
 * Provides access to all available {@link Target}s.
 *
 */
public final class PluginManager
{
    /**
     * Cached targets, filled at most once per load by getTargets. The list object is also the lock
     * for all static state here, so it must exist before init runs.
     */
    private static final List<Target> sTargets;
    /**
     * Messages from plugins that reported problems during the last load. init empties it and
     * readTargets appends to it while getTargets holds the lock.
     */
    private static final List<PluginDiagnosticMessage> sDiagnosticMessages;
    /**
     * True once sTargets holds the result of a load. init sets it back to false, so the next
     * getTargets call scans the plugin root again.
     */
    private static boolean sLoaded;
    /**
     * Written by allowMatlabThreadUse without taking the lock and read by checkLicense on
     * whichever thread asks for a license, so it is volatile. Nothing in this class ever sets it
     * back to false.
     */
    private static volatile boolean sAllowMatlabThreadUse;
    /**
     * Directory scanned for plugin subdirectories. A new value only affects the next load, so a
     * caller that changes it after targets were loaded must also call init.
     */
    private static File sPluginRoot;

    static {
        sPluginRoot =  new File(Matlab.matlabRoot(), "toolbox/compiler/plugins");
        // sTargets is created before init is called, because init synchronizes on it and clears
        // it; the other way round, the lock would be taken on null.
        sTargets = new ArrayList<Target>();
        sDiagnosticMessages = new ArrayList<PluginDiagnosticMessage>();
        init();
    }

    public static void setPluginRoot(File root)
    {
        // Only the reference is replaced; targets already cached stay as they are until init
        // resets sLoaded.
        synchronized(sTargets) {
            sPluginRoot = root;
        }
    }

    /**
     * Before the first load, and after init, the list is empty, because messages are only added
     * while getTargets reads the plugins.
     */
    public static List<PluginDiagnosticMessage> getMessages()
    {
        // The copy is taken under the sTargets lock.
        synchronized (sTargets) {
            return new ArrayList<PluginDiagnosticMessage>(sDiagnosticMessages);
        }
    }

    /**
     * Run once by the static initializer and again by any caller that wants a fresh scan: it drops
     * cached targets and messages, then re-registers the implementations that the reading code
     * relies on.
     */
    public static void init() 
    {
        synchronized (sTargets) {
            // Reset before clearing, inside the same lock, so a getTargets call can never see an
            // empty list marked as loaded.
            sLoaded = false;
            sTargets.clear();
            sDiagnosticMessages.clear();

            // Registers the class that ProcessWrapperApi will use to run processes.
            ProcessWrapperApi.setImplementationClass(ProcessWrapperImpl.class);
            // Every XmlApi.getInstance() call in this class resolves to this instance, so plugin
            // reading depends on init having run first. Both read overloads delegate to
            // XmlReaderImpl, and both create overloads to XmlWriterImpl.
            XmlApi.install(new XmlApi() {
                public XmlReader read(String xmlText) throws IOException {
                    return new XmlReaderImpl(xmlText);
                }

                public XmlReader read(File xmlFile) throws IOException {
                    return new XmlReaderImpl(xmlFile);
                }

                public XmlWriter create(String rootElementName)
                {
                    return new XmlWriterImpl(null, rootElementName, null, null);
                }

                public XmlWriter create(String rootElementName, String publicId, String systemId) 
                {
                    return new XmlWriterImpl(null, rootElementName, publicId, systemId);
                }
            });
        }
    }

    /**
     * Only static members exist, so the constructor is private and never used.
     */
    private PluginManager()
    {}

    /**
     * allow MATLAB thread use for licensing. 
     */
    public static void allowMatlabThreadUse() {
        // From now on checkLicense runs the license test on the MATLAB thread, inline or queued,
        // instead of through an asynchronous feval.
        PluginManager.sAllowMatlabThreadUse = true;
    }

    /**
     * @return all available targets
     */
    public static List<Target> getTargets()
    {
        // The whole plugin scan runs while this lock is held, so concurrent callers block until
        // the first load ends and then all see the same list.
        synchronized (sTargets) {
            if (!sLoaded) {
                sTargets.addAll(readTargets());
                sLoaded = true;
            }
            // Callers get a new ArrayList, so adding to or removing from it leaves the cache
            // unchanged.
            return new ArrayList<Target>(sTargets);
        }
    }

    /**
     * @return Targets that are licensed
     */
    public static List<Target> getLicensedTargets()
    {
        // Each target is checked in turn and each check may block until MATLAB answers, so this
        // can take as long as the sum of all license tests.
        List<Target> targetsCopy = new ArrayList<Target>();
        for (Target t : getTargets()) {
            if (checkLicense(t)) {
                targetsCopy.add(t);
            }
        }
        return targetsCopy;
    }

    /**
     * Get a target from a key if it has been licensed
     * 
     * @param key Key of target to find
     * @return Target object matching key or null
     */
    public static Target getLicensedTarget(String key) {
        // A target whose key matches but whose license test fails does not end the search; a later
        // target with the same key that passes is returned instead.
        for (Target t : getTargets()) {
            if (t.getKey().equals(key) && checkLicense(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Get a target from a key regardless of license
     * 
     * @param key Key of target to find
     * @return Target object matching key or null
     */
    public static Target getTarget(String key) {
        // With duplicate keys, the first target in load order wins, and load order follows product
        // order within each plugin.
        for (Target t : getTargets()) {
            if (t.getKey().equals(key)) {
                return t;
            }
        }
        return null;
    }

    
    /**
     * @param t Target to check
     * @return True if t is licensed
     */
    private static boolean checkLicense(final Target t) {
        // A target that names no license counts as licensed without asking MATLAB.
        if (t.getLicenseName() == null) {
            return true;
        }
        // Without MATLAB the license cannot be tested, so the target is treated as licensed rather
        // than hidden.
        if (!Matlab.isMatlabAvailable()) {
            return true;
        }
        // The latch lets the calling thread wait for whichever of the three paths runs the test.
        // The holder starts at false, so a test that fails before setting it leaves the target
        // unlicensed.
        final CountDownLatch latch = new CountDownLatch(1);
        final Holder<Boolean> licenseHolder = new Holder<Boolean>();
        licenseHolder.set(false);
        final Runnable licenseTest = new Runnable() {
            public void run() {
                try {
                    double[] result = (double [])Matlab.mtFeval("license", 
                            new String [] {"test", t.getLicenseName()}, 1);
                    // The license function returns a number; any value above zero counts as
                    // licensed, and zero means not licensed.
                    boolean licensed = result[0] > 0; 
                    licenseHolder.set(licensed);
                } catch (Exception e) {
                    // The exception is rethrown wrapped, but the finally block still releases the
                    // latch, so a waiting caller goes on and gets false. On the inline path the
                    // wrapped exception reaches the caller of checkLicense instead.
                    throw new IllegalStateException(e);
                } finally {
                    latch.countDown();
                }
            }
        };
        // With the flag set, the test runs inline when the caller is already on the MATLAB thread,
        // so the latch is released before await is reached; any other thread queues it with
        // whenMatlabReady. Without the flag, feval reports the result to the observer below.
        if (sAllowMatlabThreadUse && Matlab.isMatlabAvailable()) {
            if (NativeMatlab.nativeIsMatlabThread()) {
                // run it here
                licenseTest.run();
            } else {
                // invokeAndWait
                Matlab.whenMatlabReady(licenseTest);
            }
        } else {
            // feval on Matlab thread
            (new Matlab()).feval("license", new String[] {"test", t.getLicenseName()}, 
                    new CompletionObserver() {
                        public void completed(int nargout, Object result) {
                            // As in the test above, the latch is released even when no result
                            // can be read, and the target then counts as unlicensed.
                            try {
                                // The result is expected to be a double array whose first element
                                // holds the license test answer.
                                boolean licensed = ((double []) result)[0] > 0;
                                licenseHolder.set(licensed);
                            } finally {
                                latch.countDown();
                            }
                        }
            });
        }
        
        try {
            // Blocks the calling thread until one of the paths above counts the latch down.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting is turned into an unchecked exception, so the caller
            // never gets a license answer in that case.
            throw new IllegalStateException(e);
        }

        return licenseHolder.get();
    }

    /**
     * Each plain subdirectory of the plugin root is one plugin; directories named CVS or starting
     * with a dot are skipped. A missing root yields an empty list.
     */
    private static List<Target> readTargets()
    {
        List<Target> targets = new ArrayList<Target>();
        if (sPluginRoot.exists()) {
            for (File pluginDir : sPluginRoot.listFiles()) {
                if (pluginDir.isDirectory() 
                        && !pluginDir.getName().equals("CVS")
                        && !pluginDir.getName().startsWith(".")) {
                    // assemblePlugin fills this map with product key to product directory for the
                    // products that plugin.xml lists with a location, and the reader stack is told
                    // about each one.
                    Map<String, File> productLocations = new HashMap<String, File>();
                    XmlReader pluginRdr = assemblePlugin(pluginDir, productLocations);
                    PluginReaderStack readerStack = new PluginReaderStack(pluginDir, pluginRdr);
                    for (Map.Entry<String, File> entry : productLocations.entrySet()) {
                        readerStack.setExternalProductLocation(entry.getKey(), entry.getValue());
                    }
                    
                    // A new tracker per plugin keeps each plugin's problems apart, so one broken
                    // plugin does not drop the targets of the others.
                    PluginProblemTracker tracker = new PluginProblemTracker();
                    List<Target> targetsFromPlugin = new ArrayList<Target>();
                    readProducts(readerStack, targetsFromPlugin, tracker);
                    
                    // The name comes from the plugin's own directory name, so each plugin has its
                    // own log. The path is relative, so it resolves against the working directory.
                    String fileName = "plugin_error_" + pluginDir.getName() + ".log";
                    // All or nothing: one diagnostic message discards every target this plugin
                    // produced. The messages are kept for getMessages and also written to the log
                    // file.
                    if (!tracker.getMessages().isEmpty()) {
                        PrintWriter errorOut = null;
                        sDiagnosticMessages.addAll(tracker.getMessages());
                        // A failure while writing the log is ignored; the messages are already in
                        // sDiagnosticMessages by then.
                        try {
                            errorOut = new PrintWriter(new FileWriter(fileName));

                            for (PluginDiagnosticMessage msg : tracker.getMessages()) {
                                errorOut.println(msg.toString());
                            }
                            errorOut.close();
                        } catch (IOException e) {
                        } finally {
                            if (errorOut != null) {
                                errorOut.close();
                            }
                        }
                    } else {
                        // A plugin that loads without problems removes any log left by an earlier
                        // failed load, then adds its targets.
                        new File(fileName).delete();
                        targets.addAll(targetsFromPlugin);
                    }
                }
            }
        }

        // filter out Targets not enabled
        for (Iterator it = targets.iterator(); it.hasNext();) {
            final Target target = (Target)it.next();
            if (!target.isEnabled(ProjectManager.createStaticXslInput(target))) {
                it.remove();
            }
        }
        return targets;
    }

    /**
     * Builds one plugin document whose children are product documents, taken from three sources in
     * turn: products listed in plugin.xml with key and location attributes, loose .xml files in
     * the plugin directory, and subdirectories holding an .xml file with the subdirectory's own
     * name.
     */
    private static XmlReader assemblePlugin(File pluginDir, Map<String, File> productLocs)
    {
        List<XmlReader> allProducts = new ArrayList<XmlReader>();

        File pluginFile = new File(pluginDir, "plugin.xml");
        if (pluginFile.exists()) {
            try {
                XmlReader pluginReader = XmlApi.getInstance().read(pluginFile);
                // Each product element needs both key and location. For key "k" and location
                // "dir", the file read is pluginDir/dir/k.xml.
                XmlReader productItr = pluginReader.getChild("product");
                while (productItr.isPresent()) {
                    String key = productItr.readAttribute("key");
                    String location = productItr.readAttribute("location");
                    if (key != null && location != null) {
                        File productDir = new File(pluginDir, location);
                        File productFile = new File(productDir, key + ".xml");
                        if (productFile.exists()) {
                            XmlReader reader = assembleProduct(productFile);
                            if (reader != null) {
                                allProducts.add(reader);
                                // The map key comes from the assembled product's own key
                                // attribute, not from the key written in plugin.xml.
                                productLocs.put(reader.readAttribute("key"), productDir);
                            }
                        }
                    }
                    productItr = productItr.next();
                }
            } catch (Exception e) {
            }
        }
        
        // plugin.xml itself passes this test too, but assembleProduct returns null for it because
        // its root element is not product, so it is not added twice.
        for (File file : pluginDir.listFiles()) {
            // Lower-casing with Locale.ENGLISH makes the .xml test case-insensitive in the same
            // way under any default locale.
            if (!file.isDirectory() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".xml")) {
                try {
                    XmlReader product = assembleProduct(file);
                    if (product != null) {
                        allProducts.add(product);
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
            } else if (file.isDirectory()) {
                // For a subdirectory named "foo", only foo/foo.xml is taken as its product file.
                File productFile = new File(file, file.getName() + ".xml");
                if (productFile.exists()) {
                    XmlReader product = assembleProduct(productFile);
                    if (product != null) {
                        allProducts.add(product);
                    }
                }
            }
        }

        // When plugin.xml does not exist, combineWithSeparateChildren makes a bare plugin element
        // to hold the products.
        return combineWithSeparateChildren("plugin", pluginFile, allProducts);
    }

    /**
     * Returns null when the file cannot be read or its root is not product. Otherwise every .xml
     * file in the same directory whose root element is target is spliced into the product.
     */
    private static XmlReader assembleProduct(File productFile)
    {
        try {
            // This reader only checks the root element name; the product file is read again as
            // plain text when the children are spliced in.
            XmlReader reader = XmlApi.getInstance().read(productFile);
            if (!reader.getCurrentElementName().equals("product")) {
                return null;
            }
        } catch (Exception e) {
            Log.logException(e);
            return null;
        }

        List<XmlReader> allTargets = new ArrayList<XmlReader>();
        // Targets are the product file's siblings, so a product file placed straight in the plugin
        // directory collects every target file found there. The product file itself is read too,
        // but its root is product, so it is skipped.
        File[] targetFiles = productFile.getParentFile().listFiles();
        for (File file : targetFiles) {
            if (!file.isDirectory() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".xml")) {
                try {
                    XmlReader target = XmlApi.getInstance().read(file);
                    if (target.getCurrentElementName().equals("target")) {
                        allTargets.add(target);
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        }
        return combineWithSeparateChildren("product", productFile, allTargets);
    }

    /**
     * Works on text, not on a parsed tree: it reads the definition file line by line, finds the
     * closing line for tag, and prints each child's XML just before that line's last '<'. The
     * result is parsed again.
     */
    private static XmlReader combineWithSeparateChildren(String tag, File defFile, List<XmlReader> children) 
    {
        List<String> defFileContent = new ArrayList<String>();
        int endingLine = 0;
        if (defFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(defFile));
                String line;
                int lineCount = 0;
                while ((line = br.readLine()) != null) {
                    defFileContent.add(line);
                    // A plain substring test, so the splice line is the last line containing
                    // "/plugin" or "/product" anywhere. If no line matches, endingLine stays 0 and
                    // the first line is used.
                    if (line.contains('/' + tag)) {
                        endingLine = lineCount;
                    }
                    lineCount++;
                }
                br.close();
            } catch (IOException e) {
                Log.logException(e);
                // After a read error the content is emptied, so no definition lines and no
                // children are printed.
                defFileContent.clear();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.logException(e);
                    }
                }
            }
        } else {
            // no definition file
            defFileContent.add('<' + tag + '>');
            defFileContent.add("</" + tag + '>');
            endingLine = 1;
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(stringWriter);
            for (int i = 0; i < defFileContent.size(); i++) {
                String line = defFileContent.get(i);
                // Example: the line "  </product>" is split into "  " and "</product>", each child
                // document is printed on its own line between them, and the closing tag follows.
                if (i == endingLine) {
                    String beginning = line.substring(0, line.lastIndexOf('<'));
                    String last = line.substring(line.lastIndexOf('<'));
                    writer.print(beginning);
                    for (XmlReader target : children) {
                        writer.println(target.getXML());
                    }
                    writer.print(last);
                } else {
                    writer.println(defFileContent.get(i));
                }
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        try {
            // The spliced text becomes the reader the caller uses. A parse error is logged and
            // null is returned.
            return XmlApi.getInstance().read(stringWriter.toString());
        } catch (IOException e) {
            Log.logException(e);
            return null;
        }
    }

    /**
     * Reads the targets of each product element of the plugin document into targets, grouped by
     * product in the order each product key first appears.
     */
    private static void readProducts(final PluginReaderStack pluginReaderStack,
        final List<Target> targets, final PluginProblemTracker tracker)
    {
        final List<String> productOrder = new ArrayList<String>();
        final Map<String, List<Target>> targetsByProduct = new HashMap<String, List<Target>>();

        // Go through products
        pluginReaderStack.getTopReader().loop(new XmlLooper() {
            public void iterate(XmlReader productReader) {
                String productKey = productReader.readAttribute("key");
                // Only the first appearance of a key sets its position, so later definitions with
                // the same key keep the earlier place.
                if (productKey != null && !productOrder.contains(productKey)) {
                    productOrder.add(productKey);
                }
                // Only a product element with at least one child is read. A later non-empty
                // product with the same key replaces the earlier list in the map. Example: A
                // (empty), B, A (non-empty) gives the order A, B, with A's targets taken from the
                // third element.
                if (productReader.getChild().isPresent()) {
                    // non-empty - the non-empty product def wins
                    PluginReaderStack productReaderStack = pluginReaderStack.push(productReader);
                    tracker.checkKey(productReaderStack, productReader);
                    List<Target> readerTargets = new ArrayList<Target>();
                    // A product with no key is still read and checked, but its list sits under the
                    // null key, which never enters productOrder, so its targets are never
                    // returned.
                    targetsByProduct.put(productKey, readerTargets);
                    readTargets(pluginReaderStack, productReaderStack, readerTargets, tracker);
                }
            }
        }, "product");

        for (String productName : productOrder) {
            List<Target> targetList = targetsByProduct.get(productName);
            // A key seen only on empty product elements has no list and is skipped.
            if (targetList != null) {
                targets.addAll(targetList);
            }
        }

    }

    /**
     * Builds one Target for each target element of the product. Its parts are looked up through a
     * reader stack of plugin, product and target readers, and every problem found is reported to
     * the tracker, so a single problem rejects the whole plugin.
     */
    private static void readTargets(final PluginReaderStack pluginReaderStack,
        final PluginReaderStack productReaderStack, final List<Target> targets,
        final PluginProblemTracker tracker)
    {
        XmlReader productRdr = productReaderStack.getTopReader();

        productRdr.loop(new XmlLooper() {

            public void iterate(XmlReader targetReader) {

                PluginReaderStack targetReaderStack = productReaderStack.push(targetReader);
                tracker.checkKey(targetReaderStack, targetReader);

                final List<PackageType> packageTypes = new ArrayList<PackageType>();
                // The package section is looked up through the target stack, not read straight
                // from the target element. Both null and empty text mean there is no package
                // section.
                String packageScript =
                    targetReaderStack.findChild("package").getXML();
                if (packageScript != null && packageScript.length() > 0) {
                    try {
                        XmlReader packageRdr = new XmlReaderImpl(packageScript);
                        packageRdr.loop(new XmlLooper() {
                            public void iterate(XmlReader typeReader) {
                                tracker.checkKey(targetReaderStack, typeReader);
                                tracker.checkRequiredAttribute(targetReaderStack, typeReader, "extension");
                                // A package type is kept only when its key is not blank and both
                                // the resource text for the key and the extension are non-empty;
                                // otherwise it is dropped without a message here.
                                String key = typeReader.readAttribute("key");
                                String desc =
                                    targetReaderStack.getResource(typeReader.readAttribute("key"));
                                String extension =
                                    typeReader.readAttribute("extension");
                                DynamicTargetAttribute enable = readDynamicTargetAttribute(typeReader, "enable");

                                if (key != null && desc != null && extension != null && 
                                        key.trim().length() > 0 && desc.length() > 0 &&
                                        extension.length() > 0) {
                                    PackageType packageType = new PackageType(key, desc, extension, enable);
                                    packageTypes.add(packageType);
                                }
                            }
                        }, "type");
                        // The tracker's key namespaces are flushed after each group of keyed
                        // elements is checked, here the package types of one target.
                        tracker.flushKeyNamespace("type");
                    } catch (Exception e) {
                        // A package section that cannot be parsed is only logged, so it does not
                        // add a tracker message or reject the plugin.
                        Log.logException(e);
                    }
                }

                XmlReader buildRdr = targetReaderStack.findChild("build");

                // A missing build section is reported through the tracker; the build section
                // itself is checked only when present.
                tracker.checkRequiredSection(targetReaderStack, targetReader,
                        "build", buildRdr);

                if (buildRdr.isPresent()) {
                    tracker.checkBuildSection(targetReaderStack, targetReader.readAttribute("key"), buildRdr);
                }

                // The build reader is pushed even when absent, so the XSL validator below always
                // has a stack to evaluate against.
                PluginReaderStack buildReaderStack = targetReaderStack.push(buildRdr);

                XmlReader validationElement = buildRdr.getChild("validation");
                ConfigurationValidator validator = null;

                // A validation element with a class attribute is created by reflection through its
                // no-argument constructor and cast to ConfigurationValidator. Any failure,
                // including a failed cast, becomes a tracker message. Without a class attribute,
                // the element's own XML is the validator.
                if (validationElement.isPresent()) {
                    String validationClass = validationElement.readAttribute("class");

                    if (validationClass != null) {
                        try {
                            Class clsObj = Class.forName(validationClass);
                            validator = (ConfigurationValidator) clsObj.newInstance();                            
                        } catch (Exception e) {
                            tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack,
                                "Validator class '" + validationElement.readAttribute("class") + 
                                "' doesn't exist, doesn't have a public constructor, or doesn't " +
                                "implement DynamicBuildConfigurationValidator"));
                        }
                    } else {

                        String validation =
                                validationElement.getXML();
                        validator = new XslBasedValidator(validation, buildReaderStack);
                    }
                }

                tracker.checkRequiredAttribute(targetReaderStack, targetReader, "icon");
                // A missing icon attribute is reported by checkRequiredAttribute; this message
                // covers an attribute that names an icon the stack cannot find.
                Icon icon = targetReaderStack.getIcon(targetReader.readAttribute("icon"));
                if (icon == null && targetReader.readAttribute("icon") != null) {
                    tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, 
                            "Missing target icon: '" + targetReader.readAttribute("icon") + "'"));
                }
                // Both XSL files are read through the target stack and passed to Target as they
                // come back.
                String projectSaveXsl = targetReaderStack.readResourceFile("projectsave.xsl");
                String projectLoadXsl = targetReaderStack.readResourceFile("projectload.xsl");

                DynamicFileSubset deliverableSubset = null;
                XmlReader deliverableRdr = targetReader.getChild("build-deliverables");
                if (deliverableRdr.isPresent()) {
                    // The deliverables section is wrapped in a stylesheet whose output is enclosed
                    // in a data element.
                    String deliverableXsl = normalizeXsl(deliverableRdr.getXML(), true);
                    XslBasedTargetAttribute deliverableAttribute = new XslBasedTargetAttribute(deliverableXsl);
                    deliverableSubset = new DynamicFileSubset(deliverableAttribute);
                }

                DynamicTargetAttribute enable =
                    readDynamicTargetAttribute(targetReader, "enable");
                                
                XslBasedTargetScript buildScript =
                    new XslBasedTargetScript(buildRdr.getXML(), "build");
                XslBasedTargetScript packageScript2 = null;
                // Built whenever the package text is not null, even when empty, while package
                // types above need non-empty text.
                if (packageScript != null) {
                    packageScript2 = new XslBasedTargetScript(packageScript, "package");
                }
                String helpMapPath = productRdr.readAttribute("help-map-path");
                String helpKey = targetReader.readAttribute("help-key");
                // A target without its own help-key falls back to the help-key on the plugin
                // document's root element.
                if (helpKey == null) {
                    helpKey = pluginReaderStack.getTopReader().readAttribute("help-key");
                }
                
                DynamicTargetAttribute targetTextDef = readDynamicTargetAttribute(targetReader, "label-key");
                String targetText;
                // A label-key rule is evaluated against the static XSL input to get a resource
                // key, and that key gives the label. Without a label-key, the label is the
                // resource for the target's own key.
                if (targetTextDef != null) {
                    String targetKey = targetTextDef.evaluateString(ProjectManager.createStaticXslInput());
                    targetText = targetReaderStack.getResource(targetKey);
                } else {
                    targetText = targetReaderStack.getResource(targetReader.readAttribute("key"));
                }
                // Parameter sets are read before the workflow because workflow steps find their
                // parameter set by key in this list.
                final List<ParamSet> paramSets = readParameterSets(targetReaderStack, tracker);
                final Workflow workflow = new Workflow(readWorkflowSteps(targetReaderStack, tracker,
                    targetReader.getChild("workflow"), paramSets, new HashMap<String, WorkflowStep>()));
                tracker.flushKeyNamespace("step");
                // Arguments are evaluated left to right, so file sets are read after the workflow.
                // Only the target's private attributes, whose names start with an underscore, are
                // passed, together with the whole plugin XML and the target stack.
                Target target = new Target(targetReader.readAttribute("key"),
                        targetText, 
                        productReaderStack.getResource(productRdr.readAttribute("key")),
                        productRdr.readAttribute("license"),
                        helpMapPath, 
                        helpKey, 
                        pluginReaderStack.getTopReader().getXML(), 
                        icon, 
                        enable, 
                        paramSets,
                        readFileSets(targetReaderStack, tracker), 
                        readAttributes(targetReader, true),
                        buildScript,
                        packageTypes,
                        packageScript2,
                        validator,
                        targetReaderStack,
                        projectSaveXsl,
                        projectLoadXsl,
                        deliverableSubset,
                        workflow);

                targets.add(target);
            }
        }, "target");
    }

    /**
     * The target element lists the keys it uses, and each key is resolved through the stack:
     * topDown takes the topmost non-empty element with that key, otherwise the bottom one is
     * taken. Each element found goes to looper in the order of the target's own list.
     */
    private static void readOverridableElements(PluginReaderStack targetReaderStack, 
        final PluginProblemTracker tracker, String elementType, boolean topDown,
        final XmlLooper looper)
    {
        // Keys are collected first in one pass over the target element, then resolved one at a
        // time below.
        final List<String> keys = new ArrayList<String>();
        XmlReader targetReader = targetReaderStack.getTopReader();
        targetReader.loop(new XmlLooper() {
            public void iterate(XmlReader reader) {
                keys.add(reader.readAttribute("key"));
            }
        }, elementType);

        for (String key : keys) {
            // A reference without a key is reported and skipped, so it never reaches looper.
            if (key == null) {
                tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack,
                    "Missing key on " + elementType + " in target"));
                continue;
            }
            // The key is trimmed for the lookup, so " a " and "a" name the same element.
            key = key.trim();
            XmlReader elementReader;

            if (topDown) {
                elementReader =
                        targetReaderStack.findTopNonEmptyChildWithAttribute(
							elementType, "key", key);
            } else {
                elementReader =
                        targetReaderStack.findBottomChildWithAttribute(elementType,
                                "key", key);
            }
            // A key with no definition anywhere in the stack is reported with the referring
            // target's key when that is known.
            if (!elementReader.isPresent()) {
                String refName = targetReaderStack.getTopReader().readAttribute("key");
                tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, "Reference to nonexistent " + elementType + " '" +
					key + "' in target" + (refName != null ? " '" + refName + "'" : "")));
            } else {
                tracker.checkKey(targetReaderStack, elementReader);
                looper.iterate(elementReader);
            }
        }
        // Flushed once all elements of this kind for the target have been checked.
        tracker.flushKeyNamespace(elementType);
    }    

    /**
     * Walks every descendant depth first, parent before children. With no tag names, looper sees
     * every element; otherwise only elements whose name is in the list, but the walk still goes
     * down through all the others. Example: for file-set, filter, allow, the looper sees allow
     * after passing through filter.
     */
    private static void loopRecursively(XmlReader reader, final XmlLooper looper, final String... 
            tagsToIterate) {
        reader.loop(new XmlLooper() {
            public void iterate(XmlReader rdr) {
                // The loop call below passes no tag names, and the name test happens here instead.
                if (tagsToIterate.length != 0) {
                    for (String tag : tagsToIterate) {
                        if (tag.equals(rdr.getCurrentElementName())) {
                            looper.iterate(rdr);
                            break;
                        }
                    }
                } else {
                    looper.iterate(rdr);
                }
                loopRecursively(rdr, looper, tagsToIterate);
            }
        }, new String[0]);
    }

    /**
     * Reads the step elements under the parent, each with its sub-steps. A step's "depends"
     * attribute lists the keys of earlier steps that must complete first, its "param-set" the key
     * of the param set that holds its options, and its script element the commands it runs.
     */
    private static List<WorkflowStep> readWorkflowSteps(final PluginReaderStack targetReaderStack,
        final PluginProblemTracker tracker, XmlReader parent, final List<ParamSet> paramSets,
        final Map<String, WorkflowStep> stepsByKey)
    {
        // Steps are read in document order, and each step's sub-steps are read while the step is
        // being built, before the step itself is added to stepsByKey.
        final List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
        parent.loop(new XmlLooper() {
            public void iterate(XmlReader stepReader) {
                tracker.checkKey(targetReaderStack, stepReader);
                final String key = stepReader.readAttribute("key");
                List<WorkflowStep> dependencies = null;
                if (stepReader.readAttribute("depends") != null) {
                    dependencies = new ArrayList<WorkflowStep>();
                    // The depends list is split on whitespace after trimming, and a name resolves
                    // only if that step was already added to the map. Example: with steps a then
                    // b, b depends="a" works but a depends="b" is reported as unknown, and so is a
                    // sub-step that names its own parent.
                    for (String dependency : stepReader.readAttribute("depends").trim().split("\\s+")) {
                        if (stepsByKey.containsKey(dependency)) {
                            dependencies.add(stepsByKey.get(dependency));
                        } else {
                            tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack,
                                "Workflow step '" + key + "' depends on unknown step '" + dependency + "'"));
                        }
                    }
                }
                ParamSet paramSet = null;
                // If several parameter sets have the key, the last one in the list wins. A step
                // without a param-set attribute, or with an unknown one, gets null.
                for (ParamSet set : paramSets) {
                    if (set.getKey().equals(stepReader.readAttribute("param-set"))) {
                        paramSet = set;
                    }
                }
                final XmlReader scriptReader = stepReader.getChild("script");
                final WorkflowStep step = new WorkflowStep(key, targetReaderStack.getResource(key),
                    stepReader.readAttribute("options-widget"), paramSet,
                    Boolean.parseBoolean(stepReader.readAttribute("optional")),
                    scriptReader.isPresent() ? new XslBasedTargetScript(scriptReader.getXML(), "script") : null,
                    dependencies, readWorkflowSteps(targetReaderStack, tracker, stepReader, paramSets, stepsByKey));
                // A later step with the same key replaces the earlier one in the map, so later
                // depends lists get the newer step.
                stepsByKey.put(key, step);
                steps.add(step);
            }
        }, "step");
        return steps;
    }

    /**
     * Resolves the file sets the target names, top down through the stack, and turns each into a
     * FileSetDefinition with its rules, named filters, entities and special files. If no set has
     * the key fileset.package, a default one is added at the end.
     */
    private static List<FileSetDefinition> readFileSets(final PluginReaderStack targetReaderStack,
        final PluginProblemTracker tracker)
    {
        // Sets keep the order of the target's references, with the default package set last when
        // it is added.
        final List<FileSetDefinition> fileSets = new LinkedList<FileSetDefinition>();
        final Holder<Boolean> foundPackageFileSet = new Holder<Boolean>();
        foundPackageFileSet.set(false);

        readOverridableElements(targetReaderStack, tracker, "file-set", true, new XmlLooper() {

            public void iterate(final XmlReader fileSetReader) {
                String key = fileSetReader.readAttribute("key");
                
                final List<FileSetRule> fileSetRules = new ArrayList<FileSetRule>();

                // Holders let the anonymous loopers below change these flags, since locals they
                // capture must be final.
                final Holder<Boolean> allowDirectories = new Holder<Boolean>();
                allowDirectories.set(false);
                
                final Map<String, FileSetFilter> nameToFilter = new LinkedHashMap<String, 
                FileSetFilter>();
                final Map<FileSetRule, FileSetFilter> ruleToFilter = new HashMap<FileSetRule,
                FileSetFilter>();

                // find all allow/disallow and allowDir elements
                XmlLooper ruleLooper = new XmlLooper() {
                    public void iterate(final XmlReader ruleRdr) {
                        FileSetRule rule = null;
                        if (ruleRdr.getCurrentElementName().equals("allowDir")) {
                            allowDirectories.set(true);
                        } else {
                            rule = new FileSetRule(ruleRdr.readText(),
                                    ruleRdr.getCurrentElementName().equals("disallow"));
                            fileSetRules.add(rule);
                        }
                        // find which filter it's associated with
                        XmlReader filterRdr = ruleRdr.getParent();
                        if (filterRdr.getCurrentElementName().equals("filter")) {
                            tracker.checkKey(targetReaderStack, filterRdr);
                            tracker.flushKeyNamespace("filter");
                            String filterKey = filterRdr.readAttribute("key");
                            if (filterKey != null) {
                                FileSetFilter filter = nameToFilter.get(filterKey);
                                if (filter == null) {
                                    String filterName =
                                        targetReaderStack.getResource(filterKey);
                                    filter = new FileSetFilter(filterName);
                                    nameToFilter.put(filterKey, filter);
                                }
                                if (rule != null) {
                                    filter.addRule(rule);
                                    ruleToFilter.put(rule, filter);
                                } else {
                                    // allowDir inside a filter also lets that filter accept
                                    // directories, besides setting the set-wide flag above.
                                    filter.setAllowDirectories(true);
                                }
                            }
                        }
                    }
                };

                loopRecursively(fileSetReader, ruleLooper, "allow", "disallow", 
                        "allowDir");

                // resolve filter references that have no rules of their own
                loopRecursively(fileSetReader, new XmlLooper() {
                    public void iterate(XmlReader filterRdr) {
                        if (!filterRdr.getChild().isPresent()) {
                            targetReaderStack.findChildWithAttribute("filter", "key", 
                                    filterRdr.readAttribute("key")).loop(ruleLooper, "allow",
                                    "disallow", "allowDir");
                        }
                    }
                }, "filter");

                for (FileSetRule rule : fileSetRules) {
                    FileSetFilter filter = ruleToFilter.get(rule);

                    // A rule still outside any filter was written straight under the file set,
                    // with no filter around it.
                    if (filter == null) {
                        // check for rules without an enclosing filter:
                        if (rule.isDenyRule()) {
                            tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, "file-set deny rules must be associated with a filter."));
                        } else if (!rule.appliesToAllFiles()) {
                            // add a filter of its own for the inline rule, under a prefixed key
                            String filterKey = "__filefilter." + rule.getExpression(); 
                            filter = new FileSetFilter(rule.getExpression());
                            nameToFilter.put(filterKey, filter);
                            filter.addRule(rule);
                            ruleToFilter.put(rule, filter);
                        }
                    }
                }

                // The name, description and error messages are all resource lookups on the keys
                // given in the attributes.
                String name = targetReaderStack.getResource(key);
                String desc = null;
                String sizeMessage = null;
                String patternMessage = null;

                if (fileSetReader.readAttribute("desc") != null) {
                    desc = targetReaderStack.getResource(fileSetReader.readAttribute("desc"));
                }

                if (fileSetReader.readAttribute("size-error") != null) {
                    sizeMessage = targetReaderStack.getResource(fileSetReader.readAttribute("size-error"));
                }

                if (fileSetReader.readAttribute("pattern-error") != null) {
                    patternMessage = targetReaderStack.getResource(fileSetReader.readAttribute("pattern-error"));
                }

                // Limits come from the count attribute; see readMinAndMax.
                int[] minMax = readMinAndMax(targetReaderStack, tracker, fileSetReader);
                List<EntityDefinition> entities = readEntities(targetReaderStack, tracker, fileSetReader);

                if (key != null && key.equals("fileset.package")) {
                    foundPackageFileSet.set(true);
                }

                final List<SpecialFile> packingRules = new ArrayList<SpecialFile>();
                // Each special-file gives one SpecialFile: a location attribute becomes an
                // expression rule, each location child a wrapped XSL rule, and each reference-mode
                // type a FileReferenceMode. Its key is checked, and one without a key is dropped.
                fileSetReader.loop(new XmlLooper() {
                    public void iterate(XmlReader specialFileReader) {
                        PluginReaderStack specialFileStack =
                            targetReaderStack.push(specialFileReader);
                        tracker.checkKey(targetReaderStack,
                                specialFileReader);
                        String specialFileKey = specialFileReader.readAttribute("key");
                        String specialFileDesc = specialFileReader.readAttribute("desc");
                        String topLocation = specialFileReader.readAttribute("location");

                        List<DynamicTargetAttribute> attributes = new ArrayList<DynamicTargetAttribute>();
                        if (topLocation != null) {
                            attributes.add(new ExpressionBasedTargetAttribute(topLocation, "data"));
                        }
                        
                        XmlReader locationReader = specialFileReader.getChild("location");
                        while (locationReader != null && locationReader.isPresent()) {
                            String xsl = normalizeXsl(locationReader.getXML(), true);
                            attributes.add(new XslBasedTargetAttribute(xsl));
                            locationReader = locationReader.next();
                        }

                        // find any linking mode elements for this special file
                        List<FileReferenceMode> refModes = new ArrayList<FileReferenceMode>();
                        XmlReader refModeEl = specialFileReader.getChild("reference-mode");
                        while (refModeEl != null && refModeEl.isPresent()) {
                            String modeString = refModeEl.readAttribute("type");
                            if (modeString != null) {
                                // The type text is upper-cased and dashes become underscores
                                // before the enum lookup, so "direct" gives DIRECT; a name with no
                                // match is reported on the special file's stack.
                                modeString = modeString.toUpperCase(Locale.ENGLISH);
                                modeString = modeString.replace('-', '_');
                                try {
                                    FileReferenceMode refMode =
                                        FileReferenceMode.valueOf(modeString);
                                    refModes.add(refMode);
                                } catch (Exception e) {
                                    tracker.addMessage(new PluginDiagnosticMessage(specialFileStack,
                                        "Invalid linking mode: " + modeString));
                                }
                            }
                            refModeEl = refModeEl.next();
                        }
                        
                        if (refModes.isEmpty()) {
                            // must be DIRECT by default
                            refModes.add(FileReferenceMode.DIRECT);
                        }

                        String panel = specialFileReader.getChild("location-preference-panel").readAttribute("key");
                        if (panel != null) {
                            panel = specialFileStack.getResource(panel);
                        }
                        
                        String fileHelpKey = specialFileReader.readAttribute("help-key");
                        
                        if (specialFileKey != null) {
                            packingRules.add(new SpecialFile(specialFileKey,
                                targetReaderStack.getResource(specialFileKey),
                                (specialFileDesc == null ? null : 
                                    targetReaderStack.getResource(specialFileDesc)), 
                                    fileHelpKey, panel, attributes, refModes));
                        }
                    }
                }, "special-file");
                
                // Filters are passed in the order they were first created, because nameToFilter is
                // a LinkedHashMap.
                FileSetDefinition fileSet =
                    new FileSetDefinition(key, name, desc, sizeMessage, patternMessage,
                            allowDirectories.get(), minMax[0], minMax[1], entities, fileSetRules,
                            new ArrayList<FileSetFilter>(nameToFilter.values()), packingRules,
                            fileSetReader.readAttribute("help-key"));

                fileSets.add(fileSet);
                // Entity and special-file keys are flushed once per file set.
                tracker.flushKeyNamespace("entity");
                tracker.flushKeyNamespace("special-file");
            }
        });

        // The default package set has one allow rule, "*.*", allows directories, takes from 0 to
        // Integer.MAX_VALUE files, has no entities, filters or special files, and gets its name
        // and description from built-in resources.
        if (!foundPackageFileSet.get()) {
            // No package fileset found so create our own default one. 
            List<FileSetRule> fileSetRules = new ArrayList<FileSetRule>();
            List<FileSetFilter> fileSetFilters = new ArrayList<FileSetFilter>();
            List<SpecialFile> packingRules = new ArrayList<SpecialFile> ();
            fileSetRules.add(new FileSetRule("*.*", false));

            FileSetDefinition packageFS = 
                new FileSetDefinition("fileset.package",
                                      BuiltInResources.getString("fileset.package.name.default"),
                                      BuiltInResources.getString("fileset.package.desc.default"),
                                      null,
                                      null,
                                      true,
                                      0,
                                      Integer.MAX_VALUE,
                                      new ArrayList<EntityDefinition>(0), 
                                      fileSetRules,
                                      fileSetFilters,
                                      packingRules,
                                      null);
            
            fileSets.add(packageFS);
        }

        return fileSets;
    }

    /**
     * Returns {min, max} from the count attribute: missing or "1+" gives {1, Integer.MAX_VALUE},
     * "0+" gives {0, Integer.MAX_VALUE}, and "1" gives {1, 1}. Any other value is reported and the
     * default {1, Integer.MAX_VALUE} is returned.
     */
    private static int[]  readMinAndMax(final PluginReaderStack targetReaderStack,
        final PluginProblemTracker tracker, XmlReader fileSetReader) {
        int min = 1;
        int max = Integer.MAX_VALUE;

        String countString = fileSetReader.readAttribute("count");

        if (countString != null) {
            if (countString.equals("0+")) {
                min = 0;
            } else if (countString.equals("1")) {
                max = 1;
            } else if (!countString.equals("1+")) {
                tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack,
                    "Invalid count on " + fileSetReader.getCurrentElementName() + " " + "'" +
                        fileSetReader.readAttribute("key") + "'"));
            }
        }

        return new int[] { min, max };
    }

    /**
     * Reads the entity children of parent, each with its nested entities. An entity is kept only
     * when it has a key, a resource name and an icon that the stack can find; its sub-entities are
     * read only if it is kept.
     */
    private static List<EntityDefinition> readEntities(final PluginReaderStack targetReaderStack,
        final PluginProblemTracker tracker, XmlReader parent)
    {
        final List<EntityDefinition> entities = new ArrayList<EntityDefinition>();

        parent.loop(new XmlLooper() {
            public void iterate(XmlReader entityReader) {
                tracker.checkKey(targetReaderStack, entityReader);
                String entityKey = entityReader.readAttribute("key");

                if (entityKey != null) {
                    String name = targetReaderStack.getResource(entityKey);
                    // A second lookup of the same key, with false as the extra argument, gives the
                    // name passed as xslSafeName.
                    String xslSafeName = targetReaderStack.getResource(entityKey, false);
                    Icon icon = targetReaderStack.getIcon(entityReader.readAttribute("icon"));
                    // A missing icon is reported only when the icon attribute names one; an entity
                    // without any icon attribute is dropped without a message.
                    if (icon == null && entityReader.readAttribute("icon") != null) {
                        tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, 
                                "Missing target icon: '" + entityReader.readAttribute("icon") + "'"));
                    }
                    
                    int[] minMax = readMinAndMax(targetReaderStack, tracker, entityReader);

                    if (name != null && icon != null) {
                        List<EntityDefinition> subEntities = readEntities(targetReaderStack, tracker, entityReader);
                        entities.add(new EntityDefinition(entityKey, name, xslSafeName, icon, minMax[0], minMax[1], subEntities));
                    }
                }
            }
        }, "entity");

        return entities;
    }

    /**
     * Resolves the parameter sets the target names, bottom first through the stack, and reads each
     * into a ParamSet with its parameters and their categories.
     */
    private static List<ParamSet> readParameterSets(final PluginReaderStack targetReaderStack,
        final PluginProblemTracker tracker)
    {
        final List<ParamSet> paramSets = new LinkedList<ParamSet>();

        readOverridableElements(targetReaderStack, tracker, "param-set", false, 
                new XmlLooper() {
            public void iterate(XmlReader paramSetReader) {

                String paramSetKey = paramSetReader.readAttribute("key");
                String name = targetReaderStack.getResource(paramSetKey);
                String desc = null;
                if (paramSetReader.readAttribute("desc") != null) {
                    desc = targetReaderStack.getResource(paramSetReader.readAttribute(
                            "desc"));
                }
                String helpText = paramSetReader.readAttribute("help-key");
                String panelName = paramSetReader.readAttribute("panel");

                Map<Param, String> paramCategories = new HashMap<Param, String>();
                List<Param> params = new ArrayList<Param>();
                readParameters(paramSetReader, null, params, paramCategories, targetReaderStack, 
                        tracker);
                // param and category keys are flushed once per parameter set.
                tracker.flushKeyNamespace("param");
                tracker.flushKeyNamespace("category");  

                paramSets.add(new ParamSet(paramSetKey, name, desc, panelName, helpText, params,
                        paramCategories));
            }
        });

        return paramSets;
    }

    /**
     * Walks the children of parent: a param becomes a Param tagged with the current category, a
     * category recurses with its resource name as the new category, and warnings recurses keeping
     * the current one. Other element names are ignored, and nested categories replace the outer
     * one.
     */
    private static void readParameters(XmlReader parent, String category, final List<Param> allParams,
        final Map<Param, String> paramCategories, final PluginReaderStack targetReaderStack, final PluginProblemTracker  tracker)
    {
        parent.loop(new XmlLooper() {
            public void iterate(XmlReader defReader) {
                
                if (defReader.getCurrentElementName().equals("param")) {                
                    tracker.checkKey(targetReaderStack, defReader);
                    tracker.checkType(targetReaderStack, defReader);
                    
                    String key = defReader.readAttribute("key");

                    String desc;
                    String prettyName = null;
                    // desc is taken from the first reader in the override list that has it, then
                    // turned into text by a resource lookup.
                    desc = readParamAttributeSpecialized(defReader, "desc", targetReaderStack);
                    desc = (desc != null ? targetReaderStack.getResource(desc) : null); 
                    prettyName = targetReaderStack.getResource(key);

                    String s_type = defReader.readAttribute("type");
                    ParamType type = null;
                    if (s_type != null) {
                        // An unknown type string gives a null type, so none of the enum or
                        // warnings branches below apply.
                        type = PluginManager.convertToType(s_type);
                    }

                    DynamicTargetAttribute defaultVal =
                        readParamDynamicAttribute(defReader, "default", targetReaderStack);
                    DynamicTargetAttribute visibility =
                        readParamDynamicAttribute(defReader, "visible", targetReaderStack);
                    DynamicTargetAttribute enable =
                        readParamDynamicAttribute(defReader, "enable", targetReaderStack);

                    // Private attributes, whose names start with an underscore, and public ones
                    // are read separately, each merged over the override list.
                    Map<String, String> privateAttrs = readAttributesSpecialized(defReader, targetReaderStack, true);
                    Map<String, String> attrs = readAttributesSpecialized(defReader, targetReaderStack, false);
                    
                    Map<String, String> enumOptions = new LinkedHashMap<String, String>();

                    // Options go into a LinkedHashMap, so they keep document order. WARNINGS
                    // params fill the same map from warning elements.
                    if (type == ParamType.ENUM) {
                        readEnumOptions(targetReaderStack, defReader, enumOptions, tracker);
                    } else if (type == ParamType.WARNINGS) {
                        readWarnings(targetReaderStack, defReader, enumOptions, tracker);
                    } else if (defReader.getChild("option").isPresent() || defReader.getChild("warning").isPresent()) {
                        tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, 
                                "Non-enum param" + (key != null ? " with key '" + key + "'": "") +
                                " should not have option elements."));
                    }

                    boolean saveUnsetValue = true;
                    String txt = defReader.readAttribute("save-unset-value");
                    // Only an explicit value that Boolean.parseBoolean reads as false turns this
                    // off: "no" gives false, while a missing attribute keeps true.
                    if (txt != null && !Boolean.parseBoolean(txt)) {
                        saveUnsetValue = false;
                    }

                    String widget = defReader.readAttribute("widget");
                    try {
                        // Class.forName loads the named widget class; one that does not implement
                        // ParamWidget, or cannot be loaded, is reported and the param falls back
                        // to no custom widget.
                        if ((widget != null) && !ParamWidget.class.isAssignableFrom(Class.forName(widget)) ) {                    
                            tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, "Custom widget class " + widget + " "
                                    + "should implement ParamWidget"));                                    
                            widget = null;
                        }
                    } catch(Exception e) {
                        tracker.addMessage(new PluginDiagnosticMessage(targetReaderStack, "Custom widget class not found: " + widget));                                    
                        widget = null;
                    }

                    Param param = new Param(type, targetReaderStack, key, prettyName, desc, 
                            defaultVal, enumOptions, new ArrayList<FileFilter>(), widget, 
                            saveUnsetValue, visibility, enable, attrs, privateAttrs);

                    allParams.add(param);
                    // Params outside any category are left out of the category map.
                    if (category != null) {
                        paramCategories.put(param, category);
                    }
                } else if (defReader.getCurrentElementName().equals("category")) {
                    tracker.checkKey(targetReaderStack, defReader);
                    String categoryKey = defReader.readAttribute("key");

                    String categoryPrettyName = targetReaderStack.getResource(categoryKey);
                    readParameters(defReader, categoryPrettyName, allParams, paramCategories, targetReaderStack, tracker);
                } else if (defReader.getCurrentElementName().equals("warnings")) {
                    readParameters(defReader, category, allParams, paramCategories, targetReaderStack, tracker);
                }
            }
        }, new String[0]);

    }

    /**
     * First searches every reader in the override list for the attribute, turning a hit into an
     * expression; only then searches them for a child element, wrapped as XSL without the data
     * element. So a lower-priority attribute beats a higher-priority child. Returns null if
     * neither exists.
     */
    private static DynamicTargetAttribute readParamDynamicAttribute(XmlReader reader, String name, 
            PluginReaderStack targetReaderStack) {
        String attrValue = readParamAttributeSpecialized(reader, name, targetReaderStack);
        if (attrValue != null) {
            return new ExpressionBasedTargetAttribute(attrValue, "data");
        } else {
            attrValue = readParamXMLFromChildSpecialized(reader, name, targetReaderStack);
            if (attrValue != null) {
                String xsl = normalizeXsl(attrValue, false);
                return new XslBasedTargetAttribute(xsl);
            } 
        }
        return null;
 
    }

    /**
     * An attribute wins over a child of the same name. The child's XML is wrapped as XSL inside a
     * data element, and null means neither is present.
     */
    private static DynamicTargetAttribute readDynamicTargetAttribute(XmlReader reader, String name)
    {
        DynamicTargetAttribute attr = null;
        String value = reader.readAttribute(name);
        XmlReader child = reader.getChild(name);

        if (value != null) {
            attr = new ExpressionBasedTargetAttribute(value, "data");
        } else if (child.isPresent()) {
            String xsl = normalizeXsl(child.getXML(), true);
            attr = new XslBasedTargetAttribute(xsl);
        }
        return attr;
    }

    /**
     * Maps each option key to its resource text in document order and returns the key of the one
     * option marked default="true", or null. A second default is reported and the first is kept.
     */
    private static String readEnumOptions(final PluginReaderStack targetReaderStack,
        XmlReader reader, final Map<String, String> options, final PluginProblemTracker tracker)
    {
        final Holder<String> defaultOption = new Holder<String>();

        // The pushed param stack is used only so that key checks and messages point at this param.
        PluginReaderStack paramStack = targetReaderStack.push(reader);

        reader.loop(new XmlLooper() {
            public void iterate(XmlReader optionReader) {
		        tracker.checkKey(paramStack, optionReader);
                String optionKey = optionReader.readAttribute("key");
                if (optionKey != null) {
                    options.put(optionKey, targetReaderStack.getResource(optionKey));

                    if (optionReader.readAttribute("default") != null &&
                        optionReader.readAttribute("default").equals("true"))
                    {
                        if (defaultOption.get() != null) {
                            tracker.addMessage(new PluginDiagnosticMessage(paramStack,
                                    "More than one enum option marked as default."));
                        } else {
                            defaultOption.set(optionKey);
                        }
                    }
                }
            }
        }, "option");
        tracker.flushKeyNamespace("option");
        return defaultOption.get();
    }

    /**
     * Like readEnumOptions, but for warning elements, with no default handling.
     */
    private static void readWarnings(final PluginReaderStack targetReaderStack,
            XmlReader reader, final Map<String, String> options, final PluginProblemTracker tracker)
        {
            PluginReaderStack paramStack = targetReaderStack.push(reader);
            reader.loop(new XmlLooper() {
                public void iterate(XmlReader optionReader) {
                        tracker.checkKey(paramStack, optionReader);
                    String optionKey = optionReader.readAttribute("key");
                    if (optionKey != null) {
                        options.put(optionKey, targetReaderStack.getResource(optionKey));
                    }
                }
            }, "warning");
            tracker.flushKeyNamespace("warning");
        }
    
    /**
     * @param typeStr Type string to convert to a type
     * @return The converted ParamType or null if an invalid type string was specified
     */
    private static ParamType convertToType(String typeStr) {
        // Upper-cases the string and turns dashes into underscores before the enum lookup, so
        // "enum" gives ENUM. An unknown name gives null. A null argument would throw
        // NullPointerException, which is not caught; the caller checks for null first.
        ParamType type;
        try {
            typeStr = typeStr.toUpperCase(Locale.ENGLISH);
            typeStr = typeStr.replace('-', '_');
            type = ParamType.valueOf(typeStr);
        } catch (IllegalArgumentException e) {
            // return null
            type = null;
        }
        return type;
    }
    
    /**
     * Wraps the body in an XSL stylesheet, e.g. 
     *
     *  <?xml version="1.0" ?>
     *
     *  <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
     *  <xsl:output method="xml" /> 
     *  <xsl:template match="/configuration">
     *  <data>      (only if prependData)
     *  $body
     *  </data>     (only if prependData)
     *  </xsl:template>
     *  </xsl:stylesheet>
     */
    /* package */
    static String normalizeXsl(String body, boolean prependData)
    {
        // The body is inserted as is, not escaped, and lines end in CRLF. The template only
        // matches input whose document element is configuration.
        StringBuilder xslBuilder = new StringBuilder();
        xslBuilder.append("<?xml version=\"1.0\" ?>\r\n\r\n");
        xslBuilder
                .append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\r\n");
        xslBuilder.append("<xsl:output method=\"xml\" />\r\n");
        xslBuilder.append("<xsl:template match=\"/configuration\">\r\n");
        if (prependData) {
            xslBuilder.append("<data>\r\n");
        }
        xslBuilder.append(body + "\r\n");
        if (prependData) {
            xslBuilder.append("</data>\r\n");
        }
        xslBuilder.append("</xsl:template>\r\n");
        xslBuilder.append("</xsl:stylesheet>");
        return xslBuilder.toString();
    }

    /**
     * Names starting with an underscore count as private. The XOR keeps private names when
     * wantPrivate is true (true ^ false) and public names when it is false (false ^ true). A
     * TreeMap returns them sorted by name.
     */
    private static Map<String, String> readAttributes(XmlReader reader, boolean wantPrivate)
    {
        Map<String, String> attrs = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : reader.readAttributes().entrySet()) {
            boolean isPrivate = entry.getKey().startsWith("_");
            if (wantPrivate ^ !isPrivate) {
			attrs.put(entry.getKey(), entry.getValue());
            }
        }
        return attrs;
    }
    
    /**
     * Returns the readers that can supply values for one param, highest priority first. It finds
     * param-set elements through the stack whose key equals this param's key, adds their param
     * children with the same key, and ends with the param itself. A param without a key gets only
     * itself.
     */
    private static List<XmlReader> getOverrideList(XmlReader paramReader, 
        PluginReaderStack targetReaderStack) {
        
        String paramKey = paramReader.readAttribute("key");

        List<XmlReader> overrideSets = new ArrayList<XmlReader>(0);
        
        if (paramKey != null) {
            overrideSets = targetReaderStack.findChildrenWithAttribute("param-set", 
                    "key", paramKey);            
        } 

        List<XmlReader> orderedList = new ArrayList<XmlReader>();
        // get the param readers for the key specified from any overriding param-set readers
        for (XmlReader rdr : overrideSets) {
            rdr.loop(new XmlLooper() {
                public void iterate(XmlReader paramRdr) {
                    if (paramRdr.readAttribute("key") != null
                        && paramReader.readAttribute("key") != null
                        && paramReader.readAttribute("key").equals(
                               paramRdr.readAttribute("key"))) {
                        // match - add middle-priority
                        orderedList.add(paramRdr);
                    }
                }
            }, "param");
        }

        // add lowest-priority
        orderedList.add(paramReader);

        return orderedList;
    }

    private static String readParamAttributeSpecialized(XmlReader paramReader,
        String attribute, PluginReaderStack targetReaderStack) {
        
        // The first reader in priority order that has the attribute wins.
        for (XmlReader rdr : getOverrideList(paramReader, targetReaderStack)) {
            if (rdr.readAttribute(attribute) != null) {
                // found an override with value stored in attribute - use that
                return rdr.readAttribute(attribute);
            }
        }
        return null;
    }

    private static String readParamXMLFromChildSpecialized(XmlReader paramReader,
        String child, PluginReaderStack targetReaderStack) {
        
        // The first reader in priority order that has the child wins, and its XML is returned.
        for (XmlReader rdr : getOverrideList(paramReader, targetReaderStack)) {
            if (rdr.getChild(child).isPresent()) {
                // found an override with value stored in a child element - use that
                return rdr.getChild(child).getXML();
            }
        }
        return null;
    }


    /**
     * Merges attributes from every reader in the override list, either the private ones or the
     * public ones, so one attribute can come from an override and another from the base param.
     */
    private static Map<String, String> readAttributesSpecialized(XmlReader paramReader,
        PluginReaderStack targetReaderStack, boolean wantPrivate) {

        // need to put into mapData in the priority specified in getOverrideList, so reverse the list and
        // put them in, letting higher-priority entries overwrite lower-priority ones
        List<XmlReader> list = getOverrideList(paramReader, targetReaderStack);

        // The list is freshly made by getOverrideList, so reversing it in place affects no other
        // caller.
        Collections.reverse(list);
        Map<String, String> mapData = new HashMap<String, String>();
       
        for (XmlReader rdr : list) {
            Map<String, String> map = readAttributes(rdr, wantPrivate);
            mapData.putAll(map);
        }

        return mapData;
    }

    /**
     * A null path gives null. Otherwise the file under the help doc root is used if that root is
     * known and the file exists; if not, the path under the MATLAB root is returned as an absolute
     * path, whether or not it exists.
     */
    public static String resolveHelpMapPath(String mapPath)
    {
        String result;
        if (mapPath == null) {
            result = null;
        } else {
            String mlDocRoot = MLHelpServices.getDocRoot();
            File helpMapFile = mlDocRoot != null ? new File(new File(mlDocRoot), mapPath) : null;
            File matlabHelpMapFile = new File(Matlab.matlabRoot(), mapPath);
            if (helpMapFile != null && helpMapFile.exists()) {
                result = helpMapFile.getAbsolutePath();
            } else {
                result = matlabHelpMapFile.getAbsolutePath();
            }
        }
        return result;
    }

}
