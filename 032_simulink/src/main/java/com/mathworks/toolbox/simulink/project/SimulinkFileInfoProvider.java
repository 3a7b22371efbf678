/*
 * Supplies file-browser details for .mdl files. The icon and type name depend on whether
 * MDLFileInfoReader reports a library, and a read-only text panel shows the formatted description.
 * A static switch turns matching off for every instance. Open, run and help are reported as
 * unavailable.
 */
package com.mathworks.toolbox.simulink.project;

import com.mathworks.api.explorer.DetailPanel;
import com.mathworks.api.explorer.FileInfo;
import com.mathworks.api.explorer.FileInfoProvider;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwt.MWImageResource;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class SimulinkFileInfoProvider implements FileInfoProvider
{
   public SimulinkFileInfoProvider()
   {
      // The flag is static, so plug-ins are registered by the first instance only.
      if (! sIsInitialized)
      {
          RegistrationController.registerPlugins();
          sIsInitialized = true;
      }
      
      fModelIcon = new ImageIcon(new MWImageResource("resources/model.gif", this).getImage());
      fLibraryIcon = new ImageIcon(new MWImageResource("resources/library.gif", this).getImage());
   }
   
   public static void enable(boolean aEnable)
   {
      sEnable = aEnable;
   }
   
   public boolean isApplicable(File aFile)
   {
      // After enable(false), no file matches, in any instance.
      if (!sEnable)
      {
         return false;
      }
      final String fileName = aFile.getName();
      // Compares the last four characters case-insensitively, so 'plant.MDL' (9 chars) gives pos 5
      // and '.MDL', which matches. Names under four characters return false before substring runs.
      final int pos = fileName.length() - 4;
      if (pos < 0)
      {
         return false;
      }
      final String theEnding = fileName.substring(pos);
      return theEnding.equalsIgnoreCase(".mdl");
   }

   public FileInfo getFileInfo(File aFile)
   {
      // The reader parses the file here, and the panel reuses it, so the details show the file as
      // it was when getFileInfo ran.
      final MDLFileInfoReader reader = new MDLFileInfoReader(aFile);
      
      final boolean isLibrary = reader.isLibrary();
      final ImageIcon icon = isLibrary ? fLibraryIcon : fModelIcon;
      final String typeName;
      if (isLibrary)
      {
         typeName = sRes.getString("library.Type");
      }
      else
      {
         typeName = sRes.getString("model.Type");
      }
      
      final DetailPanel<String> detailPanel = new DetailPanel<String>()
      {
         public String load(File aTheFile) throws IOException
         {
            return SimulinkFileInfoProvider.getMdlFileDescription(reader);
         }
         // The passed string is ignored, and the text is rebuilt from the same reader.
         public JComponent getComponent(File aTheFile, String aString)
         {
            final MJTextArea theTextArea = new MJTextArea();
            theTextArea.setFont((new MJLabel()).getFont());
            theTextArea.setEditable(false);
            theTextArea.setLineWrap(true);
            theTextArea.setWrapStyleWord(true);
            theTextArea.setText(SimulinkFileInfoProvider.getMdlFileDescription(reader));
            // Moves the caret to the start so a long description shows from its first line.
            theTextArea.setCaretPosition(0);
            return theTextArea;
         }
      };
      
      return new FileInfo(icon, typeName, detailPanel);
   }
   
   public boolean canOpen(File aMdl)
   {
      return false;
   }
   
   public void open(File aMdl, Runnable aOpenedCallback)
   {}
   
   /**
    * The can-methods return false for every file, whatever open, run and openHelp contain.
    */
   public boolean canRun(File aMdl)
   {
      return false;
   }
   
   public void run(File aMdl)
   {
      final Matlab matlab = new Matlab();
      // Single quotes are doubled to stay inside the MATLAB string literal
      matlab.evalConsoleOutput("sim('" + aMdl.getAbsolutePath().replace("'", "''") + "')");
   }
   
   public boolean canOpenHelp(File aMdl)
   {
      return false;
   }
   
   public void openHelp(File aMdl)
   {}

   
   /**
    * A null or empty description is replaced by the missing.Description text. That text becomes
    * argument {0} of the library or model template, so a library without a description gets the
    * missing text inside library.Description.
    */
   public static String getMdlFileDescription(MDLFileInfoReader aInfo)
   {
      String theDescription = aInfo.getDescription();
      if (theDescription == null || theDescription.length() == 0)
      {
         theDescription = sRes.getString("missing.Description");
      }
      if (aInfo.isLibrary())
      {
         return MessageFormat.format(sRes.getString("library.Description"), theDescription);
      }
      else
      {
         return MessageFormat.format(sRes.getString("model.Description"), theDescription);
      }
   }

   
   private ImageIcon fModelIcon;
   private ImageIcon fLibraryIcon;
   
   private static boolean sEnable = true;
   private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.project.resources.RES_project");
   private static boolean sIsInitialized = false;

}
