/*
 * Debounces key events from the find-files form with single-shot 100 ms Swing timers. Each new
 * press or release cancels the pending timer of its kind, so only the last event in a burst acts.
 * A pressed Enter either opens the folder chooser or clicks Find. A release refreshes the enabled
 * state of the file-type combo, the exclusions and the Find/Clear controls. All collaborators are
 * looked up once, at construction.
 */
package com.mathworks.mde.find;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Timer;

final class FileNameKeyListener extends KeyAdapter
{
    private static final int DELAY_IN_MILLISECONDS = 100;

    private final FindFilesViewJavaImpl findFiles;
    private final MJComboBox lookInComboBox;
    private final boolean testing;
    private final MJButton findButton;
    private final FindFilesViewJavaImpl.FindAction findAction;
    private final String browseMenuItemLabel;
    private Timer keyPressedTimer;
    private Timer keyReleasedTimer;

    FileNameKeyListener(FindFilesViewJavaImpl findFiles)
    {
        this.findFiles = findFiles;
        this.lookInComboBox = FindFilesViewJavaImpl.getLookInComboBox();
        this.testing = FindFilesViewJavaImpl.isTesting();
        this.findButton = findFiles.getFindButton();
        this.findAction = findFiles.getStartFindAction();
        this.browseMenuItemLabel = FindFilesViewJavaImpl.getBrowse();
    }

    public void keyPressed(final KeyEvent keyEvent)
    {
        // Stopping the earlier timer drops its queued action; without this, fast typing would run
        // the Enter handling once per key.
        if (keyPressedTimer != null)
            keyPressedTimer.stop();
        keyPressedTimer = new Timer(DELAY_IN_MILLISECONDS,
                new ActionListener(){
                    public void actionPerformed(ActionEvent actionEvent) {
                        final String selItem = (String) lookInComboBox.getSelectedItem();
                        // Enter with the browse label selected, when not on Mac and not testing,
                        // first resets the combo to its first item and then runs the chooser that
                        // adds a folder.
                        if (!PlatformInfo.isMacintosh() && (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) &&
                                selItem.equals(browseMenuItemLabel) && !testing) {
                                lookInComboBox.setSelectedIndex(0);
                                FindFilesViewJavaImpl.chooseAndAddItemToLookInCombo();
                        } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && findButton.isEnabled() && findButton.getAction().equals(findAction)) {
                                findButton.doClick();
                            }
                    }
                });
        keyPressedTimer.setRepeats(false);
        keyPressedTimer.start();
    }

    public void keyReleased(KeyEvent keyEvent)
    {
        if (keyReleasedTimer != null)
            keyReleasedTimer.stop();
        keyReleasedTimer = new Timer(DELAY_IN_MILLISECONDS,
                new ActionListener(){
                    public void actionPerformed(ActionEvent actionEvent) {
                        findFiles.checkFileTypeComboEnabledState();
                        findFiles.enableDisableExclusions();
                        findFiles.enableDisableFindClear();
                    }
                });
        keyReleasedTimer.setRepeats(false);
        keyReleasedTimer.start();
    }

}
