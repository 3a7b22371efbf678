package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.widgets.CodeAsXML;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides services for importing <B>data</B> from files into a document.
 * Some simple type strings are provided for importing plain-text as well as
 * XML and HTML.  Additionally, a 'marker' can be placed into a document, and
 * imports can be performed later by scanning the saved file.
 *
 */
public class FileImporter {

  public static final String TEXT = "text";
  public static final String PARA_LB = "para-lb";
  public static final String PARA_EMPTYROW = "para-emptyrow";
  public static final String HONORSPACES = "honorspaces";
  public static final String FIXEDWIDTH = "fixedwidth";
  public static final String DOCBOOK = "docbook";
  public static final String EXTERNAL = "external";
  public static final String CODE = "code_highlighted";

  private static final String IMPORT_PRE = "-rG-ImPoRt-BeGiN-";
  private static final String IMPORT_END = "-Rg-iMpOrT-eNd-";

  private static final int POST_TYPE_HTML = 1;
  private static final int POST_TYPE_RTF  = 2;

  // ////////////////////////////////////////////////////
  //  public IMPORT FUNCTIONS
  // /////////////////////////////////////////////////////

  /**
   * Import given data of a particular type.<p>
   *
   * Currently accepts the following public static type-strings (any
   * other value returns null):<p>
   *
   * {@link FileImporter#CODE}         -- formatted source-code<br>
   * {@link FileImporter#DOCBOOK}      -- xml-format<br>
   * {@link FileImporter#EXTERNAL}     -- place 'mark' for later import<br>
   * {@link FileImporter#FIXEDWIDTH}   -- fixed fonts and new-lines maintained <br>
   * {@link FileImporter#HONORSPACES}  -- fixed fonts and new-lines maintained <br>
   * {@link FileImporter#PARA_EMPTYROW}-- each empty-row becomes a para delimiter <br>
   * {@link FileImporter#PARA_LB}      -- each line becomes a para element <br>
   * {@link FileImporter#TEXT}         -- text lines only
   *
   * @param typeOfData Type string from list above
   * @param data_object Filename or resource
   * @param doc2useACreator Owner document
   *
   * @return null if typeOfData is unknown
   */
   public static Node importFile(String typeOfData,
				 String data_object,
				 Document doc2useACreator ) throws Exception {

    // text data, simple import
    if( typeOfData.equals( TEXT )) {
      return importText( data_object, doc2useACreator );

      // each non-empty line becomes a para
    } else if( typeOfData.equals( PARA_LB )) {
      return importLineDelimitedText( data_object, doc2useACreator );

      // empty lines delimit paras
    } else if( typeOfData.equals( PARA_EMPTYROW )) {
      return importBlankLineDelimitedText( data_object, doc2useACreator );

      // spacing kept in a literallayout
    } else if( typeOfData.equals( HONORSPACES )) {
      return importWrappedText( data_object, doc2useACreator, "literallayout" );

      // spacing kept in a programlisting
    } else if( typeOfData.equals( FIXEDWIDTH )) {
      return importWrappedText( data_object, doc2useACreator, "programlisting" );

      // docbook data, simple import of file
    } else if( typeOfData.equals( DOCBOOK )) {
      return importDocBook( data_object, doc2useACreator );

      // place 'mark' for later import (HTML, RTF)
    } else if( typeOfData.equals( EXTERNAL )) {
      return importExternalFile( data_object, doc2useACreator );

    } else if( typeOfData.equals( CODE )) {
      return CodeAsXML.xmlize( doc2useACreator, new File( data_object ));
    }

    return null;
  }

  public static DocumentFragment importText(String filename,
					    Document doc2useACreator ) throws Exception {

    DocumentFragment frag = doc2useACreator.createDocumentFragment();

    BufferedReader rdr = new BufferedReader( new FileReader( filename ));
    String line = rdr.readLine();
    while( line != null ) {
      frag.appendChild( doc2useACreator.createTextNode( line + "\n" ));

      line = rdr.readLine();
    }
    rdr.close();

    return frag;
  }

  public static DocumentFragment importLineDelimitedText(String filename,
							 Document doc2useACreator ) throws Exception {

    DocumentFragment frag = doc2useACreator.createDocumentFragment();

    BufferedReader rdr = new BufferedReader( new FileReader( filename ));
    String line = rdr.readLine();
    Element newEle;
    while( line != null ) {
      if( line.length() > 0 ) {
	newEle = doc2useACreator.createElement( "para" );
	newEle.appendChild( doc2useACreator.createTextNode( line ));
	frag.appendChild( newEle );
      }
      line = rdr.readLine();
    }
    rdr.close();

    return frag;
  }

  public static DocumentFragment importBlankLineDelimitedText(String filename_,
							      Document doc2useACreator ) throws Exception {

    DocumentFragment frag = doc2useACreator.createDocumentFragment();

    BufferedReader rdr = new BufferedReader( new FileReader( filename_  ));
    Element newEle = doc2useACreator.createElement( "para" );
    String line = rdr.readLine();
    boolean newPara = true;
    while( line != null ) {

      if( line.length() == 0 ) {
	if( !newPara ) {
	  frag.appendChild( newEle  );
	  newEle = doc2useACreator.createElement( "para" );
	  newPara = true;
	}
      } else {
	newEle.appendChild( doc2useACreator.createTextNode( line + "\n" ));
	newPara = false;
      }

      line = rdr.readLine();
    }

    if( !newPara )
      frag.appendChild( newEle );
    rdr.close();

    return frag;
  }

  public static Element importWrappedText(String filename,
					  Document doc2useACreator,
					  String xmlTagToWrapIn ) throws Exception {

    Element wrapperElement = doc2useACreator.createElement( xmlTagToWrapIn );
    wrapperElement.appendChild( importText( filename, doc2useACreator ));
    wrapperElement.setAttribute( "xml:space", "preserve" );

    return wrapperElement;
  }

  public static Node importDocBook(String filename,
				   Document doc2useACreator ) throws Exception {
    return importDocBook( new File(filename), doc2useACreator );
  }

  public static Node importDocBook(File srcFile,
				   Document doc2useACreator ) throws Exception {
    DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
    fact.setValidating( false );
    DocumentBuilder builder = fact.newDocumentBuilder();
    Document doc = builder.parse( srcFile );
    return doc2useACreator.importNode( doc.getDocumentElement(), true );
  }

  public static String importExternalFile(String filename_ ) {
    return " " + IMPORT_PRE + " " + filename_ + " " + IMPORT_END + " ";
  }

  public static Node importExternalFile(String filename_, Document doc2useACreator ) {
    return doc2useACreator.createTextNode( importExternalFile( filename_ ));
  }

  public static boolean scanDocumentForImports(String filename ) {
    return scanDocumentForImports( new File(filename) );
  }

  public static boolean scanDocumentForImports(File filename ) {
    File outputFile = null;

    boolean importSuccess = false;

    try {
      outputFile = File.createTempFile( "rg_swap_import_file", ".tmp",
                                        filename.getAbsoluteFile().getParentFile() );
      importSuccess = scanDocumentForImports( new FileReader( filename ),
					      new FileWriter( outputFile ),
					      findImportType( filename ));
    } catch( Exception err ) {
	GenerationDisplayClient.staticAddMessage
          ("Could not import into file '" + filename.getName() + "' (post-conversion)",
	   2 );
	GenerationDisplayClient.staticAddMessage
	    (err.getMessage(), 5 );
    }

    if( importSuccess ) {
      String filepath_;
      try {
	filepath_ = filename.getCanonicalPath();
      } catch( IOException err ) {
	  // well, so much for canonical uniqueness...
	filepath_ = filename.getAbsolutePath();
      }

      File canonicalBackupFile = new File( filepath_ + "~" );
      boolean permStage = true;
      if( canonicalBackupFile.exists() ) {
	permStage = canonicalBackupFile.delete();
      }

      if( permStage ) {
	permStage = filename.renameTo( canonicalBackupFile );
      } else {
	permStage = filename.delete();
      }

      if( permStage ) {
	permStage = outputFile.renameTo( new File( filepath_ ));
      }

      if( !permStage ) {
	  GenerationDisplayClient.staticAddMessage
	      ("Could not rename merged file '"
	       + outputFile.getAbsolutePath()
	       + "' to '"
	       + filepath_
	       + "'",
	        2 );
      }
    }

    if( !importSuccess && outputFile != null )
      outputFile.delete();

    return importSuccess;
  }

  private static int findImportType(File filename_ ) {
    String filename = filename_.getAbsolutePath().toLowerCase();
    int importType = 0;

    if(       (filename.endsWith( ".html" )) ) {
      importType = POST_TYPE_HTML;
    } else if((filename.endsWith( ".rtf" )) ) {
      importType = POST_TYPE_RTF;
    }

    return importType;
  }



  /**
   * Scans a document for import 'markers', and imports references
   * where possible.
   *
   * @param reader Text source.
   * @param writer Text destination.
   * @param importType Type of file to import (maintains any marked space).
   *
   * @return True then marked spaces were imported, false otherwise.
   */
  public static boolean scanDocumentForImports(Reader reader,
					       Writer writer,
					       int importType ) throws Exception {

    boolean importSuccess = false;

    BufferedReader in = new BufferedReader( reader );
    BufferedWriter out = new BufferedWriter( writer );

    int length_premark = IMPORT_PRE.length();
    int length_postmark = IMPORT_END.length();

    String line = in.readLine();
    while( line != null ) {

      int firstIdx = line.indexOf( IMPORT_PRE );

      if( firstIdx >= 0 ) {
	int endIdx = line.indexOf( IMPORT_END, firstIdx );
	if( endIdx > firstIdx ) {  // only if the entire block is marked

	  out.write( line.substring( 0, firstIdx ));

	  String filename = line.substring( firstIdx + length_premark, endIdx ).trim();

	  try {
	    if( importType == POST_TYPE_HTML ) {
	      importHTML( filename, out );
	    } else if( importType == POST_TYPE_RTF ) {
	      importRTF( filename, out );
	    }

	    importSuccess = true;
	  } catch( Exception err ) {
	      GenerationDisplayClient.staticAddMessage
		     ("Could not import file '" + filename + "' (post-conversion)",
		      2 );
		GenerationDisplayClient.staticAddMessage
		    (err.getMessage(), 5 );
	  }

	  line = line.substring( endIdx + length_postmark );

	} else {  // continue reading

	  // block placeholder spans lines; read a little further
	  String line2 = in.readLine();
	  if( line2 == null ) {
	    out.write( line );
	    line = line2;
	  } else {
	    line += line2;
	  }

	}
      } else {
	out.write( line );
	out.newLine();  // add new-line char at end

	line = in.readLine();
      }
    }

    in.close();
    out.close();

    return importSuccess;
  }

  private static void importHTML(String filename,
				 BufferedWriter out ) throws Exception {
    BufferedReader rdr = new BufferedReader( new FileReader( filename ));
    String line = rdr.readLine();
    while( line != null ) {
      out.write( line );
      out.newLine();
      line = rdr.readLine();
    }
    rdr.close();
  }

  private static void importRTF(String filename,
				BufferedWriter out ) throws Exception {

    // RTF INCLUDETEXT field referring to the file (written as one line)
    out.write( "{\\field{\\*\\fldinst { INCLUDETEXT \""
	       + filename.replace( "\\", "\\\\\\\\" )
	       + "\" \\\\c MSRTF }}}" );


  }
}
