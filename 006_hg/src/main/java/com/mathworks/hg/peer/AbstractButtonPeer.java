package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.event.UicontrolUserEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;

/**
 * Base of the button uicontrol peers: the label is the control's string, the value its maximum
 * when the button is selected and its minimum when not, and a click fires the callback.
 */
public abstract class AbstractButtonPeer extends AbstractUicontrolPeer {

    AbstractButton fAbstractButton;

    private double fMax = 1;
    private double fMin = 0;

    private final ActionListener fActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fireUicontrolAction(new UicontrolEvent(AbstractButtonPeer.this, e.getSource()));
        }
    };

    UicontrolDefaultStyle getUicontrolStyle() {
        return UicontrolDefaultStyle.TOGGLEBUTTON;
    }

    /** A change of the selected state, which the engine hears as a user action. */
    void processEvent(ItemEvent event) {
        fireUicontrolUserAction(new UicontrolUserEvent(this, event.getSource()));
    }

    protected void addUicontrolActionListeners() {
        fAbstractButton.addActionListener(fActionListener);
    }

    protected void removeUicontrolActionListeners() {
        fAbstractButton.removeActionListener(fActionListener);
    }

    protected boolean doPreSetString(String[] strings) {
        super.doPreSetString(strings);
        return true;
    }

    protected void doSetString(String[] strings) {
        String[] labels = deriveUnicodeFromFont(strings);
        fAbstractButton.setText(labels == null || labels.length == 0 ? "" : labels[0]);
    }

    protected String[] doGetString() {
        return new String[] {fAbstractButton.getText()};
    }

    protected boolean doPreSetValue(double[] value, double max, double min) {
        super.doPreSetValue(value, max, min);
        return true;
    }

    /** Selected when the value is the maximum; setting it fires no callback. */
    protected void doSetValue(double[] value, double max, double min) {
        fMax = max;
        fMin = min;
        if (value != null && value.length > 0) {
            fAbstractButton.setSelected(value[0] == max);
        }
    }

    protected double[] doGetValue() {
        return new double[] {fAbstractButton.isSelected() ? fMax : fMin};
    }

    protected boolean doPreSetTextAlign(int align) {
        super.doPreSetTextAlign(align);
        return true;
    }

    /** 0 left, 1 centre, 2 right. */
    protected void doSetTextAlign(int align) {
        fAbstractButton.setHorizontalAlignment(align == 0 ? AbstractButton.LEFT : align == 2 ? AbstractButton.RIGHT
                : AbstractButton.CENTER);
    }
}
