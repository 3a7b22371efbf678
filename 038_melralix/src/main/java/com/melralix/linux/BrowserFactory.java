/*
 * Locates the native Mozilla library and the core-components archive, unpacks them under a
 * per-user home directory, and hands out browser canvases that all share one static ControlQueue.
 * The first spawn call schedules an InitializeLibraryTask, starts the queue, waits for that task,
 * and then sends the stored licence data and an InitPathsTask. Every spawned canvas or popup is
 * kept as a WeakReference in the browsers Vector, so the lookup by pointer id skips canvases that
 * have been collected. A live-canvas counter decides when GTK event processing is scheduled (the
 * first canvas opens) and when it is scheduled again with true (the last one closes). Home
 * directory, profile and licence setters only take full effect while mozillaFirstTime is still
 * true, so callers must use them before the first spawn.
 */
package com.melralix.linux;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.IMozillaBrowserCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Factory for spawning mozilla browser instances.
 * @see com.melralix.linux.MozillaBrowserCanvas
 */
public class BrowserFactory {

    /**
     * Caller-supplied file or directory for the native library; setLibraryPath and setDllPath
     * write it, and both locate methods search it.
     */
    static File libraryPath = null;
    /**
     * Caller-supplied core-components jar or its directory; extractNatives does nothing unless it
     * exists, and locateMozillaLibrary overwrites it with the file it finds, or with null when it
     * finds none.
     */
    static File mozillaPath = null;

    /**
     * Written only by setProfilePath, which sets both fields together.
     */
    static String profilePath = null;
    static boolean profileSet = false;

    /**
     * When true, deleteProfileDirectory deletes the profile even after the first spawn has cleared
     * mozillaFirstTime.
     */
    static boolean forceExtract = false;

    /**
     * Checked by spawnMozilla after the initialization task has finished; while it is false, no
     * licence or path tasks are sent and spawnMozilla returns null.
     */
    static boolean mozillaAvailable = false;

    /** The toolkit name that the canvases' focus handling compares with their own names. */
    static String toolkitName = "";

    /** Whether OpenPDFThread prints the converter's output through a print service (printThroughService), and the converter's path (ps2pdfPath): two preferences that the canvases keep here. */
    static String ps2pdfPath;
    static boolean printThroughService;

    /**
     * The current MelraLix version
     */
    static String melralixVersion = decode("");
    /**
     * Base of getUserHomeDir; starts from a system property with an empty default and can be
     * replaced only before the first spawn.
     */
    private static String homeDirectory = System.getProperties().getProperty(decode(""), "");
    static String coreComponentsName = "";
    /**
     * Set by locateCoreLibrary to the directory it extracts into and returned by getDllPath;
     * setDllPath writes libraryPath instead, so the two do not round-trip.
     */
    protected static String dllPath = new String();
    static String libraryName = decode("");
    static String profileName = decode("");


    static boolean initialized = false;
    /**
     * These names get their values in the static block below, which replaces several of them when
     * getPlatform returns 3.
     */
    static String mozillaLibraryName;
    static String profileLibraryName;
    static String libraryFileName;
    static String coreLibraryName;
    /**
     * Stored by setLicenseData before the first spawn and then sent to the queue in a
     * SetLicenceData task by the spawn methods.
     */
    static boolean licenseChecked = false;
    static String licenseName = "";
    static String licenseKey = "";
    static String resourceSuffix = "";

    static {

        mozillaLibraryName = decode("");
        profileLibraryName = libraryFileName = decode("");
        coreLibraryName = decode("");
        coreComponentsName = decode("");
        resourceSuffix = decode("");

        // A second set of names replaces the defaults only for platform value 3; all other
        // platform values keep the defaults.
        if (com.melralix.BrowserFactory.getPlatform() == 3) {
            mozillaLibraryName = decode("");
            libraryFileName = decode("");
            profileLibraryName = decode("");
            coreLibraryName = decode("");
            melralixVersion = decode("");
            coreComponentsName = decode("");
            resourceSuffix = decode("");
        }
    }



    /**
     * In order to be able to create Mozilla Canvas, you must explain where your dll or so resides.
     *
     * @param  path The library file for mozilla or a directory where it resides
     */
    public static void setLibraryPath(File path) {
        libraryPath = path;
    }

    /**
     * In order to be able to create Mozilla Canvas, you must explain where your
     * core components jar resides.
     *
     * @param path the jar file for the core components or a directory where it resides
     */
    public static void setMozillaPath(File path) {
        mozillaPath = path;
    }
    /**
     * Get the version of the current library in use.
     * @return String the version
     */
    public static String getMelralixVersion() {
        return melralixVersion;
    }

    /**
     * Sets the path to the mozilla global dll.
     * @param path the path to the mozilla global dll.
     */
    public static void setDllPath(String path) {
        // The string is wrapped in a File and stored as the search location for the locate
        // methods, not as the dllPath value.
        BrowserFactory.libraryPath = new File(path);
    }

    /**
     * Sets the path to the mozilla core components jar file.
     * @param path the path to the mozilla core components jar file.
     */
    public static void setMozillaPath(String path) {
        BrowserFactory.mozillaPath = new File(path);
    }

    /**
     * Get the current dll path
     * @return String the dll path
     */
    public static String getDllPath() {
        // Empty until locateCoreLibrary has run, since dllPath starts as an empty String.
        return dllPath;
    }

    private static boolean deleteProfileDirectory(String profilePath) {
        boolean result = false;
        // The profile is deleted only before the first spawn or when forceExtract is set;
        // otherwise nothing is touched and false is returned.
        if (mozillaFirstTime || forceExtract) {
            deleteRecursively(new File(profilePath));
            result = true;
        }
        return result;
    }

    /**
     * Deletes the mozilla profile so that it is reset to the default configuration.
     * Only has an effect before mozilla is first started, unless extraction is forced.
     * @return boolean true if profile was refreshed false otherwise
     * @exclude
     */
    public static boolean refreshProfile() {
        boolean refreshed = false;
        // getHomeDirectory creates the home directory if needed, so the path is built even when no
        // profile exists yet.
        String profilePath = getHomeDirectory() + File.separator + profileName;
        refreshed = deleteProfileDirectory(profilePath);
        return refreshed;
    }

    /**
     * Use this function to properly close all mozilla controls up
     * @exclude
     */
    public static void stopControlsQueue() {
        // The ResultHolder is handed to the queue and get() blocks the caller until the queue
        // reports that it has stopped.
        ResultHolder r = new ResultHolder();
        // request the control queue to stop
        controls.stopControlQueue(r);
        // wait until the callback is done
        r.get();
    }
    /**
     * One queue shared by every canvas and every task scheduled here; it is created in the static
     * block at the end of the class.
     */
    protected static ControlQueue controls;
    /**
     * Holds WeakReferences, so this registry does not keep canvases alive; cleared entries stay in
     * the Vector and are skipped by findBrowserCanvas.
     */
    protected static Vector browsers;
    /**
     * Number of canvases and popups spawned minus those reported through browserClosed; going from
     * 0 to 1 and dropping below 1 each schedule a ProcessGtkEventsTask.
     */
    protected static int count = 0;
    /**
     * Cleared by the first spawn call; it gates the one-time initialization, setHomeDirectory,
     * setLicenseData buffering and profile deletion.
     */
    protected static boolean mozillaFirstTime = true;
    protected static boolean ieFirstTime = true;
    static boolean mouseInputBlocked = false;
    /**
     * Caches the class whose class loader the locate methods use for resource lookups, so it is
     * loaded by name only once.
     */
    static Class ownerClass;

   /**
    * All members are static; the protected constructor only allows subclassing.
    */
   protected BrowserFactory() {
   }

   public static void blockMouseInput(boolean blockIt) {
   }

    /**
    * Destroys the <code>IBrowserCanvas</code> passed as a parameter . Note that you can not
    * use the canvas anymore after calling this method !
    *
    */

    public static void destroyBrowser(IBrowserCanvas browser) {
        // Only MozillaBrowserCanvas instances are destroyed; any other IBrowserCanvas is ignored,
        // and setting the parameter to null affects only this local copy.
        if (browser instanceof MozillaBrowserCanvas) {
            ((MozillaBrowserCanvas)browser).destroy();
            browser = null;
        }

    }

    /**
     * Spawns a mozilla Canvas that can then be used to browser the web
     * @return com.melralix.IMozillaBrowserCanvas the canvas just produced (null if unavailable)
     */
    public static synchronized IMozillaBrowserCanvas spawnMozilla() {
        // On the first call the initialization task is scheduled before the queue is started, and
        // getResult blocks until it has finished, so the mozillaAvailable check below sees the
        // state after initialization.
        if (mozillaFirstTime){
            ResultTask xpt = new InitializeLibraryTask(null);
            controls.schedule(xpt);
            controls.start();

            xpt.getResult();

            if (mozillaAvailable) {
                controls.schedule(new com.melralix.linux.SetLicenceData(null, licenseName, licenseKey));
                controls.schedule(new com.melralix.linux.InitPathsTask());
            }
            // Cleared even when Mozilla is unavailable, so later calls never retry initialization
            // and keep returning null.
            mozillaFirstTime = false;
        }

        MozillaBrowserCanvas c = null;
        if (mozillaAvailable) {
            c = new MozillaBrowserCanvas(controls);
            WeakReference weakRef = new WeakReference(c);
            browsers.add(weakRef);
            // count below 1 means this is the first live canvas, so event processing is scheduled
            // once; with count 2 or more nothing is scheduled.
            if(count<1)
              controls.schedule(new ProcessGtkEventsTask(false));
            ++count;
        }

        return c;
    }

    /**
     *  DO NOT USE THIS METHOD.  It is for internal use only,
     * @exclude
     */
    public static synchronized MozillaPopupLinux spawnMozillaPopup(MozillaBrowserCanvas browser) {
        // Same one-time initialization as spawnMozilla, but the licence and path tasks are sent
        // without checking mozillaAvailable.
        if (mozillaFirstTime){
            ResultTask xpt = new InitializeLibraryTask(null);
            controls.schedule(xpt);
            controls.start();

            xpt.getResult();

            controls.schedule(new com.melralix.linux.SetLicenceData(null, licenseName, licenseKey));
            controls.schedule(new com.melralix.linux.InitPathsTask());
            mozillaFirstTime = false;
        }


        // The popup is created without a mozillaAvailable check, registered like a canvas and
        // counted towards the event-processing threshold.
        MozillaPopupLinux c = new MozillaPopupLinux(controls, browser);
        WeakReference weakRef = new WeakReference(c);
        browsers.add(weakRef);
        if(count<1)
          controls.schedule(new com.melralix.linux.ProcessGtkEventsTask(false));
        ++count;

        return c;
    }

    static synchronized MozillaPopupLinux spawnMozillaPopupDefault() {

        if (mozillaFirstTime){
            ResultTask xpt = new InitializeLibraryTask(null);
            controls.schedule(xpt);
            controls.start();

            xpt.getResult();

            controls.schedule(new com.melralix.linux.SetLicenceData(null, licenseName, licenseKey));
            controls.schedule(new com.melralix.linux.InitPathsTask());
            mozillaFirstTime = false;
        }

        // Unlike spawnMozillaPopup, this popup gets the constant 1 instead of a parent browser.
        MozillaPopupLinux c = new MozillaPopupLinux(controls, 1);
        WeakReference weakRef = new WeakReference(c);
        browsers.add(weakRef);
        if(count<1)
          controls.schedule(new ProcessGtkEventsTask(false));
        ++count;

        return c;
    }


    /**
     * Registers the users licence information with the BrowserFactory so that MelraLix can be loaded appropriately
     * @param name String the license user name
     * @param key the license key associated
     */
    public static synchronized void setLicenseData(String name, String key) {
        // Before the first spawn the data is only stored; it is returned early when
        // MozillaBrowserCanvas.p is zero, so the spawn call sends it later, and otherwise a
        // SetLicenceData task is also scheduled right away.
        if (mozillaFirstTime) {
            licenseName  = name;
            licenseKey = key;
            if (com.melralix.linux.MozillaBrowserCanvas.p==0)
                return;
        }
        controls.schedule(new com.melralix.linux.SetLicenceData(null, name, key));

    }

    /**
     * Spawns an internet explorer Canvas that can then be used to browser the web (unavailable in this version)
     * @return com.melralix.IIEBrowserCanvas always null
     */
    public static synchronized IIEBrowserCanvas spawnInternetExplorer() {
        // The only effect is clearing ieFirstTime; the result is always null.
        ieFirstTime = false;
        return null;
    }

    static synchronized MozillaBrowserCanvas findBrowserCanvas(int id) throws BrowserNotFoundException {
     com.melralix.linux.MozillaBrowserCanvas result = null;
     // Linear scan that stops at the first live entry whose getPointer equals id; entries whose
     // referent has been collected return null from get and are skipped.
     for (int x = 0; result == null && x < browsers.size(); ++x) {
      WeakReference weakRef = (WeakReference)browsers.elementAt(x);
      com.melralix.linux.MozillaBrowserCanvas tmpResult = (com.melralix.linux.MozillaBrowserCanvas)weakRef.get();
      if (tmpResult != null && tmpResult.getPointer() == id) {
        result = tmpResult;
      }
     }
     if (result == null) {
      // No live registered canvas has that id, for example because it was collected or its id
      // never matched.
      throw new BrowserNotFoundException();
     }
     return result;
    }

  /**
   * Unpacks every entry of zipFile under outputDir, collecting the canonical paths of written
   * files and created directories; with writeList it also writes those paths to a list file that
   * cleanupLibrary later reads to undo the extraction.
   */
  public static void extractZip(String zipFile, String outputDir, boolean writeList) {

   int i = com.melralix.linux.MozillaBrowserCanvas.p;
   try {
    java.util.Vector files = new java.util.Vector();
    java.util.Vector dirs = new java.util.Vector();
    FileInputStream fileInStream = new FileInputStream(zipFile);
    ZipInputStream zipInStream = new ZipInputStream(fileInStream);
    boolean first;
    do {
      // The loop ends when getNextEntry returns null while i is zero; the outer do-while also
      // repeats only while i is zero.
      ZipEntry entry = zipInStream.getNextEntry();
      if(i==0 && entry==null)break;
      String currentName = entry.getName();
      String destination = outputDir + File.separator + currentName;
      extract: {
      // Entries whose destination contains the string returned by decode are neither written nor
      // listed.
      if (destination.indexOf(decode("")) == -1) {
        if(entry.isDirectory()) {
          File dir = new File(destination);
          // If mkdirs fails, for example because the directory already exists, the entry is
          // skipped and its directory is not recorded in the list.
          if( !dir.mkdirs() ) break extract;
          dirs.add(dir.getCanonicalPath());
          if(i == 0) break extract;
        }
        first = true;
        int curr = 0;
        byte data[] = new byte[1024];
        FileOutputStream fileOutStream = new FileOutputStream(destination);

        // The first pass writes nothing because no bytes have been read yet; each later pass
        // writes the previous read. For example, an entry read as 1024, 1024 and 452 bytes and
        // then -1 gets three writes before the stream is closed and the file is recorded.
        do {
         if(first)first = false;
         else
           fileOutStream.write(data, 0, curr);

         if(!(-1 < (curr = zipInStream.read(data)))) {
           fileOutStream.close();
           files.add(new File(destination).getCanonicalPath());
           break;
         }
        }
        while(true);
      }
      }
      zipInStream.closeEntry();
    }
    while(i==0);
    zipInStream.close();
    fileInStream.close();

      if(writeList) {
        // The list has two sections, each introduced by its own marker line: first all file paths,
        // then all directory paths; cleanupLibrary switches its parsing mode on those marker
        // lines.
        File log = new File(outputDir + File.separator + decode("") + File.separator + decode(""));
        PrintStream l = new PrintStream(new FileOutputStream(log));
        l.println(decode(""));
        first = true;
        int index = 0;
        // Prints each collected file path in extraction order; the index moves only from the
        // second pass on, so element 0 is printed first.
        do {
         if(first) first = false;
         else index++;

         if(!(index < files.size())) {
           break;
         }
         l.println((String)files.elementAt(index));
        }while(true);
        first = true;
        index = 0;
        l.println(decode(""));
        // The directory section is written the same way, parent directories in the order the
        // archive listed them.
        do {
         if(first)first=false;
         else index++;

         if(!(index < dirs.size()))
                 break;
         l.println((String)dirs.elementAt(index));
        }while(true);
        l.close();
      }

   }
   catch ( IOException ioException ){
     // Any I/O failure only prints its message; files written so far remain, and the list is not
     // written if the failure happened during extraction.
     System.out.println (ioException.getMessage() );
   }
  }

  /**
   * Extracts only the entries whose destination contains libraryFileName, each into a new numbered
   * file that is deleted when the JVM exits.
   */
  public static void extractZipLibrary(String zipFile, String outputDir) {
   int i = com.melralix.linux.MozillaBrowserCanvas.p;
   try {
    java.util.Vector files = new java.util.Vector();
    java.util.Vector dirs = new java.util.Vector();
    FileInputStream fileInStream = new FileInputStream(zipFile);
    ZipInputStream zipInStream = new ZipInputStream(fileInStream);
    boolean first;
    do {
      ZipEntry entry = zipInStream.getNextEntry();
      if(i==0 && entry==null)break;
      String currentName = entry.getName();
      String destination = outputDir + File.separator + currentName;
      if (destination.indexOf(libraryFileName) != -1) {
        int suffix = 0;
        // Picks the first free numbered name: if destination0 and destination1 exist, destination2
        // is used and "2" is appended to libraryFileName.
        File f = new File(destination + suffix);
        // find the first numbered file name that is not taken yet
        while (f.exists()) {
          ++suffix;
          f = new File(destination + suffix);
        }
        destination = destination + suffix;
        // libraryFileName keeps the suffix, so cleanupLibrary later removes the numbered file, and
        // later matches in this method compare against the longer name.
        libraryFileName = libraryFileName + suffix;

        f.createNewFile();
        // The extracted copy is removed at normal JVM exit, so each run extracts again under a
        // free number.
        f.deleteOnExit();

        first = true;
        int curr = 0;
        byte data[] = new byte[1024];
        FileOutputStream fileOutStream = new FileOutputStream(f);

        do {
         if(first)first = false;
         else
           fileOutStream.write(data, 0, curr);

         if(!(-1 < (curr = zipInStream.read(data)))) {
           fileOutStream.close();
           break;
         }
        }
        while(true);
      }
      zipInStream.closeEntry();
    }
    while(i==0);
    zipInStream.close();
    fileInStream.close();
   }
   catch ( IOException ioException ){
     System.out.println (ioException.getMessage() );
   }
  }

    /**
     * Removes an earlier installation in parentDir/libName, optionally with its profile, and logs
     * each step to a marker file in parentDir. With removeProfile set, it runs only while that
     * marker file does not exist yet; without it, it runs whenever the directory exists.
     */
    private static void cleanupLibrary(String parentDir, String libName, boolean removeProfile) {

        int i = com.melralix.linux.MozillaBrowserCanvas.p;
        String libPath = parentDir + File.separator + libName;
        Stack filesToRemove = new Stack();
        File library = new File(libPath);
        boolean readingFiles = false;

        if (library.exists() && library.isDirectory()) {


            File removed = new File(parentDir + File.separator + decode(""));

            if (!removeProfile || (removeProfile && !removed.exists())) {

                try {
                    if (removeProfile) {

                        // On platform 0 the profile lies two directory levels deeper than on other
                        // platforms.
                        String profilePath = parentDir + File.separator;
                        if (com.melralix.BrowserFactory.getPlatform() == 0) {
                            profilePath += decode("") + File.separator + decode("") +
                                    File.separator;
                        }

                        profilePath += profileName;
                        // Actually deletes only before the first spawn or when forceExtract is
                        // set.
                        deleteProfileDirectory(profilePath);

                    }

                    // Opening the marker file here means a later call with removeProfile set finds
                    // it and skips all of this.
                    PrintStream l = new PrintStream(new FileOutputStream(removed));
                    l.println(decode(""));
                    // The list file that extractZip writes when writeList is true.
                    File files = new File(libPath + File.separator + decode(""));
                    listed: {
                    if (files.exists()) {

                        // parse the file list

                        try {
                            BufferedReader fb =
                                new BufferedReader(new FileReader(files));
                            String line;
                            while ((line = fb.readLine()) != null) {

                                // One marker line turns readingFiles off and the other turns it
                                // on; when i is zero the marker lines themselves are not treated
                                // as paths.
                                if (decode("").equals(line)) {
                                    readingFiles = false;
                                    if (i == 0) continue;
                                }

                                if (decode("").equals(line)) {
                                    readingFiles = true;
                                    if (i == 0) continue;
                                }

                                try {
                                    // Lines in the readingFiles section are pushed for deferred
                                    // deletion further down; all other lines are deleted
                                    // immediately below.
                                    if (readingFiles) {
                                        filesToRemove.push(line);
                                        if (i == 0) continue;
                                    }

                                    l.println(decode("") + line);
                                    // File to remove
                                    File f = new File(line);

                                    // A failed delete, or a file that still exists afterwards, is
                                    // logged and scheduled for deletion at JVM exit.
                                    if (!f.delete() || f.exists()) {
                                        l.println(decode(""));
                                        f.deleteOnExit();
                                    }
                                } catch (Exception fe) {
                                    l.println(decode("") +
                                              line);
                                }

                            }
                            fb.close();
                            // The list is removed once read, so a later cleanup falls back to
                            // recursive deletion of the whole directory.
                            files.delete();
                            String dllNoVer = libPath + File.separator + decode("") + File.separator + decode("");
                            File f  = new File(dllNoVer);
                            if (f.exists()) {

                                l.println(decode("") + dllNoVer);

                                if (!f.delete() || f.exists()) {
                                    l.println(decode(""));
                                    f.deleteOnExit();
                                }
                            }

                            dllNoVer = libPath + File.separator + decode("") + File.separator + decode("");
                            f = new File(dllNoVer);
                            if (f.exists()) {

                                l.println(decode("") + dllNoVer);

                                if (!f.delete() || f.exists()) {
                                    l.println(decode(""));
                                    f.deleteOnExit();
                                }
                            }

                            int count = 0;

                            // Popping takes the last recorded path first, so child directories go
                            // before their parents. Any path that cannot be deleted is put back at
                            // the bottom and retried after the others; for example, with a and a/b
                            // left, a/b is removed first and a succeeds next. Retries are capped
                            // at 500 failures so the loop always ends.
                            while (filesToRemove.size() > 0 && count < 500) {
                                String remaining = (String) filesToRemove.pop();
                                l.println(decode("") + remaining);
                                f = new File(remaining);
                                if (f.exists() && (!f.delete() || f.exists())) {
                                    // could not delete it, retry later
                                    filesToRemove.add(0, remaining);
                                    l.println(decode(""));
                                    ++count;
                                }
                            }

                            // The extracted library file beside the directory is removed too:
                            // profileLibraryName when removeProfile is set, otherwise the possibly
                            // suffixed libraryFileName.
                            String library1 = libraryFileName;
                            if (removeProfile) {
                                library1 = profileLibraryName;
                            }

                            libPath = parentDir + File.separator + library1;
                            File mozillaLib = new File(libPath);

                            if (mozillaLib.exists()) {

                                l.println(decode("") + libPath);

                                if (!mozillaLib.delete() || mozillaLib.exists()) {
                                    l.println(decode(""));
                                    mozillaLib.deleteOnExit();
                                }
                            }
                            // After a list-driven cleanup, the recursive deletion below is
                            // skipped.
                            break listed;

                        } // END TRY FOR READING FILE
                        catch (IOException IO) {
                            // A read error is logged; when i is zero the block is left without
                            // recursive deletion.
                            l.println(decode(""));
                            if (i == 0)
                                break listed;
                        }


                    }
                    // Without a list file, the whole library directory is removed recursively.
                    l.println(decode("") + libPath + decode(""));
                    deleteRecursively(library);
                    }
                    l.close();
                } catch (FileNotFoundException fe) {

                }


            }

        }

    }

    /**
     * Runs only when mozillaPath exists, and unpacks only when the core-components directory under
     * the home directory is missing. Old installations are cleaned up first and the archive is
     * then extracted with a list, so a later cleanup can remove exactly these files.
     */
    public static void extractNatives() {

        String homeDir = getUserHomeDir();

        if (mozillaPath != null && mozillaPath.exists()) {
            try {
                String coreLibPath = homeDir + File.separator + decode("") + File.separator + coreComponentsName;

                File f = new File(coreLibPath);

                if (!f.exists()) { // core components not extracted yet
                    // remove current installation of library
                    cleanupLibrary(getExtractionPath(), com.melralix.BrowserFactory.oldCoreComponentsLocation, true);
                    // cleanup old versions
                    cleanupLibrary(homeDir, decode(""), false);
                    // Extract the natives from the jar file
                    extractZip(mozillaPath.getCanonicalPath(), homeDir, true);
                }
            }
            catch (IOException ie) {

            }
        }

    }

    /**
     * Depth-first: children are deleted before the entry itself, because a directory can only be
     * deleted once it is empty. If listFiles returns null, the children are skipped and the
     * directory delete then fails silently.
     */
    private static void deleteRecursively(File library) {
        if (library.exists())  {
            if (library.isDirectory()) {
                File [] files = library.listFiles();
                if (files != null) {
                    boolean first = true;
                    int i = 0;
                    do {
                        if (first) {
                            first = false;
                        }  else {
                            i++;
                        }
                        if (i >= files.length) break;
                        deleteRecursively(files[i]);
                    } while (true);
                }
            }
            decode("");
            try {
                library.getCanonicalPath();
            } catch (IOException ie) {
            }
            library.delete();
        }
    }

    /**
     * Pairs with the increments in the spawn methods; when the last counted canvas closes, event
     * processing is scheduled again with true. It is synchronized on the class like the spawn
     * methods, so count stays consistent.
     */
    static synchronized void browserClosed(MozillaBrowserCanvas browser) {
        --count;
        if(count<1)
          controls.schedule(new ProcessGtkEventsTask(true));
    }


    /**
     * Sets the name under which the core components are extracted in the home directory.
     * @param name String the name of the core components location
     */
    public static void setCorecomponentsExtractOn(String name) {
        // extractNatives uses this name to decide whether extraction is needed, so it must be set
        // before that call.
        coreComponentsName = name;
    }

    /**
     * Looks for the core library in this order: libraryPath (a directory listing or the file
     * itself), the tokenized path property, a class-loader resource, and finally the bare name
     * relative to the working directory. The first match is unpacked with extractZipLibrary into
     * the user directory, and dllPath is set to that directory whether or not anything was found.
     */
    static void locateCoreLibrary() {
        int i = com.melralix.linux.MozillaBrowserCanvas.p;
        File f = null;
        boolean foundLibrary = false;
        String resourceName = libraryFileName;

        String libName = coreLibraryName;

        String libPath = System.getProperties().getProperty(decode(""), "");
        String path = System.getProperties().getProperty(decode(""), "");
        String userDir = getUserHomeDir();

        // check for part of library path

        if (libraryPath != null) {
            if (libraryPath.isDirectory()) {
                File [] files = libraryPath.listFiles();

                for (int j = 0; j < files.length; ++j) {

                    // Names are compared ignoring case, and only the first matching entry of the
                    // directory is used.
                    if (libName.equalsIgnoreCase(files[j].getName())) {
                        foundLibrary = true;
                        f = files[j];
                        break;
                    }
                }
            }  else if (libName.equalsIgnoreCase(libraryPath.getName())) {
                foundLibrary = true;
                f = libraryPath;
            }
        }

        if (!foundLibrary)  {
            // check for library in path
            StringTokenizer tokens = new StringTokenizer(libPath, path);
            if (tokens != null) {
                while (tokens.hasMoreTokens() && !foundLibrary) {
                    String token = tokens.nextToken();
                    File check = new File(token);
                    if (check.exists()) {
                        if (libName.equalsIgnoreCase(check.getName())) {
                            foundLibrary = true;
                            f = check;
                        }
                    }
                }
            }

        }

        if (!foundLibrary) {
            // still havent found the library, check resources

            Class owner = ownerClass;
            // The owner class is loaded by name once and cached; if it is missing, the
            // ClassNotFoundException is rethrown as a NoClassDefFoundError.
            if (owner == null) {
                try {
                    owner = Class.forName(decode(""));// NOTRANS
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                ownerClass =owner;
            }
            URL url = owner.getClassLoader().getResource(resourceName);
            if (url != null) {
                // The URL's file part is URL-decoded, and the path is taken from index 5 up to
                // split; this requires more than 10 characters and split above 5.
                String rawURL = URLDecoder.decode(url.getFile());
                if (rawURL.length() > 10) {
                    int split = rawURL.lastIndexOf("");
                    if (split > 5) {
                        libPath = rawURL.substring(5, split);
                        f = new File(libPath);
                        if (f.exists()) {
                            foundLibrary = true;
                        }
                    }
                }
            }
        }

        // attempt to locate file by name only
        if (!foundLibrary) {
            // Last resort: the bare name resolved against the current working directory.
            f = new File(libName);
            if (f.exists()) {
                foundLibrary = true;
            }
        }


        if (foundLibrary)  {
            try {
                // extract libraries
                extractZipLibrary(f.getCanonicalPath(), userDir);

            } catch (IOException io) {
            }
        }

        // Set even when nothing was found, so getDllPath reports the extraction directory after
        // any call.
        dllPath = userDir;

    }

    /**
     * Same search as locateCoreLibrary, but mozillaPath is checked before libraryPath and nothing
     * is extracted; the result replaces mozillaPath, and no match leaves it null.
     */
    static void locateMozillaLibrary() {

        int i = com.melralix.linux.MozillaBrowserCanvas.p;
        File f = null;
        boolean foundLibrary = false;
        String mozillaLibName = mozillaLibraryName;

        String libPath = System.getProperties().getProperty(decode(""), "");
        String path = System.getProperties().getProperty(decode(""), "");
        // The returned path is discarded; the call only creates the user directory if it is
        // missing.
        getUserHomeDir();

        // check for part of library path

        if (mozillaPath != null) {
            if (mozillaPath.isDirectory()) {
                File [] files = mozillaPath.listFiles();

                for (int j = 0; j < files.length; ++j) {
                    if (mozillaLibName.equalsIgnoreCase(files[j].getName())) {
                        foundLibrary = true;
                        f = files[j];
                        break;
                    }
                }
            }  else if (mozillaLibName.equalsIgnoreCase(mozillaPath.getName())) {
                foundLibrary = true;
                f = mozillaPath;
            }
        }

       if (!foundLibrary && libraryPath != null) {
            if (libraryPath.isDirectory()) {
                File [] files = libraryPath.listFiles();

                for (int j = 0; j < files.length; ++j) {
                    if (mozillaLibName.equalsIgnoreCase(files[j].getName())) {
                        foundLibrary = true;
                        f = files[j];
                        // When i is nonzero the loop does not stop, so a later case-insensitive
                        // match replaces an earlier one.
                        if (i == 0)break;
                    }
                }
            }  else if (mozillaLibName.equalsIgnoreCase(libraryPath.getName())) {
                foundLibrary = true;
                f = libraryPath;
            }
        }


        if (!foundLibrary)  {
            // check for library in path
            StringTokenizer tokens = new StringTokenizer(libPath, path);
            if (tokens != null) {
                while (tokens.hasMoreTokens() && !foundLibrary) {
                    String token = tokens.nextToken();
                    File check = new File(token);
                    if (check.exists()) {
                        if (mozillaLibName.equalsIgnoreCase(check.getName())) {
                            foundLibrary = true;
                            f = check;
                        }
                    }
                }
            }

        }

        if (!foundLibrary) {
            // still havent found the library, check resources

            Class owner = ownerClass;
            if (owner == null) {
                try {
                    owner = Class.forName(decode(""));// NOTRANS
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                ownerClass = owner;
            }

            // The resource name is the decode result followed by resourceSuffix, which differs on
            // platform 3.
            URL url = owner.getClassLoader().getResource(decode("") + resourceSuffix);
            if (url != null) {
                String rawURL = URLDecoder.decode(url.getFile());
                if (rawURL.length() > 10) {
                    int split = rawURL.lastIndexOf("");
                    if (split > 5) {
                        libPath = rawURL.substring(5, split);
                        f = new File(libPath);
                        if (f.exists()) {
                            foundLibrary = true;
                        }
                    }
                }
            }
        }

        // attempt to locate file by name only
        if (!foundLibrary) {
            f = new File(mozillaLibName);
            if (f.exists()) {
                foundLibrary = true;
            }
        }


        if (foundLibrary)  {
            mozillaPath = f;
        } else {
            mozillaPath = null;
        }

    }

    /**
     * Parent directory passed to cleanupLibrary by extractNatives: a system property value
     * followed by a fixed sub-directory.
     */
    private static String getExtractionPath() {
        return System.getProperties().getProperty(decode(""), "") + File.separator + decode("");
    }

    /**
     * Builds home/melraLixLocation/OS-location and creates it if missing. It returns the canonical
     * path, or an empty string when the directory cannot be created or canonicalization fails.
     */
    protected static String getUserHomeDir() {

        String directory= homeDirectory + File.separator + com.melralix.BrowserFactory.melraLixLocation + File.separator + com.melralix.BrowserFactory.getOSLocation();

        // Get ready to test home directory + 2 nested directories below home

        File outputDir = new File(directory);
        if(!outputDir.exists() && !outputDir.mkdirs()) {
            directory = "";
        }

        try{

            outputDir = new File(directory);

            if(directory.length() > 0)
              directory = outputDir.getCanonicalPath();
        }
        catch(Exception e){
          directory = "";
        }


       return directory;
   }

    /**
     * Allows the developer to change the value of the MelraLix home directory.
     * You must call setHomeDirectory BEFORE spawning any mozilla canvasses.
     * @param homeDirectory String the path to the new home directory (can be relative)
     * @return boolean true if successful false otherwise
     * @see getHomeDirectory()
     */
    public static boolean setHomeDirectory(String homeDirectory) {
        boolean result = false;
        // Accepted only before the first spawn and stored as given, so a relative path is resolved
        // against the working directory later.
        if (mozillaFirstTime) {
            BrowserFactory.homeDirectory = homeDirectory;
            result = true;
        }

        return result;
    }

    /**
     * Use this method to change the value of the melralix home directory
     * You must call this method before spawning any browsers
     * @return boolean true if successful false otherwise
     * @see getHomeDirectory()
     */
    public static boolean setHomeDirectory(File homeDir) {
        boolean result = false;
        // Only before the first spawn; the path is canonicalized, and an IOException leaves the
        // old value and returns false.
        if (mozillaFirstTime) {
            try {
                homeDirectory  = homeDir.getCanonicalPath();
                result = true;
            } catch (IOException io) {
                // Do nothing illegal path attempted to home directory
            }
        }

        return result;
    }


    /**
     * Use this method in order to retrieve the root installation and working directory of
     * MelraLix.
     *
     * @return String home directory
     */
    public static String getHomeDirectory() {

        return getUserHomeDir();
    }

    /**
     * Explicitly sets a profile directory to be used for Mozilla
     * @param newProfilePath absolute path to the new profile folder
     */
    public static void setProfilePath(File newProfilePath) {

        // Stores the absolute but not canonical path and marks the profile as explicitly set.
        profilePath = newProfilePath.getAbsolutePath();
        profileSet = true;
    }

    /** 
     * @exclude 
     */
    private static String decode(String n) {
        // XORs each character with a key that cycles through five values by position: positions 0
        // and 5 use 0x55, position 1 uses 0x72, and so on. The length is unchanged and XOR undoes
        // itself, so applying decode twice gives back the input; the initial r is always
        // overwritten because the switch covers every remainder.
        char[] ch = n.toCharArray();
        int cL = ch.length;
        int r = 5;
        int i = 0;
        do {
         if (!(i < cL)) break;
         int j = i;
         switch(i % 5) {
          case 0: r = 0x55; break;
          case 1: r = 0x72; break;
          case 2: r = 38; break;
          case 3: r = 8; break;
          case 4: r =  5; break;
         }
         ch[j] = (char)(ch[j] ^ r);
         i++;
        } while (true);
        return new String(ch);
    }

    static {
        // Class initialization finishes this block before any outside caller can reach a static
        // method, so the spawn and lookup methods always find controls and browsers created.
        controls = new ControlQueue();
        browsers = new Vector();
    }
}
