/*
 * Shows one variable's preview in a panel, either as read-only text or as a right-aligned
 * spreadsheet of real or complex numbers. Data arrives through a content owner: a caller-supplied
 * one, or a LocalVCO that asks the ImportProxy for the variable when the panel is added to a
 * hierarchy and routes each reply back into setContents. Every setContents overload builds its
 * component on the event dispatch thread, posting a ContentSetter when called from another thread.
 * VCVTableModel adds one extra row or column carrying a truncation message when a dimension equals
 * NUMERIC_PREVIEW_LIMIT.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** This class views the contents of a variable after it is fetched.
 */
class VariableContentsViewer extends MJPanel 
{
    /**
     * When an array's row or column count equals this value, the model reports one more row or
     * column and uses it for a truncation message; the value is also passed into that message
     * text.
     */
    static final int NUMERIC_PREVIEW_LIMIT = 1024;

    private String fVariableName;
    private IVariableContentsOwner fVCO;
    private ContentSetter fContentSetter;
    private MJTextArea fTextPane;
    private SpreadsheetTable fSpreadsheetTable;
    private SpreadsheetScrollPane fSSP;
    private JScrollPane fStringScrollPane;

    VariableContentsViewer( IVariableContentsOwner vco, String vname )
    {
        super();
        fVCO = vco;
        fVariableName = vname;
        setLayout( new BorderLayout() );
    }

    /** Construct a delayed viewer that will call vco.getVariablePreviewData once
     * the component is "added" to its hierarchy. */
    VariableContentsViewer( ImportProxy ip, String vname )
    {
        super();
        fVCO = new LocalVCO(ip);
        fVariableName = vname;
        setLayout( new BorderLayout() );
    }

    /**
     * The request is made on every addNotify, so removing and re-adding the viewer asks its owner
     * for the data again.
     */
    public void addNotify()
    {
        super.addNotify();
        // The owner is expected to answer later by calling one of the setContents overloads,
        // directly or through its addVariablePreviewData methods.
        fVCO.getVariablePreviewData( this, fVariableName );
    }

    void setContents( String contents3 )
    {
        if( SwingUtilities.isEventDispatchThread() )
        {
            // The panel is hidden while its child is replaced and shown again once the new
            // component and colors are in place.
            setVisible(false);
            fTextPane = new MJTextArea( contents3 );
            fTextPane.setEditable( false );
            fTextPane.setName("VariableContentsTextPane");
            // Drops whatever text or spreadsheet was shown before, so a later call fully replaces
            // the earlier contents.
            this.removeAll();
            fStringScrollPane = new MJScrollPane( fTextPane );
            fStringScrollPane.setName("VariableContentsScrollPane");
            this.add( fStringScrollPane, BorderLayout.CENTER );
            resetColors();
            setVisible( true );
        }
        else
        {
            // Off the event thread the work is deferred; the ContentSetter calls back into this
            // method on the event thread, which then takes the branch above.
            SwingUtilities.invokeLater( new ContentSetter( contents3 ) );
        }
    }
    
    void resetColors()
    {
        // Each component is recolored only if it has been built; when both have been built over
        // time, both get the current preference colors.
        if( fTextPane != null )
        {
            fTextPane.setForeground(ColorPrefs.getTextColor());
            fTextPane.setBackground(ColorPrefs.getBackgroundColor());
        }
        if( fSpreadsheetTable != null )
        {
            fSpreadsheetTable.setForeground(ColorPrefs.getTextColor());
            fSpreadsheetTable.setBackground(ColorPrefs.getBackgroundColor());
            Component colHeader = fSSP.getColumnHeader();
            if( colHeader != null )
                colHeader.setBackground(ColorPrefs.getBackgroundColor());
            Component rowHeader = fSSP.getRowHeader();
            if( rowHeader != null )
                rowHeader.setBackground(ColorPrefs.getBackgroundColor());
            fSSP.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        }
    }
    
    void setContents( double[][] real, double[][] imaginary )
    {
        setContents( new VCVTableModel( real, imaginary ) );
    }

    void setContents( int[][] real, int[][] imaginary )
    {
        setContents( new VCVTableModel( real, imaginary ) );
    }

    private void setContents( VCVTableModel tm )
    {
        if( SwingUtilities.isEventDispatchThread() )
        {
            setVisible(false);
            fSpreadsheetTable = new SpreadsheetTable( tm );
            fSpreadsheetTable.setName("VariableContentsSpreadsheet");
            fSpreadsheetTable.setScheme( 0 );

            // The model returns Double, Integer or String values but keeps AbstractTableModel's
            // Object column class, so the Object renderer draws every cell; right-aligning it
            // right-aligns the numbers.
            TableCellRenderer renderer = 
                fSpreadsheetTable.getDefaultRenderer(Object.class);

            if (renderer instanceof DefaultTableCellRenderer) 
            {
                DefaultTableCellRenderer dc = (DefaultTableCellRenderer) renderer;
                dc.setHorizontalAlignment(SwingConstants.RIGHT);

                // Install the right-aligned renderer explicitly as the default for Object cells.
                fSpreadsheetTable.setDefaultRenderer( Object.class, dc );
            }
            this.removeAll();
            fSpreadsheetTable.setEditable( false );
            fSSP = new SpreadsheetScrollPane( fSpreadsheetTable );
            fSSP.setName("VariableContentsSpreadsheetScrollPane");
            this.add( fSSP, BorderLayout.CENTER );
            resetColors();
            setVisible( true );
        }
        else
        {
            SwingUtilities.invokeLater( new ContentSetter( tm ) );
        }
    }

    /**
     * Releases references and detaches the scroll panes' views; the panel's children are not
     * removed here.
     */
    void cleanup()
    {
        fVCO = null;
        fContentSetter = null;
        fTextPane = null;
        if( fSpreadsheetTable != null )
        {
            fSpreadsheetTable.cleanup();
            fSpreadsheetTable = null;
        }
        if( fSSP != null )
        {
            fSSP.setViewportView( null );
            fSSP = null;
        }
        if( fStringScrollPane != null )
        {
            fStringScrollPane.setViewportView( null );
            fStringScrollPane = null;
        }
    }

    class ContentSetter implements Runnable
    {
    	String fStringContents;
        VCVTableModel fTM;

    	public ContentSetter( String contents2 )
        {
    		fStringContents = contents2;
    	}

    	public ContentSetter( VCVTableModel tm )
        {
            fTM = tm;
    	}

    	public void run() 
        {
    		// A table model takes precedence; otherwise the string, which may be null, is shown as
    		// text.
    		if( fTM != null )
        	    setContents( fTM );
    		else
            	setContents( fStringContents );
    	}
    }

    /** Variable Contents Owner that requests preview data through the ImportProxy
     * and shows the received data in this viewer.
     */
    class LocalVCO implements IVariableContentsOwner
    {
        ImportProxy lImportProxy;

        LocalVCO( ImportProxy ip )
        {
            lImportProxy = ip;
        }

        /**
         * The viewer argument is ignored: this owner passes itself to the proxy, and its callbacks
         * always update the enclosing viewer.
         */
        public void getVariablePreviewData( VariableContentsViewer vcv, String variableName )
        {
            lImportProxy.requestVariablePreviewData( this, variableName );
        }

        public void addVariablePreviewData( String variableName, double[][] real, double[][] imaginary )
        {
            // The variable name is not checked, because each LocalVCO belongs to one viewer and
            // one variable.
            VariableContentsViewer.this.setContents( real, imaginary );
        }

        public void addVariablePreviewData( String variableName, int[][] real, int[][] imaginary )
        {
            VariableContentsViewer.this.setContents( real, imaginary );
        }

        public void addVariablePreviewData( String variableName, String data )
        {
            VariableContentsViewer.this.setContents( data );
        }
    }

    /**
     * Holds either the double arrays or the int arrays, never both; a null imaginary array means
     * real-only cells.
     */
    static class VCVTableModel extends AbstractTableModel
    {
        private double[][] fDoubleReal;
        private double[][] fDoubleImag;
        private int[][] fIntReal;
        private int[][] fIntImag;

        VCVTableModel( double[][] real, double[][] imag )
        {
            fDoubleReal = real;
            fDoubleImag = imag;
            fIntReal = null;
            fIntImag = null;
        }

        VCVTableModel( int[][] real, int[][] imag )
        {
            fDoubleReal = null;
            fDoubleImag = null;
            fIntReal = real;
            fIntImag = imag;
        }

        public Object getValueAt(int row, int col)
        {
            // A flag is set only for index NUMERIC_PREVIEW_LIMIT, which is the extra row or column
            // added by the count methods when a dimension is exactly that size.
            boolean rowTruncation = ( row == NUMERIC_PREVIEW_LIMIT );
            boolean colTruncation = ( col == NUMERIC_PREVIEW_LIMIT );

            int colCount = this.getColumnCount();
            int rowCount = this.getRowCount();

            // When preview data gets truncated, the extra row or column shows a truncation
            // message, repeated every 10 columns of the extra row and every 20 rows of the
            // extra column.
            Object result = "";
            // Complex cells become strings such as "1.5 + -2.0 i " for real 1.5 and imaginary
            // -2.0, while real cells stay numeric objects.
            if( !rowTruncation && !colTruncation )
            {
                if( fDoubleReal != null )
                {
                    if( fDoubleImag == null )
                        result = new Double( fDoubleReal[row][col] );
                    else
                        result = Double.toString( fDoubleReal[row][col] ) + " + " + Double.toString( fDoubleImag[row][col] ) + " i ";
                }
                else
                {
                    if( fIntImag == null )
                        result = new Integer( fIntReal[row][col] );
                    else
                        result = Integer.toString( fIntReal[row][col] ) + " + " + Integer.toString( fIntImag[row][col] ) + " i ";
                }
            }
            else if( rowTruncation && col%10 == 0 && col <= colCount )
            {
                // Example: 1024 by 25 data gives 1025 rows, and row 1024 shows this message at
                // columns 0, 10 and 20 with blanks elsewhere.
                result = ImportUtils.getResource( "vcv.truncationRows", Integer.toString(NUMERIC_PREVIEW_LIMIT) );
            }
            else if( colTruncation && row%20 == 0 && row <= rowCount )
            {
                // The corner cell (1024, 1024) fails both modulo tests, since 1024 leaves
                // remainder 4 for both 10 and 20, so it stays blank.
                result = ImportUtils.getResource( "vcv.truncationCols", Integer.toString(NUMERIC_PREVIEW_LIMIT) );
            }
            return result;
        }

        public int getRowCount()
        {
            int result = 0;
            if( fDoubleReal != null )
                result = fDoubleReal.length;
            else
                result = fIntReal.length;

            // Example: 1024 rows reports 1025, with row 1024 kept for the truncation message; 1023
            // or 1025 rows are reported unchanged.
            if( result == NUMERIC_PREVIEW_LIMIT )
                result++;

            return result;
        }

        public int getColumnCount()
        {
            int result = 0;
            // The width comes from the first row only, so the data must have at least one row and
            // all rows are taken to share that length.
            if( fDoubleReal != null )
                result = fDoubleReal[0].length;
            else
                result = fIntReal[0].length;

            if( result == NUMERIC_PREVIEW_LIMIT )
                result++;

            return result;
        }
    }
}
