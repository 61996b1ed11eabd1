/*
 * Runs a side-scrolling duck shooting game on a MIDP canvas. A thread started by startGame ticks
 * about every 30 ms, and each tick advances the reload, background scroll, aim, duck spawning and
 * hit testing in that order, then repaints. Key events only set fields such as moveMode,
 * firePending and pendingSound, which the next tick consumes, so input and simulation meet through
 * the shared state of this one object. paint layers the sky, treeline and grass strips, then draws
 * either the high-score panel or the ducks, sight, gun and HUD. Gun images and the panel image are
 * swapped in and out of memory by loadGunImages and switchToPanel, and callers must load whichever
 * set the current screen draws.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable so the same object is both the canvas and the body of gameThread; run, paint and the
 * key handlers all read and write the fields below.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Owner told about key presses on the results, paused or high-score screens; when null, those
	 * keys do nothing.
	 */
	private DuckHunt hunt = null;
	
	/**
	 * Pixels per scroll tick for each grass strip, indexed from the top strip down, so lower
	 * strips move faster; the sky moves 1 and the treeline 2.
	 */
	private static final int[] parallaxSpeeds = new int[]
	{
		2, 3, 4, 6
	};
	private Image skyImage, treelineImage, sightImage, sightOnTargetImage, shellImage, shotImage;

	/**
	 * Gun poses (centre plus two steps to each side, each with a firing frame) and the reloading
	 * pose are released by switchToPanel; reloadImage is the HUD prompt and stays loaded.
	 */
	private Image gunImage, gunFireImage, gunReloadImage, reloadImage, gunLeft0Image, gunLeft0FireImage,
			gunLeft1Image, gunLeft1FireImage, gunRight0Image, gunRight0FireImage, gunRight1Image,
			gunRight1FireImage;

	private Image gameOverImage;

	private Image panelImage;

	/**
	 * Four frames each: grass strips are indexed by depth, and the duck arrays by animation frame.
	 */
	private Image[] grassImages = new Image[4], duckFlyImages = new Image[4], duckJumpImages = new Image[4],
			duckWaveImages = new Image[4], duckGunImages = new Image[4];

	private Image pauseImage;

	private Random random = new Random();

	/**
	 * height is raised to at least 182 in the constructor, so layout can extend below a shorter
	 * screen.
	 */
	private int width, height;

	private boolean paused = false;

	private Thread gameThread = null;

	/**
	 * Milliseconds the game thread waits after each frame; a full tick also includes the update
	 * and paint time.
	 */
	private int frameDelay = 30;

	/**
	 * Cleared on show, hide, pause and resume so that the next paint clears the whole canvas to
	 * white once.
	 */
	private boolean backgroundDrawn = false;

	/**
	 * Ticks since reset; drives the flying duck's animation frame.
	 */
	private int frameCounter = 0;
	/**
	 * Held direction: 0 none, 1 left, 2 right, 3 sight up, 4 sight down. Only one is kept, so a
	 * new key press replaces the last.
	 */
	private int moveMode = 0;

	/**
	 * skyX and treelineX stay within [-width, 0], and each layer is drawn at x and at x + width to
	 * tile across the screen.
	 */
	private int skyX, treelineX, treelineY, bottomY;
	private int[] grassX = new int[4];
	private int[] grassY = new int[4];

	private int sightWidth = 0;

	/**
	 * Aim offset limits around the centred sight. Half of moveLimitX (65 >> 1 = 32) is the offset
	 * past which the view scrolls and the gun shows its outer pose.
	 */
	private int moveLimitX = 65, moveLimitY = 90;

	private int sightBaseX = 0, sightBaseY = 0;
	/**
	 * The sight's displacement from the centre in pixels, and per-axis counters that grow while a
	 * direction is held to speed the sight up.
	 */
	private int aimOffsetX = 0, aimOffsetY = 0, moveAccelX = 0, moveAccelY = 0;

	private boolean onTarget = false, autoReturn = true;
	/**
	 * Ticks of stillness after a key release before the sight starts drifting back to the centre.
	 */
	private int returnDelay = 30, returnCountdown = 0;

	private int score = 0;
	private int shellsLeft = 6;

	/**
	 * Set by keyPressed when a shell is fired and consumed by the next checkShots.
	 */
	private boolean firePending = false;
	/**
	 * gunBaseOffset raises the gun 10 px from flush. recoilTimer is set to 4 per shot and counted
	 * down each tick, and it pushes the firing frame down by its value.
	 */
	private int gunBaseOffset = -10, recoilTimer = 0;

	/**
	 * Ticks left in a reload. While it is non-zero, the gun shows its reload pose and both firing
	 * and a new reload are refused.
	 */
	private int reloadTimer = 0;

	private int shotsFired = 0, hits = 0;

	/**
	 * Per-difficulty tables indexed 0 to 2. Level 0 gives 30 reload ticks, aim step 6 and 6
	 * shells; level 1 gives 40, 6 and 4; level 2 gives 25, 4 and 2.
	 */
	private int difficulty = 1;
	private int[] reloadTicksByDifficulty = new int[] { 30, 40, 25 };
	private int[] aimStepByDifficulty = new int[] { 6, 6, 4 };
	private int[] shellCountsByDifficulty = new int[] { 6, 4, 2 };

	/**
	 * Taken from the default level 1 and recomputed by setDifficulty.
	 */
	private int reloadTicks = reloadTicksByDifficulty[difficulty];
	private int aimStep = aimStepByDifficulty[difficulty];
	private int maxShells = shellCountsByDifficulty[difficulty];
	/**
	 * The flying duck crosses at the fixed height flyerY at flyerSpeed px per tick; a start far
	 * off-screen to the left serves as its respawn delay.
	 */
	private int flyerX = -50, flyerY = 30, flyerSpeed = 2, flyerHitTimer = 0;

	private int jumpDuckCount = 4;
	/**
	 * One slot per jumping duck: x position; a tick timer that is negative while waiting, positive
	 * while shown and past lifetime when due to respawn; the lifetime in ticks; and a hit
	 * countdown.
	 */
	private int[] jumpDuckX = new int[jumpDuckCount],
			jumpDuckTimer = new int[jumpDuckCount],
			jumpDuckLifetime = new int[jumpDuckCount],
			jumpDuckHitTimer = new int[jumpDuckCount];

	private int jumpDuckRowY = 95;
	/**
	 * Spawn timers fall between -50 and -499 ticks and lifetimes between 10 and 69; see resetGame
	 * for the arithmetic.
	 */
	private int jumpDuckSpawnMinDelay = 50, jumpDuckSpawnDelayRange = 500;
	private int jumpDuckMinLifetime = 10, jumpDuckMaxLifetime = 70;

	/**
	 * Wave ducks and gun ducks use the same slot layout as jumping ducks, on lower rows with their
	 * own spawn ranges.
	 */
	private int waveDuckCount = 5;
	private int[] waveDuckX = new int[waveDuckCount],
			waveDuckTimer = new int[waveDuckCount],
			waveDuckLifetime = new int[waveDuckCount],
			waveDuckHitTimer = new int[waveDuckCount];

	private int waveDuckRowY = 105;
	private int waveDuckSpawnMinDelay = 50, waveDuckSpawnDelayRange = 400;
	private int waveDuckMinLifetime = 10, waveDuckMaxLifetime = 70;

	private int gunDuckCount = 5;
	private int[] gunDuckX = new int[gunDuckCount],
			gunDuckTimer = new int[gunDuckCount],
			gunDuckLifetime = new int[gunDuckCount],
			gunDuckHitTimer = new int[gunDuckCount];

	private int gunDuckRowY = 136;
	private int gunDuckSpawnMinDelay = 50, gunDuckSpawnDelayRange = 500;
	private int gunDuckMinLifetime = 10, gunDuckMaxLifetime = 70;

	private BitmapFont font;
	private SoundPlayer sounds;
	/**
	 * Name of the sound to play on the next tick. playSounds clears it every tick, so only the
	 * last name set before a tick is played.
	 */
	private String pendingSound = "";
	private boolean soundOn = true;
	/**
	 * When true, sounds are preloaded and played by index; otherwise each play opens the resource
	 * by path.
	 */
	private boolean useSoundBank = false;

	/**
	 * Wall-clock start of the round, pushed forward by pauses and by flying-duck hits, so elapsed
	 * seconds leave out paused time and hits buy extra time.
	 */
	private long gameStartMillis = 0;
	private long pauseStartMillis = 0;

	private long timeLimitSeconds = 100;
	private long elapsedSeconds = 0;

	private boolean gameOver = false;
	private boolean leftHanded = false;

	private HighScores highScores;

	/**
	 * showingHighScores switches paint to the panel screen; scoreSaved is only stored here for the
	 * owner to set and query.
	 */
	private boolean showingHighScores = false, scoreSaved = false;

	/**
	 * Loads images, font and sounds, then lays out the scene from the image sizes. The sky,
	 * treeline, sight and grass images must have loaded, or the size lookups below fail.
	 */
	public GameCanvas(DuckHunt hunt) {
		loadBaseImages();
		this.font = new BitmapFont("/duckhunt/fonts/freon_outline");
		this.font.setSpacing(-1);
		this.sounds = new SoundPlayer();

		// The cache order fixes the indexes playSounds uses: 0 shotgun, 1 reload, 2 and 3 the
		// quacks, 4 click.
		if (this.useSoundBank) {
			String[] soundFiles = new String[] { "/sounds/shotgun.wav", "/sounds/shotgun_reload.wav",
					"/sounds/shotgun_quack1.wav", "/sounds/shotgun_quack2.wav", "/sounds/click.wav" };

			try {
				this.sounds.cacheSounds(soundFiles);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		this.hunt=hunt;
		
		this.paused = false;

		this.width = getWidth();
		this.height = getHeight();

		// The layout assumes at least 182 px of height, so a shorter screen is treated as 182 and
		// the bottom of the scene is cut off.
		if (this.height < 182) {
			this.height = 182;
		}

		// Aligns the bottom of the treeline with the bottom of the sky; the grass strips start at
		// the sky's bottom edge.
		this.treelineY = this.skyImage.getHeight() - this.treelineImage.getHeight();
		this.bottomY = this.skyImage.getHeight();

		// Centres the sight on the possibly raised canvas; aim offsets are added to this base.
		this.sightBaseX = (this.width - this.sightImage.getWidth()) / 2;
		this.sightBaseY = (this.height - this.sightImage.getHeight()) / 2;

		this.sightWidth = this.sightImage.getWidth();

		int offset = 0;

		// Stacks the strips downward, each one directly below the previous. With strip heights 10
		// and 12, strip 1 starts at bottomY + 10 and strip 2 at bottomY + 22. Each strip gets a
		// random start x between -(width - 1) and 0.
		for (int k = 0; k < 4; k++) {
			this.grassX[k] = -randomBelow(this.width);
			this.grassY[k] = this.bottomY + offset;

			offset += this.grassImages[k].getHeight();
		}
	}

	/**
	 * Loads every image except the panel. loadImage returns null instead of throwing, so a missing
	 * file leaves its field null and only fails later, when it is drawn or measured.
	 */
	private void loadBaseImages() {
		try {
			this.skyImage = loadImage("/duckhunt/sky.png");
			this.treelineImage = loadImage("/duckhunt/treeline.png");

			for (int k = 0; k < 4; k++) {
				this.grassImages[k] = loadImage("/duckhunt/grass/grass" + k + ".png");
			}

			for (int k = 0; k < 4; k++) {
				this.duckFlyImages[k] = loadImage("/duckhunt/duck_fly/duck" + k + ".png");
			}

			for (int k = 0; k < 4; k++) {
				this.duckJumpImages[k] = loadImage("/duckhunt/duck_jump/" + k + ".png");
			}

			for (int k = 0; k < 4; k++) {
				this.duckWaveImages[k] = loadImage("/duckhunt/duck_wave/" + k + ".png");
			}

			for (int k = 0; k < 4; k++) {
				this.duckGunImages[k] = loadImage("/duckhunt/duck_gun/" + k + ".png");
			}

			this.pauseImage = loadImage("/duckhunt/pause.png");
			this.sightImage = loadImage("/duckhunt/sight.png");
			this.sightOnTargetImage = loadImage("/duckhunt/sight_ontarget.png");
			this.shellImage = loadImage("/duckhunt/shell.png");

			loadGunImages();

			this.reloadImage = loadImage("/duckhunt/reload.png");
			this.shotImage = loadImage("/duckhunt/shot.png");
			this.gameOverImage = loadImage("/duckhunt/gameover.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Drops the panel before loading the gun set so that both are not held at once; System.gc only
	 * requests a collection. Must run before gameplay is painted, because drawGun measures
	 * gunImage.
	 */
	public final void loadGunImages() {
		this.panelImage = null;

		System.gc();

		try {
			this.gunImage = loadImage("/duckhunt/gun/gun.png");
			this.gunFireImage = loadImage("/duckhunt/gun/gun_fire.png");
			this.gunLeft0Image = loadImage("/duckhunt/gun/gun_l0.png");
			this.gunLeft0FireImage = loadImage("/duckhunt/gun/gun_l0_fire.png");
			this.gunLeft1Image = loadImage("/duckhunt/gun/gun_l1.png");
			this.gunLeft1FireImage = loadImage("/duckhunt/gun/gun_l1_fire.png");
			this.gunRight0Image = loadImage("/duckhunt/gun/gun_r0.png");
			this.gunRight0FireImage = loadImage("/duckhunt/gun/gun_r0_fire.png");
			this.gunRight1Image = loadImage("/duckhunt/gun/gun_r1.png");
			this.gunRight1FireImage = loadImage("/duckhunt/gun/gun_r1_fire.png");
			this.gunReloadImage = loadImage("/duckhunt/gun/gun_reload.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lets the owner check which image set is resident before choosing a screen.
	 */
	public final boolean isGunMissing() {
		return this.gunImage == null;
	}

	public final boolean isPanelMissing() {
		return this.panelImage == null;
	}

	/**
	 * Releases every gun pose, then loads the high-score panel. After this call drawGun cannot
	 * run, so gameplay painting needs loadGunImages first.
	 */
	public final void switchToPanel() {
		this.gunLeft0FireImage = this.gunLeft1FireImage = this.gunRight0FireImage = this.gunRight1FireImage = null;
		this.gunRight1Image = this.gunLeft1Image = this.gunRight0Image = this.gunLeft0Image = this.gunImage = null;
		this.gunFireImage = this.gunReloadImage = null;

		System.gc();

		try {
			this.panelImage = loadImage("/duckhunt/panel.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Logs the path and returns null when the resource cannot be read.
	 */
	private Image loadImage(final String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println("Unable to load image: " + path);
		}

		return image;
	}

	public final void setSoundOn(final boolean enabled) {
		this.soundOn = enabled;
	}

	/**
	 * level indexes three-element tables, so only 0, 1 and 2 are valid. The call also restarts the
	 * round, discarding score and timers.
	 */
	public final void setDifficulty(final int level) {
		this.difficulty = level;

		this.reloadTicks = this.reloadTicksByDifficulty[this.difficulty];
		this.aimStep = this.aimStepByDifficulty[this.difficulty];
		this.maxShells = this.shellCountsByDifficulty[this.difficulty];

		System.out.println("Difficulty: " + level);
		resetGame();
	}

	/**
	 * Any non-zero value swaps which of the up and down keys raises the sight, in both keyPressed
	 * and keyReleased.
	 */
	public final void setLeftHanded(final int value) {
		if (value == 0)
			this.leftHanded = false;
		else {
			this.leftHanded = true;
		}
	}

	/**
	 * Non-zero lets the sight drift back to the centre after the keys are released.
	 */
	public final void setAutoAim(final int value) {
		this.autoReturn = value != 0;
	}

	/**
	 * Also switches paint to the high-score screen, which draws panelImage, so switchToPanel must
	 * already have loaded it.
	 */
	public final void setHighScores(final HighScores scores) {
		this.showingHighScores = true;
		this.highScores = scores;
	}

	/**
	 * Starts a fresh round with the current difficulty settings and restarts the clock. Scroll
	 * positions, the flyer's speed and the reload timer keep their values.
	 */
	public final void resetGame() {
		this.paused = false;
		this.moveMode = 0;

		this.score = 0;
		this.frameCounter = 0;

		this.onTarget = false;

		this.shellsLeft = this.maxShells;
		this.shotsFired = 0;
		this.hits = 0;

		this.firePending = false;
		this.recoilTimer = 0;

		this.aimOffsetX = 0;
		this.aimOffsetY = 0;

		this.gameStartMillis = System.currentTimeMillis();
		this.pauseStartMillis = 0;
		this.elapsedSeconds = 0;

		this.gameOver = false;
		this.pendingSound = "";
		this.showingHighScores = false;
		this.scoreSaved = false;

		// Places the flyer 1000 to 1999 px left of the screen. At 2 px per tick it becomes visible
		// (x > -40) after roughly 480 to 980 ticks.
		this.flyerX = -1000 - randomBelow(1000);

		for (int k = 0; k < this.jumpDuckCount; k++) {
			this.jumpDuckX[k] = (-(this.width / 2) + randomBelow(this.width * 2));
			// randomBelow receives 50 - 500 = -450, and a remainder by -450 has a magnitude below
			// 450. The timer therefore starts between -50 and -499 ticks, and the duck shows once
			// it climbs past zero.
			this.jumpDuckTimer[k] = (-this.jumpDuckSpawnMinDelay - randomBelow(this.jumpDuckSpawnMinDelay - this.jumpDuckSpawnDelayRange));
			// Lifetime is 10 + randomBelow(60), which gives 10 to 69 ticks. x runs from -width/2
			// to just under 3*width/2, so some ducks spawn off-screen and are never drawn.
			this.jumpDuckLifetime[k] = (this.jumpDuckMinLifetime + randomBelow(this.jumpDuckMaxLifetime - this.jumpDuckMinLifetime));
			this.jumpDuckHitTimer[k] = 0;
		}

		for (int k = 0; k < this.waveDuckCount; k++) {
			this.waveDuckX[k] = (-(this.width / 2) + randomBelow(this.width * 2));
			this.waveDuckTimer[k] = (-this.waveDuckSpawnMinDelay - randomBelow(this.waveDuckSpawnMinDelay - this.waveDuckSpawnDelayRange));
			this.waveDuckLifetime[k] = (this.waveDuckMinLifetime + randomBelow(this.waveDuckMaxLifetime - this.waveDuckMinLifetime));
			this.waveDuckHitTimer[k] = 0;
		}

		for (int k = 0; k < this.gunDuckCount; k++) {
			this.gunDuckX[k] = (-(this.width / 2) + randomBelow(this.width * 2));
			this.gunDuckTimer[k] = (-this.gunDuckSpawnMinDelay - randomBelow(this.gunDuckSpawnMinDelay - this.gunDuckSpawnDelayRange));
			this.gunDuckLifetime[k] = (this.gunDuckMinLifetime + randomBelow(this.gunDuckMaxLifetime - this.gunDuckMinLifetime));
			this.gunDuckHitTimer[k] = 0;
		}
	}

	/**
	 * Each call starts a new thread and replaces gameThread, so any earlier loop sees it is no
	 * longer current and exits after its tick.
	 */
	public final void startGame() {
		resetGame();

		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Loops until stopGame or another startGame replaces gameThread. Holding this object's monitor
	 * makes each tick atomic against other code synchronized on it, and wait releases the monitor
	 * for the pause between frames.
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();

		while (thisThread == this.gameThread) {
			synchronized (this) {
				try {
					// Paused and game-over frames still repaint so the pause and results screens
					// show, but the clock and game state stand still.
					if ((!this.paused) && (!this.gameOver)) {
						this.frameCounter += 1;

						// Shells refill only on the tick the countdown reaches zero, for example
						// after 40 ticks at level 1.
						if (this.reloadTimer > 0) {
							this.reloadTimer -= 1;

							if (this.reloadTimer == 0) {
								this.shellsLeft = this.maxShells;
							}
						}

						// The order matters. The aim moves before hit testing, so a shot is judged
						// at this tick's sight position, and checkShots sets pendingSound before
						// playSounds reads it.
						updateBackground();
						updateAim();
						updateFlyers();
						checkShots();
						playSounds();

						// Elapsed time is wall time since gameStartMillis, which pauses and flyer
						// hits push forward; the round ends at timeLimitSeconds.
						this.elapsedSeconds = ((System.currentTimeMillis() - this.gameStartMillis) / 1000L);

						if (this.elapsedSeconds >= this.timeLimitSeconds) {
							this.gameOver = true;
						}
					}

					repaint();
					serviceRepaints();
					wait(this.frameDelay);
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	/**
	 * Records the start of the pause only on the first call, so repeated calls do not shorten the
	 * measured pause.
	 */
	public final void pauseGame() {
		if (!this.paused) this.pauseStartMillis = System.currentTimeMillis();
		this.paused = true;
		this.backgroundDrawn = false;
	}

	/**
	 * Shifts the start time by the paused interval. For example, a 12 s pause moves
	 * gameStartMillis 12000 ms later, so elapsed seconds resume where they stopped.
	 */
	public final void resumeGame() {
		this.paused = false;
		this.backgroundDrawn = false;
		this.showingHighScores = false;

		this.gameStartMillis += System.currentTimeMillis() - this.pauseStartMillis;
	}

	/**
	 * Clearing gameThread ends run after its current tick.
	 */
	public final void stopGame() {
		this.gameThread = null;
		this.paused = true;
	}

	/**
	 * Scrolls only while a horizontal key is held and the sight is past half the limit (beyond
	 * ±32). Holding left moves the layers right and wraps 0 back to -width; holding right mirrors
	 * this, so each x stays within [-width, 0].
	 */
	private void updateBackground() {
		if ((this.moveMode == 1) && (this.aimOffsetX < -(this.moveLimitX >> 1))) {
			this.skyX += 1;

			if (this.skyX >= 0) {
				this.skyX = -this.width;
			}

			this.treelineX += 2;

			if (this.treelineX >= 0) {
				this.treelineX = -this.width;
			}

			for (int k = 0; k < 4; k++) {
				this.grassX[k] += parallaxSpeeds[k];

				if (this.grassX[k] >= 0) {
					this.grassX[k] = -this.width;
				}
			}
		} else if ((this.moveMode == 2) && (this.aimOffsetX > this.moveLimitX >> 1)) {
			this.skyX -= 1;

			if (this.skyX <= -this.width) {
				this.skyX = 0;
			}

			this.treelineX -= 2;

			if (this.treelineX <= -this.width) {
				this.treelineX = 0;
			}

			for (int k = 0; k < 4; k++) {
				this.grassX[k] -= parallaxSpeeds[k];

				if (this.grassX[k] <= -this.width) {
					this.grassX[k] = 0;
				}
			}
		}
	}

	/**
	 * Each tick a direction is held, the sight moves by aimStep plus accel/4, so at aimStep 6 the
	 * steps run 6,6,6,6,7,7,7,7,8. The limit is checked before stepping, so the offset can pass it
	 * by up to one step, for example 60 + 6 = 66 against a limit of 65.
	 */
	public final void updateAim() {
		if (this.moveMode == 2) {
			if (this.aimOffsetX < this.moveLimitX) {
				this.aimOffsetX += this.aimStep + (this.moveAccelX >> 2);
				this.moveAccelX += 1;
			}
		} else if (this.moveMode == 1) {
			if (this.aimOffsetX > -this.moveLimitX) {
				this.aimOffsetX -= this.aimStep;
				this.aimOffsetX -= this.moveAccelX >> 2;
				this.moveAccelX += 1;
			}
		} else if (this.moveMode == 3) {
			if (this.aimOffsetY > -this.moveLimitY) {
				this.aimOffsetY -= this.aimStep;
				this.aimOffsetY -= this.moveAccelY >> 2;
				this.moveAccelY += 1;
			}
		} else if (this.moveMode == 4) {
			if (this.aimOffsetY < this.moveLimitY) {
				this.aimOffsetY += this.aimStep + (this.moveAccelY >> 2);
				this.moveAccelY += 1;
			}
		}

		// After a release, returnCountdown (30) drops by one on each idle tick. Once it reaches
		// zero, each axis moves 1 px per tick toward the centre. The countdown keeps falling below
		// zero, which has no further effect.
		if ((this.autoReturn) && (this.moveMode == 0)) {
			if ((this.returnCountdown <= 0) && (this.aimOffsetX != 0)) {
				this.aimOffsetX += this.aimOffsetX < 0 ? 1 : -1;
			}

			if ((this.returnCountdown <= 0) && (this.aimOffsetY != 0)) {
				this.aimOffsetY += this.aimOffsetY < 0 ? 1 : -1;
			}

			this.returnCountdown -= 1;
		}
	}

	/**
	 * Advances every duck one tick and respawns those that are finished. While the view scrolls,
	 * active ducks shift against the scroll, nearer rows by more: flyer 1, jump 2, wave 3 and gun
	 * 4 px.
	 */
	public final void updateFlyers() {
		this.flyerX += this.flyerSpeed;

		if ((this.moveMode == 2) && (this.aimOffsetX > this.moveLimitX >> 1)) {
			this.flyerX -= 1;
		} else if ((this.moveMode == 1) && (this.aimOffsetX < -(this.moveLimitX >> 1))) {
			this.flyerX += 1;
		}

		// checkShots sets 5 on a hit. Counting down here shows the shot pose while the value is 4
		// to 2, and the flyer respawns on the tick it reaches 1.
		if (this.flyerHitTimer > 0) {
			this.flyerHitTimer -= 1;
		}

		if ((this.flyerX > this.width) || (this.flyerHitTimer == 1)) {
			this.flyerX = (-1000 - randomBelow(1000));
			this.flyerHitTimer = 0;
		}

		// A duck respawns when its hit countdown reaches 1, or, if it was not hit, once its timer
		// passes its lifetime. A hit duck stays until its countdown ends, even past its lifetime.
		for (int k = 0; k < this.jumpDuckCount; k++) {
			this.jumpDuckTimer[k] += 1;

			if ((this.jumpDuckHitTimer[k] == 1)
					|| ((this.jumpDuckTimer[k] > this.jumpDuckLifetime[k]) && (this.jumpDuckHitTimer[k] <= 0))) {
				this.jumpDuckX[k] = (-(this.width / 2) + randomBelow(this.width * 2));
				this.jumpDuckTimer[k] = (-this.jumpDuckSpawnMinDelay - randomBelow(this.jumpDuckSpawnMinDelay - this.jumpDuckSpawnDelayRange));
				this.jumpDuckLifetime[k] = (this.jumpDuckMinLifetime + randomBelow(this.jumpDuckMaxLifetime - this.jumpDuckMinLifetime));
				this.jumpDuckHitTimer[k] = 0;
			}

			// Waiting ducks (negative timer) are not shifted, so the x they spawned with stays
			// fixed until they rise.
			if ((this.moveMode == 2) && (this.aimOffsetX > this.moveLimitX >> 1) && (this.jumpDuckTimer[k] >= 0)) {
				this.jumpDuckX[k] -= 2;
			} else if ((this.moveMode == 1) && (this.aimOffsetX < -(this.moveLimitX >> 1))
					&& (this.jumpDuckTimer[k] >= 0)) {
				this.jumpDuckX[k] += 2;
			}
		}

		for (int k = 0; k < this.waveDuckCount; k++) {
			this.waveDuckTimer[k] += 1;

			if ((this.waveDuckHitTimer[k] == 1)
					|| ((this.waveDuckTimer[k] > this.waveDuckLifetime[k]) && (this.waveDuckHitTimer[k] <= 0))) {
				this.waveDuckX[k] = (-(this.width / 2) + randomBelow(this.width * 2));
				this.waveDuckTimer[k] = (-this.waveDuckSpawnMinDelay - randomBelow(this.waveDuckSpawnMinDelay - this.waveDuckSpawnDelayRange));
				this.waveDuckLifetime[k] = (this.waveDuckMinLifetime + randomBelow(this.waveDuckMaxLifetime - this.waveDuckMinLifetime));
				this.waveDuckHitTimer[k] = 0;
			}

			if ((this.moveMode == 2) && (this.aimOffsetX > this.moveLimitX >> 1) && (this.waveDuckTimer[k] >= 0)) {
				this.waveDuckX[k] -= 3;
			} else if ((this.moveMode == 1) && (this.aimOffsetX < -(this.moveLimitX >> 1))
					&& (this.waveDuckTimer[k] >= 0)) {
				this.waveDuckX[k] += 3;
			}
		}

		for (int k = 0; k < this.gunDuckCount; k++) {
			this.gunDuckTimer[k] += 1;

			if ((this.gunDuckHitTimer[k] == 1)
					|| ((this.gunDuckTimer[k] > this.gunDuckLifetime[k]) && (this.gunDuckHitTimer[k] <= 0))) {
				this.gunDuckX[k] = (-(this.width / 2) + randomBelow(this.width * 2));
				this.gunDuckTimer[k] = (-this.gunDuckSpawnMinDelay - randomBelow(this.gunDuckSpawnMinDelay - this.gunDuckSpawnDelayRange));
				this.gunDuckLifetime[k] = (this.gunDuckMinLifetime + randomBelow(this.gunDuckMaxLifetime - this.gunDuckMinLifetime));
				this.gunDuckHitTimer[k] = 0;
			}

			if ((this.moveMode == 2) && (this.aimOffsetX > this.moveLimitX >> 1) && (this.gunDuckTimer[k] >= 0)) {
				this.gunDuckX[k] -= 4;
			} else if ((this.moveMode == 1) && (this.aimOffsetX < -(this.moveLimitX >> 1))
					&& (this.gunDuckTimer[k] >= 0)) {
				this.gunDuckX[k] += 4;
			}
		}
	}

	/**
	 * Tests the sight centre against each active duck's bounding box, which sets onTarget. On a
	 * pending shot, it confirms the hit by the alpha of the current frame's pixel under the sight.
	 * Targets are checked in the order flyer, gun, wave, jump, and the first confirmed hit clears
	 * firePending, so one shot scores at most one duck.
	 */
	public final void checkShots() {
		boolean fired = this.firePending;
		this.onTarget = false;

		int aimX = this.sightBaseX + this.aimOffsetX + (this.sightImage.getWidth() >> 1);
		int aimY = this.sightBaseY + this.aimOffsetY + (this.sightImage.getHeight() >> 1);

		// The flyer's box is 45 × 37 px and is only live while it is not already hit.
		if ((this.flyerHitTimer == 0) && (aimX >= this.flyerX) && (aimX <= this.flyerX + 45) && (aimY >= this.flyerY)
				&& (aimY <= this.flyerY + 37)) {
			this.onTarget = true;

			if (this.flyerHitTimer > 0) {
				this.flyerHitTimer -= 1;
			}

			// Converts the sight centre into coordinates inside the duck frame for the pixel test.
			int sx = this.sightBaseX + this.aimOffsetX - this.flyerX + (this.sightWidth >> 1);
			int sy = this.sightBaseY + this.aimOffsetY - this.flyerY + (this.sightWidth >> 1);
			int idx = this.frameCounter % 4;

			if ((this.firePending) && (checkPixelHit(this.duckFlyImages[idx], sx, sy, 0))) {
				this.flyerHitTimer = 5;
				this.firePending = false;
				// At level 1, a flyer hit scores 666 and moves the start time 30000 ms later,
				// adding 30 s to the clock.
				this.score += 500 + this.difficulty * 166;
				this.gameStartMillis += 20000 + this.difficulty * 10000;
				this.pendingSound = "shotgun_quack1";
				this.hits += 1;
			}
		}

		for (int k = 0; k < this.gunDuckCount; k++) {
			// Row ducks count their hit countdown down here; updateFlyers respawns them when it
			// reaches 1, so the shot pose shows for four frames.
			if (this.gunDuckHitTimer[k] > 0) {
				this.gunDuckHitTimer[k] -= 1;
			}

			// A gun duck is only targetable while its timer is positive; its box is 66 × 70 px on
			// the row at gunDuckRowY.
			if ((this.gunDuckTimer[k] > 0) && (this.gunDuckHitTimer[k] == 0) && (aimX >= this.gunDuckX[k])
					&& (aimX <= this.gunDuckX[k] + 66) && (aimY >= this.gunDuckRowY) && (aimY <= this.gunDuckRowY + 70)) {
				this.onTarget = true;

				int sx = this.sightBaseX + this.aimOffsetX - this.gunDuckX[k] + (this.sightWidth >> 1);
				int sy = this.sightBaseY + this.aimOffsetY - this.gunDuckRowY + (this.sightWidth >> 1);
				// (timer % 16) >> 2 picks frame 0 to 3, changing every 4 ticks. drawDucks uses the
				// same formula, so the pixel test matches what is on screen.
				int idx = this.gunDuckTimer[k] % 16 >> 2;

				if ((this.firePending) && (checkPixelHit(this.duckGunImages[idx], sx, sy, 0))
						&& (this.gunDuckLifetime[k] - this.gunDuckTimer[k] > 5)) {
					this.gunDuckHitTimer[k] = 5;
					this.firePending = false;
					// Scores rise with difficulty. At level 1, a gun duck gives 133, a wave duck
					// 266, a jump duck 400 and a flyer 666.
					this.score += 100 + this.difficulty * 33;
					this.pendingSound = "shotgun_quack2";
					this.hits += 1;
				}
			}
		}

		for (int k = 0; k < this.waveDuckCount; k++) {
			if (this.waveDuckHitTimer[k] > 0) {
				this.waveDuckHitTimer[k] -= 1;
			}

			if ((this.waveDuckTimer[k] > 0) && (this.waveDuckHitTimer[k] == 0) && (aimX >= this.waveDuckX[k])
					&& (aimX <= this.waveDuckX[k] + 62) && (aimY >= this.waveDuckRowY) && (aimY <= this.waveDuckRowY + 54)) {
				this.onTarget = true;

				int sx = this.sightBaseX + this.aimOffsetX - this.waveDuckX[k] + (this.sightWidth >> 1);
				int sy = this.sightBaseY + this.aimOffsetY - this.waveDuckRowY + (this.sightWidth >> 1);
				int idx = this.waveDuckTimer[k] % 8 >> 1;

				if ((this.firePending) && (checkPixelHit(this.duckWaveImages[idx], sx, sy, 0))
						&& (this.waveDuckLifetime[k] - this.waveDuckTimer[k] > 5)) {
					this.waveDuckHitTimer[k] = 5;
					this.firePending = false;
					this.score += 200 + this.difficulty * 66;
					this.pendingSound = "shotgun_quack1";
					this.hits += 1;
				}
			}
		}

		for (int k = 0; k < this.jumpDuckCount; k++) {
			if (this.jumpDuckHitTimer[k] > 0) {
				this.jumpDuckHitTimer[k] -= 1;
			}

			if ((this.jumpDuckTimer[k] > 0) && (this.jumpDuckHitTimer[k] == 0) && (aimX >= this.jumpDuckX[k])
					&& (aimX <= this.jumpDuckX[k] + 40) && (aimY >= this.jumpDuckRowY) && (aimY <= this.jumpDuckRowY + 45)) {
				this.onTarget = true;

				int sx = this.sightBaseX + this.aimOffsetX - this.jumpDuckX[k] + (this.sightWidth >> 1);
				int sy = this.sightBaseY + this.aimOffsetY - this.jumpDuckRowY + (this.sightWidth >> 1);
				int idx = this.jumpDuckTimer[k] % 8 >> 1;

				if ((this.firePending) && (checkPixelHit(this.duckJumpImages[idx], sx, sy, 0))
						&& (this.jumpDuckLifetime[k] - this.jumpDuckTimer[k] > 5)) {
					this.jumpDuckHitTimer[k] = 5;
					this.firePending = false;
					this.score += 300 + this.difficulty * 100;
					this.pendingSound = "shotgun_quack2";
					this.hits += 1;
				}
			}
		}

		if (this.recoilTimer > 0) {
			this.recoilTimer -= 1;
		}

		// A shot pending at entry is used up even when it hit nothing, so a miss does not carry
		// over to the next tick.
		if (fired) this.firePending = false;
	}

	/**
	 * Reads one ARGB pixel. Coordinates outside the frame count as a miss, and with threshold 0
	 * any non-zero alpha counts as a hit, so fully transparent parts of a sprite do not.
	 */
	private boolean checkPixelHit(final Image img, final int x, final int y, final int threshold) {
		if ((x < 0) || (y < 0) || (x >= img.getWidth()) || (y >= img.getHeight())) {
			return false;
		}

		int[] argb = new int[1];

		img.getRGB(argb, 0, 1, x, y, 1, 1);

		return (argb[0] >>> 24) > threshold;
	}

	/**
	 * Draws back to front. Anchor 20 is TOP|LEFT, so every coordinate is an image's top-left
	 * corner.
	 */
	public final void paint(Graphics g) {
		if (!this.backgroundDrawn) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.width, this.height);
			this.backgroundDrawn = true;
		}

		// Each layer is drawn twice, one width apart, so that some copy covers the screen for any
		// x between -width and 0.
		g.drawImage(this.skyImage, this.skyX, 0, 20);
		g.drawImage(this.skyImage, this.skyX + this.width, 0, 20);
		g.drawImage(this.treelineImage, this.treelineX, this.treelineY, 20);
		g.drawImage(this.treelineImage, this.treelineX + this.width, this.treelineY, 20);

		for (int k = 0; k < 4; k++) {
			// Skips strips whose top lies below the canvas.
			if (this.grassY[k] < this.height) {
				g.drawImage(this.grassImages[k], this.grassX[k], this.grassY[k], 20);
				g.drawImage(this.grassImages[k], this.grassX[k] + this.width, this.grassY[k], 20);
			}
		}

		// The gameplay branch reaches drawGun, which needs the gun images; the high-score branch
		// needs the panel.
		if (this.showingHighScores) {
			drawHighScores(g);
		} else {
			drawDucks(g);

			if (this.onTarget) {
				g.drawImage(this.sightOnTargetImage,
						this.sightBaseX + this.aimOffsetX, this.sightBaseY + this.aimOffsetY, 20);
			} else {
				g.drawImage(this.sightImage,
						this.sightBaseX + this.aimOffsetX, this.sightBaseY + this.aimOffsetY, 20);
			}

			drawGun(g);

			drawHud(g);
		}
	}

	/**
	 * width - w >> 1 parses as (width - w) >> 1, because shift binds looser than minus, which
	 * centres the image.
	 */
	public final void drawHud(final Graphics g) {
		if (!this.gameOver) {
			if (this.paused) {
				g.drawImage(this.pauseImage, this.width - this.pauseImage.getWidth() >> 1,
						this.height - this.pauseImage.getHeight() >> 1, 20);
			}

			for (int k = 0; k < this.shellsLeft; k++) {
				// Remaining shells are stacked down the left edge, 6 px apart.
				g.drawImage(this.shellImage, 5, 20 + 6 * k, 20);
			}

			this.font.drawString(g, "Score:" + this.score, 5, 5);
			// Shows the seconds left, limit minus elapsed, for example 100 - 37 = 63.
			this.font.drawString(g, "Time:" + (this.timeLimitSeconds - this.elapsedSeconds), 127, 5);

			if ((this.shellsLeft == 0) && (!this.paused)) {
				g.drawImage(this.reloadImage, this.width - this.reloadImage.getWidth() >> 1,
						this.height - this.reloadImage.getHeight() >> 1, 20);
			}
		}

		if (this.gameOver) {
			int x = this.width - this.gameOverImage.getWidth() >> 1;
			int y = this.height - this.gameOverImage.getHeight() >> 1;

			g.drawImage(this.gameOverImage, x, y, 20);
			y += 40;

			this.font.drawString(g, "Score: " + this.score, x
					+ (this.gameOverImage.getWidth() - this.font.stringWidth("Score: " + this.score)) / 2, y);
			y += this.font.getHeight() * 2;

			int accuracy = 0;

			if (this.shotsFired > 0) {
				// Integer percent truncated. For example, 7 hits in 9 shots gives 70000 / 9 =
				// 7777, then 77%.
				accuracy = this.hits * 10000 / this.shotsFired / 100;
			}

			this.font.drawString(g, "Accuracy: " + accuracy + "%", x
					+ (this.gameOverImage.getWidth() - this.font.stringWidth("Accuracy: " + accuracy + "%")) / 2, y);
			y += this.font.getHeight() * 2;

			String ranking = "Duck Lover!";

			// Thresholds are checked from low to high; only 100% or more keeps the default label.
			if (accuracy < 40)
				ranking = "Birdwatcher!";
			else if (accuracy < 60)
				ranking = "Nothing Special!";
			else if (accuracy < 80)
				ranking = "Sharp Shooter!";
			else if (accuracy < 100)
				ranking = "Duck Destroyer!!";

			this.font.drawString(g, "Ranking", x + (this.gameOverImage.getWidth() - this.font.stringWidth("Ranking")) / 2,
					y);
			y += this.font.getHeight() + 1;
			this.font.drawString(g, ranking, x + (this.gameOverImage.getWidth() - this.font.stringWidth(ranking)) / 2,
					y);
		}
	}

	/**
	 * Each row duck has three phases set by its timer: rising during the 4 ticks before it becomes
	 * active, shown while active, and sinking during its last 5 ticks. Rising and sinking draw the
	 * sprite lower by a per-kind step and clip it to its box, so it seems to emerge from the row.
	 */
	public final void drawDucks(final Graphics g) {
		// The flyer is drawn only once its 45 px sprite could reach the screen, that is for x
		// greater than -40.
		if (this.flyerX > -40) {
			// A hit shows the first frame plus the shot mark at the sight centre while the
			// countdown is 1 to 4.
			if ((this.flyerHitTimer > 0) && (this.flyerHitTimer < 5)) {
				g.drawImage(this.duckFlyImages[0], this.flyerX, this.flyerY, 20);
				g.drawImage(this.shotImage, this.sightBaseX + this.aimOffsetX
						+ (this.sightImage.getWidth() - this.shotImage.getWidth() >> 1), this.sightBaseY
						+ this.aimOffsetY
						+ (this.sightImage.getHeight() - this.shotImage.getHeight() >> 1), 20);
			} else {
				int idx = this.frameCounter % 4;

				g.drawImage(this.duckFlyImages[idx], this.flyerX, this.flyerY, 20);
			}
		}

		for (int k = 0; k < this.jumpDuckCount; k++) {
			if ((this.jumpDuckX[k] > -40) && (this.jumpDuckX[k] < this.width)) {
				int by;
				int clipX;
				int clipY;
				
				// Sinking: a gap (lifetime - timer) of 5 draws the duck at the row, and 0 draws it
				// 45 px lower, fully below the 45 px clip box.
				if (this.jumpDuckLifetime[k] - this.jumpDuckTimer[k] <= 5) {
					int idx = this.jumpDuckTimer[k] % 8 >> 1;

					by = 9 * Math.abs(5 - (this.jumpDuckLifetime[k] - this.jumpDuckTimer[k]));
					g.setClip(this.jumpDuckX[k], this.jumpDuckRowY, 40, 45);
					g.drawImage(this.duckJumpImages[idx], this.jumpDuckX[k], this.jumpDuckRowY + by, 20);
					// Restores the full-canvas clip so later drawing is not cut to this duck's
					// box.
					g.setClip(0, 0, this.width, this.height);
				} else if (this.jumpDuckTimer[k] > 0) {
					if ((this.jumpDuckHitTimer[k] > 0) && (this.jumpDuckHitTimer[k] < 5)) {
						g.drawImage(this.duckJumpImages[0], this.jumpDuckX[k], this.jumpDuckRowY, 20);
						g.drawImage(this.shotImage, this.sightBaseX + this.aimOffsetX
								+ (this.sightImage.getWidth() - this.shotImage.getWidth() >> 1), this.sightBaseY
								+ this.aimOffsetY
								+ (this.sightImage.getHeight() - this.shotImage.getHeight() >> 1), 20);
					} else {
						int idx = this.jumpDuckTimer[k] % 8 >> 1;

						g.drawImage(this.duckJumpImages[idx], this.jumpDuckX[k], this.jumpDuckRowY, 20);
					}
				} else if (this.jumpDuckTimer[k] > -5) {
					int idx = Math.abs(this.jumpDuckTimer[k]) % 8 >> 1;

					by = 9 * Math.abs(this.jumpDuckTimer[k]);
					clipX = 40;
					clipY = 45;
					g.setClip(this.jumpDuckX[k], this.jumpDuckRowY, clipX, clipY);
					g.drawImage(this.duckJumpImages[idx], this.jumpDuckX[k], this.jumpDuckRowY + by, 20);
					g.setClip(0, 0, this.width, this.height);
				}
			}
		}

		for (int k = 0; k < this.waveDuckCount; k++) {
			if ((this.waveDuckX[k] > -62) && (this.waveDuckX[k] < this.width)) {
				int by;
				int clipX;
				int clipY;
				
				if (this.waveDuckLifetime[k] - this.waveDuckTimer[k] <= 5) {
					int idx = this.waveDuckTimer[k] % 8 >> 1;

					by = 10 * Math.abs(5 - (this.waveDuckLifetime[k] - this.waveDuckTimer[k]));
					g.setClip(this.waveDuckX[k], this.waveDuckRowY, 62, 54);
					g.drawImage(this.duckWaveImages[idx], this.waveDuckX[k], this.waveDuckRowY + by, 20);
					g.setClip(0, 0, this.width, this.height);
				} else if (this.waveDuckTimer[k] > 0) {
					if ((this.waveDuckHitTimer[k] > 0) && (this.waveDuckHitTimer[k] < 5)) {
						g.drawImage(this.duckWaveImages[0], this.waveDuckX[k], this.waveDuckRowY, 20);
						g.drawImage(this.shotImage, this.sightBaseX + this.aimOffsetX
								+ (this.sightImage.getWidth() - this.shotImage.getWidth() >> 1), this.sightBaseY
								+ this.aimOffsetY
								+ (this.sightImage.getHeight() - this.shotImage.getHeight() >> 1), 20);
					} else {
						int idx = this.waveDuckTimer[k] % 8 >> 1;

						g.drawImage(this.duckWaveImages[idx], this.waveDuckX[k], this.waveDuckRowY, 20);
					}
				} else if (this.waveDuckTimer[k] > -5) {
					int idx = Math.abs(this.waveDuckTimer[k]) % 8 >> 1;

					by = 10 * Math.abs(this.waveDuckTimer[k]);
					clipX = 62;
					clipY = 54;
					g.setClip(this.waveDuckX[k], this.waveDuckRowY, clipX, clipY);
					g.drawImage(this.duckWaveImages[idx], this.waveDuckX[k], this.waveDuckRowY + by, 20);
					g.setClip(0, 0, this.width, this.height);
				}
			}
		}

		for (int k = 0; k < this.gunDuckCount; k++) {
			if ((this.gunDuckX[k] > -66) && (this.gunDuckX[k] < this.width)) {
				int by;
				int clipX;
				int clipY;
				
				if (this.gunDuckLifetime[k] - this.gunDuckTimer[k] <= 5) {
					int idx = this.gunDuckTimer[k] % 8 >> 1;

					by = 14 * Math.abs(5 - (this.gunDuckLifetime[k] - this.gunDuckTimer[k]));
					g.setClip(this.gunDuckX[k], this.gunDuckRowY, 66, 70);
					g.drawImage(this.duckGunImages[idx], this.gunDuckX[k], this.gunDuckRowY + by, 20);
					g.setClip(0, 0, this.width, this.height);
				} else if (this.gunDuckTimer[k] > 0) {
					if ((this.gunDuckHitTimer[k] > 0) && (this.gunDuckHitTimer[k] < 5)) {
						g.drawImage(this.duckGunImages[0], this.gunDuckX[k], this.gunDuckRowY, 20);
						g.drawImage(this.shotImage, this.sightBaseX + this.aimOffsetX
								+ (this.sightImage.getWidth() - this.shotImage.getWidth() >> 1), this.sightBaseY
								+ this.aimOffsetY
								+ (this.sightImage.getHeight() - this.shotImage.getHeight() >> 1), 20);
					} else {
						// Active gun ducks animate every 4 ticks, while rising and sinking use the
						// 2-tick formula.
						int idx = this.gunDuckTimer[k] % 16 >> 2;

						g.drawImage(this.duckGunImages[idx], this.gunDuckX[k], this.gunDuckRowY, 20);
					}
				} else if (this.gunDuckTimer[k] > -5) {
					int idx = Math.abs(this.gunDuckTimer[k]) % 8 >> 1;

					by = 14 * Math.abs(this.gunDuckTimer[k]);
					clipX = 66;
					clipY = 70;
					g.setClip(this.gunDuckX[k], this.gunDuckRowY, clipX, clipY);
					g.drawImage(this.duckGunImages[idx], this.gunDuckX[k], this.gunDuckRowY + by, 20);
					g.setClip(0, 0, this.width, this.height);
				}
			}
		}
	}

	/**
	 * The gun sits flush with the bottom edge until aimOffsetY exceeds 20, then drops with half
	 * the offset: 10 px lower at 40 and 35 px lower at 90. Upward aim cannot lift it past flush.
	 */
	public final void drawGun(final Graphics g) {
		int gunY = this.height - this.gunImage.getHeight() + this.gunBaseOffset + (this.aimOffsetY >> 1);

		if (gunY + this.gunImage.getHeight() < this.height) {
			gunY = this.height - this.gunImage.getHeight();
		}

		// The reload pose replaces every aim and recoil pose until the reload ends.
		if (this.reloadTimer > 0) {
			g.drawImage(this.gunReloadImage, this.width - this.gunReloadImage.getWidth() >> 1,
					this.height - this.gunReloadImage.getHeight(), 20);
			return;
		}

		// Picks the pose by horizontal aim: beyond ±32 the outer pose, beyond ±10 the inner pose,
		// otherwise the centre pose. While recoiling, the firing frame is drawn recoilTimer px
		// lower.
		if (this.aimOffsetX < -(this.moveLimitX >> 1)) {
			if (this.recoilTimer != 0) {
				g.drawImage(this.gunLeft1FireImage, this.width - this.gunLeft1FireImage.getWidth() >> 1,
						gunY + this.recoilTimer, 20);
				return;
			}

			g.drawImage(this.gunLeft1Image, this.width - this.gunLeft1Image.getWidth() >> 1, gunY, 20);
		} else if (this.aimOffsetX < -10) {
			if (this.recoilTimer != 0) {
				g.drawImage(this.gunLeft0FireImage, this.width - this.gunLeft0FireImage.getWidth() >> 1,
						gunY + this.recoilTimer, 20);
				return;
			}

			g.drawImage(this.gunLeft0Image, this.width - this.gunLeft0Image.getWidth() >> 1, gunY, 20);
		} else if (this.aimOffsetX > this.moveLimitX >> 1) {
			if (this.recoilTimer != 0) {
				g.drawImage(this.gunRight1FireImage, this.width - this.gunRight1FireImage.getWidth() >> 1,
						gunY + this.recoilTimer, 20);
				return;
			}

			g.drawImage(this.gunRight1Image, this.width - this.gunRight1Image.getWidth() >> 1, gunY, 20);
		} else if (this.aimOffsetX > 10) {
			if (this.recoilTimer != 0) {
				g.drawImage(this.gunRight0FireImage, this.width - this.gunRight0FireImage.getWidth() >> 1,
						gunY + this.recoilTimer, 20);
				return;
			}

			g.drawImage(this.gunRight0Image, this.width - this.gunRight0Image.getWidth() >> 1, gunY, 20);
		} else {
			if (this.recoilTimer != 0) {
				g.drawImage(this.gunFireImage, this.width - this.gunFireImage.getWidth() >> 1, gunY
						+ this.recoilTimer, 20);
				return;
			}

			g.drawImage(this.gunImage, this.width - this.gunImage.getWidth() >> 1, gunY, 20);
		}
	}

	/**
	 * Maps pendingSound to a cached index or a resource path; an empty or unknown name plays
	 * nothing. keyPressed sets "shotgun", but a hit in checkShots overwrites it before this runs,
	 * so a hit plays the quack instead of the shot.
	 */
	public final void playSounds() {
		try {
			if (this.soundOn) {
				if (this.useSoundBank) {
					if (this.pendingSound.equals("shotgun")) {
						this.sounds.playCached(0);
					} else if (this.pendingSound.equals("reload")) {
						this.sounds.playCached(1);
					} else if (this.pendingSound.equals("shotgun_quack1")) {
						this.sounds.playCached(2);
					} else if (this.pendingSound.equals("shotgun_quack2")) {
						this.sounds.playCached(3);
					} else if (this.pendingSound.equals("click")) {
						this.sounds.playCached(4);
					}
				} else if (this.pendingSound.equals("shotgun")) {
					this.sounds.playResource("/sounds/shotgun.wav");
				} else if (this.pendingSound.equals("reload")) {
					this.sounds.playResource("/sounds/shotgun_reload.wav");
				} else if (this.pendingSound.equals("shotgun_quack1")) {
					this.sounds.playResource("/sounds/shotgun_quack1.wav");
				} else if (this.pendingSound.equals("shotgun_quack2")) {
					this.sounds.playResource("/sounds/shotgun_quack2.wav");
				} else if (this.pendingSound.equals("click")) {
					this.sounds.playResource("/sounds/click.wav");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Cleared even when playback throws, so a sound is attempted at most once.
		this.pendingSound = "";
	}

	/**
	 * Needs panelImage and highScores to be set. Lists 5 entries over two lines each and labels
	 * each one with the results-screen thresholds applied to its stored value.
	 */
	public final void drawHighScores(final Graphics g) {
		int x = this.width - this.panelImage.getWidth() >> 1;
		int y = this.height - this.panelImage.getHeight() >> 1;

		g.drawImage(this.panelImage, x, y, 20);

		int tx = this.panelImage.getWidth() / 2 - this.font.stringWidth("High Scores") / 2;
		int ty = y + 10;

		this.font.drawString(g, "High Scores", x + tx, ty);
		ty += this.font.getHeight() + this.font.getHeight() / 2;

		for (int k = 0; k < 5; k++) {
			int value = this.highScores.getPlayerValue(k);
			String ranking = "Duck Lover!";

			if (value < 40)
				ranking = "Birdwatcher!";
			else if (value < 60)
				ranking = "Nothing Special!";
			else if (value < 80)
				ranking = "Sharp Shooter!";
			else if (value < 100) {
				ranking = "Duck Destroyer!!";
			}

			this.font.drawString(g, k + 1 + ".", x + 25 + 10, ty);
			this.font.drawString(g, this.highScores.getPlayerName(k), x + 25 + 20, ty);
			this.font.drawString(g, " " + this.highScores.getPlayerScore(k), x + 25 + 65, ty);

			ty += this.font.getHeight();

			this.font.drawString(g, ranking, x + 25 + 20, ty);

			ty += this.font.getHeight();
			ty += this.font.getHeight() / 2;
		}
	}

	/**
	 * On the results, high-score and pause screens, any key is passed to the owner instead. Game
	 * actions are the MIDP constants 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN and 8 FIRE; left-handed play
	 * swaps which of UP and DOWN raises the sight.
	 */
	public final void keyPressed(final int keyCode) {
		if ((this.gameOver) || (this.showingHighScores) || (this.paused)) {
			if (hunt != null) {
				hunt.onStateChanged(this);
			}
			return;
		}

		int action = getGameAction(keyCode);

		if (action == 2) {
			this.moveMode = 1;
		} else if (action == 5) {
			this.moveMode = 2;
		} else if (((!this.leftHanded) && (action == 1)) || ((this.leftHanded) && (action == 6))) {
			this.moveMode = 3;
		} else if (((!this.leftHanded) && (action == 6)) || ((this.leftHanded) && (action == 1))) {
			this.moveMode = 4;
		} else if ((action == 8) && (this.shellsLeft > 0) && (this.reloadTimer == 0)) {
			this.firePending = true;
			this.pendingSound = "shotgun";
			this.shotsFired += 1;
			this.recoilTimer = 4;
			this.shellsLeft -= 1;
		} else if ((action == 8) && (this.shellsLeft == 0) && (this.reloadTimer == 0)) {
			this.pendingSound = "click";
		} else if ((keyCode == 49) && (this.reloadTimer == 0) && (this.shellsLeft < this.maxShells)) {
			this.reloadTimer = this.reloadTicks;
			this.pendingSound = "reload";
		}
	}

	/**
	 * Releasing any direction key stops all motion, resets that key's axis acceleration and starts
	 * the auto-return delay. Releasing one key clears moveMode even if another direction was
	 * pressed after it.
	 */
	public final void keyReleased(final int keyCode) {
		if ((this.paused) || (this.gameOver)) {
			return;
		}

		int action = getGameAction(keyCode);

		if (action == 2) {
			this.moveMode = 0;
			this.moveAccelX = 0;
			this.returnCountdown = this.returnDelay;
		} else if (action == 5) {
			this.moveMode = 0;
			this.moveAccelX = 0;
			this.returnCountdown = this.returnDelay;
		} else if (((!this.leftHanded) && (action == 1)) || ((this.leftHanded) && (action == 6))) {
			this.moveMode = 0;
			this.moveAccelY = 0;
			this.returnCountdown = this.returnDelay;
		} else if (((!this.leftHanded) && (action == 6)) || ((this.leftHanded) && (action == 1))) {
			this.moveMode = 0;
			this.moveAccelY = 0;
			this.returnCountdown = this.returnDelay;
		}
	}

	public final boolean isGameOver() {
		return this.gameOver;
	}

	public final boolean isShowingHighScores() {
		return this.showingHighScores;
	}

	public final int getScore() {
		return this.score;
	}

	public final void setScoreSaved(final boolean saved) {
		this.scoreSaved = saved;
	}

	public final boolean isScoreSaved() {
		return this.scoreSaved;
	}

	/**
	 * Uses the same truncated formula as the results screen; it returns 0 before any shot to avoid
	 * dividing by zero.
	 */
	public final int getAccuracy() {
		if (this.shotsFired == 0) return 0;
		
		return this.hits * 10000 / this.shotsFired / 100;
	}

	/**
	 * Forces a full white clear on the next paint after the canvas reappears.
	 */
	public final void showNotify() {
		this.backgroundDrawn = false;
	}

	/**
	 * Pauses when the canvas is hidden, so the time spent hidden is excluded once resumeGame runs.
	 */
	public final void hideNotify() {
		pauseGame();
		this.backgroundDrawn = false;
	}

	/**
	 * Returns 0 to |maximum| - 1 for a non-zero maximum; for example, -450 gives 0 to 449. A
	 * maximum of zero throws ArithmeticException.
	 */
	private int randomBelow(final int maximum) {
		return Math.abs(this.random.nextInt() % maximum);
	}
}
