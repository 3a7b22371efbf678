package com.mathworks.mde.filebrowser;

import com.mathworks.mwswing.MJMenuBar;

import java.awt.Color;
import java.awt.Font;

/**
 * Defines the methods and operations that can be implemented on a user interface
 * to look like FileView
 *
 * @see FileView
 */
public interface FileViewInterface {
    /**
     *  Change to a directory
     *
     *  @param newDirectory The new directory
     */
    public void changeDirectory( final String newDirectory );


    /**
     *  Refresh the view
     */
    public void refreshView();


    /**
     *  Start the refresh timer thread
     */
    public void startTimerThread();


    /**
     *  Stop the refresh timer thread
     */
    public void stopTimerThread();


    /**
     *  Gets the current directory we are in
     *
     *  @return The current directory we are in
     */
    public String getCurrentDirectory();


    /**
     *  Set the focus to fileview
     */
    public void requestFocus();


    /**
     *  Go up one directory from this view if possible
     */
    public void goUpDir();


    /**
     *  Does a copy-to-fileclipboard command
     */
    public void doCopy();


    /**
     *  Returns the menubar for the fileview
     *
     *  @return The menubar
     */
    public MJMenuBar getFileBrowserMenubar();


    /**
     *  Sets the fileview table's background color
     *
     *  @param bg The backround color
     */
    public void setBackground( final Color bg );


    /**
     *  Sets the fileview table's forground color
     *
     *  @param fg The forground color
     */
    public void setForeground( final Color fg );


    /**
     *  Sets the font for the file table's cells
     *
     *  @param font The font
     */
    public void setFileViewFont( final Font font );
}
