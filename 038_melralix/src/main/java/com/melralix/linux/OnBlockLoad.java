/*
 * Canvas event that asks the canvas's listeners whether loading a URL should be blocked. propogate
 * fires the block-load event and stores 1 for blocked or 0 otherwise in a ResultHolder. getResult
 * waits on that holder until the value has been set.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;

public class OnBlockLoad extends CanvasEvent {


  protected ResultHolder result;

  protected BrowserEvent event;

	

	public OnBlockLoad( MozillaBrowserCanvas canvas, String url) {
		super( canvas);
		event = new BrowserEvent( canvas);
		event.setURL( url);
		result = new ResultHolder();
	}
	
	public void propogate() {
		boolean blocked = canvas.fireBlockLoad( event);
		setResult( new Integer( blocked == true ? 1 : 0));
	}

	public Object getResult() {
		return result.get();
	}
	
	protected void setResult( Object result2) {
		result.set( result2);		
	}
}
