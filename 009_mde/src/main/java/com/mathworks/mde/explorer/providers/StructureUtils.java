/*
 * Pulls display text out of parsed MATLAB syntax nodes: a function's name, its parameter list, a
 * combined header, and a cell title. The function helpers walk a fixed node shape: the function
 * node's left child, then its right child, whose left child is the name and whose right child
 * starts the parameter chain. Each helper returns null when a node it expects is missing, so
 * callers can skip that element.
 */
package com.mathworks.mde.explorer.providers;

import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;

final class StructureUtils
{
    private StructureUtils()
    {
    }

    /** Returns the name of the function represented by aFunctionNode. */
    public static String getFunctionName(MTree.Node aFunctionNode)
    {
        // For a function node the expected shape is function → left (outputs) → right (equals) →
        // left (identifier).
        Node outputArgNode = aFunctionNode.getLeft();
        if (outputArgNode != null) {
            Node equalsNode = outputArgNode.getRight();
            if (equalsNode != null) {
                Node idNode = equalsNode.getLeft();
                if (idNode != null) {
                    return idNode.getText();
                }
            }
        }

        return null;
    }

    /** Returns the signature of the function represented by aFunctionNode. */
    public static String getFunctionSignature(MTree.Node aFunctionNode)
    {
        Node outputArgNode = aFunctionNode.getLeft();
        if (outputArgNode != null) {
            Node equalsNode = outputArgNode.getRight();
            if (equalsNode != null) {
                // The equals node's right child is the first parameter, and later parameters are
                // linked through getNext.
                Node paramListNode = equalsNode.getRight();
                // With no parameters the loop never runs, and the method returns this empty,
                // non-null string.
                String functionSignature = "";
                while (paramListNode != null) {
                    functionSignature += paramListNode.getText();
                    paramListNode = paramListNode.getNext();
                    if (paramListNode != null) {
                        functionSignature += ", ";
                    }
                }

                return functionSignature;
            }
        }

        return null;
    }

    /** Returns the header of the function represented by aFunctionNode. */
    public static String getFunctionHeader(Node aFunctionNode, boolean aShowArgs)
    {
        String functionName = getFunctionName(aFunctionNode);
        if (functionName != null) {
            if (aShowArgs) {
                String functionSignature = getFunctionSignature(aFunctionNode);
                // With the name "foo" and the parameters a and b, this gives "foo(a, b)".
                return functionName + "(" + (functionSignature != null ? functionSignature : "") + ")";
            } else {
                return functionName;
            }
        }

        return null;
    }

    /** Parses and returns the cell name represented by aCellTitleNode. */
    public static String getCellName(MTree.Node aCellTitleNode)
    {
        // Only text after the first "%%" is kept, so "%% Load data " becomes "Load data".
        String newName = aCellTitleNode.getText();

        // Strip the preceding cell title stuff
        if (newName.indexOf("%%") >= 0) {
            newName = newName.substring(newName.indexOf("%%") + 2);
        }

        newName = newName.trim();

        // Just in case it is blank
        if (newName.length() == 0) {
            // A title that is blank after trimming yields null, so no element is listed for it.
            return null;
        }
        else {
            return newName;
        }
    }
}
