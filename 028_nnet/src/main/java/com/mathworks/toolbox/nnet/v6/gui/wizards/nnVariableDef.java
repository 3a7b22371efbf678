package com.mathworks.toolbox.nnet.v6.gui.wizards;

import javax.swing.Icon;

/**
 * Wizard create variable.
 *
 * <p>This class contains data for an nnWizard create variable.</p>
 * 
 * @see nnWizard
 * @see nnWizardPage
 */

final public class nnVariableDef
{
  /**
   * Immutable description of one variable offered by the wizard. All fields are final and set once
   * by the constructor.
   */
  public final Icon icon;
  public final String title;
  public final String type;
  public final String defaultName;
  public final boolean defaultChecked;
  public final String tooltip;
  
  /**
   * Arguments are stored as given, with no checks for null.
   */
  public nnVariableDef (
  	Icon icon,
  	String title, String type, String defaultName, boolean defaultChecked,
  	String tooltip
  	)
  {
  	this.icon = icon;
    this.title = title;
    this.type = type;
    this.defaultName = defaultName;
    this.defaultChecked = defaultChecked;
    this.tooltip = tooltip;
  }
}
