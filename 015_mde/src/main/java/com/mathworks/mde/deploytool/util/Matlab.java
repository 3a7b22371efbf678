/*
 * Locates the installation root, asking the running MATLAB session when one is available and
 * otherwise inferring it from where mde.jar sits on the class path, and maps the current platform
 * to an architecture tag.
 */
package com.mathworks.mde.deploytool.util;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Provides information about the running MATLAB environment.
 */
public class Matlab {

   private Matlab() {
   }

   /**
    * Returns null if no session is available and no mde.jar entry has an ancestor folder named
    * java.
    */
   public static File matlabRoot() {
      File matlabRoot = null;

      // From within MATLAB, ask MATLAB for the matlabroot.
      if (com.mathworks.jmi.Matlab.isMatlabAvailable()) {
         matlabRoot = new File(com.mathworks.jmi.Matlab.matlabRoot());
      } else {
         // From java, search for MDE.JAR in the classpath.
         String classpath = System.getProperty("java.class.path");
         StringTokenizer classpaths = new StringTokenizer(classpath, File.pathSeparator);
         while (classpaths.hasMoreTokens()) {
            String classpathEntry = classpaths.nextToken();
            // The suffix match is case-sensitive, and any entry ending in mde.jar qualifies; a
            // relative entry is resolved against the working folder.
            if (classpathEntry.endsWith("mde.jar")) {
               File mdeJar = new File(classpathEntry);
               if (!mdeJar.isAbsolute()) {
                  mdeJar = new File(System.getProperty("user.dir"), classpathEntry);
               }
               // Walk up to the enclosing "java" folder; its parent is the matlabroot.
               File parent = mdeJar.getParentFile();
               // Example: /opt/m/java/jar/mde.jar climbs to jar, then java (matched ignoring
               // case), giving /opt/m; the first such entry wins.
               while (parent != null && parent.getName().compareToIgnoreCase("java") != 0) {
                  parent = parent.getParentFile();
               }
               if (parent != null) {
                  matlabRoot = parent.getParentFile();
                  break;
               }
            }
         }
      }

      return matlabRoot;
   }

   /**
    * Returns the tag for the detected OS and word size, testing 64-bit first; an unrecognised OS
    * yields unknown.
    */
   public static String arch() {
      if (PlatformInfo.isLinux()) {
         return PlatformInfo.isLinux64() ? "glnxa64" : "glnx86";
      } else if (PlatformInfo.isWindows()) {
         return PlatformInfo.isWindows64() ? "win64" : "win32";
      } else if (PlatformInfo.isMacintosh()) {
         return PlatformInfo.isIntelMac64() ? "maci64" : (PlatformInfo.isIntelMac() ? "maci" : "mac");
      } else if (PlatformInfo.isSolaris()) {
         return PlatformInfo.isSolaris64() ? "sol64" : "sol2";
      }
      return "unknown";
   }
}
