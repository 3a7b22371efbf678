package com.melralix.windows;

final class PopupSpawnTask implements Runnable
{
   /**
    * Basic constructor
    */
   PopupSpawnTask(NativeBrowserCanvas canvas, int type) 
   {
      this.canvas = canvas;
      this.flags = type;
   }
   /**
    * {@inheritDoc}
    */
   public void run()
   {
      BrowserFactory.spawnPopup(canvas.getIBrowserCanvas(), flags);
   }
   /**
    * Browser whose canvas is passed on to spawn the popup
    */
   final NativeBrowserCanvas canvas;
   /**
    * Flags we'll pass onto to spawn popup. 
    */
   private final int flags;
}
