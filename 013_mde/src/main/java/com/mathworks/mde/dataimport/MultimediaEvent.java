package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.EventObject;

/**
 * Event that carries a file and a medium code. The constructor is package-private, so only classes
 * in this package create it.
 */
public class MultimediaEvent extends EventObject
{
   private File fFile;
   private int fMedium;

    /** The value representing a medium type of movie */
   public static final int MEDIUM_MOVIE = 1;
    /** The value representing a medium type of image */
   public static final int MEDIUM_IMAGE = 2;
    /** The value representing a medium type of sound */
   public static final int MEDIUM_SOUND = 3;

   MultimediaEvent(Object source, File file, int medium)
   {
      super(source);
      fFile = file;
      fMedium = medium;
   }

    /**
     * Gets the file associated with this object.
     * @return The <code>File</code> associated with this object.
     */
   public File getFile()
   {
      return fFile;
   }

    /**
     * Gets the medium type as one of the <code>MEDIUM_</code> constants defined above.
     * @return the medium type
     */
   public int getMedium()
   {
      return fMedium;
   }
}
