/*
 * Calls the register hook of the manifest info provider, the manifest comparison and the zip
 * comparison in one step; SimulinkFileInfoProvider calls it on its first construction.
 */
package com.mathworks.toolbox.simulink.project;

import com.mathworks.toolbox.simulink.manifests.ManifestFileComparison;
import com.mathworks.toolbox.simulink.manifests.ManifestFileInfoProvider;
import com.mathworks.toolbox.simulink.manifests.ZipFileComparison;

public class RegistrationController
{
   public static void registerPlugins()
   {
      ManifestFileInfoProvider.register();
      ManifestFileComparison.register();
      ZipFileComparison.register();    
   }


}
