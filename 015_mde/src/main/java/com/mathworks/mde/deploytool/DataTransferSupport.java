/*
 * Lets files be dragged out of a file set editor's tree and dropped onto registered components,
 * which either add them to file set editors or open a dropped project file. Each installed drag
 * recognizer or drop target is recorded in sContexts with its component, so a later install on the
 * same component or a call to uninstall can find it and detach it. Drop support maps point
 * predicates to editor lists, and a second drop install on a component merges into a single
 * FileSetDropListener rather than stacking listeners. A drag carries the selected files plus a
 * FileSetTransferPackage naming the source editor, so a move drop can add files at the target and
 * remove them from the source. validateDrop gives each file to the first editor whose file set
 * accepts it, and shows or hides a balloon error along the way; every edit of sContexts is queued
 * through MJUtilities.runOnEventDispatchThread.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mde.deploytool.filesetui.FileSetEditor;
import com.mathworks.mde.deploytool.filesetui.FileSetEditorGroup;
import com.mathworks.mde.deploytool.filesetui.FileSetTransferPackage;
import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.ProjectManager;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.util.CollectionMap;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Support for dragging and dropping files onto file set editors and for dropping project files to open them.
 */
public final class DataTransferSupport {

    /**
     * The balloon now showing and its message text; showError compares against sErrorText so a
     * repeated message is not shown again, and hideError clears both together.
     */
    private static BalloonToolTip sTip;
    private static String sErrorText;

    /**
     * Flavor whose MIME type is the Java local object reference type, so a FileSetTransferPackage
     * is handed over as a plain object within the same JVM.
     */
    private static final DataFlavor sFileSetEditorFlavor;
    /**
     * One record per installed drag recognizer or drop target; drag records return null from
     * getTargets, which is how drop installation tells the two kinds apart.
     */
    private static final List<SupportContext> sContexts = new ArrayList<>();

    static {
        try {
            sFileSetEditorFlavor = new DataFlavor(
                "application/x-java-jvm-local-objectref;class=" + FileSetTransferPackage.class.getName());

        } catch (ClassNotFoundException e) {
            // The DataFlavor constructor throws ClassNotFoundException if the class named in the
            // MIME string cannot be loaded; a static initializer cannot throw a checked exception,
            // so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private DataTransferSupport() {
    }

    /**
     * Remove support contexts associated with a component.
     */
    public static void uninstall(final Component theComponent) {
        // Removes every record for the component, both drag and drop; the iterator's own remove is
        // used so the list can be changed during the walk without a
        // ConcurrentModificationException.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final Iterator itor = sContexts.iterator();
                while (itor.hasNext()) {
                    final SupportContext context = (SupportContext)itor.next();
                    if (context.getComponent().equals(theComponent)) {
                        context.uninstall();
                        itor.remove();
                    }
                }
            }
        });
    }

    /**
     * Each call makes its own DragSource and a gesture recognizer on the tree for copy or move;
     * the record keeps the recognizer so uninstall can detach it by clearing its component.
     */
    public static void installDragSupport(final FileSetEditor theEditor, final MJTree theTree) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                DragSource dragSource = new DragSource();
                FileSetDragListener dragGestureListener = new FileSetDragListener(theEditor, theTree);
                final DragGestureRecognizer gestureRecognizer = 
                    dragSource.createDefaultDragGestureRecognizer(theTree, DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);
                
                sContexts.add(new SupportContext() {
                    public Component getComponent() {
                        return theTree;
                    }
                    public void uninstall() {
                        gestureRecognizer.setComponent(null);
                    }
                    public Map<Predicate<Point>, List<FileSetEditor>> getTargets() {
                        // Null marks this as a drag record, so installDropSupport never merges or
                        // removes it when it installs drop support on the same tree.
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Accepts drops anywhere on the component and sends them to the single editor.
     */
    public static void installDropSupport(FileSetEditor theEditor, Component theDropTarget) {
        installDropSupport(Arrays.asList(new FileSetEditor[] { theEditor }), theDropTarget, new Predicate<Point>() {
            public boolean accept(Point theInput) {
                return true;
            }
        });
    }

    /**
     * Like the two-argument form, but a drop counts only where theTarget accepts the point.
     */
    public static void installDropSupport(FileSetEditor theEditor, Component theDropTarget,
                                          Predicate<Point> theTarget) {
        installDropSupport(Arrays.asList(new FileSetEditor[] { theEditor }), theDropTarget, theTarget);
    }

    /**
     * Every editor in the group shares the one predicate; validateDrop tries them in the group's
     * order.
     */
    public static void installDropSupport(FileSetEditorGroup theEditors, Component theDropTarget,
                                          Predicate<Point> theTarget) {
        installDropSupport(theEditors.getEditors(), theDropTarget, theTarget);
    }
    
    /**
     * Uses the editor's own component as the drop target, accepting any point on it.
     */
    public static void installDropSupport(FileSetEditor theEditor) {
        installDropSupport(theEditor, theEditor.getComponent(), new Predicate<Point>() {
            public boolean accept(Point theInput) {
                return true;
            }
        });
    }

    /**
     * An empty editor list still passes isPointInTarget, so a single project file can be dropped
     * to open it, while any other files find no editor to accept them and are rejected.
     */
    public static void installDropToOpenSupport(final Component theDropTarget) {
        installDropSupport(new ArrayList<FileSetEditor>(0),
                           theDropTarget,
                           new Predicate<Point>() {
                               public boolean accept(Point theInput) {
                                   return true;
                               }
                           });
    }

    /**
     * Install drop support on a component. If the drop component already has a FileSetDropListener
     * then we replace the current listener with a new listener that combines the targets from the
     * current and the new listener.
     */
    private static void installDropSupport(final List<FileSetEditor> theEditors,
                                           final Component theDropTarget,
                                           final Predicate<Point> theTarget) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Keys are predicate objects, compared as the Predicate class compares them; since
                // putAll runs after this put, if the same predicate object was installed before,
                // its earlier editor list replaces the new one.
                Map<Predicate<Point>,List<FileSetEditor>> targets =
                    new HashMap<Predicate<Point>,List<FileSetEditor>>();
                targets.put(theTarget, new ArrayList<FileSetEditor>(theEditors));

                Iterator itor = sContexts.iterator();
                while (itor.hasNext()) {
                    SupportContext context = (SupportContext)itor.next();
                    // Only drop records for this same component are merged; drag records have null
                    // targets and stay in place.
                    if (context.getComponent().equals(theDropTarget) && context.getTargets() != null) {
                        targets.putAll(context.getTargets());
                        // The old DropTarget is detached and its record removed, so the component
                        // ends with one listener holding all merged targets.
                        context.uninstall();
                        itor.remove();
                    }
                }

                FileSetDropListener dropListener = new FileSetDropListener(targets);
                // Default acceptable action is copy and the target is active at once; dragOver can
                // still accept a move when the drag comes from an editor.
                theDropTarget.setDropTarget(new DropTarget(theDropTarget,
                                                           DnDConstants.ACTION_COPY,
                                                           dropListener,
                                                           true));
                // Gives the anonymous record a final reference to the merged map, which a later
                // install on this component reads back through getTargets.
                final Map<Predicate<Point>,List<FileSetEditor>> finalTargets = targets;
                sContexts.add(new SupportContext() {
                    public Component getComponent() {
                        return theDropTarget;
                    }
                    public void uninstall() {
                        theDropTarget.setDropTarget(null);
                    }
                    public Map<Predicate<Point>,List<FileSetEditor>> getTargets() {
                        return finalTargets;
                    }
                });
            }
        });
    }

    /**
     * Runs later on the event thread; the same text already showing is left as it is, and a
     * different text first hides the old balloon so at most one is tracked.
     */
    private static void showError(final FileSetEditor theEditor, final String theText) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (sErrorText != null) {
                    if (theText.equals(sErrorText)) {
                        return;
                    } else {
                        hideError();
                    }
                }

                MJLabel label = new MJLabel(theText);
                sErrorText = theText;

                // getBounds is in the parent's coordinates, so it is converted to the frame's
                // coordinates and then shifted by the frame's own position to place the balloon on
                // screen.
                Rectangle parentRect = theEditor.getComponent().getBounds();
                Frame frame = (Frame)SwingUtilities.windowForComponent(theEditor.getComponent());
                Rectangle r2 =
                    SwingUtilities.convertRectangle(theEditor.getComponent().getParent(), parentRect, frame);
                // Worked example: bounds at (10,20) in a parent that sits at (5,30) in the frame
                // give (15,50) in frame coordinates, and a frame at (100,200) moves the anchor to
                // (115,250).
                r2.setLocation((int)(r2.getLocation().getX() + frame.getX()),
                               (int)(r2.getLocation().getY() + frame.getY()));

                sTip = new BalloonToolTip(frame, label, BalloonToolTip.WEST_EAST, label.getPreferredSize(), r2);
                // Keeps the balloon window from taking focus, so the drag and the editor keep it.
                sTip.setFocusableWindowState(false);
                sTip.show();
            }
        });
    }

    /**
     * Also called directly from drag callbacks; cleanup runs only when the dialog is visible, but
     * both fields are cleared whenever a balloon is tracked.
     */
    private static void hideError() {
        if (sTip != null) {
            if (sTip.getDialog().isVisible()) {
                sTip.cleanup();
            }
            sTip = null;
            sErrorText = null;
        }
    }

    /**
     * For each file, editors are tried in list order: the file is added to that editor's tentative
     * set, the whole set is checked with validateAdd, and the first editor that accepts keeps it
     * while a rejecting editor has it taken out again. Example: with editors A and B, if A rejects
     * x and B accepts it, while A accepts y, the result holds x under B and y under A. A file
     * rejected by every editor records that error; only the last such error and its editor are
     * reported. With no editors, no error is recorded and any balloon is hidden.
     */
    private static CollectionMap<FileSetEditor, File> validateDrop(List<FileSetEditor> theEditors, File[] theFiles) {
        CollectionMap<FileSetEditor, File> validFiles =
            new CollectionMap<FileSetEditor, File>(HashMap.class, HashSet.class);
        String lastError = null;
        FileSetEditor lastEditor = null;
        for (File file : theFiles) {
            String fileError = null;
            FileSetEditor fileErrorEditor = null;
            for (FileSetEditor fileEditor : theEditors) {
                validFiles.add(fileEditor, file);
                // validateAdd sees every file already accepted for this editor in this drop, so a
                // check can depend on the files taken together and not just the one file.
                fileError = fileEditor.getFileSet().validateAdd((Set<File>)validFiles.get(fileEditor));
                if (fileError != null) {
                    validFiles.remove(fileEditor, file);
                    fileErrorEditor = fileEditor;
                } else {
                    fileError = null;
                    break;
                }
            }
            // fileError is non-null here only when the inner loop ran out of editors without a
            // break, meaning no editor accepted this file.
            if (fileError != null) {
                lastError = fileError;
                lastEditor = fileErrorEditor;
            }
        }

        // The error is shown only when nothing at all was accepted; if some files fit, the balloon
        // is hidden and the rejected ones are dropped without notice.
        if (lastError != null && validFiles.size() == 0) {
            showError(lastEditor, lastError);
        } else {
            hideError();
        }
        return validFiles;
    }

    /**
     * Handles a drop operation. The drop operation may be an add and contain a list of File objects
     * or may be a move and contain a list of File objects and a FileSetEditor holding the drop
     * containing the selected File objects.
     */
    private static class FileSetDropListener extends DropTargetAdapter {

        /**
         * Copied at construction, so this listener keeps the targets as they were when it was
         * installed.
         */
        private final Map<Predicate<Point>,List<FileSetEditor>> fTargets;

        FileSetDropListener(Map<Predicate<Point>,List<FileSetEditor>> theTargets) {
            fTargets = new HashMap<Predicate<Point>,List<FileSetEditor>>(theTargets);
        }

        /**
         * HashMap order is not insertion order, so when more than one predicate accepts a point,
         * which entry matches first is not fixed.
         */
        private boolean isPointInTarget(Point thePoint) {
            for (Map.Entry<Predicate<Point>,List<FileSetEditor>> entry : fTargets.entrySet()) {
                if (entry.getKey().accept(thePoint)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Returns the editor list of the first matching predicate in HashMap order, or null when
         * no predicate accepts the point.
         */
        private List<FileSetEditor> getTargetEditors(Point thePoint) {
            for (Map.Entry<Predicate<Point>,List<FileSetEditor>> entry : fTargets.entrySet()) {
                if (entry.getKey().accept(thePoint)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        /**
         * Judging the entry point the same way as later moves lets a drag be rejected from its
         * first event.
         */
        public void dragEnter(DropTargetDragEvent theDragEvent) {
            dragOver(theDragEvent);
        }

        /**
         * Drags outside every target are rejected; drags with no file list flavor get neither
         * accept nor reject. Otherwise a single project file, or any file some editor accepts,
         * makes the drag valid.
         */
        public void dragOver(DropTargetDragEvent theDragEvent) {
            if (!isPointInTarget(theDragEvent.getLocation())) {
                theDragEvent.rejectDrag();
                return;
            }
            if (theDragEvent.getCurrentDataFlavorsAsList().contains(MJDataFlavor.javaFileListFlavor)) {
                Transferable transferable = theDragEvent.getTransferable();
                // Stays false if decoding throws, yields null, or yields no files, so such drags
                // are rejected.
                boolean valid = false;
                // Files are not validated during the drag on the Mac
                if (!PlatformInfo.isMacintosh() && (transferable != null)) {
                    try {
                        File[] files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
                        if ((files != null) && (files.length > 0)) {
                            // A lone project file is valid whatever the editors are, because drop
                            // opens it instead of adding it.
                            if ((files.length == 1) && (ProjectManager.isProjectFile(files[0]))) {
                                valid = true;
                            } else {
                                List<FileSetEditor> editors = getTargetEditors(theDragEvent.getLocation());
                                if (editors != null) {
                                    // Besides deciding validity, this call shows or hides the
                                    // error balloon as the pointer moves over the target.
                                    valid = validateDrop(editors, files).size() > 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // This is a drop target, so shouldn't throw any exceptions
                    }
                } else {
                    valid = true;
                }

                if (valid) {
                    // A drag from an editor carries a package, so the user's action, which may be
                    // a move, is allowed; drags from outside are limited to copy.
                    if ((transferable != null) && (unwrapTransferPackage(transferable) != null)) {
                        theDragEvent.acceptDrag(theDragEvent.getDropAction());
                    } else {
                        theDragEvent.acceptDrag(DnDConstants.ACTION_COPY);
                    }
                } else {
                    theDragEvent.rejectDrag();
                }
            }
        }

        /**
         * Leaving the component removes any balloon left by validateDrop during dragOver.
         */
        public void dragExit(DropTargetEvent theDragEvent) {
            hideError();
        }

        /**
         * Drops outside every target return without accepting. Otherwise the drop is accepted with
         * its proposed action before the data is read. A lone project file from outside the
         * editors opens the deploy tool; any other drop runs validateDrop again and adds each
         * editor's accepted files. Any exception is logged and not passed on.
         */
        public void drop(DropTargetDropEvent theDropEvent) {

            if (!isPointInTarget(theDropEvent.getLocation())) {
                return;
            }
            theDropEvent.acceptDrop(theDropEvent.getDropAction());

            Transferable transferable = theDropEvent.getTransferable();
            if (transferable != null) {
                try {
                    final File[] files = MJDataFlavor.decodeJavaFileListFlavor(transferable);

                    FileSetTransferPackage fstp = unwrapTransferPackage(transferable);
                    // fstp must be null, so a project file dragged out of an editor is added like
                    // any other file and not opened.
                    if (fstp == null && files.length == 1 && ProjectManager.isProjectFile(files[0])) {
                        DeployTool.invoke(files[0]);

                    } else {
                        List<FileSetEditor> editors = getTargetEditors(theDropEvent.getLocation());
                        if (editors != null && !editors.isEmpty()) {
                            List<File> addedFiles = new ArrayList<File>();
    
                            // selectCount++ == 0 is true only for the first editor handled, so
                            // only that editor's addAndSelect gets true as its last argument.
                            int selectCount = 0;
                            final CollectionMap<FileSetEditor, File> validFiles = validateDrop(editors, files);
                            for (Map.Entry<FileSetEditor,Collection<File>> entry : validFiles.entrySet()) {
                                FileSetEditor fileEditor = entry.getKey();
                                File[] validFileArray = entry.getValue().toArray(new File[entry.getValue().size()]);
    
                                // In a hierarchical file set, add to the entity under the drop location,
                                // or to a new entity if there is none
                                if (fileEditor.getFileSet().getDefinition().getHierarchyLevels() > 1) {
                                    EntityInstance parentEntity = fileEditor.getTargetEntity(theDropEvent.getLocation());
                                    if (parentEntity == null) {
                                        // The false argument is passed as is; the new entity then
                                        // receives this editor's accepted files.
                                        parentEntity = fileEditor.addNewEntity(false);
                                    }
    
                                    fileEditor.addAndSelect(parentEntity, validFileArray, selectCount++ == 0);
                                } else {
                                    fileEditor.addAndSelect(validFileArray, selectCount++ == 0);
                                }
    
                                // Collects only files some editor accepted, so a move takes out of
                                // the source only what actually arrived here.
                                addedFiles.addAll(entry.getValue());
                            }
    
                            // When moving, remove the added paths from the source editor.
                            if (fstp != null && theDropEvent.getDropAction() == DnDConstants.ACTION_MOVE) {
                                // Needs both a package and a move action; copy drops and drops
                                // from outside leave the source editor unchanged.
                                fstp.getEditor().removePaths(fstp.getPaths(addedFiles));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        }
    }

    /**
     * Used to support file drag. This listener is set up to handle moving a list of file objects.
     */
    private static class FileSetDragListener extends DragSourceAdapter implements DragGestureListener {

        /**
         * The tree whose selection is dragged, and the editor it belongs to, which is packaged so
         * a move drop can remove paths from it.
         */
        private final MJTree fTree;
        private final FileSetEditor fEditor;

        FileSetDragListener(FileSetEditor theEditor, MJTree theTree) {
            fTree = theTree;
            fEditor = theEditor;
        }

        /**
         * Only selected nodes whose last path component is a File are dragged; other nodes are
         * skipped, and no drag starts when none remain. The TreeSet drops repeated files and
         * orders them by path.
         */
        public void dragGestureRecognized(DragGestureEvent theDragEvent) {
            TreePath[] selectedPaths = fTree.getSelectionPaths();
            Set<File> selectedFiles = new TreeSet<File>();
            if (selectedPaths != null) {
                for (TreePath path : selectedPaths) {
                    Object lastObject = path.getLastPathComponent();
                    if (lastObject instanceof File) {
                        selectedFiles.add((File)lastObject);
                    }
                }
            }
            if (!selectedFiles.isEmpty()) {
                Transferable fileObjectTransferable = 
                    MJDataFlavor.encodeJavaFileListFlavor(selectedFiles.toArray(new File[selectedFiles.size()]));
                Transferable fileSetTransferable =
                    DataTransferSupport.wrapTransferPackage(new FileSetTransferPackage(fEditor));
                // The drop target reads the file list from one part and the source editor from the
                // other.
                Transferable combinedTransferable = combineFlavors(fileObjectTransferable, fileSetTransferable);

                // Starts with the move cursor at a zero offset and registers this listener, so
                // dragEnter and dragOver keep the cursor in step with the drop action.
                theDragEvent.startDrag(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE), 
                                       MJDragCursorUtilities.getMacImageToDrag(), 
                                       new Point(0, 0), 
                                       combinedTransferable, 
                                       this);
            }
        }

        /**
         * Resets the cursor to match the drop action the event now reports.
         */
        public void dragEnter(DragSourceDragEvent theEvent) {
            theEvent.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(theEvent.getDropAction()));
        }

        public void dragOver(DragSourceDragEvent theEvent) {
            theEvent.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(theEvent.getDropAction()));
        }
    }

    /**
     * Flavors are listed in argument order, repeats included; getTransferData asks the first
     * transferable that supports the flavor and returns null, not an exception, when none does.
     */
    private static Transferable combineFlavors(final Transferable... theTransferables) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                List<DataFlavor> flavorList = new ArrayList<DataFlavor>();
                for (Transferable transferable : theTransferables) {
                    flavorList.addAll(Arrays.asList(transferable.getTransferDataFlavors()));
                }
                return flavorList.toArray(new DataFlavor[flavorList.size()]);
            }

            public boolean isDataFlavorSupported(DataFlavor theFlavor) {
                for (Transferable transferable : theTransferables) {
                    if (transferable.isDataFlavorSupported(theFlavor)) {
                        return true;
                    }
                }
                return false;
            }

            public Object getTransferData(DataFlavor theFlavor)
                throws UnsupportedFlavorException, IOException {

                for (Transferable transferable : theTransferables) {
                    if (transferable.isDataFlavorSupported(theFlavor)) {
                        return transferable.getTransferData(theFlavor);
                    }
                }
                return null;
            }
        };
    }

    /**
     * getTransferData returns the package for any flavor asked; combineFlavors checks
     * isDataFlavorSupported before calling it.
     */
    public static Transferable wrapTransferPackage(final FileSetTransferPackage thePackage) {

        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{sFileSetEditorFlavor};
            }

            public boolean isDataFlavorSupported(final DataFlavor theFlavor) {
                return theFlavor.equals(sFileSetEditorFlavor);
            }

            public Object getTransferData(final DataFlavor theFlavor)
                throws UnsupportedFlavorException, IOException {
                return thePackage;
            }
        };
    }

    /**
     * Unwrap the package containing the editor we dragged from, if we dragged from an editor. If we
     * dragged from the file system, return null.
     */
    private static FileSetTransferPackage unwrapTransferPackage(Transferable theTransferable) {
        // A transferable without this flavor throws UnsupportedFlavorException under the
        // Transferable contract, and a combined transferable returns null, so drags from outside
        // an editor yield null either way.
        try {
            return (FileSetTransferPackage)theTransferable.getTransferData(sFileSetEditorFlavor);
        } catch (UnsupportedFlavorException e) {
            // shouldn't happen but we handle it by returning null
            return null;
        } catch (IOException e) {
            // shouldn't happen but we handle it by returning null;
            return null;
        }
    }

    /**
     * A record of one installed drag or drop: the component it is on, how to detach it, and its
     * drop targets, which are null for a drag record.
     */
    private interface SupportContext {
        Component getComponent();
        void uninstall();
        Map<Predicate<Point>,List<FileSetEditor>> getTargets();
    }
}
