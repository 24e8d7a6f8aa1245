/*
 * Checks saving with '#' during play and from the game menu, and that loading restores stage,
 * score, health, position, enemies, obstacles and scenery boxes. The program starts once for the
 * class and each test calls newGame itself; the result text is read by rendering the private save
 * panel into a recorder.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest extends GameHarness {
    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        waitFor(() -> !game.showingLogo);
    }

    /**
     * Returns the first string the panel draws, its result message; a panel drawing no text fails
     * with an index error.
     */
    private static String message() throws Exception {
        TextRecorder panel = new TextRecorder();
        ((MessagePanel) field(game, "saveMenu")).render(panel);
        return panel.texts.get(0);
    }

    @Test
    public void hashSavesDuringPlayAndAnyKeyReturnsToPlay() throws Exception {
        newGame();
        press('#');
        assertEquals(9, game.screenState);
        assertEquals("保存游戏成功", message());
        // A new SaveManager finds the save, so it was stored where any manager reads it.
        assertTrue(new SaveManager().hasSave());
        press(Canvas.KEY_NUM1);
        assertEquals(2, game.screenState);
    }

    @Test
    public void theGameMenuSavesThenSkipsItsSaveEntry() throws Exception {
        newGame();
        // The save entry is the second in the game menu; saving from there shows the same message
        // screen, state 9.
        press(LEFT_SOFT);
        press(Canvas.DOWN);
        assertEquals(1, menuState("selectedIndex"));
        press(Canvas.FIRE);
        assertEquals(9, game.screenState);
        assertEquals("保存游戏成功", message());
        // Fire on the message returns to the menu, game state 0 and menu state 5, where one Down
        // lands on index 2.
        press(Canvas.FIRE);
        assertEquals(0, game.screenState);
        assertEquals(5, menuState("screenState"));
        press(Canvas.DOWN);
        assertEquals(2, menuState("selectedIndex"));
    }

    @Test
    public void loadingTheSaveRestoresTheGame() throws Exception {
        newGame();
        toStage(2);
        game.score = 1234;
        game.player.maxHealth = 2;
        game.player.health = 1;
        game.player.distance = 100;
        game.player.x = 30;
        // The world scrolls by the distance set, on the next frame.
        frames(1);
        Enemy enemy = game.towers.enemies[0];
        enemy.spawn(90, 0, 3, 0);
        Obstacle mine = game.enemies.obstacles[0];
        mine.spawn(110, 3);
        frames(1);
        press('#');
        press(Canvas.FIRE);
        // The box arrays are captured as text after saving, so the load can be compared with the
        // exact scenery positions.
        String boxes = Arrays.toString((int[]) field(Obstacle.class, "bottomXs"))
                + Arrays.toString((int[]) field(Obstacle.class, "topXs"));

        // From the main menu, entry 1 loads the save, and every value set before saving must come
        // back.
        game.gotoScreen("主菜单");
        press(Canvas.DOWN);
        assertEquals(1, menuState("selectedIndex"));
        press(Canvas.FIRE);
        waitFor(() -> game.screenState == 2);
        assertEquals(Arrays.asList(2, 1234, 2, 1, 100, 30),
                Arrays.asList(game.stage, game.score, game.player.maxHealth, game.player.health,
                        game.player.distance, game.player.x));
        assertEquals(Arrays.asList(true, 3, 90), Arrays.asList(enemy.active, enemy.type, enemy.x));
        assertEquals(Arrays.asList(true, 3, 110), Arrays.asList(mine.active, mine.type, mine.x));
        assertEquals(boxes, Arrays.toString((int[]) field(Obstacle.class, "bottomXs"))
                + Arrays.toString((int[]) field(Obstacle.class, "topXs")));
    }
}
