package com.melralix.event;

import java.util.EventObject;

/**
 * <p>Event called for JavaScript popup events.
 * <br>The following popup events are listed in this class:
 * <br>
 * <li>AllowAlert</li>
 * <li>AlertCheck</li>
 * <li>AllowConfirm</li>
 * <li>AllowConfirmCheck</li>
 * <li>AllowConfirmEx</li>
 * <li>AllowPromptPassword</li>
 * <li>AllowPromptUsernameAndPassword</li>
 * <li>AllowPrompt</li>
 * <li>AllowPromptSaveToDisk</li>
 * 
 * <p>The event's action can be controlled by calling <code>blockPromptDialog()</code> within the <code>adapter</code>
 * <br>
 * <br>Example:
 * 
 <pre>
nbc.addPromptListener(new PromptAdapter()
{
  public void onPrompt(PromptEvent event)
  {
   //User rejects javascript confirm dialog
  if(event.getDialogType() == PromptEvent.AllowConfirm)
     {
         //If the user rejects the javascript confirm dialog, then set the "Cancel" or "NO" button to be the default result, and prevent the dialog from ever being prompted.
         event.setButtonResult(PromptEvent.BUTTON_CANCEL);
         event.blockPromptDialog();
     }
  }
});
 </pre>
 *  
 */
public class PromptEvent extends EventObject
{
    /** Indicates a JavaScript alert */
    public static final int AllowAlert = 0;
    /** Indicates a JavaScript alert with a checkbox to add an OK button*/
    public static final int AlertCheck = 1;
    public static final int AllowConfirm = 2;
    public static final int AllowConfirmCheck = 3;
    public static final int AllowConfirmEx = 4;
    public static final int AllowPromptPassword = 5;
    public static final int AllowPromptUsernameAndPassword = 6;
    public static final int AllowPrompt = 7;
    /** Indicates a file save to disk event */
    public static final int AllowUnknownFileType = 8;
    public static final int AllowPromptSaveToDisk = 8;
    
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
    public static final int BUTTON_YES = 3;
    public static final int BUTTON_NO = 4;

    protected int DialogType = 0;
    protected boolean result = false; 
    
    protected String userName;
    protected String password;
    
    protected String strDialogTitle;
    protected boolean bCheckValue = false;
    protected String strDialogText;
    protected String filename = "";

    
    /** Default button result value. Designed to be set to one of the following: BUTTON_OK, BUTTON_CANCEL, BUTTON_YES or BUTTON_NO. */
    protected int iResult = 0;
    
    /**
     * <p>Use this method to block the prompt from appearing in the future.  Example:<br><br>
     * 
<pre>
nbc.addPromptListener(new PromptAdapter()
{
  public void onPrompt(PromptEvent event)
  {
   //User rejects javascript confirm dialog
  if(event.getDialogType() == PromptEvent.AllowConfirm)
  {
      //If the user rejects the javascript confirm dialog, then set the "Cancel" or "NO" button to be the default result, and prevent the dialog from ever being prompted.
      event.setButtonResult(PromptEvent.BUTTON_CANCEL);
      event.blockPromptDialog();
  }
  }
});
</pre>

<p>
Note the code setting the default button result with <code>setButtonResult</code>. If <code>blockPromptDialog</code> is called but the 
button result has not been set, then a button result value of BUTTON_OK is assumed.
</p>
     */
    public void blockPromptDialog ()
    {
        result = true; 
        if(iResult == 0)
        {
            iResult = BUTTON_OK;//assume "yes"
        }
    }
    
    /**
     * <p>Used internally. Checks if prompt was blocked.</p>
     * @return true if the prompt has been blocked.
     */
    public boolean getBlockPromptDialog ()
    {
        return result;
    }
    
    /**
        This method constructs a new PromptEvent object, which allows client code
        to intercept prompt dialogs and custom dialogs.
        <br><br>example:
<pre>
nbc.addPromptListener(new PromptAdapter()
{
   public void onPrompt(PromptEvent event)
   {
       if(event.getDialogType() == PromptEvent.AllowUnknownFileType)
       {
            System.out.println("A file will be downloaded!");
            System.out.println("Preventing save dialog.");
            System.out.println("File will be saved to: "+MyDownloadManager.loadFile(event.getFileURL()));
            event.blockPromptDialog();
       }
   }
});
</pre>
    
    @param source The object on which the Event initially occurred.
    @param dialogType the type of dialog.
    @exception IllegalArgumentException if source is null.
    */
    public PromptEvent(Object source, int dialogType)
    {
        super(source);
        this.DialogType = dialogType;
    }

    
    public PromptEvent(Object source, int dialogType, String dialogTitle, String dialogText)
    {
        this(source, dialogType);
        this.strDialogTitle = dialogTitle;
        this.strDialogText = dialogText;
    }

    /**
     * Returns the dialog type for a given PromptEvent. The following types are possible 
     * through this method:
     * <li>PromptEvent.AllowAlert</li>
     * <li>PromptEvent.AlertCheck</li>
     * <li>PromptEvent.AllowConfirm</li>
     * <li>PromptEvent.AllowConfirmCheck</li>
     * <li>PromptEvent.AllowConfirmEx</li>
     * <li>PromptEvent.AllowPromptPassword</li>
     * <li>PromptEvent.AllowPromptUsernameAndPassword</li>
     * <li>PromptEvent.AllowPrompt</li>
     * <li>PromptEvent.AllowPromptSaveToDisk</li>
     * @return the type of the dialog.
     * @see #getDialogText()
     */
    public int getDialogType()
    {
        return DialogType;
    }
    
    public void setDialogType(int type)
    {
        DialogType = type;
    }

    /**
     * Used for read only events, the user's password is given.
     * @return the password specified.
     * @see #getUserName()
     */
    
    public String getPassword()
    {
        return password;
    }

    /**
     * Used for read only events, the user's username is given.
     * @return the username specified.
     * @see #getPassword()
     */
    public String getUserName()
    {
        return userName;
    }

    public void setPassword(String newPass)
    {
        password = newPass;
    }

    public void setUserName(String newName)
    {
        userName = newName;
    }

    /**
     * Retrieves the title of the dialog.
     * <br><br>Example:
     * 
     * <pre>
       //User rejects javascript confirm dialog
       if(event.getDialogType() == PromptEvent.AllowConfirm)
       {
       Properties p = new Properties();
       p.put("title",event.getDialogTitle());
       p.put("message",event.getDialogText());
       if(!MyConfirmDialog.setupDialog(p))
       {
       //If the user rejects the javascript confirm dialog, then set the "Cancel" or "NO" button to be the default result, and prevent the dialog from ever being prompted.
       event.setButtonResult(PromptEvent.BUTTON_CANCEL);
       event.blockPromptDialog();
       }
       }
       </pre>
     * @return the popup's title
     */
    public String getDialogTitle()
    {
        return strDialogTitle;
    }
    
    /**
     * Retrieves the message of the dialog.
     * <br><br>Example:
     * 
     * <pre>
       //User rejects javascript confirm dialog
       if(event.getDialogType() == PromptEvent.AllowConfirm)
       {
       Properties p = new Properties();
       p.put("title",event.getDialogTitle());
       p.put("message",event.getDialogText());
       if(!MyConfirmDialog.setupDialog(p))
       {
       //If the user rejects the javascript confirm dialog, then set the "Cancel" or "NO" button to be the default result, and prevent the dialog from ever being prompted.
       event.setButtonResult(PromptEvent.BUTTON_CANCEL);
       event.blockPromptDialog();
       }
       }
       </pre>
     * @return message of the dialog.
     */
    public String getDialogText()
    {
        if(DialogType == AllowUnknownFileType)
        {
            return (new StringBuffer(unscramble(""))).append(strDialogText).toString(); //contains file information.
        }
        else
        {
            return strDialogText;
        }
    }

    /**
     * Returns true if the checkbox was checked. Either the checkbox item, or a checkbox item
     * alongside other buttons.
     */
    public boolean getCheckValue()
    {
        return bCheckValue;
    }

    /**
     * Sets the value of the checkbox, or checkbox item selected.
     * @param check
     */
    public void setCheckValue(boolean check)
    {
        bCheckValue = check;
    }
    
    /**
     * Returns a value indicating which button the user or IE decided on.
     * <br> The following button types are possible
     * through this method:
     * <li>PromptEvent.BUTTON_OK</li>
     * <li>PromptEvent.BUTTON_CANCEL</li>
     * <li>PromptEvent.BUTTON_YES</li>
     * <li>PromptEvent.BUTTON_NO</li> 
     */
    public int getButtonResult()
    {
        return iResult;
    }
    
    /**
     * Sets a value indicating which button the user or IE decided on.
     * <br> The following button types are possible
     * through this method:
     * <li>PromptEvent.BUTTON_OK</li>
     * <li>PromptEvent.BUTTON_CANCEL</li>
     * <li>PromptEvent.BUTTON_YES</li>
     * <li>PromptEvent.BUTTON_NO</li> 
     */
    public void setButtonResult(int choice)
    {
        iResult = choice;
    }
    

    /**
     * For file downloads, this is the URL of the file.  You can call blockPromptDialog on this event 
     * and cancel the default behavior.
     * @return url of file that will be downloaded.
     */
    public String getFileURL()
    {
        if(DialogType == AllowUnknownFileType)
        {
            return strDialogText;
        }
        else 
        {
            return null;
        }
    }

    /**
     * Returns a default file name. This is useful in preventing a dialog from being displayed by setting the filename
     * property as: 
     * <br>
     * setFileName 
     * <br><br>
     * Filenames are relative to the current directory, leave only the file-name if you wish to have it default to this directory.
     */
    public String getFileName()
    {
        return filename;
    }
    
    /**
     * relative filenames can be used.
     * @param file_name
     */
    public void setFileName(String file_name)
    {
        filename = file_name; 
    }

    private static String unscramble(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = '3';
                    break;
                case 1:
                    key = 'Q';
                    break;
                case 2:
                    key = '(';
                    break;
                case 3:
                    key = '\r';
                    break;
                default:
                    key = 'G';
                    break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }

        return new String(ac);
    }
}
