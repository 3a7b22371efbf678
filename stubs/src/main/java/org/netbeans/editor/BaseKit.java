// Stand-in for the old NetBeans editor library: the editor kit. It makes the kit's documents, its Syntax,
// formatter, caret and EditorUI, its named actions (typing, tab, clipboard, undo, format, line shift), and
// views that paint each token in the colouring that the settings hold for it.
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class BaseKit extends DefaultEditorKit {
    public static final String formatAction = "format";
    public static final String undoAction = "undo";
    public static final String redoAction = "redo";
    public static final String shiftLineLeftAction = "shift-line-left";
    public static final String shiftLineRightAction = "shift-line-right";
    /** The client property of a text component that holds the set of lines (counting from 0) shown in bold. */
    public static final String BOLD_LINES_PROPERTY = "bold-lines";

    private static final Map<Class, BaseKit> kits = new HashMap<Class, BaseKit>();

    private Action[] actions;
    private Map<Object, Action> actionMap;

    public BaseKit() {
        synchronized (kits) {
            if (!kits.containsKey(getClass())) {
                kits.put(getClass(), this);
            }
        }
    }

    /** The kit of a kit class: the first one made, else a new one. */
    public static BaseKit getKit(Class kitClass) {
        synchronized (kits) {
            BaseKit kit = kits.get(kitClass);
            if (kit != null) {
                return kit;
            }
        }
        try {
            java.lang.reflect.Constructor<?> constructor = kitClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (BaseKit) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make the kit " + kitClass.getName(), e);
        }
    }

    public String getContentType() {
        return "text/plain";
    }

    public Document createDefaultDocument() {
        return new BaseDocument(getClass(), true);
    }

    /** The scanner of the kit's language; null where the kit colours nothing. */
    public Syntax createSyntax(Document doc) {
        return null;
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new SyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new Formatter(getClass());
    }

    protected EditorUI createEditorUI() {
        return new EditorUI();
    }

    public void install(JEditorPane c) {
        super.install(c);
        javax.swing.text.Caret caret = createCaret();
        if (caret != null) {
            c.setCaret(caret);
        }
        EditorUI editorUI = createEditorUI();
        editorUI.installUI(c);
    }

    public void deinstall(JEditorPane c) {
        EditorUI editorUI = Utilities.getEditorUI(c);
        if (editorUI != null) {
            editorUI.uninstallUI(c);
        }
        super.deinstall(c);
    }

    protected Action[] createActions() {
        Action[] baseActions = new Action[]{
            new DefaultKeyTypedAction(),
            new InsertTabAction(),
            new CutAction(),
            new CopyAction(),
            new PasteAction(),
            new ActionFactory.UndoAction(),
            new ActionFactory.RedoAction(),
            new ActionFactory.FormatAction(),
            new ActionFactory.ShiftLineAction(shiftLineLeftAction, false),
            new ActionFactory.ShiftLineAction(shiftLineRightAction, true),
        };
        return TextAction.augmentList(super.getActions(), baseActions);
    }

    public synchronized Action[] getActions() {
        if (actions == null) {
            actions = createActions();
            actionMap = new HashMap<Object, Action>();
            for (int i = 0; i < actions.length; i++) {
                actionMap.put(actions[i].getValue(Action.NAME), actions[i]);
            }
        }
        return actions;
    }

    public Action getActionByName(String name) {
        getActions();
        return actionMap.get(name);
    }

    public ViewFactory getViewFactory() {
        return new ViewFactory() {
            public View create(Element elem) {
                return new TokenView(elem);
            }
        };
    }

    /**
     * Paints the text of each line token by token, in the colouring the settings hold for the token (a
     * colouring's font gives the style of the component's font), bold on the lines the component lists.
     */
    static class TokenView extends PlainView {
        TokenView(Element elem) {
            super(elem);
        }

        /**
         * Only the foreground colour and font style of a colouring are applied, and its background
         * colour is never painted, unlike the library's views, which also fill each token's back
         * colour.
         */
        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            Document document = getDocument();
            if (!(document instanceof BaseDocument)) {
                return super.drawUnselectedText(g, x, y, p0, p1);
            }
            BaseDocument doc = (BaseDocument) document;
            JTextComponent c = (JTextComponent) getContainer();
            Font font = g.getFont();
            Object boldLines = c.getClientProperty(BOLD_LINES_PROPERTY);
            boolean bold = boldLines instanceof java.util.Set && ((java.util.Set) boldLines).contains(doc.getDefaultRootElement().getElementIndex(p0));
            Segment text = new Segment();
            int pos = p0;
            while (pos < p1) {
                TokenItem item = doc.getTokenItem(pos);
                int end = (item == null) ? p1 : Math.min(p1, item.getOffset() + item.getImage().length());
                Coloring coloring = (item == null || item.getTokenID() == null) ? null
                        : SettingsUtil.getColoring(doc.getKitClass(), item.getTokenContextPath().getFullTokenName(item.getTokenID()), false);
                Color fore = (coloring != null && coloring.getForeColor() != null) ? coloring.getForeColor()
                        : (c.isEnabled() ? c.getForeground() : c.getDisabledTextColor());
                g.setColor(fore);
                int style = (coloring != null && coloring.getFont() != null) ? coloring.getFont().getStyle() : font.getStyle();
                g.setFont(font.deriveFont(bold ? style | Font.BOLD : style));
                doc.getText(pos, end - pos, text);
                x = javax.swing.text.Utilities.drawTabbedText(text, x, y, g, this, pos);
                pos = end;
            }
            g.setFont(font);
            return x;
        }
    }

    /** Inserts the typed character, replacing the selection. */
    public static class DefaultKeyTypedAction extends BaseAction {
        public DefaultKeyTypedAction() {
            super(defaultKeyTypedAction);
        }

        /**
         * Only inserts the typed text, unlike the library's action, which also honours overwrite
         * mode and reformats the block that the formatter names after the typed text.
         */
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || evt == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            String content = evt.getActionCommand();
            int mod = evt.getModifiers();
            if (content != null && content.length() > 0
                    && ((mod & ActionEvent.ALT_MASK) == (mod & ActionEvent.CTRL_MASK))) {
                char c = content.charAt(0);
                if (c >= 0x20 && c != 0x7F) {
                    target.replaceSelection(content);
                }
            }
        }
    }

    /** Inserts a tab, or as many spaces as a tab takes where the settings expand tabs. */
    public static class InsertTabAction extends BaseAction {
        public InsertTabAction() {
            super(insertTabAction);
        }

        /**
         * With a selection, this replaces it by the tab, unlike the library's action, which shifts
         * the indentation of the selected rows instead.
         */
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = Utilities.getDocument(target);
            boolean expand = doc != null && Boolean.TRUE.equals(Settings.getValue(doc.getKitClass(), "expand-tabs"));
            if (expand) {
                try {
                    int pos = target.getSelectionStart();
                    int column = pos - Utilities.getRowStart(doc, pos);
                    int tabSize = doc.getFormatter().getTabSize();
                    target.replaceSelection(Formatter.spaces(tabSize - column % tabSize));
                } catch (BadLocationException e) {
                    target.getToolkit().beep();
                }
            } else {
                target.replaceSelection("\t");
            }
        }
    }

    public static class CutAction extends BaseAction {
        public CutAction() {
            super(cutAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                target.cut();
            }
        }
    }

    public static class CopyAction extends BaseAction {
        public CopyAction() {
            super(copyAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                target.copy();
            }
        }
    }

    public static class PasteAction extends BaseAction {
        public PasteAction() {
            super(pasteAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                target.paste();
            }
        }
    }
}
