/*
 * Moves and copies explorer documents by drag and drop or by cut, copy and paste. wrap packages
 * outgoing documents both as a plain file list and as a TransferDocumentGroup that remembers the
 * list they came from. accept decides from the drop target and the dragged files whether a drop is
 * allowed. transfer then unwraps the data, preferring the group, and asks DocumentActionManager to
 * move or copy into the target list. accept and transfer both call convertToTargetDocumentList, so
 * they resolve the same target for a given document.
 */
package com.mathworks.mde.explorer.datatransfer;

import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.widgets.doctable.DocumentTable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.SendHandler;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.Transfer;
import com.mathworks.mde.explorer.widgets.grouptable.transfer.TransferUtils;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.AsyncReceiver;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

public class FileTransferHandler implements SendHandler<Document>, ReceiveHandler<Document> {
  /**
   * Flavor for a TransferDocumentGroup passed by reference inside the same JVM, so the source list
   * is available only to transfers within this process; other applications see just the file list.
   */
  public static final DataFlavor sTransferDocumentGroupFlavor;

  static {
    try {
      sTransferDocumentGroupFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType +
                                                    ";class=com.mathworks.mde.explorer.datatransfer.TransferDocumentGroup");
    } catch (Exception e) {
      // A failure to build the flavor is rethrown unchecked, which fails initialization of this
      // class.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Any selection may be sent; the checks happen on the receiving side, in the other accept.
   */
  public boolean accept(List<Document> iTransferSet) {
    return true;
  }

  public boolean moveByDefault() {
    return true;
  }

  public boolean supportsMove() {
    return true;
  }

  public boolean supportsCopy() {
    return true;
  }

  /**
   * Offers two flavors at once: the file list lets other programs receive the files, and the local
   * group lets transfer here find the source list that a move needs.
   */
  public Transferable wrap(GroupingTable<Document> iSourceTable, List<Document> iToTransfer,
                           boolean iIsDragGesture) {
    DocumentContext context = Explorer.getInstance().getCurrentContext();
    List<File> files = DocumentUtils.documentsToFiles(iToTransfer);
    return TransferUtils.combineFlavors(MJDataFlavor.encodeJavaFileListFlavor(files.toArray(new File[files.size()])),
                                        // The current context is taken as the source list.
                                        new MJTransferable(new TransferDocumentGroup(context.getCurrent(), iToTransfer),
                                                           sTransferDocumentGroupFlavor));
  }

  public boolean accept(Document iToDocument, Transfer iTransfer, boolean iIsDropGesture) {
    DocumentList targetDocumentList = convertToTargetDocumentList(iToDocument);

    // Don't accept anything if there is no target list
    if (targetDocumentList == null)
      return false;

    // Don't accept anything but files, e.g. no actions or variables.
    if (!iTransfer.isDataFlavorAvailable(MJDataFlavor.javaFileListFlavor))
      return false;

    // Dropping a folder onto itself sets hasCircularReference. Dragging files onto the directory
    // they already sit in sets transferContainsAnyChildren, which blocks them when this is a
    // drop gesture.
    boolean receiverIsProject = DocumentUtils.getProject(iToDocument) != null;
    boolean receiverIsDirectory = DocumentUtils.isDirectory(targetDocumentList);
    boolean targetIsProjectTable = targetDocumentList.equals(DocumentManager.getProjectList());
    // Files without a parent, such as roots, are skipped by both this check and the children
    // check.
    boolean hasCircularReference = transferContains(targetDocumentList, iTransfer);
    boolean transferContainsAnyChildren = transferContainsAnyChildren(targetDocumentList, iTransfer);
    boolean transferContainsOnlyProjects = transferContainsAllProjects(iTransfer);

    // Targets that are not a directory or project, circular references and children
    // with a drop gesture are only accepted by the project table, and only for project files.
    if ((!receiverIsDirectory && !receiverIsProject) || hasCircularReference
        || (transferContainsAnyChildren && iIsDropGesture))
      return targetIsProjectTable && transferContainsOnlyProjects;

    // Example: dragging /a/x.m onto folder /b gives a directory receiver, no circular reference
    // and no children of /b, so the drop is accepted whatever the file types.
    return true;
  }

  @SuppressWarnings("unchecked")
  public void transfer(GroupingTable<Document> iSourceTable, Document iReceiver, Transfer iTransfer, boolean iIsDropGesture, boolean iIsAlt) {
    DocumentContext context = Explorer.getInstance().getCurrentContext();
    DocumentList targetDocumentList = convertToTargetDocumentList(iReceiver);
    assert (targetDocumentList != null);

    // When the target is the list currently shown, the results are selected in the source table as
    // they arrive; otherwise DummyReceiver discards them.
    boolean selectOnFinish = Explorer.getInstance().
        getCurrentContext().getCurrent().equals(targetDocumentList);

    TransferDocumentGroup documentList = null;
    // The local group is preferred because it carries the source list that move needs.
    if (iTransfer.isDataFlavorAvailable(sTransferDocumentGroupFlavor)) {
      documentList = (TransferDocumentGroup) iTransfer.getTransferData(sTransferDocumentGroupFlavor);
    }

    if (documentList == null) {
      List<File> files = (List<File>) iTransfer.getTransferList(MJDataFlavor.javaFileListFlavor);
      // Data from outside this JVM carries only files; they are turned into documents and the
      // group gets a null source list.
      documentList = new TransferDocumentGroup(null, DocumentUtils.filesToDocumentsSynchronously(files));
    }
    AsyncReceiver<Document> documentReceiver = selectOnFinish
                                               ? new SelectOnFinishReceiver((DocumentTable) iSourceTable)
                                               : new DummyReceiver();

    // A drop gesture moves the documents unless the shown list is the project list; paste, and any
    // drop while the project list is shown, copy instead.
    boolean isCutAndPaste = iIsDropGesture
                            && !context.getCurrent().equals(DocumentManager.getProjectList());

    if (isCutAndPaste) {
      DocumentActionManager.move(targetDocumentList, documentList.getSourceList(),
                                 documentList.getDocuments(), documentReceiver);
    } else
      DocumentActionManager.copy(targetDocumentList, documentList.getDocuments(), documentReceiver);
  }

  /**
   * Ignores each document and returns true to keep receiving.
   */
  private static class DummyReceiver extends AsyncReceiver<Document> {
    public boolean receive(Document empty) {
      return true;
    }
  }

  /**
   * Selects each document as it arrives; iIndex counts documents handled so far, so only the first
   * one clears the previous selection.
   */
  private static class SelectOnFinishReceiver extends AsyncReceiver<Document> {
    private int iIndex;
    private final DocumentTable iTable;

    SelectOnFinishReceiver(DocumentTable iTable) {
      this.iTable = iTable;
    }

    /**
     * Returns true so the sender goes on delivering documents; the selection itself is deferred
     * through the table's runWhenIdle.
     */
    public boolean receive(final Document document) {
      iTable.runWhenIdle(new Runnable() {
        public void run() {
          // Clear the old selection before the first received document is selected.
          if (iIndex == 0)
            iTable.clearSelection();
          iIndex++;
          final int row = iTable.getGroupingModel().rowIndexOf(document);
          // Negative row indices are skipped, but the counter has already advanced, so a later
          // document will not clear the selection.
          if (row > -1)
          {
            iTable.getSelectionModel().addSelectionInterval(row, row);
            Rectangle source = iTable.getVisibleRect();
            Rectangle rowTarget = iTable.getCellRect(row, 0, true);
            // Scrolls only vertically: the rectangle keeps the view's current x and width and
            // takes the row's y and height, so the horizontal position stays put.
            iTable.scrollRectToVisible(new Rectangle((int) source.getX(), (int) rowTarget.getY(),
                                                     (int) source.getWidth(), (int) rowTarget.getHeight()));
          }
        }
      });
      return true;
    }
  }

  /**
   * Returns true when the target is a directory and some dragged file equals that directory's
   * file; a non-directory target always gives false.
   */
  private static boolean transferContains(DocumentList iTarget, Transfer iTransferData) {
    if (DocumentUtils.isDirectory(iTarget)) {
      File targetFile = DocumentUtils.getFile(iTarget);
      @SuppressWarnings("unchecked")
      List<File> files = (List<File>) iTransferData.getTransferList(MJDataFlavor.javaFileListFlavor);
      if (files != null) {
        for (File file : files) {
          if (file.getParentFile() == null)
            continue;
          if (file.equals(targetFile)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Resolves where a drop lands: with no document, or onto a plain file, it is the list currently
   * shown; a project maps to its contents and a directory to its own list. Projects are tested
   * before directories.
   */
  private static DocumentList convertToTargetDocumentList(Document iTargetDocument) {
    if (iTargetDocument == null)
      return Explorer.getInstance().getCurrentContext().getCurrent();
    else if (DocumentUtils.getProject(iTargetDocument) != null)
      return DocumentUtils.getProjectContents(DocumentUtils.getProject(iTargetDocument));
    else if (DocumentUtils.isDirectory(iTargetDocument.getFile()))
      return DocumentUtils.getDirectory(iTargetDocument.getFile());
    else
      return Explorer.getInstance().getCurrentContext().getCurrent();
  }

  /**
   * Like transferContains, but compares each file's parent, so it is true when any dragged file
   * already sits directly in the target directory.
   */
  private static boolean transferContainsAnyChildren(DocumentList iTarget, Transfer iTransferData) {
    if (DocumentUtils.isDirectory(iTarget)) {
      File targetFile = DocumentUtils.getFile(iTarget);
      @SuppressWarnings("unchecked")
      List<File> files = (List<File>) iTransferData.getTransferList(MJDataFlavor.javaFileListFlavor);
      if (files != null) {
        for (File file : files) {
          if (file.getParentFile() == null)
            continue;
          if (file.getParentFile().equals(targetFile)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * True only when every dragged file is a non-directory whose name ends with the project
   * extension; a missing or empty file list also gives true.
   */
  private static boolean transferContainsAllProjects(Transfer transfer) {
    @SuppressWarnings("unchecked")
    List<File> files = (List<File>) transfer.getTransferList(MJDataFlavor.javaFileListFlavor);
    if (files != null) {
      for (File file : files) {
        if (DocumentUtils.isDirectory(file))
          return false;
        else if (!file.getName().endsWith(DocumentManager.getProjectFileExtension()))
          return false;
      }
    }
    return true;
  }
}
