/*
 * Builds and wires the toolbar and menu-bar actions for one EMLEditor document, and keeps each
 * action's enabled state, label and tooltip in step with that document's EMLState. The constructor
 * creates most actions at once, passing each a DocumentAPIBridge so it can read the document id,
 * machine id and live state and register as an EMLStateListener. Editing and breakpoint actions
 * are owned by the syntax and breakpoint panes and are copied in later by createSyntaxPaneActions
 * and createBreakpointActions. Those two calls must come before createMenuBar and createToolBar,
 * because addAction quietly drops any action that is still null. Each action runs its command by
 * calling EMLMan with the document or machine id.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Handles the actions for an EMLEditor
*
* Some actions are created and held by the syntax pane.
*
*/
class EMLActionManager {
    // Keybinding context
    static final String EML_CONTEXT = "EMLEditor";

    /**
     * The single bridge shared by every state-aware action this manager creates, so they all read
     * the same document state and register their listeners on it.
     */
    private DocumentAPIBridge fDocAPIBridge;

    /**
     * The fields from here to the end of the list hold actions of three origins: some are built by
     * this class in the constructor, some are copied from the syntax pane, and two come from the
     * breakpoint display. Fields of the last two kinds stay null until their create method runs.
     */
    private MJAbstractAction fUpdateSfScriptAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fUndoAction;
    private MJAbstractAction fRedoAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fFindAction;
    private MJAbstractAction fGotoAction;
    private MJAbstractAction fEvalSelectionAction;
    private MJAbstractAction fCommentAction;
    private MJAbstractAction fUnCommentAction;
    private MJAbstractAction fBuildAction;
    private MJAbstractAction fExplorerAction;
    private MJAbstractAction fEditDataPortsAction;
    private MJAbstractAction fUpdateDiagramAction;
    private MJAbstractAction fGotoEditorAction;
    private MJAbstractAction fStartSimAction;
    private MJAbstractAction fStopSimAction;
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSaveAction;
    private MJAbstractAction fExitMatlabAction;
    private MJAbstractAction fCloseAllAction;
    private MJAbstractAction fCloseBufferAction;
    private MJAbstractAction fPreferencesAction;
    private MJAbstractAction fPrintAction;
    private MJAbstractAction fSaveAsAction;
    private MJAbstractAction fToggleBkptAction;
    private MJAbstractAction fClearAllBkptAction;
    private MJAbstractAction fDebugStepAction;
    private MJAbstractAction fDebugRunAction;
    private MJAbstractAction fDebugExitAction;
    private MJAbstractAction fDebugStepInAction;
    private MJAbstractAction fDebugStepOutAction;
    private MJAbstractAction fDebugChartEnableAction;
    private MJAbstractAction fCloseLastAction;
    private MJAbstractAction fSmartIndentAction;
    private MJAbstractAction fUnindentAction;
    private MJAbstractAction fIndentAction;
    private MJAbstractAction fDESHelpAction;
    private MJAbstractAction fSimulationTargetAction;
    private MJAbstractAction fRTWTargetAction;

    /**
     * The document this manager serves; inner (non-static) action and menu-item classes read it
     * directly, while the static ones go through fDocAPIBridge.
     */
    private EMLDocumentApi fDocumentApi;


    private static String getResourceString(String aKey) {
        return EMLEditorApi.getResourceString(aKey);
    }

    /**
     * The bridge must exist before the getters are called, because each getter passes it into the
     * action it builds. Every field is null at this point, so each lazy getter builds its action
     * here. Creating the actions at this point registers their key bindings and state listeners at
     * once, not on first use.
     */
    EMLActionManager(EMLDocumentApi aDocumentApi) {
      fDocumentApi = aDocumentApi;
        // Wraps the document so the static nested action classes get only the narrow
        // DocumentAPIActionInterface view of it.
        fDocAPIBridge = new DocumentAPIBridge(fDocumentApi);

      // The casts are safe only because each getter returns an instance of a class shown below,
      // all of which extend MJAbstractAction.
      fNewModelAction = (MJAbstractAction)getNewModelAction();
      fOpenAction = (MJAbstractAction)getOpenAction();
      fSaveAction = (MJAbstractAction)getSaveAction();
      fCloseAllAction = (MJAbstractAction)getCloseAllAction();
      fCloseBufferAction = (MJAbstractAction)getCloseBufferAction();
      fPreferencesAction = (MJAbstractAction)getPreferencesAction();
      fSaveAsAction = (MJAbstractAction)getSaveAsAction();
      fDebugChartEnableAction = (MJAbstractAction)getDebugChartEnableAction();
      fDebugStepAction = (MJAbstractAction)getDebugStepAction();
      fDebugRunAction = (MJAbstractAction)getDebugRunAction();
      fDebugStepInAction = (MJAbstractAction)getDebugStepInAction();
      fDebugStepOutAction = (MJAbstractAction)getDebugStepOutAction();
      fDebugExitAction = (MJAbstractAction)getDebugExitAction();
      fCloseLastAction = (MJAbstractAction)getCloseLastAction();
      fExplorerAction = (MJAbstractAction)getExploreAction();
      fEditDataPortsAction = (MJAbstractAction)getEditDataPortsAction();
      fUpdateDiagramAction = (MJAbstractAction)getUpdateDiagramAction();
      fGotoEditorAction = (MJAbstractAction)getGoToEditorAction();
      fBuildAction = (MJAbstractAction)getBuildAction();
      fStartSimAction = (MJAbstractAction)getStartSimAction();
      fStopSimAction = (MJAbstractAction)getStopSimAction();
      fDESHelpAction = (MJAbstractAction)getDESHelpAction();
      fSimulationTargetAction = (MJAbstractAction)getSimulationTargetAction();
      fRTWTargetAction = (MJAbstractAction)getRTWTargetAction();
    }

    // Initalise those pieces of M&E state held by the syntax pane
    void createSyntaxPaneActions(EMLEditorSyntaxPane aSyntaxPane) {
        fCutAction = aSyntaxPane.getCutAction();
        fCopyAction = aSyntaxPane.getCopyAction();
        fPasteAction = aSyntaxPane.getPasteAction();
        fUndoAction = aSyntaxPane.getUndoAction();
        fRedoAction = aSyntaxPane.getRedoAction();
        fSelectAllAction = aSyntaxPane.getSelectAllAction();
        fUpdateSfScriptAction = aSyntaxPane.getUpdateSfScriptAction();
        fFindAction = aSyntaxPane.getFindAction();
        fGotoAction = aSyntaxPane.getGoToAction();
        fEvalSelectionAction = aSyntaxPane.getEvalSelectionAction();
        fCommentAction = aSyntaxPane.getCommentAction();
        fUnCommentAction = aSyntaxPane.getUncommentAction();
        fPrintAction = aSyntaxPane.getPrintAction();
        fExitMatlabAction = aSyntaxPane.getExitMatlabAction();
        fSmartIndentAction = aSyntaxPane.getSmartIndentAction();
        fUnindentAction = aSyntaxPane.getUnindentAction();
        fIndentAction = aSyntaxPane.getIndentAction();
    }


    // Initalise those pieces of M&E state held by the breakpoint pane
    void createBreakpointActions(EMLEditorBreakpointDisplay aBreapointPane) {
        fToggleBkptAction = aBreapointPane.getToggleBkptAction();
        fClearAllBkptAction = aBreapointPane.getClearAllBkptAction();
    }

  /**
   * The lazy getters below create their action on the first call and return the same cached
   * instance on later calls. Reuse matters here, because each new instance would register one more
   * state listener and key binding.
   */
  Action getNewModelAction() {
    if (fNewModelAction == null) {
      fNewModelAction = new NewModelAction(fDocAPIBridge);
    }
    return fNewModelAction;
  }

  Action getOpenAction() {
    if (fOpenAction == null) {
      fOpenAction = new OpenAction(fDocAPIBridge);
    }
    return fOpenAction;
  }

  Action getSaveAction() {
    if (fSaveAction == null) {
      fSaveAction = new SaveAction(fDocAPIBridge);
    }
    return fSaveAction;
  }

  Action getSaveAsAction() {
    if (fSaveAsAction == null) {
      fSaveAsAction = new SaveAsAction(fDocAPIBridge);
    }
    return fSaveAsAction;
  }

  /**
   * PreferencesAction does not take the bridge, so this getter never subscribes it to state
   * changes, and it does not subscribe itself either.
   */
  Action getPreferencesAction() {
    if (fPreferencesAction == null) {
      fPreferencesAction = new PreferencesAction();
    }
    return fPreferencesAction;
  }

  Action getCloseAllAction() {
    if (fCloseAllAction == null) {
      fCloseAllAction = new CloseAllAction();
    }
    return fCloseAllAction;
  }

  Action getCloseBufferAction() {
    if (fCloseBufferAction == null) {
      fCloseBufferAction = new CloseBufferAction();
    }
    return fCloseBufferAction;
  }

  Action getStartSimAction() {
    if (fStartSimAction == null) {
      fStartSimAction = new StartSimAction(fDocAPIBridge);
    }
    return fStartSimAction;
  }

  Action getStopSimAction() {
    if (fStopSimAction == null) {
      fStopSimAction = new StopSimAction(fDocAPIBridge);
    }
    return fStopSimAction;
  }

  Action getDESHelpAction() {
    if (fDESHelpAction == null) {
      fDESHelpAction = new DESHelpAction();
    }
    return fDESHelpAction;
  }

  Action getSimulationTargetAction() {
    if (fSimulationTargetAction == null) {
      fSimulationTargetAction = new SimulationTargetAction(fDocAPIBridge);
    }
    return fSimulationTargetAction;
  }

  Action getRTWTargetAction() {
    if (fRTWTargetAction == null) {
      fRTWTargetAction = new RTWTargetAction(fDocAPIBridge);
    }
    return fRTWTargetAction;
  }

  /**
   * Returns whatever createBreakpointActions stored; there is no fallback creation here.
   */
  Action getToggleBkptAction() {
    return fToggleBkptAction;
  }

  Action getClearAllBkptAction() {
    return fClearAllBkptAction;
  }

  Action getDebugChartEnableAction() {
    if (fDebugChartEnableAction == null) {
      fDebugChartEnableAction = new DebugChartEnableAction(fDocAPIBridge);
    }
    return fDebugChartEnableAction;
  }

  Action getDebugStepAction() {
    if (fDebugStepAction == null) {
      fDebugStepAction = new DebugStepAction(fDocAPIBridge);
    }
    return fDebugStepAction;
  }

  Action getDebugStepInAction() {
    if (fDebugStepInAction == null) {
      fDebugStepInAction = new DebugStepInAction(fDocAPIBridge);
    }
    return fDebugStepInAction;
  }

  Action getDebugStepOutAction() {
    if (fDebugStepOutAction == null) {
      fDebugStepOutAction = new DebugStepOutAction(fDocAPIBridge);
    }
    return fDebugStepOutAction;
  }

  Action getDebugRunAction() {
    if (fDebugRunAction == null) {
      fDebugRunAction = new DebugRunAction(fDocAPIBridge);
    }
    return fDebugRunAction;
  }

  Action getDebugExitAction() {
    if (fDebugExitAction == null) {
      fDebugExitAction = new DebugExitAction(fDocAPIBridge);
    }
    return fDebugExitAction;
  }

  Action getCloseLastAction() {
    if (fCloseLastAction == null) {
      fCloseLastAction = new CloseLastAction();
    }
    return fCloseLastAction;
  }

    /**
     * Unlike the cached getters above, this getter and the next four build a fresh action on every
     * call, and each one registers another state listener. The menus and toolbar use the single
     * instance the constructor stored in the matching field.
     */
    Action getBuildAction() {
        return new BuildAction(fDocAPIBridge);
    }

  Action getEditDataPortsAction() {
    return new EditDataPortsAction(fDocAPIBridge);
  }

  Action getUpdateDiagramAction() {
    return new UpdateDiagramAction(fDocAPIBridge);
  }

    Action getExploreAction() {
        return new ExploreAction(fDocAPIBridge);
    }
	
  Action getGoToEditorAction() {
    return new GoToEditorAction(fDocAPIBridge);
  }
  

  //----- Action Classes -----

  private static class DocumentAPIBridge implements DocumentAPIActionInterface {
    private EMLDocumentApi iDocumentApi;

    DocumentAPIBridge(EMLDocumentApi aDocApi) {
      iDocumentApi = aDocApi;
    }


    public void addStateListener(EMLStateListener aListener) {
      iDocumentApi.state().addListener(aListener);
    }

    public Integer getID() {
      return iDocumentApi.id();
    }

    public boolean isScript() {
      return iDocumentApi.isScript();
    }

    public boolean inDebugging() {
      return iDocumentApi.state().inDebugging();
    }

    /**
     * Resolves the machine through activeMachine() on every call, so it follows whichever machine
     * is active at the moment of the call.
     */
    public Integer getMachineID() {
      return iDocumentApi.activeMachine().id();
    }

    public EMLState getState() {
      return iDocumentApi.state();
    }

  }

  /**
   * Abstract class for those actions that need to be enabled/disabled
   * depending on state changes.
   */
  private static abstract class StateListenerAction extends MJAbstractAction
                                                    implements EMLStateListener {
    protected DocumentAPIActionInterface iDocumentApi;

    /**
     * Chains to the one-argument constructor first, so the listener is registered before the key
     * binding. The action name becomes the key binding id under the EMLEditor context.
     */
    StateListenerAction(DocumentAPIActionInterface aDocApi, String aActionName) {
      this(aDocApi);
      MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                          EMLActionManager.EML_CONTEXT, aActionName, this);
    }

    StateListenerAction(DocumentAPIActionInterface aDocApi) {
      iDocumentApi = aDocApi;
      iDocumentApi.addStateListener(this);
    }
  }

  //----- Simulation Action -----

  static class StartSimAction extends StateListenerAction {

    StartSimAction(DocumentAPIActionInterface aDocApi) {
      super(aDocApi, "start-simulation");
    }

    public void actionPerformed(ActionEvent aEvent) {
      // Reads the state at click time rather than caching the last event, so the command always
      // matches the current state, even if the label has not yet been refreshed.
      switch (iDocumentApi.getState().getUIState()) {
      case 1:
        EMLMan.sim_command(iDocumentApi.getMachineID(), "start");
        break;
      case 2:
        EMLMan.sim_command(iDocumentApi.getMachineID(), "pause");
        break;
      case 4:
        EMLMan.sim_command(iDocumentApi.getMachineID(), "continue");
        break;
      case 5:
      case 6:
        EMLMan.debugger_continue(iDocumentApi.getMachineID());
        break;
      }
    }

    /**
     * The icon, tooltip and name change only when the event reports a change of UI state. The
     * enabled flag, though, is recomputed on every event. For example, an event with UI state 2
     * swaps in the pause icon and the "debug.pause" label, while any event whose state is neither
     * runnable nor running disables the button.
     */
    public void emlStateChanged(EMLStateEvent aEvent) {

      EMLState state = aEvent.state();
      if (aEvent.hasUIStateChanged()) {
        switch(state.getUIState()) {
        case 1:
          setButtonOnlyIcon(EMLEditorIcon.START.getIcon());
          setTip(getResourceString("tooltips.startsim"));
          setName(getResourceString("debug.start"));
          break;
        case 2:
          setButtonOnlyIcon(EMLEditorIcon.PAUSE.getIcon());
          setTip(getResourceString("tooltips.pausesim"));
          setName(getResourceString("debug.pause"));
          break;
        case 4:
          setButtonOnlyIcon(EMLEditorIcon.START.getIcon());
          setTip(getResourceString("tooltips.continuesim"));
          setName(getResourceString("debug.continue"));
          break;
        case 5:
        case 6:
          setButtonOnlyIcon(EMLEditorIcon.START.getIcon());
          setTip(getResourceString("tooltips.contdebug"));
          setName(getResourceString("debug.continue"));
          break;
        }
      }
      setEnabled(state.isRunnable() || state.isRunning());

    }
  }

  /**
   * Shown only on the toolbar. It starts disabled until a state event reports the document as
   * stoppable.
   */
  static class StopSimAction extends StateListenerAction {

    StopSimAction(DocumentAPIActionInterface aDocApi) {
      super(aDocApi, "stop-simulation");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent aEvent) {
      // While debugging, stopping goes to the debugger, not to the simulation command, so a paused
      // debug session is ended properly.
      if (iDocumentApi.inDebugging()) {
        EMLMan.debugger_stop(iDocumentApi.getMachineID());
      } else {
        EMLMan.sim_command(iDocumentApi.getMachineID(), "stop");
      }
    }

    public void emlStateChanged(EMLStateEvent aEvent) {
      EMLState state = aEvent.state();
      setEnabled(state.isStoppable());
      // set the tooltip based on state of debugging
      if (state.inDebugging()) {
        setTip(getResourceString("tooltips.exitdebug"));
      } else {
        setTip(getResourceString("tooltips.stopsim"));
      }
    }

  }

  //------- Handle model or block actions ----

      static class NewModelAction extends StateListenerAction {

          NewModelAction(DocumentAPIActionInterface aDocApi) {
              super(aDocApi, "new-model");
              setName(getResourceString("Action.new-model.Label"));
          }

          public void actionPerformed(ActionEvent aEvent) {
            EMLMan.new_model(iDocumentApi.getID());
          }

          public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().isIdle());
          }
      }

      static class OpenAction extends StateListenerAction {

          OpenAction(DocumentAPIActionInterface aDocApi) {
              super(aDocApi, "open-new");
              setTip(getResourceString("tooltips.open"));
          }

          /**
           * The dialog is parented to the frame of the desktop's selected client, which is cast to
           * EMLEditorViewContainer, so this assumes an editor view is selected. The result arrives
           * through the ChangeListener callback, not as a return value.
           */
          public void actionPerformed(ActionEvent aEvent) {
              // Is this the best way to get at the editor frame ?
              Frame mainFrame = MJOptionPane.getFrameForComponent((EMLEditorViewContainer)EMLDesktop.getInstance().getSelected());
              MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
              fileChooser.setDialogTitle(EMLActionManager.getResourceString("title.Open"));
              fileChooser.setMultiSelectionEnabled(true);
              fileChooser.setFileMustExist(true);
              fileChooser.addChoosableFileFilter(FileExtensionFilter.getModelFilter());
              fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
              fileChooser.showOpenDialog(
                      mainFrame,
                      new ChangeListener() {
                          public void stateChanged(ChangeEvent aEvent) {
                              MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)aEvent.getSource();

                              if (chooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
                                  File[] files = chooser.getSelectedFiles();
                                  if (files != null) {
                                      // Sorts each chosen file on its own: the M-file filter is
                                      // tried before the model filter. A file that matches neither
                                      // gets its own error dialog, and the loop goes on to the
                                      // rest, so picking three unknown files shows three dialogs.
                                      for (final File file : files) {
                                              if (FileExtensionFilter.getMFileFilter().accept(file)) {
                                                  EMLMan.open_mfile(file.getAbsolutePath());
                                              } else if (FileExtensionFilter.getModelFilter().accept(file)) {
                                                  EMLMan.open_model(file.getAbsolutePath());
                                              } else {
                                                  MJOptionPane.showMessageDialog(mainFrame,
                                                          EMLActionManager.getResourceString("error.openfile"),
                                                          EMLActionManager.getResourceString("title.Open"),
                                                          JOptionPane.ERROR_MESSAGE);
                                              }
                                      }
                                  }
                              }
                          }
                      }
              );
          }

          public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().isIdle());
          }
      }

      static class SaveAction extends StateListenerAction {

          SaveAction(DocumentAPIActionInterface aDocApi) {
              super(aDocApi, "save");
          }

          public void actionPerformed(ActionEvent aEvent) {
            EMLMan.save_model(iDocumentApi.getID());
          }

          public void emlStateChanged(EMLStateEvent aEvent) {
            EMLState state = aEvent.state();
            // Needs both conditions, so a document that is unmodified, or one that is busy, cannot
            // be saved.
            setEnabled(state.isDirty() && state.isIdle());
          }

     }

      static class SaveAsAction extends StateListenerAction {

          SaveAsAction(DocumentAPIActionInterface aDocApi) {
              super(aDocApi, "save-as");
          }

          /**
           * Runs the save-as flow for scripts: a single file, which may be new, chosen with the
           * M-file filter. The platform chooser's showOpenDialog serves as the picker, and the
           * result comes back through the ChangeListener.
           */
          void saveScript(final int aDocID) {
              Frame mainFrame = MJOptionPane.getFrameForComponent((EMLEditorViewContainer)EMLDesktop.getInstance().getSelected());
              MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
              fileChooser.setDialogTitle(EMLActionManager.getResourceString("title.SaveAs"));
              fileChooser.setMultiSelectionEnabled(false);
              fileChooser.setFileMustExist(false);
              fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
              fileChooser.showOpenDialog(
                      mainFrame,
                      new ChangeListener() {
                          // Do the business
                          public void stateChanged(ChangeEvent aEvent) {
                              MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)aEvent.getSource();

                              if (chooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
                                  File[] files = chooser.getSelectedFiles();
                                  if (files != null) {
                                      // Single selection is enabled, so only the first entry is
                                      // used; the path goes to EMLMan together with the current
                                      // document id.
                                      File file = files[0];
                                      EMLMan.save_mfile_as(iDocumentApi.getID(), file.getAbsolutePath());
                                  }
                              }
                          }
                      }
              );
          }

          public void actionPerformed(ActionEvent aEvent) {
              // Scripts get a file chooser here. Models are handed to EMLMan.save_model_as
              // instead, and no dialog is shown by this class.
              if (iDocumentApi.isScript()) {
                  saveScript(iDocumentApi.getID());
              } else {
                EMLMan.save_model_as(iDocumentApi.getID());
            }
          }

          public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().isIdle());
          }
      }

      /**
       * Not a StateListenerAction, so the only thing that subscribes it to state events is its own
       * constructor, and it does not do so. It registers only the "show-preferences" key binding.
       */
      static class PreferencesAction extends MJAbstractAction implements EMLStateListener {

          PreferencesAction() {
              MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                          EMLActionManager.EML_CONTEXT, "show-preferences", this);
          }

          public void actionPerformed(ActionEvent aEvent) {
            // Looks up the preference area name in the preferences resource bundle, so the dialog
            // opens on the editor/debugger page under its localized name.
            ResourceBundle rB = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
            String scriptEditorPrefs = rB.getString("area.editordebugger");
            MLPrefsDialogServices.showPrefsDialog(scriptEditorPrefs);
          }

          public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().isIdle());
          }
      }

    /**
     * This is an inner class because it reads the outer fDocumentApi directly. It is added only to
     * the Help menu built for the DES variant. Nothing in this class subscribes it to state
     * changes.
     */
    class DESHelpAction extends MJAbstractAction implements EMLStateListener {

        DESHelpAction() {
            super(getResourceString("help.desblock"));
            setTip(getResourceString("tooltips.preferences"));
            setName(getResourceString("help.desblock"));
        }

        public void actionPerformed(ActionEvent aEvent) {
          // show the SimEvents help for this document
          EMLMan.eml_simevents_help(fDocumentApi.id());

        }

        public void emlStateChanged(EMLStateEvent aEvent) {
          setEnabled(!aEvent.state().isScript());
        }

    }

    static class CloseAllAction extends MJAbstractAction {

        CloseAllAction() {
          setName(getResourceString("menu.closeall"));
          setTip(getResourceString("tooltips.closeall"));
        }

        /**
         * Scripts are closed through the editor first, and only then is the desktop told to close.
         * Swapping the order would close the desktop before the scripts.
         */
        public void actionPerformed(ActionEvent aEvent) {
          EMLEditorApi.editorHandle().closeAllScripts();
          EMLMan.manage_emldesktop("close");
        }
    }


    static class SimulationTargetAction extends StateListenerAction {

      SimulationTargetAction(DocumentAPIActionInterface aDocApi) {
        super(aDocApi, "simulation-target");
      }

      public void actionPerformed(ActionEvent aEvent) {
        EMLMan.simulation_target(iDocumentApi.getMachineID());
      }

      /**
       * Disabled for scripts and whenever the document is not idle. On the toolbar this action is
       * added for every document kind, so for scripts it shows up disabled.
       */
      public void emlStateChanged(EMLStateEvent aEvent) {
        setEnabled(aEvent.state().isIdle() && !aEvent.state().isScript());
      }
    }

    static class RTWTargetAction extends StateListenerAction {

      RTWTargetAction(DocumentAPIActionInterface aDocApi) {
        super(aDocApi, "rtw-target");
      }

      public void actionPerformed(ActionEvent aEvent) {
        EMLMan.rtw_target(iDocumentApi.getMachineID());
      }

      public void emlStateChanged(EMLStateEvent aEvent) {
        setEnabled(aEvent.state().isIdle() && !aEvent.state().isScript());
      }
    }


  // Annoyingly implicitly installs key binding ...
    static class CloseBufferAction extends MJAbstractAction {

        CloseBufferAction() {
          MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
            EMLActionManager.EML_CONTEXT, "close-item", this);
        }

        /**
         * Does nothing when no client is selected, so the shortcut is harmless on an empty
         * desktop.
         */
        public void actionPerformed(ActionEvent aEvent) {
          EMLDesktop desktop = EMLDesktop.getInstance();
          Component selected = desktop.getSelected();
          if (selected != null) {
            desktop.closeClient(selected);
          }
        }
    }

    static class BuildAction extends StateListenerAction {

        BuildAction(DocumentAPIActionInterface aDocApi) {
          super(aDocApi, "build-model");
        }

        public void actionPerformed(ActionEvent aEvent) {
          EMLMan.compile(iDocumentApi.getID());
        }

        /**
         * The enabled flag comes entirely from EMLState.isBuildable, so any rule about when
         * building is allowed lives in the state, not here.
         */
        public void emlStateChanged(EMLStateEvent aEvent) {
          setEnabled(aEvent.state().isBuildable());
        }
    }

    static class GoToEditorAction extends StateListenerAction {

        GoToEditorAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "goto-diagram");
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLMan.goto_sf_editor(iDocumentApi.getID());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(!aEvent.state().isScript());
        }
    }

    static class ExploreAction extends StateListenerAction {

        ExploreAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "goto-explorer");
        }

        public void actionPerformed(ActionEvent aEvent) {
          EMLMan.goto_sf_explorer(iDocumentApi.getID());
        }

        /**
         * Left empty, so state events never change this action's enabled state and it keeps the
         * default set when it was created.
         */
        public void emlStateChanged(EMLStateEvent aEvent) {
        }
    }

  static class EditDataPortsAction extends StateListenerAction {

        EditDataPortsAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "edit-data-ports");
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLMan.edit_data_ports(iDocumentApi.getID());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(!aEvent.state().isScript());
        }
    }

    static class UpdateDiagramAction extends StateListenerAction {

        UpdateDiagramAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "update-diagram");
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLMan.update_diagram(iDocumentApi.getID());
        }

        /**
         * Left empty, like ExploreAction, so the action's enabled state is never changed after it
         * is created.
         */
        public void emlStateChanged(EMLStateEvent aEvent) {
        }
    }

    //------- Debug only actions -----

    static class DebugStepAction extends StateListenerAction {

        DebugStepAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "debug-step");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLEditorApi.getInstance().prepareGrabFocusInDebugging();
            EMLMan.debugger_step(iDocumentApi.getMachineID());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().inDebuggingHere());
        }
    }

    static class DebugStepInAction extends StateListenerAction {

        DebugStepInAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "debug-step-in");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLEditorApi.getInstance().prepareGrabFocusInDebugging();
            EMLMan.debugger_step_in(iDocumentApi.getMachineID());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().inDebuggingHere());
        }
    }


    static class DebugStepOutAction extends StateListenerAction {

        DebugStepOutAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "debug-step-out");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLEditorApi.getInstance().prepareGrabFocusInDebugging();
            EMLMan.debugger_step_out(iDocumentApi.getMachineID());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().inDebuggingHere());
        }
    }

    /**
     * Continue button for a paused debug session. It appears only on the toolbar, and it gets the
     * shared debugging continue icon rather than an editor icon.
     */
    static class DebugRunAction extends StateListenerAction {

        DebugRunAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "debug-continue");
            setButtonOnlyIcon(DebuggingIcon.CONTINUE.getIcon());
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent aEvent) {
            EMLEditorApi.getInstance().prepareGrabFocusInDebugging();
            EMLMan.debugger_continue(iDocumentApi.getMachineID());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            setEnabled(aEvent.state().inDebuggingHere());
        }
    }

      /**
       * Ends the debug session. Unlike StopSimAction, it does not check the state at click time,
       * because it is enabled only while debugging here.
       */
      static class DebugExitAction extends StateListenerAction {

          DebugExitAction(DocumentAPIActionInterface aDocApi) {
              super(aDocApi, "exit-debug");
              setEnabled(false);
          }

          public void actionPerformed(ActionEvent aEvent) {
              EMLEditorApi.getInstance().prepareGrabFocusInDebugging();
              EMLMan.debugger_stop(iDocumentApi.getMachineID());
          }

          public void emlStateChanged(EMLStateEvent aEvent) {
              setEnabled(aEvent.state().inDebuggingHere());
          }
      }

    /**
     * Has no key binding and no state listener, and it is disabled at creation; nothing in this
     * class ever enables it.
     */
    static class CloseLastAction extends MJAbstractAction {

        CloseLastAction() {
            setEnabled(false);
        }
        // Don't do any other work !
        public void actionPerformed(ActionEvent aEvent) {
          EMLMan.manage_emldesktop("close");
        }
    }

    /**
     * The checkbox that turns chart debugging on or off. Its enabled state is updated only when an
     * event reports a change in debugging. It is enabled at creation, so it stays usable until the
     * first such event.
     */
    static class DebugChartEnableAction extends StateListenerAction {

        DebugChartEnableAction(DocumentAPIActionInterface aDocApi) {
            super(aDocApi, "enable-simulation-debugging");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent) {
            // Requires the event source to be an MJCheckBoxMenuItem; only DebugChartEnableMenuItem
            // wraps this action, and it is never put on the toolbar. isSelected already gives the
            // toggled value at this point, so that value is sent as the new setting.
            MJCheckBoxMenuItem menuItem = (MJCheckBoxMenuItem)aEvent.getSource();
            EMLMan.debugger_chart_set_enabled(iDocumentApi.getID(), menuItem.isSelected());
        }

        public void emlStateChanged(EMLStateEvent aEvent) {
            if (aEvent.hasDebuggingChanged()) {
              setEnabled(aEvent.state().isDebuggableMachine());
            }
        }
    }

    // Check box menu item that tracks whether the chart is debuggable
    class DebugChartEnableMenuItem extends MJCheckBoxMenuItem
                                     implements EMLStateListener {

      DebugChartEnableMenuItem(Action aAction) {
        super(aAction);
        fDocumentApi.state().addListener(this);
      }

      public void emlStateChanged(EMLStateEvent aEvent) {
        if (aEvent.hasDebuggingChanged()) {
          setSelected(aEvent.state().isDebuggable());
        }
      }
    }

  /**
   * Builds File, an optional Help, Edit, Text, Debug and Tools menus, in that order. For the DES
   * variant, Help appears between File and Edit. Items taken from the panes go through addAction,
   * so they are left out if their create methods have not run. The DTMenuMergeTag calls label the
   * menus and standard items for the desktop, and they must tag the same object that is added.
   */
  MJMenuBar createMenuBar() {

    MJMenuBar menuBar = new MJMenuBar();

    MJMenu fileMenu = new MJMenu(getResourceString("menu.file"));
    DTMenuMergeTag.FILE.setTag(fileMenu);
    DTMenuMergeTag.NEW.setTag(fNewModelAction);
    fileMenu.add(fNewModelAction);
    DTMenuMergeTag.OPEN.setTag(fOpenAction);
    fileMenu.add(fOpenAction);
    DTMenuMergeTag.CLOSE.setTag(fCloseBufferAction);
    fileMenu.add(fCloseBufferAction);
    fileMenu.add(fCloseAllAction);
    fileMenu.addSeparator();
    DTMenuMergeTag.SAVE.setTag(fSaveAction);
    fileMenu.add(fSaveAction);
    fileMenu.add(fSaveAsAction);
    fileMenu.addSeparator();
    fileMenu.add(fPreferencesAction);
    fileMenu.addSeparator();
    // The Print item is disabled on the menu item itself, so state changes to the action cannot
    // turn it back on.
    MJMenuItem mi = new MJMenuItem(fPrintAction);
    mi.setEnabled(false);
    DTMenuMergeTag.PRINT.setTag(fPrintAction);
    fileMenu.add(mi);
    mi = new MJMenuItem(fExitMatlabAction);
    // The Exit tag goes on the menu item rather than on the action, unlike the other tags in this
    // menu.
    DTMenuMergeTag.EXIT.setTag(mi);
    fileMenu.add(mi);

    menuBar.add(fileMenu);

    if (fDocumentApi.isDESVariant()) {
      MJMenu helpMenu = new MJMenu(getResourceString("help.help"));
      DTMenuMergeTag.HELP.setTag(helpMenu);
      helpMenu.addSeparator();
      helpMenu.add(fDESHelpAction);
      menuBar.add(helpMenu);
    }

    MJMenu editMenu = new MJMenu(getResourceString("edit.edit"));
    DTMenuMergeTag.EDIT.setTag(editMenu);
    addAction(editMenu, fUndoAction);
    DTMenuMergeTag.UNDO.setTag(fUndoAction);
    addAction(editMenu, fRedoAction);
    DTMenuMergeTag.REDO.setTag(fRedoAction);
    addAction(editMenu, fCutAction);
    DTMenuMergeTag.CUT.setTag(fCutAction);
    addAction(editMenu, fCopyAction);
    DTMenuMergeTag.COPY.setTag(fCopyAction);
    addAction(editMenu, fPasteAction);
    DTMenuMergeTag.PASTE.setTag(fPasteAction);
    addAction(editMenu, fSelectAllAction);
    DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
    editMenu.addSeparator();
    addAction(editMenu, fFindAction);
    addAction(editMenu, fGotoAction);
    editMenu.addSeparator();
    addAction(editMenu, fUpdateSfScriptAction);

    menuBar.add(editMenu);

    // Make the text menu
    MJMenu formatMenu = new MJMenu(getResourceString("text.text"));
    menuBar.add(formatMenu);

    addAction(formatMenu, fEvalSelectionAction);
    formatMenu.addSeparator();
    addAction(formatMenu, fCommentAction);
    addAction(formatMenu, fUnCommentAction);
    formatMenu.addSeparator();
    addAction(formatMenu, fSmartIndentAction);
    addAction(formatMenu, fUnindentAction);
    addAction(formatMenu, fIndentAction);

    MJMenu debugMenu;
    debugMenu = new MJMenu(getResourceString("debug.debug"));

    // Only block documents get the chart-debugging checkbox. It is built here around the cached
    // action, so the checkbox and the action share one enabled state.
    if(fDocumentApi.isBlock()) {
        // set the this in the enclosed class
      debugMenu.add(new DebugChartEnableMenuItem(fDebugChartEnableAction));
      debugMenu.addSeparator();
    }

    // Debug menu order: step actions, then start/continue, then breakpoints, then exit. Stop and
    // debug-run are not in this menu; they appear only on the toolbar.
    addAction(debugMenu, fDebugStepAction);
    addAction(debugMenu, fDebugStepInAction);
    addAction(debugMenu, fDebugStepOutAction);

    addAction(debugMenu, fStartSimAction);
    debugMenu.addSeparator();

    addAction(debugMenu, fToggleBkptAction);
    addAction(debugMenu, fClearAllBkptAction);
    debugMenu.addSeparator();

    addAction(debugMenu, fDebugExitAction);
    menuBar.add(debugMenu);

    MJMenu toolMenu = new MJMenu(getResourceString("tools.tools"));
    // The diagram, port and target tools apply only to blocks that are not the DES variant.
    // Explorer, editor navigation and build are added for every document kind.
    if (fDocumentApi.isBlock() && !fDocumentApi.isDESVariant()) {
      addAction(toolMenu, fUpdateDiagramAction);
      addAction(toolMenu, fEditDataPortsAction);
      addAction(toolMenu, fSimulationTargetAction);
      addAction(toolMenu, fRTWTargetAction);
    }
    addAction(toolMenu, fExplorerAction);
    addAction(toolMenu, fGotoEditorAction);

    addAction(toolMenu, fBuildAction);

    menuBar.add(toolMenu);

    return menuBar;
  }

  /**
   * Lays out a fixed, non-floatable toolbar from the same cached action instances the menus use,
   * so enabling an action updates both places. Pane-owned actions are again skipped while they are
   * still null.
   */
  MJToolBar createToolBar() {
    MJToolBar toolBar = new com.mathworks.mwswing.MJToolBar();

    toolBar.setFloatable(false);

    addAction(toolBar, fNewModelAction);
    addAction(toolBar, fOpenAction);
    addAction(toolBar, fSaveAction);
    toolBar.addSeparator();
    addAction(toolBar, fCutAction);
    addAction(toolBar, fCopyAction);
    addAction(toolBar, fPasteAction);
    addAction(toolBar, fUndoAction);
    addAction(toolBar, fRedoAction);
    toolBar.addSeparator();
    addAction(toolBar, fFindAction);
    // A non-DES block shows Edit Data Ports in this slot; any other document shows the Explorer
    // button instead, so the slot is always filled.
    if (fDocumentApi.isBlock() && !fDocumentApi.isDESVariant()) {
      addAction(toolBar, fEditDataPortsAction);
    } else {
      addAction(toolBar, fExplorerAction);
    }
    addAction(toolBar, fSimulationTargetAction);
    addAction(toolBar, fGotoEditorAction);
    toolBar.addSeparator();
    addAction(toolBar, fUpdateSfScriptAction);
    addAction(toolBar, fBuildAction);

    toolBar.addSeparator();
    addAction(toolBar, fStartSimAction);
    addAction(toolBar, fStopSimAction);

    addAction(toolBar, fToggleBkptAction);
    addAction(toolBar, fClearAllBkptAction);

    // Add debug items
    addAction(toolBar, fDebugStepAction);
    addAction(toolBar, fDebugStepInAction);
    addAction(toolBar, fDebugStepOutAction);
    addAction(toolBar, fDebugRunAction);
    addAction(toolBar, fDebugExitAction);

    return toolBar;
  }

      /**
       * Skips null actions, which covers the pane actions when createSyntaxPaneActions or
       * createBreakpointActions has not been called.
       */
      private void addAction(MJMenu menu, Action action) {
        if (action != null) {
            menu.add(action);
        }
      }

      /**
       * Same null check as the menu overload, so the toolbar also leaves out any action that has
       * not been created yet.
       */
      private void addAction(MJToolBar menu, Action action) {
        if (action != null) {
            menu.add(action);
        }
      }

}
