/*
 * Checks that a save survives a full restart when MicroEmulator keeps record stores as files. A
 * fresh home folder is set, the game is saved on stage 3 and exited, then a new Game instance
 * loads it from the second main-menu entry.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveRestartTest extends GameHarness {
    /**
     * Deletes depth-first, since a folder must be empty before File.delete removes it; a missing
     * path lists as null and is skipped.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    @Test
    public void aSaveKeptInFilesCanBeLoadedAfterARestart() throws Exception {
        // MicroEmulator keeps RMS stores under user.home when run with --rms file.
        File home = new File("target/rms-home");
        delete(home);
        System.setProperty("user.home", home.getAbsolutePath());
        startProgram("--rms", "file");
        waitFor(() -> !game.showingLogo);
        newGame();
        toStage(3);
        press('#');
        game.gotoScreen("退出游戏");
        // The closed MIDlet hands the handset back to the launcher before the next start.
        waitFor(() -> !loopRunning() && MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);

        Game closed = game;
        startProgram("--rms", "file");
        assertNotSame(closed, game);
        waitFor(() -> !game.showingLogo);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        assertEquals(1, menuState("selectedIndex"));
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 2);
        assertEquals(3, game.stage);
    }
}
