package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.event.UicontrolUserEvent;
import com.mathworks.hg.peer.types.MatlabSliderUI;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;

/**
 * This class is the peer class for slider objects.
 */
public class SliderPeer extends AbstractUicontrolPeer {

    /** The Java JScrollBar component. */
    MLScrollBar fSlider;

    /** The action listener for the slider. */
    SliderUicontrolActionListener fListener;

    /** Indicates whether or not we fire the slider callback. */
    boolean fFireCallback;

    /** The current slider steps. */
    double[] fSliderSteps;

    /** The current value of the slider. */
    double[] fSliderValue;

    /** The boolean indicating whether or not the slider size is infinite. */
    boolean fInfSlider = false;

    /** The factor used internally to manage Double values as Integers. */
    static final double fEnlargeFactor = 100000.0;

    // ----------------------------------------------------
    // Log stuff
    // ----------------------------------------------------
    private static final int sFirstMethodIndex = AbstractUicontrolPeer.getLastMethodIndex() + 1;
    /**
     * Log ids continue right after the superclass's last id, so subtracting sFirstMethodIndex
     * indexes sLogMessages and no id clashes with an inherited one.
     */
    protected static final int sSetControlSliderStep = sFirstMethodIndex;
    private static final int sLastMethodIndex = sSetControlSliderStep;
    private static final String sLogMessages[] = {"setControlSliderStep"};

    public SliderPeer() {
        fType = 1;
    }

    /**
     * @param UserMethodIndex unique index maintained by <figure> Peers for
     *        logging <dispatch>
     * @return <dispatch> log message
     */
    public String getUserMethodDescription(int UserMethodIndex) {
        String sCurrentLogMessage = null;
        if ((UserMethodIndex >= sFirstMethodIndex) && (UserMethodIndex <= sLastMethodIndex)) {
            sCurrentLogMessage = sLogMessages[UserMethodIndex - sFirstMethodIndex];
        } else {
            sCurrentLogMessage = super.getUserMethodDescription(UserMethodIndex);
        }
        return sCurrentLogMessage;
    }

    /**
     * Implementation of <code>Peer.createComponent()</code>.
     */
    protected void createComponent() {
        fComponent = fSlider = new MLScrollBar(this);
        fSliderValue = new double[1];
        fSliderSteps = new double[2];
        fSliderSteps[0] = 1. / 100.; // default step
        fSliderSteps[1] = 1. / 10.; // default step
        // Steps go before the value because doSetSliderStep reads the range back from the
        // scrollbar defaults: (110000 - 10000) / 100000 = 1.0 as top and 0 as bottom. fListener is
        // still null, so no callbacks get attached.
        doSetSliderStep(fSliderSteps);
        double[] value = new double[1];
        value[0] = 0.0;
        // The initial value 0 is placed in that same 0..1 range.
        doSetValue(value, 1., 0.);
    }

    /**
     * Set the position of the object. The position is a four element double
     * arrays: {X, Y, Width, Height} X and Y are relative to upper left corner of
     * the parent figure, in ML coordinate system.
     * Implementation of <code>Peer.doSetPosition()</code>.
     */
    protected void doSetPosition(double X, double Y, double Width, double Height) {
        super.doSetPosition(X, Y, Width, Height);
        // Listeners are detached so the orientation change and value rewrite below fire no
        // uicontrol callbacks.
        removeUicontrolActionListeners();
        if (Width >= Height && fSlider.getOrientation() != Adjustable.HORIZONTAL) {
            fSlider.setOrientation(Adjustable.HORIZONTAL);
            // Reversing orientation flips the scrollbar's direction, so the stored integer is
            // mirrored to keep the same user value.
            fSlider.setValue((int) convertValue(fSlider.getValue()));
        } else if (Width < Height && fSlider.getOrientation() != Adjustable.VERTICAL) {
            fSlider.setOrientation(Adjustable.VERTICAL);
            fSlider.setValue((int) convertValue(fSlider.getValue()));
        }
        // Listeners come back only if they were created earlier; a slider that never had them
        // stays without.
        if (null != fListener) {
            addUicontrolActionListeners();
        }
    }
    
    /**
     * Add required action listener to the control
     */
    protected void addUicontrolActionListeners() {
        // One listener instance is created lazily and reused, so the remove calls detach exactly
        // what was added.
        if (fListener == null) {
            fListener = new SliderUicontrolActionListener (this);
        }
        fSlider.addAdjustmentListener(fListener);
        fSlider.addMouseListener(fListener);
        fSlider.addMouseMotionListener(fListener);
    }
    
    /**
     * Remove all previously added action listeners
     */
    protected void removeUicontrolActionListeners() {
        if (fListener != null) {
            fSlider.removeAdjustmentListener(fListener);
            fSlider.removeMouseListener(fListener);
            fSlider.removeMouseMotionListener(fListener);
        }
    }
    /**
     * Prepare setting the value for the slider.
     * Implementation of <code>Peer.doPreSetValue()</code>.
     */
    @Override
    protected boolean doPreSetValue(double[] value, double fFigureHeight, double fOriginY) {
        addLogMessage(11);
        return true;
    }

    /**
     * Set the value for the slider.
     * Implementation of <code>Peer.doSetValue()</code>.
     */
    @Override
    protected void doSetValue(double[] value, double fFigureHeight, double fOriginY) {
        // An empty or inverted range, or a null or empty value, leaves the slider unchanged.
        // fSliderValue keeps the requested value unclamped; clamping happens only when it is
        // applied.
        if ((fFigureHeight - fOriginY) > 0. && value != null && value.length > 0) {
            fSliderValue[0] = value[0];
            adjustMaxMinValueSteps(fFigureHeight, fOriginY, fSliderValue, fSliderSteps);
        }
    }

    private void adjustMaxMinValueSteps(double fFigureHeight, double fOriginY, double[] sliderValue, double[] sliderSteps) {
        // Callbacks are suppressed while the model bounds are rewritten, and restored afterwards
        // if a listener exists.
        removeUicontrolActionListeners();
        // A major step above 10000 counts as infinite. The slider then gets zero increments, an
        // extent filling almost the whole range and value 0.
        sliderSteps[1] = (sliderSteps[1] > 10000.) ? Double.POSITIVE_INFINITY : sliderSteps[1];
        fInfSlider = Double.isInfinite(sliderSteps[1]);
        // Doubles are scaled by fEnlargeFactor to ints. For range 0..1 with steps 0.01 and 0.1:
        // fFactor 100000, block increment and extent 10000, maximum 110000, minimum 0, unit
        // increment 1000.
        double fFactor = fEnlargeFactor * (fFigureHeight - fOriginY);
        double blockIncrement = (fInfSlider) ? 0. : fFactor * sliderSteps[1];
        double visibleAmount = (fInfSlider) ? (fFactor + blockIncrement) - 1 : blockIncrement;
        // The maximum is extended by the block increment because a JScrollBar value reaches only
        // maximum minus extent. With the extent equal to that increment, the highest value is the
        // top of the range.
        fSlider.setMaximum((int) (fEnlargeFactor * fFigureHeight + blockIncrement));
        fSlider.setMinimum((int) (fEnlargeFactor * fOriginY));
        // Resetting the value to the minimum first lets the new extent fit, since the model limits
        // the extent to maximum minus value.
        fSlider.setValue((int) (fEnlargeFactor * fOriginY));
        fSlider.setVisibleAmount((int) visibleAmount);
        // The value is clamped into origin..height before scaling, e.g. 1.5 in range 0..1 becomes
        // 1.0, i.e. 100000.
        double value = sliderValue[0] > fFigureHeight ? fFigureHeight : sliderValue[0] < fOriginY ? fOriginY : sliderValue[0];
        value *= fEnlargeFactor;
        if (Adjustable.VERTICAL == fSlider.getOrientation()) {
            // This must follow the new bounds, since convertValue reads them.
            value = convertValue(value);
        }
        fSlider.setValue((int) (fInfSlider ? 0. : value));
        fSlider.setUnitIncrement((int) (fInfSlider ? 0. : sliderSteps[0] * fFactor));
        fSlider.setBlockIncrement((int) (fInfSlider ? 0. : sliderSteps[1] * fFactor));
        if (null != fListener) {
            addUicontrolActionListeners();
        }
    }

    /**
     * Get the value for the slider.
     * Implementation of <code>Peer.getValue()</code>.
     */
    protected double[] doGetValue() {
        double[] value = new double[1];
        // This is the inverse of adjustMaxMinValueSteps: mirror if vertical, then divide, e.g.
        // 50000 gives 0.5.
        value[0] = fSlider.getValue();
        if (Adjustable.VERTICAL == fSlider.getOrientation()) {
            value[0] = convertValue(value[0]);
        }
        value[0] /= fEnlargeFactor;
        return value;
    }

    /**
     * [ControlPeerMethods] callback .
     * @param in input param
     */
    public final void setControlSliderStep(final double[] in) {
        // Logging happens at call time; the steps are applied later through HGUtils.invokeLater.
        if (doPreSetSliderStep(in)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlSliderStep) {
                public void run() {
                    doSetSliderStep(in);
                }
            });
        }
    }

    /**
     * callback <input> prepare actions on SetControlSliderStep callback
     * @param in input value
     * @return always true
     */
    protected boolean doPreSetSliderStep(final double[] in) {
        addLogMessage(sSetControlSliderStep);
        return true;
    }

    /**
     * callback <input> Set the slider step.
     * @param in input value
     */
    protected void doSetSliderStep(final double[] in) {
        // Anything but exactly two steps is ignored.
        if (in != null && in.length == 2) {
            // The current range is read back using the old steps: with an infinite major step the
            // maximum holds no block increment, otherwise the extent is subtracted (110000 - 10000
            // gives 1.0). fSliderSteps is therefore overwritten only after this call.
            adjustMaxMinValueSteps(Double.isInfinite(fSliderSteps[1]) ? fSlider.getMaximum() / fEnlargeFactor
                    : (fSlider.getMaximum() - fSlider.getVisibleAmount()) / fEnlargeFactor,
                    fSlider.getMinimum() / fEnlargeFactor, fSliderValue, in);
            fSliderSteps[0] = in[0];
            fSliderSteps[1] = in[1];
        }
    }

    /**
     * Set the slider disabled.
     * Implementation of <code>Peer.doSetInactive()</code>.
     */
    protected void doSetInactive() {
        super.doSetInactive();
        // An enabled slider gets its increments back; otherwise the unit increment is zeroed.
        if (fEnable == 1) {
            doSetSliderStep(fSliderSteps);
        } else {
            fSlider.setUnitIncrement(0);
        }
    }

    /**
     * Add the string to the log buffer of the parent Figure.
     * @param LogMessageID
     */
    public void addLogMessage(int LogMessageID) {
        // This logs only in debug mode with a parent figure. Ids below this class's range go to
        // the superclass.
        if (null != fParentFigure && fParentFigure.isDebug() && (LogMessageID <= getUserLastMethodID())) {
            if (LogMessageID < sFirstMethodIndex) {
                super.addLogMessage(LogMessageID);
            } else {

                fParentFigure.logMessage(32, this.getClass().getName() + "."
                        + getUserMethodDescription(LogMessageID));
            }
        }
    }

    /**
     * Matlab slider has values that grow from bottom up. 
     * Java scrollbar has values that grow from top down.
     * This method converts the value provided by the user into value as 
     * understood by the JScrollBar
     *
     */
    private double convertValue(double value){
        // This mirrors a value within minimum..maximum-extent and is its own inverse: with minimum
        // 0, maximum 110000 and extent 10000, 30000 maps to 70000 and back.
        return (fSlider.getMaximum() - fSlider.getVisibleAmount() + fSlider.getMinimum())  - value;
    }

    /**
     * The uicontrol callback management. Needed when the uicontrol is clicked.
     */
    private static class SliderUicontrolActionListener extends MouseAdapter implements MouseMotionListener, AdjustmentListener {
        private final SliderPeer peer;
        
        private SliderUicontrolActionListener (SliderPeer peer) {
            super();
            this.peer = peer;
        }
        
        /**
         * Mouse press event.
         */
        public void mousePressed(MouseEvent e) {
            // A press marks a click that may still need its callback once adjusting ends; a drag
            // clears the mark.
            peer.fFireCallback = true;
            peer.fSlider.setValueIsAdjusting(true);
        }

        /**
         * Mouse release event.
         */
        public void mouseReleased(MouseEvent e) {
            peer.fSlider.setValueIsAdjusting(false);
        }

        /**
         * Mouse drag event.
         */
        public void mouseDragged(MouseEvent event) {
            peer.fSlider.setValueIsAdjusting(true);
            // During a drag only the user action fires, on every drag event; the full action waits
            // until the value stops adjusting.
            peer.fFireCallback = false;
            UicontrolUserEvent uicontrolEvent = new UicontrolUserEvent(peer, event.getSource());
            peer.fireUicontrolUserAction(uicontrolEvent);
            peer.refreshUicontrol();
        }

        /**
         * Mouse move event.
         */
        public void mouseMoved(MouseEvent event) {}

        /**
         * Adjusment Value Changed Event.
         */
        public void adjustmentValueChanged(AdjustmentEvent event) {
            // While the value is adjusting no event is fired; a pending press
            // ends the adjusting state instead.
            JScrollBar slider = (JScrollBar)event.getSource();
            if (!slider.getValueIsAdjusting()) {
                peer.fFireCallback = false;
                UicontrolEvent unt = new UicontrolEvent(peer, event.getSource());
                peer.fireUicontrolAction(unt); // fire the action first
                UicontrolUserEvent untUserEvent = new UicontrolUserEvent(peer, event.getSource());
                peer.fireUicontrolUserAction(untUserEvent); // fire the user action
                peer.refreshUicontrol();
            } else if (peer.fFireCallback) {
                // Ending the adjusting state makes the scrollbar report an adjustment again, which
                // re-enters this method with adjusting false and fires both callbacks.
                peer.fSlider.setValueIsAdjusting(false);
            }
        }
    }

    /**
     * The Matlab slider component.
     */
    private static class MLScrollBar extends JScrollBar {
        private final SliderPeer peer;
        
        /**
         * Create a slider with the default properties.
         */
        public MLScrollBar(SliderPeer peer) {
        	// Java scrollBar always has default min of 0 and default max of 100. 
        	// Default maximum set to 110000 with a corresponding default extent of 10000
            super(JScrollBar.HORIZONTAL, 0, 10000, 0, 110000);
            // JScrollBar's constructor calls updateUI before this assignment, so updateUI must not
            // use peer.
            this.peer = peer;
            setRequestFocusEnabled(true);
        }

        /**
         * Used to enable keyboard focus for uicontrol.
         */
        public boolean isFocusTraversable() {
            // The slider is always keyboard-focusable, whatever the UI delegate reports.
            return true;
        }

        /**
         * Process generic events.
         */
        public void processEvent(AWTEvent event) {
            // An infinite slider ignores drags
            if (peer.fInfSlider && event.getID() == MouseEvent.MOUSE_DRAGGED) {
                return;
            }
            // When disabled, events go to the peer's own handling instead of the scrollbar.
            if (peer.fEnable == 1) {
                super.processEvent(event);
            } else {
                peer.doProcessEvent(event);
            }
        }

        /**
         * Overridden to use MatlabSliderUI on Windows. 
         */
        public void updateUI() {
            if (PlatformInfo.isWindows()) {
                setUI(new MatlabSliderUI());
            } else {
                super.updateUI();
            }
        }
    }
}
