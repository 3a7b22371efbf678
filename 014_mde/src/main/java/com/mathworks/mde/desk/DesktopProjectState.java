/*
 * Stores and restores the desktop layout as part of a project's state, in a file named by FILENAME
 * inside the project's save path. save and load both hand the stream work to the Swing event
 * thread with invokeAndWait and block until it finishes, then rethrow any IOException the task
 * recorded. initialize and importCurrentState do nothing.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class DesktopProjectState implements ProjectStateInterface {
   private static final String FILENAME = "desktoplayout.xml";

   public void initialize(ProjectStateContext context) {
   }

   public void importCurrentState(ProjectStateContext context) {
   }
   
   public void save(ProjectStateContext context, ProjectWriter writer) throws IOException {
      // Get the project's save path.
      final File savePath = writer.getSavePath();
      final File fileOut = new File(savePath, FILENAME);
      // The Runnable cannot throw a checked exception, so the task stores any IOException in this
      // one-slot array and the calling thread rethrows it after invokeAndWait returns.
      final IOException[] exThrown = new IOException[1];
      try {
          SwingUtilities.invokeAndWait(
              new Runnable() {
                  public void run() {
                      FileOutputStream stream = null;
                      try {
                          stream = new FileOutputStream(fileOut);
                          MLDesktop.getInstance().saveLayout(stream, true);
                      }
                      catch (IOException ioException) {
                          exThrown[0] = ioException;
                      }
                      finally {
                          try {
                              // Closes the stream even when saveLayout fails; a failure on close
                              // is dropped so it cannot replace the write error.
                              if (stream != null) stream.close();
                          }
                          catch (Exception e) {
                              // ignore exception on close
                          }
                      }
                  }
              }
          );
      }
      catch (InterruptedException e) {
          // An interrupt or a runtime failure inside the task is only printed here, so save then
          // returns normally unless an IOException was recorded.
          e.printStackTrace();
      }
      catch (InvocationTargetException e) {
          e.printStackTrace();
      }
      if (exThrown[0] != null) {
          throw exThrown[0];
      }
   }

   public void load(ProjectStateContext context, ProjectReader reader) throws IOException {
      // Get the project's save path.
       final File savePath = reader.getSavePath();
       final File fileIn = new File(savePath, FILENAME);
       final IOException[] exThrown = new IOException[1];
       // When no saved layout file exists, load does nothing and the current layout stays as it
       // is.
       if (fileIn.exists()) {
           try {
               SwingUtilities.invokeAndWait(
                   new Runnable() {
                       public void run() {
                           FileInputStream stream = null;
                           try {
                               stream = new FileInputStream(fileIn);
                               MLDesktop.getInstance().restoreLayout(stream);
                           }
                           catch (IOException ioException) {
                               exThrown[0] = ioException;
                           }
                           finally {
                               try {
                                   if (stream != null) stream.close();
                               }
                               catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                   }
               );
           }
           catch (InterruptedException e) {
               e.printStackTrace();
           }
           catch (InvocationTargetException e) {
               // Unlike save, a runtime failure inside the task reaches the caller, wrapped as an
               // IOException that carries the original cause.
               throw new IOException(e.getCause());
           }
       }
       if (exThrown[0] != null) {
           throw exThrown[0];
       }
   }
}
