/*
 * Callbacks an editor view uses to reach its host: status text, desktop component, codepad
 * toolbar.
 */
package com.mathworks.mde.editor;

import java.awt.Component;

public interface EditorViewCallback {
	public void setStatusText(String text);
	public Component getDesktopClient();
	public void initFromSyntaxTextPane();
	public CodepadToolbarContainer getCodepadToolbarContainer();
}
