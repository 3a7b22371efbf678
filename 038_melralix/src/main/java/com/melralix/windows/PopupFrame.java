package com.melralix.windows;

import com.melralix.IBrowserCanvas;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;

import java.awt.Canvas;

import javax.swing.JFrame;

/**
 *
 * Spawns a browser window in an independent frame. This allows
 * Java programmers access to the popup window.
 * <p>Frame will automatically be set to be visible.
 */
public class PopupFrame extends JFrame implements 
         BrowserListener,
         WindowListener
{
   /**
    * Basic constructor
    */
   public PopupFrame(IBrowserCanvas parentBrowser, int type)
   {
      super();
      
      // create our requested window type
      browser = BrowserFactory.doReparenting(parentBrowser, type);
      
      // add our canvas to the frame.
      getContentPane().add(decode(""), (Canvas)browser);
      
      // listen for browser events
      browser.addBrowserListener(this);
      // listen for window commands
      browser.addWindowListener(this);
      
      // we also want to listen for the frame closing
      addWindowListener(new PopupCloseListener(this));
      addComponentListener(new PopupResizeListener(this));

      // for one browser type, show the scrollbars and listen to the network
      if (browser.getBrowserType().compareToIgnoreCase(decode("")) == 0)
      {
         // add network listener and show the scrollbars of the page
         browser.showScrollBars(true);
         browser.addNetworkListener(new PopupSizeListener(this));
      }

      // set some width/height values to give this frame
      // if no com.melralix.event.WindowEvents are sent this is our
      // size.
      setSize(Width, Height);

      // display the frame
      setVisible(true);
   }

   /**
    * Allows developer to build a popup browser around an existing IBrowserCanvas object
    * @param parentBrowser the parent.
    * @param popupBrowser the popup browser window.
    */
   public PopupFrame(IBrowserCanvas parentBrowser, IBrowserCanvas popupBrowser)
   {
      super();
      
      // use the given popup browser
      browser = popupBrowser;
      
      // add our canvas to the frame.
      getContentPane().add(decode(""), (Canvas)browser);
      
      // listen for browser events
      browser.addBrowserListener(this);
      // listen for window commands
      browser.addWindowListener(this);
      
      // we also want to listen for the frame closing
      addWindowListener(new PopupCloseListener(this));
      addComponentListener(new PopupResizeListener(this));

      // set some width/height values to give this frame
      // if no com.melralix.event.WindowEvents are sent this is our
      // size.
      setSize(Width, Height);

      // display the frame
      setVisible(true);
   }

   /**
    * Copies the general settings of the given browser
    */
   protected void spawnPrefs(IBrowserCanvas parent)
   {
      // allow popups
      browser.allowPopups(parent.getAllowPopups());
      
      // set our parent
      browser.setPopupParentWindow(parent.getPopupParentWindow());
      
      // set the context menu ability
      browser.enableDefaultContextMenu(parent.getDefaultContextMenuStatus());
   }

   /**
    * Updates the frame's title.
    */
   public void onTitleChange(BrowserEvent e)
   {
      // update title text in the frame
      setTitle(e.getTitle());
   }

   /**
    * {@inheritDoc}
    */
   public void onContextMenu(BrowserEvent e)
   {
   }
   /**
    * {@inheritDoc}
    */
   public void onLinkChange(BrowserEvent e)
   {
   }
   /**
    * {@inheritDoc}
    */
   public void onURLChange(BrowserEvent e)
   {
   }
   /**
    * Opens a new popup frame for a newly opened window.
    */
   public void onNewWindow(WindowEvent e)
   {
      // get the parent canvas and the popup canvas
      IBrowserCanvas parentBrowser = (IBrowserCanvas)e.getSource();
      IBrowserCanvas socialBrowser = e.getPopupBrowser();

      // create a frame for the popup browser
      new PopupFrame(parentBrowser, socialBrowser);      
   }
   /**
    * {@inheritDoc}
    */
   public void onNavigationCancelled(BrowserEvent e)
   {
   }
   /**
    * {@inheritDoc}
    */
   public void onLoadIntercept(BrowserEvent e)
   {
   }
   /**
    * {@inheritDoc}
    */
   public void onBeforeNavigate(BrowserEvent e)
   {
   }
   /**
    * Closes the window.
    */
   public void onWindowDestroy(WindowEvent e)
   {
      // exit the popup frame
      setVisible(false);
      dispose();
   }
   
   // flag indicating we got an event yet
   protected boolean bSizeSet = false;
   protected boolean bFirstTimeCalled = false;

   /**
    * We want to keep track of window sizes as they're sent to us.
    */
   public void onWindowResize(WindowEvent e)
   {
      // save the popup sizes
      if (e.getWidth() > 1 && e.getHeight() > 1)
      {
         PopupFrame.this.Width = e.getWidth();
         PopupFrame.this.Height = e.getHeight();
         
         // update frame size with new defaults.
         setSize(Width, Height);
      }
      
      // set the flag indicating we got an event.
      bSizeSet = true;
   }

   IBrowserCanvas browser;
   // the default size for a browser frame
   protected int Width = 600, Height = 375;
   /**
    * Decoding the obfuscated name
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
            case 0 : key = 125; break;
            case 1 : key = 124; break;
            case 2 : key = 75 ; break;
            case 3 : key = 17 ; break;
            default: key = 99; 
         }
         ary[i] = (char) (ary[i] ^ key);
      }
      return new String(ary);
   }   
}
