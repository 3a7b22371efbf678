/*
 * Builds the Java page of the editor preferences. A labelled combo box of MethodStyle values
 * becomes the syntax-highlighting component, and the base panel gets a Java kit, highlighting,
 * sample code and language from the overrides. The combo only starts driving the preview once the
 * base class reports a preview pane through the listener registered while the combo is created. At
 * that point the combo is set to the stored method style, and later selections restyle the
 * preview. The selected style is written to the preference only in commit, after the base class
 * has committed its own settings.
 */
package com.mathworks.mde.editor.plugins.java;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MethodStyle;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.java.JavaLanguage;
import com.mathworks.widgets.text.java.JavaSyntaxHighlighting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A preference panel for Java editor
 */
public class JavaPreferencesPanel extends AbstractEditorLanguagePanel {
    
    public static final String JAVA_METHOD_COMBOBOX_NAME = "JavaMethodComboBox";
    
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(JavaPreferencesPanel.class.getPackage().getName()+".resources.RES_java");

    private JComboBox fMethodCombo;
    
    @Override
    public void build() {
        // The combo must exist before createMethodPanel runs, because that method places
        // fMethodCombo in the layout; swapping these two calls would add a null component.
        fMethodCombo = createMethodComboBox();
        setSyntaxHighlightingComponent(createMethodPanel());
    }

    private JComponent createMethodPanel() {
        // Two columns of preferred width with a 3dlu gap: the label sits in column 1 and the combo
        // in column 3.
        PanelBuilder builder = new PanelBuilder(new FormLayout("pref, 3dlu, pref", "pref"));
        CellConstraints cons = new CellConstraints();
        builder.addLabel(BUNDLE.getString("prefs.showMethods"), cons.xy(1, 1));
        builder.add(fMethodCombo, cons.xy(3, 1));
        return builder.getPanel();
    }

    private JComboBox createMethodComboBox() {
        final JComboBox methods = new MJComboBox(MethodStyle.values());
        methods.setName(JAVA_METHOD_COMBOBOX_NAME);
        methods.getAccessibleContext().setAccessibleName(BUNDLE.getString("prefs.showMethodsDescription"));
        // The preview pane does not exist yet when the combo is built, so the wiring is deferred
        // until the base class hands over the pane.
        setPreviewPaneCreationListener(new PreviewPaneCreationListener() { 
            @Override
            public void previewPaneCreated(final SyntaxTextPane previewPane) {
                methods.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        previewPane.setJavaMethodType((MethodStyle)methods.getSelectedItem());
                    }
                });
                // This runs after addActionListener, so the action event from this selection
                // already reaches the preview and shows the stored style.
                methods.setSelectedItem(JavaSyntaxHighlighting.getJavaMethodStyle());
            }
        });
        return methods;
    }
    
    @Override
    public MWKit getModifiableKit() {
        // Anonymous JavaKit whose content type is the MIME type of JavaLanguage.INSTANCE.
        return new JavaKit() {
            public String getContentType() {
                return JavaLanguage.INSTANCE.getMimeType();
            };
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return new JavaSyntaxHighlighting();
    }

    @Override
    public String getSampleCode() {
        return BUNDLE.getString("prefs.sampleCode");
    }

    @Override
    public EditorLanguage getLanguage() {
        return JavaLanguage.INSTANCE;
    }
    
    @Override
    public void commit() {
        super.commit();
        // The cast holds because the combo was filled only with MethodStyle.values().
        JavaSyntaxHighlighting.setJavaMethodStylePreference((MethodStyle)fMethodCombo.getSelectedItem());
    }
    
}
