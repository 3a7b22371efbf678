package com.mathworks.mde.licensing.borrowing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.Support;
import com.mathworks.mde.licensing.borrowing.controller.BorrowController;
import com.mathworks.mde.licensing.borrowing.controller.BorrowControllerImpl;
import com.mathworks.mde.licensing.borrowing.model.BorrowManager;
import com.mathworks.mde.licensing.borrowing.model.BorrowManagerImpl;
import com.mathworks.mde.licensing.borrowing.view.ViewFactoryImpl;
import com.mathworks.services.Prefs;

import javax.swing.JPanel;

public class BorrowUI {
   private static final String BASE_KEY =
      "com.mathworks.mde.licensing.borrowing.BorrowUI";
   
   private static final String ENABLE_KEY = BASE_KEY + ".enabled";
   
   /**
    * Read once, when the class loads; defaults to false when the preference is unset.
    */
   private static boolean sPrefEnabled =
      Prefs.getBooleanPref(ENABLE_KEY, /* default */ false);
   
   // The BorrowManager.
   private BorrowManager fBorrowMgr;
   
   // Status tab panel
   private JPanel fStatusPanel = null;
   
   // The BorrowController.
   private BorrowController controller;
   
   /**
    * Private Constructor
    */
   private BorrowUI() {
      // Created once, on the first getInstance call, from the MATLAB root and architecture.
      fBorrowMgr = new BorrowManagerImpl(Matlab.matlabRoot(), Support.arch());
   }
   
   /*
    * Static inner helper class that holds the
    * instance.
    */
   private static class LazyHolder {
      /**
       * Created on first access to LazyHolder; class initialization makes this thread-safe without
       * locking.
       */
      static final BorrowUI instance = new BorrowUI();
   }
   
   /**
    * Returns the one and only instance that will be created
    * the first time the Singleton class is loaded.
    */
   public static BorrowUI getInstance() {
      return LazyHolder.instance;
   }
   
   /**
    * Both MATLAB availability and commercial mode are required.
    */
   private static boolean checkMatlabMode() {
      return Matlab.isMatlabAvailable() && Matlab.isCommercialMode();
   }
   
   /**
    * Sets whether this functionality is enabled (and it is only
    * enabled in Commercial mode)
    */
   public static synchronized void enableFeature(boolean state) {
      // Outside commercial mode the call is ignored and the preference keeps its value.
      if (!checkMatlabMode()) {
         return;
      }
      
      Prefs.setBooleanPref(ENABLE_KEY, state);
   }
   
   /**
    * Returns whether the Borrow UI and functionality is enabled.
    */
   public synchronized boolean isBorrowingEnabled() {
      return sPrefEnabled;
   }
   
   /**
    * Stores the status panel and passes it on to the controller, if one exists.
    */
   public synchronized void addStatus(JPanel statusPanel) {
      // Kept so that a controller created later in showGUI still receives the panel.
      fStatusPanel = statusPanel;
      
      if (controller != null) {
         controller.setStatusPanel(fStatusPanel);
      }
   }
   
   /**
    * Displays the GUI for borrowing licenses.
    */
   public synchronized void showGUI() {
      // The enabled check runs on the MATLAB thread and the UI work on the event dispatch thread.
      // The controller is created once and reused by later calls.
      MatlabWorker worker = new MatlabWorker() {
         @Override
         public Object runOnMatlabThread() throws Exception {
            return Boolean.valueOf(isBorrowingEnabled());
         }
         
         @Override
         public void runOnAWTEventDispatchThread(Object result) {
            // When borrowing is disabled, nothing is shown.
            if (((Boolean) result).booleanValue()) {
               if (controller == null) {
                  ViewFactoryImpl viewFactory = new ViewFactoryImpl();
                  controller = new BorrowControllerImpl(viewFactory, fBorrowMgr);
                  controller.setStatusPanel(fStatusPanel);
               }
               controller.showUI();
            }
         }
      };
      // start returns at once; the lock covers only scheduling, not the two callbacks.
      worker.start();
   }
}
