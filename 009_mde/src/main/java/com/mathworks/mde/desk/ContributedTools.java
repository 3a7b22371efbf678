/*
 * Collects desktop toolstrip tool sets from DesktopToolset.xml files and keeps them in lists that
 * callers read afterward. The default constructor scans MATLAB path entries under
 * matlabroot/toolbox, then the mwtools folder, and then appends the user-apps tool set. The other
 * constructor loads a single file from a given folder. Each file is parsed into contents, skipped
 * if a set with the same name is already loaded, and paired with a toolbox name and version from
 * Contents.m, or with the MATLAB version for plottools. The pair is wrapped in a ToolBoxToolSet
 * whose actions gain a generated tooltip.
 */
package com.mathworks.mde.desk;

import com.mathworks.appmanagement.AppManagementApi;
import com.mathworks.appmanagement.AppManagementApiBuilder;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.apps.UserAppGuide;
import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.PreferencePanel;
import com.mathworks.widgets.desk.RecentFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Helper class which holds loaded tools.
 */
public class ContributedTools {
    /**
     * This list also drives the duplicate-name check, so the first set loaded under a name wins
     * and later ones are dropped.
     */
    private List<TSToolSetContents> fContentList = new ArrayList<>();
    private List<TSToolSet> fToolSetList = new ArrayList<>();
    private List<RecentFiles.Tool> fRecentFileTools = new ArrayList<>();
    private List<PreferencePanel.Tool> fPreferencePanel = new ArrayList<>();
    /**
     * This stays null when the starter constructor is used.
     */
    private TSToolSet fUserAppsToolSet;
    private static final String TOOL_SET_FILE_NAME = "DesktopToolset.xml";
    private static final String CONTENTS_PATH_ATTRIBUTE = "contents_path";

    ContributedTools() {
        File toolboxRoot = new File(Matlab.matlabRoot(), "toolbox");
        String toolboxRootAbsPath = toolboxRoot.getAbsolutePath();
        // Path order decides which of two same-named tool sets is kept. Only entries whose
        // absolute path starts with the toolbox root string are considered.
        for (MatlabPath.PathEntry pathEntry : (List<MatlabPath.PathEntry>) (List) MatlabPath.getPathEntries()) {
            File folder = pathEntry.getCurrentlyResolvedPath();
            if (folder.getAbsolutePath().startsWith(toolboxRootAbsPath)) {
                File toolSetFile = new File(folder, TOOL_SET_FILE_NAME);
                if (toolSetFile.exists()) {
                    addToolSet(toolSetFile, folder);
                }
            }
        }

        // the "mwtools" tool set is not on the path, so it is loaded separately, after the tool sets found on the path
        File mwtoolsFolder = new File(toolboxRoot, "mwtools");
        File mwtoolsToolSetFile = new File(mwtoolsFolder, TOOL_SET_FILE_NAME);
        if (mwtoolsToolSetFile.exists()) {
            // A null folder means no Contents.m is read, so this set's toolbox name and version
            // stay null.
            addToolSet(mwtoolsToolSetFile, null);
        }

        //load ML UserApps tool set
        AppManagementApi api = AppManagementApiBuilder.getAppManagementApi();
        // The user-apps set is appended directly, bypassing the duplicate-name check, and it is
        // always last in both lists.
        fUserAppsToolSet = api.getToolSet();
        api.loadInstalledApps();
        UserAppGuide.configure();
        fContentList.add(fUserAppsToolSet.getContents());
        fToolSetList.add(fUserAppsToolSet);
    }

    /**
     * The "starter" app is different in that it does not need ML (or even exist on the path).
     */
    ContributedTools(String starterToolSetFolderAbsPath) {
        File toolSetFile = new File(starterToolSetFolderAbsPath, TOOL_SET_FILE_NAME);
        if (toolSetFile.exists()) {
            addToolSet(toolSetFile, null);
        }
    }


    /**
     * The first line's text after '%' becomes the name. The second token of the second line
     * becomes the version: "% Version 2.1 ..." tokenizes to "Version", "2.1", which yields "2.1".
     * Any failure (a null line, or fewer than two tokens) is swallowed and yields all-null info.
     */
    private ToolBoxInfo readToolBoxContents(File boxFolder) {
        File contentsFile = new File(boxFolder, "Contents.m");
        if (contentsFile.exists()) {
            try (BufferedReader contentsReader = new BufferedReader(new FileReader(contentsFile))) {

                String folder = boxFolder.getName();

                String line1 = contentsReader.readLine();
                String name = trimComment(line1);

                String line2 = contentsReader.readLine();
                line2 = trimComment(line2);
                StringTokenizer tokenizer = new StringTokenizer(line2);
                tokenizer.nextToken(); //skip Version
                String version = tokenizer.nextToken();

                return new ToolBoxInfo(folder, name, version);
            }
            catch (Exception e) {//any I/O exception or unexpected fiddly contents
                //ignore and leave toolbox null
            }
        }
        else {
            Log.log("Didn't find Contents.m file in " + boxFolder.toString());
        }

        // This point is reached when the file is missing or reading it failed.
        return new ToolBoxInfo(null, null, null);
    }

    /**
     * Used only for the plottools folder, which takes the running MATLAB version under the name
     * "MATLAB".
     */
    private ToolBoxInfo matlabToolBoxContents(File boxFolder) {
        String version = NativeMatlab.GetMatlabVersion();
        String name = "MATLAB";
        String folder = boxFolder.getName();
        return new ToolBoxInfo(folder, name, version);
    }


    /**
     * Returns the trimmed text after the first '%'. For example, "  % Foo Box " gives "Foo Box". A
     * line with no '%', or whose only '%' is its last character, is returned unchanged. A null
     * line throws, which readToolBoxContents catches.
     */
    private String trimComment(String line) {
        String trimmed = line;
        int commentLoc = line.indexOf('%');
        if (commentLoc >= 0 && commentLoc < line.length() - 1) {
            trimmed = line.substring(commentLoc + 1).trim();
        }
        return trimmed;
    }

    private void addToolSet(File toolSetFile, File toolBoxFolder) {
        try {
            // The stream opened here is closed in the overload's finally block. The parent folder
            // path is passed along with it.
            addToolSet(new FileInputStream(toolSetFile), toolBoxFolder, toolSetFile.getParent());
        } catch (FileNotFoundException e) {
            Log.logException(e);
        }
    }

    /**
     * Every exception during parsing is logged and the file is skipped. The finally block closes
     * the stream on every path, including the early return for duplicates.
     */
    private void addToolSet(InputStream inputStream, File toolBoxFolder, String path) {
        try {
            SimpleElement root = com.mathworks.mwswing.SimpleDOMUtils.read(inputStream);
            TSToolSetContents contents = new TSToolSetContents(root, path);

            // If the name is already loaded, nothing from this file is added: not its contents,
            // tool set, recent-file tools or preference panels.
            if (hasToolSet(contents.getName())) {
                Log.log("Toolset with name " + contents.getName() + " already exists.");
                return; //Don't load duplicate toolsets
            }

            ToolBoxInfo boxContents = new ToolBoxInfo(null, null, null);

            if (toolBoxFolder != null) {
                // contents_path moves the Contents.m lookup. A folder toolbox/foo with attribute
                // "bar" reads toolbox/foo/bar/Contents.m.
                String contentsPathAttr = root.getAttribute(CONTENTS_PATH_ATTRIBUTE);
                if (contentsPathAttr != null) {
                    toolBoxFolder = new File(toolBoxFolder, contentsPathAttr);
                }

                // A resolved path whose string ends in "none" skips toolbox info entirely, leaving
                // name and version null.
                if (!toolBoxFolder.toString().endsWith("none")) {
                    if (toolBoxFolder.getName().equals("plottools")) {
                        boxContents = matlabToolBoxContents(toolBoxFolder);
                    } else {
                        boxContents = readToolBoxContents(toolBoxFolder);
                    }
                }
            }

            ToolBoxToolSet toolSet = new ToolBoxToolSet(contents, boxContents);

            fContentList.add(contents);
            fToolSetList.add(toolSet);
            fRecentFileTools.addAll(RecentFiles.getTools(root));
            fPreferencePanel.addAll(PreferencePanel.getTools(root));

        } catch (Exception e) {
            Log.logException(e);
        }
        finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * This is a linear scan by name. A null toolSetName throws, and addToolSet's catch handles it.
     */
    private boolean hasToolSet(String toolSetName) {
        for (TSToolSetContents contents : fContentList) {
            if (toolSetName.equals(contents.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The unmodifiable wrapper blocks writes by callers but does not copy the list.
     */
    List<TSToolSetContents> getContentList() {
        return Collections.unmodifiableList(fContentList);
    }

    List<TSToolSet> getToolSetList() {
        return Collections.unmodifiableList(fToolSetList);
    }

    TSToolSet getUserAppsToolSet() {
        return fUserAppsToolSet;
    }

    /**
     * Returns the live list, so changes made by callers affect this object.
     */
    List<RecentFiles.Tool> getRecentFileTools() {
        return fRecentFileTools;
    }

    List<PreferencePanel.Tool> getPreferencePanels() {
        return fPreferencePanel;
    }

    /**
     * All three fields are null when no toolbox info could be determined.
     */
    static class ToolBoxInfo {
        final String fFolder;
        final String fName;
        final String fVersion;

        private ToolBoxInfo(String folder, String name, String version) {
            fFolder = folder;
            fName = name;
            fVersion = version;
        }
    }

    static class ToolBoxToolSet extends MatlabToolSet {
        /**
         * Stays null when the single-argument constructor is used.
         */
        ToolBoxInfo fInfo;

        private ToolBoxToolSet(TSToolSetContents tsToolSetContents) {
            super(tsToolSetContents);
            init();
        }

        private ToolBoxToolSet(TSToolSetContents tsToolSetContents, ToolBoxInfo toolBoxContents) {
            super(tsToolSetContents, toolBoxContents.fName, toolBoxContents.fVersion);
            fInfo = toolBoxContents;
            init();
        }

        @Override
        public Action getAction(final String toolName) {
            Action action = super.getAction(toolName);

            // A provider is installed only when the action neither is one nor already carries one,
            // so repeated getAction calls install it once.
            if (action != null) {
                if (!(action instanceof ToolTipContentProvider) //don't override existing provider
                        && action.getValue("tool-tip-content-provider") == null) {

                    action.putValue("tool-tip-content-provider", new ToolTipContentProvider() {

                        @Override
                        public JComponent getToolTipContent() {
                            // The tooltip is rebuilt on every request as three lines: label,
                            // description, and product name plus version. Null name and version
                            // print as "null null".
                            TSToolSetContents.Tool tool = getContents().getTool(toolName);

                            StringBuilder builder = new StringBuilder();
                            String name = tool.getLabel();
                            builder.append(name).append('\n');
                            builder.append(tool.getDescription()).append('\n');
                            String productName = getProductName() + " " + getProductVersion();
                            builder.append(productName);

                            MJTextPane textPane = new MJTextPane();
                            textPane.setEditable(false);
                            textPane.setBackground(UIManager.getColor("ToolTip.background"));
                            textPane.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
                            textPane.setText(builder.toString());
                            SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
                            StyleConstants.setBold(simpleAttributeSet, true);
                            StyledDocument document = textPane.getStyledDocument();
                            // Only the first name.length() characters are bolded, which is exactly
                            // the label line.
                            document.setCharacterAttributes(0, name.length(), simpleAttributeSet, false);
                            return textPane;
                        }
                    });
                }

            }
            return action;
        }
    }
}
