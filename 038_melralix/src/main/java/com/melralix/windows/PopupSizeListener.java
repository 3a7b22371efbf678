package com.melralix.windows;

import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;

/** Gives the pop-up frame its size once its page is loaded, when the page sent none. */
class PopupSizeListener implements NetworkListener {

   protected PopupFrame frame;

   PopupSizeListener(PopupFrame frame) {
      this.frame = frame;
   }

   public void onDocumentComplete(NetworkEvent event) {
      if (!frame.bSizeSet) {
         frame.setSize(frame.Width, frame.Height);
      }
   }

   public void onProgressChange(NetworkEvent event) {
   }

   public void onDocumentLoad(NetworkEvent event) {
   }

   public void onNetworkStatus(NetworkEvent event) {
   }

   public void onNetworkError(NetworkEvent event) {
   }

   public void onHTTPResponse(NetworkEvent event) {
   }

   public void onHTTPInterceptHeaders(NetworkEvent event) {
   }
}
