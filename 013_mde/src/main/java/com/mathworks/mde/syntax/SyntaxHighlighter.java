package com.mathworks.mde.syntax;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.LinedStyledDocument;
import com.mathworks.util.Assert;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * SyntaxHighlighter is used to color-code program source.
 * Marking a section of the document applies style attributes to the
 * document's characters (in the javax.swing.text package sense),
 * and unmarking a section removes those attributes.
 * A color palette is controlled by an SyntaxHighlighter.Options instance.
 * @see SyntaxDefinition
 */
public class SyntaxHighlighter
{
  /** ID for the various categories of syntax highlighting. */
  public static final int TEXT = 0;
  public static final int KEYWORD = 1;
  public static final int KNOWN_IDENTIFIER = 2;
  public static final int COMMENT = 3;
  public static final int STRING = 4;
  public static final int UNTERM_STRING = 5;
  public static final int NUMBER = 6;
  public static final int OPERATOR = 7;
  public static final int PARENTHESIS = 8;
  public static final int PREPROCESSOR = 9;
  public static final int TAG = 10;
  public static final int ATTRIBUTE = 11;
  public static final int SYSTEM = 12;
  public static final int ERROR = 13;
  public static final int CATEGORY_COUNT = 14; /* number of categories */

  /** ID for additional, related categories of syntax highlighting. */
  public static final int MULTI_COMMENT = CATEGORY_COUNT;
  public static final int NON_SYNTAX = CATEGORY_COUNT + 1;

  /** a basic color palette */
  public static final Color purple = new Color (160, 32, 240);
  public static final Color green = new Color (34, 139, 34);
  public static final Color PALETTE[] =
    { Color.black, Color.red, Color.orange, Color.yellow, green, Color.cyan, Color.blue,
      purple, Color.red.darker(), Color.orange.darker(), Color.yellow.darker(),
      green.darker(), Color.cyan.darker(), Color.blue.darker(), purple.darker(),
      Color.black, Color.gray, Color.lightGray, Color.white };

  /** descriptive names for each category in the document */
  static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.syntax.resources.RES_Syntax");
  public static final String sCategoryName[] =
  { sRes.getString("highlighter.Text"), /* color-attribute index: 0 */
    sRes.getString("highlighter.Keyword"), /* 1 */
    sRes.getString("highlighter.Identifier"), /* 2 */
    sRes.getString("highlighter.Comment"), /* 3 */
    sRes.getString("highlighter.String"), /* 4 */
    sRes.getString("highlighter.UnterminatedString"), /* 5 */
    sRes.getString("highlighter.Number"), /* 6 */
    sRes.getString("highlighter.Operator"), /* 7 */
    sRes.getString("highlighter.Parenthesis"), /* 8 */
    sRes.getString("highlighter.Preprocessor"), /* 9 */
    sRes.getString("highlighter.Tag"), /* 10 */
    sRes.getString("highlighter.Attribute"), /* 11 */
    sRes.getString("highlighter.System"), /* 12 */
    sRes.getString("highlighter.Error") }; /* 13 */
  /** name for each category of text not described in sCategoryName */
  public static final String sMultiCommentName="Multiline Comment";
  public static final String sNonSyntaxName="Non-Markup";

  /** default color for each category, indexed by the category constants */
  private static final Color sDefaultColors[] =
  { PALETTE[0], PALETTE[6], PALETTE[13], PALETTE[4], PALETTE[8], PALETTE[7], PALETTE[6],
    PALETTE[0], PALETTE[0], PALETTE[16], PALETTE[13], PALETTE[7], PALETTE[9], PALETTE[1] };

  /** mapping from token IDs to document categories */
  protected static final int sCategoryForToken[] =
  { TEXT,                   /* 0 */
    TEXT,                   /* 1 */
    TEXT,                   /* 2 */
    KEYWORD,                /* 3 */
    TEXT,                   /* 4 */
    KNOWN_IDENTIFIER,       /* 5 */
    COMMENT,                /* 6 */
    MULTI_COMMENT,          /* 7 */
    STRING,                 /* 8 */
    UNTERM_STRING,          /* 9 */
    NUMBER,                 /* 10 */
    OPERATOR,               /* 11 */
    PARENTHESIS,            /* 12 */
    PARENTHESIS,            /* 13 */
    PREPROCESSOR,           /* 14 */
    TAG,                    /* 15 */
    ATTRIBUTE,              /* 16 */
    SYSTEM,                 /* 17 */
    ERROR,                  /* 18 */
    TEXT,                   /* 19 */
    NON_SYNTAX,             /* 20 */
  };

  /** the token IDs that go in each document category */
  private static final int sTokensForCategory[][] =
  { { 1, 2, 4, 19, 20 },
    { 3 },
    { 5 },
    { 6, 7 },
    { 8 },
    { 9 },
    { 10 },
    { 11 },
    { 12, 13 },
    { 14 },
    { 15 },
    { 16 },
    { 17 },
    { 18 }, };

  public static boolean isRelevantCategory (SyntaxDefinition def, int category)
  {
    for (int i = 0; i < sTokensForCategory[category].length; ++i)
    {
      if (SyntaxScanner.isRelevantType (def, sTokensForCategory[category][i]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Query whether an attribute set corresponds to a comment.
   * @param a the character's associated attributes
   */
  public static boolean isCommentMarking (AttributeSet a)
  {
    String name = (String) a.getAttribute (AttributeSet.NameAttribute);
    // Names are compared by identity, not equals(). Only the String objects this class stores as
    // style and attribute names match, so an equal string from elsewhere is not taken as a comment
    // marking.
    return ((name == sMultiCommentName) || (name == sCategoryName[COMMENT]));
  }

  /**
   * True if the attributes do not mark non-markup text.
   */
  public static boolean isMarkupMarking (AttributeSet a)
  {
    // Identity comparison as in isCommentMarking. A missing name attribute counts as markup.
    return ((String) a.getAttribute (AttributeSet.NameAttribute) != sNonSyntaxName);
  }

  /**
   * A set of presentation options for a SyntaxHighlighter --
   * an overall enabled switch and an AttributeSet for each
   * syntactic category.
   */
  public static class Options
  {
    /**
     * There are only CATEGORY_COUNT slots. The multi-comment and non-syntax styles are derived
     * from COMMENT and TEXT in optionsChanged.
     */
    MutableAttributeSet[] fAttributes = new MutableAttributeSet[CATEGORY_COUNT]; /* color attributes */
    boolean fEnabled = true; /* overall enable flag for syntax highlighting */
    /**
     * Holds SyntaxHighlighter instances. The copy constructor does not carry them over.
     */
    Vector fListeners = new Vector ();

    /**
     * Set up default options.
     */
    public Options()
    {
      this(sDefaultColors);
    }

    /**
     * Make a copy of an other Options instance.
     */
    public Options(Options o)
    {
      for (int i = 0; i < fAttributes.length; ++i)
      {
        fAttributes[i] = new SimpleAttributeSet(o.fAttributes[i]);
      }
      fEnabled = o.fEnabled;
    }

    /**
     * Set up options with a set of colors.
     * @param colors the color for each document category, indexed by the category constants,
     *    such that fAttributes[i] = colors[i], where i ranges over 0 to (CATEGORY_COUNT-1).
     */
    public Options(Color[] colors)
    {
      // colors must have exactly CATEGORY_COUNT entries. sDefaultColors has 14.
      Assert._assert(colors.length == CATEGORY_COUNT);
      for (int i = 0; i < colors.length; ++i)
      {
        fAttributes[i] = new SimpleAttributeSet();
        StyleConstants.setForeground(fAttributes[i], colors[i]);
        // Tags each set with the same name object as its style, which the identity checks in
        // isCommentMarking and mark() rely on.
        fAttributes[i].addAttribute (AttributeSet.NameAttribute, sCategoryName[i]);
      }
    }

    /**
     * Set up options with fully general attribute sets.
     * @param attributes the attributes for each document category, indexed by the category constants
     */
    public Options(AttributeSet[] attributes)
    {
      // attributes.length must equal CATEGORY_COUNT. A longer array throws
      // ArrayIndexOutOfBoundsException, and a shorter one leaves null slots that fail on later
      // use. fEnabled stays true.
      for (int i = 0; i < attributes.length; ++i)
      {
        fAttributes[i] = new SimpleAttributeSet(attributes[i]);
      }
    }

    /**
     * Make this instance's state identical to that of the supplied Options.
     */
    public void copy(Options other)
    {
      // addAttributes merges, so keys absent from other keep their old values here.
      setAttributes(other.fAttributes);
      fEnabled = other.fEnabled;
      NotifyListeners();
    }

    public MutableAttributeSet getAttributes(int category)
    {
      // Returns a copy. Changing it neither alters these options nor notifies listeners.
      return new SimpleAttributeSet(fAttributes[category]);
    }

    public MutableAttributeSet[] getAttributes()
    {
      MutableAttributeSet[] a = new MutableAttributeSet[fAttributes.length];
      for (int i = 0; i < fAttributes.length; ++i)
      {
        a[i] = new SimpleAttributeSet(fAttributes[i]);
      }
      return a;
    }

    public void setAttributes(int category, AttributeSet a)
    {
      fAttributes[category].addAttributes (a);
      NotifyListeners();
    }

    public void setAttributes(AttributeSet[] a)
    {
      // a needs at least CATEGORY_COUNT entries, and absent keys keep their old values.
      for (int i = 0; i < fAttributes.length; ++i)
      {
        fAttributes[i].addAttributes (a[i]);
      }
      NotifyListeners();
    }

    public void setColor(int category, Color c)
    {
      // Single-category setters notify only on a real change. The array forms always notify.
      if (!StyleConstants.getForeground(fAttributes[category]).equals(c))
      {
        StyleConstants.setForeground(fAttributes[category], c);
        NotifyListeners();
      }
    }

    public void setColor(Color c[])
    {

      for (int i = 0; i < fAttributes.length; ++i)
      {
        StyleConstants.setForeground(fAttributes[i], c[i]);
      }
      NotifyListeners();
    }

    public void setBold(int category, boolean b)
    {
      if (b != StyleConstants.isBold(fAttributes[category]))
      {
        StyleConstants.setBold(fAttributes[category], b);
        NotifyListeners();
      }
    }

    public void setBold(boolean b[])
    {

      for (int i = 0; i < fAttributes.length; ++i)
      {
        StyleConstants.setBold(fAttributes[i], b[i]);
      }
      NotifyListeners();
    }

    public void setItalic(int category, boolean b)
    {
      if (b != StyleConstants.isItalic(fAttributes[category]))
      {
        StyleConstants.setItalic(fAttributes[category], b);
        NotifyListeners();
      }
    }

    public void setItalic(boolean b[])
    {

      for (int i = 0; i < fAttributes.length; ++i)
      {
        StyleConstants.setItalic(fAttributes[i], b[i]);
      }
      NotifyListeners();
    }

    public void setEnabled(boolean b)
    {
      if (b == fEnabled)
      {
        return;
      }
      fEnabled = b;
      NotifyListeners();
    }

    public void addListener(SyntaxHighlighter it)
    {
      fListeners.addElement(it);
    }

    public void removeListener(SyntaxHighlighter it)
    {
      fListeners.removeElement(it);
    }

    void NotifyListeners()
    {
      // Each listener ignores the call unless these are its current options.
      for (int i = 0; i < fListeners.size(); ++i)
      {
        ((SyntaxHighlighter) fListeners.elementAt(i)).optionsChanged(this);
      }
    }
  }

  /**
   * Shared by every highlighter built with the no-argument constructor. A change made through
   * getOptions() on one restyles all of them.
   */
  private static final Options sDefaultOptions = new Options();

  /**
   * A language-defining SyntaxScanner instance for the document.
   * If this reads any type of markup, this affects the approach to
   * ignoring embedded comments and completely not-syntax-highlighted regions
   */
  protected SyntaxScanner fScanner;

  /**
   * The number of characters in the start set for a multi-line comment.
   */
  protected int fMultiCommentStartLength;

  /**
   * A reader for this highlighter.
   */
  protected DocumentReader fReader = new DocumentReader();

  /**
   * A set of presentation options shared with an external agent
   * and a presentation option listener.
   */
  protected Options fOptions;

  /**
   * A character escaping continuation from one preprocessor line to another
   */
  protected char fContinueChar;

  /**
   * True if the current language is a markup language
   */
  protected boolean fIsMarkupLanguage;

  /**
   * The set of styles used for each category by this highlighter.
   */
  protected StyleContext fStyleContext = new StyleContext();

  /**
   * The style set by this SyntaxHighlighter for each category of text.
   * Initialized to the default attributes.
   */
  protected Style[] fStyle = new Style[CATEGORY_COUNT];

  /**
   * The default style set by this SyntaxHiglighter for multiline comments.
   * Initialized to the default comment attributes;
   */
  protected Style fMultiCommentStyle;

  /**
   * The default style set by this SyntaxHiglighter for text that should not be
   * marked with syntax highlighting.
   * Initialized to the default text attributes;
   */
  protected Style fNonSyntaxStyle;

  /**
   * Syntax highlighter with default options and no syntax definition --
   * nothing is marked until setDefinition is called.
   */
  public SyntaxHighlighter()
  {
    this(sDefaultOptions);
  }

  /**
   * Syntax highlighter with a supplied options set.  Nothing is marked
   * until setDefinition is called.
   * @param options the options set, containing a color for each document category,
   * an on/off switch for syntax highlighting, and a list of listeners to notify
   * when the options change.
   */
  public SyntaxHighlighter(Options options)
  {
    // Styles must exist before setOptions, because optionsChanged writes into them.
    for (int i = 0; i < fStyle.length; ++i)
    {
      // Each style is named with the same String object as its category name, so identity checks
      // on the name attribute match.
      fStyle[i] = fStyleContext.addStyle (sCategoryName[i], null);
    }
    fMultiCommentStyle = fStyleContext.addStyle (sMultiCommentName, null);
    fNonSyntaxStyle = fStyleContext.addStyle (sNonSyntaxName, null);
    setOptions (options);
  }

  /**
   * Sets the SyntaxDefinition used to scan text; null disables marking.
   * The document is not re-marked.
   */
  public void setDefinition(SyntaxDefinition d)
  {
    // A null definition leaves fIsMarkupLanguage and fMultiCommentStartLength as they were. mark
    // and htmlMark return early while fScanner is null.
    if (d == null)
    {
      fScanner = null;
      fContinueChar = 0;
    }
    else
    {
      fScanner = SyntaxScanner.create(d);
      fIsMarkupLanguage = d.isMarkupLanguage();
      fMultiCommentStartLength = d.fMultiLineCommentStart.length;
      fContinueChar = d.fPreprocessorContinue;
    }
  }

  /**
   * Return the options instance used to indicate overall enabled/disabled state
   * and per-category colors.
   */
  public Options getOptions()
  {
    return fOptions;
  }

  /**
   * Fetch the style context in which this highlighter works.
   */
  public StyleContext getStyleContext()
  {
    return fStyleContext;
  }

  /** All category styles will be influenced by the options set. */
  public void setOptions(Options o)
  {
    if (fOptions != null)
    {
      // Detach from the previous options first, so their later changes no longer restyle this
      // highlighter. With null options, the styles keep their last values.
      fOptions.removeListener(this);
    }
    fOptions = o;
    if (o != null)
    {
      o.addListener(this);
      optionsChanged(o);
    }
  }

  void optionsChanged(Options o)
  {
    // Calls from options other than the current ones are ignored.
    if (o != fOptions)
    {
      return;
    }
    if (!o.fEnabled)
    {
      /* If syntax highlighting is not enabled, then the options color
       * attributes are ignored.  Instead, set each style to the color
       * found in our first style.  Setting the style changes the styles
       * of document elements already using that style.  If the color in our
       * first style is black we wind up with black text with no syntax highlighting --
       * a very plain document indeed.  We also use the font properties of our
       * first style as the default property for all colors.
       */
      Color c0 = StyleConstants.getForeground(fStyle[0]);
      boolean b0 = StyleConstants.isBold(fStyle[0]);
      boolean i0 = StyleConstants.isItalic(fStyle[0]);
      for (int i = 0; i < fStyle.length; ++i)
      {
        StyleConstants.setForeground(fStyle[i], c0);
        StyleConstants.setBold(fStyle[i], b0);
        StyleConstants.setItalic(fStyle[i], i0);
      }
      StyleConstants.setForeground(fMultiCommentStyle, c0);
      StyleConstants.setBold(fMultiCommentStyle, b0);
      StyleConstants.setItalic(fMultiCommentStyle, i0);
      StyleConstants.setForeground(fNonSyntaxStyle, c0);
      StyleConstants.setBold(fNonSyntaxStyle, b0);
      StyleConstants.setItalic(fNonSyntaxStyle, i0);
      return;
    }

    /*
     * We always set the style attributes to contain the vaules indicated in
     * the options.
     */
    for (int i = 0; i < fStyle.length; ++i)
    {
      // Only categories whose style differs from the options are touched. After a disabled period
      // they differ, so they are restored. The multi-comment and non-syntax styles follow only
      // when COMMENT or TEXT changes.
      if (!fStyle[i].isEqual(o.fAttributes[i]))
      {
        fStyle[i].addAttributes (o.fAttributes[i]);
        if (i == COMMENT)
        {
          fMultiCommentStyle.addAttributes(o.fAttributes[i]);
          // The comment attributes copied from the options carry the COMMENT name, so the
          // multi-comment name is put back afterwards. mark() and isCommentMarking tell the two
          // apart only by this name.
          fMultiCommentStyle.addAttribute(AttributeSet.NameAttribute, sMultiCommentName);
        }
        else if (i == TEXT)
        {
          fNonSyntaxStyle.addAttributes(o.fAttributes[i]);
          // Non-markup text copies the TEXT attributes but must keep its own name, which
          // isMarkupMarking and mark() test.
          fNonSyntaxStyle.addAttribute(AttributeSet.NameAttribute, sNonSyntaxName);
        }
      }
    }
  }

  /**
   * Highlights text in a LinedStyledDocument.
   * Examines source text within a region and applies syntax highlighting to the characters of
   * that region.  Before marking the text, if the first line of the region does not start the
   * document, mark() looks at the style of the first character of that line.  If it's the style
   * used for multi-line comment, mark() locates the end of the comment and marks that part of
   * the document as a comment too.
   */
  public void mark(LinedStyledDocument doc, int documentStart, int documentEnd)
  {
    int start;
    int end;
    int lineStart;
    int lineEnd;
    int mark;
    int currCategory;
    Object def;

    if (fScanner == null)
    {
      return;
    }
    // Equal bounds are allowed and mark the single line holding that offset.
    if (documentStart > documentEnd)
    {
      throw new IllegalArgumentException();
    }
    start = doc.lineFromOffset(documentStart);
    end = doc.lineFromOffset(documentEnd);
    // The region is widened to whole lines.
    lineStart = doc.getLineStart(start);
    lineEnd = doc.getLineEnd(end);
    fReader.setDocument(doc);

    // flags to indicate whether the character after this region is in a multi-line comment
    // or in markup.
    boolean lastInComment = false;
    boolean lastInMarkup = false;

    // A region at the document start has no preceding comment or markup state to inherit.
    if (lineStart > 0)
    {
      // check whether the region starts inside a multi-line comment or markup, so that it
      // appears consistent after we highlight any new multi-line comment that might precede
      // or follow it.
      String previousWasName = (String) doc.getCharacterElement (lineStart).getAttributes()
      .getAttribute (AttributeSet.NameAttribute);
      // Identity comparison with the stored multi-comment name.
      boolean previousWasComment = previousWasName == sMultiCommentName;
      // In a markup language, any name other than the non-syntax one, including none, counts as
      // inside markup.
      boolean previousWasMarkup = fIsMarkupLanguage && !previousWasComment && previousWasName != sNonSyntaxName;
      if (previousWasComment && (lineStart > -fMultiCommentStartLength))
      {
        // the character in question is part of a multi-line comment.
        previousWasComment = ((String) doc.getCharacterElement(lineStart - fMultiCommentStartLength).getAttributes()
          .getAttribute(AttributeSet.NameAttribute) == sMultiCommentName);
        fReader.setPosition(lineStart);
        fScanner.setSource(fReader, lineStart);
        try
        {
          mark = fScanner.getEndOfComment();
        }
        catch (IOException e)
        {
          return;
        }
        // mark any new comment, up to and including its terminator as a comment.
        doc.setCharacterAttributes(lineStart, fScanner.getTokenLength(), fMultiCommentStyle, true);
        // Marking resumes just past the offset returned by getEndOfComment, since the text up to
        // it has just been styled as a multi-line comment.
        lineStart = mark + 1;
      }
      // in markup we re-mark from the start of the document, stepping back one element at a time
      while (previousWasMarkup && lineStart > 0)
      {
        Element e = doc.getCharacterElement (lineStart);
        String name = (String) e.getAttributes().getAttribute (AttributeSet.NameAttribute);
        // Stepping to one before the element's start, clamped at 0, means this loop stops only at
        // offset 0. So in a markup language, whenever the region starts inside markup, the whole
        // prefix is scanned again.
        lineStart = e.getStartOffset() - 1;
        if (lineStart < 0)
        {
          lineStart = 0;
        }
      }
      lastInComment = previousWasComment || previousWasMarkup;
      if (lastInComment)
      {
        // Extends the range one character past the last line, so the character after the region is
        // scanned with the state carried in from the start.
        lineEnd ++;
      }
      // is the terminal character part of a multi-line comment?
      Element e = doc.getCharacterElement(lineEnd);
      String lastIsName = (String) e.getAttributes().getAttribute(AttributeSet.NameAttribute);
      // lastInComment is recomputed here from the character at lineEnd, replacing the value taken
      // from the region's first line.
      lastInComment = lastIsName == sMultiCommentName;
      lastInMarkup = fIsMarkupLanguage && !lastInComment && lastIsName != sNonSyntaxName;
      // When the region did not start inside a comment or markup, lineEnd grows by one more
      // character and the start is pulled back over continued preprocessor lines.
      if (!previousWasComment && !previousWasMarkup)
      {
        /* expand the area being marked  back over any multiline continued preprocessor lines,
         * irrespective of whether the multiline preprocessor is in a multi-line comment
         */
        lineEnd ++;
        fReader.setPosition(lineStart);
        int iLine = start - 1;
        while (iLine >= 0 && lineStart > 2 && fContinueChar != 0)
        {
          fReader.setPosition(lineStart - 2);
          try
          {
            // The character two before lineStart is the last one of the previous line, just before
            // its line break. For example, if that line ends with the continue character and then
            // a newline, the region start moves back to that line's start, and this repeats for
            // each chained line. A zero continue character turns this off.
            if (fReader.read() == fContinueChar)
            {
              lineStart = doc.getLineStart(iLine);
              iLine--;
            }
            else
            {
              break;
            }
          }
          catch (IOException e1)
          {
            break;
          }
        }
      }
    }
    fReader.setPosition(lineStart);
    fScanner.setSource(fReader, lineStart);
    start = lineStart;
    end = lineStart;
    currCategory = -1;
    def = null;
    boolean isFirstToken = true;
    boolean inComment = false;
    // The loop below may run past lineEnd. It keeps scanning while the comment or markup state of
    // the current run differs from the state recorded for the character after the region. An edit
    // that opens or closes a multi-line comment therefore re-marks following text until the two
    // states agree.
    boolean inMarkup = false;
    // Invariant: start and end track the boundaries of the current styled run, everything before
    // start must be classified already.
    while ((fScanner.getNextStart() < lineEnd) || (lastInComment != inComment) || (lastInMarkup != inMarkup))
    {
      int token;
      try
      {
        token = fScanner.getNextToken();
      }
      catch (IOException e)
      {
        return;
      }
      // Tokens must lie in 0..20. The lookup runs before the end-of-input check, which works
      // because token 0 maps to TEXT.
      int category = sCategoryForToken[token];
      if (token == 0)
      {
        break; /* done -- set attributes of current block after the loop. */
      }
      if (isFirstToken)
      {
        // the first token initializes the current run's category and end.
        currCategory = category;
        inComment = category == MULTI_COMMENT;
        inMarkup = fIsMarkupLanguage && (category != NON_SYNTAX);
        isFirstToken = false;
        // end is the inclusive offset of the token's last character. A token starting at 10 with
        // length 3 gives end 12.
        end = fScanner.getTokenStart() + fScanner.getTokenLength() - 1;
      }
      if (category != currCategory)
      {
        // ends a region of a particular category.  Don't color the current token yet.
        // recolor the block here
        Style att; //attribute(s) for the block
        if (inComment)
        {
          att = fMultiCommentStyle;
        }
        else
        {
          if (fIsMarkupLanguage && !inMarkup)
          {
            att = fNonSyntaxStyle;
          }
          else
          {
            att = fStyle[currCategory];
          }
        }
        // Bounds are inclusive, so start 5 and end 12 style 8 characters. The replace flag drops
        // whatever attributes those characters had.
        doc.setCharacterAttributes(start, end - start + 1, att, true);
        // start the next run at the current token.
        start = fScanner.getTokenStart();
        currCategory = category;
        inComment = (currCategory == MULTI_COMMENT);
        inMarkup = fIsMarkupLanguage && (category != NON_SYNTAX);
      }
      // this is now the last character of the current block.
      end = fScanner.getTokenStart() + fScanner.getTokenLength() - 1;
    }
    // redraw the last chunk of text
    if (start != -1 && currCategory != -1)
    {
      Style att;
      if (inComment)
      {
        att = fMultiCommentStyle;
      }
      else
      {
        if (fIsMarkupLanguage && !inMarkup)
        {
          att = fNonSyntaxStyle;
        }
        else
        {
          att = fStyle[currCategory];
        }
      }
      doc.setCharacterAttributes(start, end - start + 1, att, true);
    }
  }

  /**
   * Remove all syntax-highlighting attributes from a region.
   */
  public void unmark(LinedStyledDocument doc, int start, int end)
  {
    // end is inclusive. The replace flag strips every attribute, leaving only the TEXT style.
    doc.setCharacterAttributes(start, end - start + 1, fStyle[TEXT], true);
  }

  /**
   * A convenience function to do syntax highlighting of an
   * entire document as HTML.  The syntax highlighting used
   * is the same as was used for mark() calls made
   * so far for this SyntaxHighlighter instance with its active SyntaxDefinition.
   * @param source The source text to be highlighted
   * @return a string of HTML text describing the structure of this document.
   */
  public String htmlMark (String source)
  {
    return htmlMark (source, null);
  }

  /**
   * A convenience function to do syntax highlighting of an
   * entire document as HTML.  The syntax highlighting used
   * is the same as was used for mark() calls made
   * so far for this SyntaxHighlighter instance.
   * @param source The source text to be highlighted
   * @param styles An out parameter for the set of AttributeSets describing categories
   * of text marked by the scanning.
   * @return a string of HTML text describing the structure
   * of this document, or the original text if this document cannot
   * be scanned.
   */
  public String htmlMark(String source, Vector styles)
  {
    int start;
    int end;
    int currCategory;
    Object def;

    if (fScanner == null)
    {
      // With no definition, the text comes back unchanged rather than as HTML.
      return source;
    }

    StringReader reader = new StringReader(source);
    StringWriter writer = new StringWriter();
    HTMLWriter htmlWriter = new HTMLWriter(writer);

    fScanner.setSource(reader, 0);
    start = 0;
    end = 0;
    currCategory = -1;
    def = null;
    boolean isFirstToken = true;
    while (true)
    {
      int category;
      int token;
      try
      {
        token = fScanner.getNextToken();
      }
      catch (IOException e)
      {
        // Any failure returns the original source, and partial HTML is discarded.
        return source;
      }
      category = sCategoryForToken[token];
      if (token == 0)
      {
        break; /* done -- set attributes of current block after the loop. */
      }
      if (isFirstToken)
      {
        // the first token initializes the current run's category.
        currCategory = category;
        isFirstToken = false;
      }
      else if (category != currCategory)
      {
        // ends a region of a particular category.  Don't color the current token yet.
        // write a chunk of the HTML output
        Style atts;
        // Unlike mark(), the style is chosen from the run's category alone.
        if (currCategory == MULTI_COMMENT)
        {
          atts = fMultiCommentStyle;
        }
        else if (currCategory == NON_SYNTAX)
        {
          atts = fNonSyntaxStyle;
        }
        else
        {
          atts = fStyle[currCategory];
        }
        try
        {
          htmlWriter.setAttributes(atts);
          htmlWriter.write(source, start, end - start + 1);
          // Each style is reported once, however many runs use it.
          if ((styles != null) && !styles.contains(atts))
          {
            styles.addElement(atts);
          }
        }
        catch (IOException e)
        {
          return source;
        }
        // start the next run at the current token.
        start = fScanner.getTokenStart();
        currCategory = category;
      }
      // this is now the last character of the current block.
      end = fScanner.getTokenStart() + fScanner.getTokenLength() - 1;
    }
    if (start != -1 && currCategory != -1)
    {
      // write the last chunk of HTML output
      Style atts;
      if (currCategory == MULTI_COMMENT)
      {
        atts = fMultiCommentStyle;
      }
      else if (currCategory == NON_SYNTAX)
      {
        atts = fNonSyntaxStyle;
      }
      else
      {
        atts = fStyle[currCategory];
      }
      try
      {
        // Clamps the last run to the source so the write stays in bounds. start <= end then skips
        // an empty final run.
        if (end >= source.length())
        {
          end = source.length() - 1;
        }
        if (start <= end)
        {
          htmlWriter.setAttributes(atts);
          htmlWriter.write(source, start, end - start + 1);
          if ((styles != null) && !styles.contains(atts))
          {
            styles.addElement(atts);
          }
        }
      }
      catch (IOException e)
      {
        return source;
      }
    }
    try
    {
      htmlWriter.close();
    }
    catch (IOException e)
    {
      return source;
    }
    return writer.toString();
  }
}
