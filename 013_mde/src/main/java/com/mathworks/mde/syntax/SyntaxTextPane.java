package com.mathworks.mde.syntax;

import com.mathworks.mwswing.MJTextPane;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * The <code>SyntaxTextPane</code> is a JTextPane that recognizes
 * the syntax of a programming/markup language. It provides
 * syntax highlighting and auto indenting. Reserved words and
 * other language-specific syntactic elements are also recognized
 * and indenting is done according to the language.
 * In addtion, tab spacing is uniform horizontally.
 *
 * @see SyntaxDocument
 * @see SyntaxHighlighter
 */
public class SyntaxTextPane extends MJTextPane {

	public static String PLAIN_TEXT_TYPE = SyntaxLibrary.PLAIN_TEXT_TYPE;

	protected String          			fSyntaxType = SyntaxLibrary.PLAIN_TEXT_TYPE;
	/**
   * They <code>SyntaxHighlighter</code> provides color highlighting
   * for a <code>SyntaxTextPane</code>.
   *
   * @see SyntaxDocument
   */
	protected SyntaxHighlighter   		fHighlighter;
	protected Indenter        			fBlockIndenter;
	protected Indenter        			fSmartIndenter;
	protected TokenMatcher				fMatcher;
	
	protected Hashtable fHighlighterOptionsTable = new Hashtable();
	protected Hashtable fIndenterOptionsTable = new Hashtable();
  protected Hashtable fMatcherOptionsTable = new Hashtable();
  
	/**
	 * The pane starts as plain text. Every type from SyntaxLibrary.getTypes() gets an entry in all
	 * three option tables, so later lookups by an exact type name find that type's shared options.
	 */
	public SyntaxTextPane(){
		
		//collect the shared options of every known language, and keep the
		//highlighter and matcher options of the current language.
		
		    	
    	SyntaxHighlighter.Options highlighterOptions = null;
      TokenMatcher.Options matcherOptions = null;
      
    	String[] types = SyntaxLibrary.getTypes();
    	for (int i = 0; i < types.length; i++){
    		fHighlighterOptionsTable.put(types[i], 
    				SyntaxLibrary.getSharedHighlighterOptions(types[i]));
    		fIndenterOptionsTable.put(types[i], 
    				SyntaxLibrary.getSharedIndenterOptions(types[i]));
    		fMatcherOptionsTable.put(types[i], 
            SyntaxLibrary.getSharedMatcherOptions());
        
        //grab highlighter options for current syntax
        if (types[i].equalsIgnoreCase(fSyntaxType)){
        	highlighterOptions =
        		SyntaxLibrary.getSharedHighlighterOptions(types[i]);
        	matcherOptions =
            SyntaxLibrary.getSharedMatcherOptions();
        }
    }
    
    // The highlighter must exist before the editor kit is built from it. fSmartIndenter must exist
    // before setTabStops, which reads its spaces-per-tab option.
    fHighlighter = new SyntaxHighlighter(highlighterOptions);
    
    fBlockIndenter = new BlockIndenter();
    fSmartIndenter = createIndenter(fSyntaxType);
    fMatcher = new TokenMatcher(matcherOptions, this);
    
    setEditorKit(new SyntaxEditorKit(fHighlighter));
    setTabStops();
	}
 
	/**
	 * Method that opens a text file and sets the language type
	 * based on the extension.
	 * 
	 * @param f the text file  
	 * @return boolean true if file is read; false if file is not found or IOException
	 */
	public boolean Open(File f) {
	
    // This is taken before read(), which builds a new document through the editor kit and installs
    // it, so doc refers to the document being replaced.
    SyntaxDocument doc = (SyntaxDocument) getDocument();
    String fileName = f.getName();
    
    // On either read failure the method returns false before the syntax type changes.
    FileReader reader = null;
    try {
        reader = new FileReader(f);
        read(reader, fileName);
    } catch (FileNotFoundException e) {
        return false;
    } catch (IOException e) {
        return false;
    } finally {
        if (reader != null) {
            try { reader.close(); } catch (IOException e) {}
        }
    }
    
    // The last dot starts the extension, so "a.tar.gz" looks up "gz". Names with no dot, or
    // only a leading dot such as ".profile", keep the current type.
    int dotIndex = fileName.lastIndexOf('.');
    
    if(dotIndex > 0)
    	setSyntaxType(SyntaxLibrary.getTypeForExtension(fileName.substring(dotIndex + 1)));
	
		try {
			doc.remove(0, doc.getLength());
		} catch (BadLocationException ble) {}
		
	return true;
	
  }
	  
	public static String getTypeForExtension(String extension) {
	
		return SyntaxLibrary.getTypeForExtension(extension);
	
	}
	
	/**  
   * Get the language type.
   *
   * @return The type.
   */
  public String getSyntaxType() {
    return fSyntaxType;
  }

  /**
   * Set the language syntax type.
   *
   * @param type The type.
   * @return <code>true</code> If the type is valid.
   */
  public boolean setSyntaxType(String type) {
    // This is a reference comparison: only the identical String object returns early. An equal
    // string held in another object runs the full update.
    if (type == fSyntaxType) {
      return true;
    } else {
      fSyntaxType = type;
    }

    SyntaxDocument doc = (SyntaxDocument) getDocument();

    // get rid of previous element references
    doc.ignoreStyleChanges();
    // make sure the highlighter uses the options for that type before
    // updating the highlighting of the document.
    fHighlighter.setOptions((SyntaxHighlighter.Options)
        fHighlighterOptionsTable.get(fSyntaxType));
    // make sure we don't miss any subsequent style created
    doc.attendStyleChanges();

    // A null definition means SyntaxLibrary does not know the type. It is still handed to the
    // highlighter, indenter and matcher below, then handled by the plain-text fallback at the end.
    SyntaxDefinition def = SyntaxLibrary.getDefinition(type);

    // compute tab stops, either for default tabs, or for the new font size
    fSmartIndenter = createIndenter(fSyntaxType);
    setTabStops();

    fHighlighter.setDefinition(def);
    if (fSmartIndenter instanceof KeywordIndenter){
    	((KeywordIndenter)fSmartIndenter).setDefinition(def);
    }
    fMatcher.setDefinition(def);
    
    if (def != null) {
      // update highlighting of the document
      doc.updateHighlighting();
      return true;
    } else {
      // go back to plain text
      doc.clearHighlighting();
      // The pane reverts to plain text. The result is true only when plain text was the type asked
      // for, compared ignoring case.
      fSyntaxType = SyntaxLibrary.PLAIN_TEXT_TYPE;
      return type.equalsIgnoreCase(SyntaxLibrary.PLAIN_TEXT_TYPE);
    }
  }
  
  public SyntaxDefinition getDefinition(){
  	return SyntaxLibrary.getDefinition(fSyntaxType);
  }
  
  /**
   * Get the options for the current syntax highlighter.
   * @return The options.
   */
  public SyntaxHighlighter.Options getHighlighterOptions() {
    return fHighlighter.getOptions();
  }

  /**
   * Get the options for a particular syntax highlighter.
   *
   * @param type The syntax type.
   * @return The options.
   */
  public SyntaxHighlighter.Options getHighlighterOptions(String type) {
    return (SyntaxHighlighter.Options) fHighlighterOptionsTable.get(type);
  }

  /**
   * Get the smart indenter options for the current syntax.
   *
   * @return The options.
   */
  public Indenter.Options getIndenterOptions() {
    return fSmartIndenter.getOptions();
  }

  /**
   * Get the smart indenter options for a syntax.
   *
   * @param type String The syntax fType.
   * @return Options The options.
   */
  public Indenter.Options getIndenterOptions(String type) {
    return (Indenter.Options) fIndenterOptionsTable.get(type);
  }

	/**
   * Get the matcher options for the current syntax highlighter.
   * @return The options.
   */
  public TokenMatcher.Options getMatcherOptions() {
    return fMatcher.getOptions();
  }
  
  /**
   * Get the options for matcher.
   *
   * @param type The syntax type.
   * @return The options.
   */
  public TokenMatcher.Options getMatcherOptions(String type) {
    return (TokenMatcher.Options) fMatcherOptionsTable.get(type);
  }
  
  /**
   * Set the highlighter options for the current syntax.
   *
   * @param options The highlighter options.
   */
  public void setHighlighterOptions(SyntaxHighlighter.Options options) {
    setHighlighterOptions(options, fSyntaxType);
  }
	
  /**
   * Set the highlighter options for a syntax.
   *
   * @param options The syntax highlighter options.
   * @param type  The syntax type.
   */
  public void setHighlighterOptions(SyntaxHighlighter.Options options, String type) {
    fHighlighterOptionsTable.put(type, options);
    if (type.equalsIgnoreCase(fSyntaxType)) {
      fHighlighter.setOptions(options);
    }
  }
	
  /**
   * Set the smart indenter options for the current syntax.
   *
   * @param options The new indenter options.
   */
  public void setIndenterOptions(Indenter.Options options) {
    setIndenterOptions(options, fSyntaxType);
  }
	
  /**
   * Set the indenter options for a syntax.
   *
   * @param options  The indenter options.
   * @param type  The syntax type.
   */
  public void setIndenterOptions(Indenter.Options options, String type) {
    fIndenterOptionsTable.put(type, options);
    if (type.equalsIgnoreCase(fSyntaxType)) {
      // The options always go to the smart indenter, whatever fType is installed.
      fSmartIndenter.setOptions(options);
    }
  }

  /**
	 * Set the matcher options, for the current syntax.
	 * @param options The new matcher options.
	 */
	public void setMatcherOptions(TokenMatcher.Options options) {
		setMatcherOptions(options, fSyntaxType);
	}
	/**
	* Set the matcher options for a syntax.
	* @param options The new options.
	* @param type String The syntax type.
	*/
	public void setMatcherOptions(TokenMatcher.Options options, String type) {
		fMatcherOptionsTable.put(type, options);
		if (type.equalsIgnoreCase(fSyntaxType))
			fMatcher.setOptions(options);
	}
  
  /**
	 * Flush the highlighted view of the text.
	 */
  public void updateHighlighting() {
  	if (fHighlighter != null && getDefinition() != null){
    	((SyntaxDocument)getDocument()).updateHighlighting();
    }
  }

  /**
   * Create a new smart indenter for a syntax.
   * The indenter returned is fully initialized.
   *
   * @param type  The syntax type.
   * @return The indenter.
   */
  protected Indenter createIndenter(String type) {
    // Options are looked up by fSyntaxType while the definition uses type. Callers in this class
    // pass fSyntaxType, so both describe the same syntax.
    // A type absent from the table takes the plain-text options.
    Indenter.Options opt = (Indenter.Options)fIndenterOptionsTable.get(fSyntaxType);
    if (opt == null)
      opt = (Indenter.Options)fIndenterOptionsTable.get(SyntaxLibrary.PLAIN_TEXT_TYPE);
    return createIndenter(opt, SyntaxLibrary.getDefinition(type));
  }

  /**
   * Create a new indenter.
   * The indenter returned is fully initialized.
   * @param opt The options.
   * @param def The syntax definition.
   */
  protected Indenter createIndenter(Indenter.Options opt, SyntaxDefinition def) {
    Indenter i;
    // A missing definition, or a markup language that does not indent by keywords, gets a block
    // indenter. Other definitions get a keyword or statement indenter.
    if (def == null) {
      i = new BlockIndenter();
    } else if (def.fUseKeywordsToIndent) {
      i = new KeywordIndenter();
      ((KeywordIndenter) i).setDefinition(def);
    } else if (def.isMarkupLanguage()) {
      i = new BlockIndenter();
    } else {
      i = new StatementIndenter();
    }
    i.setOptions(opt);
    return i;
  }

	/**
	 * Callers must allow for null: fType 0 and any value outside 0 to 2 give no indenter.
	 */
	Indenter getIndenter(){
		switch (getIndenterOptions().fType){
			case 0: // no indenting
				return null;
			case 1: // block indenting
				return fBlockIndenter;
			case 2: // smart indenting
				return fSmartIndenter;
			default:
				return null;
		}
	}
 
	/**
   * Tab stops are the width of 'm' multiplied by # spaces.
   */
	protected void setTabStops() {

    StyledDocument doc = (StyledDocument) getDocument();
		Style defaultStyle = doc.getStyle(StyleContext.DEFAULT_STYLE);
		Font font = doc.getFont(defaultStyle);
		// Falls back to 12-point monospaced when the default style yields no font.
		if(font == null)
			font = new Font("monospaced", Font.PLAIN, 12);
		
    FontMetrics metrics = getFontMetrics(font);
    int spaces = getIndenterOptions().fSpacesPerTab;
    // calculate space as the width of 'm'
    int charWidth = metrics.charWidth('m');
    // For example, 4 spaces with an 'm' 7 pixels wide gives stops at 28, 56 and so on up to 32 ×
    // 28 = 896 pixels. A spaces value of 0 puts every stop at 0.
    int tabWidth = spaces * charWidth;

    //hard code tabset with 32 tabs, should be enough for any document
    TabStop[] tabs = new TabStop[32];
    for (int i = 0, pos = tabWidth; i < tabs.length; i++, pos += tabWidth) {
      tabs[i] = new TabStop(pos);
    }
    TabSet tabset = new TabSet(tabs);

    // The style is registered under the name "Tab Set", so each call replaces the previous style
    // of that name instead of adding another.
    Style frameStyle = doc.addStyle("Tab Set", defaultStyle);
    StyleConstants.setTabSet(frameStyle, tabset);
		doc.setLogicalStyle(0, frameStyle);

    // With replace set to true, every paragraph's attributes are replaced by the tab style, not
    // merged with what it had.
    doc.setParagraphAttributes(0, doc.getLength(), frameStyle, true);
  }
}
