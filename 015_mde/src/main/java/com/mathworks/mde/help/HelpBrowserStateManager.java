package com.mathworks.mde.help;

import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manages the Help Browser UI state by storing the user state in an XML 
 * file in the MATLAB preferences directory.
 * This is implemented as a singleton as we want to maintain synchronized
 * access to the single XML file used as backing store. There is no locking 
 * required within the class since the creation of the single instance is 
 * guaranteed to be synchronized by the Java VM, and all public member functions
 * that deal with state persistence are synchronized.
 */
public class HelpBrowserStateManager {
    // Store UI state information to XML.
    private final static String STATE_FILE_NAME = "MATLAB_Help_Browser_State.xml";
    private final static String ENCODING_STYLE = "UTF-8";
    private final static String HELP_BROWSER_ELEMENT = "HelpBrowser";
    private final static String HELP_BROWSER_VERSION_ATTRIBUTE = "version";
    private final static String HELP_BROWSER_VERSION = "1.0";
    private final static String SEARCH_HISTORY_ELEMENT = "SearchHistory";
    private final static String SEARCH_STRING_ELEMENT = "SearchString";

    // The single instance
    private static HelpBrowserStateManager sStateManager = new HelpBrowserStateManager();
    /**
     * These fields have no initializers on purpose: sStateManager is created first, and its
     * constructor assigns them; an initializer here (even "= null") would run afterwards and wipe
     * those values.
     */
    private static StateMgrSearchHistoryListener sSearchHistoryListener;
    private static HelpDependencyProvider sDependencyProvider;
    private static PersistenceStrategy sPersistenceStrategy;
    private static String sAbsStateFilePath;
    // Order of saves: the number given to the latest save, and the number of the latest one written.
    private static long sSaveSequence;
    private static long sLastWrittenSequence;
    // Logging is off by default, turn on logging by calling HelpBrowserStateManager.getInstance().setLoggingEnabled(true)
    private static boolean sLoggingEnabled = false;

    /**
     * We want to provide synchronized access to the single XML file backing data
     * store, so make the constructor private and create a global instance
     * to provide access to this object.
     */
    private HelpBrowserStateManager() {
        // The listener must exist before setDependencyProviderAndInitialize registers it.
        sSearchHistoryListener = new StateMgrSearchHistoryListener();
        // The strategy must be set before the dependency provider, because initialization reads
        // the history through getPersistenceStrategy().
        setPersistenceStrategy(new DefaultPersistenceStrategy());
        // This runs while static initialization is still in progress, so sLoggingEnabled still
        // holds its default false and nothing is logged here.
        setDependencyProviderAndInitialize(new DefaultDependencyProvider());
    }

    /**
     * Returns the single instance.
     */
    public static HelpBrowserStateManager getInstance() {
        return sStateManager;
    }

    /**
     * Creates a document builder and lets the persistence strategy parse the
     * state file with it. If nothing could be parsed, a new document holding
     * only the versioned root element is created.
     *
     * @return previously saved state document parsed out of the filesystem if any,
     *          else a newly manufactured XML document
     */
    private static Document readPersistedState() {
        // Returns null only when no builder can be made. An absent, unreadable or unparsable file
        // still yields a document, one holding just <HelpBrowser version="1.0">.
        DocumentBuilder documentBuilder = createDocumentBuilder();
        if (documentBuilder == null) {
            return null;
        }

        Document document = getPersistenceStrategy().parseXMLFile(documentBuilder);
        // No document read out in parsing.
        if (document == null) {
            // Create a new document with the current version string.
            document = documentBuilder.newDocument();
            Element root = document.createElement(HELP_BROWSER_ELEMENT); 
            root.setAttribute(HELP_BROWSER_VERSION_ATTRIBUTE, HELP_BROWSER_VERSION);
            document.appendChild(root);
        }
        return document;
    }

    private static DocumentBuilder createDocumentBuilder() {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        assert (documentBuilderFactory != null): "In " + "HelpBrowserStateManager.createDocumentBuilder(), " + "DocumentBuilderFactory.newInstance() returned null.";

        // Refuse document type declarations so that no external entities get resolved.
        try {
            // Parsers that don't know this feature throw, and the catch falls back to turning off
            // entity reference expansion.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            documentBuilderFactory.setExpandEntityReferences(false);
        }

        // Stays null if the factory cannot build a builder. Callers treat null as "no state".
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (Exception e) {
            if (isLoggingEnabled()) {
                System.out.println("In HelpBrowserStateManager.createDocumentBuilder(), Exception " + e.getMessage());
            }
        } 
        return documentBuilder;
    }

    /**
     * Called after the preferences directory has been initialized to compute 
     * the fully qualified file name for the MATLAB Help Browser state 
     * @param sPreferencesDir MATLAB preferences directory
     */
    private static void setHelpBrowserStateAbsFileName(String sPreferencesDir) {
        // Compute the fully qualified state file name.
        sAbsStateFilePath = (sPreferencesDir == null) ? 
                null:
                sPreferencesDir + System.getProperty("file.separator") + STATE_FILE_NAME;
    }

    /**
     * Clear the search history.
     * This is typically called from the SearchHistoryListener when the search
     * history is cleared. 
     */
    void clearSearchHistory() {
        // An empty list still writes a document with an empty SearchHistory element, so a cleared
        // history persists as cleared.
        saveHelpBrowserState(new ArrayList<String>());
    }

    /**
     * This method is called to retrieve the persisted search string history.
     * It uses the readPersistedState() to get the search string history out
     * of the XML document read out from the file system.
     *
     * The search strings are stored as text elements of the SearchString element:
     * <HelpBrowser version="1.0">
     *   <SearchHistory>
     *       <SearchString> save </SearchString>
     *       ...
     *   </SearchHistory>
     * </HelpBrowser>
     *
     * @return List<String>{persisted search string history list}
     */
    synchronized List<String> getSearchHistory() {
        // Every call parses the whole state file again; nothing is cached.
        List<String> searchHistory = new ArrayList<String>();
        Document document = readPersistedState();

        if (document == null) {
            if (isLoggingEnabled()) {
                System.out.println("In HelpBrowserStateManager.getSearchHistory(), State document is null, returning an empty list");
            }
            return searchHistory;
        }

        // Matches SearchString elements anywhere in the document, in document order, so the list
        // keeps the saved order. Text comes back untrimmed: "<SearchString> save </SearchString>"
        // gives " save ".
        NodeList searchStringList = document.getElementsByTagName(SEARCH_STRING_ELEMENT);
        Element searchStringElement;
        for (int i = 0; i < searchStringList.getLength(); i++) {
            searchStringElement = (Element)searchStringList.item(i);
            searchHistory.add(searchStringElement.getTextContent());
        }
        return searchHistory;
    }

    /**
     * This call is typically wrapped around the search history getSearchHistory() call.
     * We call this to find out if persisted state has been mangled or if there actually
     * is no search history.
     *
     * @return boolean{empty if true | persisted search history if false}
     */
    boolean isSearchHistoryEmpty() {
        // Parses the file through getSearchHistory, so it holds that method's lock while it runs.
        return getSearchHistory().isEmpty();
    }

    /**
     * This method is called to persist a new search string history. It 
     * offloads calls to the persistence strategy to save the data in 
     * a separate thread, thereby freeing the caller right away.
     * It writes out a new doc to the XML file that looks like what 
     * getSearchHistory() expects.
     *
     * @param List<String>{initialized search string history list to be saved to XML}
     */
    synchronized void saveHelpBrowserState(List<String> searchHistoryList) {
        // Nothing to save for a null list.
        if (searchHistoryList == null) {
            if (isLoggingEnabled()) {
                System.out.println("In HelpBrowserStateManager.saveHelpBrowserState(), Search history list to save is null, returning");
            }
            return;
        }

        // The document is built under this method's lock. The file write runs on a new thread
        // after the method returns and takes the same lock; a write older than one already done is skipped.
        final Document document = createDocumentFromHistory(searchHistoryList);
        final long sequence = ++sSaveSequence;
        ( new Thread(new Runnable() { 
            public void run() {
                synchronized (HelpBrowserStateManager.this) {
                    if (sequence > sLastWrittenSequence) {
                        sLastWrittenSequence = sequence;
                        getPersistenceStrategy().persistToXML(document);
                    }
                }
            }
        })).start();
    }

   /**
    * Constructs an XML document with the structure we expect a valid and current
    * persisted state file to have:
    *
    * <HelpBrowser version="1.0">
    *   <SearchHistory>
    *       <SearchString> save </SearchString>
    *       ...
    *   </SearchHistory>
    * </HelpBrowser>
    *
    * @param searchHistoryList current/valid search history list to convert into an XML doc
    * @return a proper XML doc representing the search history list
    */
    private static Document createDocumentFromHistory(List<String> searchHistoryList) {
        DocumentBuilder documentBuilder = createDocumentBuilder();
        if (documentBuilder == null) {
            if (isLoggingEnabled()) {
                System.out.println("In HelpBrowserStateManager.createDocumentFromHistory(), DocumentBuilder is null, returning null");
            }
            return null;
        }

        // Create the root element and set the version attribute.
        Document document = documentBuilder.newDocument();
        Element root = document.createElement(HELP_BROWSER_ELEMENT); 
        root.setAttribute(HELP_BROWSER_VERSION_ATTRIBUTE, HELP_BROWSER_VERSION);
        document.appendChild(root);

        // Create the search history element.
        Element searchHistoryElement = document.createElement(SEARCH_HISTORY_ELEMENT);
        root.appendChild(searchHistoryElement);

        // Now append a series of SearchString elements representing each of
        // the states in the list.
        Element searchStringElement;
        // Entries are written in list order, one SearchString each, which is the order
        // getSearchHistory returns them in.
        for (String searchString : searchHistoryList) {
            searchStringElement = document.createElement(SEARCH_STRING_ELEMENT);
            searchStringElement.appendChild(document.createTextNode(searchString));
            searchHistoryElement.appendChild(searchStringElement);
        }
        return document;
    }

    /**
     * This implementation is used to capture SEARCH_HISTORY_CLEARED events
     * so that we can clear out the persisted search string history when 
     * user gestures to clear the search history.
     */
    private static class StateMgrSearchHistoryListener implements SearchHistoryListener {
        /**
         * Null events and every event other than SEARCH_HISTORY_CLEARED are ignored. A clear goes
         * through the singleton and overwrites the file with an empty history.
         */
        public void searchHistoryChanged(SearchHistoryEventDispatcher.SearchHistoryEvent event) {
            if (event == null) {
                return;
            }

            switch (event) {
                case SEARCH_HISTORY_CLEARED:
                    sStateManager.clearSearchHistory();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turn logging on/off to troubleshoot the Help Browser xml state manager
     */
    public synchronized void setLoggingEnabled(boolean sLoggingEnabled) {
        this.sLoggingEnabled = sLoggingEnabled;
    }

    /**
     * Whether logging is turned on.
     */
    private static synchronized boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    /**
     * This interface is used to force dependency loading indirection - it
     * removes the need for the state manager to link to third party code.
     * (I.e. we really don't care where the preferences directory is, just
     * that we be able to ask for it.)
     */
    public static interface HelpDependencyProvider {
        /**
         * MATLAB preferences directory is stored here.
         * @return the MATLAB preferences directory 
         */
        public String getPreferencesDirectory();
        /**
         * Indicates that the search history list is empty.
         */
        public void searchHistoryCleared();
        /**
         * Indicates that the search history list has entries.
         */
        public void searchHistoryAdded();
        /**
         * Add a listener for the search history list.
         * @param SearchHistoryListener whose search history related call backs 
         *         will be accessible to the state manager. 
         */
        public void addSearchHistoryListener(SearchHistoryListener listener);
        /**
         * Remove the listener from the search history list.
         * @param SearchHistoryListener whose search history related call backs 
         *         will be removed.
         */
        public void removeSearchHistoryListener(SearchHistoryListener listener);
    }

    /**
     * Provides the default dependencies for the state manager. We have moved
     * the bulk of the dependencies out of the state manager 
     */
    public static class DefaultDependencyProvider implements HelpDependencyProvider {

        public String getPreferencesDirectory() {
            return com.mathworks.util.FileUtils.getPreferencesDirectory();
        }

        public void searchHistoryCleared() {
            SearchHistoryEventDispatcher.getInstance().searchHistoryCleared();
        }

        public void searchHistoryAdded() {
            SearchHistoryEventDispatcher.getInstance().searchHistoryAdded();
        }

        public void addSearchHistoryListener(SearchHistoryListener listener) {
            SearchHistoryEventDispatcher.getInstance().addSearchHistoryListener(listener);
        }

        public void removeSearchHistoryListener(SearchHistoryListener listener) {
            // No implementation for now.
        }
    }

    /**
     * Sets the dependency provider, computes the state file path and
     * publishes whether a persisted search history exists.
     * @param HelpDependencyProvider initialized instance to be used to obtain dependencies
     */
    void setDependencyProviderAndInitialize(HelpDependencyProvider dependencyProvider) {
        // Any exception, including one from the provider, is swallowed. The manager is then left
        // with whatever fields were assigned before the failure.
        try {
            sDependencyProvider = dependencyProvider;
            // With the default provider this is the MATLAB preferences directory plus file
            // separator plus STATE_FILE_NAME.
            setHelpBrowserStateAbsFileName(sDependencyProvider.getPreferencesDirectory());
            if (isLoggingEnabled()) {
                System.out.println("In HelpBrowserStateManager.setDependencyProviderAndInitialize(), Preferences directory " + sDependencyProvider.getPreferencesDirectory());
                System.out.println("In HelpBrowserStateManager.setDependencyProviderAndInitialize(), Absolute state file path " + sAbsStateFilePath);
            }
            // The manager's own listener is taken off while the current state is published and put
            // back afterwards, so it only reacts to changes made after initialization.
            sDependencyProvider.removeSearchHistoryListener(sSearchHistoryListener);
            // A missing or unparsable state file counts as empty and is published as cleared.
            if (isSearchHistoryEmpty()) {
                sDependencyProvider.searchHistoryCleared();
            } else {
                sDependencyProvider.searchHistoryAdded();
            }
            sDependencyProvider.addSearchHistoryListener(sSearchHistoryListener);
        } catch (Exception e) {
            if (isLoggingEnabled()) {
                System.out.println("In HelpBrowserStateManager.setDependencyProviderAndInitialize(), Exception " + e.getMessage());
            }
        }
    }

    /**
     * State manager's dependency provider. 
     * @return HelpDependencyProvider
     */
    private static HelpDependencyProvider getDependencyProvider() {
        return sDependencyProvider;
    }

    /**
     * The state manager can accommodate various persistence strategies.
     */
    public static interface PersistenceStrategy {
        /**
         * Parse the MATLAB Help Browser state.
         * @param DocumentBuilder provided by the dependency layer to facilitate parsing.
         * @return Document created from the persisted state.
         */
        public Document parseXMLFile(DocumentBuilder documentBuilder);
        /**
         * Persist the state contained in the new document to an XML file on the FS.
         * @param Document containing the MATLAB Help Browser UI state.
         */
        public void persistToXML(Document document);
    }

    /**
     * State manager can be constructed with differing persistent strategies.
     * @param PersistenceStrategy used for reading/writing Search History
     */
    private synchronized void setPersistenceStrategy(PersistenceStrategy persistenceStrategy) {
        sPersistenceStrategy = persistenceStrategy; 
    }

    /**
     * State manager's persistence strategy.
     * @return PersistenceStrategy used for reading/writing Search History
     */
    private static synchronized PersistenceStrategy getPersistenceStrategy() {
        return sPersistenceStrategy;
    }

    /**
     * This provides the default persistence implementation.
     */
    public static class DefaultPersistenceStrategy implements PersistenceStrategy {
        /**
         * Constructor.
         */
        public DefaultPersistenceStrategy() { }

        // Used for writing to the XML file saving the UI state.
        private Transformer fXMLWriter;

        /**
         * Parse the XML file into a document and return it.
         */
        public Document parseXMLFile(DocumentBuilder documentBuilder) {
            assert (documentBuilder != null): "In HelpBrowserStateManager.DefaultPersistenceStrategy.parseXMLFile(), DocumentBuilder is null.";

            // Full path of file is required to try to parse the file.
            Document document = null;
            // No path means no preferences directory. Returning null makes the caller build a
            // fresh document.
            if (sAbsStateFilePath == null) {
                return document;
            }

            File file = new File(sAbsStateFilePath);
            if (!file.exists() || !file.canRead()) {
                return document;
            }

            // Now parse the file
            InputStream is = null;
            try {
                is = new java.io.FileInputStream(file); 
                // Any parse failure leaves document null. The next save then overwrites the file
                // with a fresh document.
                document = documentBuilder.parse(is);
            }
            catch (Exception e) {
                // Do nothing since a document structure will be created for the invalid/missing document.
            } finally {
                try {
                    // Close the input stream.
                    if (is != null) {
                        is.close();
                    }
                }
                catch (Exception e) {
                    // Do nothing.
                }
            }
            return document;
        }

        /**
         * Called from the search history save routine to persist History changes
         * @param Document containing the MATLAB Help Browser UI state.
         */
        public void persistToXML(Document document) {
            OutputStream os = null;
            try {
                // The first time in, we need to get a handle to the
                // TransformerFactory object to build the XML writer.
                if (fXMLWriter == null) {
                    // The transformer is built on the first write and reused for later ones on
                    // this strategy instance.
                    TransformerFactory transformerFactory  = TransformerFactory.newInstance();
                    fXMLWriter = transformerFactory.newTransformer();
                    fXMLWriter.setOutputProperty(OutputKeys.METHOD, "xml");
                    fXMLWriter.setOutputProperty(OutputKeys.INDENT, "yes"); 
                    fXMLWriter.setOutputProperty(OutputKeys.ENCODING, ENCODING_STYLE);
                }

                // Get a handle on a file descriptor and provide a streamable source.
                File file = new File(sAbsStateFilePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Open the state file for writing.
                os = new java.io.FileOutputStream(file);

                // Just update the xml file 
                fXMLWriter.transform(new DOMSource(document), new StreamResult(os));
            } catch (Exception e) {
                // Do nothing, just drop state information.
            } finally {
                try {
                    // Close the output stream.
                    if (os != null) {
                        os.close();
                    }
                }
                catch (Exception e) {
                    // Do nothing.
                }
            }
        }
    }
}
