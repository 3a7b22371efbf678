package com.melralix.windows;

import com.melralix.IIEBrowserCanvas;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 *  Internet Explorer Component Canvas
 *
 */
public class IEBrowserCanvas extends NativeBrowserCanvas implements IIEBrowserCanvas
{
	int printPageOrientation;
	boolean orientationPending;
	boolean loaded;
	
    /**
     * Create a new Component using the default Internet Explorer Browser
     */
    public IEBrowserCanvas() {
        super(decode(""));
        printPageOrientation = 0;
        orientationPending = false;
        loaded = false;
    }
    
    /**
     * Create a new Component using the default Internet Explorer Browser
     */
    public IEBrowserCanvas(int acceleratorSpeed){
        super(decode(""), acceleratorSpeed);
        printPageOrientation = 0;
        orientationPending = false;
        loaded = false;
    }
    
    /**
     * Reload the current Web Page; the argument is ignored
     *
     */
    public void reload(int reloadType){
        refresh();
    }
    
    /**
     * Displays Find dialog
     */
    public void showFindDialog(){
        execCommand(32, 0);
    }
    
    /**
     * Displays Page Setup
     */
    public void pageSetup(){
        execCommand(8, 0);
    }

    /**
     * Execute "Undo"
     */
    public void undo(){
        execCommand(15, 0);
    }
    
    /**
     * Execute "Redo"
     */
    public void redo(){
        execCommand(16, 0);
    }
    
    /**
     * Clear Selection
     */
    public void clearSelection(){
        execCommand(18, 0);
    }
    
    /**
     * Delete current selection
     */
    public void delete(){
        execCommand(33, 0);
    }
    
    /**
     * Highlight Selected Text
     */
    public void highlightSelectedText(Color highlight)
    {
    	String color = Integer.toHexString(highlight.getRGB());
    	
    	if(color.length() > 6)
    		color = color.substring(2, color.length());
    	color = new StringBuffer("").append(color.toUpperCase()).toString();
    	
    	executeScript(decode(""));
    	executeScript(new StringBuffer(decode("")).append(color).append(decode("")).toString());
    }
    
    /**
     * Disable Page Cache
     */
    public void disableCache(){
    	enableCache = false;
        setPrefProperty(decode(""), false);
    }
    
    /**
     * Enable Page Cache
     */
    public void enableCache(){
    	enableCache = true;
        setPrefProperty(decode(""), true);
    }
    
    /**
     * Is Page Cache Disabled
     * @return true is page cache is disabled
     */
    public boolean isCacheDisabled(){
        return !enableCache;
    }
    
    /**
     * Enable Javascript
     */
    public void setJavascriptEnabled(boolean enable){
    	javaScriptEnabled = enable;
        setPrefProperty(decode(""), enable);
    }
    
    /*
     * Sets the four print margins.
     * @param top top margin
     * @param left left margin
     * @param bottom bottom margin
     * @param right right margin
     */
    public void setPrintMargins(String top, String left, String bottom, String right){
    	setPrefProperty(decode(""), top);
    	setPrefProperty(decode(""), left);
    	setPrefProperty(decode(""), bottom);
    	setPrefProperty(decode(""), right);
    }
    
    
    /**
     * Spawn a page in system browser
     * @param url address to open
     */
    public void spawnSystemBrowser(String url){
	    try{
	        String osName = System.getProperties().getProperty(decode(""), "");
	        if(osName != null && osName.startsWith(decode(""))) {
	            // the launch command depends on the operating system
	            String[] cmdArray;
	            if(!osName.startsWith(decode("")) && !osName.startsWith(decode(""))) {
	                cmdArray = launchCommand(decode(""), url);
	            } else {
	                cmdArray = launchCommand(decode(""), url);
	            }
	            Runtime.getRuntime().exec(cmdArray);
	        }
	    } catch(Exception e){
	    	//don't need to do anything here.
	    }
    }
    
    private static String[] launchCommand(String command, String url)
    {
        String delims = " \t\n\r\f";
        StringTokenizer st = new StringTokenizer(command, delims);
        String[] cmd = new String[st.countTokens() + 1];
        int n = 0;
        while(st.hasMoreTokens())
            cmd[n++] = st.nextToken();
        if(n > 0 && delims.indexOf(command.charAt(command.length() - 1)) < 0) {
            String[] joined = new String[n];
            System.arraycopy(cmd, 0, joined, 0, n);
            joined[n - 1] = joined[n - 1] + url;
            return joined;
        }
        cmd[n] = url;
        return cmd;
    }
    
    /**
     * Disable Selection Options, such as drag and drop. 
     */
    public void disableSelection(boolean disable){
        setPrefProperty(decode(""), disable);
    }
    
    /**
     * Sets Page Orientation; applied later if the browser is not loaded yet
     */
    public void setPrintPageOrientation(int pageOrientation)
    {
        printPageOrientation = pageOrientation;
        if(loaded) {
            setPrefProperty(decode(""), pageOrientation);
			if (NativeBrowserCanvas.branchSwitch == 0)
				return;
        }
        orientationPending = true;
    }

    /**
     * Marks the browser as loaded and applies a pending print page orientation
     */
    void onLoaded()
    {
        loaded = true;
        if(orientationPending)
        {
            orientationPending = false;
            setPrefProperty(decode(""), printPageOrientation);
        }
    }

    private static String decode(String a)
    {
        char ac[] = a.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int _tmp = j;
            char c = ac[_tmp];
            int k;
            switch(j % 5)
            {
            case 0: // '\0'
                k = 75;
                break;

            case 1: // '\001'
                k = 123;
                break;

            case 2: // '\002'
                k = 44;
                break;

            case 3: // '\003'
                k = 69;
                break;

            default:
                k = 54;
                break;
            }
            ac[_tmp] = (char)(c ^ k);
        }

        return new String(ac);
    }

}
