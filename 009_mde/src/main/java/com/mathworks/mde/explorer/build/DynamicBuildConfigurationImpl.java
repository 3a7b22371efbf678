/*
 * Holds one named configuration of a dynamic build target: a map of explicitly set parameter
 * values, with defaults worked out on demand. Every typed getter goes through get, which returns
 * the stored value or derives the parameter's default. It derives the default by transforming the
 * project's static input XML with the parameter's default XSL and converting the result with
 * DynamicBuildSerializer. Each setter, and renaming, stores the new value and then notifies the
 * registered change listeners.
 */
package com.mathworks.mde.explorer.build;

import com.mathworks.api.explorer.ClassMap;
import com.mathworks.api.explorer.DynamicBuildConfiguration;
import com.mathworks.api.explorer.FlatLibraryMap;
import com.mathworks.api.explorer.Project;
import com.mathworks.api.explorer.XMLReader;
import com.mathworks.mde.explorer.util.XMLReaderImpl;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.SAXException;

final class DynamicBuildConfigurationImpl implements DynamicBuildConfiguration 
{
    private final DynamicBuildTargetImpl fTarget;
    
    private final Project fProject;
    
    private final List<ChangeListener> fListeners;
    
    private String fName;
    
    /**
     * Explicit settings, keyed by parameter key. A key whose value is null counts as unset, both
     * in get and in isSet, so storing null brings the default back.
     */
    private final Map<String, Object> fSettings;
    
    
    DynamicBuildConfigurationImpl(Project project, DynamicBuildTargetImpl target, String name)
    {
        this.fTarget    = target;
        this.fProject   = project;
        this.fName      = name;
        
        this.fListeners = new Vector<ChangeListener>();
        
        this.fSettings = new TreeMap<String, Object>();
    }
    
    
    /**
     * Copies the project, target and settings from c under a new name. Copying the map keeps later
     * put calls on either configuration separate, but array and map values are shared by
     * reference. Listeners are not copied.
     */
    DynamicBuildConfigurationImpl(DynamicBuildConfigurationImpl c, String name)
    {
        this.fProject   = c.fProject;
        this.fTarget    = c.fTarget;
        this.fName      = name;
        
        this.fListeners = new Vector<ChangeListener>();
        
        this.fSettings = new TreeMap<String, Object>(c.fSettings);
    }

    
    /**
     * Returns the explicitly set value, or else the parameter's default,
     * computed from the project through the parameter's default XSL.
     */
    private Object get(final String key) 
    {        
        if (this.fSettings.get(key) != null) {
            return this.fSettings.get(key);
        }
      
        // The first parameter with this key across all parameter sets decides the default. The
        // default is recomputed on every call and is never stored in fSettings.
        for (BuildTargetParameterSet set : this.fTarget.getParameterSets()) {
            for (BuildTargetParameter param : set.getParameters()) {
                if (param.getKey().equals(key)) {
                    try {
                        // The static input XML is built from the project together with this
                        // configuration.
                        String projectXML = DynamicBuildUtils.createStaticInput(this.fProject, this);
                        XMLReader reader = null;
                        // Without a default XSL the reader stays null, and DynamicBuildSerializer
                        // receives null for this parameter.
                        if (param.getDefaultXsl() != null) {
                            String xml = XMLUtils.transform(projectXML, param.getDefaultXsl());
                            reader     = new XMLReaderImpl(xml);
                            
                            // If the transform output has a default child, conversion reads from
                            // that child; otherwise it reads from the root.
                            if (reader.getChild("default").isPresent()) {
                                 reader = reader.getChild("default");
                            }
                        }
                        return DynamicBuildSerializer.toObject(param, reader);
                    } catch (SAXException e) {
                        // Parse failures and I/O failures both surface as an unchecked
                        // IllegalStateException, so the typed getters declare no checked
                        // exceptions.
                        throw new IllegalStateException();
                    } catch (IOException e) {
                        throw new IllegalStateException();
                    }
                }
            }
        }
       
        // Reached only when no parameter set defines the key.
        throw new IllegalArgumentException("Unrecognized parameter key: " + key);
    }
    
    
    @Override
    public boolean isSet(final String key)
    {
        return this.fSettings.get(key) != null;
    }
    

    @Override
    public int getInt(final String key)
    {
        // The cast throws ClassCastException if the value is not an Integer, and unboxing a null
        // value throws NullPointerException.
        return (Integer)this.get(key);
    }
    

    @Override
    public void setInt(final String key, final int i)
    {
        // Every setter stores its value and fires a change, even when the new value equals the old
        // one.
        this.fSettings.put(key, i);
        this.fireChange();
    }
    

    @Override
    public boolean getBoolean(final String key)
    {
        return (Boolean)this.get(key);
    }
    

    @Override
    public void setBoolean(final String key, boolean b)
    {
        this.fSettings.put(key, b);
        this.fireChange();
    }
    
    
    @Override
    public String getString(final String key)
    {    
        return (String)this.get(key);
    }
    

    @Override
    public void setString(final String key, final String s)
    {
        this.fSettings.put(key, s);
        this.fireChange();
    }
        
    
    @Override
    public WarningState getWarning(final String key)
    {
        return (WarningState)this.get(key);
    }
    

    @Override
    public void setWarning(final String key, final WarningState s)
    {
        this.fSettings.put(key, s);
        this.fireChange();
    }
    
    
    @Override
    public File getDir(final String key)
    {
        return (File)this.get(key);
    }
    

    @Override
    public void setDir(final String key, final File dir)
    {
        this.fSettings.put(key, dir);
        this.fireChange();
    }
    
    
    @Override
    public File getFile(final String key)
    {
        return (File)this.get(key);
    }
    

    @Override
    public void setFile(final String key, final File file)
    {
        this.fSettings.put(key, file);
        this.fireChange();
    }
    
    
    @Override
    public File[] getFileList(final String key)
    {
        return (File[])this.get(key);
    }
    

    @Override
    public void setFileList(final String key, final File[] files)
    {  
        // The array is stored as given rather than copied, so later changes the caller makes to it
        // show through getFileList.
        this.fSettings.put(key, files);
        this.fireChange();
    }
    
    
    @Override
    public File[] getDirList(final String key)
    {
        return (File[])this.get(key);
    }
    

    @Override
    public void setDirList(final String key, final File[] dirs)
    {
        this.fSettings.put(key, dirs);
        this.fireChange();
    }
    
    
    @Override
    public String[] getStringList(final String key)
    {
        return (String[])this.get(key);
    }
   

    @Override
    public void setStringList(final String key, final String[] s)
    {
        this.fSettings.put(key, s);
        this.fireChange();
    }
    
    
    @Override
    public int[] getVersion(final String key)
    {
        return (int[])this.get(key);
    }
   

    @Override
    public void setVersion(final String key, final int major, final int minor)
    {
        // Stored as a two-element array; for example, setVersion(k, 2, 5) makes getVersion(k)
        // return {2, 5}.
        this.fSettings.put(key, new int[] {major, minor});
        this.fireChange();
    }
    
    
    @Override
    public ClassMap getClassMap(final String key)
    {
        return (ClassMap)this.get(key);
    }
   

    @Override
    public void setClassMap(final String key, final ClassMap classMap) {
        this.fSettings.put(key, classMap);
        this.fireChange();
    }
    
    
    @Override
    public FlatLibraryMap getFlatLibraryMap(final String key)
    {
        return (FlatLibraryMap)this.get(key);
    }
   

    @Override
    public void setFlatLibraryMap(final String key, final FlatLibraryMap libraryMap) {
        this.fSettings.put(key, libraryMap);
        this.fireChange();
    }

    
    @Override
    public DynamicBuildTargetImpl getTarget()
    {
        return this.fTarget;
    }
    

    @Override
    public String getName()
    {
        return this.fName;
    }
    

    @Override
    public void setName(final String name)
    {
        this.fName = name;
        this.fireChange();
    }
    

    @Override
    public void addChangeListener(ChangeListener listener) 
    {
        this.fListeners.add(listener);
    }
    

    @Override
    public void removeChangeListener(ChangeListener listener) 
    {
        this.fListeners.remove(listener);
    }
    
        
    private void fireChange()
    {
        ChangeEvent event = new ChangeEvent(this);
        // Listeners are notified from a snapshot, so a listener can add or remove listeners during
        // its callback without a ConcurrentModificationException.
        for (ChangeListener listener : new Vector<ChangeListener>(this.fListeners)) {
            listener.stateChanged(event);
        }
    }
}
