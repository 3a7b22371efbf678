/*
 * Shows a read-only preview of one named variable, either as plain text or as a right-aligned
 * spreadsheet of numbers. Adding the panel to a component hierarchy triggers addNotify, which asks
 * the content owner for the variable's data. The owner replies through one of the setContents
 * overloads, and each of them replaces whatever the panel showed before. When a reply arrives off
 * the Swing event thread, it is re-posted with invokeLater through a ContentSetter. LocalVCO
 * connects an ImportProxy to this request-and-callback protocol.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.widgets.spreadsheet.ResizingTableModelWrapper;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class VariableContentsViewer extends MJPanel
{
   private String fVariableName;
   private IVariableContentsOwner fVCO;
   private ContentSetter fContentSetter;
   
   /**
    * Uses a caller-supplied owner, which later receives the preview request for varName.
    */
   VariableContentsViewer(IVariableContentsOwner vco, String varName)
   {
      super();
      fVCO = vco;
      fVariableName = varName;
      setLayout(new BorderLayout());
   }

   /**
    * Wraps the proxy in a LocalVCO, so the proxy's callbacks are routed back to this viewer's
    * setContents methods.
    */
   VariableContentsViewer(ImportProxy importProxy, String varName)
   {
      super();
      fVCO = new LocalVCO(importProxy);
      fVariableName = varName;
      setLayout(new BorderLayout());
   }

   /**
    * The data request is made only after the peer exists, so the reply can be shown at once; the
    * request is repeated each time the panel is re-added.
    */
   public void addNotify()
   {
      super.addNotify();
      fVCO.getVariablePreviewData(this, fVariableName);
   }

   void setContents(String contents)
   {
      // Swing components may only be changed on the event thread; a call from any other thread is
      // queued and re-enters this method from there.
      if (SwingUtilities.isEventDispatchThread())
      {
         // Hiding the panel while removeAll and add swap its child, then showing it again, makes
         // the new scroll pane get laid out and painted.
         setVisible(false);
         MJTextArea textArea = new MJTextArea(contents);
         textArea.setEditable(false);
         textArea.setName("VariableContentsTextPane");
         removeAll();
         MJScrollPane sp = new MJScrollPane(textArea);
         sp.setName("VariableContentsScrollPane");
         add(sp, BorderLayout.CENTER);
         setVisible(true);
      }
      else
         SwingUtilities.invokeLater(new ContentSetter(contents));
   }

   /**
    * Complex values are shown only when imag is non-null, and imag must then have at least the
    * shape of real.
    */
   void setContents(double[][] real, double[][] imag)
   {
      VCVTableModel tm = new VCVTableModel(this, real, imag);
      setContents(tm);
   }

   void setContents(int[][] real, int[][] imag)
   {
      VCVTableModel tm = new VCVTableModel(this, real, imag);
      setContents(tm);
   }


   /**
    * Uses the same event-thread rule as the String overload, but the table model goes through
    * ContentSetter's model path.
    */
   private void setContents(VCVTableModel tm)
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         setVisible(false);
         SpreadsheetTable st = new SpreadsheetTable(new VariableContentsViewer.RTM(this, tm));
         st.setName("VariableContentsSpreadsheet");
         st.setScheme(0);
         // Fetches the default renderer for Object-typed cells, resolving and caching
         // java.lang.Object the first time it is needed, and right-aligns it so that numbers line
         // up.
         TableCellRenderer tcr = st.getDefaultRenderer((objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass));
         if (tcr instanceof DefaultTableCellRenderer)
         {
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer) tcr;
            dtcr.setHorizontalAlignment(SwingConstants.RIGHT);
            st.setDefaultRenderer((objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass), dtcr);
         }
         removeAll();
         st.setEditable(false);
         SpreadsheetScrollPane sp = new SpreadsheetScrollPane(st);
         sp.setName("VariableContentsSpreadsheetScrollPane");
         add(sp, BorderLayout.CENTER);
         setVisible(true);
      }
      else
         SwingUtilities.invokeLater(new ContentSetter(tm));
   }//end setContents()


   /**
    * Holds exactly one payload: the String constructor leaves fTM null, so run takes the text path
    * even when the string itself is null.
    */
   class ContentSetter implements Runnable
   {
      String fStringContents;
      VCVTableModel fTM;
      
      public ContentSetter(String stringContents)
      {
         fStringContents = stringContents;
      }

      public ContentSetter(VCVTableModel tm)
      {
         fTM = tm;
      }
      
      public void run()
      {
         if (fTM != null)
            setContents(fTM);
         else
            setContents(fStringContents);
      }
   }


   /**
    * Adapts the ImportProxy to the owner interface; each addVariablePreviewData overload ignores
    * the name and fills the enclosing viewer.
    */
   class LocalVCO implements IVariableContentsOwner
   {
      ImportProxy lImportProxy;
      
      LocalVCO(ImportProxy ip)
      {
         lImportProxy = ip;
      }
      
      public void getVariablePreviewData(VariableContentsViewer vcv, String varName)
      {
         // Passes itself rather than vcv, so the proxy's reply reaches the addVariablePreviewData
         // overloads below.
         lImportProxy.requestVariablePreviewData(this, varName);
      }

      public void addVariablePreviewData(String vName, double[][] real, double[][] imag)
      {
         setContents(real, imag);
      }
      

      public void addVariablePreviewData(String vName, int[][] real, int[][] imag)
      {
         setContents(real, imag);
      }

      
      public void addVariablePreviewData(String vName, String contents)
      {
         setContents(contents);
      }

   }
   

   static class RTM extends ResizingTableModelWrapper 
   {
      private final VariableContentsViewer viewer;
      
      public RTM(VariableContentsViewer v, TableModel tm)
      {
         super(tm);
         viewer = v;
      }

      /**
       * Numbers the column headers from 1, so model column 0 is titled "1".
       */
      public String getColumnName(int col)
      {
         return Integer.toString(col+1);
      }
   }

    /**
     * Holds either double or int matrices, never both; the constructor that is used sets the other
     * pair to null, and every method tests fDoubleReal first.
     */
    static class VCVTableModel extends AbstractTableModel
    {
        private double[][] fDoubleReal;
        private double[][] fDoubleImag;
        private int[][] fIntReal;
        private int[][] fIntImag;
        private final VariableContentsViewer contentsViewer;


        VCVTableModel(VariableContentsViewer cv, double[][] real, double[][] imag)
        {
            super();
            contentsViewer = cv;
            fDoubleReal = real;
            fDoubleImag = imag;
            fIntReal = null;
            fIntImag = null;
        }

        VCVTableModel(VariableContentsViewer cv, int[][] real, int[][] imag)
        {
            super();
            contentsViewer = cv;
            fDoubleReal = null;
            fDoubleImag = null;
            fIntReal = real;
            fIntImag = imag;
        }

        /**
         * With no imaginary part, the cell is a boxed number; otherwise it is text, e.g. real 1.5
         * and imag 2.0 give "1.5 + 2.0 i ".
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (fDoubleReal != null)
            {
                if (fDoubleImag == null)
                    return new Double(fDoubleReal[rowIndex][columnIndex]);
                else
                    return new StringBuffer().append(Double.toString(fDoubleReal[rowIndex][columnIndex])).append(" + ").append(Double.toString(fDoubleImag[rowIndex][columnIndex])).append(" i ").toString();
            }
            else
            {
                if (fIntImag == null)
                    return new Integer(fIntReal[rowIndex][columnIndex]);
                else
                    return new StringBuffer().append(Integer.toString(fIntReal[rowIndex][columnIndex])).append(" + ").append(Integer.toString(fIntImag[rowIndex][columnIndex])).append(" i ").toString();
            }
        }//end getValueAt()

        /**
         * The row count is the outer length of whichever real matrix is present.
         */
        public int getRowCount()
        {
            if (fDoubleReal != null)
                return fDoubleReal.length;
            else
                return fIntReal.length;
        }

        /**
         * The column count comes from the first row, so the matrix must have at least one row, and
         * the rows are taken to share that length.
         */
        public int getColumnCount()
        {
            if (fDoubleReal != null)
                return fDoubleReal[0].length;
            else
                return fIntReal[0].length;
        }
    }
    /**
     * Lazily filled cache of the Object class, shared by every viewer.
     */
    static Class objectClass;


   /**
    * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no
    * checked-exception handling.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

}
