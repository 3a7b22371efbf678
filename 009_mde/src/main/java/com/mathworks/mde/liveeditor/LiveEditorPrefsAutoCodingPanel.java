/*
 * Builds the automatic-coding preferences page from an XML description stored beside the class.
 * The page has one master checkbox, then one titled group of checkboxes for each section element,
 * and each feature box starts from the stored preference it names. The constructor records each
 * feature box and its preference name in two parallel arrays, which savePreferences later walks to
 * write the values back. The master toggle enables or disables the group panels, once at build
 * time and again on each click. createPrefsPanel keeps the newest instance in a static field so
 * that commitPrefsChanges can save it when the dialog is accepted.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class LiveEditorPrefsAutoCodingPanel extends MJPanel {

    /**
     * Holds the most recent panel from createPrefsPanel, and it is the only instance
     * commitPrefsChanges ever saves.
     */
    private static LiveEditorPrefsAutoCodingPanel sPrefsPanel; 
    private MJCheckBox fMasterToggle;
    /**
     * fFeatures[i] is the checkbox for the preference named fPrefList[i]; both arrays are filled
     * in document order across all sections.
     */
    private MJCheckBox[] fFeatures;
    private String[] fPrefList;
    /**
     * Holds only the section group panels; the master toggle's panel is left out, so the toggle
     * never disables itself.
     */
    private final ArrayList<MJPanel> panels = new ArrayList<MJPanel>();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    private static final String PREFERENCE_PANEL_NAME = "LiveEditorPrefsAutoCodingPanel";
    /**
     * Class.getResource resolves this relative path against this class's package.
     */
    private static final String AUTO_CODING_PREFS_DATA = "resources/AutoCoding.xml";
    
    /**
     * Private constructor.  Use factory method to create an instance of this class.
     */
    private LiveEditorPrefsAutoCodingPanel() {
        super();
                
        try{
        	SimpleElement root = SimpleDOMUtils.read(LiveEditorPrefsAutoCodingPanel.class.getResource(AUTO_CODING_PREFS_DATA));
        	SimpleNodeList sections = root.getElementsByTagName("section");
        	SimpleNodeList features = root.getElementsByTagName("feature");
        	
        	int sectionCount = sections.getLength();
        	// Both empty checks throw into the catch at the end, so a document with no sections or
        	// no features yields a panel with no rows.
        	if(sectionCount < 1)
        	{
        		Log.printLn("Did not find any preference panel sections in " + AUTO_CODING_PREFS_DATA);
        		throw new Exception();
        	}
        	
        	int featureCount = features.getLength();
        	if(featureCount < 1)
        	{
        		Log.printLn("Did not find any preference panel features in " + AUTO_CODING_PREFS_DATA);
        		throw new Exception();
        	}
        	// Running index into the parallel arrays that is not reset per section, so with
        	// sections of 2 and 3 features the boxes land at indices 0-1 and then 2-4.
        	int i = 0;
        	fFeatures = new MJCheckBox[featureCount];
        	fPrefList = new String[featureCount];
        	
            // One constraints object is reused for every add; GridBagLayout keeps its own copy on
            // each add, so later changes to gridy only affect later components.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridheight = 1;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.insets = new Insets(0, 0, 0, 0);
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

            

            // One row for the master toggle plus one per section, so three sections give four
            // rows.
            this.setLayout(new MGridLayout(sectionCount + 1, 1, 0, 10, 0x00020000));

            // Master toggle area.

            MJPanel f = new MJPanel(new GridBagLayout());

            fMasterToggle = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.MasterToggle"));
            fMasterToggle.setSelected((Boolean) LiveEditorPreferences.getValue(Preference.AUTOMATIC_CODING));
            fMasterToggle.setName("MasterToggle");

            gridBagConstraints.gridy = 1;
            f.add(fMasterToggle, gridBagConstraints);

            this.add(f);
            
            for(int j = 0; j < sectionCount; j++){
            	
            	SimpleElement section = (SimpleElement)sections.item(j);
            	String sectionTitle = section.getAttribute("sectionTitle");
            	f = new MJPanel(new GridBagLayout());
            	
                // sectionTitle is a resource key rather than display text; a missing key makes
                // getString throw and ends the build through the catch.
                f.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString(sectionTitle)));
                
                SimpleNodeList sectionFeatures = section.getElementsByTagName("feature");

                int sectionFeatureCount = sectionFeatures.getLength();
                MJCheckBox[] boxes = new MJCheckBox[sectionFeatureCount];
	        	if(sectionFeatureCount < 1)
	        	{
	        		Log.printLn("Did not find any preference panel features for " + sectionTitle + " section in "+ AUTO_CODING_PREFS_DATA);
	        		throw new Exception();
	        	}
                for(int k = 0; k < sectionFeatureCount; k++)
                {
                	int l;
                	SimpleElement feature = (SimpleElement)sectionFeatures.item(k);
                	String description = feature.getAttribute("description");
                	String name = feature.getAttribute("name");
                	String preference = feature.getAttribute("preference");
                	
                	boxes[k] = new MJCheckBox(BUNDLE.getString(description));
                    // The preference attribute is looked up as a Preference constant, and the
                    // stored value is cast to Boolean, so each listed preference must hold a
                    // boolean.
                    boxes[k].setSelected((Boolean) LiveEditorPreferences.getValue(Preference.valueOf(preference)));
                    boxes[k].setName(name);
                    
                    // Rows inside each section panel start at gridy 1, because each section has
                    // its own GridBagLayout.
                    l = k + 1;
                    gridBagConstraints.gridy = l;
                    f.add(boxes[k], gridBagConstraints);
                    
                    fFeatures[i] = boxes[k];
                    fPrefList[i] = preference;
                    i++;
                }
                this.add(f);
                panels.add(f);
            }
            
            
            // Applies the initial enabled state before the listener is attached, so the groups
            // start greyed out when the master preference is off.
            setPanelEnabled(panels, fMasterToggle.isSelected());    
            fMasterToggle.addActionListener(new ActionListener(){  
            	public void actionPerformed(ActionEvent e){  
            		setPanelEnabled(panels, fMasterToggle.isSelected());
            	}
            }); 
        }
		catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    private static void setPanelEnabled(ArrayList<MJPanel> panelList, boolean enabled){
        for (MJPanel panel : panelList) {
        	setPanelEnabled(panel, enabled);
        }
    }
    /**
     * Disables the panel and its direct children only; contents of nested containers are not
     * visited, and the checkboxes are direct children here.
     */
    private static void setPanelEnabled(MJPanel panel, boolean enabled){
        panel.setEnabled(enabled);
        Component[] components = panel.getComponents();
        for (Component component : components) {
            component.setEnabled(enabled);
        }
    }
    /**
     * Factory method for generating an instance of the autocoding preference panel.
     * 
     * @return      A {@code LiveEditorPrefsAutoCodingPanel} instance.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new LiveEditorPrefsAutoCodingPanel();
        sPrefsPanel.setName(PREFERENCE_PANEL_NAME);
        return sPrefsPanel;
    }

    /**
     * Commits changes made via the prefs panel.
     */
    public static void commitPrefsChanges(boolean accepted) {
        // Nothing is written when the dialog is cancelled or when no panel has been created yet.
        if (accepted && sPrefsPanel != null) {
        	sPrefsPanel.savePreferences();
        }
    }

    /**
     * Writes the master flag and every feature box, including boxes disabled because the master
     * toggle is off, so their choices are kept.
     */
    private void savePreferences()
    {
    	LiveEditorPreferences.setPreference(Preference.AUTOMATIC_CODING, fMasterToggle.isSelected());
        for(int i = 0; i < fPrefList.length; i++)
        {
            LiveEditorPreferences.setPreference(Preference.valueOf(fPrefList[i]), fFeatures[i].isSelected());
        }
    }
    
    public static String[] getHelpInfo() {
        // Returns the help map file name and the topic id for this page.
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_autocoding_prefs"};
    } 
}
