/*
 * Tests the settings form. Saving writes one record for each of the sound, difficulty and auto-aim
 * settings and applies them to the game. After a difficulty change, it also drops the resume
 * entry. Values stored before the splash is dismissed are selected in the form and applied.
 * Leaving with 返回 writes nothing and keeps the game's defaults.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class SettingsTest extends Harness {

	/**
	 * Record names that must match exactly, including the trailing spaces after the difficulty
	 * name.
	 */
	static final String SOUND = "游戏声音", DIFFICULTY = "游戏难度   ", AUTO_AIM = "自动瞄准中点";

	int stored(String record) throws Exception {
		return RecordStoreUtil.readInt(RecordStoreUtil.loadBytes(record));
	}

	/**
	 * Sets a choice directly on the MIDlet's ChoiceGroup field, without going through key
	 * navigation.
	 */
	void select(String group, int index) throws Exception {
		((ChoiceGroup) get(hunt, group)).setSelectedIndex(index, true);
	}

	@Test
	public void saveWritesRecordsSetsGameAndDropsResumeOnNewDifficulty() throws Exception {
		List menu = launchToMenu();
		// A score of 0 ends the game without a table entry, leaving 继续游戏 in the menu.
		GameOverTest.playUntilTimeIsUp(this, 0);
		assertEquals("继续游戏", menu.getString(0));
		GameCanvas game = (GameCanvas) get(hunt, "game");

		choose("设置");
		select("soundGroup", 1);
		select("difficultyGroup", 2);
		select("autoAimGroup", 1);
		command("保存");
		waitFor(() -> display.getCurrent() == menu);
		assertEquals(1, stored(SOUND));
		assertEquals(2, stored(DIFFICULTY));
		// Auto-aim index 1 is stored as 0, the reverse of the selected index, and turns autoReturn
		// off.
		assertEquals(0, stored(AUTO_AIM));
		assertFalse(((Boolean) get(game, "soundOn")).booleanValue());
		assertEquals(2, getInt(game, "difficulty"));
		assertFalse(((Boolean) get(game, "autoReturn")).booleanValue());
		// Saving with a changed difficulty removes the resume entry, so 新游戏 is first again.
		assertEquals(6, menu.size());
		assertEquals("新游戏", menu.getString(0));
	}

	@Test
	public void startUpSelectsAndSetsTheStoredValues() throws Exception {
		launch();
		// The records are written after launch but before the splash key, so they are in place
		// when the menu comes up.
		RecordStoreUtil.saveInt(1, SOUND);
		RecordStoreUtil.saveInt(2, DIFFICULTY);
		RecordStoreUtil.saveInt(0, AUTO_AIM);
		key(FIRE);
		waitFor(() -> display.getCurrent() instanceof List);
		GameCanvas game = (GameCanvas) get(hunt, "game");
		assertEquals(1, ((ChoiceGroup) get(hunt, "soundGroup")).getSelectedIndex());
		assertEquals(2, ((ChoiceGroup) get(hunt, "difficultyGroup")).getSelectedIndex());
		// A stored auto-aim value of 0 selects index 1.
		assertEquals(1, ((ChoiceGroup) get(hunt, "autoAimGroup")).getSelectedIndex());
		assertFalse(((Boolean) get(game, "soundOn")).booleanValue());
		assertEquals(2, getInt(game, "difficulty"));
		assertFalse(((Boolean) get(game, "autoReturn")).booleanValue());

		choose("设置");
		command("保存");
		// Saving with nothing changed writes the selected index 1 back as 0.
		assertEquals(0, stored(AUTO_AIM));
	}

	@Test
	public void backLeavesWithoutSaving() throws Exception {
		List menu = launchToMenu();
		GameCanvas game = (GameCanvas) get(hunt, "game");
		choose("设置");
		select("soundGroup", 1);
		select("difficultyGroup", 1);
		select("autoAimGroup", 1);
		command("返回");
		waitFor(() -> display.getCurrent() == menu);
		// 返回 creates none of the three records.
		assertFalse(RecordStoreUtil.hasRecord(SOUND) || RecordStoreUtil.hasRecord(DIFFICULTY)
				|| RecordStoreUtil.hasRecord(AUTO_AIM));
		// The game keeps its defaults: sound on, difficulty 0 and autoReturn on.
		assertTrue(((Boolean) get(game, "soundOn")).booleanValue());
		assertEquals(0, getInt(game, "difficulty"));
		assertTrue(((Boolean) get(game, "autoReturn")).booleanValue());
	}
}
