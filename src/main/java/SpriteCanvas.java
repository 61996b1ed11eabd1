import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that can draw images and animations in centre of screen
 */
public final class SpriteCanvas extends Canvas implements Runnable {
	
	/* The image to display */
	private Image image = null;
	
	/* Paint flag */
	private boolean painted = false;
	
	/* Callback listener */
	private DuckHunt listener = null;
	
	/* Background colour */
	private int backgroundColor = 0xFFFFFF;
	
	/* Animation timer bits */
	private int frameDelay = 50;
	private int frameIndex = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int framesPerRow = 0;
	private int frameCount = 0;
	private Thread animationThread;
	
	/**
	 * Class constructor
	 */
	public SpriteCanvas() {}
	
	/**
	 * Class constructor
	 * @param image Image name
	 */
	public SpriteCanvas (String image) {
		
		setup(image, 0, 0);
	}

	
	/**
	 * Class constructor with multi frame support
	 * @param imageName The image name to use
	 * @param frameWidth The width of a single frame
	 * @param frameCount The animation frame count
	 * @param backgroundColor The background colour
	 * @param rows The number of frame rows in the image
	 */
	public SpriteCanvas (String imageName, int frameWidth, int frameCount, int backgroundColor, int rows) {
		
		loadSheet(imageName, frameWidth, frameCount, rows);
		this.backgroundColor = backgroundColor;
	}

	
	/**
	 * Setup the canvas for the given image
	 * @param imageName Image name
	 */
    public final void setup (String imageName, int frameWidth, int frameCount) {
		
		loadSheet(imageName, frameWidth, frameCount, 1);
	}

	
	/**
	 * Setup the canvas for the given image
	 * @param imageName Image name
	 */
    public final void loadSheet (String imageName, int frameWidth, int frameCount, int rows) {
		
    	this.frameWidth = frameWidth;
    	this.frameCount = frameCount;
    	this.framesPerRow = frameCount / rows;
    	
		/* Try to load the image */
		try {
			
			image = Image.createImage(imageName);
			
		} catch (IOException ex) {
			
			/* Report the error */
			System.out.println ("Cannot load PNG: " + imageName);
			image = null;
		}
		
		/* Check the image was loaded */
		if (image != null) {
			
			frameHeight = image.getHeight() / rows;
		}
	}

    
	/**
	 * Sets the listener to let know when the user has cancelled the splash
	 * @param listener The object to listen to
	 */
	public final void setListener (DuckHunt listener) {
	
		this.listener = listener;	
	}

	
	/**
	 * Called by MIDlet to start the animation thread
	 */
	public final void startAnimation() {
		
	    animationThread = new Thread(this);
	    animationThread.start();
	}
	
	
	/**
	 * Thread method for image animation
	 */
	public final void run() {
		
		/* Get the current thread */
	    Thread loadingThread = Thread.currentThread();
	    
	    /* See if the current thread equals the animation thread */
	    while (loadingThread == animationThread) {
	    	
	      /* Lock the animation thread */
	      synchronized (this) {
	    
	    	  try {
	    		  
	    		  /* Move on to the next loading frame */
	    	      frameIndex = ((frameIndex >= (frameCount - 1)) ? 0 : frameIndex + 1);
	    	      
	    	      /* Repaint the canvas */
	    	      repaint();
	    	      serviceRepaints();

	    	      /* Wait for the frame delay */
	    	      this.wait(frameDelay);
	    	  
	    	  } catch (InterruptedException e) {}
	      }
	    }
	}

	
	/**
	 * Paints the splash screen information
	 * @param graphics The graphics context
	 */
	public final void paint (Graphics graphics) {
		
		/* Check whether we need to paint or not */
		if (painted == false) {
			
			/* Fill to background colour */
			graphics.setClip(0, 0, getWidth(), getHeight());
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			
			/* Set the painted flag */
			painted = true;
		}
		
		/* Draw the image on top */
		if (image != null) {
			
			if (frameCount > 1) {
				/* Calculate the image co-ordinates */
				int x = (getWidth() >> 1) - (frameWidth >> 1);
				int y = (getHeight() >> 1) - (frameHeight >> 1);
				
					int ox = x - ((frameIndex % framesPerRow) * frameWidth);
					int oy = y - ((frameIndex / framesPerRow) * frameHeight);
					graphics.setClip(x, y, frameWidth, frameHeight);
					graphics.setColor(backgroundColor);
					graphics.fillRect(x, y, frameWidth, frameHeight);
					graphics.drawImage(image, ox, oy, Graphics.TOP | Graphics.LEFT);
				
			} else {
				
				/* Calculate the centre image co-ordinates */
				int x = (getWidth() >> 1) - (image.getWidth() >> 1);
				int y = (getHeight() >> 1) - (image.getHeight() >> 1);
				graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	
	/**
	 * Reset the canvas so we're ready to paint
	 */
	protected final void hideNotify() {

		painted = false;
	}


	/**
	 * Splash was dismissed by user
	 */
	protected final void keyReleased(int keyCode) {
		
	    if (listener != null) {	    	
	    	
	    	listener.onLoaded(this);
	    }
	}
	

	/**
	 * Splash was dismissed by user
	 */
	protected final void pointerPressed(int x, int y) {
		
	    if (listener != null) {
	    	
	    	listener.onLoaded(this);
		}
	}


	/**
	 * Restore memory resources
	 */
	public final void releaseImage() {

		animationThread = null;
		if (image != null) {

			image = null;
			System.gc();
		}
	}
}
