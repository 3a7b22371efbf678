package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Editor for the condition (predicate) table. Model columns 0 to 2 are fixed mark and description
 * columns and condition columns start at 3. The last model row holds action references. Model
 * column 0 is shown in a separate row header table, so the main table's column model is shifted by
 * one.
 */
class PredicateTableEditor {
	// selected row / column
	private int _selectedRow = -1;
	private int _selectedCol = -1;

	// focus row / column
	private int _focusRow = -1;
	private int _focusCol = -1;

	// copy mode
	protected final static int COPY_MODE_CELL = 0;
	protected final static int COPY_MODE_ROW = 1;
	protected final static int COPY_MODE_COLUMN = 2;

	/**
	 * Holds one cell, row or column, as given by cpMode. It is also set from outside through
	 * setCopyModeBuffer.
	 */
	private String[] cpBuffer = null;
	private int cpMode = -1;

	// GUI components
	private JLabel titleLabel;
	private JPanel editorPanel;
    private JPanel titlePanel;
	private MJTable predTbl;  
	private MJTable predTblRowHeader;
	private PredicateTableModel predTblMdl;  
	private PredicateTablePopupMenu popupMenu;
	private TruthTableEditor truthTable;
	private boolean isActive = false;

    private MJScrollPane scrollPane;
	
	// key mouse event listener and handler
    private boolean keyListening = false;
    private boolean scrollBarListening = false;
    private TableAdjustmentListener scrollBarListener = null;
	private TruthTableCellKeyHandler keyHandler = null;
    
	// resource bundle
	private static ResourceBundle res = null;
	static {
		// Loaded when the class is initialized. A missing bundle makes class loading fail instead
		// of failing at first use.
		res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable"); 
	}

	/**
	 * The model is created before initializeEditor because both tables are built on it.
	 * setTruthTable must be called before user interaction, since the listeners and most
	 * operations dereference truthTable.
	 */
	public PredicateTableEditor() {
        predTblMdl = new PredicateTableModel();
        this.initializeEditor();
	}

    public PredicateTableEditor(int nRows, int nCols) {    
        predTblMdl = new PredicateTableModel(nRows, nCols);
        this.initializeEditor();    
    }

    public PredicateTableEditor(String[][] data) {
        predTblMdl = new PredicateTableModel(data);
        this.initializeEditor();
    }

	// set up mouse listener to detect focus change
	private void setTableListeners() {
        
        // This also creates scrollBarListener, which setTruthTable dereferences later.
        this.setScrollBarListeners();
        
		// mouse listener
		MouseAdapter mouseListener = new MouseAdapter () {
			public void mousePressed(MouseEvent event) {

				// if user clicks on predicate table it becomes the active table
				truthTable.setActiveTable(0);

				if(predTbl.isEnabled()) {
					// terminate editing (but the last edit is still in buffer) 
					stopEditing();
				}
			}
		};
		
		// add mouse listener to the table header
		JTableHeader tableHeader = predTbl.getTableHeader();
		tableHeader.addMouseListener(mouseListener); 
		
		// add a column header mouse listener for resizing a column
		ColumnHeaderMouseInputListener colHdrMouseInputListener = 
					new ColumnHeaderMouseInputListener(this);
		tableHeader.addMouseListener(colHdrMouseInputListener);
		tableHeader.addMouseMotionListener(colHdrMouseInputListener);

		// add mouse listener to the editor panel					                 
		editorPanel.addMouseListener(mouseListener);

        // double click on editor panel toggles the divider location
        editorPanel.addMouseListener( new MouseAdapter () {
            public void mouseClicked(MouseEvent me) {
                if(me.getClickCount() > 1) {
                    // resize the divider to make table full screen  
                    if(truthTable.getDividerLocation() < truthTable.getMaximumDividerLocation())
                        truthTable.setDividerLocationRelative(1.0);
                    else
                        truthTable.resumeLastDividerLocation();                        
                }                                		
            }   
        });
		predTbl.addMouseListener(mouseListener);

		// mouse listener to set focus: triggered by a plain left click
		predTbl.addMouseListener( new MouseAdapter() {
			public void mousePressed(MouseEvent me) { 
				int modifiers = me.getModifiers();
                // The modifiers must equal BUTTON1_MASK exactly, so a left click with Shift or
                // Ctrl held does not move the focus.
                if(modifiers==InputEvent.BUTTON1_MASK) {
					int row = predTbl.rowAtPoint(me.getPoint());  
					int col = predTbl.columnAtPoint(me.getPoint());  
					// rowAtPoint and columnAtPoint return -1 outside the cells, and such a click
					// clears the focus. col is a view index here, while the focus is stored in
					// model terms.
					if((col >= 0) && (row >= 0) && predTbl.isCellEditable(row, col)) {             
						int col_model =transformColumnNumberToTableModel(col); 
						setFocus(row, col_model);
						if(predTbl.isEnabled())
							predTbl.editCellAt(row, col);
					}   
					else {
						clearFocus();
					}                    
				}                
			}
		});        

		// row header mouse listener
		RowHeaderMouseInputListener rowHdrMouseInputListener = 
				new RowHeaderMouseInputListener(this);

		predTblRowHeader.addMouseListener(mouseListener);
		predTblRowHeader.addMouseListener(rowHdrMouseInputListener);
		predTblRowHeader.addMouseMotionListener(rowHdrMouseInputListener);
	}

	/**
	 * The row header table shows only model column 0. Its viewport is as wide as that column, and
	 * its header fills the upper left corner so both headers line up.
	 */
	public void setRowHeaderTable() {
		TableColumnModel rowHeaderColumnModel = predTblMdl.getRowHeaderColumnModel();    	               
		TableColumn rowHeaderColumn = rowHeaderColumnModel.getColumn(0);    	
		predTblRowHeader.setPreferredScrollableViewportSize(new Dimension(rowHeaderColumn.getPreferredWidth(),0));
		scrollPane.setRowHeaderView(predTblRowHeader);
		scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, predTblRowHeader.getTableHeader());
		predTbl.revalidate();
	}

	// set table (including icon, plain text etc properties)
	private void setTableProperties() {
		// create columns from model
		predTbl.setAutoCreateColumnsFromModel(false);
		predTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		predTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// create columns from model
		predTblRowHeader.setAutoCreateColumnsFromModel(false);

		predTblRowHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		predTblRowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		predTblRowHeader.getTableHeader().setReorderingAllowed(false);

        // Both tables must use the same row height, or the row header drifts out of line with the
        // body.
        predTbl.setRowHeight(55);
        predTblRowHeader.setRowHeight(55);

		predTbl.getTableHeader().setReorderingAllowed(false);
	}

    // construct panel and initialize table
    private void initializeEditor() {
        // create borderlayout panel
        editorPanel = new JPanel(new BorderLayout());

        titlePanel = new JPanel(new BorderLayout());
        
        // Left-button drags are consumed so that dragging does not extend the selection across
        // cells.
        predTbl = new MJTable(predTblMdl) {
            // overwrite processMouseMotionEvent() function to disable dragging cells with the left button pressed
            public void processMouseMotionEvent(MouseEvent e) {
                if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) { 
                    e.consume(); 
                    return;     
                }     
                super.processMouseMotionEvent(e);                
            }            
        };


        predTbl.setName("PredicateTable");
        predTbl.setGridColor(TruthTableColors.grid);

        // Shares predTblMdl with predTbl but gets a different column model, so it shows only the
        // header column.
        predTblRowHeader = new MJTable(predTblMdl) {
            // disable focus for row header table
            public boolean isFocusTraversable() {
                return false;
            }
        };

        predTbl.setColumnModel(predTblMdl.getColumnModel());
        predTblRowHeader.setColumnModel(predTblMdl.getRowHeaderColumnModel());

        // create scroll pane with internal table
        scrollPane = new MJScrollPane(predTbl);
        scrollPane.getViewport().setBackground(TruthTableColors.editBackground);
        scrollPane.setPreferredSize(new Dimension(600,200));

        // create title		
        titleLabel = new JLabel(res.getString("truthTable.ConditionTableTitle")) {
            public boolean isManagingFocus() {
                return true;
            }
        };

        titleLabel.setVerticalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        titleLabel.setFont(new Font("Helvetica", Font.BOLD, 13)); // use slightly bigger font for title

        // layout components
        titlePanel.add(titleLabel, BorderLayout.WEST);

        editorPanel.add(titlePanel, BorderLayout.NORTH);
        editorPanel.add(scrollPane, BorderLayout.CENTER);

        // Properties are set before listeners. setRowHeaderTable needs scrollPane and
        // predTblRowHeader, which exist by this point.
        this.setTableProperties();
        this.setTableListeners();
        this.setRowHeaderTable();
        // initialize popup menu
        popupMenu = new PredicateTablePopupMenu(this);        
    }

    // just re paint the table
    public void repaint() {
        predTbl.repaint();
    }

	// listener for delete row / column button
	public void deleteRowColumnListener() {
		// Row and column selection exclude each other (rowSelected and columnSelected reset the
		// other index), so at most one branch runs.
		if(_selectedCol >= 0) {
			deleteColumn(_selectedCol, true);
		}
		if(_selectedRow >= 0) {
			deleteRow(_selectedRow, true);
		}
	}

	// listener for move up row button
	public void upRowListener() {
		// bring the selected row up
		if(_selectedRow > 0) {
			moveRow(_selectedRow, _selectedRow - 1, true);		
		}
	}

	// listener for move down row button       
	public void downRowListener() {
		// bring the selected row down
		if(_selectedRow < predTblMdl.getRowCount() - 2) {
			// rowCount - 2 is the last movable row, because the action reference row cannot move.
			// With no selection (-1), moveRow rejects the negative index.
			moveRow(_selectedRow, _selectedRow + 1, true);
		}
	}

	// listener for move left column button
	public void moveColumnLeftListener() {
		// bring the selected column left
		if(_selectedCol > 3) {
			// Column 3 is the first condition column, so it cannot move further left.
			moveColumn(_selectedCol, _selectedCol - 1, true);			
		}
	}   

	// listener for move right column button
	public void moveColumnRightListener() {
		// bring the selected column right
		if(_selectedCol < predTblMdl.getColumnCount() - 1) {
			moveColumn(_selectedCol, _selectedCol + 1, true);      
		}
	}   	

	// listener for compaction button
	public void compactionListener() {
		// do compaction
		makeCompact(true);
	}

	// listener for add column button
	public void addColumnListener() {
		// add a new column to the right
		addColumn(predTblMdl.getColumnCount(), true); // added beyond the existence column
	}

	// listener for add row button
	public void addRowListener() {
		// add a new row at the end
		addRow(predTblMdl.getRowCount() - 1, true);  // added before action reference row                    
	}

	// add a row
	public void addRow(int row, boolean isRegisterUndo) { 

		// Model changes in this class are made with the dirty listener detached. The Stateflow
		// side is then updated explicitly through updateSf* calls.
		truthTable.removeModelDirtyListener();
		// An index equal to the action reference row appends, which keeps that row last.
		if(row == predTblMdl.getRowCount() - 1) {
			predTblMdl.addRow();
		}
		else {
			predTblMdl.addRow(row);
		}
		truthTable.addModelDirtyListener();

		// clear focus for now...
		clearFocus();

		// scroll to newly add row
		scrollRowToVisible(row, 0, 26); 

		// update corresponding row in truth table
		truthTable.updateSfAdd(0, 0, row, null); 

		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(2, 0, 0, row, null);
		}
	}

	public void addColumn(int col, boolean isRegisterUndo) {

		// A horizontal margin is used only for an insert in the middle. An appended column scrolls
		// with none.
		int defaultSize = 0; 
		truthTable.removeModelDirtyListener();
		if(col == predTblMdl.getColumnCount()) {
			predTblMdl.addColumn();  
		} 
		else { 
			// insert into the middle
			defaultSize = 16;
			predTblMdl.addColumn(col);
		}
		truthTable.addModelDirtyListener();

		// clear focus for now...
		clearFocus();
		// scroll to newly add column
		scrollColumnToVisible(col, 0, defaultSize);            
		// update corresponding column in truth table
		truthTable.updateSfAdd(0, 1, col - 1, null);

		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(2, 0, 1, col, null);
		}
	}

	public void deleteRow(int row, boolean isRegisterUndo) {
		String[] deletedRow = null;       

		scrollRowToVisible(row, 0);

		if(isRegisterUndo) { 
			// keep a copy of current row data content before deleting it
			deletedRow = predTblMdl.getRowData(row); 
		}

		truthTable.removeModelDirtyListener();
		predTblMdl.deleteRow(row);
		truthTable.addModelDirtyListener();

		// clear focus for now...
		clearFocus();
		truthTable.updateSfDelete(0, 0, row);

		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(3, 0, 0, row, deletedRow);
		}
	}

	public void deleteColumn(int col, boolean isRegisterUndo) {
		String[] deletedCol = null;

		scrollColumnToVisible(col, 0);

		if(isRegisterUndo) {
			// keep a copy of current column content before deleting it
			deletedCol = predTblMdl.getColumnData(col); 
		}

		truthTable.removeModelDirtyListener();
		predTblMdl.deleteColumn(col);
		truthTable.addModelDirtyListener();

		// clear focus for now...
		clearFocus();
		truthTable.updateSfDelete(0, 1, col - 1);

		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(3, 0, 1, col, deletedCol);
		}
	}

	// paste a row to the given row index
	public void pasteRow(String[] rowBuffer, int row, boolean isRegisterUndo) {
		String[] newRow;

		truthTable.removeModelDirtyListener();            
		// A paste inserts a new row at this index and pushes the existing row down. It does not
		// overwrite.
		predTblMdl.addRow(row);    
		predTblMdl.setRow(rowBuffer, row);
		truthTable.addModelDirtyListener();

		// clear focus for now...
		clearFocus();            
		scrollRowToVisible(row, 0, 26);

		// get current row data
		newRow = predTblMdl.getRowData(row);

		truthTable.updateSfAdd(0, 0, row, newRow);
		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(2, 0, 0, row, newRow);
		}
	}
	
	// paste a column to the given column index
	public void pasteColumn(String[] colBuffer, int col, boolean isRegisterUndo) {
		String[] newCol;
		
		truthTable.removeModelDirtyListener();                        
		predTblMdl.addColumn(col);
		predTblMdl.setColumn(colBuffer, col);
		truthTable.addModelDirtyListener();

		// clear focus for now...
		clearFocus();            
		scrollColumnToVisible(col, 0, 16);
		
		// get new column data
		newCol = predTblMdl.getColumnData(col); 
		
		truthTable.updateSfAdd(0, 1, col - 1, newCol);
		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(2, 0, 1, col, newCol);
		}	
	}

	
	// move a row 
    public void moveRow(int row, int newRow, boolean isRegisterUndo) {
    	// do not move action reference row         
        if(row == newRow || row < 0 || newRow < 0 ||
                row >= predTbl.getRowCount()-1 || newRow >= predTbl.getRowCount()-1)
            return;

        // need to keep a copy the height of the all rows between row and newRow
        int delta = (row<newRow)?1:-1;
        // Heights for the rows from row through newRow follow their data. Example: row=1, newRow=3
        // gives heights = {h2, h3, h1}, so after the move rows 1 to 3 get the old heights of rows
        // 2, 3 and 1.
        int[] heights = new int[(newRow-row)*delta+1];
        heights[heights.length-1] = predTbl.getRowHeight(row);
        for(int i=row;i!=newRow; i+=delta) {
            heights[(i-row)*delta] = predTbl.getRowHeight(i+delta);
        }

        truthTable.removeModelDirtyListener();   
        predTblMdl.moveRow(row, newRow);                        
        truthTable.addModelDirtyListener();        

        // safeSetRowHeight applies the 30 pixel minimum and the fixed height of the last row.
        for(int i=row;i!=newRow+delta; i+=delta) {
            safeSetRowHeight(i, heights[(i-row)*delta]);
        }

        // The moved row stays selected at its new index.
        rowSelected(newRow);
        scrollRowToVisible(_selectedRow, 0); // show selected row       

        // update SF data
        truthTable.updateSfMove(0, 0, row, newRow);
        	
        if(isRegisterUndo) {
            // add undo entry            
            truthTable.getUndoStack().register(6, 0, 0, row, newRow);
        }
    }
    
	// move a column 
	public void moveColumn(int col, int newCol, boolean isRegisterUndo) {
        // need to save the width of all those columns that will be moved
		if(col == newCol || col < 3 || newCol < 3 ||
		   col >= predTblMdl.getColumnCount() || newCol >= predTblMdl.getColumnCount())
		   	return;
		   	
		TableColumnModel predTblColModel = predTbl.getColumnModel();   	
		int delta = (col<newCol)?1:-1;
		// Widths are indexed like heights in moveRow, but read through the column model (col - 1).
		int[] widths = new int[(newCol-col)*delta+1];
		// store width into this array
		widths[widths.length-1] = predTblColModel.getColumn(transformColumnNumberToColumnModel(col)).getWidth();
		for(int i=col;i!=newCol; i+=delta) {
			widths[(i-col)*delta] = predTblColModel.getColumn(transformColumnNumberToColumnModel(i+delta)).getWidth();            
		}

		truthTable.removeModelDirtyListener();   
		predTblMdl.moveColumn(col, newCol);                        
		truthTable.addModelDirtyListener();
		
		for(int i=col;i!=newCol+delta; i+=delta) {
			// setPreferredWidth is used because auto resize is off. This restores the widths
			// captured before the model move.
			predTblColModel.getColumn(transformColumnNumberToColumnModel(i)).setPreferredWidth(widths[(i-col)*delta]);
		}
		
		columnSelected(newCol);      	        

		scrollColumnToVisible(_selectedCol, 0); // show selected column
		
		truthTable.updateSfMove(0, 1, col - 1, newCol - 1);

		if(isRegisterUndo) {
			// add undo entry            
			truthTable.getUndoStack().register(6, 0, 1, col, newCol);
		} 
	}
	
    /**
     * Re-inserts empty rows and columns at indices recorded by makeCompact. The whole array is
     * then pushed to Stateflow instead of cell by cell.
     */
    public void unCompact(String[] indexRow, String[] indexCol) {

        truthTable.removeModelDirtyListener();

        if(indexRow != null) {
            // Each recorded index is relative to the table after the earlier deletions, so
            // replaying backwards restores the original positions. Example: empty rows 1 and 3 are
            // recorded as "1","2". Inserting at 2 and then at 1 makes rows 1 and 3 empty again.
            for(int i = indexRow.length - 1; i >= 0; i--) { // must add in reverse order
                int row = Integer.parseInt(indexRow[i]);
                predTblMdl.addRow(row);
            }
        }

        if(indexCol != null) {
            for(int i = indexCol.length - 1; i >= 0; i--) { // must add in reverse order
                int col = Integer.parseInt(indexCol[i]);
            	predTblMdl.addColumn(col);
            }
        }

        truthTable.addModelDirtyListener();

        // clear focus for now...
        clearFocus();
        truthTable.updateSfArray(0, getStringArray()); 
    }

   
	/**
	 * Deletes every row with no value outside column 0 and every condition column with no value in
	 * any row, including the action reference row. The whole array goes to Stateflow once, and a
	 * single undo entry lists the deleted indices.
	 */
	public void makeCompact(boolean isRegisterUndo) {
		
		boolean isChanged = false;
		Vector deleteRowIndices = new Vector();
		Vector deleteColIndices = new Vector();
		
		truthTable.removeModelDirtyListener();
		
        // delete rows
        for(int row = 0; row < predTblMdl.getRowCount() - 1; row++) { // skip last (action reference) row
        	boolean hasData = false;
			for(int col = 1; col < predTblMdl.getColumnCount(); col++) { // skip first column      
                if(predTblMdl.getValueAt(row, col) != null) {
                    hasData = true;
                    break;    	
                }        
            }
            if(!hasData) {
                // delete row
                predTblMdl.deleteRow(row);
                isChanged = true;
              
                if(isRegisterUndo) {
                    // keep a list of deleted row indices
                    deleteRowIndices.addElement(String.valueOf(row));
                }                

                // Steps back so the row that moved into this index is checked too. Consecutive
                // empty rows are each recorded with the same index.
                row--;
            }
        }

        // delete columns
		for(int col = 3; col < predTblMdl.getColumnCount(); col++) { 
			boolean hasData = false;
			// This loop includes the action reference row, so a column holding only an action
			// reference is kept.
			for(int row = 0; row < predTblMdl.getRowCount(); row++) { 
                if(predTblMdl.getValueAt(row, col) != null) {
                    hasData = true;
                    break;    	
                }        
            }
            if(!hasData) {
                // delete column
                predTblMdl.deleteColumn(col);
                isChanged = true;
                
                if(isRegisterUndo) {
                    // keep a list of deleted column indices
                    deleteColIndices.addElement(String.valueOf(col));  
                }

                col--;
            }
        }	

        truthTable.addModelDirtyListener();

		if(isChanged) {
            // update changes to SF model
            truthTable.updateSfArray(0, getStringArray());

      		if(isRegisterUndo) {          
		        // register undo entry
		        String[][] deletedInfo = new String[2][];
                    
		        if(deleteRowIndices.size() > 0) {
		        	deletedInfo[0] = new String[deleteRowIndices.size()];	                        
		            for(int i = 0; i < deletedInfo[0].length; i++) {
		            	deletedInfo[0][i] = (String)deleteRowIndices.elementAt(i);
                    }
                }

		        if(deleteColIndices.size() > 0) {
		            deletedInfo[1] = new String[deleteColIndices.size()];            
		            for(int i = 0; i < deletedInfo[1].length; i++) {
		            	deletedInfo[1][i] = (String)deleteColIndices.elementAt(i);
                    }
                }

		        truthTable.getUndoStack().register(4, 0, null, deletedInfo);
			}
		}
		
		// clear focus for now...
		clearFocus(); 
	}    

	
    // delete contents of the focused/selected cell
    public void doDelete() {
        if(_selectedRow >= 0)
            deleteRow(_selectedRow, true);
        else if(_selectedCol >= 0)
            deleteColumn(_selectedCol, true);
        else if(_focusRow >= 0 && _focusCol > 0) {
            predTblMdl.setValueAt(null, _focusRow, _focusCol);
        }
    }

   // copy contents of the focused/selected cell
    public void doCopy() {
        if(_selectedRow >= 0) {        
            cpMode = PredicateTableEditor.COPY_MODE_ROW;
            cpBuffer = predTblMdl.getRowData(_selectedRow);
        }
        else if(_selectedCol >= 0) {
            cpMode = PredicateTableEditor.COPY_MODE_COLUMN;
            cpBuffer = predTblMdl.getColumnData(_selectedCol);
        }
        else if(_focusRow >= 0 && _focusCol > 0) {             
            cpMode = PredicateTableEditor.COPY_MODE_CELL;
            cpBuffer = new String[1];
            // Only cell mode hands the buffer to the action table editor. Row and column copies
            // stay local.
            cpBuffer[0] = (String)predTblMdl.getValueAt(_focusRow, _focusCol);
        
			// when predicate table changes, sync condition / action table copy mode & buffer 
			truthTable.getActionTableEditor().setCopyModeBuffer(cpMode, cpBuffer); 
        }

        this.setCopyCutPasteButtonStatus();
    }


    // cut
    public void doCut() {
        // Copy must run first, because doDelete removes the row or column and clears the
        // selection.
        doCopy();
        doDelete();

    }

    // paste
    public void doPaste() {
    
        if(cpMode == PredicateTableEditor.COPY_MODE_ROW && _selectedRow >= 0) {  
			int row = _selectedRow;
            // add new row at that location, and paste buffer            
			pasteRow(cpBuffer, row, true);            
            // The pasted row takes the selected index, so selecting row + 1 keeps the originally
            // selected row selected.
            rowSelected(row + 1);
        }
        else if(cpMode == PredicateTableEditor.COPY_MODE_COLUMN && _selectedCol >= 0) {
            int col = _selectedCol;
            // add new column at that location, and paste buffer 
			pasteColumn(cpBuffer, col, true);            
            columnSelected(col + 1);
        }
        else if(cpMode == PredicateTableEditor.COPY_MODE_CELL && _focusRow >= 0 && _focusCol > 0) {
            // Condition cells (not the last row, column 3 or higher) accept only null, T or F in
            // any case, or "-". Anything else beeps and leaves the cell unchanged.
            if(_focusRow < (predTblMdl.getRowCount() - 1) && _focusCol >= 3) {
                // do double check for condition table
                if(cpBuffer[0] == null || cpBuffer[0].toUpperCase().equals("F") || 
                   cpBuffer[0].toUpperCase().equals("T") || cpBuffer[0].equals("-")) {
                    predTblMdl.setValueAt(cpBuffer[0], _focusRow, _focusCol);
                }
                else
                    Toolkit.getDefaultToolkit().beep();
            }
            else // description or action reference cell
                predTblMdl.setValueAt(cpBuffer[0], _focusRow, _focusCol);
        }
    }


    // insert column
    public void doInsertColumn() {
        if(_selectedCol >= 0) {
            int col = _selectedCol;
            // add new column at that location
            addColumn(col, true);
            columnSelected(col + 1);
        }
        else {
            int row = _focusRow;
            int col = _focusCol;
            // _focusCol is -1 when nothing is focused, so this test also skips the case with no
            // focus or selection. Moving the focus to col + 1 keeps it on the same cell after the
            // insert.
            if(col >=3) {
                // add new column at that location
                addColumn(col, true);
                setFocus(row, col + 1);            
            }    
        }
    }   

    // insert row
    public void doInsertRow() {
        if(_selectedRow >= 0) {
            int row = _selectedRow;
            // add new row at that location
            addRow(row, true);
            rowSelected(row + 1);
        }
        else {
            int row = _focusRow;
            int col = _focusCol;
            // A focus on the action reference row inserts before it, so that row stays last.
            if(row >= 0) { // can insert row above condition row
            	// add new row at that location
            	addRow(row, true);            
            	setFocus(row + 1, col);
            }
        }
    }

   // update RTW menu status
    public void getRTWMenuStatus( CompletionObserver _obs ) {
        truthTable.getRTWMenuStatus(_obs);
    }

	// Real-Time Workshop -> Highlight code
	public void doRTWHighlightCode() {

        int[] cellTypeIndex;
        // get cell type and index
        int row, col;
        // A focused cell wins over a row or column selection.
        if(this.getFocusRow() == -1) {
            row = getSelectedRow();
		    col = getSelectedColumn();  
        }
        else {
            row = this.getFocusRow();
            col = this.getFocusColumn();  
        }
        
        cellTypeIndex = predTblMdl.getCellTypeAndIndex(row, col);  

        truthTable.rtwHighlightCode(cellTypeIndex[0], cellTypeIndex[1]);
    }


	// returns type and index of the predicate at the selected row / column
	public int[] getCellTypeAndIndex() {
		return predTblMdl.getCellTypeAndIndex(getSelectedRow(), getSelectedColumn()); 
	}

	// lock predicate table
	public void lock(boolean isRed) {
		// Editing stops before the table is disabled, so a pending edit is committed first. Each
		// branch runs only on a real state change.
		if (predTbl.isEnabled() && isRed) {    		
			stopEditing();
			predTbl.setEnabled(false);
			predTblMdl.lock();    					
		}
		else if (!predTbl.isEnabled() && !isRed) {
			predTbl.setEnabled(true);
			predTblMdl.unlock();    	        				
		}
	}
	
	// scroll predicate table to make a given cell visible
	public void scrollCellToVisible(int row, int col) {
		int col_model = transformColumnNumberToColumnModel(col);
		predTbl.scrollRectToVisible(predTbl.getCellRect(row, col_model, false));
	}

	// scroll predicate table to make a given column visible
	public void scrollColumnToVisible(int col, int direction) {
		scrollColumnToVisible(col, direction, 0);
	}

	// scroll predicate table to make the given column visible with a margin
	// direction: -1 = show first row; 0 = middle; 1 = last row
	public void scrollColumnToVisible(int col, int direction, int horMargin) {
		int col_model = transformColumnNumberToColumnModel(col); 
		Rectangle rect;

		if (direction < 0) {
			rect = predTbl.getCellRect(0, col_model, false);
		}
		else if (direction > 0) {
			rect = predTbl.getCellRect(predTblMdl.getRowCount() - 1, col_model, false);
		}
		else{
			Rectangle cellRect = predTbl.getCellRect(0, col_model, false);
			Rectangle visRect  = predTbl.getVisibleRect();
			// With direction 0 the current vertical view is kept and only horizontal scrolling
			// happens.
			rect = new Rectangle(cellRect.x, visRect.y, cellRect.width, visRect.height);
		}

		// The margin widens the rectangle on both sides.
		rect.grow(horMargin, 0);
		predTbl.scrollRectToVisible(rect);
	}   

	// scroll predicate table to make a given row visible
	public void scrollRowToVisible(int row, int direction) {
		if (direction < 0) {
			// Column 1 maps to column model index 0, the first column of the body.
			scrollCellToVisible(row, 1);        	
		}
		else if (direction > 0) {
			scrollCellToVisible(row, predTblMdl.getColumnCount() - 1);
		}
		else{
			Rectangle cellRect = predTbl.getCellRect(row, 0, false);
			Rectangle visRect = predTbl.getVisibleRect();
			Rectangle rect = new Rectangle(visRect.x, cellRect.y, visRect.width, cellRect.height);
			predTbl.scrollRectToVisible(rect);
		}
	}

	public void scrollRowToVisible(int row, int direction, int vertMargin) {
		Rectangle rect;

		if (direction < 0) {
			rect = predTbl.getCellRect(row, 0, false);
		}
		else if (direction > 0) {
			rect = predTbl.getCellRect(row, predTbl.getColumnCount() - 1, false);
		}
		else{
			Rectangle cellRect = predTbl.getCellRect(row, 0, false);
			Rectangle visRect = predTbl.getVisibleRect();
			rect = new Rectangle(visRect.x, cellRect.y, visRect.width, cellRect.height);
		}

		rect.grow(0, vertMargin);
		predTbl.scrollRectToVisible(rect);
	}

	public void highlightCell(final int row, final int col) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scrollCellToVisible(row, col);
			}
		});
	}

	public void highlightColumn(final int col) {
		// The index is 1-based. Example: col 1 maps to column 3, the first condition column.
		final int colHighlight = col + 3 - 1; 
		// Deferred so it runs after pending Swing events.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scrollColumnToVisible(colHighlight, 1);
            	columnSelected(colHighlight);
			}
		});
	}

    public void highlightRow(final int row) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The index is 1-based. An out-of-range index scrolls but is ignored by
                // rowSelected.
                scrollRowToVisible(row - 1, -1);
                rowSelected(row - 1);
            }
        });
    }

    // clear highlights
    public void clearHighlight() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                clearFocus();
            }
        });
    }


	// return active state
	public boolean isActive() {
		return isActive;
	}

    // add listener to scroll bars
    public void setScrollBarListeners() {
        
        // The flag keeps repeated calls from adding the listener twice to each scroll bar.
        if(scrollBarListener == null) {
            scrollBarListener = new TableAdjustmentListener();
        }

        if(!scrollBarListening) {
            scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarListener);
            scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollBarListener);        
            scrollBarListening = true;
        }        
    }
    
    // unset key event handler
    public void unsetKeyHandler() {
        // Only removes the handler when it was added, so unset before set does nothing.
        if(keyHandler != null && keyListening) {
        	predTbl.removeKeyListener(keyHandler);
			keyListening = false;
            ((PredicateTableModel)predTbl.getModel()).unsetKeyHandler(keyHandler);
        }   
    }

    // set up key event handler
    public void setKeyHandler() {
        if(keyHandler == null)
            keyHandler = new TruthTableCellKeyHandler();

        // The handler is wired into both the table and its model, so a later unset must undo both.
        if(!keyListening) {
        	predTbl.addKeyListener(keyHandler);
			((PredicateTableModel)predTbl.getModel()).setKeyHandler(keyHandler);
            keyHandler.setTable(predTbl);
            keyHandler.setScrollBar(scrollPane);
            keyHandler.setTruthTable(truthTable);
            keyHandler.setScrollBarListener(scrollBarListener);
			keyListening = true;
        }
    }

	public JLabel getTitleLabel() {
		return titleLabel;		
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;

		if(isActive) {
            titlePanel.setBackground(TruthTableColors.selectionBackground);
			titleLabel.setForeground(TruthTableColors.selectionForeground);
            
            truthTable.setAddColButtonEnable(true);
            this.setCopyCutPasteButtonStatus();
            // request focus
            predTbl.requestFocusInWindow();
            this.setKeyHandler();
        }
		else {
			// clear focus and kill editing
			clearFocus();
            stopEditing();

            titlePanel.setBackground(TruthTableColors.nonEditBackground);
			titleLabel.setForeground(TruthTableColors.nonEditForeground);
            this.unsetKeyHandler();
		}
	}

	// stop editing the current cell
	public void stopEditing() {
		if(predTbl.isEditing()) {
				predTbl.getCellEditor().stopCellEditing();
		}	
	}

	public void setCopyModeBuffer(int mode, String[] buffer) {
		cpMode = mode;
		cpBuffer = buffer;
	} 

    public void setCopyCutPasteButtonStatus() {        
        boolean isFocus = false;
        boolean isRow = false;
        boolean isCol = false;

        if(_focusRow >= 0 && _focusCol > 0)
            isFocus = true;

        if(_selectedRow >= 0)
            isRow = true;

        // Only condition columns (3 and up) count as a column selection.
        if(_selectedCol >= 3)
            isCol = true;

        if(!isFocus && !isRow && !isCol) {
            truthTable.setCutButtonEnable(false);
            truthTable.setCopyButtonEnable(false);
            truthTable.setDeleteButtonEnable(false);
        }
        else {
            truthTable.setCutButtonEnable(true);
            truthTable.setCopyButtonEnable(true);
            truthTable.setDeleteButtonEnable(true);
        }

        // Paste is enabled only when the buffer kind matches the current target.
        if((cpMode == PredicateTableEditor.COPY_MODE_CELL && isFocus) ||
            (cpMode == PredicateTableEditor.COPY_MODE_ROW && isRow) ||
            (cpMode == PredicateTableEditor.COPY_MODE_COLUMN && isCol))
            truthTable.setPasteButtonEnable(true);
        else
            truthTable.setPasteButtonEnable(false);
    }      
    // focus
    public void setFocus(int row, int col) {
        _focusRow = row;
        _focusCol = col;
        // This clears any row or column selection, because focus and selection exclude each other.
        clearSelection();
        predTbl.setRowSelectionInterval(row, row);
		// need to convert into column model
     	int col_model = transformColumnNumberToColumnModel(col);
        predTbl.setColumnSelectionInterval(col_model, col_model);    
        this.setCopyCutPasteButtonStatus();
        // request focus
        predTbl.requestFocusInWindow();
    }

    // clear focus
    public void clearFocus() {
        _focusRow = -1;
        _focusCol = -1;
        stopEditing();
        clearSelection();
        this.setCopyCutPasteButtonStatus();
        truthTable.cellLoseFocus(); 
    }

    // get focus cell position
    public int getFocusRow() {
        return _focusRow;
    }

    public int getFocusColumn() {
        return _focusCol;
    }

    public int getCopyMode() {
        return cpMode;
    }

	// clear selection
	public void clearSelection() {        
        predTbl.clearSelection();
        predTbl.setColumnSelectionAllowed(false);
		predTbl.setRowSelectionAllowed(false);
		_selectedCol = -1;
		_selectedRow = -1;

		truthTable.setLeftButtonEnable(false);
		truthTable.setRightButtonEnable(false);
		truthTable.setUpButtonEnable(false);
		truthTable.setDownButtonEnable(false);
	}
	
	// selected row
	public void rowSelected(int row) {
		// The action reference row cannot be selected.
		if(row < 0 || row >= predTblMdl.getRowCount() - 1) // last row is action reference row
			return;

		this.clearFocus();
		predTbl.setColumnSelectionAllowed(false);
		predTbl.setRowSelectionAllowed(true);
		predTbl.setRowSelectionInterval(row, row);
		_selectedRow = row;
		_selectedCol = -1; 

        if(predTbl.isEnabled()) {
            // toolbar buttons
            truthTable.setLeftButtonEnable(false);
            truthTable.setRightButtonEnable(false);

            // These limits match upRowListener and downRowListener.
            if(_selectedRow > 0) {
                truthTable.setUpButtonEnable(true);
            }
            else
                truthTable.setUpButtonEnable(false);

            if(_selectedRow < predTblMdl.getRowCount() - 2) {
                truthTable.setDownButtonEnable(true);
            }
            else
                truthTable.setDownButtonEnable(false);

            this.setCopyCutPasteButtonStatus();
        }        
	}


	// selected column
	public void columnSelected(int col) {
		// Mark and description columns (0 to 2) cannot be selected.
		if(col < 3 || col >= predTblMdl.getColumnCount()) // skip mark & description columns
			return;

		this.clearFocus();
		predTbl.setRowSelectionAllowed(false);
		predTbl.setColumnSelectionAllowed(true);                    	
		// use column model index
		int col_model = transformColumnNumberToColumnModel(col);
		predTbl.setColumnSelectionInterval(col_model, col_model);
		_selectedCol = col;
		_selectedRow = -1;

        if(predTbl.isEnabled()) {
            // toolbar buttons
            truthTable.setUpButtonEnable(false);
            truthTable.setDownButtonEnable(false);

            if(_selectedCol > 3) {
                truthTable.setLeftButtonEnable(true);
            }
            else
                truthTable.setLeftButtonEnable(false);

            if(_selectedCol < predTblMdl.getColumnCount() - 1) {
                truthTable.setRightButtonEnable(true);
            }
            else
                truthTable.setRightButtonEnable(false);

            this.setCopyCutPasteButtonStatus();
        }
	}

	public int[] getRowHeights() {
        int rowCount = predTbl.getRowCount();
		int[] rowHeights = new int[rowCount];
		for(int i = 0; i < rowCount; i++) {
			rowHeights[i] = predTbl.getRowHeight(i);            
		}

		return rowHeights;        
	}

    /**
     * Out-of-range rows are ignored. The last row is held at 55 and every other row has a minimum
     * of 30. Both tables are set so they stay aligned.
     */
    protected void safeSetRowHeight(int row, int height) {
        int rowCount = predTbl.getRowCount();
        if(row >= rowCount || row < 0)
            return;
        // last row takes fixed height
        if(row == rowCount - 1)
            height = 55; 
        if(height < 30)
            height = 30;

        predTblRowHeader.setRowHeight(row, height);
        predTbl.setRowHeight(row, height);
    }
    
	public void setRowHeights(int[] rowHeights) {
        int rowCount = predTbl.getRowCount();
		// A length mismatch is ignored as a whole, and no row is changed.
		if(rowHeights.length != rowCount)
			return;          

		for(int i = 0; i < rowCount; i++) {
            this.safeSetRowHeight(i, rowHeights[i]);           
		}        
	}

	/**
	 * Widths are in view order and exclude the row header column.
	 */
	public int[] getColumnWidths() {
        int totalColumnCount = predTbl.getColumnCount();
		int[] colWidths = new int[totalColumnCount];

        TableColumnModel predTblColModel = predTbl.getColumnModel();
		for(int i = 0; i < totalColumnCount; i++) {
			colWidths[i] = predTblColModel.getColumn(i).getWidth();
		}

		return colWidths;	
	}

	public void setColumnWidths(int[] colWidths) {
		TableColumnModel predTblColModel = predTbl.getColumnModel();   	
        // A length mismatch leaves every width unchanged.
        if(predTbl.getColumnCount() != colWidths.length)
			return;

		for(int i = 0; i < colWidths.length; i++) {
			predTblColModel.getColumn(i).setPreferredWidth(colWidths[i]);
		}

	}

	// update all action reference in the last rows              
	public void updateActionReference(String action, int index, int objectNumber, int toIndex) {
		// a table holds all modified action reference
		Hashtable numRef = new Hashtable();
		
		// initialize every reference to map to itself first
		for(int i = 0; i < objectNumber; i++) {			
			numRef.put(String.valueOf(i+1), String.valueOf(i+1));
		}
		
		// Insert example: index 1 and objectNumber 3 map 1→1, 2→3 and 3→4, so "1;3" becomes "1,4".
		if(action.equals("insert")) {
			// for inserting a row/column before objectNumber, action reference 
			// bigger number will add 1.
            for(int i= index; i < objectNumber; i++) {            	
				numRef.put(String.valueOf(i+1), String.valueOf(i+2));
			}
		}
		else if(action.equals("delete")) {
			// for deleting a row/column. Set the deleted row/column reference to "".
			// set all reference after deleted number subtract 1.      
			numRef.put(String.valueOf(index+1), "");   
            // reference less than deleted number is not affected
			for(int i=index+1;i<objectNumber;i++) {        
				// Delete example: index 1 and objectNumber 3 map 2→"" and 3→2, so "1,2,3" becomes
				// "1,2".
				numRef.put(String.valueOf(i+1), String.valueOf(i));
			}
		}
		else if(action.equals("move")) {
			// for move action, set moved object number to it's later row number
			// set other numbers between from and to by +1 or -1
			int delta = (index<toIndex) ? 1 : -1;  // the increment          
			// Move example: index 0 to toIndex 2 maps 1→3, 2→1 and 3→2, so "1,2,3" becomes
			// "3,1,2".
			numRef.put(String.valueOf(index+1), String.valueOf(toIndex+1));
			for(int i=index;i!=toIndex; i+=delta) {
				numRef.put(String.valueOf(i+delta+1), String.valueOf(i+1));
			}
		}
        else if(action.equals("up")) {
            numRef.put(String.valueOf(index+1), String.valueOf(index));
            numRef.put(String.valueOf(index), String.valueOf(index+1));
        }   
        else if(action.equals("down")) {
            numRef.put(String.valueOf(index+1), String.valueOf(index+2));
            numRef.put(String.valueOf(index+2), String.valueOf(index+1));
        }
		else {
			// An unknown action leaves every cell unchanged.
			return;
		}
		
		// loop over all columns in the last row
		int row = predTblMdl.getRowCount() - 1; // the last row
		for(int col = 3; col < predTblMdl.getColumnCount(); col++) {
			String currentAction = (String)predTblMdl.getValueAt(row, col);
			if(currentAction == null) continue;
			// Whitespace, commas and semicolons all separate tokens. The result is always joined
			// with commas.
			StringTokenizer st = new StringTokenizer(currentAction, " \t\n\r\f,;");
			// new action  
			String newAction = ""; 
			boolean isTokenDeleted = false;
            
			while (st.hasMoreTokens()) {
				String str = st.nextToken();
				String token = (String)numRef.get(str);
				// Tokens with no mapping, such as names or numbers above objectNumber, are kept as
				// they are.
				if (token == null) {
					newAction += "," + str;
				}				
				else if(token.equals("")) {
					isTokenDeleted = true;	
				}
				else {		
                    // Despite its name, the flag marks any changed token. A cell whose numbers are
                    // all unchanged keeps its original text and separators.
                    if(!token.equals(str))
                        isTokenDeleted = true;
                    
                    newAction += "," + token;
                }
            }

			// get rid of the first comma
			if(!newAction.equals(""))
				newAction = newAction.substring(1);

			if (isTokenDeleted) {
				predTblMdl.setValueAt(newAction, row, col);
                truthTable.updateSfCell(0,row,col-1,newAction);
			}
		}
	}

    // get / set string array of condition table, used for save / load data
	public String[][] getStringArray() {
		return predTblMdl.getStringArray();    	
	}
    
    public void setStringArray(String[][] cdStrArray) {
        predTblMdl.setStringArray(cdStrArray);
    }

	// get action reference data
	public String[] getActionReferData() {
		int totalColumnCount = predTblMdl.getColumnCount(); 
		int row = predTblMdl.getRowCount() - 1; // last row

		// Entry i - 3 holds the action reference of model column i.
		String[] actionData = new String[totalColumnCount - 3];
		for(int i = 3; i < totalColumnCount; i++) {
			actionData[i - 3] = (String)predTblMdl.getValueAt(row, i);		  
		}
		return actionData;        
	}

	// set action reference data
	public void setActionReferData(String[] actionData) {
		int row = predTblMdl.getRowCount() - 1; // last row
		int totalColumnCount = predTblMdl.getColumnCount(); 
		// actionData must have at least columnCount - 3 entries. null and "" are treated as equal,
		// and only changed cells are written and pushed to Stateflow.
		for(int i = 3; i < totalColumnCount; i++) {
			String oldData = (String)predTblMdl.getValueAt(row, i);
			String newData = actionData[i - 3];
			if(oldData == null)
				oldData = "";
			if(newData == null)
				newData = "";                            	
			if(!newData.equals(oldData)) {
				predTblMdl.setValueAt(newData, row, i);
				truthTable.updateSfCell(0, row, i - 1, newData);
			}                        
		}        
	}
	
	// get string at @row,@col
	public String getCellValue(int row, int col) {
		String str = (String)predTblMdl.getValueAt(row, col);
		if(str == null) str = "";
		
		return str;		
	}
	
	// set string at @row,@col
	public void setCellValue(String value, int row, int col, boolean isRegisterUndo, boolean isUpdateSf) {
		// Values are trimmed, and null becomes "". An unchanged value returns before any focus
		// change or undo entry.
		String oldValue = (String)predTblMdl.getValueAt(row, col);
		if(oldValue == null) oldValue = "";
		
		if(value == null)
			value = "";
		else
			value = value.trim();

		if (value.equals(oldValue))
			return;
			
		truthTable.setActiveTable(0);
		scrollCellToVisible(row, col);
		setFocus(row,col); 

		truthTable.removeModelDirtyListener();
		predTblMdl.setValueAt(value, row, col);
		truthTable.addModelDirtyListener();

		if(isUpdateSf) {
			//update contents to SF
			truthTable.updateSfCell(0, row,col-1,value);
		}
			
		if(isRegisterUndo) {
			//register undo
			String[] oldNewString = new String[2];
			// The old value is stored as "" rather than null, so undo writes back an empty string.
			oldNewString[0] = oldValue;
			oldNewString[1] = value;
			truthTable.getUndoStack().register(0, 0, row, col,
			oldNewString);
		}				
	}

	// get panel
    public JPanel getEditorPanel( boolean showTitle ) {    
        // Adding the title panel again at NORTH replaces it in that region, so repeated calls do
        // not stack it.
        if(showTitle)
            editorPanel.add(titlePanel, BorderLayout.NORTH);
        else
            editorPanel.remove(titlePanel);

		return editorPanel;		
	}

	public MJTable getPredicateTable() {
		return predTbl;		
	}

	public MJTable getPredicateRowHeaderTable() {
		return predTblRowHeader;		
	}

	public PredicateTableModel getPredicateTableModel() {
		return predTblMdl;		
	}

	// get selected row	
	public int getSelectedRow() {
		return _selectedRow;
	}
	
	// get selected column
	public int getSelectedColumn() {
		return _selectedCol;
	}

	public void setTruthTable(TruthTableEditor truthTable) {
		this.truthTable = truthTable;
        scrollBarListener.setTable(this.truthTable);
	}

	public TruthTableEditor getTruthTable() {
		return truthTable;
	}	
	
	// there is a row header table, therefore the internal column model is shifted by 1 with table model
	public int transformColumnNumberToTableModel(int col) {
		return col + 1;	    	
	}
	
	public int transformColumnNumberToColumnModel(int col) {
		return col - 1;	    	
	}

    public void setShadeMode(int mode) {
        predTblMdl.setShadeMode(mode);
    }
	
}
