/*
 * Static helpers behind the editor's run menu. They fetch run configurations for the editor's
 * backing file from ConfigurationManager and can order them with the most recently actioned one
 * first. They build a default call expression from the function name plus the argument list of the
 * first function or of the class constructor. They also apply toolstrip popup styling and sizes to
 * labels, build FormLayout rows, highlight the selected item, and close the popup before saving
 * the file and running the chosen configuration.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.netbeans.editor.BaseDocument;

public class RunMenuUtils
{
    private RunMenuUtils()
    {
    }

    /**
     * Returns the list of configurations that can be run for the specified editor.
     * @param forMenuDisplay expects true when the configurations will be used for display purposes
     *                       (in a menu, for example) and false for any other reason
     */
    static List<RunConfiguration> getConfigurations(Editor fileForConfigurations, boolean forMenuDisplay)
    {
        // Editors whose storage location is a FutureFileStorageLocation get an empty list before
        // any backing file is looked up.
        if (fileForConfigurations.getStorageLocation() instanceof FutureFileStorageLocation) {
            return Collections.emptyList();
        }
        File file = MatlabPluginUtils.getBackingFile(fileForConfigurations);
        List<RunConfiguration> runConfigurationList = getConfigurationsForFile(file);
        // For display, an empty list is replaced by a single default configuration for the file so
        // that the menu has an entry. Otherwise the list is reordered, and its first element is
        // the most recent configuration or the default, even when the input was empty.
        if (forMenuDisplay) {
            runConfigurationList = runConfigurationList.isEmpty() ?
                    Arrays.asList(ConfigurationManager.getInstance().getDefaultConfigurationForFile(file, RunConfiguration.TYPE, true)) :
                    runConfigurationList;
        } else {
            runConfigurationList = getConfigurationsStartingWithMostRecentlyUsed(runConfigurationList, file);
        }
        return runConfigurationList;
    }

    public static List<RunConfiguration> getConfigurationsForFile(File file)
    {
        // Wrapped in a new ArrayList so callers get a mutable list of their own.
        return new ArrayList<RunConfiguration>
                    (ConfigurationManager.getInstance().getConfigurationsForFile(file, RunConfiguration.TYPE));
    }

    public static List<RunConfiguration> getConfigurationsStartingWithMostRecentlyUsed(List<RunConfiguration> runConfigurationList, File file)
    {
        // The most recent configuration, or the default, always comes first even if it is absent
        // from the input. The remaining entries keep their order, and any that equal it are
        // dropped. For example, [A, B, C] with B most recent gives [B, A, C]; an empty input gives
        // [default].
        List<RunConfiguration> orderedRunConfigurationList = new ArrayList<RunConfiguration>();
        RunConfiguration initialConfiguration = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, RunConfiguration.TYPE);
        orderedRunConfigurationList.add(initialConfiguration);
        for (RunConfiguration runConfiguration : runConfigurationList) {
            if (!runConfiguration.equals(initialConfiguration)) {
                orderedRunConfigurationList.add(runConfiguration);
            }
        }
        return orderedRunConfigurationList;
    }

    static void closeRunMenu(Component panel)
    {
        OverlayManager overlayManager = OverlayManagers.get(panel);
        // The panel may have no overlay manager, in which case nothing is closed.
        if (overlayManager != null) {
            overlayManager.removePopups();
        }
    }

    static String getFunctionName(Editor editor)
    {
        final String functionName;
        // File-backed editors take the qualified name from the file. Other editors use the default
        // filename derived from the document's parse tree.
        if (StorageLocationUtils.isBackedByFile(editor.getStorageLocation())) {
            functionName = MatlabPath.getQualifiedFunctionOrMethodName(((FileStorageLocation) editor.getStorageLocation()).getFile());
        } else {
            final BaseDocument document = (BaseDocument) editor.getDocument();
            functionName = MDocumentUtils.getDefaultFilename(MDocumentUtils.getMTree(document));
        }
        return functionName;
    }

    static String getFunctionHeader(Editor editor)
    {
        String functionName = getFunctionName(editor);
        MTree fcnTree = MDocumentUtils.getMTree((BaseDocument) editor.getDocument());

        boolean isFunc = false;
        // Scans the nodes that follow the tree root. The class scan below walks the same list.
        List<MTree.Node> nextNodes = fcnTree.getRoot().getListOfNextNodes();
        for (MTree.Node thisNode : nextNodes) {
            if (thisNode.getType().isFunction()){
                isFunc = true;
                break;
            }
        }

        boolean isClass = false;
        List<MTree.Node> rootNodes = fcnTree.getRoot().getListOfNextNodes();
        for (MTree.Node thisNode : rootNodes) {
            if (thisNode.getType().isClass()){
                isClass = true;
                break;
            }
        }

        // If a function is found, it takes precedence over a class. For example, a file foo whose
        // first function takes x and y yields "foo(x, y)". A null argument list yields "foo()",
        // and a file with neither a function nor a class yields the bare name.
        if (isFunc || isClass) {
            functionName += "(";
            List<String> inputs = null;
            if (isFunc) {
                inputs = MDocumentUtils.getFirstFunctionArgumentList(fcnTree);
            }else if (isClass) {
                inputs = MDocumentUtils.getClassConstructorArgumentList(fcnTree);
            }

            if(inputs != null){
                for (int i=0;i<inputs.size();i++) {
                   functionName += inputs.get(i);
                    if (i != inputs.size() - 1) {
                        functionName += ", ";
                    }
                }
            }
            functionName += ")";
        }


        return functionName;
    }

    static Dimension getTSLabelDimension(String text)
    {
        final Font font = ToolstripTheme.getInstance().getPopupDescriptionFont();
        FontMetrics metrics = FontUtils.getFontMetrics(font);
        // Width is the left gap plus the rendered text width plus the right gap. Height is the
        // font height plus a vertical gap above and below.
        int width = TSListCellRenderer.LEFT_TEXT_GAP + metrics.stringWidth(text) + TSListCellRenderer.RIGHT_TEXT_GAP;
        int height = metrics.getHeight() + (2*TSListCellRenderer.VERTICAL_TEXT_GAP);
        return new Dimension(width, height);
    }

    static void applyTSStyle(JComponent label)
    {
        final Font font = ToolstripTheme.getInstance().getPopupDescriptionFont();
        label.setFont(font);
        label.setForeground(ToolstripTheme.getInstance().getPopupDescriptionColor());
        label.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
    }

    static boolean areConfigurationsEqual(RunConfiguration runConfiguration, AbstractFileConfiguration otherConfiguration)
    {
        // Equality is decided by otherConfiguration's equals, so that argument must be non-null.
        return otherConfiguration.equals(runConfiguration);
    }

    static boolean isAutoGeneratedConfiguration(final RunConfiguration runConfiguration, List<RunConfiguration> configurationList, Editor editor)
    {
        // True only when the list has exactly one entry, runConfiguration is non-null, and the
        // most recent configuration exists and differs from runConfiguration.
        boolean noCustomConfigurations = configurationList.size() == 1;
        final RunConfiguration mostRecentConfig = getMostRecentlyActionedConfiguration(editor);
        boolean mostRecentHasCustomConfiguration = mostRecentConfig != null && !mostRecentConfig.equals(runConfiguration);
        return runConfiguration != null && noCustomConfigurations && mostRecentHasCustomConfiguration;
    }

    static RunConfiguration getMostRecentlyActionedConfiguration(Editor editor)
    {
        return ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(MatlabPluginUtils.getBackingFile(editor), RunConfiguration.TYPE);
    }

    static RunConfiguration getConfigurationWithSameExpression(String expression, Editor editor)
    {
        RunConfiguration config = null;
        // Returns the first configuration, in the manager's order, whose expression matches
        // exactly, or null if none matches.
        for (RunConfiguration c : getConfigurationsForFile(MatlabPluginUtils.getBackingFile(editor))) {
            if (c.getMatlabExpressionToRun().equals(expression)) {
                config = c;
                break;
            }
        }
        return config;
    }

    static RunConfiguration createConfiguration(String expression, Editor editor)
    {
        // The storage location is cast to FileStorageLocation, so the editor must be file-backed.
        RunConfiguration runConfiguration = RunConfiguration.TYPE.create(((FileStorageLocation) editor.getStorageLocation()).getFile());
        runConfiguration.setMatlabExpression(expression);
        return runConfiguration;
    }

    public static void setSelectionInExpression(JTextField expressionInput)
    {
        String text = expressionInput.getText();
        // Selects the text between the first '(' and the last ')'. For "foo(1, 2)" start is 4 and
        // end is 8, which selects "1, 2". With no '(' indexOf returns -1, start becomes 0, and the
        // whole text is selected instead.
        int start = text.indexOf('(') + 1;
        int end = text.lastIndexOf(')');

        if (start == 0 || end == -1) {
            // Couldn't find parentheses so select the entire text
            start = 0;
            end = text.length();
        }

        expressionInput.setSelectionStart(start);
        expressionInput.setSelectionEnd(end);
    }

    static MJLabel createNonEditableMenuItemLabel(final String title)
    {
        MJLabel nonEditableLabel = new MJLabel(title);
        applyTSStyle(nonEditableLabel);
        // The left inset equals the renderer's left text gap, so the label's text lines up with
        // the list rows.
        nonEditableLabel.setBorder(BorderFactory.createEmptyBorder(0, TSListCellRenderer.LEFT_TEXT_GAP, 0, 0));
        return nonEditableLabel;
    }

    static FormLayout getMenuLayout(int totalItems)
    {
        // Produces one more row than totalItems; for example, 2 gives "pref,pref,pref", and zero
        // or a negative count gives a single row.
        String layoutRow = "pref";
        while (totalItems > 0) {
            layoutRow += ",pref";
            totalItems--;
        }
        return new FormLayout("fill:pref:grow", layoutRow);
    }

    static void dismissMenuAndRunConfiguration(RunConfiguration configuration, MJPanel runMenu, Editor editor, MatlabExecutionErrorHandler listener)
    {
        // The popup is closed before the file is saved and the configuration is run.
        RunMenuUtils.closeRunMenu(runMenu);
        EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(editor, configuration, RunConfiguration.TYPE, listener);
    }

    static void adjustPaintedSelection(MJPanel runMenuPanel, int currentSelectedIndex)
    {
        // Every child must be a SelectableMenuItem, or the cast fails. All children are reset to
        // the non-selected color first, so an index of -1 or one that is out of range leaves
        // nothing highlighted.
        Component components[] = runMenuPanel.getComponents();
        for (Component component : components) {
            ((RunMenuItemSelectionManager.SelectableMenuItem) component).getFocusableComponent().setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        }
        if (currentSelectedIndex >= 0 && currentSelectedIndex < runMenuPanel.getComponentCount() && runMenuPanel.getComponentCount() > 0) {
            ((RunMenuItemSelectionManager.SelectableMenuItem) runMenuPanel.getComponent(currentSelectedIndex)).getFocusableComponent().setBackground(ToolstripTheme.getInstance().getPopupItemHoverFocusColor());
        }
    }
}
