package com.melralix.windows;

import com.melralix.IMozillaBrowserCanvas;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.event.DragListener;

import java.awt.Color;

/**
 * Canvas object for Mozilla browser rendering. 
 * 
 * <p>Allows the user to programatically define how to render the 
 * Mozilla browser in Java.
 */
class MozillaBrowserCanvas extends NativeBrowserCanvas
      implements IMozillaBrowserCanvas
{
   /**
    * Constructor
    */
   public MozillaBrowserCanvas() 
   {
      super(decode(""));
   }
   /**
    * Constructor taking an additional int argument for the native canvas.
    */
   public MozillaBrowserCanvas(int acceleratorSpeed)
   {
      super(decode(""), acceleratorSpeed);
   }
   /** 
    * Re-loads the current HTML document. 
    *
    * @param reloadType unused value
    */
   public void reload(int reloadType)
   {
      // start the reload.
      reload();
   }
   /**
    * Static method used to make Mozilla process it's events.
    */
   public static final native void processEvents();
   /**
    * Returns the current mode cookies are set to.
    */
   public int getCookieMode()
   {
      return getIntPrefProperty(decode(""));
   }
   /**
    * Highlights the current selected text in the specified color
    * @param color the color to highlight with
    */
   public void highlightSelectedText(java.awt.Color color)
   {
      IDocument doc = getDocument();
      
      // just return if no doc to work with
      if (doc == null)
         return;
      
      // get the current selected range.
      IRange selectedRange = doc.getSelectionAsRange();
      if (selectedRange == null)
         return;
      
      // create the element that wraps the selection
      IElement font = doc.createElement(decode(""));
      // create the hex rgb value for the color
      String hexRGB = Integer.toHexString(color.getRGB());
      
      // make sure the hexRGB value is only the last 6 characters (the last 3 byte chunks of the integer)
      if (hexRGB.length() > 6)
         hexRGB = hexRGB.substring(2, hexRGB.length());
      
      hexRGB = hexRGB.toUpperCase();
      // build the attribute value from the hex color
      hexRGB = decode("") + hexRGB;
      
      // place the color attribute on the element
      font.setAttribute(decode(""), hexRGB, 0L);
      
      // wrap the selection range in the element
      selectedRange.surroundContents(font);
   }
   /**
    * Method used to disable the Mozilla cache.
    */
   public void disableCache()
   {
      setPrefProperty(decode(""), false);
      setPrefProperty(decode(""), false);
   }
   /**
    * Method used to enable the Mozilla cache.
    **/
   public void enableCache()
   {
      setPrefProperty(decode(""), true);
      setPrefProperty(decode(""), true);
   }
   /**
    * Method used to determine if the Mozilla cache is disabled
    */
   public boolean isCacheDisabled()
   {
      return !getBoolPrefProperty(decode(""));
   }
   /**
    * Used to allow, or disallow, Mozilla to allow scripts to run.
    * @param enable to enable javascript, otherwise false is disabled
    */
   public void setJavascriptEnabled(boolean enable)
   {
      // update state variable
      javaScriptEnabled = enable;
      setPrefProperty(decode(""), enable);
   }
   /**
    * Sets the page orientation for printing documents.
    * @param pageOrientation an int value
    */
   public void setPrintPageOrientation(int pageOrientation)
   {
      // set preference for specified orientation type
      setPrefProperty(decode(""), pageOrientation);
   }
   /**
    * Sets a boolean preference. Two preferences are ignored here and one
    * is passed on under another name.
    * @param pref the preference name
    * @param enabled the value to set
    */
   public void setPrefProperty(String pref, boolean enabled)
   {
      if (!pref.equalsIgnoreCase(decode(""))
            && !pref.equalsIgnoreCase(decode("")))
      {
         if (pref.equalsIgnoreCase(decode("")))
         {
            pref = decode("");
         }

         super.setPrefProperty(pref, enabled);
      }
   }
   /**
    * Adds a listener to the drag event notification.
    */
   public void addDragListener(DragListener listener)
   {
      dragManager.addListener(listener);
   }
   /**
    * Removes listener from the internal drag listener array.
    */
   public void removeDragListener(DragListener listener)
   {
      dragManager.removeListener(listener);
   }
   /**
    * Disables Mozilla's drop target listener.
    */
   public void disableDefaultDropTargetListener(boolean disable)
   {
      setPrefProperty(decode(""), disable);
   }
   /**
    * Decodes an obfuscated string
    */
   static private String decode(String toDecode)
   {
      char[] ary = toDecode.toCharArray();
      int length = ary.length;

      for (int i = 0; i < length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0 : key = 64; break;
            case 1 : key = 56 ; break;
            case 2 : key = 13 ; break;
            case 3 : key = 24 ; break;
            default: key = 107; 
         }
         ary[i] = (char) (ary[i] ^ key);
      }
      return new String(ary);
   }   
}
