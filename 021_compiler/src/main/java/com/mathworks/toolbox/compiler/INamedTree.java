package com.mathworks.toolbox.compiler;

import java.util.Vector;

import javax.swing.Icon;

/**
 * A node of the product and project trees: a name shown in the lists and trees, an optional icon,
 * and the child nodes below it.
 */
public interface INamedTree
{
    public String getName();

    public Icon getIcon();

    public Vector getChildren();
}
