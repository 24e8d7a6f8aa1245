import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The stage panel: the text that opens a stage (its weapon) and the text that ends it (the item
 * won). After the last stage, confirming it ends the game through the game-over screen.
 */
public class ShopMenu {
    private static final String[] weapons = { "匕首", "普通步枪", "机关枪", "霰弹枪" };

    private Game game;
    private final Font font = GraphicsUtil.smallFont;
    private String title;
    private String item;
    /**
     * Set once the last stage has ended.
     */
    private boolean finished;

    public ShopMenu(Game game) {
        this.game = game;
    }

    public void update() {
        finished = false;
        title = "第" + game.stage + "关";
        item = "武器:" + weapons[(game.stage - 1) & 3];
    }

    public void refresh() {
        title = "第" + game.stage + "关完成";
        if (game.stage >= 4) {
            finished = true;
            item = "获得:绝密计划书";
        } else {
            item = "获得:" + weapons[game.stage];
        }
    }

    public void render(Graphics g, int x, int y) {
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        // State 7 shows the panel alone.
        if (game.screenState == 7) {
            g.setColor(0);
            g.fillRect(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        }
        int lineHeight = font.getHeight();
        g.setColor(16777215);
        g.fillRoundRect(x, y, game.PLAY_WIDTH - x * 2, lineHeight * 2 + 4, 10, 10);
        g.setColor(0);
        g.setFont(font);
        g.drawString(title, (game.PLAY_WIDTH - font.stringWidth(title)) / 2, y + 2, 0);
        g.drawString(item, (game.PLAY_WIDTH - font.stringWidth(item)) / 2, y + 2 + lineHeight, 0);
    }

    public void handleKey(int key) {
        if (key == Canvas.FIRE || key == 21) {
            game.screenState = finished ? 4 : 2;
        }
    }
}
