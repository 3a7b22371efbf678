/*
 * Parses a syntax-definition XML stream with SAX and fills a SyntaxDefinition, a
 * SyntaxHighlighter.Options, a language name and a list of file extensions. read(in, readTables)
 * creates fresh result objects and reads every section, storing identifier-table entries only when
 * readTables is true. readTables(in, definition) fills only the tables of a definition the caller
 * already holds. Both go through read(in), which makes this object the content handler, so
 * startElement, characters and endElement drive the boolean flags that track which section is
 * open. Callers fetch results through the getters after a read returns, and the flags and fName
 * live on in the instance between calls.
 */
package com.mathworks.mde.syntax;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

//------------------------------------------------------------------------------

/**
 * The <code>SyntaxInfoReader</code>  class is a utility class responsible
 * for parsing XML files that define syntax highlighting and automatic
 * indenting behavior.
 */
public class SyntaxInfoReader extends DefaultHandler
{
  /**
   * Set only while a Name element is open, so after readTables it still holds whatever an earlier
   * full read stored; reportException prints it.
   */
  protected String fName;
  protected SyntaxDefinition fDefinition;
  protected SyntaxHighlighter.Options fHighlighterOptions;
  /**
   * Filled with the text of FileExtension elements, one entry per characters callback.
   */
  protected Vector fFileExtensions;

  // Temporary working variables
  protected SyntaxDefinition.KeywordData fKeywordData;
  /**
   * When false, table elements are still allocated or cleared, but no entries are stored in them.
   */
  protected boolean fReadTables;
  /**
   * False in readTables mode, so the Name, Lexicon attributes and Handling sections are skipped
   * and only the tables are touched.
   */
  protected boolean fReadOther;
  protected boolean fReadingName;
  protected boolean fReadingDefinition;
  protected boolean fReadingIdentifiers;
  /**
   * Selects the current table: 0 keyword, 1 known identifier, 2 directive, 3 tag, 4 attribute; it
   * also indexes fMaxIdentifierLength and fIdentifierTable.
   */
  protected int fTableIndex;
  /**
   * Set at each e start and cleared after the first text chunk, so only that chunk becomes a table
   * key.
   */
  protected boolean fElementReadPending;
  protected boolean fReadingHandling;
  protected boolean fReadingExtension;

//------------------------------------------------------------------------

public boolean
read(InputStream in, boolean readTables)
{
  // New objects keep the results of an earlier call out of this read.
  fDefinition = new SyntaxDefinition();
  fHighlighterOptions = new SyntaxHighlighter.Options();
  fFileExtensions = new Vector();
  fReadTables = readTables;
  fReadOther = true;

  return (read(in));
}

public boolean
readTables(InputStream in, SyntaxDefinition definition)
{
  // The caller's definition is filled in place; fHighlighterOptions and fFileExtensions are left
  // as they were.
  fDefinition = definition;
  fReadTables = true;
  fReadOther = false;

  return (read(in));
}

public String
getName()
{
  return (fName);
}

public SyntaxDefinition
getDefinition()
{
  return (fDefinition);
}

public SyntaxHighlighter.Options
getHighlighterOptions()
{
  return (fHighlighterOptions);
}

public Vector
getFileExtensions()
{
  return (fFileExtensions);
}

protected boolean
read(InputStream in)
{
  try {
    SAXParserFactory spf = SAXParserFactory.newInstance();
    // Don't resolve external entities
    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser sp = spf.newSAXParser();

    // The parser from getParser is wrapped in a ParserAdapter so that the SAX2 ContentHandler
    // callbacks of this class receive the events.
    ParserAdapter parser = new ParserAdapter(sp.getParser());
    parser.setContentHandler(this);
    parser.parse(new InputSource(in));
  }

  catch (SAXException e) {
    // Every failure path prints and returns false, and whatever was parsed before the error stays
    // in the fields.
    reportException(e);
    return (false);
  }

  catch (ParserConfigurationException e) {
    reportException(e);
    return (false);
  }

  catch (IOException e) {
    reportException(e);
    return (false);
  }

  return (true);
}

protected void
reportException(Exception e)
{
  if (fName != null) {
    System.out.println ("Error reading " + fName + " definition");
  } else {
    System.out.println ("Error reading syntax definition");
  }

  e.printStackTrace();
}

public void
startElement(String namespaceURI, String localName,
             String rawName, Attributes atts)
{
  // Name, Definition and Handling only open their section and return, so attributes on them are
  // ignored; Definition is matched even when fReadOther is false, so that tables can still be
  // reached.
  if (fReadOther && !fReadingName &&
      localName.equalsIgnoreCase("Name")) {
    fReadingName = true;
    return;
  }

  if (!fReadingDefinition &&
      localName.equalsIgnoreCase("Definition")) {
      fReadingDefinition = true;
      return;
  }

  if (fReadOther && !fReadingHandling &&
      localName.equalsIgnoreCase("Handling")) {
    fReadingHandling = true;
    return;
  }

  if (fReadingDefinition) {
    String tmp;

    if (localName.equalsIgnoreCase("Lexicon")) {
      // Each single-character attribute keeps only the first character of its value, and an empty
      // value makes charAt(0) throw StringIndexOutOfBoundsException.
      if (fReadOther) {
        // Set strings
        tmp = atts.getValue ("StringStart");
        if (tmp != null) {
          fDefinition.fStringStart = tmp.charAt(0);
        }

        tmp = atts.getValue ("StringEnd");
        if (tmp != null) {
          fDefinition.fStringEnd = tmp.charAt(0);
        }

        tmp = atts.getValue ("AltStringStart");
        if (tmp != null) {
          fDefinition.fAltStringStart = tmp.charAt(0);
        }

        tmp = atts.getValue ("AltStringEnd");
        if (tmp != null) {
          fDefinition.fAltStringEnd = tmp.charAt(0);
        }

        tmp = atts.getValue ("StringEscape");
        if (tmp != null) {
          fDefinition.fStringEscape = tmp.charAt(0);
        }

        // Set characters
        tmp = atts.getValue ("CharStart");
        if (tmp != null) {
          fDefinition.fCharStart = tmp.charAt(0);
        }

        tmp = atts.getValue ("CharEnd");
        if (tmp != null) {
          fDefinition.fCharEnd = tmp.charAt(0);
        }

        tmp = atts.getValue ("CharEscape");
        if (tmp != null) {
          fDefinition.fCharEscape = tmp.charAt(0);
        }

        // Set Markup
        tmp = atts.getValue ("MarkupStart");
        if (tmp != null) {
          fDefinition.fMarkupStart = tmp.charAt(0);
        }

        tmp = atts.getValue ("MarkupEnd");
        if (tmp != null) {
          fDefinition.fMarkupEnd = tmp.charAt(0);
        }

        // Set preprocessor start & continue chars
        tmp = atts.getValue ("PreprocessorStart");
        if (tmp != null) {
          fDefinition.fPreprocessorStart = tmp.charAt(0);
        }

        tmp = atts.getValue ("PreprocessorContinue");
        if (tmp != null) {
          fDefinition.fPreprocessorContinue = tmp.charAt(0);
        }

        // Set system escape chars
        tmp = atts.getValue ("SystemEscape");
        if (tmp != null) {
          fDefinition.fSystemEscape = tmp.charAt(0);
        }

        // Set comment
        tmp = atts.getValue ("SingleLineCommentStart");
        if (tmp != null) {
          fDefinition.fSingleLineCommentStart = tmp.toCharArray();
        }

        tmp = atts.getValue ("MultiLineCommentStart");
        if (tmp != null) {
          fDefinition.fMultiLineCommentStart = tmp.toCharArray();
        }

        tmp = atts.getValue ("MultiLineCommentEnd");
        if (tmp != null) {
          fDefinition.fMultiLineCommentEnd = tmp.toCharArray();
        }

        // Set bracket chars
        tmp = atts.getValue ("OpenBracketChars");
        if (tmp != null) {
          fDefinition.fOpenBracketChars = tmp.toCharArray();
        }

        tmp = atts.getValue ("CloseBracketChars");
        if (tmp != null) {
          fDefinition.fCloseBracketChars = tmp.toCharArray();
        }

        // Set operator chars
        tmp = atts.getValue ("OperatorChars");
        if (tmp != null) {
          fDefinition.fOperatorChars = tmp.toCharArray();
        }

        // Set numeric suffix chars
        tmp = atts.getValue ("NumberSuffixChars");
        if (tmp != null) {
          fDefinition.fNumberSuffixChars = tmp.toCharArray();
        }

        // Set other valid identifier chars
        tmp = atts.getValue ("OtherValidChars");
        if (tmp != null) {
          fDefinition.fOtherValidChars = tmp.toCharArray();
        }

        // Set identifier length limit
        tmp = atts.getValue ("IdentifierLengthLimit");
        if (tmp != null) {
          // A non-numeric value throws NumberFormatException, which is not among the exceptions
          // read catches.
          fDefinition.fIdentifierLengthLimit = Integer.parseInt(tmp);
        }

        // Set if string spans lines
        tmp = atts.getValue ("StringsSpanLines");
        if (tmp != null) {
          fDefinition.fStringsSpanLines = toBoolean(tmp);
        }

        // Set if language is case sensitive
        tmp = atts.getValue ("IsCaseSensitive");
        if (tmp != null) {
          fDefinition.fIsCaseSensitive = toBoolean(tmp);
        }

        // Set if members are allowed to have keyword names
        tmp = atts.getValue ("PermitKeywordAsMember");
        if (tmp != null) {
          fDefinition.fPermitKeywordAsMember = toBoolean(tmp);
        }
      }
    }

    // Get list of keywords
    else if (localName.equalsIgnoreCase("KeywordTable")) {
      // Reading an existing table clears it, so a second read does not keep entries from an
      // earlier one.
      fReadingIdentifiers = fReadTables;
      fTableIndex = 0;

      // Allocate keyword table
      if (fDefinition.getKeywordTable() == null) {
        fDefinition.allocateKeywordTable();
      } else {
        fDefinition.getKeywordTable().clear();
      }
    }

    // Get list of directives
    else if (localName.equalsIgnoreCase("DirectiveTable")) {
      fReadingIdentifiers = fReadTables;
      // Table indices do not follow element order: directives are 2 and known identifiers are 1.
      fTableIndex = 2;

      // Allocate directive table
      if (fDefinition.getDirectiveTable() == null) {
        fDefinition.allocateDirectiveTable();
      } else {
        fDefinition.getDirectiveTable().clear();
      }
    }

    // Get list of known identifiers
    else if (localName.equalsIgnoreCase("IdentifierTable")) {
      fReadingIdentifiers = fReadTables;
      fTableIndex = 1;

      // Allocate known identifier table
      if (fDefinition.getKnownTable() == null) {
        fDefinition.allocateKnownTable();
      } else {
        fDefinition.getKnownTable().clear();
      }
    }

    // Get list of known tags
    else if (localName.equalsIgnoreCase("TagTable")) {
      fReadingIdentifiers = fReadTables;
      fTableIndex = 3;

      // Allocate tag identifier table
      if (fDefinition.getTagTable() == null) {
        fDefinition.allocateTagTable();
      } else {
        fDefinition.getTagTable().clear();
      }
    }

    // Get list of known attributes
    else if (localName.equalsIgnoreCase("AttributeTable")) {
      fReadingIdentifiers = fReadTables;
      fTableIndex = 4;

      // Allocate attribute table
      if (fDefinition.getAttributeTable() == null) {
        fDefinition.allocateAttributeTable();
      } else {
        fDefinition.getAttributeTable().clear();
      }
    }

    // Get element data
    else if (localName.equalsIgnoreCase("e")) {
      // Every e starts from the shared default KeywordData; only keyword entries with attributes
      // get their own object.
      fElementReadPending = fReadTables;
      fKeywordData = SyntaxDefinition.sDefaultKeywordData;

      // Indent and scope attributes count only in the keyword table (index 0).
      if (fReadingIdentifiers &&
          fTableIndex == 0 &&
          atts != null &&
          atts.getLength() > 0) {
        if ((tmp = atts.getValue ("indent")) != null)
        {
          if (tmp.equalsIgnoreCase ("start")) {
            // start maps to 1, middle to 2 and end to 3; any other indent value leaves the shared
            // default in place.
            fKeywordData = new SyntaxDefinition.KeywordData(1);
          } else if (tmp.equalsIgnoreCase ("middle")) {
            fKeywordData = new SyntaxDefinition.KeywordData(2);
          } else if (tmp.equalsIgnoreCase ("end")) {
            fKeywordData = new SyntaxDefinition.KeywordData(3);
          }

          // The identity check keeps scope from ever being written into the shared default object;
          // next maps to 1 and block to 2.
          if (fKeywordData != SyntaxDefinition.sDefaultKeywordData &&
              (tmp = atts.getValue ("scope")) != null) {
            if (tmp.equalsIgnoreCase ("next")) {
              fKeywordData.fScope = 1;
            } else if (tmp.equalsIgnoreCase ("block")) {
              fKeywordData.fScope = 2;
            }
          }
        }
      }
    }
  }

  else if (fReadingHandling) {
    String tmp;

    // Get file extension
    if (localName.equalsIgnoreCase("FileExtension")) {
      // The text is collected in characters until the matching FileExtension end tag.
      fReadingExtension = true;
    }

    // Get highlighting attributes
    else if (localName.equalsIgnoreCase("Highlighting")) {
      // Get element
      int element = -1;

      // A Highlighting element with no element attribute, or with an unrecognized one, changes
      // nothing.
      if ((tmp = atts.getValue ("element")) == null) {
        return;
      }

      // Element codes are not assigned in listing order: for example tag is 10 and number is 6.
      if (tmp.equalsIgnoreCase ("keyword")) {
        element = 1;
      }  else if (tmp.equalsIgnoreCase ("identifier")) {
        element = 2;
      } else if (tmp.equalsIgnoreCase ("comment")) {
        element = 3;
      } else if (tmp.equalsIgnoreCase ("string")) {
        element = 4;
      } else if (tmp.equalsIgnoreCase ("untermstring")) {
        element = 5;
      } else if (tmp.equalsIgnoreCase ("tag")) {
        element = 10;
      } else if (tmp.equalsIgnoreCase ("attribute")) {
        element = 11;
      } else if (tmp.equalsIgnoreCase ("number")) {
        element = 6;
      } else if (tmp.equalsIgnoreCase ("operator")) {
        element = 7;
      } else if (tmp.equalsIgnoreCase ("parenthesis")) {
        element = 8;
      } else if (tmp.equalsIgnoreCase ("preprocessor")) {
        element = 9;
      } else if (tmp.equalsIgnoreCase ("system")) {
        element = 12;
      } else if (tmp.equalsIgnoreCase ("error")) {
        element = 13;
      }


      if (element == -1) {
        return;
      }

      // Parse attributes
      SimpleAttributeSet ta = new SimpleAttributeSet();
      Color color = null;

      // Set color
      if ((tmp = atts.getValue ("color")) != null) {
        boolean dark = false;
        boolean light = false;
        String name = tmp.toLowerCase();

        // Check for full HTML color string
        if (name.charAt(0) == '#') {
          color = HTMLColor.toColor(name);
        }

        // Check for shadings
        else {
          // The prefix is removed with one extra character for a separator: "dark
          // blue".substring(5) gives "blue", and "light gray".substring(6) gives "gray".
          if (name.startsWith ("dark")) {
            dark = true;
            name = name.substring (5);
          } else if (name.startsWith ("light")) {
            light = true;
            name = name.substring (6);
          }

          // Matching uses startsWith, so "blueish" also selects blue; an unmatched name leaves
          // color null, and no foreground is set.
          if (name.startsWith ("black")) {
            color = Color.black;
          } else if (name.startsWith ("red")) {
            color = Color.red;
          } else if (name.startsWith ("orange")) {
            color = Color.orange;
          } else if (name.startsWith ("yellow")) {
            color = Color.yellow;
          } else if (name.startsWith ("green")) {
            color = SyntaxHighlighter.green;
          } else if (name.startsWith ("cyan")) {
            color = Color.cyan;
          } else if (name.startsWith ("blue")) {
            color = Color.blue;
          } else if (name.startsWith ("purple")) {
            color = SyntaxHighlighter.purple;
          } else if (name.startsWith ("gray")) {
            color = Color.gray;
          } else if (name.startsWith ("white")) {
            color = Color.white;
          }

          // darker or brighter is applied once, to the base color.
          if (color != null) {
            if (dark) {
              color = color.darker();
            }
            if (light) {
              color = color.brighter();
            }
          }
        }

        if (color != null) {
          StyleConstants.setForeground(ta, color);
        }
      }

      // Set bold
      if ((tmp = atts.getValue ("bold")) != null) {
        // Any value other than "on" explicitly sets bold to false rather than leaving it unset.
        StyleConstants.setBold(ta, tmp.equalsIgnoreCase("on"));
      }

      // Set italic
      if ((tmp = atts.getValue ("italic")) != null) {
        StyleConstants.setItalic(ta, tmp.equalsIgnoreCase("on"));
      }

      // Set attributes in highlighter options
      fHighlighterOptions.setAttributes (element, ta);
    }
  }

}

public void
characters(char[] ch, int start, int length)
{
  // Each callback replaces fName, so if the parser splits the text, only the last chunk is kept.
  if (fReadingName) {
    fName = new String(ch, start, length);
  }

  // Each callback adds an entry, so text split into chunks gives more than one extension.
  if (fReadingExtension) {
    String extension = new String(ch, start, length);
    fFileExtensions.addElement(extension);
  }

  else if (fElementReadPending) {
    String key = new String(ch, start, length);

    // The case setting comes from a Lexicon read earlier in the same stream, or from the existing
    // definition in readTables mode.
    if (!fDefinition.fIsCaseSensitive) {
      key = key.toUpperCase();
    }

    if (fReadingIdentifiers) {
      if (fTableIndex == 0) {
        // Keywords map to their KeywordData, while the other tables map each key to itself.
        fDefinition.getKeywordTable().put (key, fKeywordData);
        if (fKeywordData != SyntaxDefinition.sDefaultKeywordData) {
          // One keyword with indent data is enough to turn on keyword-driven indenting.
          fDefinition.fUseKeywordsToIndent = true;
        }
      } else {
        fDefinition.fIdentifierTable[fTableIndex].put (key, key);
      }

      // The per-table maximum keeps the largest chunk length; for example "function" raises a
      // maximum of 6 to 8.
      if (length > fDefinition.fMaxIdentifierLength[fTableIndex]) {
        fDefinition.fMaxIdentifierLength[fTableIndex] = length;
      }
    }

    fElementReadPending = false;
  }

}

public void endElement(String namespaceURI, String localName, String rawName)
{
  // Sections are checked in order with else-if, so while Name is open, end tags of other sections
  // have no effect.
  if (fReadingName) {
    if (localName.equalsIgnoreCase("Name")) {
      fReadingName = false;
    }
  }

  else if (fReadingDefinition) {
    if (localName.equalsIgnoreCase("Definition")) {
      fReadingDefinition = false;
    }

    else if (localName.equalsIgnoreCase("KeywordTable") ||
             localName.equalsIgnoreCase("DirectiveTable") ||
             localName.equalsIgnoreCase("IdentifierTable") ||
             localName.equalsIgnoreCase("TagTable") ||
             localName.equalsIgnoreCase("AttributeTable")) {
      // Closing any table stops storage until the next table element begins.
      fReadingIdentifiers = false;
    }

    else if (localName.equalsIgnoreCase("e")) {
      // Clearing here means an e with no text does not turn the whitespace that follows into a
      // key.
      fElementReadPending = false;
    }
  }

  else if (fReadingHandling) {
    // These two checks are independent, so a FileExtension end resets only the extension flag.
    if (localName.equalsIgnoreCase("handling")) {
      fReadingHandling = false;
    }

    if (localName.equalsIgnoreCase("FileExtension")) {
      fReadingExtension = false;
    }
  }
}

/**
 * Only the first character counts: "yes", "True" and "1" give true, while "on" and "false" give
 * false; an empty string makes charAt(0) throw.
 */
static boolean toBoolean (String s)
{
  return (s.charAt(0) == 'T' ||
          s.charAt(0) == 't' ||
          s.charAt(0) == 'Y' ||
          s.charAt(0) == 'y' ||
          s.charAt (0) == '1');
}
}
