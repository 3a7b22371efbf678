/*
 * Builds the installer's editable text components with shared behaviour: every text-style creator
 * attaches the one static context-menu mouse listener and then calls setupKeyBindings, so a
 * context menu can be opened by mouse or by the keyboard's context menu key. The serial number and
 * activation key fields also receive the panel they belong to. The privacy policy label is the
 * exception, returned as constructed with neither the listener nor the key binding. The class
 * holds no per-instance state and cannot be instantiated.
 */
package com.mathworks.instwiz;

import com.mathworks.instwiz.actions.ContextMenuAction;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class WISwingComponentFactory
{
    //  Default mouse listener.
    private static final WIContextMenuListener listener = WIContextMenuListener.getInstance();

    //  Constructor declared private as the class does not need to be instantiated.
    private WISwingComponentFactory()
    {
    }

    public static JTextField createTextField()
    {
        JTextField newComponent = new JTextField();
        newComponent.addMouseListener(listener);
        WISwingComponentFactory.setupKeyBindings(newComponent);
        return newComponent;
    }

    public static JPasswordField createPasswordField()
    {
        JPasswordField newComponent = new JPasswordField();
        newComponent.addMouseListener(listener);
        WISwingComponentFactory.setupKeyBindings(newComponent);
        return newComponent;
    }

    public static JFormattedTextField createFormattedTextField()
    {
        JFormattedTextField newComponent = new JFormattedTextField();
        newComponent.addMouseListener(listener);
        WISwingComponentFactory.setupKeyBindings(newComponent);
        return newComponent;
    }

    public static JTextArea createTextArea()
    {
        JTextArea newComponent = new JTextArea();
        newComponent.addMouseListener(listener);
        WISwingComponentFactory.setupKeyBindings(newComponent);
        return newComponent;
    }

    public static SerialNumField createSerialNumField(WIPanel panel, String text)
    {
        SerialNumField newComponent = new SerialNumField(panel, text);
        newComponent.addMouseListener(listener);
        WISwingComponentFactory.setupKeyBindings(newComponent);
        return newComponent;
    }

    public static ActivationKeyField createActivationKeyField(WIPanel panel, String text)
    {
        ActivationKeyField newComponent = new ActivationKeyField(panel, text);
        newComponent.addMouseListener(listener);
        WISwingComponentFactory.setupKeyBindings(newComponent);
        // Pinning the minimum size to the preferred size keeps layouts such as GridBagLayout from
        // shrinking the activation key field below its natural width when space is short.
        newComponent.setMinimumSize(newComponent.getPreferredSize());
        return newComponent;
    }

    public static JEditorPane createPrivacyPolicyLabel(InstWizard wizard, boolean add_affiliate_contact_requires_login)
    {
        // No mouse listener or key binding is attached here, unlike every other factory method.
        return new PrivacyPolicyLabel(wizard, add_affiliate_contact_requires_login);
    }

    private static void setupKeyBindings(JComponent component)
    {
        // The focused input map sends the context menu key, with no modifiers, to the action name
        // "context", which the next line maps to a new ContextMenuAction; each component gets its
        // own action, while the mouse listener is shared.
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "context");
        component.getActionMap().put("context", new ContextMenuAction());
    }

}
