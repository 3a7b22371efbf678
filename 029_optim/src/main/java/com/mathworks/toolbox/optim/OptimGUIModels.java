package com.mathworks.toolbox.optim;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is part of the implementation of the tool.  
 * This class is not a public API.
 * This class is documented only for internal use.
 */

//===========================================
public class OptimGUIModels {

    // Used to return the part of the options that have changed:
    // this is what the user sets from the GUI.
    private Hashtable<String, String> changedOptionModel;    
    // This is the complete model of options:
    // what the user last set from the GUI plus solver defaults.
    private Hashtable<String, String> completeOptionModel; 
    // Option model used when there is an invalid option typed in.
    private Hashtable<String, String> changedBecauseInvalidOptionModel;
    // The model of what has changed in the Problem and Options tabs for the solver report
    // when the Run button is pressed.
    private Hashtable<Object, String> changedProblemModel;

    // The model as it is at initialization; this model can subsequently change.
    private Hashtable<String, String> initialOptionModel;
    // The model as it is at initialization;
    private Hashtable<Object, String> initialProblemModel;

    private OptimGUI optimGUI;
    // A way to get at the OptimGUIModels object from other classes
    private static OptimGUIModels sOptimGUIModels = null;
    /** 
     * Returns the most recently created OptimGUIModels object.
     * @return the current OptimGUIModels object
     */
    public static OptimGUIModels getOptimGUIModels() {
        return sOptimGUIModels;
    }
    
    /**
     * Instantiate 4 types of model:
     * <ul>
     * <li> The part of the problem defined by the user from the tabs
     * <li> The part of the options defined by the user from the tabs
     * <li> The complete options model as last defined by the user by the tabs
     * <li> The changed because invalid options model
     * </ul>
     *
     * @param  og OptimGUI
     * @param  pModel initial problem model
     * @param  om user-defined options model
     */
    public OptimGUIModels(OptimGUI og,
            Hashtable<Object, String> pModel, Hashtable<String, String> om) {
        // Each construction overwrites the shared reference, so getOptimGUIModels returns the
        // newest instance, or null before any instance exists.
        sOptimGUIModels = this;
        optimGUI = og;
        // User defined values:
        completeOptionModel = om;
        // The caller's table is kept as is, not copied, so later edits through either reference
        // are seen by both.
        initialProblemModel = pModel;
        // This is the same table as completeOptionModel. Updating or clearing the complete model
        // also changes what getInitialOptionModel returns.
        initialOptionModel = om;
        // What has changed from the GUI:
        changedOptionModel = new Hashtable<String, String>();
        changedProblemModel = new Hashtable<Object, String>();
        changedBecauseInvalidOptionModel = new Hashtable<String, String>();
    } // OptimGUIModels

    /**
     * Get the changed portion of the complete option model and clear the changed option model 
     */
    public synchronized Hashtable getChangedOptionModelAndClear() {
        // The snapshot is taken before clearing, so the caller keeps the changes while the live
        // table starts empty. The lock keeps a concurrent put from landing between the copy and
        // the clear.
        Hashtable<String, String> tmp = (Hashtable<String, String>) changedOptionModel.clone();
        changedOptionModel.clear();
        // Once the pending changes are handed out, the GUI no longer counts as changed.
        optimGUI.setChangedState(false);
        return tmp;
    } // getChangedOptionModelAndClear

    /**
     * Get the changed portion of the problem model and clear the changed  problem model 
     */
    public synchronized Hashtable getChangedProblemModelAndClear() {
        Hashtable<Object, String> tmp = (Hashtable<Object, String>) changedProblemModel.clone();
        changedProblemModel.clear();
        return tmp;
    } // getChangedProblemModelAndClear

    /**
     * Update the complete model to contain the model after a refresh from the solver.
     *
     * @param om user-defined options model
     */
    public synchronized void updateCompleteOptionsModel(Hashtable om) {
        // Clearing first means options absent from om are dropped rather than left with stale
        // values.
        completeOptionModel.clear();
        Enumeration<String> updateOptions = om.keys();
        String optionName;
        String optionValue;
        // Only options with a registered notifier trigger a callback. It fires for every such
        // option, even when its value is unchanged.
        Hashtable optionHashtable = optimGUI.getOptionsWithInterestsHashtable();
        while (updateOptions.hasMoreElements()) {
            optionName = updateOptions.nextElement();
            // Each value must be a String, or the cast throws ClassCastException.
            optionValue = (String) om.get(optionName);
            completeOptionModel.put(optionName, optionValue);
            // Notifiers run inside the loop, so a listener that reads completeOptionModel sees
            // only the options put so far.
            if (optionHashtable.containsKey(optionName)) {
                ((OptimGUI.OptionChangedNotifier) (optionHashtable.get(optionName))).triggerNotification(optionValue);
            }
        }
    } // updateCompleteOptionsModel

    /**
     * Get the complete model.
     */
    public Hashtable<String, String> getCompleteOptionModel() {
        return completeOptionModel;
    } // getCompleteOptionModel

    /**
     * Get the changed model.
     */
    public Hashtable<String, String> getChangedOptionModel() {
        return changedOptionModel;
    } // getChangedOptionModel

    /**
     * Gets the changedBecauseInvalid Hashtable.
     */
    public Hashtable<String, String> getChangedBecauseInvalidOptionModel() {
        return changedBecauseInvalidOptionModel;
    } // getChangedBecauseInvalidOptionModel

    /**
     * Transfers changedBecauseInvalidModel into changed model and clears changedBecauseInvalidModel.
     */
    public void transferChangedBecauseInvalidToChangedOptionModel() {
        // The changed model is replaced, not merged: entries not in
        // changedBecauseInvalidOptionModel are lost.
        changedOptionModel.clear();
        Enumeration<String> changedOptions = changedBecauseInvalidOptionModel.keys();
        while (changedOptions.hasMoreElements()) {
            String optionName = changedOptions.nextElement();
            String optionValue = changedBecauseInvalidOptionModel.get(optionName);
            changedOptionModel.put(optionName, optionValue);
        }
        // The source is emptied only after every entry has been copied.
        changedBecauseInvalidOptionModel.clear();
    } // transferChangedBecauseInvalidToChangedOptionModel

    /**
     * Get the value from the complete option model based on key and if the key is invalid return [].
     *
     * @param  key String
     * @return String value or [] if there is no such key
     */
    public String getCompleteOptionModelValue(String key) {
        // A missing key yields the text "[]" rather than null. A null key throws
        // NullPointerException from Hashtable.
        String value = "[]";
        if (completeOptionModel.containsKey(key))
            value = completeOptionModel.get(key);
        return value;
    } // getCompleteOptionModelValue

    /**
     * Get the value from  the   model  based on key and if the key is invalid return [].
     * 
     * @param  model Hashtable
     * @param  key String
     * @return String value or [] if there is no such key
     */
    public String getModelValue(Hashtable model, String key) {
        // Same rule as getCompleteOptionModelValue, but for any table passed in.
        String value = "[]";
        if (model.containsKey(key))
            value = (String) model.get(key);
        return value;
    } // getModelValue

    /**
     * Clear the complete option model.
     */
    public void clearCompleteOptionModel() {
        completeOptionModel.clear();
    } // clearCompleteOptionModel

    /**
     * Clear the changed option model.
     */
    public void clearChangedOptionModel() {
        changedOptionModel.clear();
    } // clearChangedOptionModel

    /**
     * Clear the changed problem model.
     */
    public void clearChangedProblemModel() {
        changedProblemModel.clear();
    } // clearChangedProblemModel

    /**
     * Put a value in the changed and complete models and mark the GUI state as changed.
     *
     * @param str name of option
     * @param value new value of this option
     */
    public synchronized void putValueToOptionModels(String str, String value) {
        putValueToOptionModels(str, value, true);
    }

    /**
     * Put a value in the changed and complete models. Pass false to leave the
     * changed state untouched, e.g. when the solver changes
     * and we need to update quickly the model of the options.
     *
     * @param str name of option
     * @param value new value of this option
     * @param m boolean determines if the GUI state is marked as changed
     */
    public synchronized void putValueToOptionModels(String str, String value, boolean m) {
        // While changes are disregarded, nothing is recorded, not even in the complete model, and
        // no notifier runs.
        if (!optimGUI.getDisregardOptionChanges()) {
            // Hashtable rejects null, so a null name or value throws NullPointerException here.
            changedOptionModel.put(str, value);
            completeOptionModel.put(str, value);
            // The flag only controls the changed state; both models are updated either way.
            if (m) // mark changed only if desired
                optimGUI.setChangedState(true); 
            // Request the solver changed dialog unless option changes are being disregarded.
            if (!optimGUI.getDisregardOptionChangesWhenSolverIsChanged()) {
                optimGUI.setShowSolverChangedDialog(true);
            }
            // Notifiers run after both models hold the new value, so a listener reading them sees
            // it.
            Hashtable tmp =  optimGUI.getOptionsWithInterestsHashtable();
            if (tmp.containsKey(str))
                ((OptimGUI.OptionChangedNotifier) (tmp.get(str))).triggerNotification(value);
        }
    } // putValueToOptionModels

    /**
     * Return the initial  model.
     * 
     */
    public Hashtable<Object, String> getInitialProblemModel() {
        return initialProblemModel;
    } // getInitialProblemModel

    /**
     * Return the initial option model.
     */
    public Hashtable<String, String> getInitialOptionModel() {
        return initialOptionModel;
    } // getInitialOptionModel

    /**
     * Put a value in the changed problem model.
     */
    public synchronized void putValueToProblemModel(Object str, String value) {
        changedProblemModel.put(str, value);
    } // putValueToProblemModel

    /**
     * Clear the changed problem model and set the solver key to solverName, 
     * when the solver changes.
     */ 
    public void clearChangedProblemModel(String solverName) {
        changedProblemModel.clear();
        // After a solver change, the "solver" entry is always present, even when nothing else
        // changed.
        changedProblemModel.put("solver", solverName);
    } // clearChangedProblemModel
        
} //OptimGUIModels
