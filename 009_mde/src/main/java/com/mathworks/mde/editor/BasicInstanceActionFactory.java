/*
 * Supplies the actions that belong to one editor instance. The close-file action is a
 * DTChildAction tagged with the CLOSE merge tag; it gets an action context and a command key
 * before its accelerator is registered. Each of the other methods returns a new GenericAction
 * built from a fixed integer. Every call creates a fresh action, and nothing is cached here.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

/** Basic implementation of the InstanceActionFactory class */
public class BasicInstanceActionFactory extends InstanceActionFactory
{
    MJAbstractAction createCloseFileAction()
    {   
        DTChildAction action = new DTChildAction(DTMenuMergeTag.CLOSE);
        action.putValue("ActionContext","MATLAB Editor");
        action.putValue("ActionCommandKey","CloseFile");
        // Called last, after the context and command key are stored, so the action is fully
        // configured when its accelerator is registered.
        action.registerAccelerator();

        return action;
    }

    EditorAction createSaveAction()
    {   return new GenericAction( 13 );   }

    EditorAction createSaveAsAction()
    {   return new GenericAction( 14 );   }

    EditorAction createGotoAction()
    {   return new GenericAction( 22 );   }

    EditorAction createCommentAction()
    {   return new GenericAction( 23 );   }

    EditorAction createUncommentAction()
    {   return new GenericAction( 24 );   }

    EditorAction createPrintSelAction()
    {   return new GenericAction( 29 );   }

    EditorAction createMergeCommentsAction()
    {  return new GenericAction( 31 );  }

    EditorAction createFunctionMenuAction()
    {   return new GenericAction( 37 );   }
    
    EditorAction createToggleBookmarkAction() {
        return new GenericAction( 38 );
    }
    
    /**
     * Previous uses 40 and next uses 39, so the codes do not follow the order of the methods; when
     * editing, check the number rather than the position.
     */
    EditorAction createPrevBookmarkAction() {
        return new GenericAction( 40 );
    }
    
    EditorAction createNextBookmarkAction() {
        return new GenericAction( 39 );
    }

    EditorAction createPrintAction()
    {   return new GenericAction( 45 );   }

    EditorAction createPageSetupAction()
    {   return new GenericAction( 46 );   }

    EditorAction createFindSelAction()
    {   return new GenericAction( 19 );   }

    EditorAction createFindSelBackAction()
    {   return new GenericAction( 21 );   }
}
