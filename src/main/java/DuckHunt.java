/*
 * Starts a MIDlet that shows a loading animation, then a splash screen, then builds the menus and
 * forms and hands play to a GameCanvas. Start-up runs on a background thread twice. The
 * constructor starts it with state 0 to create the commands and the splash. onLoaded, called back
 * by the splash canvas, starts it again with state 1 to load icons, saved scores and settings and
 * then show the main menu. From then on, commandAction routes menu choices and form commands, and
 * onStateChanged brings the player back from the game, asking for a name when a new high score is
 * made.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * DuckHunt is basically a MIDlet that holds together a MIDlet variables and
 * objects including the GameCanvas.
 */
public class DuckHunt extends MIDlet implements Runnable, GameListener,
		CommandListener, AppListener {

	/** Current display. */
	private Display display;

	/** LoadingCanvas used for games loading */
	private SpriteCanvas loadingCanvas;

	/** Splash canvas */
	private SpriteCanvas splashCanvas;

	/** Game canvas */
	private GameCanvas game;

	/** Commands */
	private Command exitCommand;
	private Command selectCommand;
	private Command continueCommand;
	private Command backCommand;
	private Command saveCommand;

	/** Main menu items */

	private Alert aboutAlert;
	/**
	 * Implicit list whose entries are matched by their text rather than by index, since a resume
	 * entry may be inserted at index 0.
	 */
	private List mainMenu; 

	private final String gameTitle = "鸭子射击";

	private final String newGameText = "新游戏";

	private final String resumeText = "继续游戏";

	private final String highScoreText = "最高分数";

	private final String settingsText = "设置";

	private final String aboutText = "关于";

	private final String helpText = "说明";

	private final String exitText = "退出";

	private Image newGameIcon;
	private Image resumeIcon;
	private Image highScoreIcon;
	private Image soundIcon;
	private Image aboutIcon;
	private Image helpIcon;
	private Image exitIcon;

	
	
	/** Help text */
	private Form helpForm;

	private final String helpBody = "Is work getting you down? Is life "
			+ "treating you hard? Or are you just "
			+ "plain stressed out? Take it out on the cute "
			+ "ducks!!\n\n"
			+ "Before you begin you"
			+ "’"
			+ "ll need to select a difficulty level from the Settings "
			+ "menu, the default is Easy, but if you think you"
			+ "’"
			+ "ve got what it takes you can try Medium "
			+ "or even Difficult. The higher the level the more points you"
			+ "’"
			+ "ll be able "
			+ "to get, but the harder the game will become. The Settings menu "
			+ "also contains options to turn the sound on or off and to invert "
			+ "the joystick movement.\n\n"
			+ "Once you select ‘"
			+ "New Game"
			+ "’"
			+ " you"
			+ "’"
			+ "ll be put right into "
			+ "the thick of the action. Scroll around using the joystick or the "
			+ "2,4,6 and 8 keys and fire by pressing the joystick or 5 on the "
			+ "keypad. Ducks will appear from all around so make sure you keep "
			+ "your eyes peeled. When you"
			+ "’"
			+ "ve run out of ammunition press the ‘"
			+ "1"
			+ "’"
			+ " "
			+ "button to reload your rifle. You can"
			+ "’"
			+ "t shoot while you"
			+ "’"
			+ "re "
			+ "reloading, but you can still aim. Shooting ducks nearer to you "
			+ "will give you less points that the once further away, and if you "
			+ "take out a whole family at once you"
			+ "’"
			+ "ll be given a time extension "
			+ "so you can carry on the fun.\n\n"
			+ "At the end of the game "
			+ "you"
			+ "’"
			+ "re given a points score and ranking based on your "
			+ "accuracy, which you can then add to the high score table.";

	/** Settings form */
	private Form settingsForm;

	private ChoiceGroup soundGroup;

	private ChoiceGroup difficultyGroup;

	private ChoiceGroup autoAimGroup;

	/**
	 * Read only while run builds the menus; while false, mainMenu gets neither selectCommand nor
	 * exitCommand and relies on the list's own select action.
	 */
	private boolean selectEnabled = false;

	private boolean exitEnabled = false;

	/**
	 * Start-up phase read by run: 0 builds the splash screen, 1 builds everything else. It is set
	 * before each thread start so the new thread sees the intended phase.
	 */
	private int state = 0;

	/**
	 * Selected difficulty index, 0 to 2 in the order of the difficultyGroup entries; compared on
	 * save to detect a change.
	 */
	private int difficulty = 0;

	/**
	 * Auto-aim value passed to the game; on save, group index 0 becomes 1 and index 1 becomes 0.
	 */
	private int autoAim = 1;

	private HighScores highScores;

	private Form nameForm;

	private TextField nameField;

	public DuckHunt() {

		display = Display.getDisplay(this);

		loadingCanvas = new SpriteCanvas("/loading.png", 38, 12, 0xFFFFFF, 3);
		loadingCanvas.startAnimation();
		display.setCurrent(loadingCanvas);
		state = 0;
		// The constructor returns at once; with state 0 the thread only creates the commands and
		// the splash.
		new Thread(this).start();
	}

	public void run() {
		if (state == 0) {
			selectCommand = new Command("选择", Command.SCREEN, 0);
			exitCommand = new Command("退出", Command.EXIT, 0);
			continueCommand = new Command("继续  ", Command.SCREEN, 0);
			saveCommand = new Command("保存", Command.SCREEN, 0);
			backCommand = new Command("返回", Command.BACK, 0);
			// Create splash canvas
			splashCanvas = new SpriteCanvas("/splash.png");
			// Lets the splash canvas call onLoaded, which starts the second phase.
			splashCanvas.setListener(this);
			display.setCurrent(splashCanvas);
		} else {
			// The splash is released before icons and forms are created, so its image is freed
			// first; the null check stops a repeated run from releasing it twice.
			if (splashCanvas != null) {
				splashCanvas.releaseImage();
				splashCanvas = null;
				System.gc();
			}
			// All icons share one try block, so a failure leaves that icon and every later one
			// null; the list then shows those entries without an image.
			try {
				newGameIcon = Image.createImage("/icons/newgame.png");
				resumeIcon = Image.createImage("/icons/resume.png");
				highScoreIcon = Image.createImage("/icons/highscore.png");
				soundIcon = Image.createImage("/icons/sound.png");
				aboutIcon = Image.createImage("/icons/about.png");
				helpIcon = Image.createImage("/icons/help.png");
				exitIcon = Image.createImage("/icons/exit.png");

			} catch (Exception e) {
				e.printStackTrace();
			}
			highScores = new HighScores();
			// Missing or unreadable score data is ignored, leaving the table as freshly
			// constructed.
			try {
				if (RecordStoreUtil.hasRecord("游戏比分")) {
					byte[] scores = RecordStoreUtil.loadBytes("游戏比分");
					highScores.fromBytes(scores);
					System.out.println("保存最高比分");
				}
			} catch (Exception e) {
			}
			// Create name form
			nameForm = new Form("很好!!!");
			nameForm.append("干得很好！您建造了一个新高的纪录。");
			// Names are limited to six characters.
			nameField = new TextField("名字: ", "", 6, TextField.ANY);
			nameForm.append(nameField);
			nameForm.addCommand(continueCommand);
			nameForm.setCommandListener(this);
			// Create main menu
			mainMenu = new List(gameTitle, List.IMPLICIT);
			// No resume entry is added here; onStateChanged inserts it at index 0 once a game has
			// been left.
			mainMenu.append(newGameText, newGameIcon);
			mainMenu.append(highScoreText, highScoreIcon);
			mainMenu.append(settingsText, soundIcon);
			mainMenu.append(helpText, helpIcon);
			mainMenu.append(aboutText, aboutIcon);
			mainMenu.append(exitText, exitIcon);
			if (selectEnabled) {
				mainMenu.addCommand(selectCommand);
			}
			if (exitEnabled) {
				mainMenu.addCommand(exitCommand);
			}
			mainMenu.setCommandListener(this);
			// Create settings dialogue
			settingsForm = new Form("设置");
			settingsForm.addCommand(saveCommand);
			settingsForm.addCommand(backCommand);
			if (exitEnabled) {
				settingsForm.addCommand(exitCommand);
			}
			soundGroup = new ChoiceGroup("游戏声音", Choice.EXCLUSIVE);
			soundGroup.append("是", null);
			soundGroup.append("否", null);
			settingsForm.append(soundGroup);
			difficultyGroup = new ChoiceGroup("难度", Choice.EXCLUSIVE);
			difficultyGroup.append("容易", null);
			difficultyGroup.append("中等", null);
			difficultyGroup.append("困难", null);
			settingsForm.append(difficultyGroup);
			autoAimGroup = new ChoiceGroup("瞄准自动返回中点", Choice.EXCLUSIVE);
			autoAimGroup.append("是", null);
			autoAimGroup.append("否", null);
			settingsForm.append(autoAimGroup);

			settingsForm.setCommandListener(this);
			// Create about alert
			aboutAlert = new Alert(
					"关于",
					"示例汉化组荣誉出品    网址:wap.example    汉化者:甲,乙   更多精彩内容欢迎访问示例游戏站    wap.example",
					null, AlertType.INFO);
			// The FOREVER timeout keeps the alert up until it is dismissed; since no next screen
			// is given, Display then returns to the main menu it replaced.
			aboutAlert.setTimeout(Alert.FOREVER);
			
			// Create help form
			helpForm = new Form("说明");
			helpForm.append(helpBody);
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			
			
			
			// Create game canvas
			game = new GameCanvas(this);
			// One try covers all settings, so an exception, for example a stored difficulty
			// outside 0 to 2 in setSelectedIndex, skips the remaining steps.
			try {
				if (RecordStoreUtil.hasRecord("游戏声音")) {
					// A stored sound value of 0 means on and anything else off; with no record,
					// sound defaults to on and the group keeps its first entry selected.
					if (RecordStoreUtil.readInt(RecordStoreUtil.loadBytes("游戏声音")) == 0) {
						game.setSoundOn(true);
					} else {
						game.setSoundOn(false);
						soundGroup.setSelectedIndex(1, true);
					}
				} else {
					game.setSoundOn(true);
				}
				// The key, trailing spaces included, must exactly match the one written in
				// commandAction.
				if (RecordStoreUtil.hasRecord("游戏难度   ")) {
					difficulty = RecordStoreUtil.readInt(RecordStoreUtil.loadBytes("游戏难度   "));
				}
				game.setDifficulty(difficulty);
				difficultyGroup.setSelectedIndex(difficulty, true);
				// With no stored value the game keeps the auto-aim it starts with; only the group
				// selection uses the field default of 1.
				if (RecordStoreUtil.hasRecord("自动瞄准中点")) {
					autoAim = RecordStoreUtil.readInt(RecordStoreUtil.loadBytes("自动瞄准中点"));
					game.setAutoAim(autoAim);
				}
				// The stored value is 1 for group index 0 and 0 for index 1, as written in commandAction.
				autoAimGroup.setSelectedIndex(1 - autoAim, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Show main menu
			display.setCurrent(mainMenu);
			// Released only after the menu is current, so the loading screen stays on display
			// until set-up finishes.
			loadingCanvas.releaseImage();
			loadingCanvas = null;
			System.gc();
		}
	}

	// MIDlet methods

	public void startApp() {
	}

	public void destroyApp(boolean unconditional) {
		// The null check covers an exit before the second start-up phase has created the game.
		if (game != null) {
			game.stopGame();
		}
	}

	public void pauseApp() {
	}

	// GameListener implementation

	public void onStateChanged(GameCanvas game) {
		if (game.isShowingHighScores()) {
			display.setCurrent(mainMenu);
		} else {
			// A name is asked for only when the game has ended, the score beats the table's lowest
			// entry and it has not been recorded yet; otherwise the player returns to the menu
			// with a resume entry.
			if (game.isGameOver()
					&& highScores.getLowestScore() < game.getScore()
					&& !game.isScoreSaved()) {
				nameField.setString("");
				display.setCurrent(nameForm);
			} else {
				// The check on index 0 stops a second resume entry from being added each time the
				// player leaves a game.
				if (!mainMenu.getString(0).equals(resumeText)) {
					mainMenu.insert(0, resumeText, resumeIcon);
				}
				display.setCurrent(mainMenu);
			}
		}
	}

	// CommandListener implementation

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}
		if (displayable == mainMenu) {
			// List.SELECT_COMMAND comes from the implicit list; selectCommand is on the list only
			// when selectEnabled was true during set-up.
			if (command == List.SELECT_COMMAND || command == selectCommand) {
				int index = mainMenu.getSelectedIndex();
				// Matching on text keeps each choice correct whatever position the resume entry
				// has shifted it to.
				String itemText = mainMenu.getString(index);
				if ((itemText.equals(newGameText) || itemText.equals(resumeText))
						&& game.isGunMissing()) {
					game.loadGunImages();
				}
				if (itemText.equals(newGameText)) {
					game.startGame();
					display.setCurrent(game);
				} else if (itemText.equals(highScoreText)) {
					if (game.isPanelMissing()) {
						game.switchToPanel();
					}
					game.setHighScores(highScores);
					display.setCurrent(game);
				} else if (itemText.equals(resumeText)) {
					game.resumeGame();
					display.setCurrent(game);
				} 

				else if (itemText.equals(helpText)) {
					display.setCurrent(helpForm);
				} else if (itemText.equals(settingsText)) {
					display.setCurrent(settingsForm);
				} else if (itemText.equals(aboutText)) {
					display.setCurrent(aboutAlert);
				} else if (itemText.equals(exitText)) {
					destroyApp(false);
					notifyDestroyed();
				}
			}
		} else if (displayable == settingsForm) {
			if (command == backCommand) {
				// Return to main menu
				display.setCurrent(mainMenu);
			} else if (command == saveCommand) {
				// Save settings
				try {
					// Sound is written as 0 for on and 1 for off, the encoding read back in run.
					if (soundGroup.getSelectedIndex() == 0) {
						game.setSoundOn(true);
						RecordStoreUtil.saveInt(0, "游戏声音");
					} else {
						game.setSoundOn(false);
						RecordStoreUtil.saveInt(1, "游戏声音");
					}
					// Difficulty is written only when it changes; the resume entry is then removed
					// so the paused game cannot be continued at the new level.
					if (difficultyGroup.getSelectedIndex() != difficulty) {
						difficulty = difficultyGroup.getSelectedIndex();
						game.setDifficulty(difficulty);
						RecordStoreUtil.saveInt(difficulty, "游戏难度   ");
						if (mainMenu.getString(0).equals(resumeText)) {
							mainMenu.delete(0);
						}
					}
					if (autoAimGroup.getSelectedIndex() == 0) {
						autoAim = 1;
					} else {
						autoAim = 0;
					}
					game.setAutoAim(autoAim);
					RecordStoreUtil.saveInt(autoAim, "自动瞄准中点");
				} catch (Exception e) {
					e.printStackTrace();
				}
				display.setCurrent(mainMenu);
			}
		} else if (displayable == helpForm) {
			display.setCurrent(mainMenu);
		} else if (displayable == nameForm) {
			// A blank or all-space name shows a warning; because no next screen is given, Display
			// returns to the name form after the alert.
			if (nameField.getString().trim().length() <= 0) {
				display.setCurrent(new Alert("最高纪录",
						"您建造了最高的纪录." + "请输入你的名字.", null, AlertType.WARNING));
			} else {
				// Marked as saved before adding, so onStateChanged will not prompt for the same
				// score again.
				game.setScoreSaved(true);
				highScores.insertScore(nameField.getString(), game.getScore(), game
						.getAccuracy());
				// A failed write is ignored; the new entry then lives only in memory until a later
				// save succeeds.
				try {
					RecordStoreUtil.saveBytes(highScores.toBytes(), "游戏比分");
				} catch (Exception e) {
				}
				display.setCurrent(mainMenu);
			}
		}
	}

	/**
	 * AppListener implementation
	 */

	public void onLoaded(Canvas canvas) {
		// Switches run to its second phase and shows the loading canvas again while that phase
		// runs on a new thread.
		state = 1;
		display.setCurrent(loadingCanvas);
		new Thread(this).start();
	}
}
