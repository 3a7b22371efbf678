package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;

import java.awt.EventQueue;

/**
 * Carries the menu editor's requests to the engine, one engine call each, all through the engine
 * function menueditfcn with the request's name as first argument, and hands the engine's answers
 * back to the editor on the event thread. The engine builds the menu nodes that it hands back.
 */
public class MenuEditorLooper {
    static final String ENGINE_FUNCTION = "menueditfcn";

    private static final Matlab MATLAB = new Matlab();

    private static void send(Object[] args, int nargout, CompletionObserver observer) {
        MATLAB.feval(ENGINE_FUNCTION, args, nargout, observer);
    }

    /**
     * Asks for the figure's menus and context menus. The answer is {figure object, menu root,
     * context menu root, untitled count}; with none, the editor opens with empty trees.
     */
    static void invoke(final MenuEditor editor) {
        send(new Object[] {"invoke", editor.getFigHandle(), editor}, 1, (status, result) -> {
            final Object[] answer = LayoutWorker.isRunOnMatlabThreadSuccessful(status) && result instanceof Object[]
                    ? (Object[]) result : new Object[] {null, new MenuNode(), new MenuNode(), 0};
            EventQueue.invokeLater(() -> editor.completeInvoke(answer[0], (MenuNode) answer[1], (MenuNode) answer[2],
                    ((Number) answer[3]).intValue()));
        });
    }

    /** Asks for a new menu (type 1) or context menu (type 2) under the parent; the engine answers with its node. */
    static void doNew(final MenuEditor editor, int type, double parentHandle, String label, final boolean isRoot,
                      final int whichTree) {
        send(new Object[] {"new", type, parentHandle, label, editor}, 1, (status, result) -> {
            if (LayoutWorker.isRunOnMatlabThreadSuccessful(status) && result instanceof MenuNode) {
                EventQueue.invokeLater(() -> editor.completeNew(isRoot, (MenuNode) result, whichTree));
            }
        });
    }

    static void doDelete(MenuNode node) {
        send(new Object[] {"delete", node.getHandle()}, 0, null);
    }

    static void doMoveUp(MenuEditor editor, double figHandle, double handle, MenuTreeNode node, int whichTree) {
        move(editor, "moveup", figHandle, handle, node, whichTree, MenuEditor.MenuMovement.MOVE_UP);
    }

    static void doMoveDown(MenuEditor editor, double figHandle, double handle, MenuTreeNode node, int whichTree) {
        move(editor, "movedown", figHandle, handle, node, whichTree, MenuEditor.MenuMovement.MOVE_DOWN);
    }

    static void doMoveForward(MenuEditor editor, double figHandle, double handle, MenuTreeNode node, int whichTree) {
        move(editor, "moveforward", figHandle, handle, node, whichTree, MenuEditor.MenuMovement.MOVE_FORWARD);
    }

    static void doMoveBackward(MenuEditor editor, double figHandle, double handle, MenuTreeNode node, int whichTree) {
        move(editor, "movebackward", figHandle, handle, node, whichTree, MenuEditor.MenuMovement.MOVE_BACKWARD);
    }

    /** Moves the menu in the figure; once the engine has done it, the editor moves the tree node the same way. */
    private static void move(final MenuEditor editor, String request, double figHandle, double handle,
                             final MenuTreeNode node, final int whichTree, final MenuEditor.MenuMovement movement) {
        send(new Object[] {request, figHandle, handle}, 0, (status, result) -> {
            if (LayoutWorker.isRunOnMatlabThreadSuccessful(status)) {
                editor.completeMove(node, whichTree, movement);
            }
        });
    }

    static void doSetProperty(double handle, String property, String value, CompletionObserver observer) {
        send(new Object[] {"set", handle, property, value}, 0, observer);
    }

    static void updateTag(Object[] handles, String tag, CompletionObserver observer) {
        send(new Object[] {"settag", handles, tag}, 0, observer);
    }

    /** Opens the named callback of the menus in the program file editor. */
    static void viewCallback(double figHandle, Object[] handles, String callbackName, CompletionObserver observer) {
        send(new Object[] {"viewcallback", figHandle, handles, callbackName}, 0, observer);
    }

    /** Asks for the menu's properties; the answer is {property names, values}. */
    static void doGetProperty(double handle, CompletionObserver observer) {
        send(new Object[] {"get", handle}, 1, observer);
    }
}
