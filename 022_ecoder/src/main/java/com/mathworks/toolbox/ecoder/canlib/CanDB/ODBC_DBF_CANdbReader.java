package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a CAN database kept as a dBASE (.dbf) table with one row per signal. The columns are
 * MSG_NAME, MSG_ID, MSG_XTD (true for an extended identifier), MSG_DLC, and for the signal
 * SIG_NAME, START_BIT, LENGTH, BYTE_ORDER (1 big endian), SIG_TYPE (0 standard, 1 multiplexor,
 * 2 multiplexed), MODE_VALUE, DATA_TYPE (0 signed, 1 unsigned, 2 float, 3 double), FACTOR, OFFSET
 * and UNIT. Rows with the same identifier and identifier type make up one message; a row with an
 * empty SIG_NAME adds no signal.
 */
public class ODBC_DBF_CANdbReader implements CANdbReader
{
    private Map messages = new LinkedHashMap();

    public ODBC_DBF_CANdbReader(String path) throws IOException
    {
        try (InputStream in = new FileInputStream(path)) {
            DBFReader reader = new DBFReader(in);
            for (DBFRow row; (row = reader.nextRow()) != null;) {
                int idType = row.getBoolean("MSG_XTD") ? Message.EXTENDED : Message.STANDARD;
                int id = row.getInt("MSG_ID");
                String key = idType + ":" + id;
                Message msg = (Message) messages.get(key);
                if (msg == null) {
                    msg = new Message();
                    msg.setIdType(idType);
                    msg.setId(id);
                    msg.setLength(row.getInt("MSG_DLC"));
                    msg.setMessageName(row.getString("MSG_NAME"));
                    msg.setDataIsExternal(true, path);
                    messages.put(key, msg);
                }
                String name = row.getString("SIG_NAME");
                if (name == null || name.trim().length() == 0)
                    continue;
                Signal sig = new Signal();
                sig.setName(name.trim());
                try {
                    sig.setStartBit(row.getInt("START_BIT"));
                } catch (java.beans.PropertyVetoException e) {
                    throw new IOException(e.getMessage());
                }
                sig.setLength(row.getInt("LENGTH"));
                sig.setByteLayout(row.getInt("BYTE_ORDER"));
                sig.setSignalType(row.getInt("SIG_TYPE"));
                sig.setModeValue(row.getInt("MODE_VALUE"));
                sig.setDataType(row.getInt("DATA_TYPE"));
                sig.setFactor(row.getDouble("FACTOR"));
                sig.setOffset(row.getDouble("OFFSET"));
                String unit = row.getString("UNIT");
                sig.setPhysicalUnit(unit == null ? "" : unit.trim());
                msg.addElement(sig);
            }
        } catch (DBFException e) {
            throw new IOException(path + " is not a readable CAN database table: " + e.getMessage(), e);
        }
    }

    public Enumeration messages()
    {
        return java.util.Collections.enumeration(messages.values());
    }
}
