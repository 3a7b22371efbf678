package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.MWSplitter;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * Panel whose only direct child is an inner MWSplitter. Add and remove calls are forwarded to the
 * splitter, and each still registers StateMulticaster children and links MWCommandChain children.
 */
public class StateBroadcastingCmdSplitter extends StateBroadcastingCmdPanel
{
   /**
    * Holds the split components and is never replaced after construction.
    */
   private MWSplitter fSplitter;
   
   /**
    * Creates a new <code>StateBroadcastingCmdSplitter</code> wrapping a default
    * <code>MWSplitter</code>.
    */
   public StateBroadcastingCmdSplitter()
   {
      super(new BorderLayout());
      
      fSplitter = new MWSplitter();
      // The inherited add puts the splitter directly into this panel's BorderLayout. This class's
      // own add would forward the splitter into itself.
      super.add(fSplitter);
   }

   /**
    * Creates a new <code>StateBroadcastingCmdSplitter</code> wrapping an
    * <code>MWSplitter</code> with the given style.
    *
    * @param style The desired style
    *
    * @see com.mathworks.mwt.MWSplitter
    */
   public StateBroadcastingCmdSplitter(int style)
   {
      super(new BorderLayout());
      
      fSplitter = new MWSplitter(style);
      super.add(fSplitter);
   }
   
   /**
    * Constructs a <code>StateBroadcastingCmdSplitter</code> with two specified <code>Component</code>
    * objects in the appropriate divisions.
    *
    * @param component1 The first <code>Component</code> to fill into the layout
    * @param component2 The second <code>Component</code> to fill into the layout
    *
    * @see java.awt.Component
    * @see com.mathworks.mwt.MWSplitter
    */
   public StateBroadcastingCmdSplitter(Component component1, Component component2)
   {
      // Both components go straight to the MWSplitter constructor and never pass through add, so
      // they are registered explicitly below.
      super(new BorderLayout());
      
      // create the splitter
      fSplitter = new MWSplitter(component1, component2);

      // register the components as state containers / command chain targets
      checkAndAddStateContainer(component1);
      checkAndAddStateContainer(component2);

      // install the inner splitter into this panel
      super.add(fSplitter);
   }

   /**
    * Constructs a <code>StateBroadcastingCmdSplitter</code> with two specified <code>Component</code>
    * objects in the appropriate divisions, and with the given style.
    *
    * @param component1 The first <code>Component</code> to fill into the layout
    * @param component2 The second <code>Component</code> to fill into the layout
    * @param style The desired style
    *
    * @see java.awt.Component
    * @see com.mathworks.mwt.MWSplitter
    */
   public StateBroadcastingCmdSplitter(Component component1, Component component2, int style)
   {
      // The components bypass add here too, so they are registered explicitly below.
      super(new BorderLayout());
      
      // create the splitter
      fSplitter = new MWSplitter(component1, component2, style);
      
      // register the components as state containers / command chain targets
      checkAndAddStateContainer(component1);
      checkAndAddStateContainer(component2);
      
      // install the inner splitter into this panel
      super.add(fSplitter);
   }


   /*
    * This is just a wrapper for the inner splitter's method.
    */

   /**
    * A Container.add method wrapper that forwards all calls directly to its internal
    * <code>MWSplitter</code>.
    *
    * @see java.awt.Container#add(java.awt.Component)
    * @see com.mathworks.mwt.MWSplitter
    */
   public Component add(Component component)
   {
      // Children go into the splitter, not into this panel's BorderLayout.
      checkAndAddStateContainer(component);
      return fSplitter.add(component);
   }

   /**
    * A Container.add method wrapper that forwards all calls directly to its internal
    * <code>MWSplitter</code>.
    *
    * @see java.awt.Container#add(java.lang.String,java.awt.Component)
    * @see com.mathworks.mwt.MWSplitter
    */
   public Component add(String name, Component component)
   {
      checkAndAddStateContainer(component);
      return fSplitter.add(name, component);
   }

   /**
    * A Container.add method wrapper that forwards all calls directly to its internal
    * <code>MWSplitter</code>.
    *
    * @see java.awt.Container#add(java.awt.Component,int)
    * @see com.mathworks.mwt.MWSplitter
    */
   public Component add(Component component, int index)
   {
      checkAndAddStateContainer(component);
      return fSplitter.add(component, index);
   }

   /**
    * A Container.add method wrapper that forwards all calls directly to its internal
    * <code>MWSplitter</code>.
    *
    * @see java.awt.Container#add(java.awt.Component,java.lang.Object)
    * @see com.mathworks.mwt.MWSplitter
    */
   public void add(Component component, Object constraints)
   {
      checkAndAddStateContainer(component);
      fSplitter.add(component, constraints);
   }

   /**
    * A Container.add method wrapper that forwards all calls directly to its internal
    * <code>MWSplitter</code>.
    *
    * @see java.awt.Container#add(java.awt.Component,java.lang.Object,int)
    * @see com.mathworks.mwt.MWSplitter
    */
   public void add(Component component, Object constraints, int index)
   {
      checkAndAddStateContainer(component);
      fSplitter.add(component, constraints, index);
   }

   /*
    * These are just wrapper methods for exposing the inner splitter's properties.
    */

   /**
    * Gets the orientation of the splitter
    * @return The orientation as an integer
    * @see MWSplitter#getOrientation
    */
   public int getOrientation()
   {
      return fSplitter.getOrientation();
   }

   /**
    * Sets the splitter's orientation
    * @param style The desired orientation
    * @see MWSplitter#setOrientation
    */
   public void setOrientation(int style)
   {
      fSplitter.setOrientation(style);
   }

   /**
    * Gets the first component displayed by this splitter
    * @see MWSplitter#getFirstComponent
    */
   public Component getFirstComponent()
   {
      return fSplitter.getFirstComponent();
   }

   /**
    * Sets the first component displayed by this splitter
    * @see MWSplitter#setFirstComponent
    */
   public void setFirstComponent(Component component)
   {
      Component oldComponent = fSplitter.getFirstComponent();
      fSplitter.setFirstComponent(component);
      if (oldComponent != null && oldComponent != component)
         checkAndRemoveStateContainer(oldComponent);
      
      // registers the component as a state container / command chain target (if applicable)
      checkAndAddStateContainer(component);
   }

   /**
    * Gets the second component displayed by this splitter
    * @see MWSplitter#getSecondComponent
    */
   public Component getSecondComponent()
   {
      return fSplitter.getSecondComponent();
   }

   /**
    * Sets the second component displayed by this splitter
    * @see MWSplitter#setSecondComponent
    */
   public void setSecondComponent(Component component)
   {
      Component oldComponent = fSplitter.getSecondComponent();
      fSplitter.setSecondComponent(component);
      if (oldComponent != null && oldComponent != component)
         checkAndRemoveStateContainer(oldComponent);
      
      // registers the component as a state container / command chain target (if applicable)
      checkAndAddStateContainer(component);
   }

   /**
    * Gets the current (absolute) position of the splitter divider in pixels
    * @see MWSplitter#getDividerLocation
    */
   public int getDividerLocation()
   {
      return fSplitter.getDividerLocation();
   }

   /**
    * Sets the absolute position of the splitter divider
    * @param location The divider location, measured in pixels
    * @see MWSplitter#setDividerLocation
    */
   public void setDividerLocation(int location)
   {
      // The int overload takes pixels: setDividerLocation(120) places the divider 120 pixels in.
      fSplitter.setDividerLocation(location);
   }

   /**
    * Sets the <i>relative</i> position of the splitter divider
    * @param location The relative (nonabsolute) divider location
    * @see MWSplitter#setDividerLocation
    */
   public void setDividerLocation(double location)
   {
      // A double argument such as setDividerLocation(0.25) selects this relative overload. An int
      // literal selects the pixel overload above.
      fSplitter.setDividerLocation(location);
   }

   /**
    * Removes the component indexed by <code>index</code> from the inner splitter and
    * unregisters it as a state container / command chain target.
    */
   public void remove(int index)
   {
      // Fetched first because after removal the index refers to another child or is out of range.
      Component component = fSplitter.getComponent(index);
      fSplitter.remove(index);
      checkAndRemoveStateContainer(component);
   }

   /**
    * Removes the component <code>component</code> from the inner splitter and
    * unregisters it as a state container / command chain target.
    */
   public void remove(Component component)
   {
      fSplitter.remove(component);
      checkAndRemoveStateContainer(component);
   }

   /**
    * Removes all of the components from the inner splitter and clears the
    * list of state containers.
    */
   public void removeAll()
   {
      // Empties only the splitter, which itself stays in this panel. The whole state container
      // list is then cleared.
      Component[] components = fSplitter.getComponents();
      fSplitter.removeAll();
      for (int i = 0; i < components.length; i++)
         checkAndRemoveStateContainer(components[i]);
      removeAllStateContainers();
   }

   /** 
    * @return the size along the split, which is the width for a 
    * HORIZONTAL splitter and the height for a VERTICAL.
    */
   public int getSizeAlongSplit()
   {
      return fSplitter.getSizeAlongSplit();
   }

   /** 
    * @return the size across the split, which is the height for a 
    * HORIZONTAL splitter and the width for a VERTICAL.
    */
   public int getSizeAcrossSplit()
   {
      return fSplitter.getSizeAcrossSplit();
   }
   
   public boolean bothPanesVisible()
   {
      return fSplitter.bothPanesVisible();
   }

   /**
    * Style is read from the inner splitter, not this panel.
    */
   public int getStyle()
   {
      return fSplitter.getStyle();
   }
   
   /**
    * Style is written to the inner splitter, not this panel.
    */
   public void setStyle(int style)
   {
      fSplitter.setStyle(style);
   }
   
}
