package com.mathworks.toolbox.matlab.guide;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.services.ObjectOwner;
import com.mathworks.toolbox.matlab.guide.action.LayoutActionEnum;
import com.mathworks.toolbox.matlab.guide.action.LayoutActionManager;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.GridDialog;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;

import java.io.File;

/**
 * The layout editor window of one layout file. The figure itself lives in the engine: opening,
 * saving, running and the other layout commands are engine calls to layouteditfcn with the
 * command's name; the editor keeps its layout area (grid and rulers), opens the menu editor and
 * the grid dialog itself, and makes the layout savable once it has changed.
 */
public class LayoutEditor extends MJFrame implements ObjectOwner {
    static final String ENGINE_FUNCTION = "layouteditfcn";

    private final String fFile;
    private final LayoutArea fLayoutArea;
    private final LayoutActionManager fActions;
    private volatile double fFigHandle;

    private LayoutEditor(String file) {
        super(new File(file).getName());
        fFile = file;
        fLayoutArea = new LayoutArea(this);
        fActions = new LayoutActionManager(this);
        add(fLayoutArea);
        pack();
    }

    /**
     * Opens the layout file in a new editor, and asks the engine to load its figure. A file that
     * does not exist opens nothing, gives null, and leaves the recent-files list.
     */
    public static LayoutEditor openLayoutEditor(String file) {
        if (file == null || !new File(file).isFile()) {
            if (file != null) {
                LayoutMRUFiles.removeItem(file);
            }
            return null;
        }
        LayoutMRUFiles.addItem(file);
        final LayoutEditor editor = new LayoutEditor(file);
        new Matlab().feval(ENGINE_FUNCTION, new Object[] {"open", file}, 1, (status, result) -> {
            if (LayoutWorker.isRunOnMatlabThreadSuccessful(status) && result instanceof Number) {
                editor.fFigHandle = ((Number) result).doubleValue();
            }
        });
        editor.setVisible(true);
        return editor;
    }

    /** Shows the property inspector. */
    public static void showInspector() {
        new Matlab().feval("inspect", new Object[0]);
    }

    public LayoutArea getLayoutArea() {
        return fLayoutArea;
    }

    public double getFigHandle() {
        return fFigHandle;
    }

    /** Marks the layout changed, which makes it savable. */
    public void contentChanged(Object source) {
        fActions.getAction(LayoutActionEnum.SAVE).setEnabled(true);
    }

    public void doCommand(LayoutActionEnum command) {
        switch (command) {
            case MENU_EDITOR:
                new MenuEditor(this, fFigHandle);
                break;
            case GRID_RULERS:
                GridDialog grid = new GridDialog(fLayoutArea);
                MJDialog dialog = new MJDialog(this, grid.getName(), false);
                dialog.add(grid);
                dialog.pack();
                grid.updateState();
                dialog.setVisible(true);
                break;
            case SNAP_TO_GRID:
                fLayoutArea.getGrid().setSnapToGrid(!fLayoutArea.getGrid().getSnapToGrid());
                break;
            case PROPERTY_INSPECTOR:
                showInspector();
                break;
            case CONTENT_CHANGED:
                contentChanged(null);
                break;
            case SAVE:
                send("save", fFile);
                fActions.getAction(LayoutActionEnum.SAVE).setEnabled(false);
                break;
            case CLOSE:
                send("close");
                dispose();
                break;
            default:
                send(command.name().toLowerCase());
        }
    }

    public void doRegisteredToolCommand(int command) {
        send("tool", command);
    }

    /** Sends a command about this layout's figure to the engine. */
    void send(String command, Object... args) {
        Object[] all = new Object[args.length + 2];
        all[0] = command;
        all[1] = fFigHandle;
        System.arraycopy(args, 0, all, 2, args.length);
        new Matlab().feval(ENGINE_FUNCTION, all);
    }
}
