import javax.microedition.lcdui.Canvas;

/**
 * Told by a SpriteCanvas when the player dismisses the splash.
 */
public interface AppListener {

	public void onLoaded(Canvas canvas);
}
