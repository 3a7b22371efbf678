package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.command.MWCommandChain;

import java.awt.Component;
import java.awt.LayoutManager;

/**
 * A <code>StateMulticastCmdPanel</code> that, when components are added or removed,
 * registers or unregisters any <code>StateMulticaster</code> children as state
 * containers and links any <code>MWCommandChain</code> children into this panel's
 * command chain.
 *
 * @see StateMulticastCmdPanel
 * @see StateMulticaster
 */
public class StateBroadcastingCmdPanel extends StateMulticastCmdPanel
{
   /**
    * Tail of the command chain that starts at this panel; each added MWCommandChain is linked
    * after it. It is null only until the constructor body runs.
    */
   private MWCommandChain fLastTargetInChain = null;
   /**
    * Constructs a new broadcasting state panel.
    */
   public StateBroadcastingCmdPanel()
   {
      super();
      // The chain starts with the panel itself, so the first linked child becomes this panel's
      // next target.
      fLastTargetInChain = this;
   }

   /**
    * Constructs a new broadcasting state panel with the given layout manager.
    *
    * @see java.awt.Container
    * @param layout The layout manager
    */
   public StateBroadcastingCmdPanel(LayoutManager layout)
   {
      super(layout);
      fLastTargetInChain = this;
   }

   /**
    * @see java.awt.Container#add(java.awt.Component)
    */
   public Component add(Component component)
   {
      checkAndAddStateContainer(component);
      return super.add(component);
   }

   /**
    * @see java.awt.Container#add(java.lang.String,java.awt.Component)
    */
   public Component add(String name, Component component)
   {
      checkAndAddStateContainer(component);
      return super.add(name, component);
   }

   /**
    * @see java.awt.Container#add(java.awt.Component,int)
    */
   public Component add(Component component, int index)
   {
      checkAndAddStateContainer(component);
      return super.add(component, index);
   }

   /**
    * @see java.awt.Container#add(java.awt.Component,java.lang.Object)
    */
   public void add(Component component, Object constraints)
   {
      checkAndAddStateContainer(component);
      super.add(component, constraints);
   }

   /**
    * @see java.awt.Container#add(java.awt.Component,java.lang.Object,int)
    */
   public void add(Component component, Object constraints, int index)
   {
      checkAndAddStateContainer(component);
      super.add(component, constraints, index);
   }

   /**
    * @see java.awt.Container#remove(int)
    */
   public void remove(int index)
   {
      // The component is looked up while the index still refers to it, before the container
      // removes it.
      checkAndRemoveStateContainer(getComponent(index));
      super.remove(index);
   }

   /**
    * @see java.awt.Container#remove(java.awt.Component)
    */
   public void remove(Component component)
   {
      // Container.remove(Component) goes on to remove(int) above, which unlinks the component.
      super.remove(component);
   }

   /**
    * @see java.awt.Container#removeAll()
    */
   public void removeAll()
   {
      Component[] components = getComponents();
      removeAllStateContainers();
      super.removeAll();
      for (int i = 0; i < components.length; i++)
         checkAndRemoveStateContainer(components[i]);
   }

   /**
    * Registers the component as a state container if it is a <code>StateMulticaster</code>
    * and appends it to the end of the command chain if it is an <code>MWCommandChain</code>.
    * @param component The component being added
    */
   protected void checkAndAddStateContainer(Component component)
   {
      StateMulticaster tempContainer;
      MWCommandChain nextTarget;

      if(component instanceof StateMulticaster)
      {
         tempContainer = (StateMulticaster)component;
         addStateContainer(tempContainer);
         // The child takes this panel's chain root, which may still be null. A later setChainRoot
         // on this panel reaches the child through the state list.
         tempContainer.setChainRoot(getChainRoot());
      }
      // Not an else, so a component implementing both interfaces is both registered and linked.
      if(component instanceof MWCommandChain)
      {
         fLastTargetInChain.setNextTarget((MWCommandChain)component);
         fLastTargetInChain = (MWCommandChain)component;
         
         // advance to the end of the chain the added component may already carry
         nextTarget = null;
         // Example: with this -> A, adding B that already points to C gives this -> A -> B -> C,
         // and C becomes the new tail.
         while((nextTarget = fLastTargetInChain.getNextTarget()) != null)
         {
            fLastTargetInChain = nextTarget;
         }
      }
   }

   /**
    * Unregisters the component as a state container and unlinks it from the command chain.
    * @param component The component being removed
    */
   protected void checkAndRemoveStateContainer(Component component)
   {
      if(component instanceof StateMulticaster)
         removeStateContainer((StateMulticaster)component);
      if(component instanceof MWCommandChain)
      {
         MWCommandChain chainToRemove = (MWCommandChain)component;
         MWCommandChain tempTarget = this;
         MWCommandChain nextTarget = null;

         //we want to leave tempTarget one before the object we want to remove
         while((nextTarget = tempTarget.getNextTarget()) != chainToRemove)
         {
            tempTarget = nextTarget;
         }

         // Splices the component out: removing A from this -> A -> B leaves this -> B. The loop
         // relies on the component being reachable from this panel through getNextTarget.
         tempTarget.setNextTarget(nextTarget.getNextTarget());
         // A removed tail gives its place to the target before it, so later children link there.
         if(fLastTargetInChain == chainToRemove)
            fLastTargetInChain = tempTarget;
      }
   }
}
