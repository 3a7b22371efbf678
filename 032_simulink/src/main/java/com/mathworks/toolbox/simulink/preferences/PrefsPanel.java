package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Panel base class whose static helpers build MATLAB command strings from PrefsDescriptor arrays
 * and send them through one Matlab instance shared by every panel.
 */
public class PrefsPanel extends MJPanel {
    
    //class variables
    private static Matlab sMatlab;
    private static boolean fDispMatlabTalk;
    
    static {
        sMatlab = new Matlab();   
        fDispMatlabTalk = false;
    }
    
    /**
     * Runs the look-and-feel update on the event dispatch thread; a call from another thread is
     * deferred there rather than run at once.
     */
    public void updateUI(){
        Runnable run = new Runnable() {
            public void run() {
                PrefsPanel.super.updateUI();
            }
        };
        
        if(SwingUtilities.isEventDispatchThread()){
            run.run();
        }
        else{
            SwingUtilities.invokeLater(run);
        }
    }
    
    /**
     * Turns on or off printing of the strings exchanged with MATLAB
     * @param dispMatlabTalk
     */
    public static void setDispMatlabTalk(boolean dispMatlabTalk){
        fDispMatlabTalk = dispMatlabTalk;
    }
    
    /**
     * Turns on or off printing of the strings exchanged with MATLAB;
     * only "on" turns it on.
     * @param str
     */
    public static void setDispMatlabTalk(String str){
        // Case-sensitive: "On" or "ON" turns printing off. A null str throws NullPointerException.
        fDispMatlabTalk = (str.compareTo("on") == 0)?true:false;
    }
    
    /**
     * Programmatic constructor
     * @return null
     */
    public static MJPanel createPrefsPanel(){
        MJPanel panel = null;
        return panel;
    }
    
    /**
     * Declarative constructor
     * @param panel
     * @param res
     * @param desc
     * @return MJPanel panel with widgets added
     */
    public static MJPanel createPrefsPanel(MJPanel panel, ResourceBundle res,
            PrefsDescriptor desc[]){
        // Widgets are added in array order, and the same panel passed in is returned.
        for(int i=0; i < desc.length; i++)
            desc[i].addPrefsWidget(panel, res);
        return panel;
    }
    
    public static void initPrefsPanel(){}
    
    public static void initPrefsPanel(ResourceBundle res, PrefsDescriptor desc[]){
        String str = getGetPrefsString(res,desc);
        // The result goes to a PrefsGetObserver built on the same desc array. The cell elements
        // follow desc order, and descriptors returning null are skipped.
        sMatlab.feval("eval", new Object[] {str}, 1,
                new PrefsGetObserver(desc) );
    }
    
    public static void commitPrefsChanges(boolean fJustApply){}
    
    /**
     * Saves preferences set to the interface
     * @param res
     * @param desc
     */
    public static void commitPrefsChanges(ResourceBundle res, PrefsDescriptor desc[]){
        //Update MATLAB preferences.
        String cmds = "";
        String seperator = "; ";
        // savePrefs is called on every descriptor, storing changed values even before MATLAB runs.
        // Only changed descriptors with a non-empty command contribute. If none changed, an empty
        // string is evaluated.
        for(int i=0; i < desc.length; i++)
            if(desc[i].savePrefs()){
                String tempCmd = desc[i].getSetPrefsString();
                if((tempCmd != null) && (tempCmd.compareTo("") != 0))
                    cmds += tempCmd + seperator;
            }
        
        if(fDispMatlabTalk)
            System.out.println("commitPrefs: " + cmds);
        sMatlab.evalNoOutput(cmds);
        
    }
    
    /**
     * Descriptive constructor for communication between a GUI
     * and a MATLAB prefs system.  getSetPrefString(res,desc,args)
     * should be used.
     * @return an empty string
     */
    public static String getSetPrefsString() {
        return "";
    }
    
    /**
     * Descriptive constructor for communication between a GUI
     * and a MATLAB prefs system
     * @param res
     * @param desc
     * @param args
     * @return the MATLAB eval string
     */
    public static String getSetPrefsString(ResourceBundle res,
            PrefsDescriptor desc[], Object args){
        
        // args must be null or an Object[]; anything else throws ClassCastException.
        Object[] argArray = (Object[])args;
         
        String str = "";
        String seperator = "; ";
        
        for(int i = 0; i < desc.length; ++i){
            String temp = null;
            
            //Load value from defaults
            if(argArray == null || argArray.length <= i)
                temp = desc[i].loadPrefs(res,null);
            //Load value from GUI values
            else
                temp = desc[i].loadPrefs(res,argArray[i]);
            
            if((temp != null) && (temp.compareTo("") != 0))
                str += temp + seperator;
        }
        
        if(fDispMatlabTalk)
            System.out.println("getSetPrefString: " + str);
        
        return str;
    }
    
    /**
     * @return an empty string
     */
    public static String getGetPrefsString() {
        return "";
    }
    
    /**
     * Builds the MATLAB expression that reads all preference values.
     * @param res
     * @param desc
     * @return Outputs in the form { [], ...};
     */
    public static String getGetPrefsString(ResourceBundle res,
            PrefsDescriptor desc[]) {
        
        String str = "";
        String seperator = ", ";
        for(int i = 0; i < desc.length; ++i){
            String temp = desc[i].getGetPrefsString(res);
            if(temp != null)
                str += temp + seperator;
        }
        
        // Drops the trailing ", ", so commands "a" and "b" become "{ a, b }".
        str = "{ " + str.substring(0,str.length()-seperator.length()) + " }";
        
        if(fDispMatlabTalk)
            System.out.println("getGetPrefsString: " + str);
        
        return str;
    }
    
    public static String[] getHelpInfo() {
        String mapFile = MLHelpServices.getDocRoot()
        + "/toolbox/simulink/helptargets.map";
        String targetID = "preferences";
        // Element 0 is the help map file path and element 1 is the topic id within it.
        String h[] = {mapFile,targetID};
        return h;
    }
    
}
