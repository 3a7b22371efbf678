/*
 * Shows the live editor's status bar, which has a function-path field and a line/column panel.
 * updateCursorPositionInfo stores the cursor position from an argument map and switches the panel
 * between a line/column display and a blank field. setStatusBarTextToFunction later reads the
 * stored numbers to find an offset in a document and show the function path there, trimmed from
 * the beginning to fit the field. All Swing updates go through runOnEventDispatchThread, and
 * cleanup drops the panel so that updates still queued skip it.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.widgets.incSearch.IncSearchStatusBar;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class LiveEditorStatusBar extends IncSearchStatusBar {

	/**
	 * Cleared by cleanup; every update checks it for null before touching it.
	 */
	private LiveEditorStatusBar.CursorPositionInfoPanel fCursorPositionInfo;
	private static final String RICH_TEXT_FLAG = "-1";
	private MJStatusBar.Field fFunctionStatusLabel;

	/**
	 * Last reported positions, kept as decimal strings and parsed back to ints by
	 * setStatusBarTextToFunction; all start at "1", so a call before any cursor update looks at
	 * the first line.
	 */
	private String lineNumber = "1";
	private String columnNumber = "1";
	private String documentLineNumber = "1";
	/**
	 * Passed unchanged to EditorUtils.getStringForFunctionPath as the text to append to the path.
	 */
	private String fTextToAppend;

	public LiveEditorStatusBar() {
		this.fCursorPositionInfo = new LiveEditorStatusBar.CursorPositionInfoPanel();

		// The function field is sized to fit the widest language description, with 180 pixels as a
		// floor; descriptions measuring 120 and 150 pixels give a width of 180.
		int maxWidth = 0;
		List languages = EditorLanguageUtils.getLanguages();
		Iterator languageIterator = languages.iterator();

		while (languageIterator.hasNext()) {
			EditorLanguage language = (EditorLanguage) languageIterator.next();
			MJLabel label = new MJLabel(language.getDescription());
			maxWidth = Math.max(maxWidth, label.getPreferredSize().width);
		}

		this.fFunctionStatusLabel = new MJStatusBar.Field(Math.max(180, maxWidth), true);
		this.add(this.fFunctionStatusLabel);
		this.add(this.fCursorPositionInfo);

		this.setName("LiveEditorStatusBar");
	}

	/**
	 * Expects Double values under "codeline", "column" and "line"; a missing key fails with a
	 * NullPointerException on unboxing. intValue truncates toward zero, so 12.0 becomes "12". A
	 * code line of -1 marks a rich-text position, which blanks the panel instead of showing the
	 * line and column.
	 */
	public void updateCursorPositionInfo(Map<String, Object> args) {

		if (this.fCursorPositionInfo != null) {

			this.lineNumber = Integer.toString(((Double) args.get("codeline")).intValue());
			this.columnNumber = Integer.toString(((Double) args.get("column")).intValue());
			this.documentLineNumber = Integer.toString(((Double) args.get("line")).intValue());

			if (!this.lineNumber.equals("-1")) {
				this.updateCodeSection(this.lineNumber, this.columnNumber);
			} else {
				this.updateRichTextSection();
			}

		}

	}

	private void updateRichTextSection() {
		MJUtilities.runOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				if (LiveEditorStatusBar.this.fCursorPositionInfo != null) {
					LiveEditorStatusBar.this.fCursorPositionInfo.setCursorPositionField("", "");
					LiveEditorStatusBar.this.fCursorPositionInfo.showBlankField();
				}
			}
		});
	}

	private void updateCodeSection(final String line, final String col) {
		MJUtilities.runOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				if (LiveEditorStatusBar.this.fCursorPositionInfo != null) {
					LiveEditorStatusBar.this.fCursorPositionInfo.setCursorPositionField(line, col);
					LiveEditorStatusBar.this.fCursorPositionInfo.showCursorPositionField();
				}
			}
		});
	}

	void setTextToAppend(String textToAppend) {
		this.fTextToAppend = textToAppend;
	}

	/**
	 * Does nothing until the field has been laid out with a positive width. It uses the numbers
	 * stored by the most recent updateCursorPositionInfo, so that call must come first for the
	 * text to match the current cursor.
	 */
	public void setStatusBarTextToFunction(MTree codePane, BaseDocument doc) throws BadLocationException {

		if (this.fFunctionStatusLabel.getWidth() > 0) {

			String text = getStatusText(codePane, Integer.parseInt(this.documentLineNumber),
					Integer.parseInt(this.lineNumber), Integer.parseInt(this.columnNumber), doc, this.fTextToAppend);
			this.updateFunctionStatusLabel(text);
		}

	}

	private void updateFunctionStatusLabel(final String pathString) {

		MJUtilities.runOnEventDispatchThread(new Runnable() {
			public void run() {
				Border border = LiveEditorStatusBar.this.fFunctionStatusLabel.getBorder();
				Insets borderInsets = border.getBorderInsets(LiveEditorStatusBar.this.fFunctionStatusLabel);
				// The border insets are subtracted so that trimming measures only the area where
				// text is drawn.
				int availableWidth = LiveEditorStatusBar.this.fFunctionStatusLabel.getWidth()
						- (borderInsets.left + borderInsets.right);
				// The beginning trimmer cuts from the start of the string and keeps its end
				// visible. The full text becomes the tooltip only when something was cut;
				// otherwise the tooltip is cleared.
				String shortenedPath = SimpleStringTrimmer.getSharedBeginningTrimmer().shortenString(pathString,
						LiveEditorStatusBar.this.fFunctionStatusLabel
								.getFontMetrics(LiveEditorStatusBar.this.fFunctionStatusLabel.getFont()),
						availableWidth);
				LiveEditorStatusBar.this.fFunctionStatusLabel.setText(shortenedPath);
				LiveEditorStatusBar.this.fFunctionStatusLabel
						.setToolTipText(!pathString.equals(shortenedPath) ? pathString : null);
			}
		});
	}

	/**
	 * Turns the position into a document offset, then asks MTreeUtils for the function path at
	 * that offset. An empty tree gives an empty path, so only the prefix and the appended text
	 * remain.
	 */
	public static String getStatusText(MTree codePane, int documentLineNumber, int lineNumber, int columnNumber,
			BaseDocument doc, String textToAppend) throws BadLocationException {

		int offset = getOffset(documentLineNumber, lineNumber, columnNumber, doc);

		String statusFuncPrefix = EditorUtils.getStatusFunctionPrefix(codePane);

		List functions = codePane.isEmpty() ? Collections.emptyList()
				: MTreeUtils.getPathToPosition(codePane, offset, doc);

		return EditorUtils.getStringForFunctionPath(statusFuncPrefix, functions, textToAppend);
	}

	private static int getOffset(int documentLineNumber, int lineNumber, int columnNumber, BaseDocument doc)
			throws BadLocationException {

		int offset = doc.createPosition(Utilities.getRowStartFromLineOffset(doc, documentLineNumber - 1)).getOffset();

		if (lineNumber != -1) {
			offset += columnNumber - 1;
		}

		return offset;
	}

	public MJStatusBar.Field getFFunctionStatusLabel() {
		return fFunctionStatusLabel;
	}

	public void setFFunctionStatusLabel(MJStatusBar.Field fFunctionStatusLabel) {
		this.fFunctionStatusLabel = fFunctionStatusLabel;
	}

	/**
	 * Runnables already queued still run, but they find the panel null and do nothing.
	 */
	void cleanup() {
		this.fCursorPositionInfo = null;
	}

	/**
	 * Stacks a blank field and a line/column field in the same bounds and shows one at a time; the
	 * blank one is visible at start.
	 */
	public static class CursorPositionInfoPanel extends MJPanel {

		private MJStatusBar.LabeledField fRowColStatusValue;
		private MJStatusBar.LabeledField fBlankField;

		CursorPositionInfoPanel() {

			String[] labels = { EditorUtils.lookup("statusBar.Line") + " ",
					EditorUtils.lookup("statusBar.Col") + " " };
			String[] blankValues = { "", "" };

			int labelSizes[] = EditorUtils.getStatusBarLabelWidths();
			this.fRowColStatusValue = new MJStatusBar.LabeledField(labels, labelSizes, true);
			this.fBlankField = new MJStatusBar.LabeledField(blankValues, labelSizes, true);
			this.fRowColStatusValue.setName("fRowColStatusValue");
			this.fBlankField.setName("fBlankField");
			this.fBlankField.setVisible(true);
			this.fRowColStatusValue.setVisible(false);
			this.add(this.fBlankField);
			this.add(this.fRowColStatusValue);

			this.setName("LiveEditorStatusBarCursorInfoPanel");
		}

		/**
		 * Sized from the line/column field even while the blank one shows, so switching between
		 * them does not change the panel's size.
		 */
		@Override
		public Dimension getPreferredSize() {
			return this.fRowColStatusValue.getPreferredSize();
		}

		@Override
		public void doLayout() {
			int w = this.getWidth();
			int h = this.getHeight();
			this.fBlankField.setBounds(0, 0, w, h);
			this.fRowColStatusValue.setBounds(0, 0, w, h);
		}

		void showBlankField() {
			this.fBlankField.setVisible(true);
			this.fRowColStatusValue.setVisible(false);
		}

		void showCursorPositionField() {
			this.fRowColStatusValue.setVisible(true);
			this.fBlankField.setVisible(false);
		}

		void setCursorPositionField(String line, String column) {
			this.fRowColStatusValue.setValue(0, line);
			this.fRowColStatusValue.setValue(1, column);
		}

		public MJStatusBar.LabeledField getFRowColStatusValue() {
			return this.fRowColStatusValue;
		}

		public void setFRowColStatusValue(MJStatusBar.LabeledField fRowColStatusValue) {
			this.fRowColStatusValue = fRowColStatusValue;
		}

		public MJStatusBar.LabeledField getFBlankField() {
			return this.fBlankField;
		}

		public void setFBlankField(MJStatusBar.LabeledField fBlankField) {
			this.fBlankField = fBlankField;
		}
	}
}
