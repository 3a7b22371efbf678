package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.MWGroupbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Panel whose only direct child is an inner MWGroupbox. Every add and remove overload sends the
 * child into that groupbox instead. Each one still registers StateMulticaster children and links
 * MWCommandChain children through the inherited helpers.
 */
public class StateBroadcastingCmdGroupbox extends StateBroadcastingCmdPanel
{
   /**
    * Receives every child added through this class. It is created once per constructor and never
    * replaced.
    */
   private MWGroupbox fGroupbox;
   /**
    * Creates a titled groupbox with the specified title and style.
    * @param label The title to be displayed in the groupbox
    * @param style The desired style
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public StateBroadcastingCmdGroupbox(String label, int style)
   {
      super(new BorderLayout());
      // The field must be set before the inherited add below. That add, not this class's own, puts
      // the groupbox directly into this panel's BorderLayout; this class's add would try to put
      // the groupbox inside itself.
      fGroupbox = new MWGroupbox(label, style);

      // always add the new groupbox to the panel; we need this object to exist so 
      // that we can alter its properties afterward
      super.add(fGroupbox);
   }

   /**
    * Creates a titled groupbox with the specified title.
    * @param label The title to be displayed in the groupbox
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public StateBroadcastingCmdGroupbox(String label)
   {
      super(new BorderLayout());
      fGroupbox = new MWGroupbox(label);

      // always add the new groupbox to the panel; we need this object to exist so 
      // that we can alter its properties afterward
      super.add(fGroupbox);
   }

   /**
    * Creates a groupbox using the default <code>MWGroupbox</code> constructor.
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public StateBroadcastingCmdGroupbox()
   {
      super(new BorderLayout());
      fGroupbox = new MWGroupbox();

      // always add the new groupbox to the panel; we need this object to exist so 
      // that we can alter its properties afterward
      super.add(fGroupbox);
   }

   /**
    * Registers the component as a state container and adds it to the internal groupbox.
    *
    * @see java.awt.Container#add(java.awt.Component)
    */
   public Component add(Component component)
   {
      // Children go into the groupbox, not this panel, so this panel's own component list holds
      // only the groupbox.
      checkAndAddStateContainer(component);
      return fGroupbox.add(component);
   }

   /**
    * @see java.awt.Container#add(java.lang.String,java.awt.Component)
    */
   public Component add(String name, Component component)
   {
      checkAndAddStateContainer(component);
      return fGroupbox.add(name, component);
   }

   /**
    * @see java.awt.Container#add(java.awt.Component,int)
    */
   public Component add(Component component, int index)
   {
      checkAndAddStateContainer(component);
      return fGroupbox.add(component, index);
   }

   /**
    * @see java.awt.Container#add(java.awt.Component,java.lang.Object)
    */
   public void add(Component component, Object constraints)
   {
      checkAndAddStateContainer(component);
      fGroupbox.add(component, constraints);
   }

   /**
    * @see java.awt.Container#add(java.awt.Component,java.lang.Object,int)
    */
   public void add(Component component, Object constraints, int index)
   {
      checkAndAddStateContainer(component);
      fGroupbox.add(component, constraints, index);
   }

   /**
    * Removes the component with the specified index from the groupbox's 
    * internal component collection.
    * @param index The index of the component to be removed
    *
    * @see java.awt.Container#remove(int)
    */
   public void remove(int index)
   {
      // The component is fetched first because after removal the index points at a different child
      // or past the end.
      Component component = fGroupbox.getComponent(index);
      fGroupbox.remove(index);
      checkAndRemoveStateContainer(component);
   }

   /**
    * Removes the specified component from the groupbox's internal component collection.
    *
    * @param component The Component to be removed
    *
    * @see java.awt.Container#remove(java.awt.Component)
    */
   public void remove(Component component)
   {
      fGroupbox.remove(component);
      checkAndRemoveStateContainer(component);
   }

   /**
    * Removes all components from the groupbox's internal component collection.
    *
    * @see java.awt.Container#removeAll()
    */
   public void removeAll()
   {
      // Empties only the groupbox, which itself stays in this panel. The whole state container
      // list is then cleared.
      Component[] components = fGroupbox.getComponents();
      fGroupbox.removeAll();
      for (int i = 0; i < components.length; i++)
         checkAndRemoveStateContainer(components[i]);
      removeAllStateContainers();
   }

   /**
    * Indicates whether or not the font size is taken into account when the groupbox's
    * insets are returned
    * @return The current value of this panel's "include font in insets" property
    */
   public boolean getIncludeFontInInsets()
   {
      return fGroupbox.getIncludeFontInInsets();
   }

   /**
    * Sets whether or not the font size is taken into account when the groupbox's
    * insets are returned
    * @param include The new value of this panel's "include font in insets" property
    */
   public void setIncludeFontInInsets(boolean include)
   {
      fGroupbox.setIncludeFontInInsets(include);
   }

   /**
    * Retrieves the title of the groupbox
    * @return this groupbox's title string
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public String getLabel()
   {
      return fGroupbox.getLabel();
   }

   /**
    * Sets the groupbox's title
    * @param label The string to which to set the title
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public void setLabel(String label)
   {
      fGroupbox.setLabel(label);
   }

   /**
    * Retrieves this groupbox's style
    * @return The style as an integer
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public int getStyle()
   {
      return fGroupbox.getStyle();
   }

   /**
    * Sets the groupbox's style
    * @param style The desired style
    *
    * @see com.mathworks.mwt.MWGroupbox
    */
   public void setStyle(int style)
   {
      fGroupbox.setStyle(style);
   }

   /**
    * Returns the margins of the groupbox
    * @return An <code>Insets</code> object specifying the groupbox's margins
    *
    * @see java.awt.Insets
    * @see com.mathworks.mwt.MWGroupbox
    */
   public Insets getMargins()
   {
      return fGroupbox.getMargins();
   }

   /**
    * Sets the margins of the groupbox
    * @param insets The margins to use, as outlined by an <code>Insets</code> object
    *
    * @see java.awt.Insets
    * @see com.mathworks.mwt.MWGroupbox
    */
   public void setMargins(Insets insets)
   {
      fGroupbox.setMargins(insets);
   }

   /**
    * Returns the insets of this groupbox.
    * @return The <code>Insets</code> object indicating the groupbox's insets
    */
   public final Insets getInsets()
   {
      // Reports the inner groupbox's insets, not this panel's own. It is final so subclasses keep
      // that behaviour.
      return fGroupbox.getInsets();
   }

   /**
    * Sets the layout manager for the groupbox to <code>layout</code>
    * @param layout The layout manager to use with the groupbox
    *
    * @see java.awt.LayoutManager
    */
   public void setLayoutManager(LayoutManager layout)
   {
      // Applies to the inner groupbox, which holds the children. Calling setLayout on this panel
      // would instead replace the BorderLayout that holds the groupbox.
      fGroupbox.setLayout(layout);
   }
}
