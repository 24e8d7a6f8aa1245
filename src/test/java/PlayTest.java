/*
 * Drives one running game through key presses and frame waits to check play: scrolling, moving,
 * jumping, squatting, firing, enemy and obstacle effects, life loss and the stage end. The program
 * starts once for the class and each test begins with newGame. The helpers read the private bullet
 * list and search or fill the fixed obstacle pool, so tests can plant enemies and obstacles at
 * chosen places and wait on the outcome.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        waitFor(() -> !game.showingLogo);
    }

    @Before
    public void play() throws Exception {
        newGame();
    }

    /**
     * The list is private, so it is read by reflection; both the player's shots and those from
     * fireBullet land in it, and tests wait for it to empty before judging hits.
     */
    private static Vector bullets() throws Exception {
        return (Vector) field(game, "bullets");
    }

    /**
     * Returns the first active obstacle of that type in pool order, or null when none is active;
     * tests use the null to tell that an obstacle is gone.
     */
    private static Obstacle obstacle(int type) {
        for (int i = 0; i < game.enemies.obstacles.length; i++) {
            Obstacle o = game.enemies.obstacles[i];
            if (o.active && o.type == type) {
                return o;
            }
        }
        return null;
    }

    /**
     * Fills the first inactive slot of the fixed pool at x, and fails the test when the pool is
     * full rather than overwrite a live obstacle.
     */
    private static Obstacle place(int x, int type) {
        for (int i = 0; i < game.enemies.obstacles.length; i++) {
            if (!game.enemies.obstacles[i].active) {
                game.enemies.obstacles[i].spawn(x, type);
                return game.enemies.obstacles[i];
            }
        }
        throw new AssertionError("no free obstacle");
    }

    @Test
    public void walkingRightScrollsTheWorldAndTheStatusBarShowsLivesHealthScore() throws Exception {
        // The assertion below reads boxes[0] again after walking, so it relies on the game
        // shifting this same static array in place.
        int[] boxes = (int[]) field(Obstacle.class, "bottomXs");
        int box = boxes[0];
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        frames(3);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        frames(1);
        // The first 42 units walked do not scroll the boxes: at distance 50, for example, the box
        // has moved only 8 to the left.
        assertTrue(game.player.distance > 42);
        assertEquals(box - (game.player.distance - 42), boxes[0]);

        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        // Keeps right held until an enemy and a type-3 obstacle are both active, so both can be
        // tracked while walking.
        waitFor(() -> game.towers.enemies[0].active && obstacle(3) != null);
        int enemyX = game.towers.enemies[0].x, mineX = obstacle(3).x, distance = game.player.distance;
        frames(3);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        frames(1);
        int moved = game.player.distance - distance;
        // At least 16 units must be covered, so the shifts checked below are real ones.
        assertTrue(moved >= 16);
        // What the player walks, the world moves left, a frame later.
        assertTrue(obstacle(3).x <= mineX - moved + 8);
        assertTrue(game.towers.enemies[0].x < enemyX - moved);

        // Recording the front layer's text calls captures the status bar, which must be its only
        // string, joining maxHealth, health and score after their labels.
        TextRecorder bar = new TextRecorder();
        game.backdrop.drawFront(bar);
        assertEquals(Arrays.asList("命" + game.player.maxHealth + " 血" + game.player.health + " 分" + game.score),
                bar.texts);
    }

    @Test
    public void moveJumpSquatAndFireTheStageWeaponKillSoldiersAndBombers() throws Exception {
        Bullet2 player = game.player;
        int x = player.x;
        // Number key 4 works as left and sets facing 2; RIGHT then restores facing 1.
        game.keyPressed(Canvas.KEY_NUM4);
        frames(2);
        game.keyReleased(Canvas.KEY_NUM4);
        assertEquals(2, player.facing);
        assertTrue(player.x < x - 10);
        press(Canvas.RIGHT);
        assertEquals(1, player.facing);

        // A jump is state 3; the waits check that the player rises above y 0 and lands back at 0
        // in state 1.
        press(Canvas.UP);
        assertEquals(3, player.state);
        waitFor(() -> player.y < 0);
        waitFor(() -> player.y == 0 && player.state == 1);
        // Key 8 squats into state 4 and key 2 stands up again into state 1.
        press(Canvas.KEY_NUM8);
        assertEquals(4, player.state);
        press(Canvas.KEY_NUM2);
        assertEquals(1, player.state);

        // A side key pressed as the crouch begins crawls with the crawl frames, and only while it
        // is held, however soon it is let go.
        game.keyPressed(Canvas.KEY_NUM8);
        game.keyPressed(Canvas.KEY_NUM6);
        // Waiting for animation frame 3 shows the crawl runs while 6 is held; the second sequence
        // presses and releases 6 at once, and moveSpeed must then be back at 0.
        waitFor(() -> (Integer) field(player, "frame") >= 3);
        game.keyReleased(Canvas.KEY_NUM6);
        game.keyPressed(Canvas.KEY_NUM2);
        game.keyPressed(Canvas.KEY_NUM8);
        game.keyPressed(Canvas.KEY_NUM6);
        game.keyReleased(Canvas.KEY_NUM6);
        assertEquals(0, player.moveSpeed);
        press(Canvas.KEY_NUM2);

        // Key 5 fires; on stage 1 the newest bullet must be of type 1.
        press(Canvas.KEY_NUM5);
        assertEquals(1, ((Bullet) bullets().lastElement()).bulletType);

        // Two knife hits kill a soldier on stage 1; one that rushes scores twice as much (with one
        // health left here, as it comes too fast for two shots).
        game.towers.enemies[0].spawn(90, 0, 1, 0);
        // The lambda fires on every poll until the score reaches 10, so the number of shots is not
        // fixed.
        waitFor(() -> {
            press(Canvas.KEY_NUM5);
            return game.score == 10;
        });
        game.towers.enemies[1].spawn(120, 0, 1, 2);
        game.towers.enemies[1].health = 1;
        // FIRE works like key 5; the score reaching 30 means this kill added 20, twice the first.
        waitFor(() -> {
            press(Canvas.FIRE);
            return game.score == 30;
        });
    }

    @Test
    public void enemyBulletsHurtUnlessSquattingOrJumpingAndAKilledSoldierDropsHealth() throws Exception {
        Bullet2 player = game.player;
        Enemy soldier = game.towers.enemies[0];
        soldier.spawn(120, 0, 1, 1);
        // Health 1 means one hit landed; the assertion shows it came from a bullet, as the soldier
        // is still right of the player's hit box.
        waitFor(() -> player.health == 1);
        assertTrue("hit from afar", soldier.x > player.hitX + player.hitWidth);

        // Fires until the soldier reaches state 3; the drop it leaves is the type-1 obstacle
        // waited for next.
        waitFor(() -> {
            press(Canvas.FIRE);
            return soldier.state == 3;
        });
        waitFor(() -> obstacle(1) != null);
        // Walking onto the drop raises health to 2 and takes it out of the pool.
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        waitFor(() -> player.health == 2);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        assertNull(obstacle(1));

        // An enemy's bullet, as Enemy fires it, passes over a squatting or jumping player.
        press(Canvas.DOWN);
        // Waiting for an empty list lets the bullet finish its flight before health is checked.
        game.fireBullet(80, 0, 5, 2);
        waitFor(() -> bullets().isEmpty());
        // Up stands a squatting player up; the second jumps.
        press(Canvas.UP);
        press(Canvas.UP);
        assertEquals(3, player.state);
        game.fireBullet(70, 0, 5, 2);
        waitFor(() -> bullets().isEmpty());
        // Health is still 2 after the shots at the squatting and the jumping player, while the
        // same shot at a standing player costs one.
        assertEquals(2, player.health);
        waitFor(() -> player.state == 1);
        game.fireBullet(80, 0, 5, 2);
        waitFor(() -> bullets().isEmpty());
        assertEquals(1, player.health);
    }

    @Test
    public void bombsAndCansFallAndExplodeMinesKillFireHurtsAndCarriersLeave() throws Exception {
        // Stage 1: a plane drops its bomb over the player, then leaves.
        place(-61, 7);
        // The pool turns fast and the dropped item, type 6, appears; screen state 5 follows with a
        // type-5 obstacle present, and play returns to state 2 once the carrier is gone.
        waitFor(() -> game.enemies.fast && obstacle(6) != null);
        waitFor(() -> game.screenState == 5);
        assertNotNull(obstacle(5));
        waitFor(() -> obstacle(7) == null && game.screenState == 2);

        place(50, 3);
        waitFor(() -> game.screenState == 5);
        // After the bomb and this mine, maxHealth is down to 1, so each explosion cost one life.
        assertEquals(1, game.player.maxHealth);
        waitFor(() -> game.screenState == 2);

        // Stage 3: fire from the left, and an oil man who drops his can over the player.
        toStage(3);
        // The type-2 obstacle at x -31 takes one health and is then gone from the pool.
        place(-31, 2);
        waitFor(() -> game.player.health == 1);
        assertNull(obstacle(2));
        // Placed at PLAY_WIDTH, the carrier drops a type-9 can that leads to state 5, and is
        // itself gone afterwards.
        place(game.PLAY_WIDTH, 8);
        waitFor(() -> game.enemies.fast && obstacle(9) != null);
        waitFor(() -> game.screenState == 5);
        waitFor(() -> obstacle(8) == null);
    }

    @Test
    public void losingAllHealthCostsALifeAndPlayResumes() throws Exception {
        // Zeroing health is enough: the game enters state 5 with one life fewer, plays to frame 9,
        // then resumes in state 2 with health refilled to 2.
        game.player.health = 0;
        waitFor(() -> game.screenState == 5);
        assertEquals(2, game.player.maxHealth);
        waitFor(() -> (Integer) field(game.player, "frame") == 9);
        waitFor(() -> game.screenState == 2);
        assertEquals(2, game.player.health);
    }

    @Test
    public void theGoalItemStandsAtTheStageEndAndPickingItUpOpensThePanel() throws Exception {
        // Starting 8 short of STAGE_LENGTH, walking right stops the scroll and brings out the
        // type-4 goal; reaching it opens screen 8 and adds 500 to the score.
        game.player.distance = Backdrop.STAGE_LENGTH - 8;
        int score = game.score;
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        waitFor(() -> game.backdrop.scrollStopped && obstacle(4) != null);
        waitFor(() -> game.screenState == 8);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        assertEquals(score + 500, game.score);
    }

    @Test
    public void anEnemyGoneFromPlayTakesNoBullets() throws Exception {
        // A bomber that reaches the player explodes where it stands, and kills.
        Enemy bomber = game.towers.enemies[0];
        // A bomber spawned at 70 reaches the player and ends in state 5; being inactive
        // afterwards, it must let the later shot pass with its health unchanged.
        bomber.spawn(70, 0, 1, 2);
        waitFor(() -> game.screenState == 5);
        assertFalse(bomber.active);
        waitFor(() -> game.screenState == 2);
        int health = bomber.health;
        press(Canvas.FIRE);
        waitFor(() -> bullets().isEmpty());
        assertEquals(health, bomber.health);
    }
}
