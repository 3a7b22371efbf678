package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJToggleButton;

import java.awt.event.ItemEvent;

import javax.swing.JToggleButton;

/**
 * <code>ToggleButtonPeer</code> is the class for toggle button Peers. It backs Java toggle button with the Java toggle button instance.
 */
public class ToggleButtonPeer extends AbstractButtonPeer {

    public ToggleButtonPeer() {
        fType = 9;
    }

    /**
     * Creates control specific rendering component.
     * @see AbstractUicontrolPeer#createComponent
     */
    protected void createComponent() {
        fComponent = fAbstractButton = new MJToggleButton() {
            // Checkbox and radio styles send the peer an ItemEvent before the button's own
            // listeners are notified; other styles send none. The event always reports SELECTED,
            // whatever the button's state.
            protected void fireStateChanged() {
                // new item event is broadcasted to the peer
                if (ToggleButtonPeer.this.getUicontrolStyle() == UicontrolDefaultStyle.CHECKBOX) {
                    ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, ToggleButtonPeer.this, ItemEvent.SELECTED);
                    ToggleButtonPeer.this.processEvent(event);
                } else if (ToggleButtonPeer.this.getUicontrolStyle() == UicontrolDefaultStyle.RADIOBUTTON) {
                    ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, ToggleButtonPeer.this, ItemEvent.SELECTED);
                    ToggleButtonPeer.this.processEvent(event);
                }

                super.fireStateChanged();
            }
        };

        fAbstractButton.setHorizontalAlignment(JToggleButton.CENTER);
        fAbstractButton.setHorizontalTextPosition(JToggleButton.CENTER);
        fAbstractButton.setVerticalTextPosition(JToggleButton.CENTER);
        fAbstractButton.setOpaque(true);
        ((MJToggleButton) fAbstractButton).setAutoMnemonicEnabled(false);
    }
}
