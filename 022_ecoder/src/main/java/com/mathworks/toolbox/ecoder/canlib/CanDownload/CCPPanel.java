package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.DoubleTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerOrHexTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerTextField;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.beans.PropertyVetoException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab content for the communication options of a download: the network type (CAN or Serial), the
 * serial port, and for CAN the hardware, application channel, bit timing and the CCP CRO, DTO and
 * station identifiers. The identifiers are shown in hex. The frame's icon is passed in but the
 * panel shows no dialog of its own.
 */
public class CCPPanel extends JPanel
{
    private int row = 0;

    private JComboBox networkType = new JComboBox(new String[] {
        MPC555Control.CAN_NETWORK_NODE, MPC555Control.SERIAL_NETWORK_NODE });
    private JComboBox serialCommPort = new JComboBox(new String[] { "COM1", "COM2", "COM3", "COM4" });
    private JComboBox canHardware = new JComboBox(new String[] {
        VectorCAN.VIRTUAL_1_NAME, VectorCAN.VIRTUAL_2_NAME, VectorCAN.CANAC2PCI_1_NAME,
        VectorCAN.CANAC2PCI_2_NAME, VectorCAN.CANAC2_1_NAME, VectorCAN.CANAC2_2_NAME,
        VectorCAN.CANCARDX_1_NAME, VectorCAN.CANCARDX_2_NAME, VectorCAN.CANPARI_NAME,
        VectorCAN.CANCARDXL_1_NAME, VectorCAN.CANCARDXL_2_NAME });
    private IntegerTextField applicationChannel = new IntegerTextField(0);
    private IntegerTextField bitRate = new IntegerTextField(500000);
    private IntegerTextField numQuanta = new IntegerTextField(16);
    private DoubleTextField samplePoint = new DoubleTextField(0.75);
    private IntegerOrHexTextField croId = new IntegerOrHexTextField();
    private IntegerOrHexTextField dtoId = new IntegerOrHexTextField();
    private IntegerTextField stationId = new IntegerTextField(26);

    public CCPPanel(Image icon)
    {
        setLayout(new GridBagLayout());
        serialCommPort.setEditable(true);
        for (javax.swing.JTextField f : new javax.swing.JTextField[] { applicationChannel, stationId, bitRate,
                                                                       numQuanta, samplePoint, croId, dtoId }) {
            f.setColumns(7);
            f.setMinimumSize(f.getPreferredSize());
        }
        for (JComboBox box : new JComboBox[] { networkType, serialCommPort, canHardware })
            box.setPreferredSize(new java.awt.Dimension(110, box.getPreferredSize().height));
        setCCP_CRO_Id(0x700);
        setCCP_DTO_Id(0x701);
        addRow("Network type :", networkType);
        addRow("Serial port :", serialCommPort);
        addRow("CAN hardware :", canHardware);
        addRow("Application channel :", applicationChannel);
        addRow("Station identifier :", stationId);
        addRow("Bit rate (bit/s) :", bitRate);
        addRow("Number of quanta :", numQuanta);
        addRow("Sample point :", samplePoint);
        addRow("CRO identifier (hex) :", croId);
        addRow("DTO identifier (hex) :", dtoId);
        networkType.addActionListener(e -> updateEnabled());
        updateEnabled();
    }

    /** Five rows a column: the link settings on the left, the CAN bit timing and identifiers on the right. */
    private void addRow(String label, Component field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2 * (row / 5);
        c.gridy = row % 5;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 7, 2, 5);
        add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 2 * (row / 5) + 1;
        c.gridy = row++ % 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(2, 0, 2, 6);
        add(field, c);
    }

    /** The serial port applies to the serial link only; the other settings to CAN. */
    private void updateEnabled()
    {
        boolean can = MPC555Control.CAN_NETWORK_NODE.equals(getNetworkType());
        serialCommPort.setEnabled(!can);
        for (Component c : new Component[] { canHardware, applicationChannel, bitRate, numQuanta,
                                             samplePoint, croId, dtoId })
            c.setEnabled(can);
    }

    private static void set(IntegerTextField field, int value)
    {
        try {
            field.setIntValue(value);
        } catch (PropertyVetoException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static void set(IntegerOrHexTextField field, int value)
    {
        try {
            field.setIntValue(value);
            field.convertToHex();
        } catch (PropertyVetoException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String getNetworkType() { return (String) networkType.getSelectedItem(); }
    public void setNetworkType(String type) { networkType.setSelectedItem(type); }
    public String getSerialCommPort() { return (String) serialCommPort.getSelectedItem(); }
    public void setSerialCommPort(String port) { serialCommPort.setSelectedItem(port); }
    public int getCCP_CRO_Id() { return croId.getIntValue(); }
    public void setCCP_CRO_Id(int id) { set(croId, id); }
    public int getCCP_DTO_Id() { return dtoId.getIntValue(); }
    public void setCCP_DTO_Id(int id) { set(dtoId, id); }
    public int getCCP_Station_Id() { return stationId.getIntValue(); }
    public void setCCP_Station_Id(int id) { set(stationId, id); }
    public int getApplicationChannel() { return applicationChannel.getIntValue(); }
    public void setApplicationChannel(int channel) { set(applicationChannel, channel); }
    public String getCanHardware() { return (String) canHardware.getSelectedItem(); }
    public void setCanHardware(String name) { canHardware.setSelectedItem(name); }
    public int getBitRate() { return bitRate.getIntValue(); }
    public void setBitRate(int rate) { set(bitRate, rate); }
    public int getNumQuanta() { return numQuanta.getIntValue(); }
    public void setNumQuanta(int quanta) { set(numQuanta, quanta); }
    public double getSamplePoint() { return samplePoint.getDoubleValue(); }

    public void setSamplePoint(double value)
    {
        try {
            samplePoint.setDoubleValue(value);
        } catch (PropertyVetoException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
