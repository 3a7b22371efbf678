/*
 * Builds the editor's language preferences page, where a combo box picks one of four languages and
 * a CardLayout shows that language's options card. The M card is built in the constructor, while
 * the C/C++, Java and HTML cards are built the first time their name is chosen, so their widget
 * fields stay null until then. Each widget is seeded from EditorOptions, and the color pickers,
 * method-style combos and highlighting checkboxes also update a read-only SyntaxTextPane preview
 * as they change. createPrefsPanel keeps the newest instance in a static field, and
 * commitPrefsChanges(true) writes that instance's widgets back through saveOptions, skipping any
 * card that was never built.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.ccode.CPPKit;
import com.mathworks.widgets.text.html.HTMLKit;
import com.mathworks.widgets.text.java.JavaKit;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.EditorKit;

/**
 * The constructor is private, so instances come from createPrefsPanel, which also records the
 * instance that commitPrefsChanges later saves.
 */
public class EditorPrefsLanguagePanel extends MJPanel {
    /**
     * Newest panel from createPrefsPanel; while it is null, commitPrefsChanges does nothing.
     */
    private static EditorPrefsLanguagePanel sPrefsPanel = null;
    /**
     * Loaded once when the class initializes; it supplies shared captions such as keywords,
     * comments and strings, plus the area name used to open the colors page. If the bundle cannot
     * be found, getBundle throws MissingResourceException and class initialization fails.
     */
    static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    /* GUI components defined */    
    private MJComboBox fLanguageCombo;
    /**
     * The M widgets are created eagerly in createMPanel, which is why saveOptions reads them
     * without null checks.
     */
    private MJCheckBox fEnableMHighlighting;
    private MJButton fSetMColors;
    /**
     * These three share one ButtonGroup, so at most one is selected; saveOptions turns the
     * selected one into the string "NoIndent", "BlockIndent" or "SmartIndent".
     */
    private MJRadioButton fMNoIndent;
    private MJRadioButton fMBlockIndent;
    private MJRadioButton fMSmartIndent;
    
    /**
     * Function indent choices, grouped apart from the Enter key choices and saved as
     * "ClassicFunctionIndent", "MixedFunctionIndent" or "AllFunctionIndent".
     */
    private MJRadioButton fMFunctionClassicIndent;
    private MJRadioButton fMFunctionMixedIndent;
    private MJRadioButton fMFunctionAllIndent;
    
    private MJLabel fMaxWidthLabel;
    /**
     * Holds Integer values from 1 to 160 in steps of 5; saveOptions unboxes its value as the
     * maximum comment width.
     */
    private MJSpinner fMaxWidthSpinner;
    private MJLabel fMaxWidthIntLabel;
    
    private MJCheckBox fAutowrapCheckbox;
    
    /**
     * The Java, C and HTML widgets below stay null until their card is first shown; saveOptions
     * and commitPrefsChanges test them for null before use.
     */
    private MJCheckBox fEnableJavaHighlighting;
    private MJCheckBox fEnableCHighlighting;
    private MJCheckBox fEnableHTMLHighlighting;
    
    private MJRadioButton fJavaNoIndent;
    private MJRadioButton fJavaBlockIndent;
    private MJRadioButton fJavaSmartIndent;
    private MJRadioButton fCNoIndent;
    private MJRadioButton fCBlockIndent;
    private MJRadioButton fCSmartIndent;
    /**
     * Each picker is seeded from the stored EditorOptions color and, once its card exists,
     * forwards changes to the matching preview pane through a ColorPickerActionListener.
     */
    private ColorPicker fJavaCommentPicker;
    private ColorPicker fJavaErrorPicker;
    private ColorPicker fJavaKeywordsPicker;
    private ColorPicker fJavaStringPicker;
    private ColorPicker fJavaCharPicker;
    private ColorPicker fCCommentPicker;
    private ColorPicker fCErrorPicker;
    private ColorPicker fCKeywordsPicker;
    private ColorPicker fCStringPicker;
    private ColorPicker fCCharPicker;
    private ColorPicker fCPreprocesorPicker;
    private ColorPicker fHTMLTagPicker;
    private ColorPicker fHTMLErrorPicker;
    private ColorPicker fHTMLArgumentPicker;
    private ColorPicker fHTMLValuePicker;
    private ColorPicker fHTMLCharPicker;
    private ColorPicker fHTMLDeclarationPicker;
    private ColorPicker fHTMLCommentPicker;
    /**
     * Hold the localized bold, italic and plain captions; the stored values are the tokens "bold",
     * "italic" and "none", translated in both directions by matching the caption text.
     */
    private MJComboBox fJavaMethodCombo;
    private MJComboBox fCMethodCombo;
    
    /**
     * Read-only sample panes created inside the matching create method; the checkbox and combo
     * listeners read these fields at event time, so the panes may be created after those listeners
     * are attached.
     */
    private SyntaxTextPane fJavaPreviewPane;
    private SyntaxTextPane fCPreviewPane;
    private SyntaxTextPane fHTMLPreviewPane;
    
    /**
     * Shared by the constructor and the language combo's listener, which both call show on the
     * same card container.
     */
    private CardLayout fCardLayout;
    
    // Numeric constants
    private static final int VGAP = 5; // Vertical gap between elements of the panel.
    private static final int HGAP = 6; // Horizontal gap between elements of the panel.
    
    // String constants used in the CardLayout and combobox
    private static final String M = "M";
    /**
     * These strings are both the combo items and the card names: the combo listener passes the
     * selected item straight to CardLayout.show, so an item and its card key must be the same
     * string.
     */
    private static final String JAVA = "Java";
    private static final String C = "C/C++";
    private static final String HTML = "HTML";

    // File extension lists
    private MJList fMExtensionList;
    /**
     * Only fMExtensionList is created eagerly; the others stay null until their card is built, and
     * saveExtensions skips a null list, so that language's stored extensions are not written.
     */
    private MJList fJavaExtensionList;
    private MJList fCExtensionList;
    private MJList fHTMLExtensionList;

    /**
     * Private constructor for the preferences panel.
     */
    private EditorPrefsLanguagePanel() {        
        // The constructor adds exactly two children to this layout: the language chooser row
        // first, then the card container.
        this.setLayout(new MGridLayout(2, 1, 0, 0, 131072));

        // Initialize the panel that will contain the language selection
        // and the language-specific preferences
        MJPanel defaultPanel = new MJPanel(new GridBagLayout());
        
        // One constraints object serves both cells: the label at column 0 with no extra width,
        // then the combo at column 1 with weightx 1 but fill NONE, so spare width goes to the
        // right of the combo instead of stretching it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, HGAP, VGAP, HGAP);

        MJLabel languageLabel = new MJLabel(EditorApplication.intlString("pref.language.Language"));
        languageLabel.setName("LanguageLabel");
        defaultPanel.add(languageLabel, gbc);

        fLanguageCombo = new MJComboBox();
        fLanguageCombo.setName("LanguageComboBox");
        // A JComboBox with an empty model selects the first item added, so M starts selected,
        // matching the M card shown below; the order of these calls is the order the user sees.
        fLanguageCombo.addItem(M);
        fLanguageCombo.addItem(C);
        fLanguageCombo.addItem(JAVA);
        fLanguageCombo.addItem(HTML);
        fLanguageCombo.getAccessibleContext().setAccessibleName( EditorApplication.intlString("pref.language.accLanguages") );
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.NONE;
        defaultPanel.add(fLanguageCombo, gbc);

        // Initialize the panel that will contain the language-specific options
        fCardLayout = new CardLayout();
        // Declared final so the anonymous listener below can add cards to it.
        final MJPanel languagePanel = new MJPanel(fCardLayout);
        // Only the M card exists at first; the other cards are added by the listener when first
        // chosen.
        languagePanel.add(createMPanel(), M);
        fCardLayout.show(languagePanel, M);

        // Add an action listener to the combo box to show options for the
        // selected language.
        fLanguageCombo.addActionListener(new ActionListener() {
            // These listener fields record which cards exist, so each card's builder runs at most
            // once and later selections only switch cards.
            private MJPanel cPanel = null;
            private MJPanel javaPanel = null;
            private MJPanel htmlPanel = null;
            public void actionPerformed(ActionEvent e) {
                String item = (String)fLanguageCombo.getSelectedItem();
                // For example, the first selection of "Java" builds the Java card and adds it
                // under key JAVA; selecting Java again skips the builder and only shows the
                // existing card. Choosing M builds nothing because its card already exists.
                if (item.equals(C) && (cPanel == null)) {
                    cPanel = createCPanel();
                    languagePanel.add(cPanel, C);
                }
                else if (item.equals(JAVA) && (javaPanel == null)) {
                    javaPanel = createJavaPanel();
                    languagePanel.add(javaPanel, JAVA);
                }
                else if (item.equals(HTML) && (htmlPanel == null)) {
                    htmlPanel = createHTMLPanel();
                    languagePanel.add(htmlPanel, HTML);
                }
                // Re-reads the selection rather than using item; both hold the same string at this
                // point.
                fCardLayout.show(languagePanel, (String)fLanguageCombo.getSelectedItem());
            }
        });

        // Added in this order so the chooser sits above the option cards.
        this.add(defaultPanel);
        this.add(languagePanel);
    }

    /**
     * Initializes and returns the panel with MATLAB preferences
     */
    private MJPanel createMPanel() {
        // The four children added below are the syntax highlighting section, the two indent
        // columns, the comment formatting section and the file extension list, in that order.
        MJPanel mPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));
                      
        /* Section 1: Syntax Highlighting */
        fEnableMHighlighting = new MJCheckBox();
        fEnableMHighlighting.setName("MSyntaxHighlighting");
        // The helper puts the checkbox in row 0 spanning columns 0 and 1 and sets its initial
        // state, so the button below goes in column 2 of the same row.
        MJPanel mSyntaxHighPanel = createSyntaxHighlightingPanel(fEnableMHighlighting, 
                                                                 EditorOptions.isMSyntaxHighlightingEnabled());
   
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 0, VGAP, HGAP);
        
        // Button that lets the user set colors in the general preferences
        gbc.gridx = 2;
        // weightx 1 with anchor EAST and fill NONE pushes the button to the right edge without
        // widening it.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        fSetMColors = new MJButton(EditorApplication.intlString("pref.language.SetColors"));
        // Must run after the helper has set the checkbox state; setSelected does not fire action
        // events, so the listener below would not correct a button whose initial state was wrong.
        fSetMColors.setEnabled(fEnableMHighlighting.isSelected());
        mSyntaxHighPanel.add(fSetMColors, gbc);
        
        // Keeps the button enabled only while M highlighting is checked.
        fEnableMHighlighting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fSetMColors.setEnabled(fEnableMHighlighting.isSelected());
            }
        });
        
        fSetMColors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // M colors are not edited on this page; the button opens the preferences dialog at
                // the colors area named in the resource bundle.
                MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.colors"));
            }
        });

        mPanel.add(mSyntaxHighPanel);
        
        /* Section 2: Indenting */
        // Enter Key Indent Options
        ButtonGroup selectionGroup = new ButtonGroup();
        
        // Each radio button is selected only if the stored mode equals its string exactly; if the
        // stored string matches none of them, no button is selected and saveOptions leaves the
        // stored M indent mode as it was.
        String currIndentMode = EditorOptions.getMIndentMode();
        
        fMNoIndent = new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
                                       currIndentMode.equals("NoIndent"));
        selectionGroup.add(fMNoIndent);
        fMNoIndent.setName("MNoIndentRB");

        fMBlockIndent = new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
                                          currIndentMode.equals("BlockIndent"));
        selectionGroup.add(fMBlockIndent);
        fMBlockIndent.setName("MBlockIndentRB");
        
        fMSmartIndent = new MJRadioButton(EditorApplication.intlString("pref.language.SmartIndent"),
                                          currIndentMode.equals("SmartIndent"));
        selectionGroup.add(fMSmartIndent);
        fMSmartIndent.setName("MSmartIndentRB");

        // Wraps the three buttons in a titled column using the Enter key caption.
        MJPanel mIndentingPanel = createIndentingPanel(fMNoIndent, fMBlockIndent, fMSmartIndent);
        
        // Panels for the two columns of this section
        MJPanel indentSection = new MJPanel(new GridLayout(1, 2, HGAP, 0));
        // GridLayout gives the Enter key column and the function indent column equal widths.
        indentSection.add(mIndentingPanel);
        
        // Function Indent Options
        ButtonGroup functionIndentButtonGroup = new ButtonGroup();
        
        // Same exact matching as above: an unrecognized stored function mode leaves all three
        // buttons clear.
        String currFunctionIndentMode = EditorOptions.getMFunctionIndentMode();
        
        fMFunctionClassicIndent = new MJRadioButton(EditorApplication.intlString("pref.language.ClassicFunctionIndent"), currFunctionIndentMode.equals("ClassicFunctionIndent"));
        functionIndentButtonGroup.add(fMFunctionClassicIndent);
        fMFunctionClassicIndent.setName("FunctionClassicIndent");

        fMFunctionMixedIndent = new MJRadioButton(EditorApplication.intlString("pref.language.MixedFunctionIndent"),  currFunctionIndentMode.equals("MixedFunctionIndent"));
        functionIndentButtonGroup.add(fMFunctionMixedIndent);
        fMFunctionMixedIndent.setName("FunctionMixedIndent");
        
        fMFunctionAllIndent = new MJRadioButton(EditorApplication.intlString("pref.language.AllFunctionIndent"),  currFunctionIndentMode.equals("AllFunctionIndent"));
        functionIndentButtonGroup.add(fMFunctionAllIndent);
        fMFunctionAllIndent.setName("FunctionAllIndent");
       
        // Calls the generic radio panel directly because this group needs its own title rather
        // than the Enter key caption.
        MJPanel solFuncIndentingPanel = createRadioButtonPanel(fMFunctionClassicIndent,  
                                                                fMFunctionMixedIndent,
                                                                fMFunctionAllIndent,
                                                                EditorApplication.intlString("pref.language.FunctionIndentTitle"));
                
        // Add panels for the two columns of this section
        indentSection.add(solFuncIndentingPanel);
        
        // Add indenting options to the panel
        mPanel.add(indentSection);
        // End Section 2
        
        /* Section 3: Comment Formatting */
        MJPanel commentFormattingPanel = new MJPanel(new GridBagLayout());
        // Comment formatting row: width label, spinner, units label, then the autowrap checkbox at
        // the far right.
        commentFormattingPanel.setBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(), 
                            EditorApplication.intlString("pref.language.CommentFormatting"))); 

        // Comment formatting maximum comment width
        gbc.gridx = 0;
        // The constraints object is reused from the highlighting section, so these resets clear
        // its column 2, EAST and NONE settings before laying out this new panel.
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, HGAP, VGAP, HGAP);
        
        fMaxWidthLabel = new MJLabel(EditorApplication.intlString("pref.language.MaxWidth"));
        fMaxWidthLabel.setName("MaxWidthLabel");
        gbc.gridx = 0;
        gbc.weightx = 0;
        commentFormattingPanel.add(fMaxWidthLabel, gbc);
        // SpinnerNumberModel takes value, minimum 1, maximum 160 and step 5; a stored width
        // outside 1 to 160 makes its constructor throw IllegalArgumentException. From 72 the
        // arrows step to 77 or 67.
        fMaxWidthSpinner = new MJSpinner(new SpinnerNumberModel(EditorOptions.getMaxCommentWidth(), 1, 160, 5));
        fMaxWidthSpinner.setName("MaxWidthInt");

        gbc.gridx = 1;
        // Zero left inset keeps the spinner close to its label.
        gbc.insets = new Insets(0, 0, VGAP, HGAP);
        commentFormattingPanel.add(fMaxWidthSpinner, gbc);
       
        fMaxWidthIntLabel = new MJLabel(EditorApplication.intlString("pref.language.MaxWidthIntLabel"));
        fMaxWidthIntLabel.setName("MaxWidthIntLabel");
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        // The units label takes all the spare width, which pushes the autowrap checkbox in column
        // 3 to the right edge.
        gbc.weightx = 1;
        commentFormattingPanel.add(fMaxWidthIntLabel, gbc);

        // Comment formatting "autowrap comments" checkbox
        fAutowrapCheckbox = new MJCheckBox(EditorApplication.intlString("pref.language.AutoWrapComments"),
                EditorOptions.isAutowrapComments());
        fAutowrapCheckbox.setName("AutoWrapComments");
        gbc.gridx = 3;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        commentFormattingPanel.add(fAutowrapCheckbox, gbc);            
        mPanel.add(commentFormattingPanel);
        
        // Initialize the file extension list
        fMExtensionList = new MJList();
        // The "m-" key loads the list here and is passed again to saveExtensions in saveOptions;
        // both places must use the same key.
        MJPanel mExtensionPanel = createFileExtensionPanel(fMExtensionList, 
                                                    EditorOptions.getFileExtensions(
                                                            "m-"));
        mPanel.add(mExtensionPanel);
        
        return mPanel;
} 
    
    /**
     * Creates the GUI for Java editor preferences, and initializes the syntax coloring preview. Returns the panel
     * containing the Java preferences.
     */
    private MJPanel createJavaPanel() {
        // These locals are assigned once and captured by the checkbox listener below, which
        // enables and disables them together with their pickers.
        MJLabel commentLabel, keywordsLabel, stringLabel, charLabel, errorLabel;
        MJPanel javaPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));
        
       /* Section 1: Syntax Highlighting */
        fEnableJavaHighlighting = new MJCheckBox();
        fEnableJavaHighlighting.setName("JavaSyntaxHighlighting");

        // Panel for the Syntax Highlighting section          
        MJPanel javaHighlightPanel = createSyntaxHighlightingPanel(fEnableJavaHighlighting, 
                                                                    EditorOptions.isJavaSyntaxHighlightingEnabled());
        
        // Row 0 of the highlighting panel holds the checkbox in columns 0 and 1 and, through
        // addMethodCombo, the caption in column 2 and this combo in column 3.
        fJavaMethodCombo = new MJComboBox();
        fJavaMethodCombo.setName("JavaMethodCombo");
        fJavaMethodCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.acc.showMethods"));
        // Stored token such as "none" or "italic"; it seeds both the combo selection and, further
        // down, the preview's method style.
        String currJavaMethodType = EditorOptions.getJavaMethodType();
        addMethodCombo(javaHighlightPanel, fJavaMethodCombo, currJavaMethodType);
        
        fJavaMethodCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Maps the localized caption back to a token; any caption other than plain or
                // italic, including bold, sends "bold".
                String item = (String)fJavaMethodCombo.getSelectedItem();
                if (item.equals(EditorApplication.intlString("prefs.language.plain"))) {
                    fJavaPreviewPane.setJavaMethodType("none", false);
                }
                else if (item.equals(EditorApplication.intlString("prefs.language.italic"))) {
                    fJavaPreviewPane.setJavaMethodType("italic", false);
                }
                else {
                    fJavaPreviewPane.setJavaMethodType("bold", false);
                }
            }
        });
    
        // The same localized text is used for the visible label and for the picker's accessible
        // name built in createColorPicker.
        keywordsLabel = new MJLabel(sPrefsRes.getString("gpcp.keywords"));
        fJavaKeywordsPicker = createColorPicker(EditorOptions.getJavaKeywordsColor(),
                                                sPrefsRes.getString("gpcp.keywords"));
        fJavaKeywordsPicker.setName("JavaKeywords");
                
        commentLabel = new MJLabel(sPrefsRes.getString("gpcp.comments"));
        fJavaCommentPicker = createColorPicker(EditorOptions.getJavaCommentColor(),
                                                sPrefsRes.getString("gpcp.comments"));
        fJavaCommentPicker.setName("JavaComments");
             
        stringLabel = new MJLabel(sPrefsRes.getString("gpcp.strings"));
        fJavaStringPicker = createColorPicker(EditorOptions.getJavaStringColor(),
                                                sPrefsRes.getString("gpcp.strings"));
        fJavaStringPicker.setName("JavaStrings");
                
        errorLabel = new MJLabel(EditorApplication.intlString("prefs.language.badChar"));
        fJavaErrorPicker = createColorPicker(EditorOptions.getJavaErrorsColor(),
                                         EditorApplication.intlString("prefs.language.badChar"));
        fJavaErrorPicker.setName("JavaErrors");
                
        charLabel = new MJLabel(EditorApplication.intlString("prefs.language.chars"));
        fJavaCharPicker = createColorPicker(EditorOptions.getJavaCharColor(),
                                               EditorApplication.intlString("prefs.language.chars"));
        fJavaCharPicker.setName("JavaChars");

        // The labels and pickers arrays are parallel: addColorPickers pairs labels[i] with
        // pickers[i], so both must list the categories in the same order.
        MJLabel[] javaLabels = new MJLabel[]{ keywordsLabel, commentLabel, stringLabel, errorLabel, charLabel };
                                             
        ColorPicker[] javaPickers = new ColorPicker[]{fJavaKeywordsPicker, fJavaCommentPicker, 
                                                      fJavaStringPicker, fJavaErrorPicker, fJavaCharPicker };                                             
        // Five pairs fill grid rows 1 to 3, two pairs per row with the fifth alone on row 3, which
        // leaves row 4 free for the preview.
        addColorPickers(javaHighlightPanel, javaLabels, javaPickers);
        
        // Reflects the state set by createSyntaxHighlightingPanel; the pickers and labels start
        // greyed out when highlighting is stored as disabled.
        boolean initEnable = fEnableJavaHighlighting.isSelected();
        fJavaKeywordsPicker.setEnabled(initEnable);
        fJavaErrorPicker.setEnabled(initEnable);
        fJavaStringPicker.setEnabled(initEnable);
        fJavaCharPicker.setEnabled(initEnable);
        fJavaCommentPicker.setEnabled(initEnable);
        keywordsLabel.setEnabled(initEnable);
        errorLabel.setEnabled(initEnable);
        stringLabel.setEnabled(initEnable);
        charLabel.setEnabled(initEnable);
        commentLabel.setEnabled(initEnable);
        
        // Add a listener to the checkbox that determines whether to enable Java syntax highlighting
        fEnableJavaHighlighting.addActionListener(new ActionListener() {
            // Toggles all five pickers and labels and the preview's highlighting; when enabling,
            // it also pushes every current picker color into the preview through
            // setJavaPreviewColors.
            public void actionPerformed(ActionEvent e) {
                boolean enable = fEnableJavaHighlighting.isSelected();
                fJavaKeywordsPicker.setEnabled(enable);
                fJavaErrorPicker.setEnabled(enable);
                fJavaStringPicker.setEnabled(enable);
                fJavaCharPicker.setEnabled(enable);
                fJavaCommentPicker.setEnabled(enable);
                keywordsLabel.setEnabled(enable);
                errorLabel.setEnabled(enable);
                stringLabel.setEnabled(enable);
                charLabel.setEnabled(enable);
                commentLabel.setEnabled(enable);
                fJavaPreviewPane.setJavaSyntaxHighlightingEnabled(enable, false);  
                if (enable) setJavaPreviewColors();
            }
        });
        
        // Syntax coloring preview
        fJavaPreviewPane = createSyntaxTextPane("text/java-MATLAB", new JavaKit() {
                    // The kit reports the custom type "text/java-MATLAB", the same string given to
                    // createSyntaxTextPane and tested by ColorPickerActionListener; the three must
                    // agree or picker changes stop reaching the preview.
                    public String getContentType() { return "text/java-MATLAB"; }
                },
                EditorApplication.intlString("prefs.language.javaSampleCode"),
                EditorApplication.intlString("prefs.language.acc.javaSample"));
        fJavaPreviewPane.setName("JavaPreviewPane");
               
        // Each listener carries the SyntaxTextPane color key for its picker, so a new color from a
        // picker updates only that category in the preview.
        fJavaKeywordsPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.JAVA_KEYWORD_COLOR, fJavaPreviewPane));
        fJavaStringPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.JAVA_STRING_COLOR, fJavaPreviewPane));
        fJavaCharPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.JAVA_CHAR_COLOR, fJavaPreviewPane));
        fJavaErrorPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.JAVA_ERROR_COLOR, fJavaPreviewPane));
        fJavaCommentPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.JAVA_COMMENT_COLOR, fJavaPreviewPane));
        // The preview is set up in this order: method style, all five colors, then the enabled
        // flag taken from the checkbox.
        fJavaPreviewPane.setJavaMethodType(currJavaMethodType, false);
        setJavaPreviewColors();
        fJavaPreviewPane.setJavaSyntaxHighlightingEnabled(initEnable, false);
        // Row 4 is the first row below the color pickers; addSyntaxTextPane spans 5 columns so the
        // preview covers all picker columns.
        addSyntaxTextPane(javaHighlightPanel, fJavaPreviewPane, 4);
        
        javaPanel.add(javaHighlightPanel);
        
        /* Section 2: Indentation */
        // Enter Key Options
        ButtonGroup selectionGroup = new ButtonGroup();
        
        // Same exact-match rule as the M indent buttons; an unrecognized stored mode leaves none
        // selected.
        String currIndentMode = EditorOptions.getJavaIndentMode();
       
        fJavaNoIndent = new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
                                          currIndentMode.equals("NoIndent"));
        selectionGroup.add(fJavaNoIndent);
        fJavaNoIndent.setName("JavaNoIndentRB");

        fJavaBlockIndent = new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
                   currIndentMode.equals("BlockIndent"));
        selectionGroup.add(fJavaBlockIndent);
        fJavaBlockIndent.setName("JavaBlockIndentRB");

        fJavaSmartIndent = new MJRadioButton(EditorApplication.intlString("pref.language.SmartIndent"), currIndentMode.equals("SmartIndent"));
        selectionGroup.add(fJavaSmartIndent);
        fJavaSmartIndent.setName("JavaSmartIndentRB");

        // Panel for the Indenting section          
        MJPanel indentingPanel = createIndentingPanel(fJavaNoIndent, fJavaBlockIndent, fJavaSmartIndent);
        
        /* Section 3: File Extensions */
        // Panel holding the indenting and file extension sections
        MJPanel javaExceptionsPanel = new MJPanel(new GridLayout(1, 2, HGAP, 0));

        // The two-column panel holds the indent options on the left and the extension list on the
        // right, with equal widths.
        fJavaExtensionList = new MJList();
        javaExceptionsPanel.add(indentingPanel);
        // Loaded under "java-", the key saveOptions uses when writing this list back.
        javaExceptionsPanel.add(createFileExtensionPanel(fJavaExtensionList, 
                                    EditorOptions.getFileExtensions(
                                            "java-")));
        javaPanel.add(javaExceptionsPanel);
        
        return javaPanel;
    }
    
    /**
     * Creates the GUI for C editor preferences, and initializes the syntax coloring preview. Returns the panel
     * containing the C preferences.
     */
    public MJPanel createCPanel() {
        // Locals captured by the highlighting checkbox listener below, one per color category.
        MJLabel includesLabel, commentLabel, keywordsLabel, stringLabel, charLabel, errorLabel;
        // Only the highlighting section and the indent-and-extension row are added to this layout.
        MJPanel cPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));
        
       /* Section 1: Syntax Highlighting */
        fEnableCHighlighting = new MJCheckBox();
        fEnableCHighlighting.setName("CSyntaxHighlighting");
       
        // Panel for the Syntax Highlighting section          
        MJPanel cHighlightPanel = createSyntaxHighlightingPanel(fEnableCHighlighting, 
                                                                    EditorOptions.isCSyntaxHighlightingEnabled());
        
        // Same row 0 layout and caption-to-token mapping as the Java method combo, but driving the
        // C preview.
        fCMethodCombo = new MJComboBox();
        fCMethodCombo.setName("CMethodCombo");
        fCMethodCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.acc.showMethods"));
        String currCMethodType = EditorOptions.getCMethodType();
        addMethodCombo(cHighlightPanel, fCMethodCombo, currCMethodType);
        
        fCMethodCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String item = (String)fCMethodCombo.getSelectedItem();
                if (item.equals(EditorApplication.intlString("prefs.language.plain"))) {
                    fCPreviewPane.setCMethodType("none", false);
                }
                else if (item.equals(EditorApplication.intlString("prefs.language.italic"))) {
                    fCPreviewPane.setCMethodType("italic", false);
                }
                else {
                    fCPreviewPane.setCMethodType("bold", false);
                }
            }
        });
        
        // Six categories here: the Java set plus a preprocessor color.
        keywordsLabel = new MJLabel(sPrefsRes.getString("gpcp.keywords"));
        fCKeywordsPicker = createColorPicker(EditorOptions.getCKeywordsColor(),
                                                  sPrefsRes.getString("gpcp.keywords"));
        fCKeywordsPicker.setName("CKeywords");
                
        commentLabel = new MJLabel(sPrefsRes.getString("gpcp.comments"));
        fCCommentPicker = createColorPicker(EditorOptions.getCCommentColor(),
                                                  sPrefsRes.getString("gpcp.comments"));
        fCCommentPicker.setName("CComments");
                
        stringLabel = new MJLabel(sPrefsRes.getString("gpcp.strings"));
        fCStringPicker = createColorPicker(EditorOptions.getCStringColor(),
                                                  sPrefsRes.getString("gpcp.strings"));
        fCStringPicker.setName("CStrings");
                
        includesLabel = new MJLabel(EditorApplication.intlString("prefs.language.preproc"));
        fCPreprocesorPicker = createColorPicker(EditorOptions.getCPreprocesorColor(),
                                                  EditorApplication.intlString("prefs.language.preproc"));
        fCPreprocesorPicker.setName("CPreprocessor");
                
        charLabel = new MJLabel(EditorApplication.intlString("prefs.language.chars"));
        fCCharPicker = createColorPicker(EditorOptions.getCCharColor(),
                                             EditorApplication.intlString("prefs.language.chars"));
        fCCharPicker.setName("CChars");
                
        errorLabel = new MJLabel(EditorApplication.intlString("prefs.language.badChar"));
        fCErrorPicker = createColorPicker(EditorOptions.getCErrorsColor(),
                                           EditorApplication.intlString("prefs.language.badChar"));
        fCErrorPicker.setName("CErrors");

        // Parallel arrays again: six pairs fill rows 1 to 3 exactly, two per row, leaving row 4
        // for the preview.
        MJLabel[] cLabels = new MJLabel[]{ keywordsLabel, commentLabel, stringLabel, includesLabel, charLabel, errorLabel };
        
        ColorPicker[] cPickers = new ColorPicker[]{fCKeywordsPicker, fCCommentPicker, 
                                                    fCStringPicker, fCPreprocesorPicker, fCCharPicker, fCErrorPicker };                                             
        addColorPickers(cHighlightPanel, cLabels, cPickers);
        
        boolean initEnable = fEnableCHighlighting.isSelected();
        fCKeywordsPicker.setEnabled(initEnable);
        fCErrorPicker.setEnabled(initEnable);
        fCStringPicker.setEnabled(initEnable);
        fCCharPicker.setEnabled(initEnable);
        fCCommentPicker.setEnabled(initEnable);
        fCPreprocesorPicker.setEnabled(initEnable);
        keywordsLabel.setEnabled(initEnable);
        errorLabel.setEnabled(initEnable);
        stringLabel.setEnabled(initEnable);
        charLabel.setEnabled(initEnable);
        commentLabel.setEnabled(initEnable);
        includesLabel.setEnabled(initEnable);

        // Add a listener to the checkbox that determines whether to enable C syntax highlighting
        fEnableCHighlighting.addActionListener(new ActionListener() {
            // Mirrors the Java listener: toggles all six pickers and labels, switches preview
            // highlighting, and when enabling re-pushes every picker color.
            public void actionPerformed(ActionEvent e) {
                boolean enable = fEnableCHighlighting.isSelected();
                fCKeywordsPicker.setEnabled(enable);
                fCErrorPicker.setEnabled(enable);
                fCStringPicker.setEnabled(enable);
                fCCharPicker.setEnabled(enable);
                fCCommentPicker.setEnabled(enable);
                fCPreprocesorPicker.setEnabled(enable);
                keywordsLabel.setEnabled(enable);
                errorLabel.setEnabled(enable);
                stringLabel.setEnabled(enable);
                charLabel.setEnabled(enable);
                commentLabel.setEnabled(enable);
                includesLabel.setEnabled(enable);
                fCPreviewPane.setCSyntaxHighlightingEnabled(enable, false);  
                if (enable) setCPreviewColors();

            }
        });
       
        // Syntax coloring preview
        fCPreviewPane = createSyntaxTextPane("text/c-MATLAB", new CPPKit() {
                    // Custom type "text/c-MATLAB" must match the string passed to
                    // createSyntaxTextPane and the one ColorPickerActionListener tests.
                    public String getContentType() { return "text/c-MATLAB"; }
                 },
                EditorApplication.intlString("prefs.language.CSampleCode"),
                EditorApplication.intlString("prefs.language.acc.CSample"));
        
        // Wires each picker to its C color key in the preview.
        fCKeywordsPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.C_KEYWORD_COLOR, fCPreviewPane));
        fCStringPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.C_STRING_COLOR, fCPreviewPane));
        fCCharPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.C_CHAR_COLOR, fCPreviewPane));
        fCErrorPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.C_ERROR_COLOR, fCPreviewPane));
        fCCommentPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.C_COMMENT_COLOR, fCPreviewPane));
        fCPreprocesorPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.C_PREPROCESSOR_COLOR, fCPreviewPane));
        // Same set-up order as the Java preview: method style, colors, then enabled flag.
        fCPreviewPane.setCMethodType(currCMethodType, false);
        setCPreviewColors();
        fCPreviewPane.setCSyntaxHighlightingEnabled(initEnable, false);
        addSyntaxTextPane(cHighlightPanel, fCPreviewPane, 4);
        
        cPanel.add(cHighlightPanel);
        
        /* Section 2: Indentation */
        // Enter Key Options
        ButtonGroup selectionGroup = new ButtonGroup();
        
        // Exact string match, as for the other indent groups.
        String currIndentMode = EditorOptions.getCIndentMode();
       
        fCNoIndent = new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
                                          currIndentMode.equals("NoIndent"));
        selectionGroup.add(fCNoIndent);
        fCNoIndent.setName("CNoIndentRB");

        fCBlockIndent = new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
                   currIndentMode.equals("BlockIndent"));
        selectionGroup.add(fCBlockIndent);
        fCBlockIndent.setName("CBlockIndentRB");

        fCSmartIndent = new MJRadioButton(EditorApplication.intlString("pref.language.SmartIndent"), currIndentMode.equals("SmartIndent"));
        selectionGroup.add(fCSmartIndent);
        fCSmartIndent.setName("CSmartIndentRB");

        // Panel for the Indenting section          
        MJPanel indentingPanel = createIndentingPanel(fCNoIndent, fCBlockIndent, fCSmartIndent);
        
        /* Section 3: File Extensions */
        // Panel holding the indenting and file extension sections
        MJPanel cExceptionsPanel = new MJPanel(new GridLayout(1, 2, HGAP, 0));

        // Loaded here and saved later under the "c-" key.
        fCExtensionList = new MJList();
        cExceptionsPanel.add(indentingPanel);
        cExceptionsPanel.add(createFileExtensionPanel(fCExtensionList, 
                                    EditorOptions.getFileExtensions(
                                            "c-")));
        cPanel.add(cExceptionsPanel);
        
        return cPanel;
    }
        
    /**
     * Creates the GUI for HTML editor preferences, and initializes the syntax coloring preview. Returns the panel
     * containing the HTML preferences.
     */
    private MJPanel createHTMLPanel() {
        // Seven label and picker pairs, one per HTML color category; HTML gets no method combo and
        // no indent section.
        MJLabel declarationLabel, argumentLabel, valueLabel, tagLabel, commentLabel, errorLabel, charLabel;
        MJPanel htmlPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));
        
       /* Section 1: Syntax Highlighting */
        fEnableHTMLHighlighting = new MJCheckBox();
        fEnableHTMLHighlighting.setName("HTMLSyntaxHighlighting");
        
        // Panel for the Syntax Highlighting section          
        MJPanel htmlHighlightPanel = createSyntaxHighlightingPanel(fEnableHTMLHighlighting, 
                                            EditorOptions.isHTMLSyntaxHighlightingEnabled());
        
        // Row 0 holds only the checkbox here, because no method combo is added for HTML.
        tagLabel = new MJLabel(EditorApplication.intlString("prefs.language.tag"));
        fHTMLTagPicker = createColorPicker(EditorOptions.getHTMLTagColor(),
                		    EditorApplication.intlString("prefs.language.tag"));
        fHTMLTagPicker.setName("HTMLTags");

        commentLabel = new MJLabel(sPrefsRes.getString("gpcp.comments"));
        fHTMLCommentPicker = createColorPicker(EditorOptions.getHTMLCommentColor(),
                                              sPrefsRes.getString("gpcp.comments"));
        fHTMLCommentPicker.setName("HTMLComments");

        valueLabel = new MJLabel(EditorApplication.intlString("prefs.language.value"));
        fHTMLValuePicker = createColorPicker(EditorOptions.getHTMLValueColor(),
                                                      EditorApplication.intlString("prefs.language.value"));
        fHTMLValuePicker.setName("HTMLValues");

        declarationLabel = new MJLabel(EditorApplication.intlString("prefs.language.declarations"));
        fHTMLDeclarationPicker = createColorPicker(EditorOptions.getHTMLDeclarationColor(),
                                                  EditorApplication.intlString("prefs.language.declarations"));
        fHTMLDeclarationPicker.setName("HTMLDeclarations");

        charLabel = new MJLabel(EditorApplication.intlString("prefs.language.entities"));
        fHTMLCharPicker = createColorPicker(EditorOptions.getHTMLCharColor(),
                                                  EditorApplication.intlString("prefs.language.entities"));
        fHTMLCharPicker.setName("HTMLChars");

        argumentLabel = new MJLabel(EditorApplication.intlString("prefs.language.argument"));
        fHTMLArgumentPicker = createColorPicker(EditorOptions.getHTMLArgumentColor(),
                                                  EditorApplication.intlString("prefs.language.argument"));
        fHTMLArgumentPicker.setName("HTMLArguments");
        
        errorLabel = new MJLabel(EditorApplication.intlString("prefs.language.badChar"));
        fHTMLErrorPicker = createColorPicker(EditorOptions.getHTMLErrorsColor(),
                                           EditorApplication.intlString("prefs.language.badChar"));
        fHTMLErrorPicker.setName("HTMLErrors");

        // Seven pairs fill rows 1 to 3 two per row, and the seventh, argument, sits alone on row 4
        // in columns 0 and 1.
        MJLabel[] htmlLabels = new MJLabel[]{ tagLabel, commentLabel, valueLabel, declarationLabel, charLabel, errorLabel, argumentLabel };
        
        ColorPicker[] htmlPickers = new ColorPicker[]{ fHTMLTagPicker, fHTMLCommentPicker, fHTMLValuePicker,
        								fHTMLDeclarationPicker, fHTMLCharPicker, fHTMLErrorPicker, fHTMLArgumentPicker };                                             
        addColorPickers(htmlHighlightPanel, htmlLabels, htmlPickers);
        
        boolean initEnable = fEnableHTMLHighlighting.isSelected();
        fHTMLTagPicker.setEnabled(initEnable);
        fHTMLErrorPicker.setEnabled(initEnable);
        fHTMLDeclarationPicker.setEnabled(initEnable);
        fHTMLCharPicker.setEnabled(initEnable);
        fHTMLCommentPicker.setEnabled(initEnable);
        fHTMLArgumentPicker.setEnabled(initEnable);
        fHTMLValuePicker.setEnabled(initEnable);
        tagLabel.setEnabled(initEnable);
        errorLabel.setEnabled(initEnable);
        argumentLabel.setEnabled(initEnable);
        charLabel.setEnabled(initEnable);
        commentLabel.setEnabled(initEnable);
        declarationLabel.setEnabled(initEnable);
        valueLabel.setEnabled(initEnable);
        
        // Add a listener to the checkbox that determines whether to enable HTML syntax highlighting
        fEnableHTMLHighlighting.addActionListener(new ActionListener() {
            // Toggles all seven pickers and labels and the preview's HTML highlighting, re-pushing
            // every picker color when enabling.
            public void actionPerformed(ActionEvent e) {
                boolean enable = fEnableHTMLHighlighting.isSelected();
                
                fHTMLTagPicker.setEnabled(enable);
                fHTMLErrorPicker.setEnabled(enable);
                fHTMLDeclarationPicker.setEnabled(enable);
                fHTMLCharPicker.setEnabled(enable);
                fHTMLCommentPicker.setEnabled(enable);
                fHTMLArgumentPicker.setEnabled(enable);
                fHTMLValuePicker.setEnabled(enable);
                tagLabel.setEnabled(enable);
                errorLabel.setEnabled(enable);
                argumentLabel.setEnabled(enable);
                charLabel.setEnabled(enable);
                commentLabel.setEnabled(enable);
                declarationLabel.setEnabled(enable);
                valueLabel.setEnabled(enable);
                
                fHTMLPreviewPane.setHTMLSyntaxHighlightingEnabled(enable, false);
                if (enable) setHTMLPreviewColors();
            }
        });

        // Syntax coloring preview
        fHTMLPreviewPane = createSyntaxTextPane("text/html-MATLAB", new HTMLKit() {
                    // Custom type "text/html-MATLAB", matched by the last branch of
                    // ColorPickerActionListener.
                    public String getContentType() { return "text/html-MATLAB"; }
                 },
            EditorApplication.intlString("prefs.language.HTMLSampleCode"),
            EditorApplication.intlString("prefs.language.acc.HTMLSample"));
        
        // Each picker is tied to its HTML color key in the preview.
        fHTMLTagPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_TAG_COLOR, fHTMLPreviewPane));
        fHTMLArgumentPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_ARGUMENT_COLOR, fHTMLPreviewPane));
        fHTMLCharPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_CHAR_COLOR, fHTMLPreviewPane));
        fHTMLErrorPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_ERROR_COLOR, fHTMLPreviewPane));
        fHTMLCommentPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_COMMENT_COLOR, fHTMLPreviewPane));
        fHTMLDeclarationPicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_DECLARATION_COLOR, fHTMLPreviewPane));
        fHTMLValuePicker.addActionListener(new ColorPickerActionListener(
                SyntaxTextPane.HTML_VALUE_COLOR, fHTMLPreviewPane));
        
        // No method style to set for HTML; colors are pushed first and the enabled flag applied
        // after.
        setHTMLPreviewColors();
        fHTMLPreviewPane.setHTMLSyntaxHighlightingEnabled(initEnable, false);
        
        // Row 5 instead of 4 because the seventh color pair occupies row 4.
        addSyntaxTextPane(htmlHighlightPanel, fHTMLPreviewPane, 5);
        
        htmlPanel.add(htmlHighlightPanel);

        /* Section 2: File Extensions */
        fHTMLExtensionList = new MJList();
        // The extension list is this card's second child, loaded and later saved under "html-".
        MJPanel htmlExtensionPanel = createFileExtensionPanel(fHTMLExtensionList, 
                                                           EditorOptions.getFileExtensions(
                                                                   													"html-"));
        htmlPanel.add(htmlExtensionPanel);
        
        	return htmlPanel;
    }
            
    /**
     * Builds a read-only, unfocusable sample pane with no context menu, sized 125 by 80 whatever
     * its text, showing prefsText under the given content type.
     */
    private SyntaxTextPane createSyntaxTextPane(final String contentType,
                                                final EditorKit kit,
                                                final String prefsText,
                                                final String preferredName) {
        SyntaxTextPane prefsTextPane = new SyntaxTextPane() {
            // Registers both the kit's class and this kit instance for the content type, so the
            // anonymous kit with the overridden getContentType is the one the pane uses.
            public void registerEditorKit(final String contentType, final EditorKit kit) {
                addKit(contentType, kit.getClass());
                setEditorKitForContentType(contentType, kit);
            }

            public Dimension getPreferredSize() {
                return new Dimension(125, 80);
            }
        };

        prefsTextPane.getAccessibleContext().setAccessibleName(preferredName);
        // Registration comes before setContentType because a JEditorPane chooses its kit when the
        // content type is set; setting the type first would choose before this kit is registered.
        prefsTextPane.registerEditorKit(contentType, kit);
        prefsTextPane.setContentType(contentType);
        prefsTextPane.setEditable(false);
        prefsTextPane.setContextMenuEnabled(false, false);
        // A 10 point monospaced font, passed through FontPrefs.convertPointToJavaFont before use.
        prefsTextPane.setFont(FontPrefs.convertPointToJavaFont(new Font("Monospaced", Font.PLAIN, 10)), false);
        // Set after the content type, because changing the content type installs a new document
        // and would drop text set earlier.
        prefsTextPane.setText(prefsText);
        // Base text and background colors come from the general ColorPrefs; commitPrefsChanges
        // re-reads them for existing previews after saving.
        prefsTextPane.setTextColor(ColorPrefs.getTextColor(), false);
        prefsTextPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
        prefsTextPane.setFocusable(false);
        return prefsTextPane;
    }
    
    private MJPanel createIndentingPanel(MJRadioButton noIndentRB, MJRadioButton blockIndentRB, MJRadioButton smartIndentRB) {
    	
    		// Every Enter key indent group gets this shared caption as its title.
    		String labelText = EditorApplication.intlString("pref.language.GroupEnterKey");
    		return createRadioButtonPanel (noIndentRB, blockIndentRB, smartIndentRB, labelText);
    }
     
    private MJPanel createRadioButtonPanel (MJRadioButton noButtonRB, MJRadioButton twoButtonRB, MJRadioButton thirdButtonRB, String labelText) {
        // Stacks the three buttons in rows 0 to 2 of a titled panel.
        MJPanel indentingPanel = new MJPanel(new GridBagLayout());
        indentingPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                labelText));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        indentingPanel.add(noButtonRB, gbc);
        
        gbc.gridy = 1;
        indentingPanel.add(twoButtonRB, gbc);
        
        gbc.gridy = 2;
        // weighty 1 on the last row takes all spare height, and with the NORTHWEST anchor the
        // buttons stay packed at the top.
        gbc.weighty = 1;
        indentingPanel.add(thirdButtonRB, gbc);
            
        return indentingPanel;
    }
    
    // Creates a panel for the Syntax Highlighting section
    private MJPanel createSyntaxHighlightingPanel(MJCheckBox enableCheckBox, boolean currEnabledState) {
        // Returns a titled panel holding only the checkbox at row 0, columns 0 and 1; callers add
        // the method combo at columns 2 and 3, color pickers from row 1 and the preview below
        // them.
        MJPanel syntaxHighPanel = new MJPanel(new GridBagLayout());
        syntaxHighPanel.setBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(), 
                            EditorApplication.intlString("pref.language.SyntaxHighlighting"))); 

        // Enable Syntax Highlighting checkbox
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, VGAP, HGAP);
        enableCheckBox.setText(EditorApplication.intlString("pref.language.SyntaxHighlightingEnable"));
        // setSelected does not fire ActionListeners, which is why each caller sets its dependent
        // widgets' initial enabled state itself.
        enableCheckBox.setSelected(currEnabledState);
        syntaxHighPanel.add(enableCheckBox, gbc);

        return syntaxHighPanel;
    }
    
    // Creates a panel that lets a user manage a list of file extensions.
    private MJPanel createFileExtensionPanel(MJList list, String[] extensions) {
        // Lays out the list in column 0 spanning two rows with an Add and Remove button panel
        // beside it. Edits change only the list model; nothing is stored until saveExtensions
        // copies the model during saveOptions.
        MJPanel extensionPanel = new MJPanel(new GridBagLayout());
        extensionPanel.setBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(), 
                            EditorApplication.intlString("prefs.language.extensions"))); 

        // Extension list
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, HGAP, VGAP, 0);
        
        final DefaultListModel model = new DefaultListModel();
        // extensions must not be null, since its length is read; an empty array gives an empty
        // list.
        for (int i = 0; i != extensions.length; i++) model.addElement(extensions[i]);

        list.setModel(model);
        list.getAccessibleContext().setAccessibleName(   
                new StringBuffer().append(EditorApplication.intlString("prefs.language.extensions")) 
                .append(" ")
                .append(EditorApplication.intlString("prefs.language.acc.extensions.list")) 
                .toString());
        
        MJScrollPane listScrollPane = new MJScrollPane(list);
        // On Macintosh both scroll bars are set to appear only as needed; other platforms keep the
        // scroll pane's own policy.
        if (PlatformInfo.isMacintosh()) {
           listScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
           listScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
        // A fixed preferred size, so a long extension list scrolls inside the pane instead of
        // growing the panel.
        listScrollPane.setPreferredSize(new Dimension(70, 50));
            
        extensionPanel.add(listScrollPane, gbc);
        
        MJButton addButton = new MJButton(EditorApplication.intlString("prefs.language.addButton"));
        
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {       
                
                // A null or empty answer adds nothing; any other text is appended exactly as
                // typed, with no check for duplicates or a leading dot.
                String answer = DialogFactory.showInputDialog(EditorPrefsLanguagePanel.this,
                        EditorApplication.intlString("prefs.language.addExtension"));
                if ((answer != null) && (answer.length() > 0)) {
                      model.addElement(answer);
                      // Selects and scrolls to the new last row so the added entry is visible.
                      list.setSelectedIndex(model.size() - 1);
                      list.ensureIndexIsVisible(model.size() - 1);
                }
            }
        });

        MJButton removeButton = new MJButton(EditorApplication.intlString("prefs.language.removeButton"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedIndices returns indices in increasing order, and removing from the
                // end first keeps the remaining indices valid. With rows 1 and 3 selected, row 3
                // goes first, then row 1; removing 1 first would shift the old row 3 to index 2.
                // With no selection the array is empty and nothing is removed.
                int[] indexes = list.getSelectedIndices();
                for (int i = indexes.length - 1; i >= 0; i--) model.remove(indexes[i]);
            }
        });
        
        MJPanel buttonPanel = new MJPanel(new GridBagLayout());
        
        // Left Edit buttons
        gbc.gridx = 0;
        // The constraints are reused from the list cell, so gridy is still 0 and gridwidth 1: Add
        // goes at row 0 and Remove at row 1 of the button panel.
        gbc.gridheight = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, HGAP, VGAP, 0);
        buttonPanel.add(addButton, gbc);
        
        gbc.gridy = 1;
        gbc.insets = new Insets(0, HGAP, 0, 0);
        buttonPanel.add(removeButton,gbc);
    
        // gridy is still 1 from the Remove button, so the button panel lands at column 1, row 1 of
        // the extension panel, beside the lower of the two rows the list spans.
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, HGAP, VGAP, 0);
        extensionPanel.add(buttonPanel, gbc);
        
        return extensionPanel;
    }
    
    private void addMethodCombo(MJPanel parentPanel, MJComboBox methodCombo, String currMethodType) {
        // Adds the caption at column 2 and the combo at column 3 of row 0.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, HGAP, VGAP, HGAP);
        gbc.gridx = 2;
        parentPanel.add(new MJLabel(EditorApplication.intlString("prefs.language.showMethods")), gbc);

        // The first caption added, bold, becomes the default selection, so only "none" and
        // "italic" change it; "bold" or any other stored token shows bold.
        methodCombo.addItem(EditorApplication.intlString("prefs.language.bold"));
        methodCombo.addItem(EditorApplication.intlString("prefs.language.italic"));
        methodCombo.addItem(EditorApplication.intlString("prefs.language.plain"));
        if (currMethodType.equals("none")) {
            methodCombo.setSelectedItem(EditorApplication.intlString("prefs.language.plain"));
        }
        else if (currMethodType.equals("italic")) {
            methodCombo.setSelectedItem(EditorApplication.intlString("prefs.language.italic"));
        }
        gbc.gridx = 3;
        parentPanel.add(methodCombo, gbc);
    }
    
    private void addColorPickers(MJPanel parentPanel, MJLabel[] labels, ColorPicker[] pickers) {
        // Pairs start at row 1, below the checkbox row.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, HGAP, VGAP, HGAP);

        gbc.gridx = 0;
        // Places label and picker pairs two per row. Tracing: pair 0 puts its label at column 0
        // and picker at 1, then gridx jumps to 2; pair 1 uses columns 2 and 3, then gridx resets
        // to 0 and gridy moves to row 2. Labels get weightx 1 and pickers 0, so spare width goes
        // to the labels. pickers must have at least as many entries as labels.
        for (int i = 0; i != labels.length; i++) {
            parentPanel.add(labels[i], gbc);
            gbc.gridx++;
            gbc.weightx = 0;
            parentPanel.add(pickers[i], gbc);
            if (gbc.gridx == 1) gbc.gridx = 2;
            else {
                gbc.gridx = 0;
                gbc.gridy++;
            }
            gbc.weightx = 1;
        } 
    }
    
    private void addSyntaxTextPane (MJPanel parentPanel, SyntaxTextPane pane, final int gridy) {
        // Puts the pane at column 0 of the given row, spanning 5 columns and filling horizontally,
        // with no vertical weight.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, HGAP, VGAP, HGAP);
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.gridwidth = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        parentPanel.add(pane, gbc);    
    }
    
    private ColorPicker createColorPicker(Color initColor, String descriptor) {
        // Seeds the picker with the stored color; its accessible name is the category text
        // followed by a localized picker suffix.
        ColorPicker picker = new ColorPicker(ColorPicker.NO_OPTIONS,ColorPicker.NO_ICON, "Color");
        picker.setValue(initColor);
        picker.getAccessibleContext().setAccessibleName( 
                new StringBuffer().append(descriptor) 
                .append(" ")
                .append(EditorApplication.intlString("prefs.language.acc.ColorPicker"))
                .toString());

        return picker;
    }
    
    private void setJavaPreviewColors() {
        // Pushes all five Java picker colors into the preview. It reads the Java pickers and pane
        // directly, so the Java card must be built; it is called only from createJavaPanel and its
        // checkbox listener.
        fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_CHAR_COLOR, (Color)fJavaCharPicker.getValue(), false);
        fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_STRING_COLOR, (Color)fJavaStringPicker.getValue(), false);
        fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_COMMENT_COLOR, (Color)fJavaCommentPicker.getValue(), false);
        fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_KEYWORD_COLOR, (Color)fJavaKeywordsPicker.getValue(), false);
        fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_ERROR_COLOR, (Color)fJavaErrorPicker.getValue(), false);
    }
    
    private void setCPreviewColors() {
        // C counterpart of setJavaPreviewColors, covering six categories including preprocessor.
        fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_CHAR_COLOR, (Color)fCCharPicker.getValue(), false);
        fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_STRING_COLOR, (Color)fCStringPicker.getValue(), false);
        fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_COMMENT_COLOR, (Color)fCCommentPicker.getValue(), false);
        fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_KEYWORD_COLOR, (Color)fCKeywordsPicker.getValue(), false);
        fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_ERROR_COLOR, (Color)fCErrorPicker.getValue(), false);
        fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_PREPROCESSOR_COLOR, (Color)fCPreprocesorPicker.getValue(), false);
    }
    
    private void setHTMLPreviewColors() {
        // HTML counterpart of setJavaPreviewColors, covering all seven categories.
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_CHAR_COLOR, (Color)fHTMLCharPicker.getValue(), false);
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_ARGUMENT_COLOR, (Color)fHTMLArgumentPicker.getValue(), false);
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_COMMENT_COLOR, (Color)fHTMLCommentPicker.getValue(), false);
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_DECLARATION_COLOR, (Color)fHTMLDeclarationPicker.getValue(), false);
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_ERROR_COLOR, (Color)fHTMLErrorPicker.getValue(), false);
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_TAG_COLOR, (Color)fHTMLTagPicker.getValue(), false);
        fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_VALUE_COLOR, (Color)fHTMLValuePicker.getValue(), false);
    }
    
    /**
     * This class listens to events generated from the ColorPickers, and sets the editor preview pane appropriately to
     * reflect the changed colors
     */
    private static class ColorPickerActionListener implements ActionListener {
        /**
         * Static nested listener: it uses no panel fields, only the color key and the target pane
         * set at construction.
         */
        private String fColorName;
        private SyntaxTextPane fPane;
       
        /**
         * Initializes a new action listener for changing colors in a preview text pane.
         */
        public ColorPickerActionListener(final String colorName, final SyntaxTextPane pane) {
            fColorName = colorName;
            fPane = pane;
        }
        
        /**
         * Invoked when a color change happens in the colorpicker.
         */
        public void actionPerformed(final ActionEvent ev) {
            // Acts only on ACTION_PERFORMED events and casts the source to ColorPicker, so it must
            // be attached only to pickers. The pane's content type chooses which setter receives
            // the color; a pane with any other type is left unchanged.
            if (ev.getID() == ActionEvent.ACTION_PERFORMED){
                Color newColor = (Color)((ColorPicker)ev.getSource()).getValue();
                if (fPane.getContentType().equals("text/java-MATLAB")) 
                    fPane.setJavaSyntaxColor(fColorName, newColor, false);
                else if (fPane.getContentType().equals("text/c-MATLAB"))
                    fPane.setCSyntaxColor(fColorName, newColor, false);
                else if (fPane.getContentType().equals("text/html-MATLAB"))
                    fPane.setHTMLSyntaxColor(fColorName, newColor, false);
            }
        }
	
    }
    
    /**
     * Creates the panel to show editor preferences
     */
    public static MJPanel createPrefsPanel(){
        // Every call builds a fresh panel with new widgets seeded from EditorOptions and makes it
        // the one commitPrefsChanges saves; an earlier panel is no longer saved.
        if (sPrefsPanel != null){
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsLanguagePanel();
        sPrefsPanel.setName("EditorPrefsLanguagePanel");
        return sPrefsPanel;
    }
        
    public static void commitPrefsChanges(final boolean commitChanges){
		// With false nothing is saved and the panel is left as is. With true, options are written
		// synchronously, then the preview panes' base colors are refreshed later on the event
		// thread.
		if (commitChanges) {
			if (sPrefsPanel != null){
				sPrefsPanel.saveOptions();
				
				// invokeLater runs the refresh after the current event finishes; it reads
				// sPrefsPanel and ColorPrefs again at that time, so a panel created in between is
				// the one refreshed.
				SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Each preview exists only if its card was opened, hence the null
							// checks.
							if (sPrefsPanel.fJavaPreviewPane != null) {	
								sPrefsPanel.fJavaPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
								sPrefsPanel.fJavaPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
							}
							if ( sPrefsPanel.fCPreviewPane != null) {
								sPrefsPanel.fCPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
								sPrefsPanel.fCPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);	
							}
							if ( sPrefsPanel.fHTMLPreviewPane != null) {	
								sPrefsPanel.fHTMLPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
								sPrefsPanel.fHTMLPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);	
							}		
						}
					});
			}
		}
	}
    
    private void saveOptions() {
        // M settings are written unconditionally because the M card is built in the constructor;
        // the Java, C and HTML blocks below run only if their card was built.
        EditorOptions.setMSyntaxHighlightingEnabled(fEnableMHighlighting.isSelected());
        // If no radio button is selected, none of the branches sets a mode and the stored value is
        // kept.
        if (fMNoIndent.isSelected()) EditorOptions.setMIndentMode("NoIndent");
        else if (fMBlockIndent.isSelected()) EditorOptions.setMIndentMode("BlockIndent");
        else if (fMSmartIndent.isSelected()) EditorOptions.setMIndentMode("SmartIndent");
        
        if (fMFunctionClassicIndent.isSelected()) EditorOptions.setMFunctionIndentMode("ClassicFunctionIndent");
        else if (fMFunctionMixedIndent.isSelected()) EditorOptions.setMFunctionIndentMode("MixedFunctionIndent");
        else if (fMFunctionAllIndent.isSelected()) EditorOptions.setMFunctionIndentMode("AllFunctionIndent");
         
        // A SpinnerNumberModel built from int arguments holds Integer values, so the cast holds.
        EditorOptions.setMaxCommentWidth(((Integer) fMaxWidthSpinner.getValue()).intValue());
        EditorOptions.setAutoWrapComments(fAutowrapCheckbox.isSelected());
        
        // Colors are passed by position in the order comment, error, keywords, string, char, which
        // differs from the order of the picker arrays in createJavaPanel.
        if (fJavaCommentPicker != null)
            EditorOptions.setJavaColors((Color)fJavaCommentPicker.getValue(), 
                                       (Color)fJavaErrorPicker.getValue(), 
                                       (Color)fJavaKeywordsPicker.getValue(), 
                                       (Color)fJavaStringPicker.getValue(), 
                                       (Color)fJavaCharPicker.getValue());
        if (fEnableJavaHighlighting != null)
            EditorOptions.setJavaSyntaxHighlightingEnabled(fEnableJavaHighlighting.isSelected());
        
        if (fJavaMethodCombo != null) {
            // Same caption-to-token mapping as the preview listener, so the saved token matches
            // what the preview showed.
            String item = (String)fJavaMethodCombo.getSelectedItem();
            if (item.equals(EditorApplication.intlString("prefs.language.plain"))) {
                EditorOptions.setJavaMethodType("none");
            }
            else if (item.equals(EditorApplication.intlString("prefs.language.italic"))) {
                EditorOptions.setJavaMethodType("italic");
            }
            else {
                EditorOptions.setJavaMethodType("bold");
            }
        }
        
        if (fJavaNoIndent != null) {
            if (fJavaNoIndent.isSelected()) EditorOptions.setJavaIndentMode("NoIndent");
            else if (fJavaBlockIndent.isSelected()) EditorOptions.setJavaIndentMode("BlockIndent");
            else if (fJavaSmartIndent.isSelected()) EditorOptions.setJavaIndentMode("SmartIndent");
        }
        
        // C colors are passed by position in the order comment, error, keywords, string, char,
        // preprocessor.
        if (fCCommentPicker != null)
            EditorOptions.setCColors((Color)fCCommentPicker.getValue(), 
                                       (Color)fCErrorPicker.getValue(), 
                                       (Color)fCKeywordsPicker.getValue(), 
                                       (Color)fCStringPicker.getValue(), 
                                       (Color)fCCharPicker.getValue(),
                                       (Color)fCPreprocesorPicker.getValue());
        
        if (fEnableCHighlighting != null)
            EditorOptions.setCSyntaxHighlightingEnabled(fEnableCHighlighting.isSelected());
        
        if (fCMethodCombo != null) {
            String item = (String)fCMethodCombo.getSelectedItem();
            if (item.equals(EditorApplication.intlString("prefs.language.plain"))) {
                EditorOptions.setCMethodType("none");
            }
            else if (item.equals(EditorApplication.intlString("prefs.language.italic"))) {
                EditorOptions.setCMethodType("italic");
            }
            else {
                EditorOptions.setCMethodType("bold");
            }
        }
        
        if (fCNoIndent != null) {
            if (fCNoIndent.isSelected()) EditorOptions.setCIndentMode("NoIndent");
            else if (fCBlockIndent.isSelected()) EditorOptions.setCIndentMode("BlockIndent");
            else if (fCSmartIndent.isSelected()) EditorOptions.setCIndentMode("SmartIndent");
        }
        
        // HTML colors are passed by position in the order tag, comment, error, value, argument,
        // char, declaration.
        if (fHTMLCommentPicker != null)
        		EditorOptions.setHTMLColors((Color)fHTMLTagPicker.getValue(), 
                                       (Color)fHTMLCommentPicker.getValue(), 
                                       (Color)fHTMLErrorPicker.getValue(), 
                                       (Color)fHTMLValuePicker.getValue(), 
                                       (Color)fHTMLArgumentPicker.getValue(),
                                       (Color)fHTMLCharPicker.getValue(), 
                                       (Color)fHTMLDeclarationPicker.getValue());
        
        if (fEnableHTMLHighlighting != null)
        		EditorOptions.setHTMLSyntaxHighlightingEnabled(fEnableHTMLHighlighting.isSelected());
        
        // File Extensions
        saveExtensions("m-", fMExtensionList);
        // Each key matches the one used when its list was loaded; a list that is still null is
        // skipped inside saveExtensions.
        saveExtensions("html-", fHTMLExtensionList);
        saveExtensions("c-", fCExtensionList);
        saveExtensions("java-", fJavaExtensionList);
    }
    
    /**
     * Save the list of extensions stored in a list box component to a particular language's file extensions.
     */
    private void saveExtensions(String extensionType, MJList box) {
        // Copies the list model in display order into a new array and stores it under the given
        // key; an empty list passes an empty array, while a null list stores nothing.
        if (box != null) {
            String[] extensions = new String[box.getModel().getSize()];
            for (int i = 0; i != extensions.length; i++) 
                extensions[i] = (String)box.getModel().getElementAt(i);
            EditorOptions.setFileExtensions(extensionType, extensions);
        }
    }
    /**
     * Returns help info for the panel
     */
    public static String[] getHelpInfo(){
        // Returns two strings: the help map file name from MLHelpServices for "matlab" and
        // "matlab_env", and the topic id for this page.
        String[] helpInfo = new String[2];
        helpInfo[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
        helpInfo[1] = "matlab_env_editorlanguage_prefs";
        return helpInfo;
    }
}
