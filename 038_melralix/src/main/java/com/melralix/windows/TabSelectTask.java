package com.melralix.windows;

final class TabSelectTask implements Runnable
{
   /**
    * Basic constructor
    */
   TabSelectTask(FrameActivationListener owner) 
   {
      this.owner = owner; 
   }
   /**
    * {@inheritDoc}
    */
   public void run()
   {
      // pass the frame name on to the canvas
      NativeBrowserCanvas.d(decode("") + FrameActivationListener.canvasOf(owner).internalFrame.getName());
      // update the title with the current URL
      if (NativeBrowserCanvas.g())
         FrameActivationListener.canvasOf(owner).internalFrame.setTitle(FrameActivationListener.canvasOf(owner).internalFrame.getTitle() + decode("") + FrameActivationListener.canvasOf(owner).getURL() + decode(""));
      
      // if the frame isn't selected, select and deselect it once
      if (!FrameActivationListener.canvasOf(owner).internalFrame.isSelected())
      {
         try {
            FrameActivationListener.canvasOf(owner).internalFrame.setSelected(true);
            FrameActivationListener.canvasOf(owner).internalFrame.setSelected(false);
         }
         catch (Exception e) {}
      }
   }
   /**
    * The owner whose frame gets selected.
    */
   final FrameActivationListener owner;
   private static String decode(String toDecode)
   {
      char[] ary = toDecode.toCharArray();
      int length = ary.length;

      for (int i = 0; i < length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0 : key = 65; break;
            case 1 : key = 93; break;
            case 2 : key = 121 ; break;
            case 3 : key = 65 ; break;
            default: key = 53; 
         }
         ary[i] = (char) (ary[i] ^ key);
      }
      return new String(ary);
   }   
}
