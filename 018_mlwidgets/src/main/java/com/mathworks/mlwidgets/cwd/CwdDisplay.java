package com.mathworks.mlwidgets.cwd;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.window.WindowActivator;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JRootPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A combobox used to maintain a change directory history.
 * When the <code>CwdDisplay</code> component loses focus, it inspects the
 * MatlabPath component for a changes in the Current directory. If
 * the Current directory has changed, the CwdDisplay updates its combobox.
 *
 * @see CwdDisplayPanel
 */
public class CwdDisplay extends MJPanel
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.cwd.resources.RES_Cwd");

	/** File for saving Cwd/Add to History */
	private static final String HISTORY_FILE_NAME = "cwdhistory.m";

	/**
	 * Collection of CwdDisplays
	 */
	private static Vector sCwdDisplays = new Vector();

	/** Listener for MatlabPath */
	private PathAction fPathAction;	
	
	/** Combo box widget */
	private MJComboBox fCombo;

	/** Label widget, conditionally showing */
	private MJButton fLabel;

	/** Should we show a label? */
	private boolean fShowLabel;

	/** Handle combo box actions */
	private CwdActionListener fActionListener;

	/** Data model for combo box */
	private DefaultComboBoxModel fComboModel;

	/** Tracks success/failure of last change */
	private boolean fLastChangeFailed;

	/** Is the user explicitly changing directory? */
	private boolean fIsEditingEntry;

	/** Are we currently showing an error message? */
	private boolean fShowingWarningDialog;

	/** Previous focus owner in same windowAncestor */
	private Component fPreviousFocusOwner;

	/** User defined action to perform after cwd is changed */
	private ActionListener fPathChangeListener;

	public static void main(final String args[]) {
		final MJFrame frame = new MJFrame("Current Working Directory");
		frame.setSize(200, 100);

		CwdDisplay disp = new CwdDisplay();
		frame.getContentPane().add(disp, BorderLayout.CENTER);
		frame.addWindowListener(new WindowActivator(disp));
		frame.setVisible(true);
	}

	/**
	 * Default constructor when the label is not shown. The label is shown in CwdDisplayPanel's version
	 */
	public CwdDisplay() {
		this(false);
	}

	/**
	 * Constructor with a label
	 */
	public CwdDisplay(boolean showLabel) {
		// Every instance is registered here so that clearCwdDisplays can clear the history of all
		// displays at once.
		sCwdDisplays.addElement(this);

		fComboModel = new DefaultComboBoxModel();
		fCombo = new CustomComboBox();
		fCombo.getAccessibleContext().setAccessibleName(sRes.getString("CurrentDirectoryTitle"));
		fCombo.setEditable(true);
		fCombo.setModel(fComboModel);

		// the drop down list of paths shows at most 16 rows at a time
		fCombo.setMaximumRowCount(16);

		fCombo.setName("Current Directory History");

		fShowLabel = showLabel;
		setLayout(new BorderLayout());

		if (fShowLabel) {
			fLabel = new LabelWithMnemonic(sRes.getString("CurrentDirectoryLabel") + " "); // Label component
			fLabel.setName("Current Directory Label");
			fLabel.setMargin(new Insets(0, 0, 0, 0));
			fLabel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fCombo.getEditor().getEditorComponent().requestFocus();
				}
			});

			add(fLabel, BorderLayout.WEST);
		}
		add(fCombo, BorderLayout.CENTER);

		// Retrieve history of cwd's from file
		loadCwdHistory();
		// The JVM start directory is shown first, before refresh asks MatlabPath for the current
		// directory.
		String cwd = System.getProperty("user.dir");
		if ((cwd != null) && !cwd.equals("")) {
			getCwdReply(cwd);
		}

		// The action listener is attached only after the history load and the first addItem, so
		// filling the combo here never calls setCWD.
		fActionListener = new CwdActionListener();
		fCombo.addActionListener(fActionListener);
		fCombo.getEditor().getEditorComponent().addFocusListener(new FocusTracker());
		fCombo.getEditor().getEditorComponent().addKeyListener(new CustomKeyHandler());

		setFocusTraversalPolicy(new FocusReturnPolicy());

		fPathAction = new PathAction();
		MatlabPath.addActionListener(fPathAction);

		refresh();
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// The listener is dropped and nulled so addNotify registers a fresh one if the component
		// is shown again; history is saved on every removal.
		MatlabPath.removeActionListener(fPathAction);
		fPathAction = null;
		sCwdDisplays.removeElement(this);
		saveCwdHistory();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (!sCwdDisplays.contains(this))
			sCwdDisplays.addElement(this);
		if (fPathAction == null) {
			fPathAction = new PathAction();
			MatlabPath.addActionListener(fPathAction);
		}
		refresh();
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * Overriden to allow the fCombo to exclude the label when space is constrained
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		// When the panel is narrower than combo plus label, the combo takes over the label's
		// space. Example: width 300, combo 280, label 40 gives 300 < 320, so the combo starts at
		// the label's x and grows by 40.
		if (fShowLabel && getSize().width < (fCombo.getPreferredSize().width + fLabel.getWidth())) {
			Rectangle bounds = fCombo.getBounds();
			bounds.x = fLabel.getX();
			bounds.width += fLabel.getWidth();
			fCombo.setBounds(bounds);
			fLabel.setSize(0, 0);
		}
	}

	/**
	 * Refresh making sure we reflect the current working directory
	 */
	public void refresh() {
		fIsEditingEntry = false;
		fLastChangeFailed = false;

    String strCWD = MatlabPath.getCWD();

		getCwdReply(strCWD);
	}

	/** Set while a combo box action waits to be handled. */
	private boolean fActionPending;

	/**
	 * Defers handling of combo box actions to a later event dispatch. Enter in the editor fires two
	 * actions (the selection change and the edit); they change the directory once.
	 */
	private class CwdActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// Deferred so the check runs after the combo has finished processing the event.
			if (!fActionPending) {
				fActionPending = true;
				SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
			}
		}
	}

	/**
	 * Changes the current directory to the selected item unless the popup is showing.
	 */
	private class ComboboxActionPerformedThread implements Runnable {
		public void run() {
			fActionPending = false;
			// While the popup is open, moving through the list fires actions; the directory only
			// changes once it is closed.
			if (!fCombo.isPopupVisible()) {
				fLastChangeFailed = false;

		        // Records whether the change came from typing in the editor, which PathAction uses
		        // to keep a failed entry visible.
		        fIsEditingEntry = fCombo.getEditor().getEditorComponent().hasFocus();

		        final String strNewDir = (String) fCombo.getSelectedItem();

				MatlabPath.setCWD(strNewDir, new CwdCompletionObserver());
			}
		}
	}

	private class CwdCompletionObserver implements CompletionObserver {
		public void completed(int id, Object result) {
			// A non-zero status means the directory change failed
			if (Matlab.getExecutionStatus(id) != 0) {
				fLastChangeFailed = true;
				// The flag stays set while the modal dialog blocks, so the editor's focus loss to
				// the dialog does not refresh and overwrite the typed text.
				fShowingWarningDialog = true;
				MJOptionPane.showMessageDialog(CwdDisplay.this, result, sRes.getString("CurrentDirectoryTitle"), MJOptionPane.WARNING_MESSAGE);
				fShowingWarningDialog = false;
			}
		}
	}

	/**
	 * Adds an item to the combo and makes it the selected item.
	 */
	private void addItem(final String item) {
		// Have to avoid repopulating the list in the process of populating it.
		if (fActionListener != null)
			fCombo.removeActionListener(fActionListener);
		if (PlatformInfo.isWindows()) {

			// Have to manually make sure strings in Windows' combo are case-insensitively unique
			for (int i = 0, size = fComboModel.getSize(); i < size; ++i) {
				String existing = (String) fComboModel.getElementAt(i);
				if (existing.toLowerCase().equals(item.toLowerCase())) {
					fComboModel.removeElement(existing);
					break;
				}
			}
		} else {
			fComboModel.removeElement(item);
		}

		// The newest entry is always at index 0, so saveCwdHistory writes the most recent
		// directories first.
		fComboModel.insertElementAt(item, 0);
		fCombo.getEditor().setItem(item);
		fCombo.setSelectedItem(item);

		if (fActionListener != null)
			fCombo.addActionListener(fActionListener); // Now we can populate the combobox
	}

	/**
	 * Shows the given directory as the current one and notifies the path change listener.
	 */
	private void getCwdReply(final String cwd) {
		String newItem = cwd;

		// Null or empty input is ignored. Whitespace-only input trims to "", which becomes "/" on
		// Unix and stays "" elsewhere.
		if ((newItem == null) || (newItem.length() == 0))
			return;

		newItem = newItem.trim();

		// A blank path on Unix is the root directory
		if (PlatformInfo.isUnix() && newItem.equals("")) {
			newItem = "/";
		}

		// Specific listeners for when Path notifications come in
		if (fPathChangeListener != null) {
			// The listener sees the trimmed path before it is added to the combo.
			fPathChangeListener.actionPerformed(new ActionEvent(this, 0, newItem));
		}
		this.addItem(newItem);
	}

	/**
	 * File where CWD history is stored
	 */
	private File getCwdFile() {
		return new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);
	}

	/**
	 * Old File where CWD history is stored
	 */
	private File getOldCwdFile() {
		return new File(Prefs.getPreviousPropertyDirectory(), HISTORY_FILE_NAME);
	}

	/**
	 * Retrieve the strings saved in the cwdhistory file
	 */
	private void loadCwdHistory() {
		// Retrieve history of cwd's from file
		File histFile = this.getCwdFile();
		// Falls back to the history file in the previous preferences directory when the current
		// one has none.
		if (!histFile.exists())
			histFile = this.getOldCwdFile();

		if (histFile.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(histFile));
				String input = null;
				// Each line becomes one entry in file order. Read errors are silently ignored,
				// leaving any entries added so far.
				while ((input = br.readLine()) != null) {
					fCombo.addItem(input);
				}
				br.close();
			} catch (Exception cnfe) {
			}
		}
	}

	/**
	 * Save the comboBox items
	 */
	public void saveCwdHistory() {
		final File histFile = this.getCwdFile();
		try {
			// The file is rewritten with at most getNumDirectoriesToSave entries from the top.
			// Example: a limit of 20 with 5 entries writes 5 lines.
			histFile.delete();
			final BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(histFile)));

			int maxCwd = CwdDisplayPrefs.getNumDirectoriesToSave();
			int comboCount = fComboModel.getSize();
			if (maxCwd > comboCount)
				maxCwd = comboCount;
			for (int i = 0; i < maxCwd; i++) {
				buffWriter.write((String) fComboModel.getElementAt(i));
				buffWriter.newLine();
			}
			buffWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Remove CWD history
	 */
	public void clearCwdHistory() {
		fCombo.removeAllItems();
	}

	/**
	 * Clears all CWD Histories
	 */
	public static void clearCwdDisplays() {
		for (int i = 0; i < sCwdDisplays.size(); ++i) {
			((CwdDisplay) sCwdDisplays.elementAt(i)).clearCwdHistory();
		}
	}

	/**
	 * A focus cycle root, so we can track which component previously had focus,
	 * and return to it at the behest of the user (escape)
	 */
	public boolean isFocusCycleRoot() {
		// Being a focus cycle root lets FocusReturnPolicy decide where Tab leaves this component.
		return true;
	}

	/**
	 * Relinquish the user's focus to the previous focus owner, if it still exists.
	 */
	private void relinquishFocus() {
		if (fPreviousFocusOwner != null) {
			fPreviousFocusOwner.requestFocus();
			fPreviousFocusOwner = null;
		}
	}

	/**
	 * Reacts to changes in the Current Working Directory: refreshes unless a
	 * failed user edit is pending, and returns focus to the previous owner
	 * after a successful change made from the editor.
	 */
	private class PathAction implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String st = ae.getActionCommand();

			if ((st != null) && st.equals("CWD_CHANGE")) {
				// The refresh is skipped only after a failed edit from the editor, so the user can
				// correct the typed path.
				if (!fIsEditingEntry || !fLastChangeFailed)
					refresh();

				// After a successful change made with the editor focused, focus goes back to where
				// the user came from.
				if (!fLastChangeFailed
					&& fCombo.getEditor().getEditorComponent().isFocusOwner()) {
					relinquishFocus();
				}
			}
		}
	}

	/**
	 * Selects the editor text when it gains focus and remembers which component
	 * previously had focus, so focus can be returned to it later.
	 */
	private class FocusTracker extends FocusAdapter {
		@Override
		public void focusGained(FocusEvent ae) {
			if ((fCombo != null) && (fCombo.getEditor() != null))
				fCombo.getEditor().selectAll();
			Component prevFoc = ae.getOppositeComponent();

			// Only remember a previous owner that is not a JRootPane
			// and belongs to the same Window
			if (prevFoc != null) {
				// Keeps the first recorded owner until it is cleared. Root panes and components in
				// other windows are never recorded.
				if (fPreviousFocusOwner == null) {

					if (!(prevFoc instanceof JRootPane) && (SwingUtilities.windowForComponent(prevFoc) == SwingUtilities.windowForComponent(ae.getComponent())))
						fPreviousFocusOwner = prevFoc;
				}
			}
		}

		@Override
		public void focusLost(FocusEvent ae) {
			// Temporary focus loss and the warning dialog do not reset the editor to the current
			// directory.
			if (!fShowingWarningDialog && !ae.isTemporary())
				refresh();
			fPreviousFocusOwner = null;
		}
	}

	/**
	 * Escape returns focus to the previous focus owner
	 */
	private class CustomKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent ke) {
			if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
				relinquishFocus();
		}
	}

	/**
	 * MJComboBox that ignores contentsChanged notifications and
	 * reports a slightly wider preferred size.
	 */
	private class CustomComboBox extends MJComboBox { // Class for Main Combo Box
		/**
		 * Ignoring model change notifications keeps the combo from reacting with its own selection
		 * updates and action events while items are added or removed.
		 */
		public void contentsChanged(ListDataEvent i) {
			// Intentionally ignored
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension test = super.getPreferredSize();
			// The preferred width is one pixel wider than the superclass reports.
			test.width++;
			return test;
		}
	};

	/**
	 * Extension of a MJButton that is just a label (not to be interacted with)
	 */
	static class LabelWithMnemonic extends MJButton {
		LabelWithMnemonic(String s) {
			super(s);
			if (PlatformInfo.isWindows()) {

				// Don't indent the label when pushed down
				setUI(new BasicButtonUI() {
					@Override
					protected int getTextShiftOffset() {
						return 0; // So there's no shift offset
					}
				});
			}
			setFlyOverAppearance(true);
			setFocusTraversable(false); // Cannot switch focus to this component
			setDefaultCapable(false); // Never the default button
		}

		@Override
		protected void processMouseEvent(MouseEvent e) {
			// No response to clicks
		}
	}

	/**
	 * Focus traversal policy that sends focus back to the previous
	 * focus owner when one is known
	 */
	class FocusReturnPolicy extends LayoutFocusTraversalPolicy {
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
			// Both Tab and Shift-Tab return to the recorded previous owner, if there is one.
			if (fPreviousFocusOwner != null) {
				return fPreviousFocusOwner;
			}
			return super.getComponentAfter(focusCycleRoot, aComponent);
		}

		public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
			if (fPreviousFocusOwner != null) {
				return fPreviousFocusOwner;
			}
			return super.getComponentBefore(focusCycleRoot, aComponent);
		}
	}

	/**
	 * Set the action listener that will be invoked when the displayed directory changes
	 *
	 * @param listener Listener to set
	 */
	public void addPathChangeListener(ActionListener listener) {
		fPathChangeListener = listener;
	}

	/**
	 * Remove the listener that is called when the user changes paths
	 */
	public void removePathChangeListener() {
		fPathChangeListener = null;
	}
}
