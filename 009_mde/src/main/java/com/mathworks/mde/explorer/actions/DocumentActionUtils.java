/*
 * Adds selected documents to the current project on a background thread, and gives reflective
 * access to a file-exchange submission client when that client can be loaded. Plain files are
 * added in one call; directories are then added one at a time, and each asynchronous addition
 * starts the next from its completion callback until the iterator is used up or the caller's stop
 * flag is set, after which the progress task is marked finished. The file-exchange methods are
 * looked up once when the class loads, and submitToFileExchange should only be called when
 * isFileExchangeAvailable returns true.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.util.WorkMonitor;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

final class DocumentActionUtils
{
    private DocumentActionUtils( )
    {
    }
    
    /**
     * Returns a Runnable that cancels the work by setting the shared stop flag; the flag is
     * checked only before each further directory starts, so a directory already being added still
     * completes.
     */
    static Runnable addToProject( final Component argDialogParent, final List<Document> argFiles )
    {
        final Project project = Explorer.getInstance( ).getCurrentProject( );
        // Add files to the projects
        final WorkMonitor.Task task =
                Explorer.getInstance( ).getProjectWorkMonitor( ).startTask( ExplorerResources.getString( "progress.addingfiles" ) ); //$NON-NLS-1$
        final List<File> files = new Vector<File>( );
        final List<DocumentList> directories = new Vector<DocumentList>( );
        for (Document document : argFiles) {
            if (document.isDirectory( )) {
                // The document is a directory, so we will handle it differently
                directories.add( DocumentUtils.getDirectory( document.getFile( ) ) );
            }
            else {
                files.add( document.getFile( ) );
            }
        }
        // Shared between the worker thread and the returned cancel Runnable, and starts as false.
        final Holder stopHolder = new Holder( );
        stopHolder.set( false );
        ( new Thread( ) {
            public void run( )
            {
                ParameterRunnable runnable = new ParameterRunnable<IOException>( ) {
                    public void run( IOException e )
                    {
                        MJOptionPane.showMessageDialog( argDialogParent, ExplorerResources.getString( "saveproject.error" ), //$NON-NLS-1$
                                                        ExplorerResources.getString( "saveproject.error.title" ), //$NON-NLS-1$
                                                        MJOptionPane.ERROR_MESSAGE );
                    }
                };
                // If adding the plain files fails, the error dialog is shown and the directory
                // list is emptied, so the else branch below finishes the task without adding any
                // directory.
                try {
                    DocumentManager.addFilesToProject( project, files );
                }
                catch ( IOException e ) {
                    runnable.run( e );
                    directories.clear( );
                }
                // Now we must add all of the directories
                if (directories.size( ) > 0) {
                    // Directories are chained through the overload below instead of being looped
                    // over here, because each addition runs asynchronously.
                    addToProject( project, directories.iterator( ), task, new ReturnRunnable<Boolean>( ) {
                        public Boolean run( )
                        {
                            return (Boolean) stopHolder.get( );
                        }
                    },
                                  runnable );
                }
                else {
                    task.finished( );
                }
            }
        } ).start( );
        return new Runnable( ) {
            public void run( )
            {
                stopHolder.set( true );
            }
        };
    }

    /**
     * Starts one directory and passes a completion callback that calls this method again with the
     * same iterator. On an error the handler runs and the iterator is drained, so the next call
     * finds no element and finishes the task. With three directories and no stop request, it runs
     * four times and the fourth call finishes the task.
     */
    static void addToProject( final Project argProject,
                              final Iterator<DocumentList> argDirectories,
                              final WorkMonitor.Task argTask,
                              final ReturnRunnable<Boolean> argStopPredicate,
                              final ParameterRunnable<IOException> argExceptionHandler )
    {
        if (argDirectories.hasNext( ) && !argStopPredicate.run( )) {
            DocumentManager.addRecursiveAsynchronously( argProject, argDirectories.next( ), new ParameterRunnable<IOException>( ) {
                public void run( IOException argIoException )
                {
                    argExceptionHandler.run( argIoException );
                    while (argDirectories.hasNext( )) {
                        argDirectories.next( );
                    }
                }
            }, new Runnable( ) {
                public void run( )
                {
                    addToProject( argProject, argDirectories, argTask, argStopPredicate, argExceptionHandler );
                }
            } );
        }
        else {
            argTask.finished( );
        }
    }

    /**
     * Both fields stay null if the client class or either method cannot be found.
     */
    private static Method sGetFxInstanceMethod;
    private static Method sFileExchangeMethod;

    static {
        try {
            final Class fxClass = Class.forName("com.mathworks.webintegration.fileexchange.ui.FileExchangeDesktopClient"); //$NON-NLS-1$
            sGetFxInstanceMethod = fxClass.getMethod("getInstance"); //$NON-NLS-1$
            sFileExchangeMethod = fxClass.getMethod("submitToFileExchange", Collection.class); //$NON-NLS-1$
        }
        catch (ClassNotFoundException ignored) {
            //ignored
        }
        catch (NoSuchMethodException ignored) {
            //ignored
        }
    }

    /**
     * True only when the static lookup found both methods.
     */
    static boolean isFileExchangeAvailable() {
        return sFileExchangeMethod != null && sGetFxInstanceMethod != null;
    }

    static void submitToFileExchange(final List<File> argFiles) {
        // Reflection failures are rethrown unchecked as IllegalStateException; in the access case
        // the IllegalAccessException itself is wrapped.
        try {
            // getInstance is called with a null target, so it is invoked as a static method.
            final Object fxInstance = sGetFxInstanceMethod.invoke(null);
            sFileExchangeMethod.invoke(fxInstance, argFiles);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // unwrap and rethrow
            throw new IllegalStateException(e.getTargetException());
        }
    }
}
