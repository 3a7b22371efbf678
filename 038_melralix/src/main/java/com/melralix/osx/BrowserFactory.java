/*
 * Creates and tracks the native browser canvases for this platform, and prepares the native files
 * they need on disk. Spawn methods load the native library, start the shared ControlQueue on the
 * first spawn, and register each canvas in one of two Vectors. The find methods search those
 * Vectors by id and the remove methods prune them. prepareDll and prepareNatives look for a
 * library jar in several locations in turn and extract it under the user home folder, and the
 * extraction can write a list of what it created; cleanInstall later reads such a list to delete
 * an earlier install. The static firstTime flag ties these together: home directory changes and
 * profile clearing only take effect before the first spawn.
 */
package com.melralix.osx;

import com.melralix.IBrowserCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Factory class that "spawns" Mozilla and Safari browser canvases. Causes the
 * extraction of the native libraries to the user's MelraLix folder, and manages
 * the Control Thread Queue.
 * 
 */
public class BrowserFactory {
  /**
   * Name of the folder under the home folder whose existence tells extractNatives that the natives
   * are already extracted; setCorecomponentsExtractOn replaces it.
   */
  static String nativesFolder = BrowserFactory.unscramble("");

  static {
    // Static initializers run in textual order, so this property is set after nativesFolder is
    // initialized and before homeDir is read.
    System.setProperty(BrowserFactory.unscramble(""), 
       BrowserFactory.unscramble(""));
  }
  
  /**
   * Base folder read once at class load, defaulting to an empty string when the property is
   * missing; setHomeDirectory may replace it, but only before the first spawn.
   */
  static String homeDir = System.getProperties().getProperty(BrowserFactory.unscramble(""), "");
  static String profileFileName = BrowserFactory.unscramble("");

  /**
   * the directory the native library jar was extracted to
   * 
   */
  protected static String dllPath = new String();

  static boolean safariEnabled = false;

  static boolean mozillaEnabled = false;

  static boolean mozillaAppletEnabled = true;

  static boolean safariDisabled = false;

  static File libraryPath = null;

  static File mozillaPath = null;

  static String profilePath = null;

  static boolean profilePathSet = false;

  /**
   * Registries of live canvases; every access to them in this class goes through static
   * synchronized methods, so all of them share the class lock.
   */
  protected static Vector browsers = new Vector();
  protected static Vector sBrowsers = new Vector();

  /**
   * One queue shared by every canvas created here; it is started once, by whichever of
   * spawnMozilla, spawnSafari or createSafariPopup first sees firstTime set.
   */
  protected static ControlQueue controls = new ControlQueue();

  /**
   * True until the first spawn starts the control queue; setHomeDirectory and clearIfFirstTime act
   * only while it is true.
   */
  protected static boolean firstTime = true;

  protected static boolean safariFirstTiem = true;

  /**
   * Cached class whose class loader prepareDll and prepareNatives use to find the jar as a
   * resource; it is filled on first need.
   */
  static Class referenceClass;

  public static void dontLoadSafari() {
    safariDisabled = true;
  }

  public static void enableFireFoxMozillaApplet() {
    mozillaAppletEnabled = false;
  }

  public static void setLibraryPath(File path) {
    libraryPath = path;

  }

  public static void setMozillaPath(File path) {
    mozillaPath = path;

  }

  public static void stopControlsQueue() {
    com.melralix.linux.ResultHolder holder = new com.melralix.linux.ResultHolder();
    //notify the controls queue to stop
    controls.stopControlQueue(holder);
    //wait until the queue has stopped
    holder.get();
  }

  public static String getMelralixVersion() {
    return BrowserFactory.unscramble("");
  }
  
  /**
   * Only the two canvas types are handled, and any other IBrowserCanvas is left untouched. release
   * runs before removal, so the canvas is still findable by id while its native side shuts down.
   */
  public static void destroyBrowser(IBrowserCanvas web){
    if(web instanceof MozillaBrowserCanvasOSX){
      MozillaBrowserCanvasOSX cb=(MozillaBrowserCanvasOSX)web;
      cb.release();
      removeMozillaBrowser(cb);
      cb=null;
      web=null;
    }else if(web instanceof SafariBrowserCanvas){
      SafariBrowserCanvas cb=(SafariBrowserCanvas)web;
      cb.release();
      removeSafariBrowser(cb);
      cb=null;
      web=null;
    }
  }

  /**
   * If the MelraLix developer has ordered a Registration License, set the
   * registration data before any new browsers are spawned by calling this method.
   * 
   * @param companyName
   *          company name of the license
   * @param licenseNumber
   *          character based key for this license
   */
  public static synchronized void setLicenseData(String companyName, String licenseNumber) {
    // ensureLoaded runs before the enabled flags are read; registration goes to each enabled
    // engine, so both native calls may happen.
    NativeMozillaLibrary.ensureLoaded();
    if (mozillaEnabled)
      NativeMozillaLibrary.setRegistration(companyName, licenseNumber);
    if (safariEnabled)
      NativeMozillaLibrary.setRegistrationSafari(companyName, licenseNumber);
  }

  protected BrowserFactory() {

  }

  /**
   * Linear search whose loop condition stops at the first canvas with a matching id, so with
   * duplicate ids the earliest registered canvas wins. No match, including an empty list, throws
   * BrowserNotFoundException instead of returning null.
   */
  static synchronized MozillaBrowserCanvasOSX findMozillaBrowser(int id)
      throws BrowserNotFoundException {
    MozillaBrowserCanvasOSX ret = null;
    for (int i = 0;
        ((ret == null) && (i < browsers.size()));
        i++) {
      MozillaBrowserCanvasOSX t = (MozillaBrowserCanvasOSX) browsers.elementAt(i);
      if (t.getId() == id){
        ret = t;
      }
    }
    if (ret == null){
      throw new BrowserNotFoundException();
    }
    return ret;
  }

  /**
   * Same search as findMozillaBrowser, over the second registry.
   */
  static synchronized SafariBrowserCanvas findSafariBrowser(int id)
      throws BrowserNotFoundException {
    SafariBrowserCanvas ret = null;
    for (int i = 0;
        ((ret == null) && (i < sBrowsers.size()));
        i++) {
      SafariBrowserCanvas t = (SafariBrowserCanvas) sBrowsers.elementAt(i);
      if (t.getId() == id){
        ret = t;
      }
    }
    if (ret == null){
      throw new BrowserNotFoundException();
    }
    return ret;
  }

  /**
   * Returns null when loading leaves mozillaEnabled false. On the first successful spawn of any
   * kind, the control queue is started before the canvas that is handed that queue is constructed.
   */
  public static synchronized MozillaBrowserCanvasOSX spawnMozilla() {
    NativeMozillaLibrary.ensureLoaded();
    if (!mozillaEnabled) {
      return null;
    }
    // This check comes after the enabled check, so a call that returns null leaves the queue
    // unstarted and home directory changes still allowed.
    if (firstTime) {
      firstTime = false;
      controls.start();
    }
    MozillaBrowserCanvasOSX b = new MozillaBrowserCanvasOSX(controls);
    b.showThreads();
    browsers.add(b);
    return b;
  }

  /**
   * Same flow as spawnMozilla, without the showThreads call.
   */
  public static synchronized SafariBrowserCanvas spawnSafari() {
    NativeMozillaLibrary.ensureLoaded();
    if (!safariEnabled) {
      return null;
    }
    if (firstTime) {
      firstTime = false;
      controls.start();
    }
    SafariBrowserCanvas b = new SafariBrowserCanvas(controls);
    sBrowsers.add(b);
    return b;
  }

  public static synchronized MozillaPopupOSX spawnMozillaPopup(int xPos,
      int yPos, int width, int height) {
      return null;
  }

  /**
   * Unlike spawnMozilla, this neither calls ensureLoaded nor touches firstTime: it reads
   * mozillaEnabled as it stands and does not start the control queue.
   */
  public static synchronized MozillaBrowserCanvasOSX spawnMozillaPopupCustom(int xPos,
      int yPos, int width, int height) {
    if (!mozillaEnabled) {
      return null;
    }
    MozillaBrowserCanvasOSX b = new MozillaBrowserCanvasOSX(controls, xPos, yPos, width,
        height);
    browsers.add(b);
    return b;
  }
 
  /**
   * Here the queue is started before the safariEnabled check, so even a call that returns null
   * clears firstTime.
   */
  static synchronized SafariPopup createSafariPopup(int xPos,
      int yPos, int width, int height ) {
    if (firstTime) {
      firstTime = false;
      controls.start();
    }
    if (!safariEnabled) {
      return null;
    }
    SafariPopup b = new SafariPopup(controls, xPos, yPos, width, height, null);
    sBrowsers.add(b);
    return b;
  }


  /**
   * Like spawnMozillaPopupCustom, this makes no ensureLoaded call and starts no queue.
   */
  public static synchronized SafariBrowserCanvas spawnSafariPopupCustom(int xPos,
      int yPos, int width, int height) {
    if (!safariEnabled) {
      return null;
    }
    SafariBrowserCanvas b = new SafariBrowserCanvas(controls, xPos, yPos, width,
        height);
    sBrowsers.add(b);
    return b;
  }

  static synchronized void removeMozillaBrowser(MozillaBrowserCanvasOSX b) {
    browsers.remove(b);
  }

  static synchronized void removeSafariBrowser(SafariBrowserCanvas b) {
    sBrowsers.remove(b);
  }

  /**
   * Copies every jar entry under destDir, skipping excluded paths and entries that resolve outside
   * destDir, and optionally writes a list file naming what was created. Any IOException ends the
   * extraction silently and leaves whatever was already written in place.
   */
  public static void extractJar(JarFile jar, String destDir, boolean writeListFiles) {
    try {
      Vector files = new Vector(), dirs = new Vector();
      Enumeration entries = jar.entries();
      for(boolean doBreak=false;!doBreak && entries.hasMoreElements();){

        ZipEntry entry = (ZipEntry) entries.nextElement();
        InputStream in = jar.getInputStream(entry);
        if (entry == null && !doBreak) { 
          doBreak=true; 
          continue; 
        }

        String name = entry.getName();

        String path = destDir + File.separator + name;

        //paths containing the excluded marker or leading outside destDir are skipped
        if (path.indexOf(BrowserFactory.unscramble("")) == -1 && isWithinDir(destDir, path)) {

          File outFile = null;
          if (entry.isDirectory()) {
            outFile = new File(path);
            //create the directory
            boolean success = outFile.mkdirs();
            
            // Only directories that mkdirs newly created are recorded, since mkdirs returns false
            // for existing ones; a later cleanInstall therefore leaves folders that existed
            // before.
            if(success){
              dirs.add(outFile.getCanonicalPath());
            }
          } else {
            int l = 0;
            byte[] buffer = new byte[1024];
            // An existing file at the path is overwritten; the loop below copies 1024 bytes at a
            // time until read returns -1.
            FileOutputStream fos = new FileOutputStream(path);

            for(boolean doBreak2 = false;!doBreak2;){
              if ((l = in.read(buffer)) > -1) {
                fos.write(buffer, 0, l);
              }else{
                doBreak2=true;
              }
            }
            fos.close();
            
            outFile = new File(path);
            // Canonical paths are recorded so the list stays usable however destDir was spelled.
            files.add(outFile.getCanonicalPath());
          }

        }
        in.close();
      }

      // List layout is a marker line, the file paths, a second marker line, then the directory
      // paths; cleanInstall switches between deleting and stacking on these two markers.
      if (writeListFiles) {
        //write out the list of extracted files.
        File listData = new File(destDir + File.separator + BrowserFactory.unscramble("") + File.separator + BrowserFactory.unscramble(""));
        PrintStream ps = new PrintStream(new FileOutputStream(listData));
        
        ps.println(BrowserFactory.unscramble(""));
        for (int i = 0; i < files.size(); i++) {
          String name = (String) files.elementAt(i);
          ps.println(name);
        }
        
        ps.println(BrowserFactory.unscramble(""));
        for (int i = 0; i < dirs.size(); i++) {
          String name = (String) dirs.elementAt(i);
          ps.println(name);
        }
        ps.close();
      }
    } catch (IOException e) {
    }

  }

  /**
   * Same extraction as extractJar, but it reads a zip file by name through a ZipInputStream; here
   * an IOException prints its message before giving up.
   */
  static void extractZip(String zipFile, String destDir, boolean writeListFiles) {
    try {
      Vector files = new Vector(), dirs = new Vector();
      FileInputStream fis = new FileInputStream(zipFile);
      ZipInputStream in = new ZipInputStream(fis);
      for(boolean doBreak = false;!doBreak;){
        ZipEntry entry = in.getNextEntry();

        if (entry == null && !doBreak) { 
          doBreak=true; 
          continue; 
        }

        String name = entry.getName();
        String path = destDir + File.separator + name;

        //paths containing the excluded marker or leading outside destDir are skipped
        if (path.indexOf(BrowserFactory.unscramble("")) == -1 && isWithinDir(destDir, path)) {

          File outFile = null;
          if (entry.isDirectory()) {//folder
            outFile = new File(path);
            boolean success = outFile.mkdirs();
            if (success) {
              dirs.add(outFile.getCanonicalPath());
            }
          } else {
            int l = 0;
            byte[] buffer = new byte[1024];
            FileOutputStream fos = new FileOutputStream(path);

            for(boolean doBreak2 = false;!doBreak2;){
              // On a ZipInputStream, read returns data of the current entry only and gives -1 at
              // its end, after which closeEntry moves on to the next entry.
              if ((l = in.read(buffer)) > -1) {
                fos.write(buffer, 0, l);
              }else{
                doBreak2=true;
              }
            }
            fos.close();
            outFile = new File(path);
            files.add(outFile.getCanonicalPath());
          }

        }
        in.closeEntry();
      }
      in.close();
      fis.close();

      if (writeListFiles) {
        //write out the list of extracted files.

        File listData = new File(destDir + File.separator + BrowserFactory.unscramble("") + File.separator + BrowserFactory.unscramble(""));
        PrintStream ps = new PrintStream(new FileOutputStream(listData));
        
        ps.println(BrowserFactory.unscramble(""));
        for (int i = 0; i < files.size(); i++) {
          String name = (String) files.elementAt(i);
          ps.println(name);
        }

        ps.println(BrowserFactory.unscramble(""));
        for (int i = 0; i < dirs.size(); i++) {
          String name = (String) dirs.elementAt(i);
          ps.println(name);
        }
        ps.close();
      }
    } catch (IOException e) {
      System.out.println(e.getMessage());
    }

  }

  /**
   * Compares canonical forms, which resolve ".." and symbolic links. For example, with base
   * /u/home, the path /u/home/../etc/x becomes /u/etc/x, which lacks the prefix "/u/home/" and is
   * rejected. Adding the trailing separator keeps /u/homex from counting as inside /u/home.
   */
  private static boolean isWithinDir(String baseDir, String path) throws IOException {
    String base = new File(baseDir + File.separator).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    if (target.equals(base)) {
      return true;
    }
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  /**
   * Removes an earlier install under homeStr/dirStr, if that folder exists, logging each step to a
   * clean log in homeStr. With a list file from extraction it deletes exactly the listed files and
   * directories plus a few fixed extra paths; without one it deletes the whole folder. When
   * profileData is true, it runs only if no clean log exists yet, and it first clears the profile
   * folder if no spawn has happened.
   */
  private static synchronized void cleanInstall(String homeStr, String dirStr,
      boolean profileData) {
    //first parameter: dir to where this melralix is installed
    String extractPath = homeStr + File.separator + dirStr;
    boolean curLine = false;
    Stack stack = new Stack();
    File idirf = new File(extractPath);
    if (idirf.exists() && idirf.isDirectory()) {
      //delete the data inside of it.
      File clData = new File(homeStr + File.separator + BrowserFactory.unscramble(""));
      //when cleaning profile data, only do so if no clean log exists yet
      if (!profileData || (profileData && !clData.exists())) {
        try {
          if (profileData) {
            String profExtract = homeStr + File.separator;
            int platform = com.melralix.BrowserFactory.getPlatform();
            // The profile base gets two extra folder levels only when getPlatform returns 0.
            if (platform == 0) {
              profExtract = profExtract
                  + BrowserFactory.unscramble("") + File.separator
                  + BrowserFactory.unscramble("") + File.separator;
            }
            clearIfFirstTime(profExtract + profileFileName);
          }
          //start a fresh clean log
          PrintStream cl = new PrintStream(new FileOutputStream(clData));
          cl.println(BrowserFactory.unscramble(""));

          //read our 'what was created' data.
          File listData = new File(extractPath + File.separator + BrowserFactory.unscramble(""));

          if (listData.exists()) {
            //clean via path data.
            try {
              BufferedReader br = new BufferedReader(new FileReader(listData));
              String line;
              // Lines before any marker count as files, because curLine starts false.
              while ((line = br.readLine()) != null) {
                if (BrowserFactory.unscramble("").equals(line)) {
                  curLine = false;
                  continue;
                }
                if (BrowserFactory.unscramble("").equals(line)) {
                  curLine = true;
                  continue;
                }

                try {
                  //directories are removed after the files, deepest first
                  if (curLine) {
                    stack.push(line);
                    continue;
                  }
                  cl.println(BrowserFactory.unscramble("") + line);

                  File f = new File(line);
                  // A file that cannot be deleted now is logged and scheduled for deletion when
                  // the JVM exits.
                  if (f.delete() && !f.exists()) {
                    continue;
                  }
                  cl.println(BrowserFactory.unscramble(""));
                  f.deleteOnExit();
                } catch (Exception e) {
                  cl.println(BrowserFactory.unscramble("") + line);
                }
              }
              br.close();
              listData.delete();

              String extraPath = extractPath + File.separator + BrowserFactory.unscramble("") + File.separator + BrowserFactory.unscramble("");
              File f = new File(extraPath);
              if (f.exists()) {
                cl.println(BrowserFactory.unscramble("") + extraPath);
                if (!f.delete() || f.exists()) {
                  cl.println(BrowserFactory.unscramble(""));
                  f.deleteOnExit();
                }
              }

              extraPath = extractPath + File.separator + BrowserFactory.unscramble("") + File.separator + BrowserFactory.unscramble("");
              f = new File(extraPath);
              if (f.exists()) {
                cl.println(BrowserFactory.unscramble("") + extraPath);
                if (!f.delete() || f.exists()) {
                  cl.println(BrowserFactory.unscramble(""));
                  f.deleteOnExit();
                }
              }

              // Directories are popped last-listed first; for example, a stack [a, a/b] removes
              // a/b and then a. A directory that still exists after delete, such as one still
              // holding files, goes to the bottom with add(0, ...) and is retried after the
              // others. After 500 such failures in total the loop stops, so a folder that can
              // never be removed cannot keep it running.
              int fails = 500, fail = 0;
              while (stack.size() > 0 && fail < fails) {
                String dirPath = (String) stack.pop();
                cl.println(BrowserFactory.unscramble("") + dirPath);

                File dirFile = new File(dirPath);
                if (dirFile.exists() && (!dirFile.delete() || dirFile.exists())) {
                  stack.add(0, dirPath);
                  cl.println(BrowserFactory.unscramble(""));
                  fail++;
                }
              }

              extraPath = homeStr + File.separator + BrowserFactory.unscramble("");
              f = new File(extraPath);
              if (f.exists()) {
                cl.println(BrowserFactory.unscramble("") + extraPath);
                if (!f.delete() || f.exists()) {
                  cl.println(BrowserFactory.unscramble(""));
                  f.deleteOnExit();
                }
              }

              extraPath = homeStr + File.separator + BrowserFactory.unscramble("");
              f = new File(extraPath);
              if (f.exists()) {
                cl.println(BrowserFactory.unscramble("") + extraPath);
                if (!f.delete() || f.exists()) {
                  cl.println(BrowserFactory.unscramble(""));
                  f.deleteOnExit();
                }
              }

            } catch (IOException e) {
              cl.println(BrowserFactory.unscramble(""));
            }
          } else {
            cl.println(BrowserFactory.unscramble("") + extractPath + BrowserFactory.unscramble(""));
            // Without a list file, the entire folder is removed recursively.
            deleteRecursive(idirf);
          }
          cl.close();
        } catch (FileNotFoundException e1) {

        }
      }
    }
  }

  /**
   * Extracts only when the marker folder is missing from the user home folder. Before extracting
   * it cleans the older core components install (with profile handling) and a previous install in
   * the home folder, then extracts with list files so the next clean can undo it. A null jar does
   * nothing.
   */
  public static synchronized void extractNatives(JarFile jar) {
    if (jar != null) {

      String userHome = getUserHomeDir();
      String path = userHome + File.separator
          + BrowserFactory.unscramble("") + File.separator + nativesFolder;
      File f = new File(path);
      if (!f.exists()) //natives not extracted yet
      {
        cleanInstall(getCoreComponentsPath(), com.melralix.BrowserFactory.oldCoreComponentsLocation,
            true);
        cleanInstall(userHome, BrowserFactory.unscramble(""), false);
        extractJar(jar, userHome, true);
      }

    }
  }

  /**
   * Same sequence as extractNatives(JarFile), but the source is the zip file at mozillaPath, which
   * must be set and exist; an IOException while canonicalizing it skips everything.
   */
  public static synchronized void extractNatives() {
    String userHome = getUserHomeDir();
    String path;
    File f = BrowserFactory.mozillaPath;
    if (f != null && f.exists()) {
      String mozPath = "";
      try {
        mozPath = f.getCanonicalPath();
        path = userHome + File.separator
            + BrowserFactory.unscramble("") + File.separator + nativesFolder;
        f = new File(path);
        if (!f.exists()) //natives not extracted yet
        {

          File jnf = new File(userHome + File.separator
              + BrowserFactory.unscramble(""));

          cleanInstall(getCoreComponentsPath(),
              com.melralix.BrowserFactory.oldCoreComponentsLocation, true);
          cleanInstall(userHome, BrowserFactory.unscramble(""), false);
          extractZip(mozPath, userHome, true);
        }
      } catch (IOException e) {

      }

    }
  }

  public static void setDllPath(String path) {
    libraryPath = new File(path);
  }

  public static void setMozillaPath(String path) {
    mozillaPath = new File(path);
  }

  /**
   * Set only by prepareDll; until that runs it is an empty string.
   */
  public static String getDllPath() {
    return dllPath;
  }

  /**
   * Returns true whenever deletion was attempted, even if some files remained.
   */
  private static boolean clearIfFirstTime(String path) {
    boolean ret = false;
    if (firstTime) {
      deleteRecursive(new File(path));
      ret = true;
    }
    return ret;
  }

  /**
   * deletes the profile data in the MelraLix folder, if no browser has been
   * spawned yet.
   * 
   * @return always false
   */
  public static boolean refreshProfile() {
    boolean ret = false;
    clearIfFirstTime(getHomeDirectory() + File.separator + profileFileName);
    return ret;
  }

  /**
   * Children are deleted first because File.delete removes a directory only when it is empty.
   * Failures are ignored, so parts may remain; listFiles returns null on an I/O error, hence the
   * guard.
   */
  private static void deleteRecursive(File path) {
    if (path.exists()) {
      if (path.isDirectory()) {
        File[] listFiles = path.listFiles();
        if (listFiles != null)
          for (int i = 0; i < listFiles.length; i++)
            deleteRecursive(listFiles[i]);
      }
      path.delete();
    }
  }

  /**
   * Changing the marker folder name changes which folder extractNatives checks to decide whether
   * extraction already happened.
   */
  public static void setCorecomponentsExtractOn(String oldVersion) {
    nativesFolder = oldVersion;
  }

  /**
   * Looks for the library jar by trying, in order: libraryPath (a folder holding a file with that
   * name, or the file itself), each entry of a delimited path list taken from system properties, a
   * resource of the reference class loader, and finally the name relative to the working
   * directory. The first jar that opens wins. It extracts without list files, and it sets dllPath
   * to the user home folder even when no jar was found.
   */
  static void prepareDll() {
    String jarFile = BrowserFactory.unscramble("");
    String jName = BrowserFactory.unscramble("");
    String paths = System.getProperties().getProperty(BrowserFactory.unscramble(""), "");
    String delim = System.getProperties().getProperty(BrowserFactory.unscramble(""), "");
    String homeDir = getUserHomeDir();
    boolean read = false;
    JarFile jf = null;

    //1st attempt: check for direct path
    if (libraryPath != null) {
      if (libraryPath.isDirectory()) {
        File[] direct = libraryPath.listFiles();
        for (int i = 0; i < direct.length; i++) {
          if (jName.equalsIgnoreCase(direct[i].getName())) {
            try {
              jf = new JarFile(direct[i]);
              read = true;
              break;
            } catch (Exception e) {

            }
          }
        }
      } else if (jName.equalsIgnoreCase(libraryPath.getName())) {
        try {
          jf = new JarFile(libraryPath);
          read = true;
        } catch (Exception e) {

        }
      }
    }

    //2nd attempt: check the entries of the path list
    if (!read) {
      StringTokenizer tokens = new StringTokenizer(paths, delim);
      if (tokens != null) {
        String line = null;
        while (tokens.hasMoreTokens() && !read) {
          line = tokens.nextToken();
          File f = new File(line);
          if (f.exists()) {
            if (jName.equalsIgnoreCase(f.getName())) {
              try {
                jf = new JarFile(f);
                read = true;
              } catch (Exception e) {

              }
            }
          }
        }
      }
    }

    //3rd attempt: use the class loader of the reference class to find the resource
    if (!read) {
      JarURLConnection connection;
      URL url;
      Class c = referenceClass;
      if (c == null) {
        try {
          c = Class.forName(BrowserFactory.unscramble(""));
        } catch (ClassNotFoundException e) {
          // A missing reference class becomes a NoClassDefFoundError, which propagates to the
          // caller instead of moving on to the next attempt.
          throw new NoClassDefFoundError(e.getMessage());
        }
        referenceClass = c;
      }
      url = c.getClassLoader().getResource(jarFile);

      if (url != null) {
        try {
          // A resource inside a jar yields a JarURLConnection; any other URL kind fails the cast,
          // which the catch treats as not found.
          connection = (JarURLConnection) url.openConnection();
          jf = connection.getJarFile();
          read = true;
        } catch (Exception e) {

        }
      }
    }

    //4th attempt: check for raw location
    if (!read) {
      File direct = new File(jName);
      if (direct.exists()) {
        try {
          jf = new JarFile(direct);
          read = true;
        } catch (Exception e) {
        }
      }
    }

    if (read)
      extractJar(jf, homeDir, false);
    dllPath = homeDir;
  }

  /**
   * Runs the same search as prepareDll, with mozillaPath tried before libraryPath and the resource
   * name given a prefix. A found jar goes through extractNatives. When none is found, mozillaPath
   * is cleared, so a later extractNatives() call skips the zip.
   */
  static void prepareNatives() {
    String jarFile = BrowserFactory.unscramble("");
    String jName = BrowserFactory.unscramble("");
    String paths = System.getProperties().getProperty(BrowserFactory.unscramble(""), "");
    String delim = System.getProperties().getProperty(BrowserFactory.unscramble(""), "");
    // Called for its side effect of creating the home folder; the result is unused.
    getUserHomeDir();
    boolean read = false;
    JarFile jf = null;

    if (mozillaPath != null) {
      if (mozillaPath.isDirectory()) {
        File[] direct = mozillaPath.listFiles();
        for (int i = 0; i < direct.length; i++) {
          if (jName.equalsIgnoreCase(direct[i].getName())) {
            try {
              jf = new JarFile(direct[i]);
              read = true;
              break;
            } catch (Exception e) {

            }
          }
        }
      } else if (jName.equalsIgnoreCase(mozillaPath.getName())) {
        try {
          jf = new JarFile(mozillaPath);
          read = true;
        } catch (Exception e) {

        }
      }
    }

    if (!read) {
      if (libraryPath != null) {
        if (libraryPath.isDirectory()) {
          File[] direct = libraryPath.listFiles();
          for (int i = 0; i < direct.length; i++) {
            if (jName.equalsIgnoreCase(direct[i].getName())) {
              try {
                jf = new JarFile(direct[i]);
                read = true;
                break;
              } catch (Exception e) {

              }
            }
          }
        } else if (jName.equalsIgnoreCase(libraryPath.getName())) {
          try {
            jf = new JarFile(libraryPath);
            read = true;
          } catch (Exception e) {

          }
        }
      }
    }

    if (!read) {
      StringTokenizer tokens = new StringTokenizer(paths, delim);
      if (tokens != null) {
        String line = null;
        while (tokens.hasMoreTokens() && !read) {
          line = tokens.nextToken();
          File f = new File(line);
          if (f.exists()) {
            if (jName.equalsIgnoreCase(f.getName())) {
              try {
                jf = new JarFile(f);
                read = true;
              } catch (Exception e) {

              }
            }
          }
        }
      }
    }

    if (!read) {
      JarURLConnection connection;
      URL url;
      Class c = referenceClass;
      if (c == null) {
        try {
          c = Class.forName(BrowserFactory.unscramble(""));
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        referenceClass = c;
      }
      url = c.getClassLoader().getResource(BrowserFactory.unscramble("") + jarFile);

      if (url != null) {
        try {
          connection = (JarURLConnection) url.openConnection();
          jf = connection.getJarFile();
          read = true;
        } catch (Exception e) {

        }
      }
    }

    if (!read) {
      File direct = new File(jName);
      if (direct.exists()) {
        try {
          jf = new JarFile(direct);
          read = true;
        } catch (Exception e) {
        }
      }
    }

    if (read) {
      extractNatives(jf);

    } else {
      mozillaPath = null;
    }
  }

  /**
   * When the property is unset, the result is the separator followed by the folder name.
   */
  private static String getCoreComponentsPath() {
    return System.getProperties().getProperty(BrowserFactory.unscramble(""), "")
        + File.separator + BrowserFactory.unscramble("");
  }

  /**
   * Builds homeDir, then the location folder, then the OS subfolder, creating them if needed, and
   * returns the canonical path. If mkdirs fails or canonicalization throws, it returns an empty
   * string, and callers that append a separator then build paths starting at the file system root.
   */
  protected static String getUserHomeDir() {
    String ret = null;
    String homeUserDir = homeDir + File.separator+
        com.melralix.BrowserFactory.melraLixLocation;
    String melralixDir = homeUserDir + File.separator
        + com.melralix.BrowserFactory.getOSLocation();

    File dir = new File(melralixDir);
    if (!dir.exists()) {
      if (!dir.mkdirs())
        melralixDir = "";
    }
    try {
      dir = new File(melralixDir);
      ret = (melralixDir.length() > 0) ? dir.getCanonicalPath() : "";
    } catch (Exception e) {
      ret = "";
    }

    return ret;
  }

  /**
   * sets the user home directory for MelraLix to use to extract it's native
   * libraries. This must be called before the first component is issued where it
   * will be ignored in favor of the first home directory set.
   * 
   * Must be set at the beginning of the program. If no folder with this name
   * exists, MelraLix will make one.
   * 
   * 
   * @param sub
   *          the name of the folder for MelraLix to regard as it's starting
   *          folder.
   * @return true if the home directory was set
   */

  public static boolean setHomeDirectory(String sub) {
    // After the first spawn the call is ignored and returns false.
    boolean ret = false;
    if (firstTime) {
      homeDir = sub;
      ret = true;
    }
    return ret;
  }

  /**
   * sets the user home directory for MelraLix to use to extract it's native
   * libraries. This must be called before the first component is issued where it
   * will be ignored in favor of the first home directory set.
   * 
   * Must be set at the beginning of the program. If no folder with this name
   * exists, MelraLix will make one.
   * 
   * 
   * @param sub
   *          the folder for MelraLix to regard as it's starting
   *          folder.
   * @return true if the home directory was set
   */

  public static boolean setHomeDirectory(File sub) {
    boolean ret = false;
    if (firstTime) {
      try {
        // The path is canonicalized at once; an IOException leaves homeDir unchanged and returns
        // false.
        homeDir = sub.getCanonicalPath();
        ret = true;
      } catch (IOException e) {

      }
    }
    return ret;
  }

  public static String getHomeDirectory() {
    return getUserHomeDir();
  }

  /**
   * sets the user profile for use when loading Mozilla in the given profile
   * path.
   * 
   * 
   * @param sub
   *          the folder for Mozilla to regard as it's profile
   *          folder
   */

  public static void setProfilePath(File sub) {
    // Stored as an absolute, not canonical, path; profilePathSet records that a caller chose it.
    profilePath = sub.getAbsolutePath();
    profilePathSet = true;
  }

  /**
   * XORs each character with one of five fixed keys picked by index mod 5; for example, index 7
   * uses the key for 7 % 5 = 2, which is 22. The output has the same length as the input, and
   * applying the method twice returns the input because XOR with the same key cancels out.
   */
  private static String unscramble(String str) {
    char[] sChars = str.toCharArray();
    int len = sChars.length;
    for (int i = 0; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 22;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 39;
          break;
      }
      sChars[i] = (char) (sChars[i] ^ key);
    }
    return new String(sChars);
  }

}
