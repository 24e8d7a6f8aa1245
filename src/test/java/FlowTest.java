/*
 * Drives a started game through its stage flow by keys and checks the screen states it passes
 * through: loading (6), the stage panel (7), play (2), the state reached at the goal (8), the
 * game-over screen (4) and the main menu (0). All the tests share one running program, so each one
 * starts a game from the main menu. The stage panel's strings are read by drawing the panel on a
 * TextRecorder. Sounds are checked by putting a SoundRecorder in place of one of Game's sounds.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FlowTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        waitFor(() -> !game.showingLogo);
    }

    private static String panel() {
        // The recorder keeps only the drawn strings, so the result is the title then the item, as
        // in "[第1关, 武器:匕首]".
        TextRecorder panel = new TextRecorder();
        game.shop.render(panel, 5, 109);
        return panel.texts.toString();
    }

    /** Walks from the end of the stage to its goal item. */
    private static void reachTheGoal() throws Exception {
        // Eight short of STAGE_LENGTH, so a short walk right reaches the distance at which
        // Backdrop stops the scroll and EnemyManager places the goal item.
        game.player.distance = Backdrop.STAGE_LENGTH - 8;
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        waitFor(() -> game.screenState == 8);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
    }

    @Test
    public void aNewGameLoadsShowsTheStagePanelAndPlaysOnConfirm() throws Exception {
        choose(0);
        // Loading comes first; the panel follows on its own without a key.
        assertEquals(6, game.screenState);
        waitFor(() -> game.screenState == 7);
        assertEquals("[第1关, 武器:匕首]", panel());
        // The panel stays up while no key comes; FIRE then leads to play, since stage 1 is not the
        // last.
        frames(2);
        assertEquals(7, game.screenState);
        press(Canvas.FIRE);
        assertEquals(2, game.screenState);
    }

    @Test
    public void afterTheGoalDialog01LeadsToTheNextStageOrBackToTheMainMenu() throws Exception {
        newGame();
        reachTheGoal();
        int score = game.score;
        assertEquals("[第1关完成, 获得:普通步枪]", panel());
        // Lowering health shows that the next stage starts again at health 2, while the score
        // carries over.
        game.player.health = 1;
        press(Canvas.FIRE);
        waitForDialog("01");
        // The left soft key confirms dialog 01 and moves on to stage 2.
        press(LEFT_SOFT);
        waitFor(() -> game.screenState == 7);
        assertEquals(2, game.stage);
        assertEquals("[第2关, 武器:普通步枪]", panel());
        assertEquals(2, game.player.health);
        assertEquals(score, game.score);
        // The first FIRE leaves the panel, the second shoots; stage 2's shot has bulletType 2.
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals(2, ((Bullet) ((java.util.Vector) field(game, "bullets")).lastElement()).bulletType);

        reachTheGoal();
        press(Canvas.FIRE);
        waitForDialog("01");
        // Backing out of dialog 01 leaves the game for the main menu's entry list, which is the
        // menu's own state 2.
        press(RIGHT_SOFT);
        assertEquals(0, game.screenState);
        assertEquals(2, menuState("screenState"));
        assertFalse(dialog().isVisible());
    }

    @Test
    public void afterStage4TheWinPlaysAndTheScoreEntersTheTable() throws Exception {
        newGame();
        // Sets stage 3 and ends it, so dialog 01 leads on into stage 4.
        toStage(4);
        SoundRecorder win = recordSound("winSound");
        reachTheGoal();
        int score = game.score;
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 7);
        // The win sound plays once. The panel shows the last stage's text, so FIRE ends the game
        // through state 4, and the score becomes the first stored entry.
        assertEquals(1, win.plays);
        assertEquals("[第4关完成, 获得:绝密计划书]", panel());
        press(Canvas.FIRE);
        assertEquals(4, game.screenState);
        waitFor(() -> game.screenState == 0);
        assertEquals(score, new ScoreManager().loadScores()[0]);
    }

    @Test
    public void losingTheLastLifeAsksForOneMore() throws Exception {
        newGame();
        SoundRecorder fail = recordSound("failSound");
        // One life is left and health drops to 0, so the game asks with dialog 07 and the fail
        // sound plays once.
        game.player.maxHealth = 1;
        game.player.health = 0;
        waitForDialog("07");
        assertEquals(1, fail.plays);
        // Confirming gives back one life and resumes play at health 2.
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 2);
        assertEquals(1, game.player.maxHealth);
        assertEquals(2, game.player.health);

        game.player.health = 0;
        waitForDialog("07");
        // Backing out this time ends at the main menu with the dialog hidden.
        press(RIGHT_SOFT);
        assertEquals(0, game.screenState);
        assertFalse(dialog().isVisible());
    }

    @Test
    public void key7AsksForALifeDuringPlay() throws Exception {
        newGame();
        // During play, key 7 opens dialog 07. Confirming raises the lives to 4. Backing out keeps
        // them at 4 and returns to play.
        press(Canvas.KEY_NUM7);
        waitForDialog("07");
        press(Canvas.FIRE);
        assertEquals(4, game.player.maxHealth);
        assertEquals(2, game.screenState);
        assertFalse(dialog().isVisible());

        press(Canvas.KEY_NUM7);
        waitForDialog("07");
        press(RIGHT_SOFT);
        assertEquals(4, game.player.maxHealth);
        assertEquals(2, game.screenState);
        assertFalse(dialog().isVisible());
    }

    @Test
    public void theLeftSoftKeyOpensTheGameMenu() throws Exception {
        newGame();
        // The left soft key opens the in-game menu, state 5 of the main menu. FIRE on its first
        // entry resumes play.
        press(LEFT_SOFT);
        assertEquals(0, game.screenState);
        assertEquals(5, menuState("screenState"));
        press(Canvas.FIRE);
        assertEquals(2, game.screenState);

        press(LEFT_SOFT);
        // The third entry opens sound settings (3) and the fourth opens help (4); the right soft
        // key backs out of each to state 5. The fifth entry goes to the main menu's list with its
        // cursor at 0.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(3, menuState("screenState"));
        press(RIGHT_SOFT);
        assertEquals(5, menuState("screenState"));
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(4, menuState("screenState"));
        press(RIGHT_SOFT);
        assertEquals(5, menuState("screenState"));
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(2, menuState("screenState"));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(game.screenState, menuState("selectedIndex")));
    }
}
