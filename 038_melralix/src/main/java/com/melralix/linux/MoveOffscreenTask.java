/*
 * Result task that moves the canvas's native browser offscreen if it exists. In both cases it sets
 * a result so a waiting caller can go on.
 */
package com.melralix.linux;

class MoveOffscreenTask extends ResultTask {
	
	public MoveOffscreenTask( MozillaBrowserCanvas canvas ) {
		super( canvas);		
	}
	
	public boolean task( TaskContext t) {
		if (canvas.getPointer() != 0) {
			NativeMozillaLibrary.moveToOffscreen( canvas.getPointer());
			setResult( unscramble( ""));
			return false;
		} else {
			setResult( unscramble( ""));
			return false;
		}
	}

    /**
     * XORs the character at index i with one of five fixed keys chosen by i mod 5. Applying it
     * twice gives back the input.
     */
    private static String unscramble(String input)
    {
      char chars[]=input.toCharArray();
      int len=chars.length;
      for(int i=0;i<len;i++) chars[i]=(char)(chars[i]^
        (i%5==0?109:
          i%5==1?54:
            i%5==2?108:
              i%5==3?26:
                46));
      return new String(chars);
    }
}
