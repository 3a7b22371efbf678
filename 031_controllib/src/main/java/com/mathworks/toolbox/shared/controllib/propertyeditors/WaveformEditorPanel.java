package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.jmi.Callback;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The WaveformEditorPanel class presents a property editing panel for the
 * display name, line and marker style of a waveform.
 */

public class WaveformEditorPanel extends MJPanel {
    
    private static final long serialVersionUID = 24362462L;
    
    // Panel components
    public WaveformStyleData   fWaveFormStyleData;         // Source Style Data Class.
    private  MJTextField       fNameEditField;             // text field for Display Name
    // listener and callbk obj for the display name of the source
    private TextEditHandler    fNameCallbackListener;   
    // color selector for line color
    private  ColorPicker       fLineColorPicker;     
    // listener and callback for line color
    private ColorPickerHandler fLineColorPickerCallbackListener;             
    // combo box selector for line style
    private  LineStyleComboBox fLineStyleCombo;             
    // listener and callback for line style
    private LineStyleHandler   fLineStyleCallbackListener;              
    // combo box selector for line width
    private  MJComboBox        fLineWidthCombo;            
    // listener and callback for line width
    private LineWidthHandler   fLineWidthCallbackListener;             
    // combo box selector for marker style
    private MarkerStyleComboBox  fMarkerStyleCombo;          
    // listener and callback obj for marker Style
    private MarkerStyleHandler fMarkerStyleCallbackListener;   
    
    // Constructor
    public WaveformEditorPanel(){
        // Only the widgets are built here. No callback is attached until the create*Listener
        // methods run, so edits made before then post nothing.
        createWidgets();
    }
    
    public void createWidgets(){
        // Instance MJLabel for the display name editor
        MJLabel NameLabel = new MJLabel(MessageDataBase.getString("Controllib:plots:strDisplayName") + ":");
        // Instance MJTextField for the display name editor
        fNameEditField = new MJTextField(24);                
        // FlowLayout.LEFT keeps the label and the 24-column field together at the left edge.
        MJPanel NamePanel = new MJPanel();
        NamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        NamePanel.add(NameLabel);
        NamePanel.add(fNameEditField);
    
        MJLabel qtLine = new MJLabel(MessageDataBase.getString("Controllib:plots:strLine") + ":");
    
        // Create the appropriate editor components
        fLineColorPicker  = new ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, "Color");
        fLineStyleCombo   = new LineStyleComboBox();
        // GridBagLayout ignores setSize. The size that counts is the one pinned by
        // protectSizeFromGridBag below.
        fLineStyleCombo.setSize(80,100);
        fLineWidthCombo   = createLineWidthComboBox();
        fLineWidthCombo.setSize(80,100);
        fMarkerStyleCombo = new MarkerStyleComboBox();
        fLineWidthCombo.setSize(80,100);
    
        MJLabel qtMarker = new MJLabel(MessageDataBase.getString("Controllib:plots:strMarker") + ":");
    
        // create GridBagLayout panel
        MJPanel pnlLine = new MJPanel(new GridBagLayout());
    
        // Must run after the combos are built, because it reads their preferred size at this
        // moment. GridBagLayout falls back to minimum size when space runs short, so pinning the
        // minimum keeps these combos from collapsing.
        protectSizeFromGridBag(fLineStyleCombo);
        protectSizeFromGridBag(fLineWidthCombo);
        protectSizeFromGridBag(fMarkerStyleCombo);
      
        // leftmargin of the line panel is set with insets attribute 
        GridBagConstraints c = new GridBagConstraints();
        // The same constraints object is reused for every add. GridBagLayout copies it on add, so
        // later changes do not affect components already placed.
        c.insets = new Insets(2, 4, 2, 0);
    
        // Labels fill their cell horizontally, while the editors in row 0 keep their preferred
        // width (NONE).
        c.fill   = GridBagConstraints.HORIZONTAL;
        c.gridx  = 0;
        c.gridy  = 0;
        pnlLine.add(qtLine, c);
        c.fill   = GridBagConstraints.NONE;
        c.gridx  = 1;
        c.gridy  = 0;
        pnlLine.add(fLineStyleCombo, c);
        c.fill   = GridBagConstraints.NONE;
        c.gridx  = 2;
        c.gridy  = 0;
        pnlLine.add(fLineWidthCombo, c);
        c.fill   = GridBagConstraints.NONE;
        c.gridx  = 3;
        c.gridy  = 0;
        pnlLine.add(fLineColorPicker, c);
        c.fill   = GridBagConstraints.HORIZONTAL;
        c.gridx  = 0;
        c.gridy  = 1;
        pnlLine.add(qtMarker, c);
        // The marker combo fills column 1, so it stretches to that column's width, which it shares
        // with the line style combo.
        c.fill   = GridBagConstraints.HORIZONTAL;
        c.gridx  = 1;
        c.gridy  = 1;
        pnlLine.add(fMarkerStyleCombo, c);
        pnlLine.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(1, 3, 1, 3)));
        
        
        // Lay out this panel with GridBagLayout; filler panels take up the extra space
        this.setLayout(new GridBagLayout());
        // c still carries the insets (2, 4, 2, 0) set above, so the outer cells get the same
        // margins.
        c.fill    = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor  = GridBagConstraints.NORTHWEST;
        c.gridx   = 0;
        c.gridy   = 0;
        this.add(NamePanel, c);
        c.fill    = GridBagConstraints.NONE;
        c.gridx   = 0;
        c.gridy   = 1;
        this.add(pnlLine, c);
        c.fill    = GridBagConstraints.NONE;
        c.gridx   = 1;
        c.gridy   = 0;
        // This filler has weightx 1 and takes all extra width, which keeps the name and line
        // panels at their preferred width, anchored at the left.
        c.weightx = 1.0;
        this.add(new MJPanel(), c);
        c.fill    = GridBagConstraints.NONE;
        c.gridx   = 1;
        c.gridy   = 1;
        // weightx is still 1.0 here, carried over from the previous cell.
        this.add(new MJPanel(), c);
        c.fill    = GridBagConstraints.NONE;
        c.gridx   = 0;
        c.gridy   = 2;
        // weighty 1 on the row 2 filler absorbs extra height. Together with NORTHWEST, this pins
        // rows 0 and 1 to the top.
        c.weighty = 1.0;
        this.add(new MJPanel(), c);
    }

    // Create Line Width Combo Box
    public MJComboBox createLineWidthComboBox(){
       // Widths are carried as text: "" + 0.5 gives "0.5" and "" + 1.0 gives "1.0", not "1".
       String[] LineWidthItems = new String[] {
            "" + 0.5,
            "" + 1.0,
            "" + 2.0,
            "" + 3.0,
            "" + 4.0,
            "" + 6.0,
            "" + 8.0,
            "" + 10.0,
            "" + 15.0,
            "" + 20.0,
            "" + 25.0,
            "" + 30.0};
        
        MJComboBox LineWidthCombo = new MJComboBox(LineWidthItems);
        // Editable, so a width not in the list can be typed in. The typed text then becomes the
        // selected item.
        LineWidthCombo.setEditable(new Boolean("true"));
        return LineWidthCombo;
    }
  
    // Set Display Name Text Box
    public void setNameData(String NameTitle){
        fNameEditField.setText(NameTitle);
    }
  
    // Get Display Name Text Box
    public String GetNameData(){
        return fNameEditField.getText();
    }
  
    // set Line Color
    public void setLineColorData(Color Color){
        fLineColorPicker.setValue(Color);
    }

    // Set Line Style
    public void setLineStyleData(String lineStyle){
        fLineStyleCombo.setLineStyleData(lineStyle);
    }

    // Get Line Style
    public String getLineStyleData(){
        return fLineStyleCombo.getLineStyleData();
    }

    // Set Line Width
    public void setLineWidthData(String lineWidth){
        // Because the combo is editable, a width not in the list, e.g. "1.5", still becomes the
        // selection instead of being ignored.
        fLineWidthCombo.setSelectedItem(lineWidth);
    }

    // Get Line Width
    public String getLineWidthData(){
        // Returns text such as "2.0", not a number.
        return (String) fLineWidthCombo.getSelectedItem();
    }
  
    // Set Marker Style
    public void setMarkerStyleData(String MarkerStyle){
        fMarkerStyleCombo.setMarkerStyleData(MarkerStyle);
    }

    // Get Marker Style
    public String getMarkerStyleData(){
        return fMarkerStyleCombo.getMarkerStyleData();
    }
  

    //
    // Build, disable and restore listeners and callbacks for each editor
    //
    
    // Build Name Listener and Callback
    public void createNameListener(Callback NameCallbk){
        fNameCallbackListener = new TextEditHandler(NameCallbk);
        // A JTextField fires its action on Enter, so the name is posted only when Enter is
        // pressed, not on focus loss.
        fNameEditField.addActionListener(fNameCallbackListener);
    }
    
    // Disable Name Listener
    public void disableNameListener(){
        // Disable and restore must alternate. Restore adds the same instance again, and a second
        // restore without a disable registers it twice, so each edit is posted twice.
        fNameEditField.removeActionListener(fNameCallbackListener);
    }
  
    // Restore Name Listener
    public void restoreNameListener(){
        fNameEditField.addActionListener(fNameCallbackListener);
    }
  
    // Build Line Color Listener and Callback
    public void createLineColorListener(Callback LineColorCallbk){
        fLineColorPickerCallbackListener = new ColorPickerHandler(LineColorCallbk);
        fLineColorPicker.addActionListener(fLineColorPickerCallbackListener); 
    }    

    // Disable Line Color Listener
    public void disableLineColorListener(){
        fLineColorPicker.removeActionListener(fLineColorPickerCallbackListener);
    }
  
    // Restore Line Color Listener
    public void restoreLineColorListener(){
        fLineColorPicker.addActionListener(fLineColorPickerCallbackListener);
    }


    // Build Line Style Listener and Callback
    public void createLineStyleListener(Callback LineStyleCallbk){
        fLineStyleCallbackListener = new LineStyleHandler(LineStyleCallbk);
        // Attached to the inner fLineStyleList, not the wrapper. Disable and restore must target
        // that same inner list.
        fLineStyleCombo.fLineStyleList.addActionListener(fLineStyleCallbackListener);
    }    

    // Disable Line Style Listener
    public void disableLineStyleListener(){
        // Removing a listener that is not registered does nothing, so a disable without a matching
        // restore is harmless.
        fLineStyleCombo.fLineStyleList.removeActionListener(fLineStyleCallbackListener);
    }
  
    // Restore Line Style Listener
    public void restoreLineStyleListener(){
        fLineStyleCombo.fLineStyleList.addActionListener(fLineStyleCallbackListener);
    }


    // Build Line Width Listener and Callback
    public void createLineWidthListener(Callback LineWidthCallbk){
        fLineWidthCallbackListener = new LineWidthHandler(LineWidthCallbk);
        fLineWidthCombo.addActionListener(fLineWidthCallbackListener);
    }    

    // Disable Line Width Listener
    public void disableLineWidthListener(){
        fLineWidthCombo.removeActionListener(fLineWidthCallbackListener);
    }
  
    // Restore Line Width Listener
    public void restoreLineWidthListener(){
        fLineWidthCombo.addActionListener(fLineWidthCallbackListener);
    }
  

    // Build Marker Style Listener and Callback
    public void createMarkerStyleListener(Callback MarkerStyleCallbk){
        fMarkerStyleCallbackListener = new MarkerStyleHandler(MarkerStyleCallbk);
        // Like line style, the listener sits on the inner fMarkerStyleList.
        fMarkerStyleCombo.fMarkerStyleList.addActionListener(fMarkerStyleCallbackListener);
    }    

    // Disable Marker Style Listener
    public void disableMarkerStyleListener(){
        fMarkerStyleCombo.fMarkerStyleList.removeActionListener(fMarkerStyleCallbackListener);
    }
  
    // Restore Marker Style Listener
    public void restoreMarkerStyleListener(){
        fMarkerStyleCombo.fMarkerStyleList.addActionListener(fMarkerStyleCallbackListener);
    }
  
    //
    // Container access methods
    //
    public MJTextField qeGetNameEditField(){
        // These return the live components. Changes made through them are not wrapped by the
        // disable/restore pairs and can post callbacks.
        return fNameEditField;
    }

    public ColorPicker qeGetLineColorPicker(){
        return fLineColorPicker;
    }

    public LineStyleComboBox qeGetLineStyleCombo(){
        return fLineStyleCombo;
    }

    public MJComboBox qeGetLineWidthCombo(){
        return fLineWidthCombo;
    }

    public MarkerStyleComboBox qeGetfMarkerStyleCombo(){
        return fMarkerStyleCombo;
    }


    //
    // Display Name customized listeners
    //
    public class TextEditHandler implements ActionListener {
      private Callback  TextEditHandlerCallback;
      public TextEditHandler(Callback TextEditCallback){
         this.TextEditHandlerCallback = TextEditCallback;
      }
      
      public void actionPerformed(ActionEvent e){
         MJTextField aTextField = (MJTextField)e.getSource();
         // Posts the field's current text as a one-element argument array.
         TextEditHandlerCallback.postCallback( new Object[]{ aTextField.getText() } );
      }
    }     


    //
    // Color Picker customized listeners
    //
    public class ColorPickerHandler implements ActionListener {
      private Callback  ColorPickerHandlerCallback;
      public ColorPickerHandler(Callback ColorPickerCallback){
         this.ColorPickerHandlerCallback = ColorPickerCallback;
      }
      
      public void actionPerformed(ActionEvent e){
         ColorPicker aColorPicker = (ColorPicker)e.getSource();
         ColorPickerHandlerCallback.postCallback( new Object[]{ aColorPicker.getValue() } );
      }
    }     

    //
    // Line Style customized listeners
    //
    public class LineStyleHandler implements ActionListener {
      private Callback  LineStyleHandlerCallback;
      public LineStyleHandler(Callback LineStyleCallback){
         this.LineStyleHandlerCallback = LineStyleCallback;
      }
      
      public void actionPerformed(ActionEvent e){
         // Reads the value from the wrapper, because the event source is the inner list.
         LineStyleHandlerCallback.postCallback( new Object[]{ fLineStyleCombo.getLineStyleData() } );
      }
    }     

    //
    // Line Width customized listeners
    //
    public class LineWidthHandler implements ActionListener {
        private Callback  LineWidthHandlerCallback;
        public LineWidthHandler(Callback LineWidthCallback){
        this.LineWidthHandlerCallback = LineWidthCallback;
        }
      
        public void actionPerformed(ActionEvent e){
            // Posts the selected item as is: one of the list strings or the typed text.
            LineWidthHandlerCallback.postCallback( new Object[]{ fLineWidthCombo.getSelectedItem() } );
        }
    }     

    //
    // Marker Style customized listeners
    //
    public class MarkerStyleHandler implements ActionListener {
      private Callback  MarkerStyleHandlerCallback;
      public MarkerStyleHandler(Callback MarkerStyleCallback){
         this.MarkerStyleHandlerCallback = MarkerStyleCallback;
      }
      
      public void actionPerformed(ActionEvent e){
         // Reads the value from the wrapper, because the event source is the inner list.
         MarkerStyleHandlerCallback.postCallback( new Object[]{ fMarkerStyleCombo.getMarkerStyleData() } );
      }
    }     

    
    //
    // Source Style Data
    //
    public class WaveformStyleData {
      public Object fLineColor;           // line color
      public String fLineStyle;           // line style
      public String fLineWidth;           // line width
      public String fMakerStyle;          // marker style      
    };      // WaveformStyleData
    
    /* protectSizeFromGridBag()
     * @param JComponent to be protected
     *
     * sets the minimum and maximum size to the preferred size.  If GridBagLayout
     * is being used, this ensures the component size is closer to what is
     * expected - its preferred size.
     */
    protected void protectSizeFromGridBag(javax.swing.JComponent comp){
        // The pinned size is the preferred size at the time of the call. Later changes to the
        // items do not update it.
        Dimension size = comp.getPreferredSize();
        comp.setMinimumSize(size);
        comp.setMaximumSize(size);
    }

    // Main entry of the class: shows the panel in a test frame
    static public void main(String[] args){
        try{
            // If this look and feel cannot be set, the exception is ignored and the default look
            // and feel stays.
            UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }catch (Exception exc){
        }
        MJFrame appFrame = new MJFrame("Unit Test: WaveformPanel");
        
        // Create the editor panel
        WaveformEditorPanel aEditor = new WaveformEditorPanel();
        
        appFrame.setContentPane (aEditor);
        appFrame.setBounds(100,100,588, 462 );
        appFrame.setVisible(true);
        appFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // Closing disposes the frame, and windowClosed then ends the JVM. This is only for
        // standalone runs of main.
        appFrame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
    }
    
} // WaveformEditorPanel
