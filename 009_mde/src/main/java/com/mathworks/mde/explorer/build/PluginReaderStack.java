package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.XMLReader;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Think of this, essentially, as a stack of
 * {@link XMLReader} instances -- including their context
 * and resources.  It is intended to be immutable.
 */
final class PluginReaderStack {
    /**
     * Index 0 is the most recently pushed reader. Every lookup walks from the top down, so inner
     * elements shadow outer ones.
     */
    private final List<XMLReader> fReaders;
    /**
     * Bundles are kept in the same top-first order. The RES_plugin bundle from the root
     * constructor is always the last entry, and it is never null.
     */
    private final List<ResourceBundle> fResources;
    private final File fPluginRoot;
    
    PluginReaderStack(File argPluginRoot, XMLReader argRoot) {
        fPluginRoot = argPluginRoot;
        fReaders = new Vector<XMLReader>();
        fResources = new Vector<ResourceBundle>();
        fReaders.add(argRoot);
        File aResourceDir = new File(argPluginRoot, "resources");
        ResourceBundle aRes = findResourceBundle(aResourceDir, "RES_plugin");
        fResources.add(aRes);
        // A plugin without resources/RES_plugin cannot be built into a stack at all.
        if (fResources.get(0) == null) {
            throw new IllegalStateException("There should be a resource bundle called RES_plugin in " + aResourceDir);
        }
    }

    /**
     * The new reader is added before getBuilderKey runs. If argNew is itself a builder, its own
     * key chooses the fallback folder. For a target "t" under builder "b", the search looks first
     * for resources/RES_t and then for b/resources/RES_t.
     */
    private PluginReaderStack(PluginReaderStack argExisting, XMLReader argNew) {
        fReaders = new Vector<XMLReader>();
        fResources = new Vector<ResourceBundle>();

        fReaders.add(argNew);
        fReaders.addAll(argExisting.fReaders);
        fPluginRoot = argExisting.fPluginRoot;
        String aKey = argNew.readAttribute("key");
        if (aKey != null && (argNew.getCurrentElementName().equals("target") ||
            argNew.getCurrentElementName().equals("builder"))) {
            File aLocalRes = new File(fPluginRoot, "resources");
            String aBundleName =  "RES_" + aKey;
            ResourceBundle aBundle = findResourceBundle(aLocalRes, aBundleName);
            if (aBundle == null) {
                String aBuilderKey = getBuilderKey();
                if (aBuilderKey != null) {
                    File aBuilderRes = new File(new File(fPluginRoot, aBuilderKey), "resources");
                    aBundle = findResourceBundle(aBuilderRes, aBundleName);
                }
            }
            if (aBundle != null) {
                fResources.add(aBundle);
            }
        }
        // The existing bundles go after the new one, so a target's or builder's own strings
        // override the inherited ones in getResource.
        fResources.addAll(argExisting.fResources);
    }
    
    /**
     * @return the current reader
     */
    public XMLReader getTopReader() {
        return fReaders.get(0);
    }

    /**
     * Push a new xml reader with added resources.
     * @param argNew the xml reader delta
     * @return a copy of the as-is stack with new
     *         xml and new resources (if any) on top
     */
    public PluginReaderStack push(XMLReader argNew) {
        return new PluginReaderStack(this, argNew);
    }

    /**
     * @return the builder key for this plugin
     */
    public String getBuilderKey() {
        // The nearest builder wins, and null means no builder is anywhere on the stack.
        for (XMLReader aReader : fReaders) {
            if (aReader.getCurrentElementName().equals("builder")) {
                return aReader.readAttribute("key");
            }
        }
        return null;
    }

    /**
     * @param argPath
     * @return the parameter icon relative to whatever folder it is found in
     */
    public Icon getIcon(String argPath) {
        // The builder's resources folder is searched before the plugin root's. The result is null
        // when the file is in neither folder.
        if (argPath == null) {
            return null;
        }
        String aBuilder = getBuilderKey();
        if (aBuilder != null) {
            File aIcon = new File(new File(new File(fPluginRoot, aBuilder), "resources"), argPath);
            if (aIcon.exists()) {
                return new ImageIcon(aIcon.getAbsolutePath().replace(File.separatorChar, '/'));
            }
        }
        File aIcon = new File(new File(fPluginRoot, "resources"), argPath);
        if (aIcon.exists()) {
            return new ImageIcon(aIcon.getAbsolutePath().replace(File.separatorChar, '/'));
        }

        return null;
    }

    /**
     * Retrieve a resource string from this context.
     * @param argKey
     * @return the string or null if bad key
     */
    public String getResource(String argKey) {
        if (argKey == null) return null;
        // The first bundle that holds the key wins. A MissingResourceException only means the
        // search moves on to the next, outer bundle.
        for (ResourceBundle res : fResources ) {
            try {
                return res.getString(argKey);
            } catch (MissingResourceException x) {
            }
        }
        return null;
    }

    /**
     * Identical to {@link XMLReader#getChild(String...)}, but checks 
     * all readers in turn until there is a hit.
     * @param argChildPath
     * @return the child or an empty child if no matches
     */
    public XMLReader findChild(String... argChildPath) {
        // fReaders is never empty, so when nothing matches, the absent child from the last
        // (outermost) reader is returned rather than null.
        XMLReader aChild = null;
        for (XMLReader aReader : fReaders) {
            aChild = aReader.getChild(argChildPath);
            if (aChild.isPresent()) return aChild;
        }
        return aChild;
    }

    /**
     * Looks for top occurrence of the element as a direct child that has
     * an attribute of the form "argAttributeName"="argAttributeVal".  If
     * there is no such child, then the result is a missing reader.
     * @param argChild element name or 'child/grandchild' form
     * @param argAttributeName name of attribute
     * @param argAttributeVal value for attribute
     * @return the reader for the matching child
     */
    public XMLReader findChildWithAttribute(String argChild, String argAttributeName, String argAttributeVal) {
        List<XMLReader> aMatches = findChildrenWithAttribute(argChild, argAttributeName, argAttributeVal);
        // The fallback is built from the top reader, which must be an XMLReaderImpl or the cast
        // throws ClassCastException.
        return aMatches.size() != 0 ? aMatches.get(0) :
            new XMLReaderImpl((XMLReaderImpl) fReaders.get(0), null);
    }

    /**
     * Search all readers for occurrences of the element that carry
     * the given attribute value.
     * 
     * @param argChild
     * @param argAttributeName name of attribute
     * @param argAttributeValue value for attribute
     * @return zero, one, or many children with the attributes
     */
    public List<XMLReader> findChildrenWithAttribute(String argChild,
                                                     final String argAttributeName, final String argAttributeValue) {
        final List<XMLReader> aResult = new Vector<XMLReader>();
        // Matches are gathered from every reader, top first, and duplicates across levels are
        // kept.
        for (XMLReader aReader : fReaders) {
            aReader.loop(new ParameterRunnable<XMLReader>() {
                public void run(XMLReader reader) {
                    if (reader.readAttribute(argAttributeName) != null &&
                        reader.readAttribute(argAttributeName).equals(argAttributeValue)) {
                        aResult.add(reader);
                    }
                }
            }, new String[]{argChild});
        }

        return aResult;
    }


    /**
     * A new class loader resolves the bundle's resource names only inside argFolder. Any '/' in a
     * name becomes '.', so every candidate file is looked for directly in that one folder. A
     * missing bundle gives null instead of an exception.
     */
    private static ResourceBundle findResourceBundle(final File argFolder, String argBaseName) {
        try {
            ResourceBundle aBundle = ResourceBundle.getBundle(argBaseName,
                Locale.getDefault(), new ClassLoader() {
                    @Override
                    protected URL findResource(String argName) {
                        try {
                            File aResource = new File(argFolder, argName.replace('/', '.'));
                            return aResource.exists() ? new URL("file", "localhost",
                                aResource.getAbsolutePath().replace(File.separatorChar, '/')) : null;
                        } catch (IOException x) {
                            Log.logException(x);
                            return null;
                        }
                    }
                });
            return aBundle;
        } catch (MissingResourceException x) {
            return null;
        }
    }

    /**
     * Find all keys that are direct children of appropriate elements.
     *
     * @param argChildList
     */
    public String[] findAllKeys(String argChildList) {
        final List<String> result = new Vector<String>();
        for (XMLReader aReader : fReaders) {
            aReader.loop(new ParameterRunnable<XMLReader>() {
                public void run(XMLReader r) {
                    // Keys come from all readers, top first, and duplicates are not removed.
                    if (r.readAttribute("key") != null) result.add(r.readAttribute("key"));
                }
            }, new String[]{argChildList});
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Internal immutability.
     *
     * @return a defensive copy of the list of readers
     */
    public List<XMLReader> getReaders() {
        return new Vector<XMLReader>(fReaders);
    }

    /**
     * Internal immutability.
     *
     * @return a defensive copy of the list of resource bundles
     */
    public List<ResourceBundle> getResources() {
        return new Vector<ResourceBundle>(fResources);
    }
}
