package com.mathworks.mde.editor.plugins.editordataservice.mtree;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.converter.EditorMTreeConverter;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.HashMap;
import java.util.Map;

/**
 * The editor data form of a parse tree: its top nodes, under "nodes".
 */
public final class EditorMTree {

    private EditorMTree() {
    }

    public static Map<String, Object> make(MTree tree) {
        Map<String, Object> treeMap = new HashMap<String, Object>();
        treeMap.put("nodes", EditorMTreeConverter.convert(tree));
        return treeMap;
    }
}
