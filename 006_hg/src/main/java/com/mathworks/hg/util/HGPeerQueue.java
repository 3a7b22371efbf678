/*
 * Collects peer update runnables from any thread into one shared queue and replays them in batches
 * on the Swing event thread. add appends a runnable or coalesces it under the singleton's lock,
 * and signals native code when the first item arrives. flush hands the current collections to an
 * HGPeerRunnablesRunner, starts fresh ones, and posts the runner with invokeLater. The runner
 * executes the batch in several passes ordered by method type, validates the affected figures, and
 * runs figure show and expose last.
 */
package com.mathworks.hg.util;

import com.mathworks.hg.peer.AbstractUicontrolPeer;
import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.util.PlatformInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class HGPeerQueue
    {        
        private Vector fHGPeerRunnables; // Collection of HGPeerRunnable Objects.
        private Hashtable fHGPeerRemoveRunnables; // hash table for HGPeer to remove runnables.
        /**
         * Maps a runnable's key to its index in fHGPeerRunnables, so a later coalescable runnable
         * with the same key overwrites that slot instead of growing the queue.
         */
        private Hashtable fCoalescingTable;
        private static HGPeerQueue sHGPeerQueue;
        /**
         * Evaluated once at class load; when true, the runner also tracks uicontrol peers and
         * refreshes them after a flush.
         */
        private static boolean sIsPlatformHP = PlatformInfo.isHpVM();

        private HGPeerQueue() {
          allocateQueue();
        }

        private void allocateQueue() {
          final int initialRunnablesCapacity = 1000;
          final int initialRemoveRunnablesCapacity = 397;
          fHGPeerRunnables = new Vector(initialRunnablesCapacity);
          fHGPeerRemoveRunnables = new Hashtable(initialRemoveRunnablesCapacity);
          // The runner never receives the coalescing table, so the queue can clear and reuse it;
          // clearing also stops stale indexes from pointing into the new vector.
          if (fCoalescingTable == null) {
            final int initialTableCapacity = 997;
            fCoalescingTable = new Hashtable(initialTableCapacity);
          }
          else {
            fCoalescingTable.clear();
          }
        }
        
        // Execute runnables in the queue.
        void flush() {        
          HGPeerRunnablesRunner runHGpeerRunnables = null;
          // Locks on the singleton, so flush and add both require getInstance to have run first.
          // Because the swap happens inside the lock, runnables added after this point land in the
          // fresh queue.
          synchronized (sHGPeerQueue) {
            if ( fHGPeerRunnables.size() > 0)
              {
                runHGpeerRunnables = new HGPeerRunnablesRunner(fHGPeerRunnables, fHGPeerRemoveRunnables);
                allocateQueue();  // The runner keeps the old collections, so allocate fresh ones
              }  
          }        
          // The runner is posted outside the lock, so producers are not blocked while the event
          // thread executes the batch.
          if (runHGpeerRunnables != null)
            SwingUtilities.invokeLater(runHGpeerRunnables);
        }
          
        void add(HGPeerRunnable runnable) {
          synchronized (sHGPeerQueue) {
            int numberOfRunnables = fHGPeerRunnables.size();

            //We only want to notify java to flush the queue after the first runnable is added to the queue
            int prevFlushThreshold = (numberOfRunnables == 0) ? 1 : 0;

            if (runnable.isCoalescable()) {
                // Two property updates with the same peer and method ID share a key, so the second
                // replaces the first at its original index and keeps its queue position.
                // numberOfRunnables then holds that index.
                if (fCoalescingTable.containsKey(runnable.getKey())) {
                  numberOfRunnables = (Integer)fCoalescingTable.get(runnable.getKey());
                  fHGPeerRunnables.setElementAt(runnable, numberOfRunnables);
                }
                else {
                  fHGPeerRunnables.addElement(runnable);
                  fCoalescingTable.put(runnable.getKey(), new Integer(numberOfRunnables));
                }
            }
            else
              fHGPeerRunnables.addElement(runnable);
            // Records the remove's queue index under its peer; the runner only checks whether the
            // peer is present, and skips every other runnable for that peer.
            if ( runnable.getMethodType() ==  HGPeerRunnable.PEER_REMOVE )
              fHGPeerRemoveRunnables.put(runnable.getHGPeer(), new Integer(numberOfRunnables));
            
            if ( prevFlushThreshold != 0 && fHGPeerRunnables.size() > 0)     
              setRootUpdatesPendingFlag();    
          }       
        }
  
        /**
         * Lazily creates the single shared queue. The method synchronizes on the class, which is a
         * different lock from the instance lock used by add and flush.
         */
        static synchronized HGPeerQueue getInstance() {
          if (sHGPeerQueue == null) 
            sHGPeerQueue = new HGPeerQueue();
          return sHGPeerQueue;
        }  
        
        public static native void setRootUpdatesPendingFlag();
                
        private static int sMatlabThreadID = 0;
        /**
         * An instance method that writes a static field; dumpStackTrace passes the stored ID to
         * native code.
         */
        public void setMatlabThreadID (int id) {
          sMatlabThreadID = id;
        }
        
        private static native void NdumpStackTrace(int id);
        
        public static void dumpStackTrace() {
          // Loads the native library on every call before invoking the native method.
          System.loadLibrary("nativehg");
          NdumpStackTrace(sMatlabThreadID);
        }
        
        /**
         * Owns one detached batch and runs it on the event thread; keepWaiting reports true from
         * construction until run has finished every pass. Both hashtables act as sets, with each
         * key stored as its own value.
         */
        class HGPeerRunnablesRunner implements Runnable, HGUtils.WaitStatusProvider {
          private Vector fHGPeerRunnables;
          private Hashtable fHGPeerRemoveRunnables;
          private boolean fIsFlushingInProgress;
          private Hashtable fFiguresInFlushing;
          private Hashtable fUicontrolsToUpdate;            
          
          public HGPeerRunnablesRunner (Vector runnables, Hashtable removeRunnables) {
            fHGPeerRunnables = runnables;
            fHGPeerRemoveRunnables = removeRunnables;
            fFiguresInFlushing = new Hashtable(57);
            fIsFlushingInProgress = true;
            if (sIsPlatformHP)
                fUicontrolsToUpdate = new Hashtable(57);                
          }
          
          public boolean keepWaiting() {
              return fIsFlushingInProgress;
          }
          
          /**
           * Created on the first failure and shared across all passes, so one failing runnable
           * does not stop the rest of the batch.
           */
          Vector exceptions = null;
          
          private void runit (boolean run, int[] methodTypes) {
            HGPeerRunnable aRunnable;
            
            FigurePeer fp = null;
            HGPeerQueueUser user = null;
            
            // translate methodTypes to a vector...
            Vector v = new Vector(methodTypes.length);
            for (int i = 0; i < methodTypes.length; i++) {
              v.add(new Integer(methodTypes[i]));
            }
            
            for ( int i=0; i < fHGPeerRunnables.size() ; i++)
            {
              aRunnable = (HGPeerRunnable)fHGPeerRunnables.elementAt(i);
              
              if (aRunnable != null) {
                boolean contains = v.contains(new Integer(aRunnable.getMethodType()));          
                // This requires run to equal contains: with run true only the listed types
                // execute, and with run false only the unlisted ones. A peer with a queued remove
                // has all its other runnables skipped, while the remove itself still runs.
                if ((!(run ^ contains)) && (!fHGPeerRemoveRunnables.containsKey(aRunnable.getHGPeer()) || aRunnable.getMethodType() ==  HGPeerRunnable.PEER_REMOVE)) {
                    
                  try {
                    if ( aRunnable.getMethodType() ==  HGPeerRunnable.PEER_REMOVE )
                    {
                      user = aRunnable.getHGPeer();
                      // Get the parent figure before the remove runs and save it for validateFigure().
                      fp = user.getUserParentFigure();
                      aRunnable.run();
                      
                    } else {
                      aRunnable.run();

                      user = aRunnable.getHGPeer();
                      fp = user.getUserParentFigure();
                    }
                    // Nulling the slot after success marks it done, so later passes skip it. A
                    // runnable that threw stays in place and is matched again by the pass that
                    // runs everything except show and expose, unless it is one of those two types.
                    fHGPeerRunnables.setElementAt(null, i);
                  } catch (Exception e) { 
                    if (exceptions == null)
                      exceptions = new Vector(10);
                    exceptions.add(e);
                  }
              
                  if (sIsPlatformHP && (user instanceof AbstractUicontrolPeer))
                    fUicontrolsToUpdate.put(user, user);
                  if ( fp != null )  {
                    fFiguresInFlushing.put(fp,fp);
                  }
                  
                } // end if the peer isn't in remove vector
              } // end if the runnable != null
            } // end for
                        
          } 
          
          private void runThese(int method) {
            int[] methodTypes = new int[1];
            methodTypes[0] = method;
            runit(true, methodTypes);
          }
          
          private void runNotThese(int[] methodTypes) {
            runit(false, methodTypes);
          }
          
          /**
           * Passes run in this order: hides, removes, creates, every remaining type except show
           * and expose, figure validation, then show and expose. This way show and expose act on
           * figures whose contents are already updated and validated.
           */
          public void run() {
            runThese(HGPeerRunnable.PEER_FIGURE_HIDE);
            runThese(HGPeerRunnable.PEER_REMOVE);
            runThese(HGPeerRunnable.PEER_CREATE);
            // And run everything else that is left, except for figure show and expose
            int[] methodTypes = new int[2];
            methodTypes[0] = HGPeerRunnable.PEER_FIGURE_SHOW;
            methodTypes[1] = HGPeerRunnable.PEER_FIGURE_EXPOSE;
            runNotThese(methodTypes);
            
            Enumeration flushEnum = fFiguresInFlushing.keys();
            while (flushEnum.hasMoreElements()) {
              FigurePeer fp = (FigurePeer) flushEnum.nextElement();
              // Each touched figure is validated once, because the hashtable holds it only once
              // however many runnables referred to it.
              fp.validateFigure();
            }
                      
            // on HP, refresh the uicontrols touched during flushing
            if (sIsPlatformHP) {
                Enumeration updateEnum = fUicontrolsToUpdate.keys();
                while (updateEnum.hasMoreElements()) {
                    AbstractUicontrolPeer peer = (AbstractUicontrolPeer) updateEnum.nextElement();
                    peer.refreshUicontrol();
                }
            }

            //Run figure show and expose after everything else
            runThese(HGPeerRunnable.PEER_FIGURE_SHOW);
            runThese(HGPeerRunnable.PEER_FIGURE_EXPOSE);
            
            // report exceptions at the end:
            if (exceptions != null) {
              // Exceptions are printed only after all passes, in the order they occurred.
              for (int i=0; i < exceptions.size(); i++) {
                Exception e = (Exception)exceptions.elementAt(i);
                e.printStackTrace();
              }
            }
                                   
            // Cleared last, so keepWaiting keeps returning true until the exception printing is
            // also done.
            fIsFlushingInProgress = false;            
          }
             
        }
        
    }
