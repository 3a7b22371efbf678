package com.mathworks.toolbox.simulink.manifests;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mwt.MWImageResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides a summary description of the manifest contents to the file browser. 
 */
public class ManifestFileInfoProvider implements FileInfoProvider
{
    private String fType;
    private ImageIcon fIcon;
    
	private static final ResourceBundle sRes = 
	    ResourceBundle.getBundle("com.mathworks.toolbox.simulink.manifests."+
	            "resources.RES_manifests");
    
    public ManifestFileInfoProvider()
    {
        super();
        fType = sRes.getString("manifestInfo.type");
        fIcon = new ImageIcon((new MWImageResource("resources/manifest.gif", this)).getImage());
    }
    
    /**
     * Factory method for creating and registering a file info 
     * provider for manifests.
     */
    public static void register()
    {
        ManifestFileInfoProvider provider = new ManifestFileInfoProvider();
        DocumentManager.addInfoProvider(provider);
    }
    
    /**
     * Return true if this provider can provide information about the given 
     * file. A manifest file always has a .smf extension. 
     * 
     * @param file The file to check.
     * @return true if the file is a manifest.
     */
    public boolean isApplicable(File file) {
        String name = file.getName();
        
        int nameLength = name.length();
        // Names shorter than four characters can't end in ".smf". The check also keeps substring
        // below from getting a negative index.
        if(nameLength < 4)
        {
            return false;
        }
        
        // The last four characters are compared case-insensitively, so "Model.SMF" matches. A file
        // named just ".smf" matches too.
        String newSuffix = name.substring(nameLength - 4);
        return newSuffix.equalsIgnoreCase(".smf");
    }

    /**
     * The manifest is read only when the panel's load is called, not when this FileInfo is built.
     */
    public FileInfo getFileInfo (File file) {
        // Create the detail panel that will show all the information about
        // the manifest
    	DetailPanel<String> detailPanel = new DetailPanel<String>()
    	{
            public String load(File file) throws IOException
            {
                // Parse and read errors are swallowed inside the reader, so this returns a
                // description with not-found text rather than throwing.
                return getManifestDescription(file);
            }

            public JComponent getComponent(File file, String description)
            {
                return new JLabel(description);
            }
        };
        
        return new FileInfo(fIcon, fType, detailPanel);
    }

    /** Does not open manifests. */
    public boolean canOpen(File file) {
        return false;
    }

	public void open(File file, Runnable onCannotLoad) {
	    // do nothing
	}

	/** Does nothing. There is no method to act upon a Manifest.
	 */
	public boolean canRun(File file) {
		return false;
	}
	
	public void run(File file) {
		// do nothing
	}

	/** Does not provide help for manifests. */
	public boolean canOpenHelp(File file) {
		return false;
	}

	public void openHelp(File file) {
	}
	
    /** 
	 * Returns descriptive information about the manifest contents.
     * @param manifest The input manifest file.
     * @return The manifest description.
     */
    public static String getManifestDescription(File manifest)
    {
        ManifestDescriptionReader reader =
            new ManifestDescriptionReader(manifest, sRes);
        reader.parse();
        return reader.getDescription();
    }
    
	/**
	 * Reads the model name, file name and analysis date from a manifest in one SAX pass. Any value
	 * it never sees is reported as not found.
	 */
	private static class ManifestDescriptionReader 
	{
	    private File fManifest;
	    private ResourceBundle fRes;
	    
	    private char[] fCharacters;
	    private int fStart;
	    private int fLength;
	    
	    private String fModelName;
	    private String fFileName;
	    private String fAnalysisDate;
	    
	    ManifestDescriptionReader(File manifest, ResourceBundle res)
	    {
	        fManifest = manifest;
	        fRes = res;
	    }
	    
	    /**
	     * The resource string goes through MessageFormat only when arguments are given, so quotes
	     * and braces in a plain message come back unchanged.
	     */
	    private String formatMessage(String key, Object ... args)
	    {
	        String maybeFormat = fRes.getString(key);
	        if (args.length > 0)
	            return MessageFormat.format(maybeFormat, args);
	        else
	            return maybeFormat;
	    }

	    public void parse()
	    {
	        try
            {
                // Both the early-stop exception thrown after AnalysisDate and real read or parse
                // errors land here. Fields set before the stop keep their values.
                extractDescription();
            }
            catch (SAXException e)
            {
                // ignore parsing issues
            }
            catch (IOException e)
            {
                // ignore parsing issues
            }
	    }
	    
	    public String getDescription()
	    {
	        // Missing values are replaced so the description format always gets three arguments.
	        if (fModelName == null)
	            fModelName = formatMessage("manifestInfo.notFound");
	        if (fFileName == null)
	            fFileName = formatMessage("manifestInfo.notFound");
	        if (fAnalysisDate == null)
	            fAnalysisDate = formatMessage("manifestInfo.notFound");
	        
	        return formatMessage("manifestInfo.description", 
	            fModelName, fFileName, fAnalysisDate);
	    }
	    
	    public void extractDescription() throws SAXException, IOException 
	    {
	        // Use the default (non-validating) parser
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        try
	        {
	            // With external entities off, the parser does not fetch outside files named in the
	            // manifest.
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch (ParserConfigurationException | SAXException e)
	        {
	            // keep the parser's defaults if these features are unsupported
	        }
	        SAXParser saxParser = null;
	        
	        try 
	        {
	            saxParser = factory.newSAXParser();
	        } 
	        catch (ParserConfigurationException e) 
	        {
	            System.out.println(e);
	            e.printStackTrace();
	            // A parser configuration failure is rethrown unchecked, so parse() does not
	            // swallow it.
	            throw new RuntimeException(e.getMessage()); 
	        }
	        
	        DefaultHandler handler = new DefaultHandler() 
	        {
	            public void startElement(String uri, String localName, String qName,
	                Attributes attributes) throws SAXException
	            {
	                // text gathered before this element belongs to no wanted value
	                fCharacters = null;
	                fStart = 0;
	                fLength = 0;
	            }
	            public void characters(char[] ch, int start, int length) 
	                throws SAXException 
                {
	                // only content that immediately follows an element is 
	                // interesting, not generated characters
	                // we need to sometimes store this character data for use by our
	                // end handler when it gets the appropriate element. We can't get
	                // it here because the parser gives us the data in chunks and
	                // we can't depend on getting all at once. 
	                char[] joined = new char[fLength + length];
	                if (fCharacters != null)
	                    System.arraycopy(fCharacters, fStart, joined, 0, fLength);
	                System.arraycopy(ch, start, joined, fLength, length);
	                fCharacters = joined;
	                fStart = 0;
	                fLength = joined.length;
	            }

	            public void endElement(String uri, String localName, String qName) 
                    throws SAXException
                {
	                // Names are matched on the exact qName, so a prefixed name such as "x:MDLName"
	                // is not recognised.
	                if (qName.equals("MDLName"))
	                    fModelName = extractString();
	                else if (qName.equals("FileName"))
	                    fFileName = extractString();
	                else if (qName.equals("AnalysisDate"))
	                {
	                    // The SAXException below ends the parse once the date is read, and parse()
	                    // swallows it.
	                    fAnalysisDate = extractString();
	                    // Once we get the analysis date, we can quit. We don't 
	                    // want to parse the rest of the file.
	                    throw new SAXException("Parsing completed");
	                }
	            }
	        };

	        FileInputStream stream = null;
	        // Use try/finally rather than just catching SAXException in order
	        // to properly close the InputStream.
	        try
            {
                stream = new FileInputStream(fManifest);
                saxParser.parse(stream, handler);
            }
	        finally
            {
                if (stream != null)
                    stream.close();
            }
	    }//end extractDescription
	    
	    private String extractString()
	    {
	        if (fCharacters != null)
	        {
	            String value = new String(fCharacters, fStart, fLength);
	            // Clearing the buffer stops text from one element being picked up again by a later
	            // element with no text of its own. With nothing stored, the result is null.
	            fCharacters = null;
	            fStart = 0;
	            fLength = 0;
	            return value;
	        }
	        else
	            return null;
	    }
	}//end class ManifestDescriptionReader
}//end class ManifestFileInfoProvider
