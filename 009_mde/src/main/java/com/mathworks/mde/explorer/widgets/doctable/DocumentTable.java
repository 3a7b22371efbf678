/*
 * Shows the documents of the current DocumentContext listing in a sortable, groupable table and
 * keeps the table in step with the model. Every change to the table's rows goes to one
 * RequestAggregator as a GroupingTableTransaction, and the Combiner folds the queued ones into a
 * single transaction. That includes the clear and the streamed adds after a navigation, and the
 * add, remove and change notifications. Each navigation bumps a counter so that documents still
 * arriving from an older listing are dropped. Renames, including those of freshly created files,
 * first wait through runWhenIdle on the aggregator and then act on the event dispatch thread, so
 * row indexes already reflect queued changes.
 */
package com.mathworks.mde.explorer.widgets.doctable;

import com.mathworks.api.explorer.NewFileTemplate;
import com.mathworks.mde.explorer.ExplorerPrefs;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mde.explorer.widgets.grouptable.EditOnClickHandler;
import com.mathworks.mde.explorer.widgets.grouptable.Group;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTable;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableColumn;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableModel;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTablePair;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableTransaction;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableTransaction.Type;
import com.mathworks.mde.explorer.widgets.grouptable.RightClickSelectionHandler;
import com.mathworks.mde.explorer.widgets.grouptable.SelectOnTypeHandler;
import com.mathworks.mwswing.CellViewerUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Combiner;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestAggregator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.FocusManager;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A table-based view of the documents in the document model, with support for sorting and grouping. 
 */
public class DocumentTable extends GroupingTable<Document> {
    /**
     * Supplies the localized label for the loading progress task started on each navigation.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer"); //$NON-NLS-1$
    
    /**
     * Source of the listing being shown; its current DocumentList is re-read on every navigation.
     */
    private final DocumentContext fContext;
    private final WorkMonitor fWorkMonitor;
    /**
     * Single entry point for all row changes; pending transactions are merged by the Combiner
     * given in the constructor, and runWhenIdle callers wait on it.
     */
    private final RequestAggregator<GroupingTableTransaction<Document>> fAggregator;
    /**
     * Navigation generation number, incremented on the event dispatch thread by navigationChange;
     * asynchronous results tagged with an older value are ignored.
     */
    private int fNavigationCount;
    /**
     * Handle returned by installing the cell viewer; processMouseEvent needs it to adjust every
     * incoming mouse event.
     */
    private CellViewerUtils.Context fCellViewerContext;
    /**
     * Kept in a field so removeNotify can unregister the same instance that addNotify registered
     * with the global focus manager.
     */
    private final PropertyChangeListener fFocusOwnerListener;
    
    /**
     * Read once when the class loads, so a preference change only takes effect for the filter
     * after a restart.
     */
    private static final boolean NO_HIDING_FILES = ExplorerPrefs.NO_HIDING_FILES.getBoolean();

    /**
     * Create a new document table.
     * 
     * @param context  The document context whose current listing is shown.
     * @param workMonitor  Monitor used to report on long operations.
     * @param columns  The columns of the table.
     * @param pairs  Column pairs passed to the grouping model.
     */
    public DocumentTable(DocumentContext context, final WorkMonitor workMonitor, List<GroupingTableColumn<Document>> columns, List<GroupingTablePair<Document>> pairs) {
        // The grouping model is built from the caller's columns and pairs, while the layout
        // manager always comes from DocumentTableColumns.
        super(new GroupingTableModel<Document>(columns, pairs), DocumentTableColumns.getLayoutManager());

        // Don't show Apple's cruddy "._" files unless the user really wants them
        setFilter(null);

        // Must be assigned before navigationChange runs below, because that method starts a
        // progress task on it.
        fWorkMonitor = workMonitor;
        
        /*
         * Combine everything passed to us into a super-transaction. 
         */
        fAggregator = new RequestAggregator<GroupingTableTransaction<Document>>(
                new Combiner<GroupingTableTransaction<Document>, Runnable>() {
            // Receives every transaction queued since the last flush and wraps them in one
            // combined transaction, so several small updates apply to the table together.
            public GroupingTableTransaction<Document> combine(List<GroupingTableTransaction<Document>> transactions) {
                return new GroupingTableTransaction<Document>(transactions);
            }
        }, 100, true);
        
        fContext = context;
        // Loads the initial listing; this has to come after fAggregator, fWorkMonitor and fContext
        // are set, since navigationChange uses all three.
        navigationChange();
        fContext.addNavigationListener(new DocumentNavigationListener() {
			@Override
            public void navigationChange(DocumentList oldListing, DocumentList newListing) {
                // Ignores the two listings and reloads from fContext.getCurrent(), so the table
                // always shows whatever listing is current when the reload runs.
                DocumentTable.this.navigationChange();
			}
		});
        
        // Just pass along all add/remove/change notifications
        fContext.addChangeListener(new DocumentListListener() {
            // Structure changes of document lists are ignored; only per-document changes reach the
            // table.
            public void structureChanged(List<DocumentList> addedDocumentLists, List<DocumentList> removedDocumentLists, List<DocumentList> changedDocumentLists) { }

            public void documentsChanged(List<Document> addedDocuments, List<Document> removedDocuments, List<Document> changedDocuments) {
                // One transaction per notification, carrying adds first, then removes, then
                // changes, in the order the lists are given.
                GroupingTableTransaction<Document> transaction = new GroupingTableTransaction<Document>(DocumentTable.this);
                
                for (Document addedDocument : addedDocuments) {
                    transaction.add(Type.ADD, addedDocument);
                }
                
                for (Document removedDocument : removedDocuments) {
                    transaction.add(Type.REMOVE, removedDocument);
                }
                
                for (Document changedDocument : changedDocuments) {
                    transaction.add(Type.CHANGE, changedDocument);
                }
                
                // Queued rather than applied directly, so a burst of notifications can be merged
                // with other pending transactions.
                fAggregator.request(transaction);
            }
        });
        
        // Double-click to open
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A single click is left to the selection and edit-on-click handlers; only a
                // double click opens documents.
                if (MouseUtils.isDoubleClickEvent(e)) {
                    openSelectedDocuments();
                }
            }
        });
        
        /**
         * Disable the standard JTable "single-click to edit" behavior, since our custom editing
         * handler takes care of that for the particular case of the name column.
         */
        putClientProperty("JTable.autoStartsEdit", false); //$NON-NLS-1$
        
        // Type-ahead selection matches the typed characters against each document's name.
        new SelectOnTypeHandler<Document>(this, new Converter<Document, String>() {
            public String convert(Document source) {
                return source.getName();
            }
        });
        
        // The handler supplies a row index, which is routed through rename(int) so the edit waits
        // for pending changes like any other rename.
        new EditOnClickHandler<Document>(this, new ParameterRunnable<Integer>() {
            public void run(Integer argument) {
                rename(argument);
            }
        });
        
        // Created for their side effects on this table; the handler objects themselves are not
        // kept.
        new RightClickSelectionHandler(this);
        
        // Installed after the other mouse handlers; processMouseEvent relies on the returned
        // context existing for every later event.
        fCellViewerContext = CellViewerUtils.installCellViewer(this);

        /* If an editor is active (edit field active for rename) and focus moves to something
         * other than the table or its edit field, end the edit session: commit the edit,
         * or cancel it if it cannot be committed.
         */
        fFocusOwnerListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent arg0) {
                // A null new owner, as when focus leaves the application, leaves the edit open,
                // and focus moving into the editor's own text field does not end it; otherwise the
                // edit is committed, and cancelled only when stopCellEditing returns false.
                if (DocumentTable.this.isEditing() && (arg0.getNewValue() != null) && (arg0.getNewValue() != DocumentTable.this) &&
                        (arg0.getNewValue() != getEditorTextField()) && !getCellEditor().stopCellEditing()) {
                    getCellEditor().cancelCellEditing();
                }
            }
        };
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registered only while the table is in a displayable hierarchy, so the global focus
        // manager holds no reference to a table that has been removed.
        FocusManager.getCurrentManager().addPropertyChangeListener("focusOwner", fFocusOwnerListener); //$NON-NLS-1$
    }

    @Override
    public void removeNotify() {
        // Unregistered before super.removeNotify, mirroring addNotify, so no focus event reaches
        // the table after it has been detached.
        FocusManager.getCurrentManager().removePropertyChangeListener("focusOwner", fFocusOwnerListener); //$NON-NLS-1$
        super.removeNotify();
    }

    @Override
    protected void processMouseEvent(MouseEvent event) {
        // Let the cell viewer adjust the event first
        event = fCellViewerContext.adjustMouseEvent(event);
        
        // The possibly replaced event from the cell viewer, not the original, is what the table's
        // listeners receive.
        super.processMouseEvent(event);
    }

    /**
     * Obtain a reference to the current document context.
     * 
     * @return the current context.
     */
    public DocumentContext getContext() {
        return fContext;
    }
	
    /**
     * Do a rename operation on the given new directory.
     * 
     * @param argFile  The file to be renamed.
     */
    public void renameNewDirectory(Document argFile) {
        // Same flow as a new file, but with no template to run after the name is committed.
        renameNewFile(argFile, null);
    }

    /**
     * Do a rename operation on the given new file. When renaming completes, run the new file template on it.
     * 
     * @param argFile The file to be renamed.
     * @param argTemplate Template to run on file after rename completes. May be null.
     */
    public void renameNewFile(final Document argFile, final NewFileTemplate argTemplate) {
        // Waits for queued transactions so the new document already has a row before its group and
        // row index are looked up.
        runWhenIdle(new Runnable() {
            public void run() {
                GroupingTableModel<Document> model = getGroupingModel();
                Group<Document> group = model.getGroup(argFile);
                // A document inside a collapsed group has no visible row, so the group is expanded
                // first; a null group means the document is not grouped and nothing is toggled.
                if (group != null && ! model.isGroupVisible(group)) {
                    model.toggle(group);
                }
                
				// A negative index means the document is not in the table, for example when the
				// filter hides it, and then no rename starts.
				int row = model.rowIndexOf(argFile);
				if (row >= 0) {
					scrollRectToVisible(getCellRect(row, 1, true));
					rename(row);
					
					// The template callback is registered only after rename has queued the edit,
					// and receives the document as it is after the edit.
					if (argTemplate != null) {
						model.runAfterNextEdit(new ParameterRunnable<Document>() {
							public void run(Document editedDocument) {
								try {
                                    // Nothing is written if the edit produced no document, or if
                                    // the document has no file on disk.
                                    if (editedDocument != null && editedDocument.exists() && 
                                            editedDocument.getFile() != null) {
                                        DocumentManager.updateNewFile(editedDocument, argTemplate);
                                    }
                                } catch (IOException ioe) {
                                    // An IOException while writing the template is logged and not
                                    // shown to the user; the rename itself has already happened.
                                    Log.logException(ioe);
                                }
                            }
						});
					}
				}
            }
        });
    }
    
    @Override
    public void setFilter(final Predicate<Document> argFilter) {
        // Any filter set, including null, is wrapped so that the hidden-file rule always applies
        // in addition to the caller's predicate.
        super.setFilter(new Predicate<Document>() {
            // Example on a Macintosh with the preference off: "._notes.txt" is rejected,
            // "notes.txt" goes on to argFilter, and a document with a null name is never hidden by
            // this rule. With argFilter null, everything else is accepted.
            public boolean accept(Document item) {
                // Don't show Apple's cruddy "._" files unless the user really wants them
                return (NO_HIDING_FILES || !PlatformInfo.isMacintosh() || item.getName() == null || !item.getName().startsWith("._")) && ((argFilter == null) ? true: argFilter.accept(item)); //$NON-NLS-1$
            }
        });
    }

    public void rename(Document document) {
        // A document with no row gives a negative index, which is passed on unchanged to
        // rename(int).
        rename(getGroupingModel().rowIndexOf(document));
    }
    
    public void rename(final int argRow) {
        // Deferred until the aggregator is idle so that argRow still points at the intended row
        // after pending transactions apply.
        fAggregator.runWhenIdle(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        DocumentTable.this.getSelectionModel().setSelectionInterval(argRow, argRow);
                        // The NAME column is looked up through the model and converted to a view
                        // index, so the edit targets it wherever the user has moved or hidden
                        // columns.
                        int column = DocumentTable.this.convertColumnIndexToView(getGroupingModel().getVisibleColumnIndex(DocumentTableColumns.NAME.getColumn()));
                        DocumentTable.this.editCellAt(argRow, column);
                        final JTextField field = DocumentTable.this.getEditorTextField();
                        // The editor field receives focus, so the focus-owner listener treats the
                        // move as staying inside the table and does not end the edit.
                        field.requestFocus();
                        // The selection is set in a later event, after the editor has been
                        // installed and has received focus.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Selects the base name only. For "report.txt", pos is 6 and
                                // "report" is selected with the caret at 6. For "a.b.m", pos is 3
                                // and "a.b" is selected. For ".bashrc", pos is 0, so nothing is
                                // selected and the caret sits at the start.
                                int pos = field.getText().lastIndexOf(".");               //$NON-NLS-1$
                                if (pos == -1) {
                                    // Just select everything.
                                    field.setCaretPosition(field.getText().length());
                                    field.selectAll();
                                } else {
                                    field.setCaretPosition(pos);
                                    field.setSelectionStart(0);
                                    field.setSelectionEnd(pos);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void navigationChange() {
        // Holder carries the generation number out of the first runnable into the callbacks,
        // because the anonymous classes can only capture final locals.
        final Holder navigationCountAtStart = new Holder();
        
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                clearSelection();
            
                // Bumping the counter here makes every receiver from an earlier navigation stale
                // before the new listing is requested.
                ++fNavigationCount;
                navigationCountAtStart.set(fNavigationCount);
                
                GroupingTableTransaction<Document> clear = new GroupingTableTransaction<Document>(DocumentTable.this);
                // The clear goes through the aggregator like any other change, so it is ordered
                // ahead of the adds queued below.
                clear.add(Type.CLEAR);
                fAggregator.request(clear);

                // The task stays open until the asynchronous listing calls finished().
                final WorkMonitor.Task task = fWorkMonitor.startTask(sRes.getString("progress.loading"), true); //$NON-NLS-1$
                
                // Documents arrive one at a time through receive, possibly off the event dispatch
                // thread.
                fContext.getCurrent().getDocumentsAsynchronously(new AsyncReceiver<Document>() {
                    @Override
                    public boolean receive(final Document x) {
                        // Make sure "add" operations are done on the AWT thread
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skip the add if another navigation has started since this one
                                if (fNavigationCount == ((Integer) navigationCountAtStart.get()).intValue()) {
                                    GroupingTableTransaction<Document> add = new GroupingTableTransaction<Document>(DocumentTable.this);
                                    add.add(Type.ADD, x);
                                    fAggregator.request(add);
                                }
                            }
                        });

                        // Returns false once a newer navigation has started, telling the producer
                        // this receiver is no longer current.
                        return fNavigationCount == ((Integer) navigationCountAtStart.get()).intValue();
                    }

                    @Override
                    public void finished() {
                        // Ends the loading task for this navigation, whether or not its documents
                        // were dropped as stale.
                        task.finished();
                    }
                });
            }
        });
    }

    public void openSelectedDocuments() {
        List<Document> selectedDocuments = getSelectedItems();
        // With nothing selected, no task is started and nothing is opened.
        if (selectedDocuments.size() == 0) {
            return;
        }
        
        Document down = null;
        if (selectedDocuments.size() == 1) {
            down = selectedDocuments.get(0);
        }
        
        // A single selection names the document in the progress text, while two or more use the
        // generic multiple-document text.
        String description = (down != null)? MessageFormat.format(ExplorerResources.getString("progress.open"), down.getName()): ExplorerResources.getString("progress.open.multiple"); //$NON-NLS-1$ //$NON-NLS-2$
        final WorkMonitor.Task openApp = fWorkMonitor.startTask(description, true);
        // The selection is read again at this point, and every opened document is accepted; only
        // finished() is used, to close the progress task.
        DocumentActionManager.openDocuments(getSelectedItems(), new AsyncReceiver<Document>() {
            @Override
            public boolean receive(Document item) {
                return true;
            }

            @Override
            public void finished() {
                openApp.finished();
            }
        });
    }
    
    /**
     * Run the given code when no further changes are in progress.
     * 
     * @param argCode  Code to run.
     */
    public void runWhenIdle(final Runnable argCode) {
        // argCode always runs on the event dispatch thread, even when the aggregator reports idle
        // from another thread.
        fAggregator.runWhenIdle(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(argCode);
            }}
        );
    }
}
