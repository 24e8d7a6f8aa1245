/*
 * Walks the main menu's pages by keys and reads the menu's private fields to check them: the
 * cursor, sound settings, help topics, the score table and the credit lines. Its one program start
 * ends the splash with a key, so the entry list (menu state 2) shows. Each test opens its page
 * through choose and leaves the menu back at state 2.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        waitFor(() -> !game.showingLogo);
        // A key ends the splash at once.
        press(Canvas.FIRE);
        assertEquals(2, menuState("screenState"));
    }

    @Test
    public void upAndDownMoveOverTheEntriesSkippingLoadWithoutASave() throws Exception {
        game.gotoScreen("主菜单");
        // No save exists, so DOWN skips entry 1 (load). It runs from 2 to 6 and then wraps to 0;
        // UP takes the same path backwards.
        int[] down = { 2, 3, 4, 5, 6, 0 };
        for (int i = 0; i < down.length; i++) {
            press(Canvas.DOWN);
            assertEquals(down[i], menuState("selectedIndex"));
        }
        int[] up = { 6, 5, 4, 3, 2, 0 };
        for (int i = 0; i < up.length; i++) {
            press(Canvas.UP);
            assertEquals(up[i], menuState("selectedIndex"));
        }
    }

    @Test
    public void soundSettingsApplyOnConfirmAndNotOnBack() throws Exception {
        choose(2);
        assertEquals(3, menuState("screenState"));
        // Moving the option and backing out leaves the sound on.
        press(Canvas.DOWN);
        press(RIGHT_SOFT);
        assertEquals(2, menuState("screenState"));
        assertTrue((Boolean) field(field(game, "mainMenu"), "soundOn"));

        choose(2);
        assertEquals(0, menuState("optionIndex"));
        // The option reached by UP turns sound off. With a recorder in place of fireSound, a fire
        // sound then plays nothing after checkSoundEnabled.
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertEquals(2, menuState("screenState"));
        SoundRecorder sound = recordSound("fireSound");
        game.checkSoundEnabled();
        game.playSound("fire");
        assertEquals(0, sound.plays);

        choose(2);
        // The option reached by DOWN turns sound back on, so the same fire sound plays once.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        game.checkSoundEnabled();
        game.playSound("fire");
        assertEquals(1, sound.plays);
    }

    @Test
    public void helpOpensFourTopicsWithSecondPagesForGameHelpAndControls() throws Exception {
        choose(3);
        assertEquals(4, menuState("screenState"));
        // Topics 1 and 2 have a second page that DOWN reaches; the others stay at page 0. The
        // right soft key leaves the topic, and DOWN moves to the next topic.
        for (int topic = 0; topic < 4; topic++) {
            assertEquals(topic, menuState("helpIndex"));
            press(Canvas.FIRE);
            assertTrue((Boolean) field(field(game, "mainMenu"), "inDetailView"));
            press(Canvas.DOWN);
            assertEquals(topic == 1 || topic == 2 ? 1 : 0, menuState("subIndex"));
            press(Canvas.UP);
            assertEquals(0, menuState("subIndex"));
            press(RIGHT_SOFT);
            assertFalse((Boolean) field(field(game, "mainMenu"), "inDetailView"));
            press(Canvas.DOWN);
        }
        press(RIGHT_SOFT);
        assertEquals(2, menuState("screenState"));
    }

    @Test
    public void scoresShowTheFiveStoredScores() throws Exception {
        choose(4);
        assertEquals(6, menuState("screenState"));
        // The table holds five entries, all of which this test expects to be 0.
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString((int[]) field(field(game, "mainMenu"), "scores")));
        press(RIGHT_SOFT);
        assertEquals(2, menuState("screenState"));
    }

    @Test
    public void infoShowsTheCreditLines() throws Exception {
        choose(5);
        assertEquals(7, menuState("screenState"));
        // Painting on a recorder collects the page's strings, and every line of
        // GraphicsUtil.infoTexts must be among them. DOWN and UP then move subMenuIndex between 0
        // and 1.
        TextRecorder page = new TextRecorder();
        ((MainMenuCanvas) field(game, "mainMenu")).paint(page);
        assertTrue(page.texts.containsAll(Arrays.asList(GraphicsUtil.infoTexts)));
        press(Canvas.DOWN);
        assertEquals(1, menuState("subMenuIndex"));
        press(Canvas.UP);
        assertEquals(0, menuState("subMenuIndex"));
        press(RIGHT_SOFT);
        assertEquals(2, menuState("screenState"));
    }
}
