/*
 * Builds one image by repeating a source pixel block repeatX times across and repeatY times down,
 * and delivers it to AWT image consumers. makeTile fills the tiled buffer and setError records a
 * failure; consumers already registered are notified at that moment, while consumers registered
 * later are served at registration from the stored result. Shared state is read and written under
 * the consumer table's monitor. The slow consumer calls run after the lock is released, on a
 * snapshot of the consumers and the pixel data.
 */
package ice.pilots.html4;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 a ImageProducer which replicates an image horizontally/vertically
 */

class TileProducer implements ImageProducer
{
                /**
                 * Repeat counts fixed at construction; tileBlock uses them as its reps, so each
                 * must be at least one.
                 */
                private int            repeatX, repeatY;
                private ColorModel     colorModel;
                /**
                 * Width of one tiled row: source width times repeatX. It is also the scan size
                 * sent to consumers.
                 */
                private int            tiledWidth;

		/**
		 * Used as a set of consumers, and every value is Boolean.TRUE. Its monitor also guards the
		 * state, pixel and colour fields.
		 */
		private Hashtable      consumerSet;
		private static final int STATE_INITIAL    = 0;
                private static final int STATE_GOT_PIXELS = 1;
                private static final int STATE_ERRORS     = 2;
		/**
		 * Starts at STATE_INITIAL. startProduction sends nothing in that state, and setError
		 * ignores calls once the state is STATE_GOT_PIXELS or STATE_ERRORS.
		 */
		private int            state;
		private int            errorCode;
                /**
                 * A byte[] or int[] holding the whole tiled image, as rows of tiledWidth pixels
                 * packed with no gap.
                 */
                private Object         tiledPixels;

                TileProducer(int repeatX, int repeatY)
                {
                    consumerSet = new Hashtable();
                    this.repeatX = repeatX;
                    this.repeatY = repeatY;
                    state = STATE_INITIAL;
                }

		/**
		 * Expects pixels as h rows of w pixels with scan size w. Example: w=3, h=2, repeatX=2,
		 * repeatY=3 gives tiledWidth 6 and 6*2*3 = 36 pixels, a 6-by-6 image.
		 */
		void makeTile(Object pixels, ColorModel cm, int w, int h)
                {
                    ImageConsumer[] consumers = null;
                    Object ic;
                    Object pix;
                    ColorModel cm2;
                    int tw;
                    synchronized (consumerSet) {
                        colorModel = cm;
                        tiledWidth  = w * repeatX;
                        int numPix = tiledWidth * h * repeatY;
                        // The buffer keeps the element type of the source; anything that is not
                        // byte[] is taken as int[].
                        if (pixels instanceof byte[]) 
                            tiledPixels = new byte [numPix];
                        else                        
                            tiledPixels = new int  [numPix];         
                        // Each source row is copied to the start of its tiled row, then tileBlock
                        // repeats it across the row.
                        for (int i = 0; i != h; i++) {     // strips copied
	                    System.arraycopy (pixels,      i*w, tiledPixels, 
                                                      i*tiledWidth, w);
                            tileBlock(tiledPixels, i*tiledWidth, w, repeatX);
                        }
                        // Once all h rows are complete, the first h*tiledWidth pixels form one
                        // band, which is repeated repeatY times down the buffer.
                        tileBlock(tiledPixels, 0, h*tiledWidth, repeatY);
                        state = STATE_GOT_PIXELS;     
                        // Local copies let the sends below run outside the lock without seeing
                        // later changes to the fields.
                        pix = tiledPixels;
                        cm2 = colorModel;
                        tw = tiledWidth;
                        ic = getConsumerList();
                    }
                    // getConsumerList yields null, a single consumer or an array.
                    if (ic instanceof ImageConsumer) {
                        sendImage((ImageConsumer)ic, pix, cm2, tw);
                    } else if (ic != null) {
                        consumers = (ImageConsumer[])ic;
                        for (int i = 0; i != consumers.length; i++) {
                            sendImage(consumers[i], pix, cm2, tw);
                        }
                    }
                }

		void setError(int errorCode)
                {
                    Object ic;
                    synchronized (consumerSet) {
                        // A delivered image or an earlier error takes precedence, so later errors
                        // are ignored.
                        if (state == STATE_ERRORS || state == STATE_GOT_PIXELS) {
                            return;
                        }
                        state = STATE_ERRORS;
                        this.errorCode = errorCode;
                        // Clears the pixel data, so consumers added later receive only
                        // imageComplete with the error code.
                        tiledPixels = null;
                        colorModel = null;
                        tiledWidth = 0;
                        ic = getConsumerList();
                    }
                    if (ic instanceof ImageConsumer) {
                        ((ImageConsumer)ic).imageComplete(errorCode);
                    } else if (ic != null) {
                        ImageConsumer[] consumers = (ImageConsumer[])ic;
                        for (int i = 0; i != consumers.length; i++) {
                            consumers[i].imageComplete(errorCode);
                        }
                    }
                }

	        /**
	         * Registering a consumer also starts delivery to it.
	         */
	        public void   addConsumer(ImageConsumer ic)
                {
                    startProduction(ic);
                }

                public void startProduction(ImageConsumer ic)
                {
                    // to do - catch corner case iff same comsumer added after
                    // error
                    Object pix;
                    int curState, err, tw;
                    ColorModel cm;
                    synchronized (consumerSet) {
                        // A consumer that is already registered receives nothing again.
                        if (consumerSet.containsKey(ic)) return;
                        consumerSet.put(ic, Boolean.TRUE);
                        curState = state;
                	pix      = tiledPixels;
                        cm       = colorModel;
                        tw       = tiledWidth;
                        err      = errorCode;
                    }
                    // outside lock - slow operation
                    if (curState == STATE_GOT_PIXELS) {
                        sendImage (ic, pix, cm, tw);
                    } else if (curState == STATE_ERRORS) {
                        ic.imageComplete(err);
                    }
                }

	        public boolean isConsumer(ImageConsumer ic)
                {
                    return consumerSet.containsKey(ic);
                }

		public void removeConsumer(ImageConsumer ic)
                {
                    // A consumer removed here can still receive a send that has already started
                    // from an earlier snapshot.
                    consumerSet.remove(ic);
                }
		
                /**
                 * Does nothing; sendImage already delivers in this order and sets hints that say
                 * so.
                 */
                public void requestTopDownLeftRightResend(ImageConsumer ic)
                {
                }

                /**
                 * Fills reps copies of arr[off, off+len) by doubling: each pass copies everything
                 * filled so far directly after itself, and a final copy fills the remainder. reps
                 * must be at least one. Example: reps=5 goes from 1 block to 2, then 4, then 5,
                 * using three arraycopy calls.
                 */
                private static void tileBlock(Object arr, int off, 
                                              int len, int reps)
                {
                     int i = 1;
                     while (i*2 <= reps) {
                       System.arraycopy(arr, off, arr, off + i*len, i*len);
                       i <<= 1;
                     }
                     System.arraycopy(arr, off, arr, off + i*len, (reps-i)*len);
                }

                /**
                 * Must be called while holding the consumerSet lock. Copies the keys out so
                 * callers can iterate after releasing it; a single consumer is returned on its own
                 * without allocating an array.
                 */
                private Object getConsumerList()
                {
                     int size = consumerSet.size();
                     if (size == 0) return null;
                     if (size == 1) return consumerSet.keys().nextElement();

                     ImageConsumer[] consumers = new ImageConsumer[size];
                     Enumeration  e = consumerSet.keys();
                     for (int i = 0; i != size; i++) {           
                         consumers[i] = (ImageConsumer)e.nextElement();
                     }
                     return consumers;
                }


                /**
                 * Height is derived from the array length: 36 pixels at width 6 give 6 rows. The
                 * hints promise one complete top-down frame, and the whole image goes in a single
                 * setPixels call before STATICIMAGEDONE.
                 */
                private static void sendImage(ImageConsumer ic, Object pixels, 
                                              ColorModel cm, int tw)
                {
                     byte[] bpix = null;
                     int[]  ipix = null;
                     int th;
                     if (pixels instanceof byte[]) {
                         bpix = (byte[])pixels;
                         th   =  bpix.length / tw;
                     } else { 
                         ipix = (int[])pixels;
                         th   =  ipix.length / tw;
                     }
                     ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
                                 | ImageConsumer.COMPLETESCANLINES
                                 | ImageConsumer.SINGLEPASS 
                                 | ImageConsumer.SINGLEFRAME );
                     ic.setColorModel(cm);
                     ic.setDimensions(tw, th);
                     if (bpix != null) {
                        ic.setPixels(0,0, tw,th , cm, bpix, 0, tw);
                     } else { 
                        ic.setPixels(0,0, tw,th , cm, ipix, 0, tw);
                     }
                     ic.imageComplete(ImageConsumer.STATICIMAGEDONE);	
                }

    }
