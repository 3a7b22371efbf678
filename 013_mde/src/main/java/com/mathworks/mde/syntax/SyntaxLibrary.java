package com.mathworks.mde.syntax;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

//------------------------------------------------------------------------------

/**
 * The <code>SyntaxLibrary</code> class is a utility class
 * responsible for extracting syntax information from resources
 * inside a Swing component library jar file.  It is typically
 * used as part of the process of initializing a default
 * SyntaxDocument or a SyntaxTextPane.  This class can be used to
 * access the default highlighting and indenting options.  This
 * utility class is not instantiated but only provides static
 * method.
 */
public
class SyntaxLibrary
{
//---------------------------------------------------------------------
// Constants
//---------------------------------------------------------------------

public static String PLAIN_TEXT_TYPE = "plain text";
/**
 * Only this exact key matches, since the extension lookup is case-sensitive.
 */
public static String PLAIN_TEXT_EXTENSION = "txt";

//---------------------------------------------------------------------
// Static members
//---------------------------------------------------------------------

protected static Vector sFilesVector;
/**
 * All per-type arrays are parallel and indexed by position in sFilesVector. Slot 0 is plain text.
 */
protected static String[] sSyntaxType;
protected static SyntaxDefinition[] sSyntaxDefinition;
protected static Hashtable sFileExtensionTable;
protected static SyntaxHighlighter.Options[] sDefaultHighlighterOptions;
protected static Indenter.Options[] sDefaultIndenterOptions;
protected static TokenMatcher.Options sDefaultMatcherOptions;
/**
 * Shared options are separate instances from the defaults, so edits to the shared set leave the
 * defaults intact.
 */
protected static SyntaxHighlighter.Options[] sSharedHighlighterOptions;
protected static Indenter.Options[] sSharedIndenterOptions;
protected static TokenMatcher.Options sSharedMatcherOptions;

static {
  sFilesVector = new Vector();
  sDefaultMatcherOptions = new TokenMatcher.Options();
  sSharedMatcherOptions = new TokenMatcher.Options();
  // Placeholder so that file i in the list lines up with type index i. Plain text takes slot 0.
  sFilesVector.addElement ("None");

  // Reads filelist.txt to get list of sytnax definition files
  try {
    Class tpane = Class.forName("com.mathworks.mde.syntax.SyntaxTextPane");
    // Resolved relative to the SyntaxTextPane class. The list holds one file name per line, and
    // each line is trimmed.
    InputStream in = tpane.getResource("resources/filelist.txt").openStream();
    InputStreamReader ir = new InputStreamReader (in);
    BufferedReader br = new BufferedReader (ir);
    String line;

    while ((line = br.readLine()) != null) {
      sFilesVector.addElement(line.trim());
    }

    in.close();
  } catch (ClassNotFoundException e) {
    System.out.println ("Unable to find SytnaxDefinition class");
  } catch (IOException e) {
    System.out.println ("Exception reading syntax definition");
  }

  // Arrays are sized from whatever was read, so a failed list read leaves only the plain text
  // type.
  sSyntaxType = new String [sFilesVector.size()];
  sSyntaxDefinition = new SyntaxDefinition [sSyntaxType.length];
  sDefaultHighlighterOptions =
    new SyntaxHighlighter.Options [sSyntaxType.length];
  sSharedHighlighterOptions =
    new SyntaxHighlighter.Options [sSyntaxType.length];
  sDefaultIndenterOptions =
    new Indenter.Options [sSyntaxType.length];
  sSharedIndenterOptions =
    new Indenter.Options [sSyntaxType.length];
  sFileExtensionTable = new Hashtable();

  // Set up plain text entries
  sSyntaxType[0] = PLAIN_TEXT_TYPE;
  // sSyntaxDefinition[0] stays null, because plain text has no definition.
  sFileExtensionTable.put (PLAIN_TEXT_EXTENSION, PLAIN_TEXT_TYPE);
  sDefaultHighlighterOptions[0] = new SyntaxHighlighter.Options();
  sSharedHighlighterOptions[0] = new SyntaxHighlighter.Options();
  sDefaultIndenterOptions[0] = new Indenter.Options();
  sSharedIndenterOptions[0] = new Indenter.Options();
  sDefaultIndenterOptions[0].fType = 1;
  sSharedIndenterOptions[0].fType = 1;

  // One reader is reused for every file. Each read allocates new objects, so the references stored
  // below stay distinct per type.
  SyntaxInfoReader reader = new SyntaxInfoReader();

  // Read each syntax definition file
  for (int i = 1; i < sSyntaxType.length; i++) {
    try {
      URL url = getResourceURL ((String)sFilesVector.elementAt(i));
      InputStream in = url.openStream();

      // Tables are not read yet; getDefinition fills them on first request.
      reader.read (in, false);
      in.close();

      // Set syntax definition for type
      sSyntaxType[i] = reader.getName();
      sSyntaxDefinition[i] = reader.getDefinition();
      sDefaultHighlighterOptions[i] = reader.getHighlighterOptions();

      // Create shared highlighting options from default values
      SyntaxHighlighter.Options opts = sDefaultHighlighterOptions[i];
      // A separate object built from the defaults.
      sSharedHighlighterOptions[i] = new SyntaxHighlighter.Options (opts);

      // Create new indenter options (with defaults)
      sDefaultIndenterOptions[i] = new Indenter.Options();
      sSharedIndenterOptions[i] = new Indenter.Options();

      // Set up file extension mappings
      Vector v = reader.getFileExtensions();

      for (int j = 0; j < v.size(); j++) {
        // A later file overwrites an earlier mapping for the same extension.
        sFileExtensionTable.put (v.elementAt(j), sSyntaxType[i]);
      }
    } catch (IOException e) {
      System.out.println ("Exception reading syntax definition");
      sSyntaxType[i] = (String)sFilesVector.elementAt(i);
      sDefaultHighlighterOptions[i] = new SyntaxHighlighter.Options();
      sSharedHighlighterOptions[i] = new SyntaxHighlighter.Options();
      sDefaultIndenterOptions[i] = new Indenter.Options();
      sSharedIndenterOptions[i] = new Indenter.Options();
    }
  }

}

//------------------------------------------------------------------------
// Methods for accessing syntax definition info
//------------------------------------------------------------------------

/**
 * Returns a list of the type names of all syntax definitions found in
 * this library.  The first type name in the list is always
 * <code>PLAIN_TEXT_TYPE</code>.
 *
 * @return an array of type names
 * @see #getTypeForExtension
 */
public static String[]
getTypes()
{
  return (sSyntaxType);
}

/**
 * Returns the type name of the syntax definition corresponding to a
 * file extension.
 *
 * @param extension file extension
 * @see #getTypes
 */
public static String
getTypeForExtension(String extension)
{
  // Hashtable lookup is case-sensitive, and a null extension throws NullPointerException. Unknown
  // extensions fall back to plain text.
  String type = (String)sFileExtensionTable.get (extension);

  if (type == null) {
    type = PLAIN_TEXT_TYPE;
  }

  return (type);
}

/**
 * Returns the syntax definition corresponding to a type name.
 *
 * @param type type name
 * @return <code>SyntaxDefinition</code> object
 * @see #getTypes
 */
public static SyntaxDefinition
getDefinition(String type)
{
  // Check for plain text type
  if (type.equalsIgnoreCase (PLAIN_TEXT_TYPE)) {
    // Plain text has no definition, so callers must handle null.
    return (null);
  }

  // Find matching type in loaded list
  int typeIndex = getTypeIndex(type);

  if (typeIndex == -1 || sSyntaxDefinition[typeIndex] == null) {
    return (null);
  }

  // Load identifier tables associated with the syntax definition
  if (sSyntaxDefinition[typeIndex].needToReadTable()) {
    InputStream in = null;
    try {
      SyntaxInfoReader reader = new SyntaxInfoReader();
      URL url = getResourceURL ((String)sFilesVector.elementAt(typeIndex));
      in = url.openStream();

      reader.readTables (in, sSyntaxDefinition[typeIndex]);
    } catch (IOException e) {
      System.out.println ("Exception reading syntax definition tables");
      return (null);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  return (sSyntaxDefinition[typeIndex]);
}

/**
 * Returns the type index in the various lists defined by the library.
 */
protected static int
getTypeIndex(String type)
{
  // Case-insensitive linear search. If two files share a name, the first match wins.
  for (int i = 0; i < sSyntaxType.length; i++) {
    if (sSyntaxType[i].equalsIgnoreCase(type)) {
      return (i);
    }
  }

  // Type not found
  return (-1);
}

protected static URL
getResourceURL(String name)
{
  try {
    // Resolved relative to the package of SyntaxTextPane. getResource returns null for a missing
    // resource.
    name = "resources/" + name;
    Class c = Class.forName("com.mathworks.mde.syntax.SyntaxTextPane");
    return (c.getResource(name));
  }

  catch (ClassNotFoundException e) {
    System.out.println ("Unable to find SytnaxDefinition class");
    return (null);
  }
}

//------------------------------------------------------------------------
// Methods for accessing default syntax highlighting and indenting options
//------------------------------------------------------------------------

/**
 * Returns default mapping of attribute sets to the element types
 * associated with a particular type of syntax definition.
 *
 * @param type type of syntax definition
 * @see #getDefinition
 * @see #getDefaultIndenterOptions
 *
 * @return <code>SyntaxHighlighter.Options</code> object that contains default
 * mappings between element types and attribute sets displayed by
 * the <code>SyntaxTextPane</code>.
 */
public static SyntaxHighlighter.Options
getDefaultHighlighterOptions(String type)
{
  // Plain text is found here at index 0, unlike getDefinition, which returns null for it.
  int i = getTypeIndex(type);

  if (i == -1) {
    return (null);
  } else {
    return (sDefaultHighlighterOptions[i]);
  }
}

/**
 * Returns default indenting options for a particular type of syntax
 * definition.  By convention, these values are used when the automatic
 * indenting options are set to their factory default values.
 *
 * @param type type of syntax definition
 * @see #getDefinition
 * @see #getDefaultHighlighterOptions
 *
 * @return <code>Indenter.Options</code> object that contains default
 * indenting options defined for a syntax definition.
 */
public static Indenter.Options  getDefaultIndenterOptions(String type)
{
  int i = getTypeIndex(type);

  if (i == -1) {
    return (null);
  } else {
    return (sDefaultIndenterOptions[i]);
  }
}

/**
 * Returns default bracket expression matching options.  By convention,
 * these values are used when the bracket expression matching options
 * are set to their factory default values.
 *
 * @return <code>TokenMatcher.Options</code> object that contains default
 * bracket expression matching options.
 */
public static TokenMatcher.Options getDefaultMatcherOptions()
{
  return (sDefaultMatcherOptions);
}

/**
 * Returns shared syntax highlighting options associated with a particular
 * type of syntax definition.  By convention, these values are supposed to
 * be modified when the syntax highlighting options are changed via a
 * dialog. Therefore, these options must be set in the <code>SyntaxDocument</code>
 * or the <code>SyntaxTextPane</code> to update the highlighting.
 *
 * @param type type of syntax definition
 * @return <code>SyntaxHighlighter.Options</code> object that contains default
 * mappings between element types and attribute sets displayed by
 * the <code>SyntaxTextPane</code>.
 *
 * @see #getSharedIndenterOptions
 */
public static SyntaxHighlighter.Options
getSharedHighlighterOptions(String type)
{
  int i = getTypeIndex(type);

  if (i == -1) {
    return (null);
  } else {
    return (sSharedHighlighterOptions[i]);
  }
}

/**
 * Returns shared automatic indenting options associated with a particular
 * type of syntax definition.  By convention, these values are supposed to
 * be modified when the indenting options are changed via a dialog.
 * Therefore, these options must be set in the <code>SyntaxDocument</code>
 * or the <code>SyntaxTextPane</code> to update the indenting.
 *
 * @param type type of syntax definition
 * @return <code>Indenter.Options</code> object that contains indenting options.
 *
 * @see #getSharedHighlighterOptions
 */
public static Indenter.Options
getSharedIndenterOptions(String type)
{
  int i = getTypeIndex(type);

  if (i == -1) {
    return (null);
  } else {
    return (sSharedIndenterOptions[i]);
  }
}

/**
 * Gets shared bracket expression matching options.  By convention, these
 * values are modified via a dialog.  The client many need to modify
 * other clients two be consistent with these values.
 *
 * @return <code>TokenMatcher.Options</code> object that contains
 * the shared bracket expression matching options.
 */
public static TokenMatcher.Options getSharedMatcherOptions()
{
  return (sSharedMatcherOptions);
}

}
