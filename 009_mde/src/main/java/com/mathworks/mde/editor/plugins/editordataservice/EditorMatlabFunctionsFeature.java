/*
 * Publishes the functions defined in a document under matlab.code.functions, as nested
 * MatlabFunctionInfo records. On each document change the listener reads the state and fetches the
 * shared cached MTree from EDSDocumentUtils. Then, on the Swing event thread, it walks the
 * function nodes and broadcasts the result with that state. Nested functions come from mutual
 * recursion between the two private builders, and dispose unsubscribes and drops the cached tree.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class EditorMatlabFunctionsFeature extends EditorFeature {

    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * Field initializers run before the constructor body, so the listener already exists when the
     * constructor registers it.
     */
    private final Document.DocumentListener fDocumentListener = createDocumentChangeListener();

    public EditorMatlabFunctionsFeature(EditorDataServiceBroadcast broadcast,
                                        final Document document) {

        fEditorDataServiceBroadcast = broadcast;
        fDocument = document;

        fDocument.addDocumentChangeListener(fDocumentListener);
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                // The state is read before the tree is fetched and is sent along with the data
                // built from that tree.
                final int currentDocumentState = fDocument.getState();
                final MTree mTree = EDSDocumentUtils.getMTree(fDocument);

                // Only tree walking and broadcasting are deferred to the Swing event thread; any
                // reparse inside getMTree has already run on the notifying thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> functionsMap = null;
                        // If building fails, the stack trace is printed and null is broadcast as
                        // the feature data for that state.
                        try {
                            functionsMap = buildFunctionsMap(mTree);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), functionsMap, currentDocumentState);
                    }
                });
            }
        };
    }

    public static Map<String, Object> buildFunctionsMap(MTree tree) throws BadLocationException {
        Map<String, Object> result = new HashMap<>();
        result.put("functionsInfo", getFunctionsInfo(tree));
        return result;
    }

    /**
     * Get the fully parsed function, nested function, and subfunction in a list of MatlabFunctionInfo objects
     * @param tree  - The MTree for the current function
     * @return List<MatlabFunctionInfo> - An list of MatlabFunction info for top-level functions, subfunctions,
     * and nested functions.
     */
    public static List<MatlabFunctionInfo> getFunctionsInfo(MTree tree) {

        // Put all top level function nodes together
        Tree<MTree.Node> functionsSubTree = tree.findAsTree(MTree.NodeType.FUNCTION);

        // Iterate over all the children and convert them to MatlabFunctionInfo
        List<MatlabFunctionInfo> ret = EditorMatlabFunctionsFeature.buildMatlabFunctionInfoForChildrenOfRoot(functionsSubTree);

        // Modify first function found if the file type is a function file
        if (tree.getFileType().equals(MTree.FileType.FunctionFile)) {
            // Only the first function gets the top-level flag, and only in function files; every
            // other entry keeps the false it was built with.
            ret.get(0).setTopLevelFunction(true);
        }

        return ret;
    }

    /**
     * Converts each direct child of the root into a MatlabFunctionInfo, in child order; in
     * recursive calls the root is one function node, so its children are the functions beneath it.
     */
    private static List<MatlabFunctionInfo> buildMatlabFunctionInfoForChildrenOfRoot(Tree<MTree.Node> tree) {

        final MTree.Node root = tree.getRoot();

        List<MatlabFunctionInfo> ret = new ArrayList<>();

        for (int childIdx = 0; childIdx < tree.getChildCount(root); childIdx++) {
            // Rooting a subtree at the child lets the converter treat that child as the root and
            // recurse into its own children.
            Tree subTree = TreeUtils.subtree(tree, tree.getChild(root, childIdx));
            ret.add(EditorMatlabFunctionsFeature.convertRootFunctionNodeToMatlabFunctionInfo(subTree));
        }

        return ret;
    }

    private static MatlabFunctionInfo convertRootFunctionNodeToMatlabFunctionInfo(Tree<MTree.Node> tree) {

        final MTree.Node root = tree.getRoot();

        final String functionName = root.getFunctionName().getText();

        final int startLine = root.getStartLine();
        final int startCol = root.getStartColumn();
        final int endLine = root.getEndLine();
        final int endCol = root.getEndColumn();

        List<String> inputArguments = new ArrayList<>();
        // Argument nodes without text support are skipped, so these lists can be shorter than the
        // declared argument count.
        List<MTree.Node> inputArgumentNodes = root.getInputArguments();
        for (MTree.Node node : inputArgumentNodes) {
            if (node.isTextSupported()) {
                inputArguments.add(node.getText());
            }
        }

        List<String> outputArguments = new ArrayList<>();
        List<MTree.Node> outputArgumentNodes = root.getOutputArguments();
        for (MTree.Node node : outputArgumentNodes) {
            if (node.isTextSupported()) {
                outputArguments.add(node.getText());
            }
        }

        // Recursing into this function's subtree gathers its nested functions; a function with no
        // children gets an empty list.
        List<MatlabFunctionInfo> childFunctionData = buildMatlabFunctionInfoForChildrenOfRoot(tree);

        final boolean isTopLevelFunction = false;
        // A function counts as a class method when its true parent node is a METHODS block.
        final boolean isClassMethod = root.getTrueParent().getType().equals(MTree.NodeType.METHODS);

        return new MatlabFunctionInfo(functionName,
                startLine,
                startCol,
                endLine,
                endCol,
                inputArguments,
                outputArguments,
                childFunctionData,
                isTopLevelFunction,
                isClassMethod);
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.functions";
    }

    @Override
    public void dispose() {
        fDocument.removeDocumentChangeListener(fDocumentListener);
        EDSDocumentUtils.removeFromCache(fDocument);
    }
}
