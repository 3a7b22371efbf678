/*
 * Carries one native mouse event to the canvas. The constructors store the type, modifiers, screen
 * position and an optional target element. propogate converts the position and calls the canvas's
 * DOM mouse propogator for the type.
 */
package com.melralix.linux;

import com.melralix.dom.IElement;
import com.melralix.event.MouseEvent;

import java.awt.Point;

/**
 * A native mouse event, passed on to the DOM mouse listeners of the canvas.
 * The coordinates are made relative to the canvas before propogation.
 */
public class MouseEvents extends CanvasEvent {
	public final static int DOMCLICK = 1;
	public final static int DOMDBLCLICK = 2;
	public final static int DOMMOUSEDOWN = 3;
	public final static int DOMMOUSEUP = 4;
	public final static int DOMMOUSEMOVE = 7;
	protected int eventType;

	protected int x;
	protected int y;
	protected int modifiers;
	/**
	 * Stays null with the five-argument constructor, so down, up, click and double-click events
	 * then carry a null target.
	 */
	protected IElement targetElm;

	public MouseEvents(MozillaBrowserCanvas canvas, int type, int modifiers, int x, int y) {
		super(canvas);
		eventType = type;

		this.x = x;
		this.y = y;
		this.modifiers = modifiers;
	}

	public MouseEvents(MozillaBrowserCanvas canvas, int type, int modifiers, int x, int y, IElement targetElm) {
		super(canvas);
		eventType = type;

		this.x = x;
		this.y = y;
		this.modifiers = modifiers;
		this.targetElm = targetElm;
	}

	public void propogate() {
		// Conversion happens only while the canvas is showing, because getLocationOnScreen needs a
		// visible component. For example, point (300, 200) on a canvas at (100, 50) becomes (201,
		// 151). propogate changes x and y in place, so a second call would subtract the offset
		// again.
		if (canvas.isShowing()) {
			Point point = canvas.getLocationOnScreen();
			x = x - (int)point.getX() + 1;
			y = y - (int)point.getY() + 1;
		}
		switch (eventType) {
		case DOMMOUSEMOVE:
			// Move events carry no target element.
			canvas.domMouseMovePropogator(new MouseEvent(canvas, 503, modifiers, x, y, 1));
			break;
		case DOMMOUSEDOWN:
			MouseEvent event = new MouseEvent(canvas, 501, modifiers, x, y, 1);
			event.setTargetElement(targetElm);
			canvas.domMouseDownPropogator(event);
			break;

		case DOMMOUSEUP: 
			event = new MouseEvent(canvas, 505, modifiers, x, y, 1);
			event.setTargetElement(targetElm);
			canvas.domMouseUpPropogator(event);
			break;

		case DOMCLICK:
			event = new MouseEvent(canvas, 500, modifiers, x, y, 1);
			event.setTargetElement(targetElm);
			canvas.domClickPropogator(event);
			break;

		// Click and double-click share id 500 and differ only by click count, 1 or 2.
		case DOMDBLCLICK:
			event = new MouseEvent(canvas, 500, modifiers, x, y, 2);
			event.setTargetElement(targetElm);
			canvas.domDblClickPropogator(event);
			break;

		// Unknown types print a message and deliver nothing.
		default:
			System.out.println(decode(""));
			return;
		}
	}
	
	private static String decode(String s) {
		final char[] buffer = s.toCharArray();
		
		int count = buffer.length;
		for(int i = 0;i < count;++i) {
			int j = i;
			char c = buffer[j];
			switch(i%5) {
				case 0:
					c ^= 'B';
					break;
				case 1:
					c ^= '(';
					break;
				case 2:
					c ^= 0x06;
					break;
				case 3:
					c ^= '0';
					break;
				case 4:
					c ^= '5';
					break;
			}
			buffer[j] = c;
		}
		
		return new String(buffer);
	}
}
