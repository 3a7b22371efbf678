/*
 * Named tree root that holds ProductCategory children in insertion order. getChildren hands out
 * the live Vector, so anything added through add or through that Vector is seen by every caller.
 */
package com.mathworks.toolbox.compiler;

import java.util.Vector;

import javax.swing.Icon;

public class Projects implements INamedTree
{
	private final String m_name;
	private final Icon m_icon;
  private Vector<ProductCategory> m_projCat;

  public Projects()
  {
    this("", null);
  }

  public Projects(String name)
  {
    this(name, null);
  }

  public Projects(String name, Icon icon)
  {
		m_name = name;
		m_icon = icon;
    m_projCat = new Vector<ProductCategory>(1);
  }

	public String getName()  { return m_name; }
  public Icon getIcon()
  {
    return null;
  }

  public void add(ProductCategory product)
  {
    m_projCat.addElement(product);
  }

  public ProductCategory getProductCategory(int i)
  {
    // elementAt throws ArrayIndexOutOfBoundsException when i is negative or not below the current
    // child count.
    return m_projCat.elementAt(i);
  }

  public Vector<ProductCategory> getChildren()
  {
    return m_projCat;
  }

	public String toString()
	{
		return getName();
	}
}
