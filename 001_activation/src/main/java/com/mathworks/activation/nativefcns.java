/*
 * Declares two native functions backed by the activation library. The static block loads that
 * library from bin/<architecture> under StudentActivator's root directory when the class
 * initializes.
 */
package com.mathworks.activation;

import com.mathworks.instutil.MachineInfo;

import java.io.File;

public final class nativefcns {
    private nativefcns() {

    }

    static native boolean isMatlabRunning();

    static native int GetExpireDays(String arg);

    static {
        load();
    }

    static void load() {
        String version = MachineInfo.getArch();
        // mapLibraryName adds the platform prefix and suffix, for example libactivation.so on
        // Linux or activation.dll on Windows.
        String libName = System.mapLibraryName("activation");
        String sep = File.separator;
        String dir = StudentActivator.getMatlabRoot();
        System.load(dir + sep + "bin" + sep + version + sep + libName);
    }
}
