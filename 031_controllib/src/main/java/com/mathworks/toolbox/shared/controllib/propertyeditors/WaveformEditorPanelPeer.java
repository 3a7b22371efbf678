package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;
import com.mathworks.util.Log;

import java.awt.Color;

import javax.swing.SwingUtilities;

/**
 * Peer of WaveformEditorPanel: creates the panel, exposes its callbacks and
 * sets its data on the event dispatch thread without firing the callbacks.
 */

public class WaveformEditorPanelPeer  {

    // Variables
    // Callbacks
    private Callback  fNameCallback;
    private Callback  fLineColorCallback;
    private Callback  fLineStyleCallback;
    private Callback  fLineWidthCallback;
    private Callback  fMarkerStyleCallback;
    // Panel
    private WaveformEditorPanel fPanel = null;

    // constructor
    public WaveformEditorPanelPeer() {
        // Each callback is created once and reused. The getters return these same instances, so
        // listeners can be attached to them before or after createPanel.
        fNameCallback        = new Callback();
        fLineColorCallback   = new Callback();
        fLineStyleCallback   = new Callback();
        fLineWidthCallback   = new Callback();
        fMarkerStyleCallback = new Callback();
    }
  
    // create the panel
    public WaveformEditorPanel createPanel(){
        // Must come before construction, since createWidgets looks up "Controllib:plots:..."
        // strings.
        MessageDataBase.addComponent("Controllib:plots");
        AWTUtilities.InvocationRunnable ir = new AWTUtilities.InvocationRunnable() {
            // Construction and listener wiring run on the event dispatch thread, and the caller
            // blocks until they finish.
            public Object runWithOutput() {
                WaveformEditorPanel aPanel = new WaveformEditorPanel();
        
                aPanel.createNameListener(fNameCallback);
                aPanel.createLineColorListener(fLineColorCallback);
                aPanel.createLineStyleListener(fLineStyleCallback);
                aPanel.createLineWidthListener(fLineWidthCallback);
                aPanel.createMarkerStyleListener(fMarkerStyleCallback);
                return aPanel;
            }
        };
        
        try {
            // On failure the error is logged and fPanel keeps its previous value, which is null on
            // the first call. Callers must check the returned panel.
            fPanel = (WaveformEditorPanel) AWTUtilities.invokeAndWait(ir);
        }
        catch (Throwable t) { Log.logThrowable(t); }
 
        
        return fPanel;
    }
  

    //
    // Get Panel
    //
    public WaveformEditorPanel getPanel(){
        return fPanel;
    }
  
    //
    // Get Name Callback
    //
    public Callback getNameCallback(){
        return fNameCallback;
    }

    //
    // Get Line Color Callback
    //
    public Callback getLineColorCallback(){
        return fLineColorCallback;
    }

    //
    // Get Line Style Callback
    //
    public Callback getLineStyleCallback(){
        return fLineStyleCallback;
    }
  
    //
    // Get Line Width Callback
    //
    public Callback getLineWidthCallback(){
        return fLineWidthCallback;
    }

    //
    // Get Marker Style Callback
    //
    public Callback getMarkerStyleCallback(){
        return fMarkerStyleCallback;
    }

    //
    // Set Name
    //
    public void setNameData(final String NameData){
        // Listener is restored after the value is set on the event dispatch thread
        fPanel.disableNameListener();
        // The listener is removed at once on the calling thread and re-added only after the value
        // is set in the queued task, so the programmatic change posts no callback.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run(){ 
                fPanel.setNameData(NameData);
                fPanel.restoreNameListener();
            }
        });
    }

    //
    // Set Line Color
    //
    public void setLineColorData(final Color ColorData){
        // Listener is restored after the value is set on the event dispatch thread
        fPanel.disableLineColorListener();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run(){ 
                fPanel.setLineColorData(ColorData);
                fPanel.restoreLineColorListener();
            }
        });
    }

    //
    // Set Line Color Empty state
    //
    public void setLineColorDataEmpty(){
        // Listener is restored after the value is set on the event dispatch thread
        fPanel.disableLineColorListener();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run(){ 
                // null stands for the empty color state here.
                fPanel.setLineColorData(null);
                fPanel.restoreLineColorListener();
            }
        });
    }

    //
    // Set Line Style
    //
    public void setLineStyleData(final String StyleData){
        // Listener is restored after the value is set on the event dispatch thread
        fPanel.disableLineStyleListener();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run(){ 
                fPanel.setLineStyleData(StyleData);
                fPanel.restoreLineStyleListener();
            }
        });
    }

    //
    // Set Line Width
    //
    public void setLineWidthData(final String WidthData){
        // Listener is restored after the value is set on the event dispatch thread
        fPanel.disableLineWidthListener();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run(){ 
                fPanel.setLineWidthData(WidthData);
                fPanel.restoreLineWidthListener();
            }
        });
    }

    //
    // Set Marker Style
    //
    public void setMarkerStyleData(final String StyleData){
        // Listener is restored after the value is set on the event dispatch thread
        fPanel.disableMarkerStyleListener();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run(){ 
                fPanel.setMarkerStyleData(StyleData);
                fPanel.restoreMarkerStyleListener();
            }
        });
    }

} // WaveformEditorPanelPeer
