/*
 * Publishes, under matlab.code.variables, every variable reference and every reference to a
 * function defined in the same document, grouped by name and symbol. A document change listener
 * calls updateHighlights, which on the Swing event thread reads the state, fetches the cached
 * MTree from EDSDocumentUtils, builds the map and broadcasts it with that state. The map comes
 * from scanning ID nodes and keying matches by symbol-table index into VariableOrFunction records.
 * Each of their VariableData entries holds a position plus assignment and nonlocal flags. dispose
 * removes the listener and drops the cached tree.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.VariableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * EditorVariableHighlightingFeatures tells the Editor's calling client which highlights to render for a given file
 */
public class EditorVariableHighlightingFeature extends EditorFeature {
    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * Initialized before the constructor body runs, so it is ready when the constructor subscribes
     * it.
     */
    private final Document.DocumentListener fDocumentChangeListener = createDocumentChangeListener();

    public EditorVariableHighlightingFeature(EditorDataServiceBroadcast broadcast, Document document) {
        fEditorDataServiceBroadcast = broadcast;
        fDocument = document;
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                updateHighlights();
            }
        };
    }

    /**
     * Rebuilds the variable data on the event dispatch thread and broadcasts it
     * together with the document state that the data was built from.
     */
    public void updateHighlights() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                final int currentDocumentState = fDocument.getState();
                Map<String, Object> variablesMap = null;
                final MTree mTree = EDSDocumentUtils.getMTree(fDocument);

                // If building throws, the stack trace is printed and null is broadcast for that
                // state.
                try {
                    variablesMap = buildVariablesMap(mTree);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), variablesMap, currentDocumentState);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> buildVariablesMap(MTree tree) throws BadLocationException {
        Map<String, Object> resultHash = new HashMap<>();

        Map<Integer, VariableOrFunction> allVariablesAndFunctions = getVariablesAndFunctionsBySymbolIndex(tree);

        // HashMap iteration makes the order of symbol groups under one name unspecified.
        for (Integer symbolIndex : allVariablesAndFunctions.keySet()) {
            VariableOrFunction variableOrFunction = allVariablesAndFunctions.get(symbolIndex);
            String name = variableOrFunction.getName();

            // Each name maps to a list of lists, one inner list per symbol index; for example, two
            // symbol indices that both carry the name x give x -> [[uses of the first], [uses of
            // the second]].
            if (!resultHash.containsKey(name)) {
                resultHash.put(name, new ArrayList<ArrayList<VariableData>>());
            }
            ArrayList<VariableData> variableData = variableOrFunction.getVariableData();
            ((ArrayList<ArrayList<VariableData>>) resultHash.get(name)).add(variableData);
        }

        return resultHash;
    }

    /**
     * Names of the functions defined in the current document, used to limit
     * function references to those functions.
     */
    private static List<String> getDocumentFunctionNames(MTree mTree) {

        // Each FUNCTION node found contributes its name; duplicate names are kept.
        List<MTree.Node> functionNodes = mTree.findAsList(MTree.NodeType.FUNCTION);

        List<String> functionNames = new ArrayList<>();
        for (MTree.Node anode : functionNodes) {
            functionNames.add(anode.getFunctionName().getText());
        }
        return functionNames;
    }

    /**
     * Variables always qualify; a function reference qualifies only when its text matches a
     * function defined in this document, so calls to functions defined elsewhere are left out.
     */
    private static boolean isIdNodeVariableOrFunction(MTree.Node node, List<String> documentFunctionNames) {
        if (node.getAttribute() == MTree.Attribute.VARIABLE) {
            return true;
        } else if (node.getAttribute() == MTree.Attribute.FUNCTION) {
            if (documentFunctionNames.contains(node.getText())) return true;
        }
        return false;
    }

    private static Map<Integer, VariableOrFunction> getVariablesAndFunctionsBySymbolIndex(MTree mTree) {

        Map<Integer, VariableOrFunction> allVariablesAndFunctions = new HashMap<>();

        List<String> documentFunctionNames = EditorVariableHighlightingFeature.getDocumentFunctionNames(mTree);

        List<MTree.Node> idAttributesAndAttributes = mTree.findAsList(MTree.NodeType.ID);

        // Nodes are visited in findAsList order, so the first qualifying occurrence of a symbol
        // supplies its name.
        for (MTree.Node anodeIDOrAttribute : idAttributesAndAttributes) {

            if (EditorVariableHighlightingFeature.isIdNodeVariableOrFunction(anodeIDOrAttribute, documentFunctionNames)) {

                // All occurrences that share a symbol-table index are collected into one record.
                Integer symbolIndex = new Integer(anodeIDOrAttribute.getSymbolTableIndex());

                // Add this symbol index as a key to the hash, if not already there
                if (!allVariablesAndFunctions.containsKey(symbolIndex)) {
                    VariableOrFunction newVarSym = new VariableOrFunction(anodeIDOrAttribute.getText());
                    allVariablesAndFunctions.put(symbolIndex, newVarSym);
                }

                VariableData varData = new VariableData(anodeIDOrAttribute);
                allVariablesAndFunctions.get(symbolIndex).addVariableData(varData);
            }
        }
        return allVariablesAndFunctions;
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.variables";
    }

    private static class Position {
        private final int startLine;
        private final int startColumn;
        private final int endLine;
        private final int endColumn;

        public Position(MTree.Node node) {
            startLine = node.getStartLine() - 1;
            startColumn = node.getStartColumn() - 1;
            endLine = startLine;
            endColumn = startColumn + node.getText().length();
        }
    }

    /**
     * Holds every occurrence of one symbol index, together with the name taken from its first
     * occurrence.
     */
    private static class VariableOrFunction {
        private final String name;
        private final ArrayList<VariableData> variableData;

        public VariableOrFunction(String variableOrFunctionName) {
            name = variableOrFunctionName;
            variableData = new ArrayList<>();
        }

        public String getName() {
            return name;
        }

        public void addVariableData(VariableData variableData) {
            this.variableData.add(variableData);
        }

        public ArrayList<VariableData> getVariableData() {
            return variableData;
        }
    }

    /**
     * One occurrence: its position, plus whether VariableUtils reports it as an assignment and as
     * nonlocal.
     */
    private static class VariableData {
        private final Position position;
        private final Boolean isAssignment;
        private final Boolean isNonlocal;

        public VariableData(MTree.Node node) {
            position = new Position(node);
            isAssignment = VariableUtils.isAssignment(node);
            isNonlocal = VariableUtils.isNonlocal(node);
        }
    }

    @Override
    public void dispose() {
        // The cached tree is shared with other features through EDSDocumentUtils, so the next
        // getMTree call for this document by any of them reparses.
        fDocument.removeDocumentChangeListener(fDocumentChangeListener);
        EDSDocumentUtils.removeFromCache(fDocument);
    }
}
