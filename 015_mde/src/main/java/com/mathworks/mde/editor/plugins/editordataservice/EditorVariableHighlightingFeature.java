/*
 * On each document change, parses the text into an MTree and groups identifier occurrences by
 * symbol-table index, publishing the result under "matlab.code.variables". The published map goes
 * from each name to a list of occurrence groups, one group per symbol index; each occurrence has a
 * zero-based, single-line position and an assignment flag. An identifier counts when its attribute
 * is VARIABLE, or FUNCTION with a name defined by a function in the same text. Text and state are
 * captured first, and the parse runs on the Swing event thread.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.VariableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 * 
 * This class is intended to create a VariableHighlighting that
 * can be attached to the EditorDataService framework.
 * 
 *  This feature offers variable usage information for variables
 *  defined in a matlab document.
 * 
 */
public class EditorVariableHighlightingFeature extends EditorFeature {

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document fDocument;
    private final Document.DocumentListener fDocumentChangeListener;
    
    /* START PRIVATE CLASSES */
    private static class VariableOrFunction {
        private final String name;
        private final ArrayList<VariableData> variableData;
        
        public VariableOrFunction(final String name) {
            this.name = name;
            this.variableData = new ArrayList<VariableData>();
        }
        
        public String getName() {
            return name;
        }
        
        public void addVariableData(final VariableData data){
            this.variableData.add(data);
        }
        
        public ArrayList<VariableData> getVariableData() {
            return variableData;
        }
    }
    
    private static class Position {
        private final int startLine;
        private final int startColumn;
        private final int endLine;
        private final int endColumn;
        
        public Position(final MTree.Node var) {
            this.startLine = var.getStartLine() - 1;
            this.startColumn = var.getStartColumn() - 1;
            this.endLine = startLine;
            this.endColumn = startColumn + var.getText().length();
        }
    }
    
    private static class VariableData {
        private final Position position;
        private final Boolean isAssignment;
        
        public VariableData(final MTree.Node var) {
            this.position = new Position(var);
            // The assignment flag is computed per occurrence, so each use of a name can differ.
            this.isAssignment = VariableUtils.isAssignment(var);
        }
        
    }
    /* END PRIVATE CLASSES */
    
    public EditorVariableHighlightingFeature(final EditorDataServiceBroadcast broadcast,
            final Document document) {
        fDocumentChangeListener = createDocumentChangeListener();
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

    public void updateHighlights() {
        // State and text are read on the notifying thread before the hand-off, so they describe
        // the same content even if the document changes before the Runnable runs.
        final int documentState = fDocument.getState();
        final String matlabCode = fDocument.getText();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = null;
                try {
                    map = buildVariablesMap(matlabCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a parse failure the map stays null, and null is still broadcast with the
                // state.
                fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), map,
                        documentState);
            }
        });
    }


    /**
     * One name can have several symbol indices, such as x in a script and x in a local function,
     * so each name maps to a list with one occurrence list per index. For example, two uses of x
     * in one scope and one in another give "x": [[a, b], [c]]. The group order follows HashMap
     * iteration over the indices.
     */
    public static Map<String, Object> buildVariablesMap(
            final String matlabCode) throws BadLocationException {
        Map<String, Object> map = new HashMap<String, Object>();

        // Create the document from the code
        DefaultMKit kit = new DefaultMKit();
        Class<?> class1 = kit.getClass();
        BaseDocument bd = new BaseDocument(class1, false);
        bd.insertString(0, matlabCode, null);

        MTree mtree = MDocumentUtils.getMTree(bd);
        Map<Integer, VariableOrFunction> variables = getVariablesAndFunctionsBySymbolIndex(mtree);
        
        for (Integer id : variables.keySet()) {
            VariableOrFunction varFunc = variables.get(id);
            String variable = varFunc.getName();
            
            // The first index seen for a name creates that name's list; later indices with the
            // same name append to it.
            if(! map.containsKey(variable)){
                map.put(variable, new ArrayList<ArrayList<VariableData>>());    
            }
            
            ArrayList<VariableData> data = varFunc.getVariableData();
            ((ArrayList<ArrayList<VariableData>>) map.get(variable)).add(data);
        }

        return map;
    }

    /**
     * Collects the name of each FUNCTION node in the text; repeated names are kept, since the list
     * is only used for contains checks.
     */
    private static List<String> getDocumentFunctionNames(final MTree mtree) {
        @SuppressWarnings("unchecked")
        List<MTree.Node> mtreeFunctions = mtree.findAsList(new MTree.NodeType[] { MTree.NodeType.FUNCTION });
        List<String> functionNames = new ArrayList<String>();
        for (MTree.Node function : mtreeFunctions) {
            functionNames.add(function.getFunctionName().getText());
        }

        return functionNames;
    }
    
    /**
     * VARIABLE identifiers always count. FUNCTION identifiers count only when their text matches a
     * function defined in this text, so calls to functions defined elsewhere are excluded. Any
     * other attribute returns false.
     */
    private static boolean isIdNodeVariableOrFunction(final MTree.Node idNode, final List<String> functionNames){
        if (idNode.getAttribute() == MTree.Attribute.VARIABLE) {
            return true;
            
        } else if (idNode.getAttribute() == MTree.Attribute.FUNCTION && functionNames.contains(idNode.getText())) {
            return true;
        }
        
        return false;
    }

    private static Map<Integer, VariableOrFunction> getVariablesAndFunctionsBySymbolIndex(
            final MTree mtree) {
        Map<Integer, VariableOrFunction> variableAndFunctionsBySymbolTable = new HashMap<Integer, VariableOrFunction>();
        Integer index;

        List<String> functionNames = getDocumentFunctionNames(mtree);

        @SuppressWarnings("unchecked")
        List<MTree.Node> nodes = mtree.findAsList(new MTree.NodeType[] { MTree.NodeType.ID });
        
        for (MTree.Node var : nodes) {
            if(! isIdNodeVariableOrFunction(var, functionNames)){
                continue;
            }
            
            // The boxed index is the key; the first occurrence with a new index creates the entry
            // under that occurrence's text.
            index = new Integer(var.getSymbolTableIndex());
            if (!variableAndFunctionsBySymbolTable.containsKey(index)) {
                variableAndFunctionsBySymbolTable.put(index, new VariableOrFunction(
                        var.getText()));
            }

            VariableData data = new VariableData(var);
            ((VariableOrFunction) variableAndFunctionsBySymbolTable.get(index)).addVariableData(data);
        }
       
        return variableAndFunctionsBySymbolTable;
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.variables";
    }
}
