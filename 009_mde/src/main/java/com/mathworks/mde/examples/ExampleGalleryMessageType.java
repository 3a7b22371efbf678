package com.mathworks.mde.examples;

/**
 * 
 * This is the list of Java side messages (installed add-ons, logged in, logged out) that we will send to the web browser. 
 * 
 */
enum ExampleGalleryMessageType{
	INSTALLED_ADDONS {
		@Override
		public String toString(){
			return "installed_addons";
		}
	},
	LOGGED_IN{
		@Override
		public String toString(){
			return "logged_in";
		}
	},
	LOGGED_OUT{
		@Override
		public String toString(){
			return "logged_out";
		}
	}
}
