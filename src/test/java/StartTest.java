/*
 * Runs in name order, since the exit test depends on the main menu the first test waits for after
 * the logo and splash.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        startProgram();
    }

    @Test
    public void afterLogoAndSplashTheMainMenuShows() throws Exception {
        assertTrue(game.showingLogo);
        waitFor(() -> !game.showingLogo);
        assertEquals(1, menuState("screenState"));
        waitFor(() -> menuState("screenState") == 2);
        assertEquals(0, game.screenState);
        assertTrue(loopRunning());
    }

    /**
     * Left empty because the exit test stops the loop that this inherited check expects to be
     * running.
     */
    @Override
    public void loopStillRuns() {
    }

    @Test
    public void exitEndsTheLoopAndDestroysTheMIDlet() throws Exception {
        // Exit, entry 6, is one step up from the first entry.
        press(Canvas.UP);
        assertEquals(6, menuState("selectedIndex"));
        press(Canvas.FIRE);
        waitFor(() -> !loopRunning());
        assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
