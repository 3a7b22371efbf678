/*
 * Builds the MATLAB page of the editor preferences. A hyperlink to the colors area stands in for
 * syntax-highlighting settings, and an added section holds a maximum comment width spinner, a
 * "columns" label and an autowrap checkbox. A function indenting combo goes into the
 * smart-indenting area. Each control starts from the current EditorOptions value when it is
 * created. In commit, after the base class commits, all three values are written back to
 * EditorOptions. No modifiable kit or sample code is supplied; both getters return null.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

/**
 * A preferences panel for the MATLAB M-File editor.
 */
public class MPreferencesPanel extends AbstractEditorLanguagePanel {

    /**
     * Names given to the controls through setName, so they can be looked up by name.
     */
    public static final String MAX_COMMENT_WIDTH_SPINNER_NAME = "MaxWidthSpinner";
    public static final String AUTOWRAP_COMMENTS_CHECKBOX_NAME = "AutowrapCommentsCheckBox";
    public static final String FUNCTION_INDENTING_COMBOBOX_NAME = "FunctionIndentingComboBox";
    public static final String COLOR_PREFS_HYPERLINK_NAME = "ColorPrefLink";
    
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle(MPreferencesPanel.class.getPackage().getName() + ".resources.RES_matlab");
    private static final ResourceBundle PREFS_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    /**
     * SpinnerNumberModel constraints: the value stays within 1..160, and each arrow press moves it
     * by 5.
     */
    private static final int MIN_COMMENT_WIDTH = 1;
    private static final int MAX_COMMENT_WIDTH = 160;
    /**
     * With step 5, a width of 75 goes up to 80; from 158 the next value, 163, is above 160, so the
     * model gives no next value and the spinner stays at 158.
     */
    private static final int MAX_COMMENT_STEP = 5;
    
    private MJComboBox fFunctionComboBox;
    private MJSpinner fMaxCommentWidthSpinner;
    private MJCheckBox fAutowrapCheckbox;

    public void build() {
        // All three controls are created first, because the section builders below place these
        // fields into their layouts.
        fMaxCommentWidthSpinner = createMaxWidthSpinner();
        fFunctionComboBox = createFunctionIndentComboBox();
        fAutowrapCheckbox = createAutoWrapCheckBox();
        
        setSyntaxHighlightingComponent(createColorPreferencesHyperlink());
        setAdditionalSection(createCommentFormattingSection(), BUNDLE.getString("prefs.commentFormatting"));
        // Only the function indenting row is added here; the combo's selection is read back in
        // commit.
        setAdditionalSmartIndentingComponent(createFunctionIndentingFormatSection());
    }

    private static JComponent createColorPreferencesHyperlink() {
        final HyperlinkTextLabel colorsLink = new HyperlinkTextLabel(BUNDLE.getString("prefs.setColors"),
            new HyperlinkTextLabel.HyperlinkHandler() {
                // The link argument is ignored; any click opens the preferences dialog at the
                // colors area named in the prefs bundle.
                @Override public void processHyperlink(String link) {
                    MLPrefsDialogServices.showPrefsDialog(PREFS_BUNDLE.getString("area.colors"));
                }
            });
        colorsLink.getComponent().setName(COLOR_PREFS_HYPERLINK_NAME);
        return colorsLink.getComponent();
    }

    private JComponent createCommentFormattingSection() {
        // Columns are a 2dlu indent, width label, 3dlu gap, spinner, 3dlu gap, "columns" label, a
        // growing filler, then the checkbox, which pushes the checkbox to the right edge.
        PanelBuilder builder = new PanelBuilder(new FormLayout("2dlu pref 3dlu pref 3dlu pref fill:pref:grow pref", "pref"));
        CellConstraints cons = new CellConstraints();
        builder.addLabel(BUNDLE.getString("prefs.maxWidth"), cons.xy(2, 1));
        builder.add(fMaxCommentWidthSpinner, cons.xy(4, 1));
        builder.addLabel(BUNDLE.getString("prefs.columns"), cons.xy(6, 1));
        builder.add(fAutowrapCheckbox, cons.xy(8, 1));
        return builder.getPanel();
    }

    private static MJSpinner createMaxWidthSpinner() {
        // SpinnerNumberModel throws IllegalArgumentException if the stored width lies outside
        // 1..160, so EditorOptions must return a value in that range.
        MJSpinner spinner = new MJSpinner(new SpinnerNumberModel(EditorOptions.getMaxCommentWidth(), MIN_COMMENT_WIDTH, MAX_COMMENT_WIDTH, MAX_COMMENT_STEP));
        spinner.setDefaultEditorAccessibleName("Maximum comment width spinner");
        spinner.setName(MAX_COMMENT_WIDTH_SPINNER_NAME);
        return spinner;
    }

    private static MJCheckBox createAutoWrapCheckBox() {
        MJCheckBox checkbox = new MJCheckBox(BUNDLE.getString("prefs.autoWrapComments"), EditorOptions.isAutowrapComments());
        checkbox.setName(AUTOWRAP_COMMENTS_CHECKBOX_NAME);
        return checkbox;
    }

    private JComponent createFunctionIndentingFormatSection() {
        // A 2dlu indent, the label, a 3dlu gap, then the combo.
        PanelBuilder builder = new PanelBuilder(new FormLayout("2dlu pref 3dlu pref", "pref"));
        CellConstraints cons = new CellConstraints();
        builder.addLabel(BUNDLE.getString("prefs.functionIndentingFormat"), cons.xy(2, 1));
        builder.add(fFunctionComboBox, cons.xy(4, 1));
        return builder.getPanel();
    }

    private static MJComboBox createFunctionIndentComboBox() {
        MJComboBox comboBox = new MJComboBox(MatlabFunctionIndentingScheme.values());
        comboBox.setName(FUNCTION_INDENTING_COMBOBOX_NAME);
        // Preselects the stored scheme; if that value is not among the enum values, the selection
        // is left unchanged.
        comboBox.setSelectedItem(EditorOptions.getMatlabIndentingScheme());
        return comboBox;
    }

    @Override
    public MWKit getModifiableKit() {
        // Returns null, so the base class gets no modifiable kit for this language.
        return null;
    }

    @Override
    public String getSampleCode() {
        return null;
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        // A shared singleton, unlike the Java page, which creates a new highlighting object on
        // each call.
        return MSyntaxHighlighting.INSTANCE;
    }

    public EditorLanguage getLanguage() {
        return MLanguage.INSTANCE;
    }

    public void commit() {
        super.commit();
        // The casts hold because the combo contains only MatlabFunctionIndentingScheme values and
        // the spinner model was built from ints, so getValue yields an Integer.
        EditorOptions.setMatlabIndentingScheme((MatlabFunctionIndentingScheme)fFunctionComboBox.getSelectedItem());
        EditorOptions.setMaxCommentWidth((Integer)fMaxCommentWidthSpinner.getValue());
        EditorOptions.setAutoWrapComments(fAutowrapCheckbox.isSelected());
    }

}
