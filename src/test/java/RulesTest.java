/*
 * Tests the game's rules without playing. It covers ordered insertion into the high-score table
 * and its byte round trip, and the record-store helpers, including a store that cannot be opened.
 * It also checks bitmap-font widths and string splitting, and the ranking text chosen from
 * accuracy, measured in pixels on the game-over screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class RulesTest extends Harness {

	/**
	 * Names come as one space-separated string, matched in order against the five table slots.
	 */
	static void assertTable(HighScores table, String names, int... scores) {
		for (int i = 0; i < 5; i++) {
			assertEquals(names.split(" ")[i], table.getPlayerName(i));
			assertEquals(scores[i], table.getPlayerScore(i));
		}
	}

	@Test
	public void highScoresKeepOrderAndSurviveBytes() {
		HighScores table = new HighScores();
		// Sam stays fifth at 2000, so a score equal to the lowest does not enter the table.
		table.insertScore("Low", 2000, 1);
		assertTable(table, "Ann Tom Max Eve Sam", 10000, 8000, 6000, 4000, 2000);
		// Mid's 6000 goes below Max's equal 6000: a tie ranks after the entry already there, and
		// Sam drops off.
		table.insertScore("Mid", 6000, 50);
		assertTable(table, "Ann Tom Max Mid Eve", 10000, 8000, 6000, 6000, 4000);
		table.insertScore("Top", 12000, 90);
		assertTable(table, "Top Ann Tom Max Mid", 12000, 10000, 8000, 6000, 6000);
		assertEquals(6000, table.getLowestScore());
		// The third argument of insertScore is kept with each entry; Top's is 90.
		assertEquals(90, table.getPlayerValue(0));

		HighScores copy = new HighScores();
		copy.fromBytes(table.toBytes());
		// Serializing the copy gives the same bytes as the original, so the round trip loses
		// nothing.
		assertArrayEquals(table.toBytes(), copy.toBytes());
		// A null array leaves the table as it was.
		copy.fromBytes(null);
		assertTable(copy, "Top Ann Tom Max Mid", 12000, 10000, 8000, 6000, 6000);
	}

	@Test
	public void recordStoreSavesUpdatesAndLoads() throws Exception {
		// launch is needed first so that the emulator's in-memory record store is in place.
		launch();
		assertFalse(RecordStoreUtil.hasRecord("r"));
		RecordStoreUtil.saveBytes(new byte[] { 1, 2 }, "r");
		assertTrue(RecordStoreUtil.hasRecord("r"));
		// A second save replaces the record's contents instead of adding to them.
		RecordStoreUtil.saveBytes(new byte[] { 3 }, "r");
		assertArrayEquals(new byte[] { 3 }, RecordStoreUtil.loadBytes("r"));
		RecordStoreUtil.saveInt(-7, "i");
		assertEquals(-7, RecordStoreUtil.readInt(RecordStoreUtil.loadBytes("i")));
		// A three-byte array reads as 0, the same as a missing record.
		assertEquals(0, RecordStoreUtil.readInt(new byte[] { 1, 2, 3 }));
		assertEquals(0, RecordStoreUtil.readInt(RecordStoreUtil.loadBytes("empty")));
		assertNull(RecordStoreUtil.loadBytes("empty"));

		// A store that cannot be opened is reported as such.
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		// Every open now throws, and loadBytes passes the exception on to the caller.
		emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
			public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
				throw new RecordStoreNotFoundException(name);
			}
		});
		try {
			RecordStoreUtil.loadBytes("r");
			fail();
		} catch (RecordStoreNotFoundException expected) {
		}
	}

	@Test
	public void fontMeasuresEachCharacterRowAndSplits() throws Exception {
		launch();
		BitmapFont font = new BitmapFont("duckhunt/fonts/freon_outline");
		assertEquals(8, font.getHeight());
		// Characters from several rows of the font sheet; their widths are expected to add up to
		// 74 px.
		assertEquals(10 * 7 + 4, font.stringWidth("A[az{0@!/ ~"));
		font.setSpacing(-1);
		assertEquals(2 * 5, font.stringWidth("Zz"));

		// Adjacent commas give an empty middle part, so "6,,12" splits into three.
		Vector parts = BitmapFont.splitString(",", "6,,12");
		assertEquals(3, parts.size());
		assertEquals("", parts.elementAt(1));
		assertEquals("12", parts.elementAt(2));
	}

	@Test
	public void accuracyGivesTheRankingOnGameOver() throws Exception {
		launchToMenu();
		GameCanvas game = (GameCanvas) get(hunt, "game");
		BitmapFont font = (BitmapFont) get(game, "font");
		set(game, "gameOver", Boolean.TRUE);
		set(game, "shotsFired", Integer.valueOf(300));
		// Pairs either side of each boundary out of 300 shots: accuracy 39/40, 59/60, 79/80 and
		// 99/100 percent.
		int[] hits = { 119, 120, 179, 180, 239, 240, 299, 300 };
		String[] rankings = { "Birdwatcher!", "Nothing Special!", "Nothing Special!", "Sharp Shooter!",
				"Sharp Shooter!", "Duck Destroyer!!", "Duck Destroyer!!", "Duck Lover!" };
		for (int i = 0; i < hits.length; i++) {
			set(game, "hits", Integer.valueOf(hits[i]));
			// With 300 shots, the integer percentage is hits / 3.
			assertEquals(hits[i] / 3, game.getAccuracy());
			Image screen = Image.createImage(176, 182);
			game.paint(screen.getGraphics());
			// The ranking line of the game-over panel, which is centred on the 176 x 182 screen.
			int[] row = new int[150];
			// Reads one 150 px row at y 125, starting at x 13: the ranking line.
			screen.getRGB(row, 0, 150, 13, 125, 150, 1);
			int first = -1, last = -1;
			for (int x = 0; x < row.length; x++) {
				if ((row[x] & 0xFFFFFF) == 0xFFFFFF) {
					first = first < 0 ? x : first;
					last = x;
				}
			}
			// The span from the first to the last white pixel must equal the string's width plus
			// one. That width identifies which ranking was drawn.
			assertEquals(rankings[i], font.stringWidth(rankings[i]) + 1, last - first + 1);
		}
	}
}
