/*
 * Shows the editor's modal dialogs through static methods and turns each answer into this class's
 * own result codes, YES through NEVER_CREATE. A static block picks one DialogImpl by platform when
 * the class loads. On the Mac, a subclass changes the close-with-changes buttons and the
 * conditional breakpoint dialog; every other case uses the generic version. Most public methods
 * fill a localized pattern with the pathname using MessageFormat and then delegate. Every
 * int-returning method gives back one of the codes below. The conditional breakpoint dialog checks
 * the typed condition with MLexer before it accepts it.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

class DialogFactory {
	/**
	 * Result codes returned to callers. Every int-returning implementation maps the option pane's
	 * button index or CLOSED_OPTION onto these values, so callers never see raw JOptionPane
	 * results.
	 */
	static final int YES = 0;
	static final int NO = 1;
	static final int CANCEL = 2;
	static final int SAVE_AS = 3;
	static final int ALWAYS_CREATE = 4;
	static final int NEVER_CREATE = 5;
	
	/**
	 * Message types passed straight to JOptionPane as the icon or style argument.
	 */
	static final int WARNING = JOptionPane.WARNING_MESSAGE;
	static final int QUESTION = JOptionPane.QUESTION_MESSAGE;
	static final int ERROR = JOptionPane.ERROR_MESSAGE;
	static final int INFO = JOptionPane.INFORMATION_MESSAGE;
	
	/**
	 * Order matters here: sEditorTitle reads sRes, so sRes must be declared and initialized first
	 * during class initialization.
	 */
	private static final ResourceBundle sRes = EditorApplication.getSRes();
	private static final String sEditorTitle = sRes.getString("MATLABEditor");
		
	/**
	 * Set exactly once in the static block below and never reassigned.
	 */
	private static DialogImpl sDialogImpl;
	
	static {
		if (PlatformInfo.isMacintosh()) {
			sDialogImpl = new MacDialogImpl();
		} else {
			sDialogImpl = new GenericDialogImpl();
		}
    }
	
	static int showAddMToFilename(Component parent) {
		// The answer is YES only if Yes was pressed; No or closing the window gives NO.
		return sDialogImpl.showYesNoConfirm(parent, sRes.getString("question.Addmtothefilename"), QUESTION);
	}
	
	static int showToolboxCaching(Component parent) {
		// OK maps to YES; Cancel or closing the window maps to NO.
		return sDialogImpl.showOkCancelConfirm(parent, sRes.getString("msg.StandaloneToolboxCaching"), QUESTION);
	}
	
	static int showReadOnlyOverwrite(Component parent, String pathname) {
		// MessageFormat puts pathname in as argument 0 of the localized pattern.
		String msg = MessageFormat.format(sRes.getString("msg.Thisisreadonly"), pathname);
		return sDialogImpl.showReadOnlyOverwrite(parent, msg);
	}
	
	static int showReload(Component parent, String pathname) {
		String msg = MessageFormat.format(sRes.getString("question.ReloadModifiedFile"), pathname);
		return sDialogImpl.showYesNoConfirm(parent, msg, WARNING);
	}
	
	static int showSaveWhileDebug(Component parent, String pathname) {
		String msg = MessageFormat.format(sRes.getString("msg.SaveWhileDebug"), pathname);
		return sDialogImpl.showOkCancelConfirm(parent, msg, WARNING);
	}
	
	static int showCloseDirty(Component parent, String pathname) {
		String msg = MessageFormat.format(sRes.getString("question.Savechangestofile"), pathname);
		return sDialogImpl.showCloseDirty(parent, msg);
	}
	
	static void showErrorMessage(Component parent, String msg) {
		sDialogImpl.showMessage(parent, msg, ERROR);
	}
	
	static void showWarningMessage(Component parent, String msg) {
		sDialogImpl.showMessage(parent, msg, WARNING);
	}
	
	static void showInfoMessage(Component parent, String msg) {
		sDialogImpl.showMessage(parent, msg, INFO);
	}
	
	static String showInputDialog(Component parent, String msg) {
		return sDialogImpl.showInputDialog(parent, msg);
	}

	static int showPageSetup(Component parent, String title, Component controls) {
		return sDialogImpl.showPageSetup(parent, title, controls);
	}
	
	static int showEmptyBuffer(Component parent, String pathname) {
		// This text comes from EditorApplication.intlString rather than sRes; the pathname is
		// still argument 0.
		String msg = MessageFormat.format(EditorApplication.intlString("question.DoesnotexistCreate"), pathname);
		return sDialogImpl.showEmptyBuffer(parent, msg);
	}
	
	static void showAboutDialog(Component parent, String msg, String iconStr) {
		sDialogImpl.showAboutDialog(parent, msg, iconStr);
	}
	
	static String showConditionalBreakpointDialog(Component parent, String pathname, int line, String conditionStr) {
		return sDialogImpl.showConditionalBreakpointDialog(parent, pathname, line, conditionStr);
	}
	
	/**
	 * If at least one document is open, this returns the desktop group container named by the
	 * "find.title" string. Otherwise it returns the main frame if there is one, and null if there
	 * is not, so callers must accept null.
	 */
	static Component getEditorGroupComponent() {
        Container result = null;
        if (IDEEditor.getOpenDocuments().size() >= 1) result = EditorApplication.getParentDesktop().getGroupContainer(sRes.getString("find.title"));
        else if (EditorApplication.getParentDesktop().hasMainFrame()) result = EditorApplication.getParentDesktop().getMainFrame();
        return result;
    }

    /**
     * The platform strategy behind the static methods. Each int method must return one of the
     * codes above.
     */
    private static interface DialogImpl {
    	int showYesNoConfirm(Component parent, String msg, int icon);
    	int showOkCancelConfirm(Component parent, String msg, int icon);
		int showReadOnlyOverwrite(Component parent, String msg);
    	int showCloseDirty(Component parent, String msg);
		int showPageSetup(Component parent, String title, Component controls);
		int showEmptyBuffer(Component parent, String msg);
		void showAboutDialog(Component parent, String msg, String imageName);
		void showMessage(Component parent, String msg, int style);
		String showConditionalBreakpointDialog(Component parent, String pathname, int line, String conditionStr);
		String showInputDialog(Component parent, String msg);
	}
	
	private static class GenericDialogImpl implements DialogImpl {
		public int showYesNoConfirm(Component parent, String msg, int icon) {
			// Starts at NO, so both the No button and CLOSED_OPTION (-1) end as NO.
			int result = NO;
			if (showConfirm(parent, msg, JOptionPane.YES_NO_OPTION, icon) == JOptionPane.YES_OPTION)
				result = YES;
			return result;
		}
		
		public int showOkCancelConfirm(Component parent, String msg, int icon) {
			int result = NO;
			// 0 is OK_OPTION; Cancel (2) and closing (-1) leave the default NO.
			if (showConfirm(parent, msg, JOptionPane.OK_CANCEL_OPTION, icon) == 0)
				result = YES;
			return result;
		}
		
		public int showReadOnlyOverwrite(Component parent, String msg) {
			// With custom options the result is the index of the pressed button: 0 Save As, 1
			// Overwrite, 2 Cancel, and -1 on close. The mapping below turns 0 into SAVE_AS, 1 into
			// YES, and anything else into CANCEL. Save As is the default button.
			int result = MJOptionPane.showOptionDialog(MJFrame.getFrame(parent),
                    msg,
                    sEditorTitle,
                    MJOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    (Icon)null,
                    new Object[] {sRes.getString("msg.SaveAsButton"), sRes.getString("msg.OverwriteButton"), MJOptionPane.CANCEL_STRING},
                    sRes.getString("msg.SaveAsButton"));
			if (result == 0) result = SAVE_AS;
			else if (result == 1) result = YES;
			else result = CANCEL;
			return result;
		}
			
		public int showCloseDirty(Component parent, String msg) {
			int closeValue = MJOptionPane.showConfirmDialog(parent,
					msg,
					sEditorTitle,
                    MJOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
			// CANCEL is the default, so both the Cancel button and closing the window give CANCEL.
			int result = CANCEL;
			if (closeValue == JOptionPane.YES_OPTION) result = YES;
			else if (closeValue == JOptionPane.NO_OPTION) result = NO;
			return result;
		}	

		public int showPageSetup(Component parent, String title, Component controls) {
			// The caller's controls component becomes the message body. PLAIN_MESSAGE shows it
			// without an icon.
			int result = MJOptionPane.showConfirmDialog(parent, controls, title,
					JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
			return result == JOptionPane.OK_OPTION ? YES : NO;
		}
		
		public int showEmptyBuffer(Component parent, String msg) {
            // The checkbox and the answer together give four results. Yes while checked gives
            // ALWAYS_CREATE. No or closing while checked gives NEVER_CREATE. Yes while unchecked
            // gives YES, and anything else gives NO.
            MJCheckBox checkBox = new MJCheckBox(EditorApplication.intlString("msg.Prompt"), false);
            // A 25-pixel empty top border puts a gap between the checkbox and the message above
            // it.
            checkBox.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));
            
            // This panel type lets the option pane pass mnemonics and arrow keys through to the
            // checkbox.
            MJPanel panel = new AllowButtonHandlingPanel(new BorderLayout());
            panel.add(new MJMultilineLabel(msg), BorderLayout.NORTH);
            panel.add(checkBox, BorderLayout.SOUTH);
            
			int result = MJOptionPane.showConfirmDialog(parent, panel, sEditorTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			
		    // The checkbox is read after the modal dialog returns, so its final state is used
		    // whichever way the dialog was closed.
		    if (checkBox.isSelected()) {
		                if (result == 0) {
		                result = ALWAYS_CREATE;
		            }
		            else {
		                result = NEVER_CREATE;
		            }
		    }
		    else if (result == 0) {
		        result = YES;
		    }
		    else {
		        result = NO;
		        }
		    return result;
		}
		
		public void showAboutDialog(Component parent, String msg, String imageName) {
			MJOptionPane.showMessageDialog(parent,
                    msg,
                    sRes.getString("msg.AboutBoxTitle"),
                    JOptionPane.PLAIN_MESSAGE,
                    new ImageIcon(this.getClass().getResource(imageName)));
		}
		
		public void showMessage(Component parent, String msg, int style) {
			// The owning frame of parent is used here, not parent itself as in showConfirm.
			MJOptionPane.showMessageDialog(MJFrame.getFrame(parent),
					msg, 
					sEditorTitle, 
					style);
		}
		
		/**
		 * Shared by the yes/no and OK/cancel confirms. It returns the raw JOptionPane value, and
		 * the callers map it.
		 */
		private static int showConfirm(Component parent, String msg, int options, int type) {
			return MJOptionPane.showConfirmDialog(parent, msg, sEditorTitle, options, type);			
		}
		
		public String showConditionalBreakpointDialog(Component parent, String pathname, int line, String conditionStr) {
			// The dialog is built with its modal flag set, so show() blocks until it is disposed.
			// getCondition then returns null after Cancel or close, "" if the field was emptied,
			// or the accepted expression.
			ConditionalBreakpointDialog dialog = new ConditionalBreakpointDialog(parent, pathname, line, conditionStr, false);
			dialog.show();
			String result = dialog.getCondition();
			return result;
		}
		
		public String showInputDialog(Component parent, String msg) {
            String result = MJOptionPane.showInputDialog(parent, msg, sEditorTitle, MJOptionPane.QUESTION_MESSAGE);
			return result;
		}
	}
	
	/**
	 * Matches the Mac button layout: close-with-changes uses explicit button labels, and the
	 * breakpoint dialog puts Help first.
	 */
	private static class MacDialogImpl extends GenericDialogImpl {
		/**
		 * Buttons run Save, Cancel, Don't Save, so index 1 (NO_OPTION) means CANCEL and index 2
		 * falls through to NO. Closing the window gives CANCEL.
		 */
		public int showCloseDirty(Component parent, String msg) {
			int result = NO;
			// Save is the default button; the label order here decides which index the code below
			// treats as CANCEL.
			int closeValue = MJOptionPane.showOptionDialog(parent, msg, sEditorTitle, MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE, null, new String[] {MJOptionPane.SAVE_STRING,
						MJOptionPane.CANCEL_STRING,
						MJOptionPane.DONT_SAVE_STRING}, MJOptionPane.SAVE_STRING);
			if (closeValue == MJOptionPane.YES_OPTION) {
				result = YES;
			} else if (closeValue == MJOptionPane.NO_OPTION || closeValue == JOptionPane.CLOSED_OPTION) {
				result = CANCEL;
			}
			return result;
		}
		
		public String showConditionalBreakpointDialog(Component parent, String pathname, int line, String conditionStr) {
			// The editor title is passed where the generic version passes the pathname, so the
			// label above the condition shows the title. The last argument puts the buttons in the
			// order Help, Cancel, OK.
			ConditionalBreakpointDialog dialog = new ConditionalBreakpointDialog(parent, sEditorTitle, line, conditionStr, true);
			dialog.show();
			String result = dialog.getCondition();
			return result;
		}	
	}
	
	/**
	 * Option pane message panel that turns on mnemonic handling and arrow-key traversal for the
	 * components it holds.
	 */
	private static class AllowButtonHandlingPanel extends MJPanel implements MJOptionPane.EnhancedKeyHandling {
	    
	    public AllowButtonHandlingPanel(LayoutManager layoutManager) {
	        super(layoutManager);
	    }
	    public boolean allowMnemonicHandling() { return true; }
	    public boolean allowArrowKeyTraversal() { return true; }
	}
	
	/**
	 * Modal dialog that edits the condition for one breakpoint line and keeps the accepted text in
	 * fCondition for getCondition.
	 */
	private static class ConditionalBreakpointDialog extends MJDialog {
		private MJTextField fConditionalTextField = new MJTextField(30);
		/**
		 * Stays null unless OK accepts an empty or valid condition, so Cancel and close both leave
		 * null.
		 */
		private String fCondition = null;
		private MJButton fOkButton;
		/**
		 * Loaded once when the class initializes and shared by every instance.
		 */
		private static ImageIcon sQuestionIcon = new ImageIcon(DialogFactory.class.getResource("/com/mathworks/mwswing/resources/questionicon.gif"));
		
		public ConditionalBreakpointDialog(Component parent, String pathname, int line, String conditionStr, boolean helpFirst) {
			super(MJFrame.getFrame(parent), sEditorTitle, true);

			Container bp = getContentPane();
			bp.setLayout(new BorderLayout());
			
			int gap = 5;
			MJLabel questionIcon = new MJLabel(sQuestionIcon);
			questionIcon.setBorder(BorderFactory.createEmptyBorder(gap, 2 * gap, gap, gap));
			bp.add(questionIcon, BorderLayout.WEST);
			
			MJLabel fileText = new MJLabel(pathname);
			fileText.setBorder(BorderFactory.createEmptyBorder(0, 0, 2 * gap, 0));
			
			// The line number is shown as line + 1, so an index of 9 is displayed as 10.
			MJLabel conditionLine = new MJLabel(MessageFormat.format(sRes.getString("dialog.conditionLine"), new Integer(line + 1)));
			conditionLine.setBorder(BorderFactory.createEmptyBorder(gap, 0, gap, 0));
			
			fConditionalTextField.setText(conditionStr);
			fConditionalTextField.getAccessibleContext().setAccessibleName(sRes.getString("dialog.condition.acc"));
			
			MJPanel info = new MJPanel(new MGridLayout(4, 0, 0, 0, 131072));
			info.add(fileText);
			info.add(conditionLine);
			info.add(fConditionalTextField);
			
			MJLabel conditionBeforeLine = new MJLabel(sRes.getString("dialog.conditionBeforeLine"));
			conditionBeforeLine.setBorder(BorderFactory.createEmptyBorder(3 * gap, 0, 0, 0));
			info.add(conditionBeforeLine);
			
			info.setBorder(BorderFactory.createEmptyBorder(2 * gap, 2 * gap, 2 * gap, 2 * gap));
			bp.add(info, BorderLayout.CENTER);
			
			MJPanel buttonPanel = new MJPanel(new FlowLayout());
			fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
			fOkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String result = fConditionalTextField.getText();
					// Empty or null text is accepted without checking and gives "" rather than
					// null.
					if (result == null || result.equals("")) {
						fCondition = "";// reset the conditional breakpoint
					} else {
						// An invalid expression shows an error, selects the text for retyping and
						// returns without closing, so the dialog stays open.
						if (!MLexer.isExpression(result)) {
							MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this, sRes.getString("dialog.conditionError"), sEditorTitle, JOptionPane.ERROR_MESSAGE);
							fConditionalTextField.selectAll();
							return;
						}
						fCondition = result;
					}
					closeWindow();
				}
			});
			
			MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeWindow();
				}
			});
			
			MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this, MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_conditional_breakpoints");
				}
			});
			
			// Button order is the only difference between the two branches; the same three
			// listeners are attached either way.
			if (helpFirst) {
				buttonPanel.add(helpButton);
				buttonPanel.add(cancelButton);
				buttonPanel.add(fOkButton);
			} else {
				buttonPanel.add(fOkButton);
				buttonPanel.add(cancelButton);
				buttonPanel.add(helpButton);
			}

			bp.add(buttonPanel, BorderLayout.SOUTH);
			
			// The whole existing condition is selected, so typing replaces it.
			fConditionalTextField.selectAll();
			
			// On activation the handler moves focus to the text field and makes OK the default
			// button, so Enter runs the OK check. Closing the window disposes the dialog and
			// leaves fCondition unchanged.
			addWindowListener(new WindowEventHandler(this));
			// pack() must come before setLocation because setLocation reads the packed size.
			pack();
			setLocation(MJFrame.getFrame(parent));
		}
		
		private static class WindowEventHandler extends WindowAdapter {
			private final ConditionalBreakpointDialog dialog;
			
			private WindowEventHandler(ConditionalBreakpointDialog dialog) {
				this.dialog = dialog;
			}
			
			public void windowActivated(WindowEvent e) {
				dialog.fConditionalTextField.requestFocus();
				dialog.getRootPane().setDefaultButton(dialog.fOkButton);
			}
			
			public void windowClosing(WindowEvent e) {
				dialog.closeWindow();
			}
		}
		
		private void closeWindow() {
			dispose();
		}
		
		/**
		 * Centres the dialog on parent's bounds. For example, a parent at x=100 with width 800 has
		 * its centre at 500, so a 300-wide dialog gets x=350. The same arithmetic gives y, and
		 * pwidth is reused to hold the vertical centre.
		 */
		private void setLocation(Frame parent) {
			 int dwidth = getSize().width;
		        int dheight = getSize().height;
		        Rectangle parentRect = parent.getBounds();
		        int pwidth = parentRect.x + parentRect.width/2;
		        int x = pwidth - dwidth/2;
		        pwidth = parentRect.y + parentRect.height/2;
		        int y = pwidth - dheight/2;
		        setBounds(x,y,dwidth, dheight);
		}
		
		public String getCondition() {
			return fCondition;
		}
	}
}
