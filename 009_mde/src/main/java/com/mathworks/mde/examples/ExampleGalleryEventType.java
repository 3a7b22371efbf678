/*
 * Maps each event name sent from the gallery web page to the desktop action it triggers.
 * ExampleGalleryEvent upper-cases the event's eventName entry and looks the constant up with
 * valueOf, so a name with no matching constant throws IllegalArgumentException. ActionManager then
 * calls getAction with the page and the event's data map and executes the returned action at once.
 * Some actions change example preferences, some act on the desktop, and some publish a typed
 * message back to the page.
 */
package com.mathworks.mde.examples;

import com.mathworks.login.LogOut;
import com.mathworks.mde.examples.addons.AddonUtils;
import com.mathworks.mde.examples.login.UserLoginCredentials;
import com.mathworks.mde.examples.login.UserLoginCredentialsManager;
import com.mathworks.mde.webbrowser.WebBrowser;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.examples.ExamplePrefs;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Map;

/**
 * 
 * This is the list of user actions(cliking show all,show instlled PSP, opening an example, sigining in etc..) that we will send from Web to Java side via message service 
 * that client will need to perform. The getAction method encapsulate the client actions that the java side needs to perform based on the user action on web. 
 * 
 */
public enum ExampleGalleryEventType {
	SHOW_ALL {
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			final ExampleGalleryAction exampleGalleryAction = new ExampleGalleryAction() {
				@Override
				public void execute() {
					// Clears the installed-only preference; SHOW_INSTALLED below sets the same
					// preference to true.
					ExamplePrefs.setExampleGalleryShowInstalledPref(false);
				}
			};
		
			return exampleGalleryAction;
		}
	},
	SHOW_INSTALLED {
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			final ExampleGalleryAction exampleGalleryAction = new ExampleGalleryAction() {
				@Override
				public void execute() {
					ExamplePrefs.setExampleGalleryShowInstalledPref(true);
				}
			};
		
			return exampleGalleryAction;
		}
	},
	OPEN_EXAMPLE {
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			return new ExampleGalleryOpenAction(eventData);
		}
	},
	DOWNLOAD_AND_OPEN {
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage,
				Map<String, String> eventData) {
			return new ExampleGalleryDownloadAndOpenAction(eventData);
		}
	},
	VIEW_IN_DOCUMENTATION{
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage,Map<String, String> eventData){
			// The map is captured, not copied, and its url entry is read only when execute runs.
			final Map<String, String> map = eventData;
			final ExampleGalleryAction exampleGalleryAction = new ExampleGalleryAction(){
				@Override
				public void execute(){
					// The url entry is resolved against the documentation root as a global page
					// URL before the help browser's location is set to it.
					MLHelpServices.setCurrentLocation(DocCenterDocConfig.getInstance().getDocRoot().buildGlobalPageUrl(map.get("url")).toString());
				}
			};
			return exampleGalleryAction;
		}
	},
	VIEW_IN_FX{
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage,Map<String, String> eventData){
			final Map<String, String> map = eventData;
			final ExampleGalleryAction exampleGalleryAction = new ExampleGalleryAction(){
				@Override
				public void execute(){
					// Opens a newly created web browser at the raw url entry, without the
					// documentation-root resolution used above.
					WebBrowser.createBrowser().setCurrentLocation(map.get("url"));
				}
			};
			return exampleGalleryAction;
		}
	},
	COPY_CODE{
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage,Map<String, String> eventData){
			final Map<String, String> map = eventData;
			final ExampleGalleryAction exampleGalleryAction = new ExampleGalleryAction(){
				@Override
				public void execute(){
					// Places the code entry on the system clipboard as text; the null owner means
					// no notice is sent when the contents are later replaced.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(map.get("code")), null);
				}
			};
			return exampleGalleryAction;
		}
	},
	/**
	 * Kept so this event name still parses, but its action does nothing.
	 */
	VIEW_ADDON{
		@Override
		ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			// Does nothing
			return new ExampleGalleryAction(){
				 @Override
				public void execute() {
					
				}  	
	        };
		}
	},
	GET_INSTALLED_ADDONS{
		@Override
		ExampleGalleryAction getAction(final ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			return new ExampleGalleryAction(){
				  @Override
				  public void execute() {
					  // Replies with an installed_addons message whose body is the installed
					  // add-on list converted to an array.
					  exampleGalleryPage.publish(new ExampleGalleryMessage(ExampleGalleryMessageType.INSTALLED_ADDONS, AddonUtils.getInstalledAddons().toArray()));
				  }  	
	          };
		}
	},
	LOGIN{
		@Override
		ExampleGalleryAction getAction(final ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			return new ExampleGalleryAction(){
				  @Override
				  public void execute() {
					  // With no credentials available nothing is published, so the page gets no
					  // reply to this event.
					  UserLoginCredentials credentials = UserLoginCredentialsManager.getsUserLoginCredentials();
					  if(credentials != null){
						  exampleGalleryPage.publish(new ExampleGalleryMessage(ExampleGalleryMessageType.LOGGED_IN, credentials));
					  }
				  }  	
	          };
		}
	},
	LOGOUT{
		@Override
		ExampleGalleryAction getAction(final ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			return new ExampleGalleryAction(){
				  @Override
				  public void execute() {
					  final LogOut logOut = new LogOut();
					  // The logged_out message, with a null body, is published only after the
					  // logout call returns.
					  logOut.logOutMWA();
					  exampleGalleryPage.publish(new ExampleGalleryMessage(ExampleGalleryMessageType.LOGGED_OUT, null));
				  }  	
	          };
		}
	},
	SHOW_DEMOS{
		@Override
		ExampleGalleryAction getAction(final ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData) {
			return new ExampleGalleryAction(){
				  @Override
				  public void execute() {
					  MLHelpServices.showDemos();
				  }  	
	          };
		}
	};
	/**
	 * Each constant implements this. The page is used only by the three actions that publish
	 * replies, and the data map only by actions that read its entries or pass it to an action
	 * class.
	 */
	abstract ExampleGalleryAction getAction(ExampleGalleryPage exampleGalleryPage, Map<String, String> eventData);
}
