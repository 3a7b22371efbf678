package com.mathworks.mde.find;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.util.Log;

/**
 * This class represents the setting that controls whether or not to use 
 * the new JavaScript implementation of MATLAB's Find Files or to use
 * the legacy Swing implementation.
 * <p>
 * This uses the Setting Framework to persist the value of the setting.
 * <p>
 * If the setting is set to true MATLAB will use a new FindFiles UI
 * implementation built on web based technologies.
 * <p>
 * If the setting is set to false, MATLAB will use the legacy FindFiles 
 * tool.
 */

final public class JsEnabledSetting{
    
    /**
     * Only static access is intended; instances are not created.
     */
    private JsEnabledSetting () {
        //No-op
    }
  
    /**
     * Sets the value of the new JavaScript enabled setting.
     * If set to true, MATLAB will enable the new JavaScript implementation
     * of Find Files.
     * If set to false, MATLAB will keep using the legacy FindFiles tool
     * @param newValue the new value to store in the setting
     */
    
    public static void setJsEnabledSettingValue(final boolean newValue) {
        try{
            // Stored at USER level. Failures are logged rather than thrown, so callers cannot tell
            // whether the write succeeded; the message prints only on success.
            getJsEnabledSetting().set(newValue, SettingLevel.USER);
            System.out.println("Preference value set.");
        } catch (SettingNotFoundException | SettingValidationException | 
                SettingAccessException | SettingTypeException e){
            Log.logException(e); 
        }
    }
    
    /**
     * Reads the value of the JavaScript enabled setting. If the user has set this
     * value it is returned. Otherwise the factory default value is returned
     * @return boolean JavaScript enabled setting value
     * @throws SettingNotFoundException, SettingTypeException
     */
    
    public static boolean getJsEnabledSettingValue() throws SettingNotFoundException, SettingTypeException{
        Setting<Boolean> addonsEnabledSetting = getJsEnabledSetting();
        return(addonsEnabledSetting.get()); 
    }
    
    /**
     * Deletes any value the user has set for the JavaScript enabled
     * setting. After this is called the factory default value is used.
     */
    
    public static void unsetJsEnabledSettingValue(){
        try{
            // Unset is attempted only when a USER value exists, but the message prints either way.
            if(getJsEnabledSetting().isSet(SettingLevel.USER)){
                getJsEnabledSetting().unset(SettingLevel.USER);
            }
            System.out.println("Preference value unset. MATLAB will now use"
                    + " the factory default value.");
        } catch (SettingAccessException | SettingNotFoundException | 
                SettingTypeException e){
            Log.logException(e);
        }
    }
    
    /**
     * Builds a new handle for matlab.findfiles / JsEnabled on every call, and needs an active MVM
     * context.
     */
    private static Setting<Boolean> getJsEnabledSetting() throws SettingNotFoundException, SettingTypeException{
        final MVM mvm = MvmContext.get();
        SettingPath parent = new SettingPath(mvm, "matlab", "findfiles");
        
        return new Setting<>(parent, Boolean.class, "JsEnabled");
    }
}
