package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.util.Vector;

import javax.swing.Icon;

/**
 * Product tree node that holds its targets. License and install status are fixed when the product
 * is constructed.
 */
class Product implements INamedTree
{
	private String m_name; // Product Long Name
	Icon m_icon;
	private Vector<Target> m_targets;
	/*
	 * license name comes from the licensing scheme:
	 * all these must match the licenses that show up
	 * on the simulink license checker.  
	 * If they are incorrect, you will always be told
	 * that you do not have a license and can not build the target.
	 */
	private boolean m_hasLicense = false;
	private final String m_licenseName;
	private boolean licChecked = false;
	boolean m_isInstalled = false;
	
	public Product(String name, String licenseUsed, Icon icon){
		m_name = name;
		m_targets = new Vector<Target>(1);
		m_licenseName = licenseUsed;
		m_icon = icon;
		// Without MATLAB, the product counts as licensed and installed and licChecked is set.
		// Otherwise licChecked stays false.
		if(!Matlab.isMatlabAvailable()) 
		    {
                      licChecked = true;
                      m_hasLicense = true;
                      m_isInstalled = true;
                    }else {

		// The license is checked by m_licenseName and the installation by m_name.
		m_hasLicense = (MLLicenseChecker.hasLicense(m_licenseName));
                m_isInstalled = (ProductInfoUtils.isProductInstalled(m_name));
                }
	}
	
	public Product(String name, String licenseUsed){
		this(name, licenseUsed, null);
	}

	public String getLicenseName(){
		return m_licenseName;
	}	
	
	public String getName(){
		return m_name;
	}
	
	public void add(Target target){
		m_targets.add(target);
	}
	
	public boolean isLicChecked(){
		return licChecked;
	}

	public boolean getLicense(){
		// True only when the product is both licensed and installed.
		return m_hasLicense && m_isInstalled;
	}
	
	public Target getTarget(int n){
		return m_targets.elementAt(n);
	}
	
	public int getNumOfTargets(){
		return m_targets.size();
	}

	/**
	 * Returns the live vector, so changes through it affect this product.
	 */
	public Vector getChildren(){
		return m_targets;
	}

	public Icon getIcon(){
		return m_icon;
	}

	@Override
	public String toString(){
		return this.getName();
	}
}
