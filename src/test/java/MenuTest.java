/*
 * Checks the main menu entries. The high-score view ignores a key release and leaves only on a key
 * press; a new game started afterwards has its gun and paints. Help and about return to the menu,
 * and the exit entry ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Harness {

	@Test
	public void highScoresStayUntilAKeyThenNewGameHasItsGun() throws Exception {
		List menu = launchToMenu();
		choose("最高分数");
		GameCanvas game = (GameCanvas) get(hunt, "game");
		assertSame(game, display.getCurrent());
		assertTrue(game.isShowingHighScores());
		// Painting into an off-screen 176 x 182 image exercises the drawing without the display.
		game.paint(Image.createImage(176, 182).getGraphics());
		// A release alone, followed by 200 ms of waiting, must leave the table on screen.
		access.keyReleased(FIRE);
		Thread.sleep(200);
		assertSame(game, display.getCurrent());

		access.keyPressed(FIRE);
		waitFor(() -> display.getCurrent() == menu);
		access.keyReleased(FIRE);
		// Viewing high scores adds no resume entry.
		assertEquals(6, menu.size());

		choose("新游戏");
		assertFalse(game.isGunMissing());
		game.paint(Image.createImage(176, 182).getGraphics());
	}

	@Test
	public void helpAndAboutShowTheirScreensAndGoBack() throws Exception {
		List menu = launchToMenu();
		choose("说明");
		assertSame(get(hunt, "helpForm"), display.getCurrent());
		command("返回");
		waitFor(() -> display.getCurrent() == menu);

		choose("关于");
		Alert about = (Alert) display.getCurrent();
		assertEquals("关于", about.getTitle());
		access.commandAction(Alert.DISMISS_COMMAND, about);
		waitFor(() -> display.getCurrent() == menu);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		launchToMenu();
		assertNotNull(MIDletBridge.getMIDletContext(hunt));
		List menu = (List) display.getCurrent();
		// Index 5 is 退出 in the six-entry menu. The MIDlet context is gone as soon as the action
		// returns.
		menu.setSelectedIndex(5, true);
		access.commandAction(List.SELECT_COMMAND, menu);
		assertNull(MIDletBridge.getMIDletContext(hunt));
	}
}
