package com.mathworks.mlwidgets.cwd;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.PlatformInfo;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * <code>CwdDisplayPanel</code> is a JToolBar that includes
 * the <code>CwdDisplay</code> combobox of cwd history, a "..." button
 * and a "go up" button.
 * <code>CwdDisplayPanel</code> is a convenience wrapper for CwdDisplay.
 * @see CwdDisplay
 */
public class CwdDisplayPanel extends MJToolBar
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_Cwd");

	
	/** The CwdDisplay component */
	private CwdDisplay fCwdDisplay;
	
	/** A button to summon dialogs */
	private MJButton fCwdButton;

	/** "Go up" functionality */
	private GoUpAction fGoUpAction;

	/**
	 * Constructor.
	 * @param showLabel If true CwdDisplay shows a label
	 */
	public CwdDisplayPanel(boolean showLabel) {
		super();
		
		setName(sRes.getString("CurrentDirectoryTitle"));
		setBorderPainted(false);
		setMorePopupEnabled(false);

		fCwdDisplay = new CwdDisplay(showLabel);
		fCwdDisplay.setName("CwdDisplay");
		// Called with each displayed directory, so it can enable or disable the go-up button.
		fCwdDisplay.addPathChangeListener(new MyPathChangeListener());
		add(fCwdDisplay);
		addGap();

		fCwdButton = new MJButton(new FolderChooserAction(this));
		fCwdButton.getAccessibleContext().setAccessibleName(sRes.getString("BrowseforFolder"));
		fCwdButton.setMargin(new Insets(0, 0, 0, 0));
		add(fCwdButton);
		addGap();

		fGoUpAction = new GoUpAction(this);
		add(fGoUpAction);
	}
	
	/**
	 * Get underlying combobox.
	 * @return CwdDisplay
	 */
	public CwdDisplay getCwdDisplay() {
		return fCwdDisplay; 
	}

	private static class FolderChooserAction extends MJAbstractAction {
		private final CwdDisplayPanel panel;

		public FolderChooserAction(CwdDisplayPanel panel) {
			super(sRes.getString("BrowseforFolder"));
			this.panel = panel;
			setName("...");
			setTip(sRes.getString("BrowseforFolder"));
		}

		public void actionPerformed(ActionEvent ae) {
			String actionCommand = ae.getActionCommand();
			// The same action is used twice. The button sends "...", and the folder chooser calls
			// back with the chosen folder as the command; commands of one character or less are
			// ignored.
			if ("...".equals(actionCommand)) { // Button might be pushed
				MJFolderChooser.browseForFolder(panel.fCwdButton, sRes.getString("SelectDirectory"), this); // Translated text
			} else if ((null != actionCommand) && (actionCommand.length() > 1)) {
				// The chosen folder arrives as the action command
				MatlabPath.setCWD(actionCommand);
			}
		}
	}

	static class GoUpAction extends MJAbstractAction {
		private final CwdDisplayPanel panel;

		public GoUpAction(CwdDisplayPanel panel) {
			super(sRes.getString("GoUpaDirectory"));
			this.panel = panel;
			setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/upfolder.gif")));
			setTip(sRes.getString("GoUpaDirectory"));
		}

		public void actionPerformed(ActionEvent ae) {
			// Goes up relative to the current directory, then refreshes the display.
			MatlabPath.setCWD("..");
			panel.fCwdDisplay.refresh();
		}
	}

	class MyPathChangeListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String path = ae.getActionCommand();

			// Go-up is disabled at a root: "/" on Unix, a drive root such as "C:\" on Windows, or
			// a UNC server share.
			if (PlatformInfo.isUnix() && path.equals("/")) {
				fGoUpAction.setEnabled(false);
			} else if (PlatformInfo.isWindows()) {
				if ((((path.length() == 3) && path.endsWith(":\\"))) || isTopOfUNCPath(path)) {
					fGoUpAction.setEnabled(false);
				} else {
					fGoUpAction.setEnabled(true);
				}
			} else {
				fGoUpAction.setEnabled(true);
			}
		}

		private boolean isTopOfUNCPath(String path) {
			// not a UNC path
			if (!path.startsWith("\\\\"))
				return false;

			// Example: "\\srv\share" finds a backslash at 5, then none after it, giving -1 and
			// true. "\\srv\share\dir" gives false. For "\\srv" the second search starts at 0 and
			// finds the leading backslash, giving false.
			int index = path.indexOf("\\", 2);
			index = path.indexOf("\\", index + 1);

			return (index == -1); // if no backslash after the share name
		}
	}

}
