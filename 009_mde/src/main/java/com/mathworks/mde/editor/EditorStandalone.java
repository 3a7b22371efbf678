package com.mathworks.mde.editor;

/**
    Used to create the MATLAB text editor as stand-alone application.
  */
public class EditorStandalone {
    /**
     * These defaults are kept when initEditorApp is given null for the matching argument.
     */
    private static String sVerNo = "6.2.0";
    private static String sRelNo = "12.2";
    private static String sBuildYear = "2001";
    private static String sMatlabRootDir = null;

    private EditorStandalone() {}

    // Ensure that the editor application has been initialized before
    // use.
    static {
		// Runs once, on first use of the class, before main. The application instance is obtained
		// first, then flagged as standalone, then the desktop layout is restored.
		EditorApplication.getInstance();

        /*
            Method invocation that is used to flag EditorApplication to
            run in Stand-alone mode.
          */
		EditorApplication.setStandalone(true);

        EditorApplication.getParentDesktop().restorePreviousLayout();
    }
    
    /**
      * Sets the initial state of the editor application.
      *
      * @param initDocToOpen	The full filename (including path) of
      *		the initial document to open when the editor application
      *		is first started.
      * @param relNo		The string containing the release number
      *		of the editor.
      * @param verNo		The string containing the version number
      *		of the editor.
      * @param buildYear	The string containing the build year of
      *		the editor.
      * @param matlabRootDir	The initial MATLAB root directory.
     */
    public static void initEditorApp(String initDocToOpen, 
			String relNo, 
			String verNo, 
			String buildYear, 
			String matlabRootDir)
    {
		// A non-null argument replaces the default, even when it is an empty string.
		if(verNo != null)
			sVerNo = verNo;
		
		if(relNo != null)
			sRelNo = relNo;
		
		if(buildYear != null)
			sBuildYear = buildYear;
		
		if(matlabRootDir != null)
			sMatlabRootDir = matlabRootDir;
		
		openNextDoc(initDocToOpen);
    }
    
    /**
      * Opens the file argument as a document - the argument should be the
      * full filename (including pathname). If it starts with a double
      * quote, the first and last characters are stripped. A null or empty
      * argument opens a new document.
	  * 
	  * @param filename 	The name of the file to be opened
      */
    public static void openNextDoc(String filename) {
		if(filename == null || filename.length() < 1) {
			EditorServices.getInstance().newDocument((String)null);
		}
		else if (filename.charAt(0) == '"') {
			// The last character is dropped whether or not it is a quote: "\"a.m\"" becomes "a.m".
			// A lone "\"" throws StringIndexOutOfBoundsException.
			String str = filename.substring(1,(filename.length()-1));
			EditorServices.getInstance().openDocument(str);
		}
		else {
			EditorServices.getInstance().openDocument(filename);
		}
    }

    /** 
	  * @return		A copy of the initial MATLAB root directory string,
	  *		or null if none was set.
      */
    static String matlabRoot() {
		return (sMatlabRootDir != null) ? new String(sMatlabRootDir) : null;
    }

    static String getVerNo() {
		return sVerNo;
    }

    static String getRelNo() {
		return sRelNo;
    }

    static String getBuildYear() {
		return sBuildYear;
    }

    /** Used to start the MATLAB editor as a standalone application **/
    public static void main(String[] args) {
		try {
            // Only the first argument is used; any others are ignored.
            if(args == null || args.length < 1) {
				openNextDoc( (String)null);
			}
            else {
				openNextDoc(args[0]);
			}
        }
        catch (Throwable t) {
            System.err.println(t);
            t.printStackTrace();
            System.exit(1);
        }
    }
}
