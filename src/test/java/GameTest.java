import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest extends Harness {

	/**
	 * Fires when the next frame brings the flying duck's left edge the given distance left of the aim
	 * point, and returns the points scored.
	 */
	int shootFlyer(GameCanvas game, int left) throws Exception {
		int shots;
		synchronized (game) {
			shots = getInt(game, "shotsFired");
			// Hold the sight in the flyer's height band; the aim point is 9 px inside the sight.
			set(game, "aimOffsetY", Integer.valueOf(-40));
			set(game, "aimOffsetX", Integer.valueOf(0));
			int aimX = getInt(game, "sightBaseX") + 9;
			set(game, "flyerX", Integer.valueOf(aimX - left - getInt(game, "flyerSpeed")));
			set(game, "flyerHitTimer", Integer.valueOf(0));
			access.keyPressed(FIRE);
			final int before = shots;
			waitFor(() -> getInt(game, "shotsFired") > before);
		}
		int score = game.getScore();
		waitFor(() -> !((Boolean) get(game, "firePending")).booleanValue());
		access.keyReleased(FIRE);
		return game.getScore() - score;
	}

	@Test
	public void newGameFiresReloadsAndScoresHits() throws Exception {
		launchToMenu();
		choose("新游戏");
		GameCanvas game = (GameCanvas) get(hunt, "game");
		assertSame(game, display.getCurrent());
		assertEquals(6, getInt(game, "shellsLeft"));

		assertEquals(500, shootFlyer(game, 20));
		// Inside the 45 px wide hit box, but just past the last column of the duck's frame.
		assertEquals(0, shootFlyer(game, 45));
		// A see-through frame is missed even where the shot lies inside it.
		Arrays.fill((Image[]) get(game, "duckFlyImages"), Image.createRGBImage(new int[45 * 37], 45, 37, true));
		assertEquals(0, shootFlyer(game, 20));
		assertEquals(3, getInt(game, "shellsLeft"));
		assertEquals(33, game.getAccuracy());

		synchronized (game) {
			set(game, "shellsLeft", Integer.valueOf(0));
			access.keyPressed(FIRE);
			waitFor(() -> "click".equals(get(game, "pendingSound")));
			assertEquals(3, getInt(game, "shotsFired"));
			assertFalse(((Boolean) get(game, "firePending")).booleanValue());
		}
		access.keyReleased(FIRE);

		int start;
		synchronized (game) {
			key(KEY_1);
			waitFor(() -> getInt(game, "reloadTimer") == 30);
			start = getInt(game, "frameCounter");
		}
		// Each look at the game sees whole frames: the shells are back exactly from the 30th frame on.
		waitFor(() -> {
			synchronized (game) {
				boolean full = getInt(game, "shellsLeft") == 6;
				assertEquals(full, getInt(game, "frameCounter") - start >= 30);
				return full;
			}
		});
	}
}
