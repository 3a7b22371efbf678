/*
 * Registers an action under the DeployTool key binding context and wires it into every editor in a
 * group. Each editor's component gets the action in its action map, and the binding manager adds
 * its key strokes to an MInputMap on that component.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.filesetui.FileSetEditorGroup;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.services.binding.MatlabKeyBindings;

import javax.swing.InputMap;
import javax.swing.JComponent;

public final class DeployToolKeyBindings {

	private static final String CONTEXT_ID = "DeployTool";

	private DeployToolKeyBindings() {
	}

	public static void bind(String theActionId, ExtendedAction theAction, FileSetEditorGroup theEditors) {
		MatlabKeyBindings.getManager()
						 .addKeyBindingAndActionInfo(CONTEXT_ID, theActionId, theAction);

		for (FileSetEditor editor : theEditors.getEditors()) {
			// Bindings fire while focus is anywhere inside the editor.
			int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

			InputMap inputMap = editor.getComponent().getInputMap(condition);
			MInputMap mInputMap;
			// Reusing an MInputMap left by an earlier bind avoids wrapping again; otherwise the
			// current map becomes the parent so its bindings still work.
			if (inputMap instanceof MInputMap) {
				mInputMap = (MInputMap)inputMap;
			} else {
				mInputMap = new MInputMap();
				mInputMap.setParent(inputMap);
				editor.getComponent().setInputMap(condition, mInputMap);
			}

			// The action id links the input map entries the manager adds to this action.
			editor.getComponent().getActionMap().put(theActionId, theAction);
			MatlabKeyBindings.getManager()
							 .addKeyBindings(CONTEXT_ID, theActionId, mInputMap);
		}
	}
}
