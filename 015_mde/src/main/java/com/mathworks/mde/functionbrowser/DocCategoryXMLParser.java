package com.mathworks.mde.functionbrowser;

import com.mathworks.mlwidgets.help.FunctionCategoryXMLParser;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
    Parses the functions-by-category XML of a product's documentation into a tree.
*/
public class DocCategoryXMLParser {
    
    /**
     * Locates the localized helpfuncbycat.xml in the help location of the product
     * with the given short name and parses it. Returns null if the documentation
     * or the file is not available.
     */
    DefaultMutableTreeNode parse(String shortName) {
        // A null short name is caught only when assertions are enabled.
        assert(shortName != null);
        
        // Without documentation this returns null without touching the file system.
        if (FunctionBrowser.isDocAvailable()){        
        
            FileInputStream input_stream;
            
            try {
                String xml_doc_location = HelpInfo.getHelpLocationForShortName(shortName) +
                    File.separator + "helpfuncbycat.xml"; //NON-NLS
                // A null localized name is treated the same as a missing file.
                String localizedFilename = HelpUtils.getLocalizedFilename(xml_doc_location);
                
                if (localizedFilename == null) {
                    return null;
                }
                else {
                	input_stream = new FileInputStream(localizedFilename);
                }
            }
            catch (FileNotFoundException exception) {
                return null;
            }
            
            // The opened stream is handed to FunctionCategoryXMLParser and is not closed here.
            return FunctionCategoryXMLParser.parse(input_stream);
        }
        return null;
    }
    
    /**
     * Skips the documentation check and the file lookup, and parses whatever stream the caller
     * supplies.
     */
    DefaultMutableTreeNode parse(InputStream input_stream) {
        return FunctionCategoryXMLParser.parse(input_stream);
    }
}
