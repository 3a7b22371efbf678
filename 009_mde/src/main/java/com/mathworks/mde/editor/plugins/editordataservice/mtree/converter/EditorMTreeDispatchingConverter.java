/*
 * Converts a parser MTree node into the matching editor-data Node subclass by switching on the
 * node's type, and for identifiers on its attribute as well. Each case hands the raw node straight
 * to that subclass's constructor, which reads positions and any type-specific data from it.
 * Unsupported node types throw instead of producing a generic node. Identifiers whose attribute is
 * neither variable nor function come back as null, so callers must handle both an exception and a
 * null result.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.converter;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.BlockCommentNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.CellTitleNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ClassdefNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.EnumerationNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.EqualsNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.EventsNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ForNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.FunctionCallNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.FunctionDeclarationNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.FunctionIdentifierNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.IfNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.MethodsNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.Node;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ParForNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.PropertiesNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ProtoNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.SPMDNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.SwitchNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.TryNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.VariableNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.WhileNode;
import com.mathworks.util.Converter;
import com.mathworks.widgets.text.mcode.MTree;

class EditorMTreeDispatchingConverter implements Converter<MTree.Node, Node> {

    /**
     * Maps one MTree node to a new Node. CALL and DCALL both become FunctionCallNode, so the two
     * call forms cannot be told apart afterwards. Any type not listed here throws
     * IllegalArgumentException, and the message names the type.
     */
    @Override
    public Node convert(MTree.Node node) {
        // The type is read once and reused both for dispatch and in the exception message.
        final MTree.NodeType type = node.getType();
        switch (type) {
            case ID: return convertIDNode(node);
            case CALL:
            case DCALL: return new FunctionCallNode(node);
            case FUNCTION: return new FunctionDeclarationNode(node);
            case EQUALS: return new EqualsNode(node);
            case IF: return new IfNode(node);
            case SWITCH: return new SwitchNode(node);
            case SPMD: return new SPMDNode(node);
            case WHILE: return new WhileNode(node);
            case FOR: return new ForNode(node);
            case PARFOR: return new ParForNode(node);
            case TRY: return new TryNode(node);
            case BLOCK_COMMENT: return new BlockCommentNode(node);
            case CELL_TITLE: return new CellTitleNode(node);
            case CLASSDEF: return new ClassdefNode(node);
            case PROPERTIES: return new PropertiesNode(node);
            case METHODS: return new MethodsNode(node);
            case ENUMERATION: return new EnumerationNode(node);
            case EVENTS: return new EventsNode(node);
            case PROTO: return new ProtoNode(node);
            default:
                throw new IllegalArgumentException(
                    "Can't convert node type: " + type + "; Unimplemented");
        }
    }

    /**
     * Chooses the identifier subclass from the attribute: VARIABLE gives VariableNode and FUNCTION
     * gives FunctionIdentifierNode. Any other attribute, including null, returns null, and convert
     * passes that null on unchanged.
     */
    private Node convertIDNode(final MTree.Node node) {
        final MTree.Attribute attribute = node.getAttribute();
        if (attribute == MTree.Attribute.VARIABLE) {
            return new VariableNode(node);
        }
        if (attribute == MTree.Attribute.FUNCTION) {
            return new FunctionIdentifierNode(node);
        }
        return null;
    }
}
