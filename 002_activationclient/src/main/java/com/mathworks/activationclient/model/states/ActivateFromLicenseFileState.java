/*
 * Provides the license-file route to activation: notifyState announces it to the model, validate
 * reports whether a license file path is set, and activate reads that file into one string. No web
 * service is involved; all input comes from the model and all feedback goes out as model messages.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingFromLicenseFile;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.model.message.ValidDataForActivateLicenseFile;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.Account;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class ActivateFromLicenseFileState implements ActivateState
{      
    private final ActivationModel activationModel;
    
    ActivateFromLicenseFileState(final ActivationModel theActivationModel)
    {
        activationModel = theActivationModel;
    }
    
    public void notifyState()
    {
        activationModel.sendMessage(new ActivatingFromLicenseFile());
    }

    public void validate()
    {
        final String licenseFileStr = activationModel.getLicenseFile();
        boolean licFileValid = true;
        // A null path and an empty path both count as invalid; the file itself is not checked
        // here.
        if (null == licenseFileStr || "".equalsIgnoreCase(licenseFileStr))
        {
            licFileValid = false;
        }
        activationModel.sendMessage(new ValidDataForActivateLicenseFile(licFileValid));
    }
    
    public String activate()
    {
        StringBuffer temp = new StringBuffer();        
        
        String licenseFileStr = activationModel.getLicenseFile();
        BufferedReader buffRead = null;
        try
        {
            buffRead = new BufferedReader(new FileReader(licenseFileStr));
            String line = null;            
            String sep = System.getProperty("line.separator");
            // Each line gets the platform line separator appended, so a file with lines A and B
            // yields A, sep, B, sep, with a trailing separator even if the file had none.
            while ((line = buffRead.readLine()) != null)
            {
                temp.append(line + sep);
            }
        }
        catch (IOException e)
        {   
            // On a read error the user gets an error message with the exception text, and activate
            // still returns whatever was read before the failure, possibly empty.
            final WIResourceBundle res = activationModel.getResources();
            final String title = res.getString("license.error.title");
            final String msg = res.getString("license.error.message");
            activationModel.sendMessage(new ErrorMessage(title, msg + '\n' + e.getMessage()));
        }
        finally
        {
            // The reader is closed in every case, and a failure while closing is ignored.
            if(buffRead != null){
                try{
                    buffRead.close();
                }catch(IOException e)
                {
                }
            }
        }        
        String rv = temp.toString();
        return rv;
    }

    public Account getAccount()
    {
        return activationModel.getAccount();
    }

}
