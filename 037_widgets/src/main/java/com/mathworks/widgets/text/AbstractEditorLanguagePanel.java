package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.SyntaxTextPane;

import javax.swing.JComponent;

/**
 * The preferences of one language of the editor. A language's panel builds its own parts (build) and hands them
 * to the sections that this panel holds: the syntax highlighting section, the smart indenting section and one
 * section of its own with a title; its preview pane, once made, goes to the listener it set.
 */
public abstract class AbstractEditorLanguagePanel {

    /** Told of the pane that previews the language's sample code. */
    public interface PreviewPaneCreationListener {
        void previewPaneCreated(SyntaxTextPane previewPane);
    }

    private JComponent fSyntaxHighlightingComponent;
    private JComponent fAdditionalSmartIndentingComponent;
    private JComponent fAdditionalSection;
    private String fAdditionalSectionTitle;
    private PreviewPaneCreationListener fPreviewPaneCreationListener;

    /** Makes the language's own parts and hands them to the sections. */
    protected abstract void build();

    /** A kit of the language whose colours the panel may change, or null where the colour preferences set them. */
    public abstract MWKit getModifiableKit();

    public abstract EditorSyntaxHighlighting getSyntaxHighlighting();

    /** The code that the preview shows, or null for none. */
    public abstract String getSampleCode();

    public abstract EditorLanguage getLanguage();

    protected void setSyntaxHighlightingComponent(JComponent component) {
        fSyntaxHighlightingComponent = component;
    }

    protected void setAdditionalSmartIndentingComponent(JComponent component) {
        fAdditionalSmartIndentingComponent = component;
    }

    protected void setAdditionalSection(JComponent section, String title) {
        fAdditionalSection = section;
        fAdditionalSectionTitle = title;
    }

    protected void setPreviewPaneCreationListener(PreviewPaneCreationListener listener) {
        fPreviewPaneCreationListener = listener;
    }

    /** Stores the values of the language's own parts; the sections of this panel keep none of their own. */
    public void commit() {
    }
}
