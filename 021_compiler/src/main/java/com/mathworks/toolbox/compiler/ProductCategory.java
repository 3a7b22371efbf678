/*
 * Groups Product entries under a name and an optional icon, and exposes them through getChildren
 * so tree builders can walk into them.
 */
package com.mathworks.toolbox.compiler;

import java.util.Vector;

import javax.swing.Icon;

public class ProductCategory implements INamedTree{
	private String m_name;
	private Vector<Product> m_products ;
	private Icon m_icon;
	
	public ProductCategory(String name, Icon icon){
		m_name = name;
		m_products = new Vector<Product>(1);
		m_icon = icon;
	}
	
	/**
	 * Leaves the icon null, so getIcon returns null for this category.
	 */
	public ProductCategory(String name){
		this(name, null);
	}
	
	public void add(Product product){
		m_products.addElement(product);
	}
	
	/**
	 * Returns the vector held in the field itself, so a caller's changes alter this category's
	 * list.
	 */
	public Vector<Product> getAllProducts(){
		return m_products;
	}
	
	public int getNumOfProducts(){
		return m_products.size();
	}
	
	public Product getProduct(int n){
		return m_products.elementAt(n);
	}
	
	public String getName(){
		return m_name;
	}
	
	public Vector getChildren(){
		return m_products;
	}

	public Icon getIcon(){
		return m_icon;
	}

	@Override
	public String toString(){
		return this.getName();
	}

}
