/*
 * Wraps a ValidatableTextField whose validator asks a ValidatableWithHelp for a verdict and a help
 * text. The verdict goes back to the field, and the help goes to the Tip balloon. The Tip's update
 * is queued on the event thread and hides any balloon already shown. It then asks the position
 * code for a point in the owner's coordinates and shows a new pop-up there, but only while the
 * owner is showing and the field has focus.
 */
package com.mathworks.mde.explorer.widgets;

import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validator;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;

import java.awt.Color;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * A validated text field that shows the help of its current validity in a balloon over its
 * owner, at the point the position code gives (in the owner's coordinates; null hides it).
 */
public final class TextFieldWithBalloonTip {
    private final JComponent fOwner;
    private final ValidatableWithHelp fValidatable;
    private final ReturnRunnable<Point> fPosition;
    private final ValidatableTextField fTextField;
    private final Tip fTip = new Tip();

    public TextFieldWithBalloonTip(JComponent owner, ValidatableWithHelp validatable, ReturnRunnable<Point> position) {
        fOwner = owner;
        fValidatable = validatable;
        fPosition = position;
        // Each validation also refreshes the balloon, so the help shown follows the text as it
        // changes.
        fTextField = new ValidatableTextField(new Validator() {
            public Validity validate(String text) {
                ValidityWithHelp validity = judge(text);
                fTip.update(validity.getHelp());
                return validity.getValidity();
            }
        });
    }

    /**
     * Text that is null or only whitespace counts as blank: "  " trims to length 0 and gets
     * getValidityWhenBlank, while " a" goes to getValidity with its spaces kept.
     */
    private ValidityWithHelp judge(String text) {
        return text == null || text.trim().length() == 0
                ? fValidatable.getValidityWhenBlank() : fValidatable.getValidity(text);
    }

    public ValidatableTextField getTextField() {
        return fTextField;
    }

    public String getText() {
        return fTextField.getText();
    }

    public void setText(String text) {
        fTextField.setText(text);
    }

    public Tip getTip() {
        return fTip;
    }

    /**
     * The balloon holding the help text.
     */
    public final class Tip {
        private Popup fPopup;
        private final JLabel fLabel = new JLabel();

        Tip() {
            fLabel.setOpaque(true);
            fLabel.setBackground(new Color(255, 255, 225));
            fLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(2, 4, 2, 4)));
            fLabel.setName("BalloonTip");
        }

        /**
         * Hiding first keeps at most one pop-up from this tip open. A null help, a null point, a
         * hidden owner or a field without focus leaves the balloon hidden.
         */
        void update(final String help) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    hide();
                    Point point = fPosition == null ? null : fPosition.run();
                    if (help == null || point == null || fOwner == null || !fOwner.isShowing() || !fTextField.hasFocus()) {
                        return;
                    }
                    fLabel.setText(help);
                    // PopupFactory takes screen coordinates, so the owner-relative point is
                    // converted in place before use.
                    SwingUtilities.convertPointToScreen(point, fOwner);
                    fPopup = PopupFactory.getSharedInstance().getPopup(fOwner, fLabel, point.x, point.y);
                    fPopup.show();
                }
            });
        }

        /**
         * This is null while no balloon is shown, even if the label still holds an earlier text.
         */
        public String getText() {
            return fPopup == null ? null : fLabel.getText();
        }

        public void hide() {
            if (fPopup != null) {
                fPopup.hide();
                fPopup = null;
            }
        }
    }
}
