/*
 * Reads a model file once, when the reader is built, to learn whether it is valid, whether it is a
 * library and what its description is. parse looks at the first non-blank line that does not start
 * with '#': 'M' or 'L' means the older text format, whose description comes from
 * MLFileUtils.getMdlDesc, and anything else is tried as XML by readXML. The anonymous SAX handler
 * writes straight into the fields the getters return. It ends parsing early by throwing a
 * SAXException, which parse swallows.
 */
package com.mathworks.toolbox.simulink.project;

import com.mathworks.jmi.MLFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MDLFileInfoReader
{
   public MDLFileInfoReader(File aMdl)
   {
      fMdlFile = aMdl;
      parse();
   }
   
   private void parse()
   {
      // Check for old format file
      final char char1;
      try
      {
         char1 = getFirstNonCommentCharacter(fMdlFile);
      }
      catch (IOException _e)
      {
         // An unreadable file leaves the reader invalid, not a library, with a null description.
         return;
      }
      
      if (char1 == 'M' || char1 == 'L')
      {
         fIsLibrary = (char1 == 'L');
         fDescription = MLFileUtils.getMdlDesc(fMdlFile.getAbsolutePath(), true, null);
         // An empty description becomes null, so "no description" has only one form.
         if (fDescription != null && fDescription.length() == 0)
         {
            fDescription = null;
         }
         fIsValid = true;
      }
      else
      {
         // Check for XML format file
         try
         {
            // Both exceptions are dropped because the handler's deliberate stops arrive here too;
            // whatever the handler set before stopping is kept.
            readXML();
         }
         catch (SAXException _e)
         {}
         catch (IOException _e)
         {}
      }
   }
   
   public String getDescription()
   {
      return fDescription;
   }
   
   public boolean isLibrary()
   {
      return fIsLibrary;
   }
   
   public boolean isValid()
   {
      return fIsValid;
   }
   
   public boolean isXML()
   {
      return fIsXML;
   }
   
   /**
    * Skips blank lines and lines starting with '#' (after trimming) and returns the first
    * character of the next line, so '# note' then '  Lx' gives 'L'. It returns 0 for an empty or
    * all-comment file.
    */
   public static char getFirstNonCommentCharacter(final File aFile) throws IOException
   {
      BufferedReader br = null;
      try
      {
         final InputStreamReader isr = new InputStreamReader(MLFileUtils.getNonLockingInputStream(aFile));
         br = new BufferedReader(isr);
         
         String line;
         while ((line = br.readLine()) != null)
         {
            line = line.trim();
            if (line.length() == 0)
            {
               continue;
            }
            final char c = line.charAt(0);
            if (c == '#')
            {
               continue;
            }
            return c;
         }
         return 0;
      }
      finally
      {
         if (br != null)
         {
            br.close();
         }
      }
   }
   
   public void readXML() throws SAXException, IOException
   {
      final SAXParserFactory factory = SAXParserFactory.newInstance();
      // Do not resolve external entities or DTDs
      try
      {
         // If any setting throws, the ones after it in this block are skipped and the factory
         // keeps its defaults for them.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (ParserConfigurationException _e)
      {}
      catch (SAXException _e)
      {}
      SAXParser saxParser;
      try
      {
         saxParser = factory.newSAXParser();
      }
      catch (ParserConfigurationException e)
      {
         System.out.println(e);
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }
      
      final DefaultHandler handler = new DefaultHandler() {
         // Text for one element can arrive in several chunks, so the chunks are appended while
         // capture is on.
         public void characters(char[] ch, int start, int length) throws SAXException
         {
            if (fFoundDescription)
            {
               if (fDescription == null)
               {
                  fDescription = new String(ch, start, length);
               }
               else
               {
                  fDescription = fDescription + new String(ch, start, length);
               }
            }
         }
         
         public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
         {
            // Any element marks the file as XML, even when the root check below rejects it.
            fIsXML = true;
            if (!fIsValid)
            {
               // The first element must be ModelInformation; otherwise parsing stops with fIsValid
               // still false.
               if (qName.equals("ModelInformation"))
               {
                  fIsValid = true;
               }
               else
               {
                  throw new SAXException("Parsing completed");
               }
            }
            else if (qName.equals("Library"))
            {
               fIsLibrary = true;
            }
            else if (qName.equals("P"))
            {
               // Only a P element whose Name attribute is Description turns capture on.
               if (attributes.getValue("Name").equals("Description"))
               {
                  fFoundDescription = true;
               }
            }
            else if (qName.equals("System"))
            {
               // Properties are only searched up to the first System element, so reaching it ends
               // parsing with no description.
               fDescription = null;
               throw new SAXException("Parsing completed");
            }
         }
         
         public void endElement(String uri, String localName, String qName) throws SAXException
         {
            if (fFoundDescription)
            {
               // The first end tag after capture starts ends parsing, so <P
               // Name="Description">Demo</P> yields "Demo".
               throw new SAXException("Parsing completed");
            }
         }
      };
      
      InputStream inputStream = null;
      try
      {
         inputStream = MLFileUtils.getNonLockingInputStream(fMdlFile);
         saxParser.parse(inputStream, handler);
      }
      finally
      {
         if (inputStream != null)
         {
            inputStream.close();
         }
      }
   }
   
   private File fMdlFile;
   private boolean fFoundDescription = false;
   private boolean fIsValid = false;
   private boolean fIsXML = false;
   private boolean fIsLibrary = false;
   private String fDescription = null;
}
