/*
 * Supplies the editor actions that are not tied to one instance. The close-group action is a
 * DTChildAction tagged CLOSE_GROUP; it is given a context and a command key and then registers its
 * accelerator. Each other method returns a new GenericAction built from a fixed integer, and no
 * action is cached.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

/** Basic implementation of the StaticActionFactory class */
class BasicStaticActionFactory extends StaticActionFactory
{
    MJAbstractAction createNewFileAction()
    {   return new GenericAction( 3 );   }

    MJAbstractAction createCloseGroupAction()
    {   
        // Configured like createCloseFileAction in BasicInstanceActionFactory, but with the
        // CLOSE_GROUP tag and the CloseEditorGroup command key.
        DTChildAction action = new DTChildAction(DTMenuMergeTag.CLOSE_GROUP);        
        action.putValue("ActionContext","MATLAB Editor");
        action.putValue("ActionCommandKey","CloseEditorGroup");
        action.registerAccelerator();

        return action;
    }

    EditorAction createOpenAction()
    {   return new GenericAction( 1 );   }

    EditorAction createSaveAllAction()
    {   return new GenericAction( 2 );   }

    EditorAction createPrefsAction()
    {   return new GenericAction( 4 );   }

    EditorAction createFindAgainAction()
    {   return new GenericAction( 18 );   }

    EditorAction createFindAgainBackAction()
    {   return new GenericAction( 20 );   }

    EditorAction createFindAction()
    {   return new GenericAction( 17 );   }

    EditorAction createFindFilesAction()
    {   return new GenericAction( 16 );   }
}
