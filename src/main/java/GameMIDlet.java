/*
 * Creates the Game canvas on the first startApp, shows it and runs its loop on a new thread, then
 * ends the MIDlet when that loop returns false.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	private Game gameScreen;
	public static GameMIDlet instance;

	public void run() {
		if (!gameScreen.runMainLoop()) {
			notifyDestroyed();
		}
	}

	public void startApp() {
		if (gameScreen == null) {
			instance = this;
			gameScreen = new Game();
			Display.getDisplay(this).setCurrent(gameScreen);
			new Thread(this).start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
