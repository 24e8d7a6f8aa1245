import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless handset, as the README's start
 * command does in a window, and drives the running Game by its keys.
 */
public abstract class GameHarness {
    protected static final int LEFT_SOFT = -21, RIGHT_SOFT = -22;
    protected static Game game;

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Every test leaves the game loop running, but for the one that exits. */
    @After
    public void loopStillRuns() {
        assertTrue(loopRunning());
    }

    protected static void startProgram(String... args) throws Exception {
        List<String> all = new ArrayList<String>();
        for (String arg : args) {
            all.add(arg);
        }
        all.add("--appclassloader");
        all.add("system");
        all.add("GameMIDlet");
        GameMIDlet.instance = null;
        Headless.main(all.toArray(new String[0]));
        waitFor(() -> GameMIDlet.instance != null
                && Display.getDisplay(GameMIDlet.instance).getCurrent() instanceof Game);
        game = (Game) Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** Waits until the condition holds, failing after twenty seconds. */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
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

    /** A key as the handset sends it: a game action such as Canvas.UP, or a key code. */
    protected static void press(int key) throws Exception {
        int code = key > 0 && key <= Canvas.GAME_D ? game.getKeyCode(key) : key;
        game.keyPressed(code);
        game.keyReleased(code);
        frames(1);
    }

    protected static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals("runMainLoop")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A field of the object, or a static one of the class. */
    protected static Object field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static int menuState(String name) throws Exception {
        return ((Number) field(field(game, "mainMenu"), name)).intValue();
    }

    /** The main menu, then its entry: the cursor moves down to it. */
    protected static void choose(int entry) throws Exception {
        game.gotoScreen("主菜单");
        frames(1);
        while (menuState("selectedIndex") != entry) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /** A new game, through its loading and its stage panel, to play. */
    protected static void newGame() throws Exception {
        choose(0);
        waitFor(() -> game.screenState == 7);
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 2);
    }

    protected static DialogBox dialog() throws Exception {
        return (DialogBox) field(game, "dialog");
    }

    /** Waits until the dialog shows the code and takes keys. */
    protected static void waitForDialog(String code) throws Exception {
        waitFor(() -> dialog().isVisible() && !dialog().isLocked() && code.equals(dialog().getCode()));
    }

    /** Ends the stage before the given one, as its goal item does, and plays on into it. */
    protected static void toStage(int stage) throws Exception {
        game.stage = stage - 1;
        game.screenState = 3;
        waitForDialog("01");
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 7);
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 2);
    }

    /** Puts a recorder in place of one of Game's sounds. */
    protected static SoundRecorder recordSound(String name) throws Exception {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        SoundRecorder sound = new SoundRecorder();
        f.set(game, sound);
        return sound;
    }

    protected static class SoundRecorder implements Sound {
        public int plays;

        public void load(String path) {
        }

        public void play() {
            plays++;
        }

        public void stop() {
        }
    }

    /** Records the texts drawn on it. */
    protected static class TextRecorder extends Graphics {
        public final List<String> texts = new ArrayList<String>();

        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
        }
    }
}
