/*
 * Describes a deployment target as a named tree node holding Category children, plus a static
 * registry that maps each wrapper string to its Target. addTarget registers a target and getTarget
 * looks one up, which Properties uses to find a target's extra settings panel. setPropPanel
 * records a panel class name and builds a no-argument instance of it by reflection. The copy
 * constructor copies the categories and the additional properties into new Vectors but shares the
 * icon and leaves the panel fields empty.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

class Target implements INamedTree
{
  /**
   * Shared by all targets and keyed by wrapper; registering a second target with the same wrapper
   * replaces the first.
   */
  private static Hashtable<String, Target> listOfAllTargets = new Hashtable<String, Target>();
	private String m_name;
	private Icon m_icon;
  private Vector<Category> m_categories;
	private final String m_wrapper;
	private final String m_link;
  /**
   * Stays null until setPropPanel succeeds.
   */
  MJPanel m_propsPanel = null;
	String m_propertyPanelString = null;

	/**
	 * Created only when the constructor gets a positive count; otherwise it stays null.
	 */
	private Vector<String> additionalProperty;
   private final String m_outputLabel ;
   private final String m_renameOutputLabel;
   
  public Target(String name, Icon icon, String wrapper, int numProperties, String link, String outputLabel, String renameOutputLabel)
  {
  		m_name = name;
	    m_categories  = new Vector<Category>();
			m_icon = icon;
			m_wrapper = wrapper;
			m_link = link;
			
			if (numProperties > 0) {
				// numProperties sets only the initial capacity; the Vector starts empty.
				additionalProperty = new Vector<String>(numProperties);
			}
			m_outputLabel = outputLabel;
			m_renameOutputLabel = renameOutputLabel;
  }
	
  public Target(Target target)
  {
	    // Each Category is copied with its own copy constructor, so changing the copy's categories
	    // does not affect the source.
	    m_name = new String(target.getName());
	    m_categories  = new Vector<Category>(target.getCategories().size());
			for (int i = 0; i < target.getCategories().size(); i++)
			{
					m_categories.add(new Category(target.getCategory(i)));
			}
			m_icon = target.getIcon();
			m_wrapper = target.getWrapper();
			m_link = target.getLink();
			// A null list stays null in the copy; m_propsPanel and m_propertyPanelString are not
			// copied and start as null.
			if (target.getAdditionalProperties() != null) {
				additionalProperty = new Vector<String>(target.getAdditionalProperties().size());
				for (int i = 0; i < target.getAdditionalProperties().size(); i++) {
					additionalProperty.add(target.getAdditionalProperties().elementAt(i));
				}
			} 
			m_outputLabel = target.getOutputLabel();
			m_renameOutputLabel = target.getRenameOutputLabel();
  }

  public void setPropPanel(String propertyPanelClassName) {
      m_propertyPanelString = propertyPanelClassName; 
      try {
          // Needs a public no-argument constructor; on any failure, including a failed cast, the
          // panel is null but the class name stays recorded.
          m_propsPanel = (MJPanel)(Class.forName("com.mathworks.toolbox.compiler." + propertyPanelClassName).newInstance());             
      } catch (Exception e) {
          Log.logException(e);
          m_propsPanel = null;
      }
  }
  
  public String getPropertyPanelString() {
      return (m_propertyPanelString);
  }
  
  public MJPanel getPropPanel() {
      return (m_propsPanel);
  }
  
	public String getOutputLabel()
	{
		return m_outputLabel;
	}
	public String getRenameOutputLabel()
	{
		return m_renameOutputLabel;
	}
	
  public static void addTarget(Target target) {
      listOfAllTargets.put(target.getWrapper(), target);
  }

  public static Target getTarget(String targetWrapper) {
      // Hashtable rejects null keys, so a null wrapper throws NullPointerException here and in
      // addTarget.
      return listOfAllTargets.get(targetWrapper);
  }

  public Target(String name, String wrapper, String link)
  {
    // No icon, no additional-property list and no output labels.
    this(name, null, wrapper, 0, link, null, null);
  }

  public String getName()  { return m_name; }

  public void add(Category category)
  {
    m_categories.addElement(category);
  }

  public Category getCategory(int i)
  {
    return m_categories.elementAt(i);
  }

  public Vector<Category> getCategories()
  {
    return m_categories;
  }

  public void setAdditionalProperty(int i, String prop)
  {
    // insertElementAt shifts later entries up, and i must be between 0 and the current size or
    // ArrayIndexOutOfBoundsException is thrown.
    additionalProperty.insertElementAt(prop, i);
  }

  /**
   * Returns the live categories Vector, so changes to it affect this target.
   */
  public Vector<Category> getChildren()
  {
    return getCategories();
  }

  public Icon getIcon()  { return(m_icon); }

  public String toString() { return(getName()); }
  public String getWrapper() { return(m_wrapper); }
  public String getLink() { return(m_link); }
	public Vector<String> getAdditionalProperties() { return(additionalProperty);}

}
