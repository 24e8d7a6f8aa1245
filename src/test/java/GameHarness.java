import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless handset, as the README's start
 * command does in a window, and drives the running Game by its keys.
 */
public abstract class GameHarness {
    protected static Game game;

    protected interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startProgram() throws Exception {
        if (game != null) {
            return;
        }
        Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
        waitFor(() -> GameMIDlet.instance != null
                && Display.getDisplay(GameMIDlet.instance).getCurrent() instanceof Game);
        game = (Game) Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** Waits until the condition holds, failing after ten seconds. */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Lets the loop draw about n frames. */
    protected static void frames(int n) throws Exception {
        Thread.sleep(n * 100L + 50);
    }

    /** A key as the handset sends it: a game action such as Canvas.UP, or a digit or soft key. */
    protected static void press(int key) throws Exception {
        int code = key < 10 ? game.getKeyCode(key) : key;
        game.keyPressed(code);
        game.keyReleased(code);
        frames(1);
    }

    protected static final int LEFT_SOFT = -21, RIGHT_SOFT = -22;

    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
