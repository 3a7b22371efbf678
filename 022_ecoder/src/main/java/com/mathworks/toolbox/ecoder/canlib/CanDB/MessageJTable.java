/*
 * A JTable over a MessageTableModel that is created empty, built from a Message, or supplied by
 * the caller. Each constructor then installs one shared MultiLineHeaderRenderer on every column
 * that exists at that point.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MessageJTable extends JTable
{

    public MessageJTable()
    {
        super(new MessageTableModel());
        setupColumnHeaderRenderer();
    }

    public MessageJTable(Message m)
    {
        super(new MessageTableModel(m));
        setupColumnHeaderRenderer();
    }

    public MessageJTable(MessageTableModel mtm)
    {
        super(mtm);
        setupColumnHeaderRenderer();
    }

    /**
     * Only columns that exist when this runs receive the renderer.
     */
    private void setupColumnHeaderRenderer()
    {
        MultiLineHeaderRenderer headerRenderer = new MultiLineHeaderRenderer();
        TableColumnModel tcm = getColumnModel();
        Enumeration columns = tcm.getColumns();
        while (columns.hasMoreElements())
        {
            ((TableColumn) columns.nextElement()).setHeaderRenderer(headerRenderer);
        }
    }
}
