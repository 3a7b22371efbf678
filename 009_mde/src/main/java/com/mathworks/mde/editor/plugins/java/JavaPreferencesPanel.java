/*
 * Preferences panel for Java syntax highlighting that adds one labelled combo box for choosing a
 * method style alongside the inherited language settings. build creates the combo first and then
 * lays it out. The combo's listener is attached only once the base class reports a preview pane,
 * so selection changes show in that preview. commit lets the base class save its settings first,
 * then stores the chosen style as the Java method-style preference.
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

public class JavaPreferencesPanel extends AbstractEditorLanguagePanel {

    /**
     * Public name given to the combo so other code can find the component by name.
     */
    public static final String JAVA_METHOD_COMBOBOX_NAME = "JavaMethodComboBox";

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle(JavaPreferencesPanel.class.getPackage().getName() + ".resources.RES_java");

    /**
     * Created in build and read in commit, so build must run before commit.
     */
    private JComboBox fMethodCombo;

    @Override
    public void build() {
        // The combo must exist before createMethodPanel, which places this field into the layout.
        fMethodCombo = createMethodComboBox();
        setSyntaxHighlightingComponent(createMethodPanel());
    }

    private JComponent createMethodPanel() {
        // One row with three columns: the label, a 3-dialog-unit gap, then the combo, each at
        // preferred size.
        PanelBuilder panelBuilder = new PanelBuilder(new FormLayout("pref, 3dlu, pref", "pref"));
        CellConstraints cc = new CellConstraints();

        panelBuilder.addLabel(BUNDLE.getString("prefs.showMethods"), cc.xy(1, 1));
        panelBuilder.add(fMethodCombo, cc.xy(3, 1));

        return panelBuilder.getPanel();
    }

    private JComboBox createMethodComboBox() {
        final JComboBox methods = new MJComboBox(MethodStyle.values());
        methods.setName(JAVA_METHOD_COMBOBOX_NAME);
        methods.getAccessibleContext().setAccessibleName(BUNDLE.getString("prefs.showMethodsDescription"));

        // The preview pane is created later by the base class. The listener is therefore
        // registered here and captures the combo, so selection changes set that pane's method
        // type.
        setPreviewPaneCreationListener(new PreviewPaneCreationListener() {
            @Override
            public void previewPaneCreated(final SyntaxTextPane pane) {
                methods.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        pane.setJavaMethodType((MethodStyle) methods.getSelectedItem());
                    }
                });
                // Selected after the action listener is attached, so that listener can push the
                // stored preference to the new pane.
                methods.setSelectedItem(JavaSyntaxHighlighting.getJavaMethodStyle());

            }
        });

        return methods;
    }

    @Override
    public MWKit getModifiableKit() {
        // Anonymous JavaKit whose content type is the Java language's MIME type.
        return new JavaKit() {
            @Override
            public String getContentType() {
                return JavaLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return new JavaSyntaxHighlighting();
    }

    @Override
    public String getSampleCode() {
        // Preview text assembled as a switch header line followed by three further lines joined
        // with newlines.
        String switchFirstLine = "switch" + "(" + "getCurrentState" + "()" + ")" + "{";
        String theRest = "    case 'a':\n" +
                "        return \"alive\"; // active state\n" +
                "# end of test";
        return switchFirstLine + "\n" + theRest;
    }

    @Override
    public EditorLanguage getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    @Override
    public void commit() {
        super.commit();
        // The cast holds because the combo is filled only with MethodStyle values.
        JavaSyntaxHighlighting.setJavaMethodStylePreference((MethodStyle) fMethodCombo.getSelectedItem());
    }

}
