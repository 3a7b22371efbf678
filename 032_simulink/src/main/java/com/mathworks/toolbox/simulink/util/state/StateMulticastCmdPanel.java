package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandChain;
import com.mathworks.mwt.command.MWCommandPanel;

import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>StateMulticastCmdPanel</code> class is a command panel that acts as a
 * root for multilevel state storage.  It forwards state lookup and state broadcast
 * requests to the <code>StateMulticaster</code> containers registered with it.
 */
public class StateMulticastCmdPanel extends MWCommandPanel
                                    implements StateChainRoot, StateMulticaster, CmdCenterAutoRegistrable
{
   /**
    * The registered <code>StateMulticaster</code> containers.
    */
   private Vector fStateContainers = new Vector(1, 5);
   /**
    * Null until setChainRoot is called; getChainRoot returns it as is.
    */
   private StateChainRoot fStateChainRoot = null;

   /**
    * Constructs a new multicast state panel.
    */
   public StateMulticastCmdPanel()
   {
      super();
   }

   /**
    * Constructs a new multicast state panel with a layout manager specified by
    * <code>layout</code>.
    *
    * @param layout The specified layout manager
    */
   public StateMulticastCmdPanel(LayoutManager layout)
   {
      super(layout);
   }
   
   /**
    * Empty hooks. setCommandCenter calls them around a center change so subclasses can register or
    * unregister their command sources.
    */
   public void registerCommandSources() 
   {
       // do nothing
   }
   public void unregisterCommandSources()
   {
      // do nothing
   }
      
   public void setCommandCenter(MWCommandCenter commandCenter) 
   {
      MWCommandCenter oldCommandCenter = getCommandCenter();
      // Setting the same center again does nothing.
      if (oldCommandCenter != commandCenter) {
         // Read before the center changes. The new center is then passed on to this target.
         MWCommandChain nextTarget = getNextTarget();
         // Sources are unregistered only when there was an old center. Registration runs even when
         // the new center is null.
         if (oldCommandCenter != null) {
            unregisterCommandSources();
         }
         super.setCommandCenter(commandCenter);
         registerCommandSources();
         if (nextTarget != null) {
            nextTarget.setCommandCenter(commandCenter);
         }
      }
   }
   

   /**
    * Returns the first non-null state for <code>key</code> found among the
    * registered state containers.
    *
    * @see StateMulticaster#getState
    */
   public State getState(int key)
   {
      /*
       * Loop through the list of state containers with which this panel is associated
       * and attempt to grab the state directly.
       */
      Enumeration containerListEnum = fStateContainers.elements();

      StateMulticaster stateMulticaster = null;

      State tempState = null;

      // stop at the first container that returns a state
      while(containerListEnum.hasMoreElements() )
      {
         stateMulticaster = (StateMulticaster)containerListEnum.nextElement();

         if(stateMulticaster == null)
            continue;

         tempState = stateMulticaster.getState(key);

         // The first non-null answer wins, in registration order. With no containers, or no
         // answers, the result is null.
         if(tempState != null)
            break;
      }

      return tempState;
   }

   /**
    * Passes the state to the registered state containers until it is consumed.
    *
    * @see StateMulticaster#setState
    */
   public void setState(State state)
   {
      /*
       * Loop through and simply attempt to update all state containers with 
       * this new state.
       */
      Enumeration containerListEnum = fStateContainers.elements();

      StateMulticaster stateMulticaster = null;

      while(containerListEnum.hasMoreElements() )
      {
         stateMulticaster = (StateMulticaster)containerListEnum.nextElement();

         if(stateMulticaster == null)
            continue;

         stateMulticaster.setState(state);

         // Containers after the one that consumes the state never see it. With no containers the
         // state is not touched.
         if(state.isConsumed() == true)
            break;
      }
   }

   /**
    * Adds the StateMulticaster <code>stateMulticaster</code> to the back of the 
    * list of containers.
    *
    * @param stateMulticaster The StateMulticaster to add to the list of containers
    */
   public void addStateContainer(StateMulticaster stateMulticaster)
   {
      // There is no duplicate check, so a container added twice is asked twice.
      fStateContainers.addElement(stateMulticaster);
   }

   /**
    * Removes the StateMulticaster <code>stateMulticaster</code> from 
    * the list of stateContainers. 
    *
    * @param stateMulticaster The object to be removed from the list of containers
    */
   public void removeStateContainer(StateMulticaster stateMulticaster)
   {
      // Vector.removeElement drops only the first occurrence, so a container added twice needs two
      // removals.
      fStateContainers.removeElement(stateMulticaster);
   }

   /**
    * Removes all StateMulticasters from the list of stateContainers.
    */

   public void removeAllStateContainers()
   {
      fStateContainers.removeAllElements();
   }

   /**
    * @see StateChainRoot#lookupState
    */
   public State lookupState(int state)
   {
      return getState(state);
   }

   /**
    * @see StateChainRoot#broadcastState
    */
   public void broadcastState(State state)
   {
      setState(state);
   }

   /**
    * @see StateMulticaster#getChainRoot
    */
   public StateChainRoot getChainRoot()
   {
      return fStateChainRoot;
   }

   /**
    * Sets the chain root and propagates it to all registered state containers.
    *
    * @see StateMulticaster#setChainRoot
    */
   public void setChainRoot(StateChainRoot chainRoot)
   {
      // prevent infinite loops
      if(chainRoot != fStateChainRoot)
      {
         Enumeration containerListEnum = fStateContainers.elements();

         StateMulticaster stateMulticaster = null;
      
         //set the member chain root to the one specified by the parameter
         fStateChainRoot = chainRoot;

         // The field is already set, so a container that calls back here with the same root stops
         // at the check above.
         while(containerListEnum.hasMoreElements() )
         {
            stateMulticaster = (StateMulticaster)containerListEnum.nextElement();
   
            if(stateMulticaster == null)
               continue;

            stateMulticaster.setChainRoot(chainRoot);
         }
      }
   }
}
