import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background thread class for playing MMA sounds
 */
public final class SoundPlayer implements Runnable {

	/* Resource name */
	private String resourceName = "";
	private String mimeType = "audio/x-wav";
	
	/* The MMA player */
	private Player player = null;
	
	/* Thread bits */
	private InputStream cachedStreams[];
	private volatile Thread playerThread = null;
	private boolean finished = false;
	private boolean usesCache = false;
	private int cacheIndex = 0;
	
	/**
	 * Background thread start point
	 */
	public final void run() {
		
		try {
			
			if (usesCache == false) {
				
				loadPlayer();
				player.realize();
				player.start();
			
				while ((finished == false) && (playerThread == Thread.currentThread())) {
				
					try {
					
						Thread.sleep(50);
					
					} catch (Exception e) {}
				}
				
			} else {
				
				cachedStreams[cacheIndex].reset();
				player = Manager.createPlayer(cachedStreams[cacheIndex], mimeType);
				player.realize();
				player.start();
			
				while ((finished == false) && (playerThread == Thread.currentThread())) {
				
					try {
					
						Thread.sleep(50);
					
					} catch (Exception e) {}
				}
			}
		
		} catch (Exception e) {
			
			/* Release the media player resource */
			if (player != null) {
				
				player.close();
				player = null;
			}
		}
	}
	
	/**
	 * Loads a named player for the current filename
	 */
	private void loadPlayer() {
		
		try	{
		
			player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mimeType);
			player.setLoopCount(1);
		
		} catch (Exception e) {

			/* Release the media player resource */
			if (player != null) {
				
				player.close();
				player = null;
			}
		}
	}
	
	/**
	 * Stops the current player
	 */
	private void stopPlayer() {
		
		try	{
			
			finished = true;
			playerThread = null;
			Thread.sleep(50);
			if (player != null) {
				
				player.close();
				player = null;
			}

		} catch (Exception e) {}
	}
	
	/**
	 * Caches the given array of sounds
	 * @param resources The names of the sound resources
	 * @throws IOException
	 */
	public final void cacheSounds (String[] resources) throws IOException {
		
		cachedStreams = new InputStream[resources.length];
		for (int i = 0; i < resources.length; i++) {
			
			cachedStreams[i] = getClass().getResourceAsStream(resources[i]);
			if (cachedStreams[i] == null) {
				
				throw new IOException ("Unable to cache sound " + resources[i]);
			
			} else {
				
				cachedStreams[i].mark(999999);
			}
		}
	}
	
	/**
	 * Plays the given resource as a sound file
	 * @param resource The name of the resource file
	 */
	public final void playResource (String resource) {

		/* Stop any current player instances */
		stopPlayer();
		
		/* Modify current status */
		resourceName = resource;
		finished = false;
		usesCache = false;
		
		/* Launch the player thread */
		playerThread = new Thread(this);
		playerThread.start();
	}
	
	/**
	 * Plays one of the cached sounds
	 * @param index The index of the cached sound
	 */
	public final void playCached (int index) throws ArrayIndexOutOfBoundsException {

		/* Stop any current player instances */
		stopPlayer();
		
		/* Modify current status */
		finished = false;
		usesCache = true;
		cacheIndex = index;
		
		if ((index >= cachedStreams.length) || (index < 0)) {
			
			throw new ArrayIndexOutOfBoundsException ("Illegal cached sound index " + index + ">=" + cachedStreams.length);
		}
		
		/* Launch the player thread */
		playerThread = new Thread(this);
		playerThread.start();
	}
}
