/*
 * Drives DuckHunt past the end of a game and checks what follows. The shared helper starts a new
 * game, sets a score, lets the clock run out and presses FIRE on the game-over screen. What comes
 * next depends on the score. A score that reaches the table brings a name form: an empty name
 * raises a warning, and a typed name is saved to both the table and the record store. A lower
 * score returns to the menu with a 继续游戏 entry. A game hidden mid-play pauses, and the hidden time
 * is left out of its clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GameOverTest extends Harness {

	/** Starts a new game, lets its time run out with the given score and presses a key on the game-over screen. */
	static GameCanvas playUntilTimeIsUp(Harness h, int score) throws Exception {
		h.choose("新游戏");
		GameCanvas game = (GameCanvas) get(h.hunt, "game");
		// Both fields are set under the game's monitor, so code that synchronizes on the game sees
		// them together. The start time moved 100000 ms back puts the game past its time limit.
		synchronized (game) {
			set(game, "score", Integer.valueOf(score));
			set(game, "gameStartMillis", Long.valueOf(System.currentTimeMillis() - 100000));
		}
		// waitFor polls up to 1000 times, 10 ms apart, so each wait gives up after about 10 s.
		waitFor(() -> game.isGameOver());
		h.key(FIRE);
		waitFor(() -> h.display.getCurrent() != game);
		return game;
	}

	@Test
	public void highScoreAsksForNameAndSavesIt() throws Exception {
		launchToMenu();
		GameCanvas game = playUntilTimeIsUp(this, 2500);
		Form nameForm = (Form) get(hunt, "nameForm");
		assertSame(nameForm, display.getCurrent());

		// With no name typed yet, 继续 shows a warning alert, returns to the name form and saves
		// nothing.
		command("继续  ");
		waitFor(() -> display.getCurrent() instanceof Alert);
		Alert warning = (Alert) display.getCurrent();
		assertEquals(AlertType.WARNING, warning.getType());
		access.commandAction(Alert.DISMISS_COMMAND, warning);
		waitFor(() -> display.getCurrent() == nameForm);
		assertFalse(game.isScoreSaved());

		((TextField) nameForm.get(1)).setString("Bob");
		command("继续  ");
		// Back at the main menu once the name has been accepted.
		waitFor(() -> display.getCurrent() == get(hunt, "mainMenu"));
		HighScores table = (HighScores) get(hunt, "highScores");
		// Bob's 2500 lands fifth, below Eve's 4000, and pushes the previous fifth entry out.
		String[] names = { "Ann", "Tom", "Max", "Eve", "Bob" };
		int[] scores = { 10000, 8000, 6000, 4000, 2500 };
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], table.getPlayerName(i));
			assertEquals(scores[i], table.getPlayerScore(i));
		}
		// A fresh table filled from the 游戏比分 record proves the entry was written to storage, not
		// just kept in memory.
		HighScores saved = new HighScores();
		saved.fromBytes(RecordStoreUtil.loadBytes("游戏比分"));
		assertEquals("Bob", saved.getPlayerName(4));
		assertEquals(2500, saved.getPlayerScore(4));
		assertTrue(game.isScoreSaved());
		// The menu is back to its six start-up entries, with no resume entry.
		assertEquals(6, ((List) display.getCurrent()).size());
	}

	@Test
	public void gameLeftWithoutHighScoreCanBeResumedOnce() throws Exception {
		List menu = launchToMenu();
		GameCanvas game = playUntilTimeIsUp(this, 2000);
		// 2000 does not reach the table, so the helper lands straight on the menu, which now has a
		// seventh entry, 继续游戏, on top.
		assertSame(menu, display.getCurrent());
		assertEquals(7, menu.size());
		assertEquals("继续游戏", menu.getString(0));

		choose("继续游戏");
		assertSame(game, display.getCurrent());
		// Resuming keeps the score reached before the game ended.
		assertEquals(2000, game.getScore());
		key(FIRE);
		waitFor(() -> display.getCurrent() == menu);
		assertEquals(7, menu.size());
	}

	@Test
	public void gameHiddenMidPlayIsResumedFromItsPauseScreen() throws Exception {
		List menu = launchToMenu();
		long start = System.currentTimeMillis();
		choose("新游戏");
		GameCanvas game = (GameCanvas) get(hunt, "game");
		key(FIRE);
		// Waits for the first shot to leave 5 of the 6 shells.
		waitFor(() -> getInt(game, "shellsLeft") == 5);
		// Another screen made current for a while and then the game again, as an incoming call does.
		display.setCurrent((Form) get(hunt, "helpForm"));
		// Making another screen current pauses the game.
		waitFor(() -> ((Boolean) get(game, "paused")).booleanValue());
		long hidden = System.currentTimeMillis();
		Thread.sleep(3000);
		display.setCurrent(game);
		waitFor(() -> display.getCurrent() == game);
		assertTrue(((Boolean) get(game, "paused")).booleanValue());

		key(FIRE);
		waitFor(() -> display.getCurrent() == menu);
		assertEquals("继续游戏", menu.getString(0));
		long resumed = System.currentTimeMillis();
		choose("继续游戏");
		assertSame(game, display.getCurrent());
		int frame = getInt(game, "frameCounter");
		waitFor(() -> getInt(game, "frameCounter") > frame + 1);
		// Wall time since start, minus the time from hiding to resuming. For example, 5000 ms
		// total with 3200 ms away gives 1800, so elapsedSeconds may be at most 1800 / 1000 + 1 =
		// 2.
		long shown = System.currentTimeMillis() - start - (resumed - hidden);
		assertTrue(((Long) get(game, "elapsedSeconds")).longValue() <= shown / 1000 + 1);
		assertFalse(game.isGameOver());
		// The shot fired before hiding is still counted after the pause.
		assertEquals(5, getInt(game, "shellsLeft"));
	}
}
