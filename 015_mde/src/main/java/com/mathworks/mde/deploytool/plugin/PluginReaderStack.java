/*
 * Wraps a stack of XML readers over one plugin folder and answers lookups by searching from the
 * most recently pushed reader down to the first one. The public constructor starts the stack with
 * one reader and the RES_plugin bundles from the plugin's resources folder. push returns a new
 * stack with the new reader on top, plus that reader's own bundles when it sits on a target or
 * product element that has a key. Strings, child elements and keys are resolved in that top-first
 * order, while icons and raw files come from a product subfolder or the plugin's resources folder.
 * External product folders are copied into each pushed stack, never back to its parent.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.model.ResourceStringProvider;
import com.mathworks.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class PluginReaderStack implements ResourceStringProvider {
    
    /**
     * Top first: index 0 is the most recently pushed reader, the last entry is the reader given to
     * the public constructor.
     */
    private final List<XmlReader> fReaders;
    /**
     * Default-locale bundles in the same top-first order, so a key defined by a product or target
     * bundle overrides the plugin-wide value below it.
     */
    private final List<ResourceBundle> fResources;
    /**
     * Root-locale counterparts of fResources, read when getResource is asked for a non-localized
     * string.
     */
    private final List<ResourceBundle> fEnglishResources;
    private final Map<String, File> fExternalProductLocations;
    private final File fPluginRoot;
        
    /**
     * Empty language, country and variant, so getBundle looks up the unsuffixed base bundle file.
     */
    private static final Locale ROOT_LOCALE = new Locale("", "", "");
    
    PluginReaderStack(File pluginRoot, XmlReader reader) {
        fPluginRoot = pluginRoot;
        fReaders = new ArrayList<XmlReader>();
        fResources = new ArrayList<ResourceBundle>();
        fEnglishResources = new ArrayList<ResourceBundle>();
        fReaders.add(reader);
        File argFolder = new File(fPluginRoot, "resources");
        fResources.add(findResourceBundle(argFolder,
                                          java.util.Locale.getDefault(),
                                          "RES_plugin"));
        fEnglishResources.add(findResourceBundle(argFolder,
                                                 ROOT_LOCALE,
                                                 "RES_plugin"));
        fExternalProductLocations = new HashMap<String, File>();
        
        // Only the default-locale bundle is required; if it is missing, construction fails.
        if (fResources.get(0) == null) {
            throw new IllegalStateException("There should be a resource bundle called RES_plugin in " + argFolder);
        }
    }
    
    //Copy constructor
    private PluginReaderStack(PluginReaderStack src, XmlReader reader) {
        // The new reader is added before the source readers so it becomes the top of the stack.
        fReaders = new ArrayList<XmlReader>();
        fResources = new ArrayList<ResourceBundle>();
        fEnglishResources = new ArrayList<ResourceBundle>();
        fReaders.add(reader);
        fReaders.addAll(src.fReaders);
        fPluginRoot = src.fPluginRoot;
        // Copied so locations registered on this stack do not leak into the stack it was pushed
        // from.
        fExternalProductLocations = new HashMap<String, File>(src.fExternalProductLocations);
        // pushResourceBundle runs after fReaders is filled because it calls getProductKey, which
        // must see the new reader; it runs before the source bundles are appended so the new
        // bundles win lookups.
        String resourceBundleName = reader.readAttribute("key");
        String elementName = reader.getCurrentElementName();
        if (resourceBundleName != null && (elementName.equals("target") || elementName.equals("product"))) {
            pushResourceBundle(fResources, java.util.Locale.getDefault(), resourceBundleName);
            pushResourceBundle(fEnglishResources, ROOT_LOCALE, resourceBundleName);
        }
        fResources.addAll(src.fResources);
        fEnglishResources.addAll(src.fEnglishResources);   
    }

    /**
     * Search order is the external product folder's resources, then
     * pluginRoot/productKey/resources, then pluginRoot/resources, all with "RES_" prepended; for
     * base "foo" and product "bar" that is RES_foo in each of the three. If none exists, nothing
     * is added.
     */
    private void pushResourceBundle(List<ResourceBundle> lst, Locale locale, String baseName) {
        ResourceBundle bundle = null;
        String productKey = getProductKey();
        if (productKey != null) {
            File external = getExternalProductLocation();
            if (external != null) {
                bundle = findResourceBundle(new File(external, "resources"), locale, "RES_" + baseName);
            }
            
            if (bundle == null) {
                bundle = findResourceBundle(new File(new File(fPluginRoot, productKey), "resources"), locale, "RES_" + baseName);
            }
        }
        if (bundle == null) {
            bundle = findResourceBundle(new File(fPluginRoot, "resources"), locale, "RES_" + baseName);
        }
        if (bundle != null) {
            lst.add(bundle);
        }
    }

    public void setExternalProductLocation(String productKey, File location) {
        fExternalProductLocations.put(productKey, location);
    }
    
    /**
     * Uses the topmost product reader that has a key; a product reader without a key is skipped,
     * whereas getProductKey stops at the first product reader and may return null.
     */
    public File getExternalProductLocation() {
        for (XmlReader reader : fReaders) {
            if (reader.getCurrentElementName().equals("product")) {
                if (reader.readAttribute("key") != null) {
                    return fExternalProductLocations.get(reader.readAttribute("key"));
                }
            }
        }
        return null;
    }
        
    public XmlReader getTopReader() {
        return fReaders.get(0);
    }

    public PluginReaderStack push(XmlReader reader) {
        return new PluginReaderStack(this, reader);
    }

    public String getProductKey() {
        for (XmlReader reader : fReaders) {
            if (reader.getCurrentElementName().equals("product")) {
                return reader.readAttribute("key");
            }
        }
        return null;
    }

    /**
     * Tries pluginRoot/productKey/resources/name, then pluginRoot/resources/name, turning
     * separators into '/' for the ImageIcon path; null when neither file exists.
     */
    public Icon getIcon(String name) {
        if (name == null) return null;
        String productKey = getProductKey();
        if (productKey != null) {
            File iconFile = new File(new File(new File(fPluginRoot, productKey), "resources"), name);
            if (iconFile.exists()) {
                return new ImageIcon(iconFile.getAbsolutePath().replace(File.separatorChar, '/'));
            }
        }
        File iconFile = new File(new File(fPluginRoot, "resources"), name);
        if (iconFile.exists()) {
            return new ImageIcon(iconFile.getAbsolutePath().replace(File.separatorChar, '/'));
        }
        return null;
    }
    
    public String getResource(String key) {
        return getResource(key, true);
    }
    
    /**
     * The first bundle in top-first order that holds the key wins; a MissingResourceException only
     * moves the search to the next bundle, and null comes back when none has it.
     */
    public String getResource(String key, boolean localized) {
        if (key == null) return null;
        List<ResourceBundle> resources = localized ? fResources : fEnglishResources;
        for (ResourceBundle bundle : resources) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException missingResourceException) {
            }
        }
        return null;
    }

    /**
     * Returns the first present child, searching from the top reader; when no reader has one, the
     * non-present result from the bottom reader is returned.
     */
    public XmlReader findChild(String... tags) {
        XmlReader candidate = null;
        for (XmlReader reader : fReaders) {
            candidate = reader.getChild(tags);
            if (candidate.isPresent()) {
                return candidate;
            }
        }
        return candidate;
    }

    public XmlReader findChildWithAttribute(String nodeName, String attributeName, String attributeValue) {
        List<XmlReader> results = findChildrenWithAttribute(nodeName, attributeName, attributeValue);
        if (!results.isEmpty()) {
            return results.get(0);
        } else {
            // When nothing matches, a reader is built from the top reader with a null second
            // argument instead of returning null; the cast requires the top reader to be an
            // XmlReaderImpl.
            return new XmlReaderImpl((XmlReaderImpl) fReaders.get(0), null);
        }
    }

    /**
     * The last match comes from the bottommost reader holding one, or the last match within it.
     */
    public XmlReader findBottomChildWithAttribute(String nodeName, String attributeName, String attributeValue) {
        List<XmlReader> results = findChildrenWithAttribute(nodeName, attributeName, attributeValue);
        if (!results.isEmpty()) {
            return results.get(results.size() - 1);
        } else {
            return new XmlReaderImpl((XmlReaderImpl) fReaders.get(0), null);
        }
    }

    /**
     * Skips matches that have no child element and returns the topmost match that does.
     */
    public XmlReader findTopNonEmptyChildWithAttribute(String nodeName, String attributeName, String attributeValue) {
        List<XmlReader> results = findChildrenWithAttribute(nodeName, attributeName, attributeValue);
        for (XmlReader result : results) {
            if (result.getChild().isPresent()) {
                return result;
            }
        }
        return new XmlReaderImpl((XmlReaderImpl) fReaders.get(0), null);
    }
    
    /**
     * Collects, across every reader in top-first order, each nodeName element whose attribute
     * equals attributeValue; elements lacking the attribute are skipped and duplicates across
     * readers are all kept.
     */
    public List<XmlReader> findChildrenWithAttribute(String nodeName, final String attributeName, final String attributeValue) {
        final List<XmlReader> result = new ArrayList<XmlReader>();
        for (XmlReader reader : fReaders) {
            reader.loop(new XmlLooper() {
                    public void iterate(XmlReader reader) {
                        if (reader.readAttribute(attributeName) != null) {
                            if (reader.readAttribute(attributeName).equals(attributeValue)) {
                                result.add(reader);
                            }
                        }
                    }
                }, nodeName);
        }
        return result;	
    }
    
    /**
     * The anonymous class loader resolves each bundle file name against argFolder, replacing '/'
     * with '.', so getBundle finds files such as RES_plugin.properties directly in that folder; a
     * missing bundle gives null.
     */
    private static ResourceBundle findResourceBundle(final File argFolder,
                                                     Locale locale,
                                                     String baseName) {
        try {
            return ResourceBundle.getBundle(baseName, locale, new ClassLoader() {
                    @Override
                    protected URL findResource(String name) {
                        try {
                            File resource = new File(argFolder, name.replace('/', '.'));
                            if (resource.exists()) {
                                return new URL("file", "localhost", resource.getAbsolutePath().replace(File.separatorChar, '/'));
                            }
                            return null;
                        } catch (IOException e) {
                            Log.logException(e);
                            return null;
                        }
                    }
                });
        } catch (MissingResourceException e) {
            return null;
        }
    }
        
    /**
     * Gathers the key attribute of every nodeName element in all readers, top first; duplicates
     * are kept and elements with no key are skipped.
     */
    public String[] findAllKeys(String nodeName) {
        final List<String> result = new ArrayList<String>();
        for (XmlReader reader : fReaders) {
            reader.loop(new XmlLooper() {
                    public void iterate(XmlReader reader) {
                        if (reader.readAttribute("key") != null) {
                            result.add(reader.readAttribute("key"));
                        }
                    }
                }, nodeName);
        }
        return result.toArray(new String[result.size()]);
    }
    
    /**
     * Returns a copy, so callers cannot change the stack's order.
     */
    public List<XmlReader> getReaders() {
        return new ArrayList<XmlReader>(fReaders);
    }
    
    public List<ResourceBundle> getResources() {
        return new ArrayList<ResourceBundle>(fResources);
    }
    
    /**
     * Reads only from pluginRoot/resources, not a product folder, and decodes with the platform
     * default charset; null when the file is missing, when one read returns fewer bytes than the
     * file length, or on IOException.
     */
    public String readResourceFile(String name) {
        File file = new File(new File(fPluginRoot, "resources"), name);
        if (!file.exists()) {
            return null;
        }
        InputStream inputStream = null;
        try {
            byte[] fileBuffer = new byte[(int) file.length()];
            inputStream = new FileInputStream(file);
            if (inputStream.read(fileBuffer) == fileBuffer.length) {
                return new String(fileBuffer);
            } else {
                return null;
            }
        } catch (IOException ioe) {
            Log.logException(ioe);
            return null;
        } finally {
            // Close the input stream to release the resource
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Log.logException(ioe);
                }
            }
        }
    }
    
    
}
