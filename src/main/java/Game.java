/*
 * Runs the whole game as one canvas driven by screenState: the main loop repaints about every 100
 * ms, paint both draws and advances the current state, and key events and dialog callbacks switch
 * between states. A new game or a new stage enters state 6, where each frame performs one loading
 * step that creates or resets the player, enemies, backdrop, towers and shop, then moves on to play
 * (2) or the shop (7). Bullets live in a shared Vector that fireBullet fills and drawBullets
 * moves, collides and prunes on each play frame. Sounds are loaded once but play only after
 * checkSoundEnabled reads the menu setting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas {
	private final byte kindOne = 0;
	private final byte kindTwo = 1;
	public final byte kindThree = 2;
	public final byte kindFour = 3;
	public final byte kindFive = 4;
	public final byte kindSix = 5;
	public final byte kindSeven = 6;
	public final byte kindEight = 7;
	private final byte kindNine = 8;
	private final byte kindTen = 9;

	public final int PLAY_WIDTH = 128;
	public final int PLAY_HEIGHT = 149;
	public final int statusBarY = 139;
	/**
	 * Drives paint and keyPressed: 0 menu, 1 pause text, 2 play, 3 stage end, 4 game over, 5 death
	 * pause, 6 loading, 7 and 8 shop, 9 save message.
	 */
	public int screenState;
	public int stage;
	public int score;
	private Vector bullets;
	private boolean soundReady;
	private boolean pauseRequested;
	public Bullet2 player;
	public Backdrop backdrop;
	private final Font font;
	public EnemyManager enemies;
	public ShopMenu shop;
	public TowerManager towers;
	/**
	 * Loading step from 0 to 10; the bar is loadProgress * 58 / 10 pixels wide, e.g. step 5 fills
	 * 29 of 58.
	 */
	private int loadProgress;
	/**
	 * True until the first load finishes, so later loads reuse the player, enemies, backdrop,
	 * towers and shop and only reset them.
	 */
	private boolean firstRun;
	private int endCounter;
	public boolean goalReached;
	private MainMenuCanvas mainMenu;
	private MessagePanel saveMenu;
	private boolean loadingSavedGame;
	private Sound bgMusic;
	private Sound fireSound;
	private Sound winSound;
	private Sound failSound;
	private Sound explodeSound;
	private int transitionFrames;
	public boolean continuing;
	private byte animFrame;
	private DialogBox dialog;
	private boolean running;
	public boolean showingLogo;
	private int savedState;

	public Game() {
		font = GraphicsUtil.smallFont;
		endCounter = 0;
		transitionFrames = 1;
		continuing = false;
		animFrame = 0;
		dialog = new DialogBox(this);
		running = true;
		showingLogo = false;
		setFullScreenMode(true);
		mainMenu = new MainMenuCanvas(this);
		saveMenu = new MessagePanel(this);
		bullets = new Vector();
		// Players are created here but stay silent until checkSoundEnabled sets soundReady.
		loadSounds();
		firstRun = true;
	}

	public void startGame(boolean loadSave) {
		loadingSavedGame = loadSave;
		loadProgress = 0;
		stage = 1;
		score = 0;
		continuing = false;
		// Entering state 6 makes the following paints run the loading steps from 0.
		screenState = 6;
	}

	public void checkSoundEnabled() {
		soundReady = mainMenu.isSoundOn();
	}

	private void loadSounds() {
		bgMusic = SoundPlayerFactory.newSoundPlayer();
		bgMusic.load("/backMusic.mid");
		fireSound = SoundPlayerFactory.newSoundPlayer();
		fireSound.load("/fire.mid");
		explodeSound = SoundPlayerFactory.newSoundPlayer();
		explodeSound.load("/explode.mid");
		failSound = SoundPlayerFactory.newSoundPlayer();
		failSound.load("/fail.mid");
		winSound = SoundPlayerFactory.newSoundPlayer();
		winSound.load("/win.mid");
	}

	private void stopSounds() {
		if (soundReady) {
			if (bgMusic != null) {
				bgMusic.stop();
			}
			if (explodeSound != null) {
				explodeSound.stop();
			}
			if (failSound != null) {
				failSound.stop();
			}
			if (winSound != null) {
				winSound.stop();
			}
		}
	}

	public void playSound(String name) {
		// Unknown names, and any call made before sound is enabled, are ignored.
		if (soundReady) {
			if (name.equals("fire")) {
				fireSound.play();
			} else if (name.equals("explode")) {
				explodeSound.play();
			} else if (name.equals("start")) {
				bgMusic.play();
			} else if (name.equals("fail")) {
				failSound.play();
			} else if (name.equals("win")) {
				winSound.play();
			}
		}
	}

	// Draws the progress bar and performs one loading step per frame.
	private void drawLoadingBar(Graphics g, int y) {
		g.setColor(0);
		g.fillRect(0, 0, PLAY_WIDTH, PLAY_HEIGHT);
		g.setColor(16777215);
		g.fillRect(35, y, 58, 3);
		g.setColor(16711680);
		g.fillRect(35, y, loadProgress * 58 / 10, 3);
		g.setFont(font);
		g.drawString("载入中...",
				(PLAY_WIDTH - font.stringWidth("载入中...")) / 2, y
						- font.getHeight(), 0);
		// Each step runs in its own frame so the bar is redrawn between slow loads; player must
		// exist after step 1 before step 2 restores or resets its health.
		switch (loadProgress) {
		case 1:
			if (firstRun) {
				player = new Bullet2(this);
			}
			break;
		case 2:
			// A saved game is read here and applied at step 10, after all objects exist.
			if (loadingSavedGame) {
				new SaveManager().loadGame(this);
			} else if (!continuing) {
				player.resetHealth();
			} else {
				player.heal();
			}
			player.reset();
			break;
		case 3:
			if (firstRun) {
				enemies = new EnemyManager(this);
			}
			enemies.reset();
			enemies.update();
			break;
		case 4:
			player.loadImages();
			break;
		case 5:
			if (firstRun) {
				backdrop = new Backdrop(this);
			}
			backdrop.update();
			break;
		case 6:
			Bullet.loadImages(this);
			break;
		case 7:
			if (firstRun) {
				towers = new TowerManager(this);
			}
			towers.update();
			break;
		case 8:
			if (firstRun) {
				shop = new ShopMenu(this);
			}
			shop.update();
			break;
		case 9:
			checkSoundEnabled();
			Obstacle.loadImages();
			break;
		case 10:
			pauseRequested = false;
			bullets.removeAllElements();
			if (loadingSavedGame) {
				loadingSavedGame = false;
				new SaveManager().applySave(this);
				screenState = 2;
			} else {
				screenState = 7;
			}
			firstRun = false;
			transitionFrames = 1;
			// Set to -1 so the increment below leaves it at 0 for the next load.
			loadProgress = -1;
			continuing = false;
			playSound("start");
			goalReached = false;
			break;
		}
		loadProgress++;
	}

	public void paint(Graphics g) {
		if (showingLogo) {
			// The logo is reloaded on every paint while showingLogo holds, centred on both axes.
			Image logo = GraphicsUtil.loadImage("/logo1.png");
			g.setColor(16777215);
			g.fillRect(0, 0, PLAY_WIDTH, PLAY_HEIGHT);
			g.drawImage(logo, PLAY_WIDTH / 2, 74, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		if (dialog.isVisible()) {
			dialog.draw(g);
			return;
		}
		switch (screenState) {
		case 0:
			mainMenu.paint(g);
			break;
		case 1:
			g.setColor(16711680);
			g.setFont(font);
			g.drawString("暂停", (PLAY_WIDTH - font.stringWidth("暂停")) / 2, 64,
					0);
			g.drawString("返回", PLAY_WIDTH - font.stringWidth("返回"),
					PLAY_HEIGHT - font.getHeight(), 0);
			break;
		case 2:
			// Draws from back to front: background, obstacles, bullets, towers, enemies,
			// foreground, then player on top.
			backdrop.drawBack(g);
			Obstacle.drawBoxes(g);
			drawBullets(g);
			towers.draw(g);
			enemies.draw(g);
			enemies.drawOverlay(g);
			backdrop.drawFront(g);
			player.updateAndDraw(g);
			if (stage == 1) {
				Obstacle.drawFrontPlane(g);
			}
			// A pause request or a reached goal is taken after the frame is drawn, so the switch
			// shows from the next frame.
			if (pauseRequested) {
				pauseRequested = false;
				screenState = 1;
			} else if (goalReached) {
				screenState = 8;
			} else {
				g.setClip(0, 0, PLAY_WIDTH, PLAY_HEIGHT);
				g.setColor(16711680);
				g.setFont(font);
				g.drawString("菜单", 0, PLAY_HEIGHT - font.getHeight(), 0);
			}
			if (!dialog.isVisible()) {
				dialog.drawOverlay(g);
			}
			break;
		case 3:
			backdrop.drawBack(g);
			stopSounds();
			// Stage 4 goes to the shop; any other stage shows dialog 01, whose confirmation in
			// onDialogClosed advances the stage and reloads.
			if (stage == 4) {
				playSound("win");
				this.shop.refresh();
				screenState = 7;
			} else {
				dialog.show("01");
			}
			break;
		case 4:
			g.setColor(0);
			g.fillRect(0, 0, PLAY_WIDTH, PLAY_HEIGHT);
			g.setColor(16711680);
			g.setFont(font);
			g.drawString("游戏结束",
					(PLAY_WIDTH - font.stringWidth("游戏结束")) / 2, 64, 0);
			endCounter++;
			// After 21 frames, roughly 2.1 s at the 100 ms pace, the score replaces slot 4 of the
			// stored table if it is higher, then the main menu returns.
			if (endCounter > 20) {
				endCounter = 0;
				ScoreManager sm3 = new ScoreManager();
				int[] scores = sm3.loadScores();
				if (scores[4] < score) {
					scores[4] = score;
					sm3.saveScores(scores);
				}
				stopSounds();
				gotoScreen("主菜单");
			}
			break;
		case 5:
			backdrop.drawBack(g);
			Obstacle.drawBoxes(g);
			drawBullets(g);
			towers.draw(g);
			enemies.draw(g);
			enemies.drawOverlay(g);
			backdrop.drawFront(g);
			player.updateAndDraw(g);
			animFrame++;
			// Waits 11 frames; with maxHealth at 0 or below dialog 07 is shown, otherwise the
			// player restarts and play resumes.
			if (animFrame > 10) {
				if (player.maxHealth <= 0) {
					dialog.show("07");
				} else {
					animFrame = 0;
					player.restart();
					screenState = 2;
				}
			}
			break;
		case 6:
			drawLoadingBar(g, PLAY_HEIGHT - 30);
			break;
		case 7:
			this.shop.render(g, 5, 88 + (PLAY_HEIGHT - PLAY_WIDTH));
			g.setColor(16711680);
			g.setFont(font);
			g.drawString("确定", 0, PLAY_HEIGHT - font.getHeight(), 0);
			break;
		case 8:
			backdrop.drawBack(g);
			this.shop.render(g, 5, 50 - (PLAY_HEIGHT - PLAY_WIDTH));
			g.setColor(16711680);
			g.drawString("确定", 0, PLAY_HEIGHT - font.getHeight(), 0);
			break;
		case 9:
			saveMenu.render(g);
			break;
		}
	}

	// Digits and '#' pass through, soft keys 21/22 keep their code, the rest map to game actions.
	private int mapKey(int code) {
		if ((code >= KEY_NUM0 && code <= KEY_NUM9) || code == KEY_POUND) {
			return code;
		}
		int result;
		// Soft keys may arrive negative, so -21 and 21 both map to 21.
		switch (Math.abs(code)) {
		case 21:
		case 22:
			result = Math.abs(code);
			break;
		default:
			result = getGameAction(code);
			break;
		}
		return result;
	}

	public void onPlayerDied() {
		// Only the first call during a death costs one maxHealth; repeated calls while state 5 is
		// showing change nothing else.
		if (screenState != 5) {
			player.maxHealth--;
		}
		this.screenState = 5;
	}

	public void onDialogClosed() {
		String code = dialog.getCode();
		// Result 1 on dialog 01 advances the stage and reloads with continuing set, so step 2
		// heals instead of resetting; on 07 it gives back one maxHealth.
		if (code != null && dialog.getResult() == 1) {
			if (code.equals("01")) {
				stage++;
				continuing = true;
				screenState = 6;
				dialog.clear();
			} else if (code.equals("07")) {
				if (screenState == 5) {
					player.restart();
				}
				player.maxHealth++;
				dialog.clear();
			}
		}
	}

	public void handleDialogExit() {
		String code = dialog.getCode();
		if (code != null && code.equals("01")) {
			gotoScreen("主菜单");
			dialog.clear();
		} else if (code != null && code.equals("07")) {
			// Leaving dialog 07 returns to the main menu when maxHealth is used up, and otherwise
			// resumes play.
			if (player.maxHealth <= 0) {
				gotoScreen("主菜单");
				dialog.clear();
			} else {
				screenState = 2;
				dialog.clear();
			}
		}
	}

	public void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		// A visible, unlocked dialog takes every key before the current screen sees it.
		if (dialog.isVisible() && !dialog.isLocked()) {
			dialog.handleKey(key);
		} else {
			switch (screenState) {
			case 0:
				mainMenu.handleKey(key);
				break;
			case 1:
			default:
				return;
			case 2:
				switch (key) {
				// Key 21 settles the player, opens the game menu and silences sound; # saves, 9 is
				// ignored, 7 goes to the dialog, and other keys go to the player.
				case 21:
					player.settle();
					gotoScreen("游戏菜单");
					stopSounds();
					return;
				case KEY_NUM9:
					return;
				default:
					player.onKeyPress(key);
					return;
				case KEY_POUND:
					gotoScreen("保存进度");
					return;
				case KEY_NUM7:
					if (!dialog.isVisible()) {
						dialog.handleKey(key);
						return;
					}
					return;
				}
			case 3:
				return;
			case 7:
				shop.handleKey(key);
				return;
			case 8:
				// Only 21 or the FIRE game action (8) leaves the in-game shop, passing through
				// state 3.
				if (21 != key && key != FIRE) {
					return;
				}
				screenState = 3;
				return;
			case 9:
				saveMenu.onConfirm(key);
				break;
			}
		}
	}

	public void keyReleased(int keyCode) {
		if (2 == screenState) {
			player.onKeyRelease(mapKey(keyCode));
		}
	}

	public void fireBullet(int x, int y, int type, int dir) {
		Bullet bullet = new Bullet();
		bullet.bulletType = (byte) type;
		bullet.direction = dir;
		// Type 5 starts 16 pixels above y, flies left at 8 with damage 1 and plays no fire sound.
		if (5 == type) {
			bullet.x = x;
			bullet.y = (y - 14) - 2;
			bullet.velocityX = -8;
			bullet.velocityY = 0;
			bullet.damage = 1;
		} else {
			// Spawn offsets depend on player.state and direction, and in player.state 4 type 1 fires
			// nothing; e.g. state 2, type 2, direction 1 at (50, 80) spawns at (75, 64).
			switch (this.player.state) {
			case 1:
			case 2:
			case 3:
				switch (bullet.bulletType) {
				case 1:
					if (bullet.direction == 1) {
						bullet.x = x + 12;
					} else {
						bullet.x = x + 8;
					}
					bullet.y = (y - 12) - 2;
					break;
				case 2:
					if (bullet.direction == 1) {
						bullet.x = x + 25;
					} else {
						bullet.x = x - 3;
					}
					bullet.y = (y - 14) - 2;
					break;
				case 3:
					if (bullet.direction == 1) {
						bullet.x = x + 25;
					} else {
						bullet.x = x - 5;
					}
					bullet.y = (y - 15) - 2;
					break;
				case 4:
					if (bullet.direction == 1) {
						bullet.x = x + 22;
					} else {
						bullet.x = x - 13;
					}
					bullet.y = (y - 17) - 2;
					break;
				}
				break;
			case 4:
				switch (bullet.bulletType) {
				case 1:
					return;
				case 2:
					if (bullet.direction == 1) {
						bullet.x = x + 34;
					} else {
						bullet.x = x - 4;
					}
					bullet.y = (y - 8) + 3;
					break;
				case 3:
					if (bullet.direction == 1) {
						bullet.x = x + 34;
					} else {
						bullet.x = x - 4;
					}
					bullet.y = (y - 9) + 3;
					break;
				case 4:
					if (bullet.direction == 1) {
						bullet.x = x + 34;
					} else {
						bullet.x = x - 8;
					}
					bullet.y = (y - 11) + 3;
					break;
				}
				break;
			}
			// Direction 1 flies right; speed and damage rise with type: 8/1, 8/2, 10/4, 12/4.
			switch (bullet.bulletType) {
			case 1:
				if (bullet.direction == 1) {
					bullet.velocityX = 8;
				} else {
					bullet.velocityX = -8;
				}
				bullet.damage = 1;
				break;
			case 2:
				if (bullet.direction == 1) {
					bullet.velocityX = 8;
				} else {
					bullet.velocityX = -8;
				}
				bullet.damage = 2;
				break;
			case 3:
				if (bullet.direction == 1) {
					bullet.velocityX = 10;
				} else {
					bullet.velocityX = -10;
				}
				bullet.damage = 4;
				break;
			case 4:
				if (bullet.direction == 1) {
					bullet.velocityX = 12;
				} else {
					bullet.velocityX = -12;
				}
				bullet.damage = 4;
				break;
			}
			bullet.velocityY = 0;
			playSound("fire");
		}
		bullets.addElement(bullet);
	}

	// Moves and draws live bullets, checks their hits and drops dead ones.
	private void drawBullets(Graphics g) {
		int i = 0;
		// i advances only when a bullet is kept, so removeElementAt does not skip the element that
		// slides into slot i.
		while (i < bullets.size()) {
			Bullet b = (Bullet) bullets.elementAt(i);
			if (b.active) {
				switch (b.bulletType) {
				// Type 5 bullets test against the player; other bullets test towers.enemies of type
				// 1 that are not in state 3.
				case 5:
					if (player.state != 5) {
						b.hitTarget(player);
						break;
					}
					break;
				default:
					for (int j = 0; j < towers.enemies.length; j++) {
						if (towers.enemies[j].type == 1
								&& towers.enemies[j].state != 3) {
							b.hitEnemy(towers.enemies[j]);
						}
					}
					break;
				}
				b.updateAndDraw(g);
				i++;
			} else {
				bullets.removeElementAt(i);
			}
		}
	}

	public boolean runMainLoop() {
		showingLogo = true;
		repaint();
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
		}
		showingLogo = false;
		while (running) {
			long startTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			// Caps the pace at one frame per 100 ms: a 30 ms frame sleeps 70 ms, and slower frames
			// run back to back.
			if (elapsed < 100L) {
				try {
					Thread.sleep(100L - elapsed);
				} catch (Exception e) {
				}
			}
		}
		// Reached only after 退出游戏 clears running; false tells the MIDlet to destroy itself.
		return false;
	}

	public final void gotoScreen(String menu) {
		// Both menu targets reuse state 0 and only change the page the main menu shows.
		if (menu.equals("主菜单")) {
			screenState = 0;
			mainMenu.navigateTo("主菜单");
		} else if (menu.equals("游戏菜单")) {
			screenState = 0;
			mainMenu.navigateTo("游戏菜单");
		} else if (menu.equals("保存进度")) {
			saveGame();
		} else if (menu.equals("保存进度返回")) {
			screenState = savedState;
		} else if (menu.equals("新游戏")) {
			// startGame then replaces this with state 6, so the new game begins by loading.
			screenState = 2;
			startGame(false);
		} else if (menu.equals("继续游戏")) {
			screenState = 2;
			checkSoundEnabled();
		} else if (menu.equals("保存进度")) {
			saveGame();
		} else if (menu.equals("载入进度")) {
			screenState = 2;
			startGame(true);
		} else if (menu.equals("退出游戏")) {
			running = false;
		}
	}

	private final void saveGame() {
		new SaveManager().save(this);
		saveMenu.setText("保存游戏成功");
		// The state is recorded before switching to 9, so 保存进度返回 returns to where the save was
		// made.
		savedState = screenState;
		screenState = 9;
	}
}
