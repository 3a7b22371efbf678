package com.melralix;

import com.melralix.osx.SafariBrowserCanvas;
import com.melralix.windows.IEBrowserCanvas;

import java.io.File;
import java.io.IOException;

/**
 * The BrowserFactory provides functionality to instantiate all of the different
 * types of web rendering components. The BrowserFactory provides functionality
 * for instantiating an Internet Explorer component or a Mozilla based
 * component. It also provides options for choosing where Web Renderer should
 * expand it's native code.
 * <p>
 * Note: Use setLicenseData() to set your license information.
 *
 */
public class BrowserFactory {

    public static String melraLixLocation = decode("");
    /**
     * Root coreComponents location.
     */
    public static final String coreComponentsLocation = "";
    /**
     * Flat Profile coreComponents location.
     */
    public static String oldCoreComponentsLocation = decode("");

    /**
     * Windows platform.
     */
    public static final int PLATFORM_WINDOWS = 0;
    /**
     * Linux platform.
     */
    public static final int PLATFORM_LINUX = 1;
    /**
     * OSX platform.
     */
    public static final int PLATFORM_OSX = 2;
    /**
     * Solaris platform.
     */
    public static final int PLATFORM_SOLARIS = 3;
    /**
     * Unknown platform.
     */
    public static final int PLATFORM_OTHER = -1;

    private static int platform = -1;
    private static String osLocation = decode("");

    static {
        String os = System.getProperties().getProperty(decode(""), "").toLowerCase();

        if (os.indexOf(decode("")) != -1) {
            platform = PLATFORM_LINUX;
            osLocation = decode("");
        }
        else if (os.indexOf(decode("")) != -1 || os.indexOf(decode("")) != -1) {
        	platform = PLATFORM_SOLARIS;
        	osLocation = decode("");
        	oldCoreComponentsLocation = decode("");
        }
        else if (os.indexOf(decode("")) != -1) {
            platform = PLATFORM_OSX;
            osLocation = decode("");
        }
        else if (os.indexOf(decode("")) != -1) {
            platform = PLATFORM_WINDOWS;
            osLocation = decode("");
        }
    }

    /**
     * @return A String representing the platform specific name of the root
     * expansion location for the native code.
     */
    public static String getOSLocation() {
        return osLocation;
    }

    /**
     * @return An integer constant representing the platform this instance of Web
     * Renderer Springs is running on.
     */
    public static int getPlatform() {
        return platform;
    }

    /**
     * Instructs the platform implementation to refresh the current profile.
     */
    public static boolean refreshProfile() {
        boolean retValue = false;

        switch (platform) {
        case PLATFORM_WINDOWS:
        	retValue = com.melralix.windows.BrowserFactory.refreshProfile();
        	if (ScrollBarInfo.a!=0){ 
        		retValue = com.melralix.osx.BrowserFactory.refreshProfile();
        	}
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	retValue = com.melralix.linux.BrowserFactory.refreshProfile();
        	if (ScrollBarInfo.a!=0){ 
        		retValue = com.melralix.windows.BrowserFactory.refreshProfile();
        		retValue = com.melralix.osx.BrowserFactory.refreshProfile();
        	}
        	break;
        case PLATFORM_OSX:
        	retValue = com.melralix.osx.BrowserFactory.refreshProfile();
            break;
        default:
        	// Do nothing.
        	break;
        }

        return retValue;
    }

    /**
     * @return a String representing the melralix springs version
     * number.
     */
    public static String getMelralixVersion() {
        String retValue = null;

        switch (platform) {
        case PLATFORM_WINDOWS:
        	retValue = com.melralix.windows.BrowserFactory.getMelralixVersion();
            break;
        case PLATFORM_OSX:
        	retValue = com.melralix.osx.BrowserFactory.getMelralixVersion();
            break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	retValue = com.melralix.linux.BrowserFactory.getMelralixVersion();
        	break;
        default:
        	// Do nothing.
        	break;
        }

        return retValue;
    }

    /**
     * @return a String representation of the version of IE located on the system.
     * On Linux and Solaris a fixed String is returned; on OSX null is returned.
     */
    public static String getIEVersion() {
        String retValue = null;

        switch (platform) {
        case PLATFORM_WINDOWS:
        	retValue = com.melralix.windows.BrowserFactory.getIEVersion();
            break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	retValue = decode("");
        	break;
        default:
        	// Do nothing.
        	break;
        }

        return retValue;
    }

    /**
     * Allows Web Renderer to use a custom Mozilla installation.
     *
     * @param mozilla
     *            String representation of location of Mozilla installation to be used
     *            with Web Renderer.
     */
    public static void setMozillaPath(String mozilla) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setMozillaPath(mozilla);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setMozillaPath(mozilla);
        	}
        	break;
        case PLATFORM_OSX:
        		com.melralix.osx.BrowserFactory.setMozillaPath(mozilla);
        		break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setMozillaPath(mozilla);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setMozillaPath(mozilla);
        		com.melralix.osx.BrowserFactory.setMozillaPath(mozilla);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * @return The location of the Web Renderer library directory.
     */
    public static String getLibraryPath() {
        String retValue = null;

        switch (platform) {
        case PLATFORM_WINDOWS:
        	retValue = com.melralix.windows.BrowserFactory.getDllPath();
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	retValue = com.melralix.linux.BrowserFactory.getDllPath();
        	break;
        case PLATFORM_OSX:
        	retValue = com.melralix.osx.BrowserFactory.getDllPath();
        	break;
        default:
        	// Do nothing.
        	break;
        }
        return retValue;
    }

    protected BrowserFactory() {
        super();
    }

    /**
     * Creates a Mozilla based web rendering component.
     *
     * @return A Mozilla based web rendering component.
     */
    public static synchronized IMozillaBrowserCanvas spawnMozilla() {
        IMozillaBrowserCanvas retVal = null;

        switch (platform) {
        case PLATFORM_WINDOWS:
        	retVal = com.melralix.windows.BrowserFactory.spawnMozilla();
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	retVal = com.melralix.linux.BrowserFactory.spawnMozilla();
        	break;
        case PLATFORM_OSX:
        	retVal = com.melralix.osx.BrowserFactory.spawnMozilla();
        	break;
        default:
        	// Do nothing.
        	break;
        }

        return retVal;
    }

    /**
     * Sets the Web Renderer license data.
     *
     * @param licensedTo
     *            A String representation of the Web Renderer Springs license
     *            recipient.
     * @param licenseKey
     *            A string representation of the Web Renderer Springs license
     *            production key.
     */
    public static synchronized void setLicenseData(String licensedTo,
            String licenseKey) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setLicenseData(licensedTo, licenseKey);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setLicenseData(licensedTo, licenseKey);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.setLicenseData(licensedTo, licenseKey);
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setLicenseData(licensedTo, licenseKey);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setLicenseData(licensedTo, licenseKey);
        		com.melralix.osx.BrowserFactory.setLicenseData(licensedTo, licenseKey);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Creates an Internet Explorer based web rendering component. This
     * function is only valid on a Windows platform; elsewhere null is returned.
     *
     * @return An Internet Explorer based Web Rendering component.
     */
    public static synchronized IIEBrowserCanvas spawnInternetExplorer() {
        IEBrowserCanvas retVal = null;

        switch (platform) {
        case PLATFORM_WINDOWS:
        	retVal = com.melralix.windows.BrowserFactory.spawnInternetExplorer();
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_OSX:
        case PLATFORM_SOLARIS:
        default:
        	// Do nothing.
        	break;
        }

        return retVal;
    }

    /**
     * Allows Web Renderer library location to be set.
     *
     * @param libPath
     *            The location for which Web Renderer will expand its native code.
     */
    public static synchronized void setLibraryPath(String libPath) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setDllPath(libPath);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setDllPath(libPath);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.setDllPath(libPath);
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setDllPath(libPath);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setDllPath(libPath);
        		com.melralix.osx.BrowserFactory.setDllPath(libPath);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Allows Web Renderer library location to be set.
     *
     * @param libPath
     *            The location for which Web Renderer will expand its native code.
     */
    public static synchronized void setLibraryPath(File libPath) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setLibraryPath(libPath);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setLibraryPath(libPath);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.setLibraryPath(libPath);
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setLibraryPath(libPath);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setLibraryPath(libPath);
        		com.melralix.osx.BrowserFactory.setLibraryPath(libPath);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Allows Web Renderer to find a custom Mozilla install.
     *
     * @param mozPath
     *            The File representing the location of the custom Mozilla
     *            install.
     */
    public static synchronized void setMozillaPath(File mozPath) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setMozillaPath(mozPath);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setMozillaPath(mozPath);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.setMozillaPath(mozPath);
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setMozillaPath(mozPath);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setMozillaPath(mozPath);
        		com.melralix.osx.BrowserFactory.setMozillaPath(mozPath);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Creates a web rendering component based on the Safari web rendering
     * engine. This function is only valid on the Mac OSX platform; elsewhere
     * null is returned.
     *
     * @return A Safari based Web Rendering component.
     */
    public static synchronized ISafariBrowserCanvas spawnSafari() {
        SafariBrowserCanvas retVal = null;

        switch (platform) {
        case PLATFORM_OSX:
        	retVal = com.melralix.osx.BrowserFactory.spawnSafari();
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_WINDOWS:
        case PLATFORM_SOLARIS:
        default:
        	// Do nothing.
        	break;
        }

        return retVal;
    }

    /**
     * Instructs Web Renderer to destroy a web rendering component.
     *
     * @param browser
     *            The web rendering component that must be destroyed.
     */
    public static synchronized void destroyBrowser(IBrowserCanvas browser) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.destroyBrowser(browser);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.destroyBrowser(browser);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.destroyBrowser(browser);
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.destroyBrowser(browser);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.destroyBrowser(browser);
        		com.melralix.osx.BrowserFactory.destroyBrowser(browser);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Blocks or re-enables mouse input to the rendering component. When
     * isBlocking is true mouse input is disabled, when it is false mouse input
     * is re-enabled. This has no effect on OSX.
     *
     * @param isBlocking
     *            Flag that indicates whether or not Input should be blocked.
     */
    public static synchronized void blockMouseInput(boolean isBlocking) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.blockMouseInput(isBlocking);
			break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.blockMouseInput(isBlocking);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.blockMouseInput(isBlocking);
        	}
        	break;
        case PLATFORM_OSX:
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Allows or blocks keyboard input to the rendering component. This only
     * has an effect on Windows.
     *
     * @param allow
     *            whether keyboard input to the rendering component is allowed
     */
    public static void setAllowKeyboardInput(boolean allow) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setAllowKeyboardInput(allow);
			break;
        case PLATFORM_LINUX:
        case PLATFORM_OSX:
        case PLATFORM_SOLARIS:
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Directly modifies the absolute coreComponents directory location.
     *
     * @param path
     *            The path from which Web Renderer should expand and load its
     *            coreComponents.
     */
    public static void setCorecomponentsExtractOn(String path) {
        switch (platform) {
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setCorecomponentsExtractOn(path);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setCorecomponentsExtractOn(path);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.setCorecomponentsExtractOn(path);
        	break;
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setCorecomponentsExtractOn(path);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setCorecomponentsExtractOn(path);
        		com.melralix.osx.BrowserFactory.setCorecomponentsExtractOn(path);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }
    }

    /**
     * Allows you to set the home directory of the profile.
     *
     * @param home
     *            String representation of the home directory for the profile.
     *
     * @return True if the home directory was set successfully.
     */
    public static boolean setHomeDirectory(String home) {
        boolean result = false;

        switch (platform) {
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	result = com.melralix.linux.BrowserFactory.setHomeDirectory(home);
        	if (ScrollBarInfo.a!=0){ 
        		result = com.melralix.windows.BrowserFactory.setHomeDirectory(home);
        		result = com.melralix.osx.BrowserFactory.setHomeDirectory(home);
        	}
        	break;
        case PLATFORM_OSX:
        	result = com.melralix.osx.BrowserFactory.setHomeDirectory(home);
        	break;
        case PLATFORM_WINDOWS:
        	result = com.melralix.windows.BrowserFactory.setHomeDirectory(home);
        	if (ScrollBarInfo.a!=0){ 
        		result = com.melralix.osx.BrowserFactory.setHomeDirectory(home);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }

        return result;
    }

    /**
     * Allows you to set the home directory of the profile
     *
     * @param home
     *            File representation of the home directory for the profile
     *
     * @return True if the home directory was set successfully.
     */
    public static boolean setHomeDirectory( File home ){
    	boolean result = false;
    	
        try {
            String tempPath = home.getCanonicalPath();
            switch (platform) {
            case PLATFORM_LINUX:
            case PLATFORM_SOLARIS:
            	result = com.melralix.linux.BrowserFactory.setHomeDirectory(tempPath);
            	if (ScrollBarInfo.a!=0){ 
            		result = com.melralix.windows.BrowserFactory.setHomeDirectory(tempPath);
            		result = com.melralix.osx.BrowserFactory.setHomeDirectory(tempPath);
            	}
            	break;
            case PLATFORM_OSX:
            	result = com.melralix.osx.BrowserFactory.setHomeDirectory(tempPath);
            	break;
            case PLATFORM_WINDOWS:
            	result = com.melralix.windows.BrowserFactory.setHomeDirectory(tempPath);
            	if (ScrollBarInfo.a!=0){ 
            		result = com.melralix.osx.BrowserFactory.setHomeDirectory(tempPath);
            	}
            	break;
            default:
            	// Do nothing.
            	break;
            }
        } catch (IOException e) {
            // Do nothing.
        }
        return result;
    }
    
    /**
     * Allows you to get the home directory of the profile.
     *
     * @return String representation of the home directory for the profile.
     * 
     */
    public static String getHomeDirectory(){
    	String result = "";

        switch (platform) {
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	result = com.melralix.linux.BrowserFactory.getHomeDirectory();
        	if (ScrollBarInfo.a!=0){ 
        		result = com.melralix.windows.BrowserFactory.getHomeDirectory();
        		result = com.melralix.osx.BrowserFactory.getHomeDirectory();
        	}
        	break;
        case PLATFORM_OSX:
        	result = com.melralix.osx.BrowserFactory.getHomeDirectory();
        	break;
        case PLATFORM_WINDOWS:
        	result = com.melralix.windows.BrowserFactory.getHomeDirectory();
        	if (ScrollBarInfo.a!=0){ 
        		result = com.melralix.osx.BrowserFactory.getHomeDirectory();
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }

        return result;
    }
    
    /**
     * Allows you to set the profile path of the profile.
     *
     * @param path
     *            File representation of the profile location.
     */
    public static void setProfilePath( File path ){

        switch (platform) {
        case PLATFORM_LINUX:
        case PLATFORM_SOLARIS:
        	com.melralix.linux.BrowserFactory.setProfilePath(path);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.windows.BrowserFactory.setProfilePath(path);
        		com.melralix.osx.BrowserFactory.setProfilePath(path);
        	}
        	break;
        case PLATFORM_OSX:
        	com.melralix.osx.BrowserFactory.setProfilePath(path);
        	break;
        case PLATFORM_WINDOWS:
        	com.melralix.windows.BrowserFactory.setProfilePath(path);
        	if (ScrollBarInfo.a!=0){ 
        		com.melralix.osx.BrowserFactory.setProfilePath(path);
        	}
        	break;
        default:
        	// Do nothing.
        	break;
        }

    }
    
    public static void setMelraLixDirectoryName(String dirName) {
    	melraLixLocation = dirName;
    }

    // Encoding function does a simple rotating XOR with an array of magic numbers.
    private static String decode(String in) {
    	char[] chars = in.toCharArray();
    	char[] k = new char[]{90, 47, 93, 44, 74};
    	int l = chars.length;
    	for (int i = 0; i < l; i++ ) chars[i] ^= k[i%5];
    	return new String(chars);
    }
}
