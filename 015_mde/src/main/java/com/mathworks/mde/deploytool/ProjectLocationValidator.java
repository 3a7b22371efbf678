/*
 * Judges a typed project folder. An existing path is VALID. A missing path gets a WARNING that it
 * will be created if its nearest existing directory ancestor is writable and none of its missing
 * parts has illegal characters. Anything else is INVALID, with a platform-specific message for
 * illegal characters.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;

import java.io.File;

// Allow existing or non-existing, as long as the name is valid.
final class ProjectLocationValidator implements ValidatableWithHelp
{
    /**
     * Walks up from f to the first existing directory and reports whether it is writable; existing
     * non-directories are passed over, and a path with no parent, such as the relative "foo",
     * gives false.
     */
    private static boolean hasExistingWritableParent(File f)
    {
        if(f == null)
        {
            return false;
        }
        else if(f.exists() && f.isDirectory())
        {
            return NativeJava.canWrite(f);
        }
        else
        {
            return hasExistingWritableParent(f.getParentFile());
        }
    }

    /**
     * Checks the name of each missing component from f upward and stops at the first existing one;
     * a non-null message from validateNameChars marks an illegal name.
     */
    private static boolean hasNonExistentInvalidNamedParent(File f)
    {
        if(f == null || f.exists())
        {
            return false;
        }
        else if(UIFileUtils.validateNameChars(f.getName()) != null)
        {
            return true;
        }
        else
        {
            return hasNonExistentInvalidNamedParent(f.getParentFile());
        }
    }

    public ValidityWithHelp getValidity(String text)
    {
        File f = new File(text.trim());
        if(!f.exists())
        {
            // Example: with /tmp writable and /tmp/a/b missing, the first walk reaches /tmp and
            // succeeds, and the second checks b and then a; legal names lead to the create-folder
            // WARNING.
            if(hasExistingWritableParent(f))
            {
                if(hasNonExistentInvalidNamedParent(f))
                {
                    if(PlatformInfo.isWindows())
                    {
                        return new ValidityWithHelp(Validity.INVALID,
                            BuiltInResources.getString("errortip.name.invalidchar.win"));
                    }
                    else
                    {
                        return new ValidityWithHelp(Validity.INVALID,
                            BuiltInResources.getString("errortip.name.invalidchar.unix"));
                    }
                }
                else
                {
                    return new ValidityWithHelp(Validity.WARNING,
                        BuiltInResources.getString("warningtip.location.create"));
                }
            }
            else
            {
                return new ValidityWithHelp(Validity.INVALID,
                    BuiltInResources.getString("errortip.location.nonexistent"));
            }
        }
        else
        {
            return new ValidityWithHelp(Validity.VALID);
        }
    }

    public ValidityWithHelp getValidityWhenBlank()
    {
        return new ValidityWithHelp(Validity.INVALID,
            BuiltInResources.getString("errortip.location.blank"));
    }
}
