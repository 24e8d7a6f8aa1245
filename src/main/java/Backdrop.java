import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The play field behind and in front of the sprites: the stage's background as plain fills, the
 * world's scroll, and the status bar. The scroll is what the player's distance grew since the
 * last frame; the boxes move by it here, and the enemies and obstacles read it as scroll.
 */
public class Backdrop {
    /**
     * The distance at which a stage's scrolling ends and its goal item is placed.
     */
    public static final int STAGE_LENGTH = 1600;
    private static final int[] skyColors = { 0x6080c0, 0x808890, 0x604830, 0x302838 };
    private static final int[] groundColors = { 0x407030, 0x605850, 0x806040, 0x504840 };

    private Game game;
    private final Font font = GraphicsUtil.smallFont;
    public boolean scrollStopped;
    /**
     * How far the world moved left on this frame.
     */
    public int scroll;
    /**
     * The distance seen on the last frame, -1 until the first frame after update.
     */
    private int lastDistance;

    public Backdrop(Game game) {
        this.game = game;
    }

    public void update() {
        scrollStopped = false;
        scroll = 0;
        lastDistance = -1;
    }

    public void drawBack(Graphics g) {
        int distance = game.player.distance;
        // A saved game moves the distance at once while loading, so the scroll starts from the
        // first distance seen here.
        scroll = lastDistance < 0 ? 0 : distance - lastDistance;
        lastDistance = distance;
        if (scroll > 0) {
            Obstacle.scrollBoxes(scroll);
        }
        if (distance >= STAGE_LENGTH) {
            scrollStopped = true;
        }

        int colorIndex = (game.stage - 1) & 3;
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        g.setColor(skyColors[colorIndex]);
        g.fillRect(0, 0, game.PLAY_WIDTH, game.statusBarY);
        g.setColor(groundColors[colorIndex]);
        g.fillRect(0, game.statusBarY - 10, game.PLAY_WIDTH, 10);
    }

    /**
     * The status bar from statusBarY down: lives, health and score, right of the 菜单 label.
     */
    public void drawFront(Graphics g) {
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        g.setColor(0);
        g.fillRect(0, game.statusBarY, game.PLAY_WIDTH, game.PLAY_HEIGHT - game.statusBarY);
        g.setColor(16777215);
        g.setFont(font);
        g.drawString("命" + game.player.maxHealth + " 血" + game.player.health + " 分" + game.score,
                font.stringWidth("菜单") + 6, game.PLAY_HEIGHT - font.getHeight(), 0);
    }
}
