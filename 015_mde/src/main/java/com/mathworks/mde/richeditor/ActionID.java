package com.mathworks.mde.richeditor;

/**
* Enum of actions exposed by this LiveEditor
*/
public enum ActionID {
   NEW,
   NEW_RICH_SCRIPT,
   OPEN,
   SAVE,
   SAVE_AS,
   SAVE_AS_PDF,
   SAVE_AS_HTML,
   COPY_FULL_PATH,
   FIND_FILES,
   PRINT,
   COMPARE,
   ;
   
   /**
    * The id is the lowercase constant name; for example, SAVE_AS gives "save_as".
    */
   String getId() {
      return toString().toLowerCase();
   }
}
