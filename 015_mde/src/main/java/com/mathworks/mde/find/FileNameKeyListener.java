/*
 * Debounces key events from a Find Files field. Each key press or release stops the pending
 * one-shot Swing timer of that kind and starts a new 100 ms one, so only the last key in a quick
 * burst does any work, and it runs on the event dispatch thread. A pressed Enter either opens the
 * folder chooser, when the Look In combo shows the browse entry, or clicks the Find button. A
 * release refreshes the enabled state of the file-type combo, the exclusions and the Find/Clear
 * controls. The combo, testing flag, button, action and label are read once, in the constructor.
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
    /**
     * Kept so that the next event can stop a timer that has not fired yet.
     */
    private Timer keyPressedTimer;
    private Timer keyReleasedTimer;

    FileNameKeyListener(final FindFilesViewJavaImpl findFiles)
    {
        this.findFiles = findFiles;
        this.lookInComboBox = FindFilesViewJavaImpl.getLookInComboBox();
        this.testing = FindFilesViewJavaImpl.isTesting();
        this.findButton = findFiles.getFindButton();
        this.findAction = findFiles.getStartFindAction();
        this.browseMenuItemLabel = FindFilesViewJavaImpl.getBrowse();
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent)
    {
        // Stopping the earlier timer cancels its action. For example, keys at 0 ms and 50 ms leave
        // one action, which fires at 150 ms for the second key.
        if (this.keyPressedTimer != null)
        {
            this.keyPressedTimer.stop();
        }

        this.keyPressedTimer = new Timer(DELAY_IN_MILLISECONDS, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                final String selectedItem = (String) lookInComboBox.getSelectedItem();

                // The browse branch is tested first, so Enter on the browse entry never starts a
                // search. This branch is skipped on Mac and while testing.
                if (!PlatformInfo.isMacintosh() && (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                        && selectedItem.equals(browseMenuItemLabel) && !testing)
                {
                    // Resets the combo to its first entry before the chooser opens, so the browse
                    // entry does not stay selected.
                    lookInComboBox.setSelectedIndex(0);
                    FindFilesViewJavaImpl.chooseAndAddItemToLookInCombo();
                }
                else if ((keyEvent.getKeyCode() == KeyEvent.VK_ENTER) && findButton.isEnabled()
                        && findButton.getAction().equals(findAction))
                {
                    // The click is made only when the button is enabled and still holds the
                    // start-find action, not some other action.
                    findButton.doClick();
                }
            }
        });
        // The timer fires once rather than every 100 ms.
        this.keyPressedTimer.setRepeats(false);
        this.keyPressedTimer.start();
    }

    @Override
    public void keyReleased(KeyEvent keyEvent)
    {
        if (this.keyReleasedTimer != null)
        {
            this.keyReleasedTimer.stop();
        }

        this.keyReleasedTimer = new Timer(DELAY_IN_MILLISECONDS, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Runs on every release, not only Enter, because typing can change which controls
                // apply.
                findFiles.checkFileTypeComboEnabledState();
                findFiles.enableDisableExclusions();
                findFiles.enableDisableFindClear();
            }
        });
        this.keyReleasedTimer.setRepeats(false);
        this.keyReleasedTimer.start();
    }
}
