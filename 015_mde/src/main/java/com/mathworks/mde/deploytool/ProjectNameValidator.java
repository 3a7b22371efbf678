/*
 * Validates a project file name typed with or without the .prj suffix. Blank names and names with
 * illegal characters are INVALID. A name whose .prj file already exists in the target folder gets
 * a WARNING, and anything else is VALID. The folder comes from a supplied provider for a new
 * project, or from the parent of the current file when renaming, in which case the current file
 * itself is not reported as existing.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;

import java.io.File;
import java.util.Locale;

// Allow a new file name; warn about a preexisting, different file.
final class ProjectNameValidator implements ValidatableWithHelp
{
    // Either we create the name validator from a base location if we are a
    // new project...
    private final ReturnRunnable<File> fLocationProvider;
    // Or we detect a file case (overwrite or not).
    private final File fCurrentFile;

    /**
     * Used for a new project; the provider is called again on every validation.
     */
    ProjectNameValidator(ReturnRunnable<File> locationProvider)
    {
        fCurrentFile = null;
        fLocationProvider = locationProvider;
    }

    /**
     * Used for renaming: the current file supplies the folder and is the one existing file that
     * draws no warning.
     */
    ProjectNameValidator(File currentFile)
    {
        fCurrentFile = currentFile;
        fLocationProvider = new ReturnRunnable<File>()
            {
                public File run()
                {
                    // Location is the current document location
                    return fCurrentFile.getParentFile();
                }
            };
    }

    public ValidityWithHelp getValidity(String text)
    {
        String name = text.trim();
        if(name.length() == 0)
        {
            return getValidityWhenBlank();
        }
        else
        {
            String errorStr = UIFileUtils.validateNameChars(name);
            if(errorStr != null)
            {
                return new ValidityWithHelp(Validity.INVALID, errorStr);
            }
            // The suffix test ignores case, so "A.PRJ" is kept as it is while "a" is checked as
            // "a.prj".
            if(!name.toLowerCase(Locale.ENGLISH).endsWith(".prj".toLowerCase(Locale.ENGLISH)))
            {
                name = name + ".prj";
            }
            File f = new File(fLocationProvider.run(), name);
            // Example: renaming /d/p.prj with the text "p" builds /d/p.prj, which equals
            // fCurrentFile and stays VALID; the text "q" while /d/q.prj exists gives the WARNING.
            if(f.exists() && (fCurrentFile == null || !f.equals(fCurrentFile)))
            {
                return new ValidityWithHelp(Validity.WARNING,
                                            BuiltInResources.getString("warningtip.name.exists"));
            }
            return new ValidityWithHelp(Validity.VALID);
        }
    }

    /**
     * Adapts this validator to the plain Validatable that ValidatableTextField expects, keeping
     * only the Validity and dropping the help text.
     */
    public Validatable withoutHelp()
    {
        return new Validatable()
            {
                public Validity validateText(String text)
                {
                    return ProjectNameValidator.this.getValidity(text).getValidity();
                }

                public Validity getValidityWhenBlank()
                {
                    return ProjectNameValidator.this.getValidityWhenBlank().getValidity();
                }
            };
    }

    public ValidityWithHelp getValidityWhenBlank()
    {
        return new ValidityWithHelp(Validity.INVALID,
            BuiltInResources.getString("errortip.name.blank"));
    }
}
