/**
 * Told by the GameCanvas when the player leaves the game or the high-score table.
 */
public interface GameListener {

	public void onStateChanged(GameCanvas game);
}
