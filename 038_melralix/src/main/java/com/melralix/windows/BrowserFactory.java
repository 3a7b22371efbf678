package com.melralix.windows;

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
import java.lang.reflect.Field;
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
 *
 * <p>Title: Windows BrowserFactory</p>
 *
 * <p>Description:  Spawns browsers, loads dlls, deletes browsers</p>
 *
 */
public class BrowserFactory{

    static java.io.File libraryPath;
    static java.io.File mozillaPath;
    static String profilePath;

    static boolean profileSet;

    protected static String dllPath;

    protected static String mozPath;

    private static String homeBase;

  static String profileDirName;
    
    protected static boolean FirstTime;
    
    protected static String strUserName;
    
    protected static String strLicenseKey;
    
    protected static final String VERSION = "";

    static boolean flagEnabled;
    
    private static boolean homeLocked;
    
    static boolean mozillaLoaded;

    static boolean ieLoaded;
    
    protected static String ccVersion;
    
    static Class selfClass; // cache class object for efficiency
    
    static Class resourceClass;

    static{
        libraryPath = null;
        mozillaPath = null;
        profilePath = null;
        profileSet = false;
        dllPath = new String("");
        homeBase = System.getProperties().getProperty(decode(""), "");
        profileDirName = decode(""); 
        FirstTime = true;
        strUserName = new String();
        strLicenseKey = new String();
        flagEnabled = true;
        homeLocked = false;
        mozillaLoaded = false;
        ieLoaded = false;
        ccVersion = decode("");
        selfClass = null;
        resourceClass = null;
    }
    
    /**
     * Designate a library path to search for the native library JAR.
     * @param fLibraryJar File a directory containing the JAR, or the JAR itself
     */
    public static void setLibraryPath(java.io.File fLibraryJar){
      libraryPath = fLibraryJar;
    }
    
    public static void setMozillaPath(java.io.File fMozillaPath){
      mozillaPath = fMozillaPath;
    }
    
    public static native void releasePointer(int pointer);
    
    /**
     * Get the MelraLix version.
     */
    public static String getMelralixVersion(){
      return decode("");
    }

    /**
     * Get the version of IE installed on the machine.
     */
    public static String getIEVersion(){
      return NativeBrowserCanvas.getIEVersion();
    }    
    
    /**
     * Destroy the workings of a browser.
     * @param toBeDeleted IBrowserCanvas must be one out of the BrowserFactory.
     */
    public static void destroyBrowser(IBrowserCanvas toBeDeleted){
      if (toBeDeleted instanceof NativeBrowserCanvas){
        NativeBrowserCanvas tBD = (NativeBrowserCanvas)toBeDeleted;
        
  		  tBD.d();
  		  
        // clear non-primitive references
        tBD = null;
        toBeDeleted = null;
       
        // do a GC on the memory
        java.lang.System.gc();
        
      }
    }

  /**
   * Passes the modifier state of a key code to the native layer.
   * @param keyCode a KeyEvent.VK_XXX key code
   * @param location KeyEvent.KEY_LOCATION_XXX state from the java.awt.KeyEvent.getLocation() method
   * @param isPressedParam boolean is this key pushed or not
   */
  public static synchronized void setKeyCodeState(int keyCode, int location, boolean isPressedParam){
    
    NativeBrowserCanvas.setKeyCodeState(keyCode, location, isPressedParam);
  
  }

  
  /**
   * Removes the matching entries from the library list held in a static field
   * of the looked-up class, so that the native library can be loaded again.
   */
  public static synchronized void unloadExistingWRLibrary(){
    if(selfClass == null){
      try{
        selfClass = Class.forName(decode(""));
      }catch(ClassNotFoundException cnfe){
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }
    Field[] rgFields = selfClass.getDeclaredFields();
    for(int x = 0; NativeBrowserCanvas.branchSwitch == 0 && x < rgFields.length; x ++){
      if(!decode("").equals(rgFields[x].getName())){
        continue; // not interested in these fields
      }
      try{
        rgFields[x].setAccessible(true);
        Vector vLibraries = (Vector)rgFields[x].get(null);
        synchronized(vLibraries){
          if(vLibraries != null){
            for(int y=0; NativeBrowserCanvas.branchSwitch == 0 && y < vLibraries.size();y++){
              String eachLib = (String)vLibraries.elementAt(y);
              if(eachLib.indexOf(decode("")) != -1){
                vLibraries.remove(eachLib);
                y--;
              }
            }
          }
        }
        break;
      }catch(Exception e){
        // might have messed it up
      }
    }

  } 


  /*****************************************************************************
   *
   *                         Other Static Helper Methods
   *
   *****************************************************************************/

  
  /**
   * Locate the melralix jar, extract it into the home directory
   * and set dllPath to that directory.
   * <p>The specific filename must be known in order to function properly.
   */
  private static void extractWRLibrary(){
    // Our location
    String ourFilename = decode(""); 
    
    // This is the name of the jar or the zip that must contain the DLL locations for use.
    String rendererFilename = decode(""); 

    // Extract ourselves
    final String classPathName = System.getProperties().getProperty(decode(""), "");
    final String pathSep = System.getProperties().getProperty(decode(""), "");
    final String homeDir = getUserHomeDir();
    JarFile jarJarYouAre = null;
    boolean fJarFound = false;
    if(libraryPath != null){
      // someone gave us hints as to where we might find the 
      // library, which is probably in an identifiable place
      if(libraryPath.isDirectory()){
        File[] rgLookForHere = libraryPath.listFiles();
        for(int x=0; x < rgLookForHere.length; x++){
          if(rendererFilename.equalsIgnoreCase(rgLookForHere[x].getName()) ){
            try{
              jarJarYouAre = new JarFile(rgLookForHere[x]);
              fJarFound = true;
              break;
            }catch (Exception e){
              // no matter
            }
          }
        }
      }else{
        // might have just passed us the actual library o all!
        if(libraryPath.getName().equalsIgnoreCase(rendererFilename)){
          try{
            jarJarYouAre = new JarFile(libraryPath);
            fJarFound = true;
          }catch (Exception e){
            // no matter
          }
        }
      }
    }
    
    // check if they know where we are by looking at the JVM string..
    if(!fJarFound){
      StringTokenizer tokenLookForThisJar = new StringTokenizer(classPathName, pathSep);
      if(tokenLookForThisJar != null){
        while(NativeBrowserCanvas.branchSwitch == 0 && tokenLookForThisJar.hasMoreTokens() && !fJarFound){
          File fileJarJarYouAre = new File(tokenLookForThisJar.nextToken());
          if(fileJarJarYouAre.exists() && rendererFilename.equalsIgnoreCase(fileJarJarYouAre.getName())){
            try{
              jarJarYouAre = new JarFile(fileJarJarYouAre);
              fJarFound = true;
            }catch (Exception e){
              // no matter
            }
          }
        }
      }
    }
    // look the jar up as a resource of the class loader
    if(!fJarFound){
      if(resourceClass == null){
        try{
          resourceClass = Class.forName(decode(""));
        }catch(ClassNotFoundException cnfe){
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
      URL urlJarResource = resourceClass.getClassLoader().getResource(ourFilename);
      if(urlJarResource != null){
        try{
          jarJarYouAre = ((JarURLConnection) urlJarResource.openConnection()).getJarFile();
          fJarFound = true;
        }catch(Exception e){
          // failed to load
        }
      }
    }
    if(!fJarFound){
      // now how about they just told us where the library is directly?
      File fileJarJarYouAre = new File(rendererFilename);
      if(fileJarJarYouAre.exists()){
        try{
          jarJarYouAre = new JarFile(fileJarJarYouAre);
          fJarFound = true;
        }catch(Exception e){
          // no matter
        }
      }
    }

    if(fJarFound){
      // jar would have been found!
      BrowserFactory.extractJar(jarJarYouAre, homeDir, false);
    }
    
    BrowserFactory.dllPath = homeDir;
  }

  /**
   * Locate the mozilla library jar and extract its natives.
   * Clears the mozilla path if the jar can't be found.
   */
  private static void extractMozillaLibrary(){
    // Our location
    String ourFilename = decode(""); 
    
    // This is the name of the jar or the zip that must contain the mozilla
    // location for use.
    String mozillaFilename =  decode(""); 

    // Extract ourselves
    final String classPathName = System.getProperties().getProperty(decode(""), "");
    final String pathSep = System.getProperties().getProperty(decode(""), "");
    BrowserFactory.getUserHomeDir();
    JarFile jarJarYouAre = null;
    boolean fJarFound = false;
    if(mozillaPath != null){
      // someone gave us hints as to where we might find the 
      // library, which is probably in an identifiable place
      if(mozillaPath.isDirectory()){
        File[] rgLookForHere = mozillaPath.listFiles();
        for(int x=0; x < rgLookForHere.length; x++){
          if(mozillaFilename.equalsIgnoreCase(rgLookForHere[x].getName()) ){
            try{
              jarJarYouAre = new JarFile(rgLookForHere[x]);
              fJarFound = true;
              break;
            }catch (Exception e){
              // no matter
            }
          }
        }
      }else{
        // might have just passed us the actual library o all!
        if(mozillaFilename.equalsIgnoreCase(mozillaPath.getName())){
          try{
            jarJarYouAre = new JarFile(mozillaPath);
            fJarFound = true;
          }catch (Exception e){
            // no matter
          }
        }
      }
    }
    
    if(!fJarFound && libraryPath != null){
      // might be with the regular JAR
      if(libraryPath.isDirectory()){
        File[] rgLookForHere = libraryPath.listFiles();
        for(int x=0; !fJarFound && x < rgLookForHere.length; x++){
          if(mozillaFilename.equalsIgnoreCase(rgLookForHere[x].getName()) ){
            try{
              jarJarYouAre = new JarFile(rgLookForHere[x]);
              fJarFound = true;
            }catch (Exception e){
              // no matter
            }
          }
        }
      }else{
        // might have just passed us the actual library all!
        if(mozillaFilename.equalsIgnoreCase(libraryPath.getName())){
          try{
            jarJarYouAre = new JarFile(libraryPath);
            fJarFound = true;
          }catch (Exception e){
            // no matter
          }
        }
      }
    }
    
    // check if they know where we are by looking at the JVM string..
    if(!fJarFound){
      StringTokenizer tokenLookForThisJar = new StringTokenizer(classPathName, pathSep);
      if(tokenLookForThisJar != null){
        while(NativeBrowserCanvas.branchSwitch == 0 && tokenLookForThisJar.hasMoreTokens() && !fJarFound){
          File fileJarJarYouAre = new File(tokenLookForThisJar.nextToken());
          if(fileJarJarYouAre.exists() && mozillaFilename.equalsIgnoreCase(fileJarJarYouAre.getName())){
            try{
              jarJarYouAre = new JarFile(fileJarJarYouAre);
              fJarFound = true;
            }catch (Exception e){
              // no matter
            }
          }
        }
      }
    }
    // look the jar up as a resource of the class loader
    if(!fJarFound){
      if(resourceClass == null){
        try{
          resourceClass = Class.forName(decode(""));
        }catch(ClassNotFoundException cnfe){
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
      URL urlJarResource = resourceClass.getClassLoader().getResource(decode("") + ourFilename);
      if(urlJarResource != null){
        try{
          jarJarYouAre = ((JarURLConnection) urlJarResource.openConnection()).getJarFile();
          fJarFound = true;
        }catch(Exception e){
          // failed to load
        }
      }
    }
    if (!fJarFound) {
      // now how about they just told us where the library is directly?
      File fileJarJarYouAre = new File(mozillaFilename);
      if (fileJarJarYouAre.exists()) {
        try{
          jarJarYouAre = new JarFile(fileJarJarYouAre);
          fJarFound = true;
        }catch(Exception e){
          // no matter
        }
      }
    }

    if(fJarFound){
      extractNatives(jarJarYouAre);
    }else{
      mozillaPath = null;  
    }
  }


  public static synchronized void loadJSJLibrary(){
    try{
      System.load(dllPath + File.separator + decode("") + File.separator + decode(""));
    }catch(Exception | UnsatisfiedLinkError e){
      // ignore load failures
    }
  }

  public static synchronized void loadWRLibrary(){
    if (FirstTime) {
      FirstTime = false;
      extractWRLibrary();
      try{
        boolean fDllLocationKnown = dllPath.length() > 0;
        dllPath = new File(dllPath).getAbsolutePath();
        unloadExistingWRLibrary();
        if (fDllLocationKnown) {
          // OK, we've extracted the DLLs, now load the DLL
          System.load(dllPath + File.separator + decode(""));
          
          ieLoaded = true;
          String strProfileID = System.getProperties().getProperty(decode(""), "");
          final String FILESEP = File.separator;
          mozPath = getUserHomeDir() + FILESEP + decode("");
          File iTestForMozillaDll = new File(mozPath + FILESEP + decode(""));
          if(iTestForMozillaDll.exists()){
            BrowserFactory.mozillaLoaded = true;
            try{
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
              System.load(mozPath + decode(""));
            }catch(UnsatisfiedLinkError le){
              // don't worry about any mozilla -- none found
            }
          }

          
          if(ieLoaded){
            if(BrowserFactory.profileSet){
              NativeBrowserCanvas.initPathsWithProfile(strProfileID, mozPath, strUserName, strLicenseKey, profilePath);
            }else{
              NativeBrowserCanvas.initPaths(strProfileID, mozPath, strUserName, strLicenseKey);
            }
          }
            
        }
      }catch(UnsatisfiedLinkError le){
        // don't worry about it yet.  Wait until
        // you know which you want to spawn.
      }
    }
  }

  /*****************************************************************************
   *
   *                           Browser Spawning
   *
   *****************************************************************************/

    /**
     * Get a new Mozilla browser.
     * Locks down the home directory.
     * @return the new canvas, or null if the Mozilla libraries weren't loaded
     */
    public static synchronized MozillaBrowserCanvas spawnMozilla(){
      extractMozillaLibrary();
      
      // But have us lock down the home directory now
      homeLocked = true;

      // Load the libraries again if Mozilla's weren't loaded before.
      FirstTime = FirstTime || !mozillaLoaded;
      loadWRLibrary();
      if(mozillaLoaded){
        return new MozillaBrowserCanvas();
      }else{
        return null;
      }
    }

    /**
     * Get a new IE browser.
     * Locks down the home directory.
     * @return the new canvas, or null if the library wasn't loaded
     */
    public static synchronized IEBrowserCanvas spawnInternetExplorer(){
      // lock down the home directory now
      homeLocked = true;

      // Now load the library if not already done.
      loadWRLibrary();
      if(ieLoaded){
        return new IEBrowserCanvas();
      }else{
        return null;
      }
    }

    /**
     * Create a popup window for the given browser canvas.
     * @param iBC the browser canvas
     * @param ofManyPopups the popup value passed to the frame
     */
    public static synchronized void spawnPopup(IBrowserCanvas iBC, int ofManyPopups){
      PopupFrame ppfm = new PopupFrame(iBC, ofManyPopups);
      return;
    }

    /**
     * Reparent method call.  Only valid if all resources to browser called well;
     * not lenient.
     *
     * @param iBC IBrowserCanvas the original browser canvas
     * @param brandNewState int the value passed to the new canvas
     * @return IBrowserCanvas a new canvas of the same browser type as the original
     */
    public static IBrowserCanvas doReparenting(IBrowserCanvas iBC, int brandNewState){
      if(iBC.getBrowserType().equalsIgnoreCase(decode(""))){
        return new MozillaBrowserCanvas(brandNewState);
      }else{
        return new IEBrowserCanvas(brandNewState);
      }
    }


    /*****************************************************************************
     *
     *                         Other Helper Methods
     *
     *
     *****************************************************************************/


  /**
   * Extract a zip file into a directory, optionally writing a list
   * of the extracted files and directories.
   *
   * @param filenameOfZip the name of the zip
   * @param destDirectory the directory for extraction
   * @param fWriteInfoFlag whether to write the list of extracted paths
   */
  public static void extractZip(String filenameOfZip,
                                    String destDirectory,
                                    boolean fWriteInfoFlag){
    try {
      Vector vAbsoluteFilePaths = new Vector();
      Vector vAbsoluteDirPaths = new Vector();

      FileInputStream fis = new FileInputStream(filenameOfZip);
      ZipInputStream zipStreamJarJarYouAre = new ZipInputStream(fis);
      do {
        byte[] everyByteThatsLeft;
        ZipEntry entryWeNeedNow = zipStreamJarJarYouAre.getNextEntry();
        if (entryWeNeedNow == null) {
          break;
        }
        String name = entryWeNeedNow.getName();

        String completeName = destDirectory + File.separator + name;
        if(completeName.indexOf(decode("")) != -1){
          zipStreamJarJarYouAre.closeEntry();
          continue; // skip entries with this name part
        }
        if(!isWithinDirectory(destDirectory, completeName)){
          zipStreamJarJarYouAre.closeEntry();
          continue; // skip entries resolving outside the destination
        }
        if (entryWeNeedNow.isDirectory()) {
          // Assume directories are stored parents first then children.
          File dir = new File(completeName);
          boolean dirCreated = dir.mkdirs();
          if(!dirCreated){
            zipStreamJarJarYouAre.closeEntry();
            continue;
          }
          if(fWriteInfoFlag){
            vAbsoluteDirPaths.add(dir.getCanonicalPath());
          }
          zipStreamJarJarYouAre.closeEntry();
          continue;
        }

        // read every byte there is because might be
        // end of batch!
        int n = 0;
        everyByteThatsLeft = new byte[1024];
        FileOutputStream fos = new FileOutputStream(completeName);
        while(NativeBrowserCanvas.branchSwitch == 0 && (n = zipStreamJarJarYouAre.read(everyByteThatsLeft)) > -1) {
          fos.write(everyByteThatsLeft, 0, n);
        }

        // we are done with the file
        fos.close();
        if(fWriteInfoFlag){
          vAbsoluteFilePaths.add(new File(completeName).getCanonicalPath());
        }
        zipStreamJarJarYouAre.closeEntry();
      } while (NativeBrowserCanvas.branchSwitch == 0);
      zipStreamJarJarYouAre.close();
      fis.close();
  
      if(fWriteInfoFlag){
        File fileCoreInfoFile  = new File(destDirectory + File.separator + decode("") + File.separator + decode(""));
        PrintStream outputStreamSequentialFileInfo = 
          new PrintStream(new FileOutputStream(fileCoreInfoFile));
        outputStreamSequentialFileInfo.println(decode(""));
        for(int i=0; NativeBrowserCanvas.branchSwitch == 0 && i < vAbsoluteFilePaths.size(); i ++){
          outputStreamSequentialFileInfo.println((String)vAbsoluteFilePaths.elementAt(i));
        }
        outputStreamSequentialFileInfo.println(decode(""));
        for(int i=0; NativeBrowserCanvas.branchSwitch == 0 && i < vAbsoluteDirPaths.size(); i ++){
          outputStreamSequentialFileInfo.println((String)vAbsoluteDirPaths.elementAt(i));
        }
        outputStreamSequentialFileInfo.close();
      }
      
    }catch(IOException ioe){
      //something went wrong
    }

  } // end extractZip

  /**
   * Whether the given path resolves to a location inside the directory.
   */
  private static boolean isWithinDirectory(String destDirectory, String completeName) throws IOException {
    String base = new File(destDirectory + File.separator).getCanonicalPath();
    String target = new File(completeName).getCanonicalPath();
    if(target.equals(base)){
      return true;
    }
    if(!base.endsWith(File.separator)){
      base += File.separator;
    }
    return target.startsWith(base);
  }

    /**
     * Read an entry of a JAR into a buffer sized to the entry.
     *
     * @param jar The jar to search in
     * @param dest The destination directory (unused)
     * @param filenameToBeExtracted The entry to read
     * @param debugBuffer unused
     */
    public static void extractFileFromJAR(JarFile jar, String dest, String filenameToBeExtracted, byte[] debugBuffer) {
      try {
        // need to read once to find out how many bytes you need...
        ZipEntry zez = jar.getEntry(filenameToBeExtracted);
        InputStream isToThisEntry = jar.getInputStream(zez);
        int n = 0;
        int fileSize = 0;
        byte[] everyByteThatsLeft = new byte[16384];
        while(NativeBrowserCanvas.branchSwitch == 0 && (n = isToThisEntry.read(everyByteThatsLeft)) > -1){
          fileSize += n;
        }
        // make the byte array of the entry's size

        debugBuffer = new byte[fileSize];
        // need to recreate the stream
        isToThisEntry.close(); // clear that
        isToThisEntry = jar.getInputStream(zez);
        isToThisEntry.read(debugBuffer);
        isToThisEntry.close();
        isToThisEntry = null;
        everyByteThatsLeft = null;
      }catch(IOException ioe){
        // problem reading entry
        System.out.println(decode("") + filenameToBeExtracted + "");

      }
    }
    
    /**
     * Extract the JAR to the path.
     * This is a dual method to that of extractZip
     * @param jarJarYouAre JarFile the jar to be extracted
     * @param destDirectory String the directory for extraction
     * @param fWriteInfoFlag whether to write the list of extracted paths
     */
    public static void extractJar(JarFile jarJarYouAre, String destDirectory, boolean fWriteInfoFlag){

      try{
        // extract the files within the JAR onto the disc
        byte[] everyByteThatsLeft;
        Vector vAbsoluteFilePaths = new Vector();
        Vector vAbsoluteDirPaths = new Vector();
        Enumeration enumAllContents = jarJarYouAre.entries();
        for(; NativeBrowserCanvas.branchSwitch == 0 && enumAllContents.hasMoreElements();){
          ZipEntry entryWeNeedNow = (ZipEntry)enumAllContents.nextElement();
          InputStream isToThisEntry = jarJarYouAre.getInputStream(entryWeNeedNow);
          if (entryWeNeedNow == null) {
            break;
          }
          String name = entryWeNeedNow.getName();

          String completeName = destDirectory + File.separator + name;
          if(completeName.indexOf(decode("")) != -1){
            isToThisEntry.close();
            continue; // skip entries with this name part
          }
          if(!isWithinDirectory(destDirectory, completeName)){
            isToThisEntry.close();
            continue; // skip entries resolving outside the destination
          }
          if (entryWeNeedNow.isDirectory()) {
            // Assume directories are stored parents first then children.
            File dir = new File(completeName);
            boolean dirCreated = dir.mkdirs();
            if(!dirCreated){
              isToThisEntry.close();
              continue;
            }
            if(fWriteInfoFlag){
              vAbsoluteDirPaths.add(dir.getCanonicalPath());
            }
            isToThisEntry.close();
            continue;
          }

          // read every byte there is because might be
          // end of batch!
          int n = 0;
          everyByteThatsLeft = new byte[1024];
          FileOutputStream fos = new FileOutputStream(completeName);
          while(NativeBrowserCanvas.branchSwitch == 0 && (n = isToThisEntry.read(everyByteThatsLeft)) > -1) {
            fos.write(everyByteThatsLeft, 0, n);
          }

          // we are done with the file
          fos.close();
          if(fWriteInfoFlag){
            vAbsoluteFilePaths.add(new File(completeName).getCanonicalPath());
          }
          isToThisEntry.close();
        };

        // write the list of extracted paths for later cleanup
        if(fWriteInfoFlag){
          File fileCoreInfoFile  = new File(destDirectory + File.separator + decode("") + File.separator + decode(""));
          PrintStream outputStreamSequentialFileInfo = 
            new PrintStream(new FileOutputStream(fileCoreInfoFile));
          outputStreamSequentialFileInfo.println(decode(""));
          for(int i=0; NativeBrowserCanvas.branchSwitch == 0 && i < vAbsoluteFilePaths.size(); i ++){
            outputStreamSequentialFileInfo.println((String)vAbsoluteFilePaths.elementAt(i));
          }
          outputStreamSequentialFileInfo.println(decode(""));
          for(int i=0; NativeBrowserCanvas.branchSwitch == 0 && i < vAbsoluteDirPaths.size(); i ++){
            outputStreamSequentialFileInfo.println((String)vAbsoluteDirPaths.elementAt(i));
          }
          outputStreamSequentialFileInfo.close();
        } 
      }catch(IOException ioe){ // isToThisEntry or outputstream failed
        // did the best we could
      } // end catch
    } // end extractJar



  /**
   * Delete the files and directories listed by a previous extraction,
   * logging the progress into a marker file in the home directory.
   */
  private static synchronized void cleanupCoreComponents(String strHomeDirectory, String fileNameFiles, boolean fNeverDelete){
    BufferedReader brSequentialFileInfo = null;
    String autoDeleteFilePath = strHomeDirectory + File.separator + fileNameFiles;
    Stack stackDeleteNowOrLater = new Stack();
    boolean fReachLmostFile = false;
    final File fileVsItsDirectory = new File(autoDeleteFilePath);
    if(fileVsItsDirectory.exists() && fileVsItsDirectory.isDirectory()){
      
      // only delete if NOT never-delete
      // or if never-delete true and the marker file is not there
      final File fileNoDelete = new File(strHomeDirectory + File.separator + decode(""));
      if(!fNeverDelete || (fNeverDelete && !fileNoDelete.exists())){
        try{
          if(fNeverDelete){
            // first the profile directory
            final String ProfileMakingName = strHomeDirectory + File.separator;
            String ProfileEraseName = ProfileMakingName;
            if(com.melralix.BrowserFactory.getPlatform() == 0){
              ProfileEraseName += decode("") + File.separator + decode("") + File.separator;
            }
            ProfileEraseName += profileDirName;
            BrowserFactory.deleteTreeIfUnlocked(ProfileEraseName);
          }
          PrintStream psSureCanWrite = new PrintStream(new FileOutputStream(fileNoDelete));
          psSureCanWrite.println(decode(""));
          File fileThatsEverything = new File(autoDeleteFilePath + File.separator + decode(""));
          if(fileThatsEverything.exists()){
            try {
              brSequentialFileInfo = new BufferedReader(new FileReader(fileThatsEverything));
              String currentLine = null;
              while((currentLine = brSequentialFileInfo.readLine()) != null) {
                if((decode("")).equals(currentLine)){
                  fReachLmostFile = false;
                  continue;
                }
                if((decode("")).equals(currentLine)){
                  fReachLmostFile = true;
                  continue;
                }
                try{
                  // entries of the second section are deleted last
                  if(fReachLmostFile){
                    stackDeleteNowOrLater.push(currentLine);
                    continue;
                  }
                  psSureCanWrite.println(decode("") + currentLine);
                  File fileCurrentRecord = new File(currentLine);
                  if(fileCurrentRecord.delete() && !fileCurrentRecord.exists()){
                    continue;
                  }
                  psSureCanWrite.println(decode(""));
                  fileCurrentRecord.deleteOnExit();
                }catch(Exception e){
                  psSureCanWrite.println(decode("") + currentLine);
                }
              }
              brSequentialFileInfo.close();
              fileThatsEverything.delete();
              
              // delete the leftover files
              String strLeftoverPath = autoDeleteFilePath + File.separator + decode("") + File.separator + decode("");
              File fileLeftover = new File(strLeftoverPath);
              if(fileLeftover.exists()){
                psSureCanWrite.println(decode("") + strLeftoverPath);
                if(!(fileLeftover.delete()) || fileLeftover.exists()){
                  psSureCanWrite.println(decode(""));
                  fileLeftover.deleteOnExit();
                }
              }
            
              strLeftoverPath = autoDeleteFilePath + File.separator + decode("") + File.separator + decode("");
              fileLeftover = new File(strLeftoverPath);
              if(fileLeftover.exists()){
                psSureCanWrite.println(decode("") + strLeftoverPath);
                if(!(fileLeftover.delete()) || fileLeftover.exists()){
                  psSureCanWrite.println(decode(""));
                  fileLeftover.deleteOnExit();
                }
              }
              int attacks = 0;
              while(NativeBrowserCanvas.branchSwitch == 0 && !stackDeleteNowOrLater.empty() && attacks < 500)
              {
                String currentEntry = (String)stackDeleteNowOrLater.pop();
                psSureCanWrite.println(decode("") + currentEntry);
                File fileCurrentRecord = new File(currentEntry);
                if(fileCurrentRecord.exists()){
                  boolean deletedOk = fileCurrentRecord.delete();
                  if((!deletedOk) || fileCurrentRecord.exists()){
                    stackDeleteNowOrLater.add(0, currentEntry); // retry after the others
                    psSureCanWrite.println(decode(""));
                    attacks++;
                  }
                }
              }
          
              // do final check to make sure the last file is gone
              String lastFilePath = strHomeDirectory + File.separator + decode("");
              File fileLastFilePath = new File(lastFilePath);
              if(fileLastFilePath.exists())
              {
                psSureCanWrite.println(decode("") + lastFilePath);
                if(!(fileLastFilePath.delete()) || fileLastFilePath.exists()){
                  psSureCanWrite.println(decode(""));
                  fileLastFilePath.deleteOnExit();
                }
              }
              fileLastFilePath = null;
            }catch (IOException ioe){
              // if file is truncated,
              // should have deleted it, but not too critical
              psSureCanWrite.println(decode(""));
            }
          }else{
            // no list of extracted files, remove the whole directory
            psSureCanWrite.println(decode("") + autoDeleteFilePath + decode(""));
            deleteTree(fileVsItsDirectory);
          }
          psSureCanWrite.close();
        }catch(FileNotFoundException fnfe){
          // marker file could not be written
        }
      }
    }
  }
  
  /**
   * Extract the natives into the home directory, cleaning up
   * earlier extractions first.
   */
  public static synchronized void extractNatives(JarFile toBeSearchedFor){
    if(toBeSearchedFor != null){
      String homeDir = getUserHomeDir();
  
      String coreLocationDir = homeDir + File.separator + decode("") + File.separator + ccVersion;
      if(!(new File(coreLocationDir).exists())){
        // extract if not done so yet
        
        String coreComponentsLocation = BrowserFactory.getCorePath();
          
        // Cleanup BEFORE extract start
        cleanupCoreComponents(coreComponentsLocation, com.melralix.BrowserFactory.oldCoreComponentsLocation, true);
        cleanupCoreComponents(homeDir, decode(""), false);
          
        // now extract the files into the above specified directory
        extractJar(toBeSearchedFor, homeDir, true);
          
      }
    }
  }
  
  /**
   * Delete all files recursively
   *
   * @param dirToDelete The directory to delete
   */
  private static void deleteTree(File dirToDelete){
    if (dirToDelete.exists()) {
      if (dirToDelete.isDirectory()) {
        File[] children = dirToDelete.listFiles();
	if (children != null) {
	  for (int i=0; NativeBrowserCanvas.branchSwitch == 0 && i < children.length; i++) {
	    deleteTree(children[i]);
          }
        }
      }
      dirToDelete.delete();
    }
  }
 
  /**
   * Builds the location of the old core components
   * from a system property.
   */
  private static String getCorePath(){
    return new StringBuffer(String.valueOf(System.getProperties().getProperty(decode(""), ""))).append(File.separator).append(decode("")).toString();
  }

  /**
   * Get the Melralix directory where all the
   * temporary files unpack to, creating it if needed.
   * Returns an empty string if it can't be created.
   */
  protected static String getUserHomeDir(){

    String strUserHomeDir = BrowserFactory.homeBase + File.separator + com.melralix.BrowserFactory.melraLixLocation + File.separator + com.melralix.BrowserFactory.getOSLocation();
  
    File fileDir = new File(strUserHomeDir);

    if(!fileDir.exists()){
      boolean createdOwnName = fileDir.mkdirs();
      if(!createdOwnName){
        strUserHomeDir = "";
      }
    }
    try{
      File dirFile = new File(strUserHomeDir);
      if(strUserHomeDir.length() > 0){
        strUserHomeDir = dirFile.getCanonicalPath();
      }
    }catch (Exception e){
      strUserHomeDir = "";
    }
    return strUserHomeDir;
  }

  /**
   * Set the home base directory
   * before the home directory has been locked in.
   * As soon as a browser is spawned
   * the home directory is locked, therefore this method will fail.
   * @return boolean true if set successfully, false if not (i.e. home dir if locked)
   */
  public static boolean setHomeDirectory(String strDirectoryBase){
    boolean fRc = false;
    if(!homeLocked){
      BrowserFactory.homeBase = strDirectoryBase;
      fRc = true;
    }
    return fRc;
  }

  /**
   * Set the new home base directory.
   * @return boolean true if set successfully, false if not (i.e. home dir if locked)
   */
  public static boolean setHomeDirectory(File dirBase){
    boolean fRc = false;
    if(!homeLocked){
      try{
        BrowserFactory.homeBase = dirBase.getCanonicalPath();
        fRc = true;
      }catch(IOException ioe){
        // then fRc stays false
      }
    }
    return fRc;
  }

  /**
   * Get the MelraLix home directory.
   */
  public static String getHomeDirectory(){
    return getUserHomeDir();
  }

  public static synchronized void setDllPath(String dllPath){
    BrowserFactory.libraryPath = new File(dllPath); // maintain compatibility
  }
  
  public void setCustomClassLoader(ClassLoader cl){
    // no-op
  }

  public static synchronized void setMozillaPath(String strMozillaPath){
    mozillaPath = new File(strMozillaPath);
  }

  
  public static synchronized void setLicenseData(String param1, String param2) {
      strUserName = param1;
      strLicenseKey = param2;
  }
 
  // Use this method to get the PATH variable with our dlls already in it.
  public static synchronized String getDllPath(){
    return NativeBrowserCanvas.getDllPath();
  }
  
  /**
   * Delete a directory tree unless the home directory is locked.
   * @return boolean true if the tree was deleted, false if the home directory is locked
   */
  private static boolean deleteTreeIfUnlocked(String startPath){
    boolean fRc = false;
    // if you are going to delete the files in the home base dir
    if(!homeLocked){
      final File fileHomeDirVsItsDirectoryBaby = new File(startPath);
      deleteTree(fileHomeDirVsItsDirectoryBaby);
      fRc = true;
    }
    return fRc;
  }

  /**
   * Delete ONLY the profile data from the
   * current MelraLix home directory.
   * @return boolean always false
   */
  public static boolean refreshProfile(){
    boolean fRc = false;
    deleteTreeIfUnlocked(BrowserFactory.getHomeDirectory() + File.separator + profileDirName); // refreshes profile
    return fRc;
  }

  /**
   * Set whether you can intercept posting information or not
   */
  public static void setPOSTInterception(boolean fCanPost){
    loadWRLibrary();
    try{
      NativeBrowserCanvas.setPOSTInterception(fCanPost);
    }catch(UnsatisfiedLinkError le){
      // do nothing
    }
  }
  
  /**
   * Get whether you can intercept posting information or not
   */
  public static boolean getPOSTinterception(){
    loadWRLibrary();
    boolean fCanPost = false;
    try{
      fCanPost = NativeBrowserCanvas.getPOSTinterception();
    }catch(UnsatisfiedLinkError le){
      // do nothing
    }
  return fCanPost;
  }

  
  /**
   * Set whether mouse input to the browser is blocked
   */
  public static void blockMouseInput(boolean fBlockMouse){
    loadWRLibrary();
    try{
      NativeBrowserCanvas.blockMouseInput(fBlockMouse);
    }catch(UnsatisfiedLinkError le){
      // do nothing
    }
  }

  /**
   * Set whether keyboard input is allowed for the browser.
   */
  public static void setAllowKeyboardInput(boolean fEnableKeyboard){
    loadWRLibrary();
    try{
      NativeBrowserCanvas.setAllowKeyboardInput(fEnableKeyboard);
    }catch(UnsatisfiedLinkError le){
      // do nothing
    }
  }

  public static boolean getAllowKeyboardInput(){
    loadWRLibrary();
    boolean fEnableKeyboard = false;
    try{
      fEnableKeyboard = NativeBrowserCanvas.getAllowKeyboardInput();
    }catch(UnsatisfiedLinkError le){
      // do nothing
    }
    return fEnableKeyboard;
  }


/**
 * Set the corecomponents version used for extracting.
 * Use it if you attempt to load different versions of MelraLix
 * concurrently.
 */
public static void setCorecomponentsExtractOn(String versionExtension){
  BrowserFactory.ccVersion = versionExtension;
}

/**
 * Change the Mozilla profile path for the Gecko engine.
 * Use this method to update Mozillas profile path.
 */
public static void setProfilePath(File profileDir){
	profilePath = profileDir.getAbsolutePath() + File.separator + decode("");
	profileSet = true;
}


private static String decode(String str){
  char[] rgChar = str.toCharArray();
  final int LENGTH = rgChar.length;
  for(int i = 0; i < LENGTH; i++){
    int nThis = (int)rgChar[i];
    int nXOR = 0;
    switch(i % 5){
      case 0: 
        nXOR = 43;
        break;
      case 1: 
        nXOR = 55;
        break;
      case 2: 
        nXOR = 102;
        break;
      case 3:
        nXOR = 28;
        break;
      case 4:
        nXOR = 95;
        break;
    }
    char cEnted = (char)(nThis ^ nXOR);
    rgChar[i] = ((char)cEnted);
  }
  return new String(rgChar);
}

}
