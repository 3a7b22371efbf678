/*
 * On each document change, rebuilds the text in a scratch NetBeans BaseDocument and publishes,
 * under "matlab.code.functions", the names and zero-based line numbers of its functions sorted by
 * name. For script files whose first function has an end, it also publishes that function's name
 * and span. Text and state are captured in the change callback, and the parse runs later on the
 * Swing event thread. buildFunctionsMap is public and static, so it works on any string without an
 * instance.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 * 
 * This class is intended to create a FunctionsFeature that
 * can be attached to the EditorDataService framework.
 * 
 *  This FunctionsFeature offers function information about a Document including
 *  the names and line numbers of its functions as well as the first local
 *  function found in a script.
 * 
 */
public class EditorMatlabFunctionsFeature extends EditorFeature {

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document fDocument;
    private final Document.DocumentListener fDocumentListener;

    public EditorMatlabFunctionsFeature(final EditorDataServiceBroadcast broadcast,
            final Document document) {
        fDocumentListener = createDocumentChangeListener();
        fEditorDataServiceBroadcast = broadcast;
        fDocument = document;
        fDocument.addDocumentChangeListener(fDocumentListener);
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                // Captured on the notifying thread before the hand-off, so the broadcast pairs
                // this state with exactly this text even if the document changes before the
                // Runnable runs.
                final String matlabCode = fDocument.getText();
                final int documentState = fDocument.getState();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = null;
                        try {
                            map = buildFunctionsMap(matlabCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(),
                                map, documentState);
                    }
                });
            }
        };
    }
    
    public static Map<String, Object> buildFunctionsMap(
            final String matlabCode) throws BadLocationException {
        Map<String, Object> map = new HashMap<String, Object>();
        List<Map<String, String>> functions = new ArrayList<Map<String, String>>();

        // Create the document from the code
        Object kit = new MLanguage().createDefaultKit();
        Class<?> class1 = kit.getClass();
        BaseDocument bd = new BaseDocument(class1, false);
        // The code goes in at offset 0 of an empty document; a BadLocationException from the
        // insert propagates to the caller.
        bd.insertString(0, matlabCode, null);
        
        // Get the line number of every function in this document
        int[] posFuncs = MDocumentUtils.getZeroBasedLineNumbersOfFunctions(bd); 
        for (int index : posFuncs) {
            String functionName = MDocumentUtils.getFunctionName(bd, index);
            Map<String, String> function = new HashMap<String, String>();
            function.put("functionName", functionName);
            function.put("lineNumber", Integer.toString(index));
            functions.add(function);
            // Collections.sort is stable, so two functions with the same name keep their line
            // order; the final order is by functionName.
            Collections.sort(functions, createFunctionsComparator());
        }
        
        map.put("functions", functions);
            
        Map<String, Object> localFuncInfo = getFirstLocalFunction(bd);
        
        // "localFunctions" is absent, not null, when no qualifying local function is found.
        if(localFuncInfo != null){
            map.put("localFunctions", localFuncInfo);
        }
        
        return map;
    }

    /**
     * Null names compare as equal. Other names use String.compareTo, which is case-sensitive, so
     * "Zeta" sorts before "alpha".
     */
    private static Comparator<Map<String, String>> createFunctionsComparator() {
        return new Comparator<Map<String, String>>() {
            @Override
            public int compare(final Map<String, String> function1,
                    final Map<String, String> function2) {
                final String key = "functionName";
                final String fName1 = function1.get(key);
                final String fName2 = function2.get(key);
                
                return fName1 == null || fName2 == null ? 0 : fName1.compareTo(fName2);
            }
        };
    }

    /**
     * Returns null unless the parse tree is a script and its first function node reports an end.
     * The line and column values are stored as MTree gives them, without the minus-one applied
     * elsewhere in this document.
     */
    private static Map<String, Object> getFirstLocalFunction(final BaseDocument document) {
        MTree parseTree = MDocumentUtils.getMTree(document);
        Map<String, Object> info = null;
            
            /* Only script files report their first local function. */
            
            if ( parseTree.getFileType() == MTree.FileType.ScriptFile ) {
                
                MTree.Node firstFun = MDocumentUtils.getFirstFunctionNode(parseTree);
                
                if(firstFun != null && firstFun.hasEnd() ) {
                    
                    info = new HashMap<String, Object>();
                    info.put("functionName", MDocumentUtils.getFirstFunctionName(parseTree));
                    
                    // It appears that MTree uses 1-based lines and columns (as opposed to JTextComponent that is  0-based).
                    info.put("startLine", firstFun.getStartLine());
                    info.put("startColumn", firstFun.getStartColumn());
    
                    info.put("endLine", firstFun.getEndLine());
                    info.put("endColumn", firstFun.getEndColumn());
                }
            }
            
            return info;
        
    }
    
    @Override
    public String getFeatureId() {
        return "matlab.code.functions";
    }

    @Override
    public void dispose() {
        // After this call, document changes no longer rebuild or broadcast the function list.
        fDocument.removeDocumentChangeListener(fDocumentListener);
    }
}
