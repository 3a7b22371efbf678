/*
 * Does nothing when performed, so binding it to a key stroke discards that key.
 */
package com.mathworks.instwiz.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swallows a key stroke.
 */
public class DoNothingAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
    }
}
